/*
 * Stand-in for the operator's SMS billing gateway. It is not the real service: MicroEmulator
 * opens an "sms://" address by loading this class, and every send is refused with a
 * SecurityException, as a phone refuses a charge that isn't allowed. Only a test's own call to
 * acceptSends(true) lets a send through.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private static boolean accepting = false;

    /** The last message the gateway let through, or null. */
    public static TextMessage lastSent;

    private boolean closed = false;

    /** For tests only: lets sends through (true) or refuses them again (false). */
    public static void acceptSends(boolean accept) {
        accepting = accept;
        lastSent = null;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return new Connection();
    }

    /**
     * openConnection ignores its name, so a new Text has no address, unlike JSR-120, where a
     * client connection's new message carries the connection's destination address.
     */
    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException(type);
        }
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("closed");
        }
        if (!accepting) {
            throw new SecurityException("charge not allowed");
        }
        lastSent = (TextMessage) message;
    }

    public void close() {
        closed = true;
    }

    /** A text message as the gateway receives it. */
    public static final class Text implements TextMessage {
        public String address;
        public String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
