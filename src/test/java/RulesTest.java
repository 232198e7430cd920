/*
 * Checks game rules by driving the game classes directly or through GameHarness. A helper makes
 * blank actors for the pool and collision checks. pausedLevel builds a started, paused level with
 * its fighters released, for the damage and pickup checks. Two readers parse the binary level maps
 * packaged as resources. The tests share static state, namely StageController's enemy arrays and
 * the SMS gateway's accept flag, so each gateway test sets that flag itself rather than relying on
 * test order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The rules the jobs rest on: pools, boxes and frames, blows and shots, pickups, the SMS send, level data. */
public class RulesTest {

    /**
     * Each actor is an anonymous Actor whose paint draws nothing, so the pool and box rules can be
     * checked without a display.
     */
    static Actor[] actors(int n) {
        Actor[] a = new Actor[n];
        for (int i = 0; i < n; i++) {
            a[i] = new Actor() {
                public void paint(Graphics g) {
                }
            };
        }
        return a;
    }

    @Test
    public void poolWalksOnlyLiveEntriesAndGoesOnPastOneThatLeaves() {
        Actor[] items = actors(3);
        ObjectPool pool = new ObjectPool(items);
        // The pool holds exactly three entries, so a fourth acquire must come back null rather
        // than grow the pool.
        Actor a = pool.acquire(), b = pool.acquire(), c = pool.acquire();
        assertNull("all in use", pool.acquire());
        assertEquals(3, pool.size());
        int walked = 0;
        // Every entry is deactivated while the walk is still on it, so next() must still lead on
        // from an entry that has just left; three steps prove the walk did not stop early.
        for (Actor e = pool.first(); e != null; e = e.next()) {
            e.deactivate();
            walked++;
        }
        assertEquals(3, walked);
        assertEquals(0, pool.size());
        assertFalse(a.isActive() || b.isActive() || c.isActive());
        // The array may be reordered while entries are live.
        Actor first = pool.acquire();
        // Whatever slot it had, first ends up at index 2, and the second entry acquired is
        // released at once, so a walk over live entries must give first alone.
        items[0] = items[2];
        items[2] = first;
        pool.acquire().deactivate();
        assertSame(first, pool.first());
        assertNull(first.next());
    }

    @Test
    public void boxesWidenOrNarrowAndFramesWrapAfterTheLast() {
        Actor[] two = actors(2);
        Actor me = two[0], other = two[1];
        me.width = me.height = other.width = other.height = 30;
        other.posX = 40;
        // The other box starts at 40, 10 past the end of this 30-wide box at 0, so the two touch
        // only once a margin of 15 widens the test.
        assertFalse(me.touches(other, 0, 0));
        assertTrue(me.touches(other, 15, 5));
        other.posX = 20;
        other.posY = 6;
        assertTrue(me.touches(other, 0, 0));
        // Negative margins narrow the boxes, and a narrowing of 25 leaves room for only a few
        // pixels of vertical offset: 4 still counts as touching, 6 does not.
        assertFalse("a row apart", me.touches(other, -4, -25));
        other.posY = 4;
        assertTrue("on the same row", me.touches(other, -4, -25));
        me.frame = 0;
        // With 2 as the last frame, the frame goes 0 to 1 to 2, and the third call wraps it back
        // to 0.
        me.advanceFrame(2);
        me.advanceFrame(2);
        assertEquals(2, me.frame);
        me.advanceFrame(2);
        assertEquals(0, me.frame);
    }

    /** A level in play, paused so that nothing but the test moves, with no fighter out. */
    static StageController pausedLevel() {
        GameHarness.fresh();
        StageController s = GameHarness.newGame();
        GameHarness.skipDialog();
        GameHarness.tap(GameHarness.RIGHT_SOFT);
        // Every active enemy other than type 20 is released through the stage, so no enemy can
        // change the player's health or position during a test.
        for (int i = 0; i < StageController.enemies.length; i++) {
            Boss e = StageController.enemies[i];
            if (e.isActive() && e.type != 20) {
                s.releaseEnemy(e);
            }
        }
        return s;
    }

    @Test
    public void blowsHurtOnTheirFirstFrameAndShotsOnlyWhatTheyReach() {
        StageController s = pausedLevel();
        Player2 p = s.player;
        ImageBank blow = new ImageBank(p, 17, 1, 0, p.posX, p.posY);
        blow.update(p);
        // The player starts at the full 800, so a kind 17 blow landing on the player takes 50 and
        // leaves the blow inactive after that one update.
        assertEquals(750, p.health);
        assertEquals(17, Player2.lastHitKind);
        assertFalse(blow.active);
        ImageBank aside = new ImageBank(p, 17, 1, 0, p.posX + 60, p.posY);
        aside.update(p);
        // This blow missed on its first update, so moving it onto the player must not let it
        // strike on a later frame.
        aside.posX = p.posX;
        aside.update(p);
        assertEquals("a blow strikes on its first frame only", 750, p.health);
        ImageBank flash = new ImageBank(p, 3, 1, 0, p.posX, p.posY);
        flash.update(p);
        assertEquals("a muzzle flash is harmless", 750, p.health);
        // Thirty updates give this shot time to travel past the screen edge without ever meeting
        // the player, who stands 200 away.
        ImageBank miss = new ImageBank(p, 1, 2, 10, p.posX + 200, p.posY);
        for (int i = 0; i < 30; i++) {
            miss.update(p);
        }
        assertEquals(750, p.health);
        assertFalse("gone off screen", miss.active);

        Boss e = s.acquireEnemy();
        e.initForType(7, p.posX + 40, p.posY, 1);
        ImageBank shot = new ImageBank(p, 53, 2, 10, p.posX + 20, p.posY + 10);
        // The loop ends as soon as the shot goes inactive, so a health of 120 shows that a single
        // hit landed and the shot did not pass through.
        for (int i = 0; i < 5 && shot.active; i++) {
            shot.update(StageController.enemyPool);
        }
        assertEquals(120, e.health);
        assertFalse("a shot stops at the first it hits", shot.active);
    }

    @Test
    public void pickupsGoToThePlayerWithinTheirLimitsAndABombHurtsEnemiesOnce() {
        StageController s = pausedLevel();
        Player2 p = s.player;
        p.health = 700;
        Effect food = new Effect(s);
        // Starting at 700, the food pickup would go past 800, so the assertion shows the cap
        // rather than the amount healed.
        food.init(55, p.posX, p.posY, 0);
        food.update(p);
        assertEquals("healing stops at 800", 800, p.health);
        p.stamina = 600;
        Effect drink = new Effect(s);
        drink.init(56, p.posX, p.posY, 0);
        drink.update(p);
        assertEquals(660, p.stamina);
        // Taking the kind 59 pickup switches the weapon to type 3 and sets the uses count back to
        // 0.
        p.weaponUses = 3;
        Effect gun = new Effect(s);
        gun.init(59, p.posX, p.posY, 0);
        gun.update(p);
        assertEquals(3, p.weaponType);
        assertEquals(0, p.weaponUses);
        Effect far = new Effect(s);
        // This pickup lies 100 away, out of its reach, so the weapon type set by the previous
        // pickup must stay 3.
        far.init(60, p.posX + 100, p.posY, 0);
        far.update(p);
        assertEquals("out of reach", 3, p.weaponType);

        Boss e = s.acquireEnemy();
        e.initForType(8, p.posX + 200, p.posY, 1);
        Effect bomb = new Effect(s);
        bomb.init(54, e.posX, e.posY, 2);
        // Each round updates the bomb first against the player and then against the enemy pool,
        // and 70 rounds must leave the enemy hurt only once.
        for (int i = 0; i < 70; i++) {
            bomb.update(p);
            bomb.update(StageController.enemyPool);
        }
        assertEquals(60, e.health);
    }

    @Test
    public void smsSendIsRefusedUnlessTheGatewayAccepts() {
        GameCanvas c = GameHarness.fresh();
        // The gateway refuses every send until acceptSends(true), so this first send must fail.
        assertFalse(c.gameThread.sendSms("10661234", "SMS_BILLING_CODE01"));
        org.microemu.cldc.sms.Connection.acceptSends(true);
        assertTrue(c.gameThread.sendSms("10661234", "SMS_BILLING_CODE01"));
        // The accept flag is static and shared, so it is cleared here again; otherwise later tests
        // would find sends already accepted.
        org.microemu.cldc.sms.Connection.acceptSends(false);
    }

    @Test
    public void paidReviveBringsThePlayerBack() {
        GameCanvas c = GameHarness.fresh();
        StageController s = GameHarness.reviveOffer();
        s.player.weaponUses = 2; // swings of the weapon held when the player fell
        // The revive is paid by SMS, so sends are accepted before the soft-key taps that confirm
        // it.
        org.microemu.cldc.sms.Connection.acceptSends(true);
        GameHarness.tap(GameHarness.LEFT_SOFT);
        GameHarness.tap(GameHarness.LEFT_SOFT);
        assertEquals(0, c.lives);
        GameHarness.tap(GameHarness.RIGHT_SOFT);
        assertFalse(c.gameThread.reviveMode);
        // waitFor polls the condition until it holds or the 3000 limit runs out; after a revive
        // the player must return at the full 800 health with the weapon's uses reset.
        assertTrue("respawned", GameHarness.waitFor(() -> s.player.isAlive() && s.player.health == 800, 3000));
        assertEquals(0, s.player.weaponUses);
    }

    /** Every level's maps read in full, with the player starting inside the first segment and the boss in the closing part. */
    @Test
    public void levelMapsHoldAPlayableLevel() throws IOException {
        // These are the boss ids expected for levels 1 to 6, in order; each is compared with row 1
        // of that level's closing map.
        int[] bosses = { 1057, 1061, 1058, 1056, 1056, 1059 };
        for (int level = 1; level <= 6; level++) {
            int[][] main = actors("/npc" + level + ".map");
            assertEquals(1055, main[0][0]);
            int fighters = 0;
            // Row 0 holds id 1055 and is checked apart from the others; every later row must be a
            // fighter id from 1001 to 1048 with 1 or 2 in its fifth column.
            for (int i = 1; i < main.length; i++) {
                assertTrue(main[i][0] >= 1001 && main[i][0] <= 1048);
                assertTrue(main[i][4] == 1 || main[i][4] == 2);
                fighters++;
            }
            assertTrue(fighters >= 2);
            int[][] closing = actors("/npc" + level + "00.map");
            assertEquals(bosses[level - 1], closing[1][0]);
            placements("/" + level + ".map");
            placements("/" + level + "00.map");
        }
    }

    /**
     * Reads an actor map: two header ints that are skipped, a row count, and then that many rows
     * of five big-endian ints.
     */
    static int[][] actors(String name) throws IOException {
        DataInputStream in = new DataInputStream(RulesTest.class.getResourceAsStream(name));
        in.readInt();
        in.readInt();
        int[][] rows = new int[in.readInt()][5];
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < 5; j++) {
                rows[i][j] = in.readInt();
            }
        }
        // A read of -1 shows that no bytes are left after the last row, so the row count in the
        // file matches its length.
        assertEquals(name + " ends after its rows", -1, in.read());
        return rows;
    }

    /**
     * Reads a placement map: two skipped ints, a row count, seven expected totals, and then rows
     * of three ints whose first int is a type.
     */
    static void placements(String name) throws IOException {
        DataInputStream in = new DataInputStream(RulesTest.class.getResourceAsStream(name));
        assertNotNull(name, in);
        in.readInt();
        in.readInt();
        int rows = in.readInt();
        int[] counts = new int[7];
        for (int i = 0; i < 7; i++) {
            counts[i] = in.readInt();
        }
        int[] seen = new int[7];
        for (int i = 0; i < rows; i++) {
            int type = in.readInt();
            in.readInt();
            in.readInt();
            // Types 101, 115 and 107 are tested before the ranges, so they land in bins 0 to 2
            // rather than bin 5. For example, 107 goes to bin 2, while 120 goes to bin 5.
            seen[type == 101 ? 0 : type == 115 ? 1 : type == 107 ? 2 : type <= 50 ? 3 : type <= 100 ? 4 : type <= 150 ? 5 : 6]++;
        }
        // Those three special types also lie between 101 and 150, so they are added back into bin
        // 5; the file's fifth total therefore counts every type in that range.
        seen[5] += seen[0] + seen[1] + seen[2];
        for (int i = 0; i < 7; i++) {
            assertEquals(name + " count " + i, counts[i], seen[i]);
        }
        assertEquals(-1, in.read());
    }
}
