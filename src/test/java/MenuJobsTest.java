/*
 * Drives the main-menu entries from a fresh start of the MIDlet with key taps, then checks the
 * result in canvas fields and static flags. Each test calls GameHarness.fresh first, so stored
 * records and flags set by an earlier test don't carry over. Scene numbers name the screens the
 * harness waits on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu's jobs, each run from a fresh start of the MIDlet and driven by keys. */
public class MenuJobsTest {

    @Test
    public void startShowsTheTitleThenTheMainMenu() {
        GameCanvas c = GameHarness.fresh();
        assertEquals(3, c.scene);
        assertEquals(0, c.menuIndex);
        assertEquals("开始游戏", c.menuItems[c.menuIndex]);
        assertNotNull("menu arrows", c.arrowImage);
        assertNotNull("title logo", c.logoImage);
        // introFrame past 15 shows the title ran before the menu came up.
        assertTrue("the title ran first", c.introFrame > 15);
    }

    @Test
    public void menuGoesBackWithUpOrLeftAndForwardWithDownOrRightWrapping() {
        GameCanvas c = GameHarness.fresh();
        // Down and right step forward, up and left step back; from entry 0, up wraps to the last
        // entry, and down from there wraps back to 0.
        GameHarness.tap(GameHarness.DOWN);
        assertEquals(1, c.menuIndex);
        GameHarness.tap(GameHarness.RIGHT);
        assertEquals(2, c.menuIndex);
        GameHarness.tap(GameHarness.UP);
        GameHarness.tap(GameHarness.LEFT);
        assertEquals(0, c.menuIndex);
        GameHarness.tap(GameHarness.UP);
        assertEquals("退出游戏", c.menuItems[c.menuIndex]);
        GameHarness.tap(GameHarness.DOWN);
        assertEquals(0, c.menuIndex);
        // On entry 0 the right soft key starts a level just as FIRE does.
        GameHarness.tap(GameHarness.RIGHT_SOFT);
        GameHarness.waitScene(1);
    }

    @Test
    public void levelSelectOffersLevelsUpToTheHighestReached() {
        GameCanvas c = GameHarness.fresh();
        c.maxLevel = 3;
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(7);
        assertEquals(1, c.selection);
        // With maxLevel 3, four presses of RIGHT from 1 stop at 3, so the choice never passes the
        // highest level reached; one LEFT then gives level 2.
        for (int i = 0; i < 4; i++) {
            GameHarness.tap(GameHarness.RIGHT);
        }
        assertEquals(3, c.selection);
        GameHarness.tap(GameHarness.LEFT);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(1);
        assertEquals(2, c.currentLevel);
        assertTrue(StageController.textDone);
    }

    @Test
    public void helpShowsTheStoryAndKeysScrollingUpAndDown() {
        GameCanvas c = GameHarness.fresh();
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(8);
        // The help text is longer than one scroll step, so DOWN moves scrollPos by exactly
        // scrollStep and UP takes it back to 0.
        assertTrue(c.lineCount > c.scrollStep);
        assertTrue(c.textLines[0].indexOf("50年代") >= 0);
        GameHarness.tap(GameHarness.DOWN);
        assertEquals(c.scrollStep, c.scrollPos);
        GameHarness.tap(GameHarness.UP);
        assertEquals(0, c.scrollPos);
        GameHarness.tap(GameHarness.LEFT_SOFT);
        GameHarness.waitScene(3);
    }

    @Test
    public void soundOffKeepsTheMusicStoppedAndOnPlaysItInALevel() {
        GameCanvas c = GameHarness.fresh();
        for (int i = 0; i < 3; i++) {
            GameHarness.tap(GameHarness.DOWN);
        }
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(10);
        // The sound screen opens on selection 0 while music is on; RIGHT moves to 1, and the right
        // soft key confirms it as off.
        assertEquals(0, c.selection);
        GameHarness.tap(GameHarness.RIGHT);
        GameHarness.tap(GameHarness.RIGHT_SOFT);
        GameHarness.waitScene(3);
        assertFalse(BackgroundMusic.enabled);
        GameHarness.tap(GameHarness.UP);
        GameHarness.tap(GameHarness.UP);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(10);
        // Reopened with music off, the screen starts on 1, matching the choice made before.
        assertEquals(1, c.selection);
        GameHarness.tap(GameHarness.LEFT);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(3);
        assertTrue(BackgroundMusic.enabled);
        // With sound on again, music must start in the level within 3 s and stop once paused.
        GameHarness.newGame();
        GameHarness.skipDialog();
        assertTrue("music plays in the level", GameHarness.waitFor(() -> musicPlaying(c), 3000));
        GameHarness.tap(GameHarness.RIGHT_SOFT);
        assertTrue(c.paused);
        assertFalse("music stops while paused", musicPlaying(c));
    }

    /**
     * state[0] is current only after updateState, so the state is refreshed before it is read.
     */
    static boolean musicPlaying(GameCanvas c) {
        c.gameThread.music.updateState();
        return c.gameThread.music.state[0] == 1;
    }

    @Test
    public void exitEndsTheMidlet() {
        GameCanvas c = GameHarness.fresh();
        GameHarness.tap(GameHarness.UP);
        assertEquals("退出游戏", c.menuItems[c.menuIndex]);
        GameHarness.tap(GameHarness.FIRE);
        assertTrue(GameHarness.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Game), 5000));
    }

    @Test
    public void specialModeOnceUnlockedStartsLevelsWithWeaponFive() {
        GameHarness.fresh();
        // Unlocks special mode with no hidden entries and saves it, so the menu rebuilt after the
        // restart shows the special entry as the one UP wraps to.
        GameCanvas.specialModeUnlocked = true;
        GameCanvas.savedHiddenMenuItems = 0;
        GameHarness.canvas.saveSettings();
        GameCanvas c = GameHarness.restart();
        GameHarness.tap(GameHarness.UP);
        assertEquals("特殊模式", c.menuItems[c.menuIndex]);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(12);
        GameHarness.tap(GameHarness.RIGHT);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(3);
        // The same RIGHT and FIRE give off the first time and on the second, so the result depends
        // on the mode the screen opens with.
        assertFalse(GameCanvas.specialMode);
        GameHarness.tap(GameHarness.UP);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(12);
        GameHarness.tap(GameHarness.RIGHT);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitScene(3);
        assertTrue(GameCanvas.specialMode);
        StageController s = GameHarness.newGame();
        // Special mode starts a new game with weapon 5 in hand.
        assertEquals(5, s.player.weaponType);
    }
}
