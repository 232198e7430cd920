/*
 * Boots the game MIDlet once in MicroEmulator's headless host, then restarts it for each test on a
 * record store kept in memory, and drives the canvas with timed key events. The static game and
 * canvas fields are shared by every helper and replaced on each restart, so a test calls fresh
 * before any other helper. Each helper that moves between screens waits by polling canvas fields
 * such as scene and transitionMode, so the next key reaches the screen the test expects.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the game MIDlet in MicroEmulator's headless host, in this JVM, and drives it with key
 * events on its canvas as a player would.
 */
final class GameHarness {
    static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8,
            LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, SKILL = Canvas.KEY_NUM7,
            STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Record stores that outlive a MIDlet's restart, as a phone's do. */
    private static final MemoryRecordStoreManager STORE = new MemoryRecordStoreManager() {
        // init does nothing here, so the stores in this manager go away only through deleteStores
        // in fresh.
        public void init() {
        }
    };

    static Game game;
    static GameCanvas canvas;

    private GameHarness() {
    }

    /** Starts the game from an empty store and waits for its main menu. */
    static GameCanvas fresh() {
        // The game runs on this JVM's system class loader, so its static flags outlive a restart
        // and are reset here along with the stores.
        STORE.deleteStores();
        BackgroundMusic.enabled = true;
        GameCanvas.debugFlag = false;
        GameCanvas.specialModeUnlocked = false;
        GameCanvas.savedHiddenMenuItems = 1;
        org.microemu.cldc.sms.Connection.acceptSends(false);
        return restart();
    }

    /** Ends the running MIDlet, if any, starts it again and waits for the main menu. */
    static GameCanvas restart() {
        if (game == null) {
            Headless.main(new String[] { "--propertiesjad", "src/main/resources/Game.jad",
                    "--appclassloader", "system", "Game" });
            // The first start read the host's own store; the game starts again on the lasting one.
            ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(STORE);
        }
        // The old instance's loop is told to stop before exitGame, and 200 ms pass before
        // initMIDlet starts the next instance.
        if (MIDletBridge.getCurrentMIDlet() instanceof Game) {
            Game running = (Game) MIDletBridge.getCurrentMIDlet();
            running.canvas.running = false;
            running.exitGame();
            sleep(200);
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        game = (Game) MIDletBridge.getCurrentMIDlet();
        canvas = game.canvas;
        // Scene 3 is the main menu that every test starts from.
        waitScene(3);
        return canvas;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls every 10 ms; true as soon as c holds, false once ms have passed without it.
     */
    static boolean waitFor(Condition c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(10);
        }
        return true;
    }

    /** Waits until the scene is shown and no transition runs. */
    static void waitScene(final int scene) {
        assertTrue("scene " + scene + ", still " + canvas.scene,
                waitFor(() -> canvas.scene == scene && canvas.transitionMode == 0, 20000));
        // The extra 120 ms lets a loop tick run on the settled scene before the next key.
        sleep(120);
    }

    /** Presses and releases a key; the loop sees the tap on its next tick. */
    static void tap(int keyCode) {
        // 90 ms down keeps the key held across a loop tick, and the 40 ms after release keeps two
        // taps apart.
        canvas.keyPressed(keyCode);
        sleep(90);
        canvas.keyReleased(keyCode);
        sleep(40);
    }

    static void hold(int keyCode, long ms) {
        canvas.keyPressed(keyCode);
        sleep(ms);
        canvas.keyReleased(keyCode);
        sleep(40);
    }

    /** From the main menu, starts a new game and waits for its first level to play. */
    static StageController newGame() {
        tap(FIRE);
        waitScene(1);
        return canvas.stageController;
    }

    /** From the main menu, plays the given level through the level select. */
    static StageController selectLevel(int level) {
        // maxLevel is set by hand to open the select up to this level; the choice starts at 1, so
        // level 6 takes five presses of RIGHT.
        canvas.maxLevel = level;
        tap(DOWN);
        tap(FIRE);
        waitScene(7);
        for (int i = 1; i < level; i++) {
            tap(RIGHT);
        }
        tap(FIRE);
        waitScene(1);
        return canvas.stageController;
    }

    /** Ends the level's main part through the debug key and waits for its closing part. */
    static void skipToClosingPart() {
        // The pound key ends the main part only while debugFlag is on; the loading scene 0 comes
        // before scene 1 returns.
        GameCanvas.debugFlag = true;
        tap(POUND);
        waitScene(0);
        waitScene(1);
    }

    /** Starts a new game, kills the player past the last life and waits for the revive offer. */
    static StageController reviveOffer() {
        StageController s = newGame();
        skipDialog();
        // 5000 is far above the 800 health a new game gives, so this one hit takes the player past
        // the last life.
        s.player.takeDamage(5000);
        assertTrue("revive offer", waitFor(() -> canvas.gameThread.reviveMode, 8000));
        return s;
    }

    /** Presses 5 until the level's dialog halts on its next backslash line. */
    static void skipDialog() {
        // Stops early once textDone clears; after 60 taps the assert fails the test.
        for (int i = 0; i < 60 && StageController.textDone; i++) {
            tap(FIRE);
        }
        assertTrue("dialog still shown", !StageController.textDone);
    }

    /** Ends every fighter and boss on the stage. */
    static void defeatEnemies() {
        for (int i = 0; i < StageController.enemies.length; i++) {
            Boss e = StageController.enemies[i];
            // Damage equal to the remaining health brings each active enemy of types 1 to 14 to
            // zero.
            if (e.isActive() && e.type >= 1 && e.type <= 14 && e.health > 0) {
                e.takeDamage(e.health);
            }
        }
    }
}
