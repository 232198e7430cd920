/*
 * Builds the GameCanvas once and reuses it when the host starts the MIDlet again, showing it on
 * every start. exitGame ends the MIDlet through destroyApp, then notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It builds the game canvas once and shows it on every start.
 */
public class Game extends MIDlet {
    GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this, Display.getDisplay(this));
        }
        canvas.showCanvas();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
