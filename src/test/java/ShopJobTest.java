/*
 * Drives the item shop through key taps: * opens it on the first item, DOWN moves the cursor, and
 * FIRE first asks for confirmation and then sends the SMS. The shop state is 0 on the list, 1
 * while asking, 2 after a purchase and 3 after a failure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The SMS item shop, reached with * during play. */
public class ShopJobTest {

    @Test
    public void unpaidPurchaseFailsAndAcceptedOneGivesTheItem() {
        GameCanvas c = GameHarness.fresh();
        StageController s = GameHarness.newGame();
        GameHarness.skipDialog();
        GameLoop shop = c.gameThread;
        GameHarness.tap(GameHarness.STAR);
        assertTrue(shop.shopOpen);
        assertEquals("棒棒糖", shop.itemNames[shop.cursor]);
        GameHarness.tap(GameHarness.DOWN);
        assertEquals("斧头", shop.itemNames[shop.cursor]);
        GameHarness.tap(GameHarness.FIRE);
        assertEquals("asks to confirm", 1, shop.shopState);
        assertEquals("2", shop.smsPrice);
        GameHarness.tap(GameHarness.FIRE);
        assertEquals("购买失败", 3, shop.shopState);
        assertEquals(0, s.player.weaponType);
        // The cursor stays on the axe after going back, so the two FIRE taps below buy the same
        // item, this time with sends accepted.
        GameHarness.tap(GameHarness.LEFT_SOFT);
        assertEquals("back to the list", 0, shop.shopState);

        org.microemu.cldc.sms.Connection.acceptSends(true);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.tap(GameHarness.FIRE);
        assertEquals("购买成功", 2, shop.shopState);
        assertEquals(2, s.player.weaponType);
        // The gateway keeps the last message it let through, so its address and payload show
        // exactly what the shop sent.
        assertEquals("sms://10661234", ((org.microemu.cldc.sms.Connection.Text) org.microemu.cldc.sms.Connection.lastSent).address);
        assertEquals("SMS_BILLING_CODE01", ((org.microemu.cldc.sms.Connection.Text) org.microemu.cldc.sms.Connection.lastSent).payload);
        GameHarness.tap(GameHarness.RIGHT_SOFT);
        assertFalse("left the shop", shop.shopOpen);
    }
}
