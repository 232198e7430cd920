/*
 * Plays levels through the harness to check loading, movement and combat, stage flow from segment
 * to boss to the next level, pausing, the revive offer, saved progress and breakable objects.
 * Static helpers scan the shared StageController.enemies array by type, with types 7 to 14 counted
 * as fighters and 50 and 62 treated as objects, and release or defeat enemies so that a test
 * reaches the state it checks. Where play would be slow or risky, tests set fields such as health,
 * stamina or weaponUses directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The jobs of a level in play, each run from a fresh start of the MIDlet and driven by keys. */
public class PlayJobsTest {

    @Test
    public void newGameLoadsLevelOneWithItsTitleHudAndOpeningDialog() {
        GameCanvas c = GameHarness.fresh();
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(0);
        // loadState 1 marks the load of a new game; the title is looked up with currentLevel - 1
        // as the index.
        assertEquals(1, c.loadState);
        assertEquals("第一关：结怨", c.levelTitles[c.currentLevel - 1]);
        GameHarness.waitScene(1);
        StageController s = c.stageController;
        assertEquals(1, c.currentLevel);
        assertTrue("opening dialog", StageController.textDone);
        assertEquals(0, s.dialogIndex);
        assertEquals(800, s.player.health);
        GameHarness.skipDialog();
        // skipDialog leaves dialogIndex on the line that halted the dialog, so that line must end
        // with a backslash.
        assertTrue("halted on a backslash line", s.dialogLines[0][s.dialogIndex].endsWith("\\"));
    }

    @Test
    public void fightersComeOutAndThePlayerMovesAttacksDashesAndUsesTheSkill() {
        GameHarness.fresh();
        StageController s = GameHarness.newGame();
        GameHarness.skipDialog();
        assertTrue("fighters of the first segment are out",
                GameHarness.waitFor(() -> fighters() > 0, 3000));
        // With the fighters gone, nothing hits the player while the moves are checked.
        releaseFighters(s);
        Player2 p = s.player;
        GameHarness.tap(GameHarness.FIRE);
        // FIRE alone gives state 13; the 600 ms wait lets that action finish before walking.
        assertEquals(13, p.state);
        GameHarness.sleep(600);
        int x = p.posX;
        GameHarness.hold(GameHarness.RIGHT, 300);
        assertTrue("walked right", p.posX > x);
        int y = p.posY;
        GameHarness.hold(GameHarness.UP, 200);
        assertTrue("walked up", p.posY < y);
        // A held stance after the walk up steps forward, as a blow that lands keeps it held.
        GameHarness.canvas.keyPressed(GameHarness.FIRE);
        // Set by hand because no fighter is left to be hit; the step then gets 1.5 s to show.
        Player2.isHolding = true;
        int stanceX = p.posX;
        assertTrue("the held stance steps forward", GameHarness.waitFor(() -> p.posX > stanceX, 1500));
        GameHarness.canvas.keyReleased(GameHarness.FIRE);
        // The player must be back in state 1 before the dash is tried.
        assertTrue(GameHarness.waitFor(() -> p.state == 1, 3000));
        GameHarness.tap(GameHarness.LEFT);
        // The second press comes about 40 ms after the first release, close enough to count as a
        // double tap and give state 7.
        GameHarness.canvas.keyPressed(GameHarness.LEFT);
        GameHarness.sleep(60);
        assertEquals("double tap dashes", 7, p.state);
        GameHarness.canvas.keyReleased(GameHarness.LEFT);
        GameHarness.sleep(400);
        // The skill costs 220 stamina: 660 before, 440 after, with the player in state 17.
        p.stamina = 660;
        GameHarness.tap(GameHarness.SKILL);
        assertEquals(17, p.state);
        assertEquals(440, p.stamina);
    }

    static int fighters() {
        int n = 0;
        for (int i = 0; i < StageController.enemies.length; i++) {
            Boss e = StageController.enemies[i];
            if (e.isActive() && e.type >= 7 && e.type <= 14) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void levelEndsWithItsBossAndTheNextLevelLoads() {
        GameCanvas c = GameHarness.fresh();
        StageController s = GameHarness.newGame();
        GameHarness.skipDialog();
        // The debug key skips the main part; loadState 2 marks the load of the closing part.
        GameCanvas.debugFlag = true;
        GameHarness.tap(GameHarness.POUND);
        GameHarness.waitScene(0);
        assertEquals(2, c.loadState);
        GameHarness.waitScene(1);
        assertTrue("closing part", s.inClosingPart);
        // Level 1's closing part brings a boss of type 3; defeating it starts the closing dialog,
        // and skipping that loads level 2 and raises maxLevel to 2.
        assertTrue("the level's boss", GameHarness.waitFor(() -> bossOfType(3), 3000));
        GameHarness.defeatEnemies();
        assertTrue("the closing dialog", GameHarness.waitFor(() -> StageController.textDone, 8000));
        GameHarness.skipDialog();
        assertTrue(GameHarness.waitFor(() -> c.currentLevel == 2 && c.scene == 1, 20000));
        assertEquals(2, c.maxLevel);
    }

    /** Takes every fighter off the stage; true, so that it can stand in a condition. */
    static boolean releaseFighters(StageController s) {
        // Only fighters are released; objects and bosses stay on the stage.
        for (int i = 0; i < StageController.enemies.length; i++) {
            Boss e = StageController.enemies[i];
            if (e.isActive() && e.type >= 7 && e.type <= 14) {
                s.releaseEnemy(e);
            }
        }
        return true;
    }

    /** Holds a direction until the player gets there, then lets go long enough not to dash. */
    static void walk(int key, GameHarness.Condition there) {
        GameHarness.canvas.keyPressed(key);
        // The result of waitFor is ignored: after 3 s the key is let go even if the player never
        // got there.
        GameHarness.waitFor(there, 3000);
        GameHarness.canvas.keyReleased(key);
        GameHarness.sleep(450);
    }

    static boolean bossOfType(int type) {
        for (int i = 0; i < StageController.enemies.length; i++) {
            if (StageController.enemies[i].isActive() && StageController.enemies[i].type == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void clearingLevelSixEndsTheGameAndUnlocksSpecialMode() {
        GameCanvas c = GameHarness.fresh();
        GameHarness.selectLevel(6);
        assertEquals(6, c.currentLevel);
        GameHarness.skipDialog();
        GameHarness.skipToClosingPart();
        assertTrue("the first boss of level 6", GameHarness.waitFor(() -> bossOfType(6), 3000));
        // Until gameCleared or 90 s pass, any dialog in play is tapped through and everything else
        // on the stage is defeated, which carries the level past each of its bosses.
        long end = System.currentTimeMillis() + 90000;
        while (!c.gameCleared && System.currentTimeMillis() < end) {
            if (c.scene == 1 && c.transitionMode == 0 && StageController.textDone) {
                GameHarness.tap(GameHarness.FIRE);
            } else {
                GameHarness.defeatEnemies();
                GameHarness.sleep(50);
            }
        }
        assertTrue("恭喜通关", c.gameCleared);
        GameHarness.waitScene(3);
        // The special entry sits second from the end of the shown items, so its index counts back
        // past hiddenMenuItems; with 8 items and 1 hidden it is 5.
        assertEquals("特殊模式", c.menuItems[c.menuItems.length - 2 - GameCanvas.hiddenMenuItems]);
        assertTrue(GameCanvas.specialModeUnlocked);
    }

    @Test
    public void rightSoftKeyPausesAndResumesAndLosingTheScreenPauses() {
        GameCanvas c = GameHarness.fresh();
        GameHarness.newGame();
        GameHarness.skipDialog();
        GameHarness.tap(GameHarness.RIGHT_SOFT);
        assertTrue(c.paused);
        int x = c.stageController.player.posX;
        GameHarness.hold(GameHarness.RIGHT, 300);
        assertEquals("no walking while paused", x, c.stageController.player.posX);
        GameHarness.tap(GameHarness.RIGHT_SOFT);
        assertFalse(c.paused);
        // hideNotify, which MIDP calls when the canvas leaves the screen, pauses the game on its
        // own.
        c.hideNotify();
        assertTrue(c.paused);
    }

    @Test
    public void leftSoftKeyGoesToTheMenuWhoseFirstEntryResumesTheLevel() {
        GameCanvas c = GameHarness.fresh();
        StageController s = GameHarness.newGame();
        GameHarness.skipDialog();
        // Walking first gives a posX that a reload from the start would not keep, so the same posX
        // after resuming shows the level went on where it stopped.
        GameHarness.hold(GameHarness.RIGHT, 300);
        int x = s.player.posX;
        GameHarness.tap(GameHarness.LEFT_SOFT);
        GameHarness.waitScene(3);
        assertTrue(c.canContinue);
        assertEquals(0, c.menuIndex);
        assertEquals("返回游戏", c.menuItems[c.menuItems.length - 1]);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(0);
        // loadState 4 marks the load of a resumed level, unlike 1 for a new game and 2 for a
        // closing part.
        assertEquals(4, c.loadState);
        GameHarness.waitScene(1);
        assertEquals(1, c.currentLevel);
        assertEquals(x, s.player.posX);
    }

    @Test
    public void losingTheLastLifeOffersReviveAndRefusingReturnsToTheMenu() {
        GameCanvas c = GameHarness.fresh();
        GameHarness.reviveOffer();
        // lives falls below 0 once the last life is gone, and that is when the revive is offered.
        assertTrue(c.lives < 0);
        // The right soft key refuses the revive, after which the menu has no level to continue.
        GameHarness.tap(GameHarness.RIGHT_SOFT);
        assertFalse(c.gameThread.reviveMode);
        GameHarness.waitScene(3);
        assertFalse(c.canContinue);
    }

    @Test
    public void savedProgressSurvivesARestart() {
        GameCanvas c = GameHarness.fresh();
        // maxLevel 3 stands for a level reached before; clearing level 1 must not lower it to 2,
        // and the saved value must be 3 when the restart reads it.
        c.maxLevel = 3;
        GameHarness.newGame();
        GameHarness.skipDialog();
        GameHarness.skipToClosingPart();
        GameHarness.defeatEnemies();
        assertTrue(GameHarness.waitFor(() -> StageController.textDone, 8000));
        GameHarness.skipDialog();
        assertTrue(GameHarness.waitFor(() -> c.currentLevel == 2 && c.scene == 1, 20000));
        GameCanvas again = GameHarness.restart();
        assertEquals("replaying level 1 keeps level 3 reached", 3, again.maxLevel);
    }

    @Test
    public void strikesBreakObjectsAndTheWeaponLyingThereIsTaken() {
        GameHarness.fresh();
        StageController s = GameHarness.newGame();
        GameHarness.skipDialog();
        Player2 p = s.player;
        // Keeps the last active enemy of type 50 found, the object the player strikes.
        Boss crate = null;
        for (int i = 0; i < StageController.enemies.length; i++) {
            if (StageController.enemies[i].isActive() && StageController.enemies[i].type == 50) {
                crate = StageController.enemies[i];
            }
        }
        final Boss object = crate;
        releaseFighters(s);
        // Up to five rounds, each giving the object 800 ms to leave after the strike.
        for (int i = 0; i < 5 && object.isActive(); i++) {
            // Stand left of the object, on its row, facing it, and strike.
            walk(GameHarness.DOWN, () -> p.posY >= object.posY - 25);
            walk(GameHarness.RIGHT, () -> p.posX + 5 >= object.posX - 25);
            GameHarness.tap(GameHarness.FIRE);
            GameHarness.waitFor(() -> !object.isActive(), 800);
        }
        assertFalse("the object breaks and leaves", object.isActive());
        // Breaking the object gives no weapon by itself; the weapon lies on the ground until
        // walked over.
        assertEquals(0, p.weaponType);
        p.weaponUses = 3; // swings of a weapon held before
        // The next group of fighters comes in now; keep them off while the player walks.
        walk(GameHarness.UP, () -> releaseFighters(s) && p.posY <= 110);
        walk(GameHarness.LEFT, () -> releaseFighters(s) && p.posX <= 90);
        // Walking to x at most 90 and y at most 110 is expected to take weapon 1 without any key.
        assertTrue("weapon 1 taken", GameHarness.waitFor(() -> p.weaponType == 1, 2000));
        GameHarness.sleep(300);
        GameHarness.tap(GameHarness.FIRE);
        // weaponUses was 3 before the pickup, so reading 1 after one swing shows that taking the
        // weapon reset the count.
        assertTrue("a swing of the new weapon", GameHarness.waitFor(() -> p.weaponUses == 1, 2000));
        assertEquals(1, p.weaponType);
    }

    /**
     * segmentIndex is private to StageController, so it is read by reflection; each call looks the
     * field up again.
     */
    static int segment(StageController s) throws Exception {
        java.lang.reflect.Field f = StageController.class.getDeclaredField("segmentIndex");
        f.setAccessible(true);
        return f.getInt(s);
    }

    @Test
    public void segmentsClearOneAfterAnotherPastAnObjectThatCannotBeStruck() throws Exception {
        GameHarness.fresh();
        StageController s = GameHarness.newGame();
        GameHarness.skipDialog();
        Player2 p = s.player;
        // Set once an object of type 62 has been seen active; the |= below never clears it.
        boolean objectOut = false;
        long end = System.currentTimeMillis() + 60000;
        while (segment(s) < 2 && System.currentTimeMillis() < end) {
            // Health is topped up to 800 each round so the player lives through the long walk.
            p.health = 800;
            GameHarness.defeatEnemies();
            for (int i = 0; i < StageController.enemies.length; i++) {
                Boss e = StageController.enemies[i];
                if (e.isActive() && e.type == 50) {
                    // Objects of type 50 are forced awake and into state 1 on every round.
                    e.awake = true;
                    e.state = 1;
                }
                objectOut |= e.isActive() && e.type == 62;
            }
            // && binds tighter than ||, so the last test is segment 1 with no type-62 object seen
            // yet; any of the three conditions gives a 150 ms step, otherwise the step is 60 ms.
            if (StageController.atStageEnd || s.cameraLeft < p.posX - 80 || segment(s) == 1 && !objectOut) {
                GameHarness.hold(GameHarness.RIGHT, 150);
            } else {
                GameHarness.hold(GameHarness.RIGHT, 60);
            }
        }
        // The 60 s cap ends the loop if the walk stalls, and this assert then fails.
        assertEquals("the walk goes on to the third segment", 2, segment(s));
        assertTrue("past the object of the second segment", objectOut);
    }
}
