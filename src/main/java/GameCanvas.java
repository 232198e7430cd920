/*
 * Implements the game's full-screen MIDP canvas. It holds the scene number that paint() switches
 * on, the key latch flags written by keyPressed and keyReleased, a wrapped and scrollable text
 * buffer, the menu and loading-screen drawing, and one settings record kept in RMS. The
 * constructor loads settings, copies them into the static mode fields, loads the intro images and
 * then starts a GameLoop thread that is given this canvas. Tap flags stay set until
 * clearInputState, showNotify or hideNotify resets them, while held flags follow key releases.
 * Image groups are filled in stages by loadSceneImages, and the release methods null them again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Scene, transition and input state are plain unsynchronized fields, shared by the key callbacks,
 * paint and the GameLoop thread started in the constructor.
 */
public class GameCanvas extends Canvas {
    public static boolean debugFlag = false;
    /**
     * Logical screen size used for every clip, centering and background fill; layout constants
     * such as the 55-pixel intro band and the 104 indicator clip assume these values rather than
     * getWidth and getHeight.
     */
    int screenW = 128;
    int screenH = 116;
    /**
     * Chooses the draw method in paint(): -3, -2, -1 and -4 are intro screens, 0 loading, 1 play,
     * 3 main menu, 7 level select, 8 and 9 help text, 10 sound, 12 special mode; any other value
     * leaves just the background fill.
     */
    protected int scene = -1;
    protected int nextScene = -99;
    /**
     * 0 draws no transition; 2 and 3 draw black bars transitionStep wide and 1 draws bars 8 minus
     * transitionStep wide. Mode 3 also makes paint skip its white clear.
     */
    protected int transitionMode = 0;
    /**
     * Bar width inside each 8-pixel column, meant to stay within 0..8; in mode 1 a step of 3
     * leaves bars 5 pixels wide.
     */
    protected int transitionStep = 0;
    /**
     * Bars are drawn only while this is 0.
     */
    protected int transitionPhase = 0;

    Game game;
    GameLoop gameThread;

    Display display;

    /**
     * Index into menuItems for the single entry shown on the main menu button.
     */
    int menuIndex = 0;
    /**
     * drawMenuButton shows the last entry in place of entry 0 when canContinue is set, so the
     * resume text must stay last.
     */
    String[] menuItems = { "开始游戏", "关卡选择", "游戏帮助", "声音设置", "退出游戏", "特殊模式", "返回游戏" };
    /**
     * Indexed by currentLevel - 1 on the loading screen, so currentLevel must be between 1 and 6
     * whenever loadState is 1 or 3.
     */
    String[] levelTitles = {
            "第一关：结怨",
            "第二关：猪笼城寨",
            "第三关：斧头令",
            "第四关：上海外滩",
            "第五关：兔死狗亨",
            "第六关：星星的复仇"
    };
    /**
     * 1 bounces the left arrow outward, 2 the right arrow; any other value keeps both arrows
     * still.
     */
    int selectorSide = 0;
    /**
     * The level number on the level-select screen, and the chosen button (0 or 1) on the sound and
     * special-mode screens.
     */
    int selection = 0;

    /**
     * While false and loadState is -1, the loading screen overlays the sound yes/no question.
     */
    boolean soundAsked = false;

    /**
     * Filled by wrapText. After clearTextLines every slot is an empty string rather than null.
     */
    String[] textLines = new String[50];
    /**
     * Scratch reference reused by clearTextLines and drawTextLines.
     */
    String tempText = null;
    /**
     * Number of wrapped lines, counting empty ones produced by newlines.
     */
    int lineCount = 0;
    /**
     * Index of the first visible line; only ever changed in multiples of scrollStep from 0.
     */
    int scrollPos = 0;
    /**
     * Lines per page and also the scroll increment, so each scroll moves a whole page of 4 lines.
     */
    int scrollStep = 4;

    /**
     * Image fields stay null until loadCoreImages or loadSceneImages sets them. Draw methods use
     * them without null checks, so the matching load step has to run before its scene is painted.
     */
    Image monternetImage;
    Image mboxImage;
    Image flashImage;
    Image xinreliImage;
    Image simlifeImage;
    Image logoBackImage;
    Image mainImage;
    Image flagImage;
    Image back2Image;
    Image buttonBackImage;
    Image font1Image;
    Image font2Image;
    Image soundButtonImage;
    Image back3Image;
    Image year2006Image;
    Image logoImage;
    Image kuangImage;
    Image arrowImage;
    Image updownImage;
    Image numberImage;

    Image pauseImage;
    Image pause2Image;

    // Story text
    String helpText = "      50年代的上海滩，风云际会，群雄争霸。斧头帮是当时第一大帮。小混混周星星一心渴望加入手段冷酷无情、恶名昭彰的斧头帮，并梦想成为黑道响叮当的人物，但是……\n\n"
            + "操作说明：\n"
            + "      方向键控制主角四向移动。5键攻击。7键挣脱/技能,快速双击4键或者左键为左冲。快速双击6键或者右键为右冲。捡到锅盖，机关枪或飞刀等武器后按5键攻击。左功能键：返回系统菜单 右功能键：游戏暂停\n"
            + "按*键进入购买道具界面。\n\n"
            + "服务电话：\n"
            + "000-12345678";

    /**
     * Set to 1 by any key press and reset by clearInputState.
     */
    int keyPressedFlag = 0;

    /**
     * Held flags: 1 from press until release of the same key, and also reset by pauseGame and
     * showNotify.
     */
    int leftPressed = 0;
    int rightPressed = 0;
    int upPressed = 0;
    int downPressed = 0;
    int firePressed = 0;

    // Input latch flags
    int auxFlag = 0;
    int wFlag = 0;
    /**
     * Held flags for number keys, set in keyPressed and reset on release, in pauseGame or in
     * showNotify.
     */
    int key0Held = 0; // 0
    int key7Held = 0; // 7
    int key9Held = 0; // 9
    int key1Held = 0; // 1
    int key3Held = 0; // 3
    /**
     * One-shot tap flags: set on press and never reset by keyReleased, so each one stays 1 until
     * clearInputState runs.
     */
    int upTapped = 0;
    int leftTapped = 0;
    int downTapped = 0;
    int rightTapped = 0;
    int fireTapped = 0;
    int rightSoftTapped = 0;
    int leftSoftTapped = 0;
    int starTapped = 0; // *
    int hashTapped = 0; // #

    int key0Tapped = 0; // 0
    int key7Tapped = 0; // 7
    int key9Tapped = 0; // 9
    int key1Tapped = 0; // 1
    int key3Tapped = 0; // 3

    /**
     * Seven slots set to a placeholder name and a zero value at the start of loadSettings.
     */
    String[] saveSlotNames = new String[7];
    int[] saveSlotValues = new int[7];

    /**
     * Set back to 0 at the end of every load-step method below.
     */
    int resumeMode = 0;
    /**
     * Reset to 0 by resetLevelState.
     */
    int fadeCounter = 0;

    // Level progress
    int currentLevel = 1;
    /**
     * Highest unlocked level; the only level value written by saveSettings and read back by
     * loadSettings.
     */
    int maxLevel = 1;

    int pendingLevel = 0;

    // Timers and animation
    int tickCounter = 0;
    /**
     * Drives the intro reveal width, the loading bar fill out of 48 and the arrow bounce; the
     * sound and special-mode screens overwrite it with tickCounter % 6.
     */
    int animFrame = 0;
    /**
     * Title-screen frame: values below 5 slide the banner in, and values from 6 step the flash
     * sprite.
     */
    int introFrame = 0;

    /**
     * Shows the clear banner during play, but only while levelComplete is false.
     */
    protected boolean gameCleared = false;
    /**
     * Covers the play screen with the continue prompt and takes precedence over the clear banner.
     */
    protected boolean confirmExit = false;
    protected boolean levelComplete = false;
    /**
     * Set by pauseGame; paint then draws the pause text over whatever scene is active.
     */
    protected boolean pausedFlag = false;
    protected boolean exitFlag = false;
    protected boolean running = true;
    protected boolean paused = false;
    /**
     * Makes the first main-menu entry show the resume text.
     */
    protected boolean canContinue = false;

    /**
     * Every width and height calculation in this class uses this font, and paint sets it on the
     * Graphics before it draws any scene.
     */
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    int fontHeight = font.getHeight();
    FrameTimer frameTimer;

    /**
     * -1 shows the sound question over the loading bar; 1 and 3 show the current level title
     * instead of the generic loading text.
     */
    public int loadState = -1;
    public StageController stageController;
    public int lives;
    /**
     * Counted down once per painted play frame; on nonzero even values the whole screen is filled.
     */
    public int flashCount;
    /**
     * Static working copies set from savedHiddenMenuItems and specialModeUnlocked in the
     * constructor; saveSettings writes the saved variants, not these.
     */
    public static int hiddenMenuItems = 1;
    public static boolean specialMode = false;
    public static boolean specialModeUnlocked;
    public static int savedHiddenMenuItems = 1;
    public static boolean initialized = false;

    /**
     * Order matters: StageController and Actor registration come first, then settings, then the
     * core images, and the GameLoop thread is started last, after every field it is handed has
     * been set.
     */
    public GameCanvas(Game midlet, Display display) {
        setFullScreenMode(true);
        this.game = midlet;
        this.display = display;
        stageController = new StageController(this);
        Actor.register(this, stageController);
        // Settings are loaded before specialModeUnlocked and savedHiddenMenuItems are copied into the
        // static copies below, so the copies reflect the stored values.
        loadSettings();

        specialMode = specialModeUnlocked;
        hiddenMenuItems = savedHiddenMenuItems;
        initialized = true;

        frameTimer = new FrameTimer();
        loadCoreImages();

        gameThread = new GameLoop(this, game);
        gameThread.start();
    }

    public final void resetLives() {
        this.lives = 0;
    }

    public void showCanvas() {
        display.setCurrent(this);
    }

    /**
     * Loads every image unconditionally and replaces any already held, unlike loadSceneImages,
     * which only fills null fields.
     */
    public void loadCoreImages() {
        // Load core system images used by the intro sequence and pause overlay
        this.pauseImage = DrawUtil.loadImage("/pause.png");
        this.pause2Image = DrawUtil.loadImage("/pause2.png");
        this.monternetImage = DrawUtil.loadImage("/monternet.png");
        this.mboxImage = DrawUtil.loadImage("/mbox.png");
        this.flashImage = DrawUtil.loadImage("/flash.png");
        this.xinreliImage = DrawUtil.loadImage("/xinreli.png");
        this.simlifeImage = DrawUtil.loadImage("/simlife.png");
        this.logoBackImage = DrawUtil.loadImage("/logoBack.png");
        this.year2006Image = DrawUtil.loadImage("/2006.png");
        this.logoImage = DrawUtil.loadImage("/logo.png");
    }

    /**
     * logoBackImage, year2006Image and logoImage also belong to the step 22 scene group, so
     * releasing either group drops them for both.
     */
    public void releaseCoreImages() {
        this.monternetImage = null;
        this.mboxImage = null;
        this.flashImage = null;
        this.xinreliImage = null;
        this.simlifeImage = null;
        this.pauseImage = null;
        this.pause2Image = null;
        this.logoBackImage = null;
        this.year2006Image = null;
        this.logoImage = null;
    }

    // Lazily loads the image group for the given loading step
    public void loadSceneImages(int step) {
        if (step == 8) {
            if (this.pauseImage == null) {
                this.pauseImage = DrawUtil.loadImage("/pause.png");
            }
            if (this.pause2Image == null) {
                this.pause2Image = DrawUtil.loadImage("/pause2.png");
            }
            if (this.mainImage == null) {
                this.mainImage = DrawUtil.loadImage("/main.png");
            }
            if (this.flagImage == null) {
                this.flagImage = DrawUtil.loadImage("/flag.png");
            }
            if (this.font2Image == null) {
                this.font2Image = DrawUtil.loadImage("/font2.png");
            }
        } else if (step == 16) {
            if (this.kuangImage == null) {
                this.kuangImage = DrawUtil.loadImage("/kuang.png");
            }
            if (this.arrowImage == null) {
                this.arrowImage = DrawUtil.loadImage("/arrow.png");
            }
            if (this.updownImage == null) {
                this.updownImage = DrawUtil.loadImage("/updown.png");
            }
        } else if (step == 22) {
            if (this.buttonBackImage == null) {
                this.buttonBackImage = DrawUtil.loadImage("/buttonBack.png");
            }
            if (this.back3Image == null) {
                this.back3Image = DrawUtil.loadImage("/back3.png");
            }
            if (this.logoBackImage == null) {
                this.logoBackImage = DrawUtil.loadImage("/logoBack.png");
            }
            if (this.year2006Image == null) {
                this.year2006Image = DrawUtil.loadImage("/2006.png");
            }
            if (this.logoImage == null) {
                this.logoImage = DrawUtil.loadImage("/logo.png");
            }
        } else if (step == 29) {
            if (this.numberImage == null) {
                this.numberImage = DrawUtil.loadImage("/number.png");
            }
            if (this.back2Image == null) {
                this.back2Image = DrawUtil.loadImage("/back2.png");
            }
            if (this.font1Image == null) {
                this.font1Image = DrawUtil.loadImage("/font1.png");
            }
            if (this.soundButtonImage == null) {
                this.soundButtonImage = DrawUtil.loadImage("/soundButton.png");
            }
        }
    }

    /**
     * Clears the scene group, including the three logo images that loadCoreImages also sets, but
     * keeps both pause images.
     */
    public void releaseSceneImages() {
        this.mainImage = null;
        this.flagImage = null;
        this.font2Image = null;
        this.kuangImage = null;
        this.arrowImage = null;
        this.updownImage = null;
        this.buttonBackImage = null;
        this.back3Image = null;
        this.logoBackImage = null;
        this.year2006Image = null;
        this.logoImage = null;
        this.numberImage = null;
        this.back2Image = null;
        this.font1Image = null;
        this.soundButtonImage = null;
    }

    /**
     * Forwards one load step to the StageController and resets resumeMode after each step.
     */
    public void loadLevelStep(int step) {
        this.stageController.loadAssets(step);
        // Steps above 45 also start the selected stage immediately.
        if (step > 45) {
            this.stageController.startStage();
        }
        this.resumeMode = 0;
    }

    public void releaseStageImages() {
        this.stageController.releaseImages();
    }

    /**
     * Step 5 loads stage image set 0. Steps above 45 start the stage before loadResources runs for
     * the same step, so at step 46 the stage starts first and the resources for 46 load after.
     */
    public void loadNextLevelStep(int step) {
        if (step == 5) {
            this.stageController.loadStageImages(0);
        }
        if (step > 45) {
            this.stageController.startStage();
        }
        this.stageController.loadResources(step, 0);
        // Every step clears resumeMode after the controller has handled it.
        this.resumeMode = 0;
    }

    /**
     * Uses image set -1 at step 4. startClosingPart runs only for steps below 20, while
     * loadResources receives every step with -1.
     */
    public void loadClosingPartStep(int step, int flag) {
        if (step == 4) {
            this.stageController.loadStageImages(-1);
        }
        if (step < 20) {
            this.stageController.startClosingPart(step, flag);
        }
        this.stageController.loadResources(step, -1);
        this.resumeMode = 0;
    }

    /**
     * Follows the same pattern as loadClosingPartStep, except that resumeStage is called on every
     * step rather than only below 20.
     */
    public void loadResumeStep(int step, int flag) {
        if (step == 4) {
            this.stageController.loadStageImages(-1);
        }
        this.stageController.resumeStage(step, flag);
        this.stageController.loadResources(step, -1);
        this.resumeMode = 0;
    }

    // Scrolling text helpers

    public boolean scrollUp() {
        if (canScrollUp()) {
            this.scrollPos -= scrollStep;
            return true;
        }
        return false;
    }

    public boolean scrollDown() {
        // Advances only while the next page starts before lineCount: with 10 lines positions 0, 4
        // and 8 are reachable, and 8 + 4 = 12 stops further scrolling.
        if (canScrollDown()) {
            this.scrollPos += scrollStep;
            return true;
        }
        return false;
    }

    public boolean canScrollUp() {
        if (this.scrollPos - scrollStep >= 0) {
            return true;
        }
        return false;
    }

    /**
     * drawHelpScreen also uses these checks to decide whether to blink the up and down indicators.
     */
    public boolean canScrollDown() {
        if (this.scrollPos + scrollStep < this.lineCount) {
            return true;
        }
        return false;
    }

    public void drawTextLines(Graphics g, int x, int y) {
        int start = this.scrollPos;
        int end = (this.scrollPos + this.scrollStep >= this.lineCount) ? this.lineCount
                : (this.scrollPos + this.scrollStep);

        // Resets the clip because image draws earlier in the frame leave narrow clip rectangles
        // behind.
        g.setClip(0, 0, screenW, screenH);
        for (int i = start; i < end; i++) {
            this.tempText = this.textLines[i];
            g.drawString(this.tempText, x, y + (i - start) * (this.fontHeight + 2), 20);
        }
    }

    // Splits text into lines that fit the given display width
    public void wrapText(String text, int width) {
        // A new line starts at each newline, which is itself never stored, and whenever the
        // current line is already wider than width - 10 before the next character is appended, so
        // a line can end up one character past that limit. Two newlines in a row leave an empty
        // line between paragraphs.
        int line = 0;
        this.clearTextLines();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                line++;
            } else {
                if (this.font.stringWidth(this.textLines[line]) > width - 10) {
                    line++;
                }
                // Concatenating onto the previous entry relies on clearTextLines having set every
                // slot to an empty string; a null slot would add the text "null".
                this.textLines[line] = this.textLines[line] + text.charAt(i);
            }
        }
        // Every rewrap returns to the first page, and lineCount is the last written index plus
        // one.
        this.scrollPos = 0;
        this.lineCount = line + 1;
    }

    public void clearTextLines() {
        int length = this.textLines.length;
        this.tempText = "";
        for (int i = 0; i < length; i++) {
            this.textLines[i] = this.tempText;
        }
    }

    // Text rendering helpers

    public void drawOutlinedText(Graphics g, String text, int x, int y, int bgColor, int textColor) {
        // An x of 999 is a sentinel that centers the text on screenW. The text is drawn four
        // times, one pixel off in each direction, in bgColor and then once on top in textColor,
        // which gives a one-pixel outline.
        if (x == 999) {
            x = (this.screenW - this.font.stringWidth(text)) / 2; // center horizontally
        }
        g.setClip(0, 0, screenW, screenH);
        g.setColor(bgColor);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(textColor);
        g.drawString(text, x, y, 20);
    }

    public void drawText(Graphics g, String text, int x, int y) {
        // Outlined text with a fixed outline and fill colour; the 999 centering sentinel is passed
        // through unchanged.
        drawOutlinedText(g, text, x, y, 0, 16777215);
    }

    public void drawTransition(Graphics g) {
        g.setClip(0, 0, screenW, screenH);
        g.setColor(0);
        // Only phase 0 draws anything; the colour is set to black here because drawTransitionBars
        // sets none itself.
        if (this.transitionMode == 3 || this.transitionMode == 2) {
            if (this.transitionPhase == 0) {
                drawTransitionBars(g, 0);
            }
        } else if (this.transitionMode == 1 && this.transitionPhase == 0) {
            drawTransitionBars(g, 1);
        }
    }

    public void drawTransitionBars(Graphics g, int mode) {
        if (mode == 0) {
            // Covers screenW / 8 columns (16 for a width of 128), each starting at a multiple of
            // 8. Mode 0 at step 8 or mode 1 at step 0 blacks out the whole screen.
            for (int i = 0; i < screenW / 8; i++) {
                g.fillRect(i * 8, 0, this.transitionStep, screenH);
            }
        } else if (mode == 1) {
            for (int i = 0; i < screenW / 8; i++) {
                g.fillRect(i * 8, 0, 8 - this.transitionStep, screenH);
            }
        }
    }

    public void resetLevelState() {
        // Clears the flags that drawLevelOverlay and paint read, so a new level starts without the
        // continue prompt, clear banner or pause text.
        this.confirmExit = false;
        this.levelComplete = false;
        this.paused = false;
        this.gameCleared = false;
        this.fadeCounter = 0;
    }

    protected void drawIntroLogo(Graphics g) {
        // scene -3: intro animation
        g.setClip(0, (this.screenH - this.monternetImage.getHeight()) / 2, this.screenW, 55);
        if (animFrame > 10) {
            g.drawImage(this.monternetImage, (this.screenW - this.monternetImage.getWidth()) / 2,
                    (this.screenH - this.monternetImage.getHeight()) / 2, 20);
        }
        g.setClip((this.screenW - this.monternetImage.getWidth()) / 2,
                (this.screenH - this.monternetImage.getHeight()) / 2 + 55, animFrame * 10, 40);
        g.drawImage(this.monternetImage, (this.screenW - this.monternetImage.getWidth()) / 2,
                (this.screenH - this.monternetImage.getHeight()) / 2, 20);
    }

    protected void drawLogoBox(Graphics g) {
        g.drawImage(this.mboxImage, (this.screenW - this.mboxImage.getWidth()) / 2,
                (this.screenH - this.mboxImage.getHeight()) / 2, 20);
    }

    protected void drawTitleScreen(Graphics g) {
        // scene -1: title screen
        g.setColor(14474460);
        g.fillRect(0, 0, this.screenW, this.screenH);
        g.setColor(0);
        g.drawRect(0, 0, this.screenW - 1, this.screenH - 1);

        g.drawImage(this.simlifeImage, (screenW - this.simlifeImage.getWidth()) / 2, screenH - 20, 20);

        // xinreli banner slides in from the top during the first frames
        int xinreliTop = 0;
        // Frames 0 to 4 lower the banner 16 pixels per frame: frame 0 gives 64 - 64 - 20 = -20 and
        // frame 4 gives 44. From frame 5 on it rests at 41, three pixels higher.
        if (this.introFrame < 5) {
            xinreliTop = 64 - (4 - this.introFrame) * 16 - 20;
        } else {
            xinreliTop = 41;
        }

        g.drawImage(this.xinreliImage, (screenW - this.xinreliImage.getWidth()) / 2, xinreliTop, 20);

        // The flash sprite is shown through a small window beside the banner. Each frame from 6
        // shifts the image so that a different 8 by 9 cell falls inside the window, and frame 9
        // widens the window to 11 rows. Frames above 11 keep showing the last cell, and frame 5
        // shows none.
        int flashX = (screenW - this.xinreliImage.getWidth()) / 2 + 54;
        int flashY = 44;
        if (this.introFrame == 6) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(this.flashImage, flashX, flashY, 20);
        } else if (this.introFrame == 7) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(this.flashImage, flashX - 8, flashY, 20);
        } else if (this.introFrame == 8) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(this.flashImage, flashX, flashY - 9, 20);
        } else if (this.introFrame == 9) {
            g.setClip(flashX, flashY - 1, 8, 11);
            g.drawImage(this.flashImage, flashX, flashY - 1 - 18, 20);
        } else if (this.introFrame == 10) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(this.flashImage, flashX - 8, flashY - 9, 20);
        } else if (this.introFrame == 11) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(this.flashImage, flashX - 8, flashY - 18, 20);
        } else if (this.introFrame > 11) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(this.flashImage, flashX - 8, flashY - 27, 20);
        }
    }

    // Scene paints

    protected void drawLogoScreen(Graphics g) {
        // scene -4: logo screen
        g.drawImage(this.logoBackImage, 0, 0, 20);
        g.drawImage(this.logoImage, 10, 40, 20);
        g.drawImage(this.year2006Image, (this.screenW - this.year2006Image.getWidth()) / 2, 190, 20);
    }

    protected void drawLoadingScreen(Graphics g) {
        // scene 0: loading screen
        g.setColor(0);
        g.fillRect(0, 0, this.screenW, this.screenH);
        String loadingText = "";
        int titleX = 0;
        int centerX = 0;
        int barY;
        // Loading states 1 and 3 show the level title; centerX is then fixed at 43 instead of
        // derived from the text width, so the bar position does not follow the title.
        if (this.loadState == 1 || this.loadState == 3) {
            loadingText = this.levelTitles[this.currentLevel - 1];
            titleX = (this.screenW - this.font.stringWidth(loadingText)) / 2;
            barY = (this.screenH - 15) / 2;
            drawOutlinedText(g, loadingText, titleX, barY, 38655, 15198183);
            centerX = 43;
        } else {
            loadingText = "载入中...";
            centerX = (this.screenW - this.font.stringWidth(loadingText)) / 2;
            barY = (this.screenH - 15) / 2;
            drawOutlinedText(g, loadingText, centerX, barY, 38655, 15198183);
        }

        int barWidth = 90;
        // The bar fills over 48 frames with integer steps, width = 90 * (animFrame * 100 / 48) /
        // 100. For example, animFrame 24 gives 90 * 50 / 100 = 45 pixels; after frame 48 the full
        // 90-pixel bar is drawn.
        if (this.animFrame <= 48) {
            Rect fillRect = new Rect(centerX - 23, barY + 40, barWidth * (this.animFrame * 100 / 48) / 100, 2);
            g.setColor(15194045);
            // Nested rounded rectangles, each one pixel inside the previous, build a layered frame
            // around the thin fill strip; both branches draw the same frame.
            g.drawRoundRect(fillRect.left - 6, fillRect.top - 7, barWidth + 12, 16, 8, 8);
            g.setColor(2168914);
            g.fillRoundRect(fillRect.left - 4, fillRect.top - 5, fillRect.width + 8, fillRect.height + 10, 8, 8);
            g.setColor(3615099);
            g.fillRoundRect(fillRect.left - 3, fillRect.top - 4, fillRect.width + 6, fillRect.height + 8, 8, 8);
            g.setColor(6507982);
            g.fillRoundRect(fillRect.left - 2, fillRect.top - 3, fillRect.width + 4, fillRect.height + 6, 8, 8);
            g.setColor(8086007);
            g.fillRect(fillRect.left - 1, fillRect.top - 2, fillRect.width + 2, fillRect.height + 4);
            g.setColor(16777215);
            g.fillRect(fillRect.left, fillRect.top, fillRect.width, fillRect.height);
        } else {
            Rect barFrame = new Rect(centerX - 23, barY + 40, barWidth, 2);
            g.setColor(15194045);
            g.drawRoundRect(barFrame.left - 6, barFrame.top - 7, barWidth + 12, 16, 8, 8);
            g.setColor(2168914);
            g.fillRoundRect(barFrame.left - 4, barFrame.top - 5, barFrame.width + 8, barFrame.height + 10, 8, 8);
            g.setColor(3615099);
            g.fillRoundRect(barFrame.left - 3, barFrame.top - 4, barFrame.width + 6, barFrame.height + 8, 8, 8);
            g.setColor(6507982);
            g.fillRoundRect(barFrame.left - 2, barFrame.top - 3, barFrame.width + 4, barFrame.height + 6, 8, 8);
            g.setColor(8086007);
            g.fillRect(barFrame.left - 1, barFrame.top - 2, barFrame.width + 2, barFrame.height + 4);
            g.setColor(16777215);
            g.fillRect(barFrame.left, barFrame.top, barFrame.width, barFrame.height);
        }

        // The sound question covers the bar only while loadState is -1 and soundAsked is still
        // false.
        if (this.loadState == -1) {
            int dialogWidth = 128;
            int dialogHeight = 35;
            int dialogLeft = (this.screenW - dialogWidth) / 2;
            int dialogTop = (this.screenH - dialogHeight) / 2;
            if (!this.soundAsked) {
                g.setColor(6507982);
                g.fillRoundRect(dialogLeft, dialogTop, dialogWidth, dialogHeight, 8, 8);
                g.setColor(15194045);
                g.drawRoundRect(dialogLeft, dialogTop, dialogWidth, dialogHeight, 8, 8);
                g.setColor(16777215);
                g.drawString("是否需要声音?", dialogLeft + 23, dialogTop + 10, 20);

                // The yes and no labels sit in 20-pixel squares at the bottom-left and
                // bottom-right corners.
                Rect okRect = new Rect(0, this.screenH - 20, 20, 20);
                g.setColor(6507982);
                g.fillRoundRect(okRect.left, okRect.top, okRect.width, okRect.height, 8, 8);
                g.setColor(15194045);
                g.drawRoundRect(okRect.left, okRect.top, okRect.width, okRect.height, 8, 8);
                g.setColor(16777215);
                g.drawString("是", okRect.left + 4, okRect.top + 6, 20);

                Rect cancelRect = new Rect(this.screenW - 20, this.screenH - 20, 20, 20);
                g.setColor(6507982);
                g.fillRoundRect(cancelRect.left, cancelRect.top, cancelRect.width, cancelRect.height, 8, 8);
                g.setColor(15194045);
                g.drawRoundRect(cancelRect.left, cancelRect.top, cancelRect.width, cancelRect.height, 8, 8);
                g.setColor(16777215);
                g.drawString("否", cancelRect.left + 4, cancelRect.top + 6, 20);
            }
        }
    }

    protected void drawMainMenu(Graphics g) {
        // scene 3: main menu with the current entry between two arrows
        drawBlueBackground(g);
        g.drawImage(this.logoImage, (this.screenW - this.logoImage.getWidth()) / 2, 2, 20);
        g.drawImage(this.year2006Image, (this.screenW - this.year2006Image.getWidth()) / 2,
                this.screenH - this.year2006Image.getHeight() - 2, 20);
        int menuY = 80;
        drawMenuButton(g, menuY, 1);
        int arrowY = menuY + 3;
        // For a width of 128 the arrows sit at (128 - 120) / 2 = 4 and at 128 - 4 - 17 = 107. The
        // selected side moves outward by animFrame for frames 0 to 3 and by 6 - animFrame after
        // that, so frames 0 to 5 give offsets 0, 1, 2, 3, 2, 1.
        int arrowLeftBase = (screenW - 120) / 2;
        int arrowRightBase = screenW - arrowLeftBase - 17;
        if (this.selectorSide == 1) {
            arrowLeftBase -= (this.animFrame < 4) ? this.animFrame : (6 - this.animFrame);
        } else if (this.selectorSide == 2) {
            arrowRightBase += (this.animFrame < 4) ? this.animFrame : (6 - this.animFrame);
        }
        g.setClip(arrowLeftBase, arrowY, 17, 15);
        g.drawImage(this.arrowImage, arrowLeftBase, arrowY, 20);
        g.setClip(arrowRightBase, arrowY, 17, 15);
        // Drawing the image 17 pixels to the left inside the right clip shows its second 17-pixel
        // column, so the left and right arrows come from the same image.
        g.drawImage(this.arrowImage, arrowRightBase - 17, arrowY, 20);
    }

    protected void drawHelpScreen(Graphics g) {
        drawBlueBackground(g);
        g.setColor(16777215);
        drawTextLines(g, 10, 13);
        drawBackSoftKey(g);

        // Both indicators blink on even ticks. The lower one is drawn 5 pixels above its clip, so
        // a lower part of updownImage shows there.
        if (canScrollUp() && this.tickCounter % 2 == 0) {
            g.setClip((screenW - 6) / 2, 0, 7, 6);
            g.drawImage(this.updownImage, (screenW - 6) / 2, 0, 20);
        }
        if (canScrollDown() && this.tickCounter % 2 == 0) {
            g.setClip((screenW - 6) / 2, 104, 7, 6);
            g.drawImage(this.updownImage, (screenW - 6) / 2, 99, 20);
        }
    }

    protected void drawLevelSelect(Graphics g) {
        // scene 7: level number selection
        drawBlueBackground(g);
        // Uses the same arrow geometry and bounce as the main menu around a centered label built
        // from selection.
        int textY = (this.screenH - this.fontHeight - 8) / 2;
        String levelLabel = "第 " + this.selection + " 关";
        drawLabelButton(g, 999, textY, levelLabel, 0, 0);
        int arrowY = textY + 3;
        int arrowLeftBase = (screenW - 120) / 2;
        int arrowRightBase = screenW - arrowLeftBase - 17;
        if (this.selectorSide == 1) {
            arrowLeftBase -= (this.animFrame < 4) ? this.animFrame : (6 - this.animFrame);
        } else if (this.selectorSide == 2) {
            arrowRightBase += (this.animFrame < 4) ? this.animFrame : (6 - this.animFrame);
        }
        g.setClip(arrowLeftBase, arrowY, 17, 15);
        g.drawImage(this.arrowImage, arrowLeftBase, arrowY, 20);
        g.setClip(arrowRightBase, arrowY, 17, 15);
        g.drawImage(this.arrowImage, arrowRightBase - 17, arrowY, 20);
        drawBackSoftKey(g);
        drawOkSoftKey(g);
    }

    protected void drawSoundMenu(Graphics g) {
        drawBlueBackground(g);
        // Folding selection into 0 or 1 keeps the buttonX lookup in range. drawSpecialModeMenu does
        // not do this, so there selection must already be 0 or 1.
        this.selection %= 2;
        int textY = (this.screenH - this.fontHeight - 8) / 2;
        final int[] buttonX = { 25, 80 };
        // The bounce is derived from tickCounter here, cycling through offsets 0, 1, 2, 3, 2, 1.
        this.animFrame = this.tickCounter % 6;
        // The arrow is clipped 20 pixels left of the selected button, minus the bounce; for
        // example, selection 1 at animFrame 2 clips at 80 - 2 - 20 = 58.
        int arrowX = buttonX[this.selection]
                - ((this.animFrame < 4) ? this.animFrame : (6 - this.animFrame));
        g.setClip(arrowX - 20, textY + 2, 17, 15);
        g.drawImage(this.arrowImage, arrowX - 20 - 17, textY + 2, 20);
        drawLabelButton(g, buttonX[0], textY, "开", 0, (this.selection == 0) ? 1 : 0);
        drawLabelButton(g, buttonX[1], textY, "关", 0, (this.selection == 1) ? 1 : 0);
        drawBackSoftKey(g);
        drawOkSoftKey(g);
    }

    protected void drawSpecialModeMenu(Graphics g) {
        // Same layout as drawSoundMenu, but without folding selection into 0 or 1.
        drawBlueBackground(g);
        int textY = (this.screenH - this.fontHeight - 8) / 2;
        final int[] buttonX = { 25, 80 };
        this.animFrame = this.tickCounter % 6;
        int arrowX = buttonX[this.selection]
                - ((this.animFrame < 4) ? this.animFrame : (6 - this.animFrame));
        g.setClip(arrowX - 20, textY + 2, 17, 15);
        g.drawImage(this.arrowImage, arrowX - 20 - 17, textY + 2, 20);
        drawLabelButton(g, buttonX[0], textY, "开", 0, (this.selection == 0) ? 1 : 0);
        drawLabelButton(g, buttonX[1], textY, "关", 0, (this.selection == 1) ? 1 : 0);
        drawBackSoftKey(g);
        drawOkSoftKey(g);
    }

    protected void drawLevelOverlay(Graphics g) {
        // Renders the stage frame first, then layers the flash fill and then either the continue
        // prompt or the clear banner on top.
        drawGreenBackground(g);
        this.stageController.renderFrame(g);

        // flashCount drops once per painted play frame and is held at 0. The fill shows on even
        // values, so a count of 6 fills the screen on the frames where it becomes 4 and 2.
        if (this.flashCount > 0) {
            this.flashCount--;
        } else {
            this.flashCount = 0;
        }

        if (this.flashCount > 0 && this.flashCount % 2 == 0) {
            g.setColor(16711680);
            g.fillRect(0, 0, this.screenW, this.screenH);
        }

        // Both overlays first fill the screen black, hiding the stage frame that was just
        // rendered.
        if (this.confirmExit) {
            g.setColor(0);
            g.fillRect(0, 0, this.screenW, this.screenH);
            String promptText = "是否继续?";
            int promptX = (this.screenW - this.font.stringWidth(promptText)) / 2;
            int promptY = (this.screenH - this.fontHeight) / 2;
            drawOutlinedText(g, promptText, promptX, promptY, 38655, 15198183);
            drawOutlinedText(g, "是", 0, this.screenH - this.fontHeight - 4, 38655, 15198183);
            drawOutlinedText(g, "否", this.screenW - this.font.stringWidth("否"),
                    this.screenH - this.fontHeight - 4, 38655, 15198183);
        } else if (!this.levelComplete && this.gameCleared) {
            g.setColor(0);
            g.fillRect(0, 0, this.screenW, this.screenH);
            String clearText = "恭 喜 通 关";
            int clearX = (this.screenW - this.font.stringWidth(clearText)) / 2;
            int clearY = (this.screenH - this.fontHeight) / 2;
            drawOutlinedText(g, clearText, clearX, clearY, 38655, 15198183);
        }
    }

    public void paint(Graphics g) {
        // The shop and revive screens, drawn by the game loop, replace all scene drawing,
        // including the pause text.
        if (this.gameThread.shopOpen || this.gameThread.reviveMode) {
            this.gameThread.drawShop(g);
        } else {
            g.setFont(this.font);
            // Transition mode 3 skips the white clear; every other mode starts the frame from a
            // full white fill.
            if (this.transitionMode != 3) {
                g.setClip(0, 0, this.screenW, this.screenH);
                g.setColor(16777215);
                g.fillRect(0, 0, this.screenW, this.screenH);
            }

            if (this.scene == -3) {
                drawIntroLogo(g);
            } else if (this.scene == -2) {
                drawLogoBox(g);
            } else if (this.scene == -1) {
                drawTitleScreen(g);
            } else if (this.scene == -4) {
                drawLogoScreen(g);
            } else if (this.scene == 0) {
                drawLoadingScreen(g);
            } else if (this.scene == 3) {
                drawMainMenu(g);
            } else if (this.scene == 8 || this.scene == 9) {
                drawHelpScreen(g); // scrolling text panel
            } else if (this.scene == 7) {
                drawLevelSelect(g);
            } else if (this.scene == 10) {
                drawSoundMenu(g);
            } else if (this.scene == 12) {
                drawSpecialModeMenu(g);
            } else if (this.scene == 1) {
                drawLevelOverlay(g);
            }

            // Transition bars are drawn after the scene and before the pause text, so the pause
            // message stays visible over them.
            if (this.transitionMode != 0) {
                drawTransition(g);
            }

            if (this.paused) {
                String pausedText = "游戏暂停中";
                int pausedX = (this.screenW - this.font.stringWidth(pausedText)) / 2;
                int pausedY = (this.screenH - this.fontHeight) / 2;
                drawOutlinedText(g, pausedText, pausedX, pausedY - 10, 38655, 15198183);
                String resumeText = "按右功能键继续";
                int resumeX = (this.screenW - this.font.stringWidth(resumeText)) / 2;
                int resumeY = (this.screenH - this.fontHeight) / 2;
                drawOutlinedText(g, resumeText, resumeX, resumeY + 5, 38655, 15198183);
            }
        }
    }

    // Input handling

    public void keyPressed(int keyCode) {
        // Directions, fire and the five number keys set both a tap flag and a held flag, while
        // star and pound only set a tap flag.
        keyPressedFlag = 1;

        // Codes 22, -22 and -7 are all treated as the right soft key, and 21, -21 and -6 as the
        // left soft key. Code 20 is handled separately as fire.
        if (keyCode == 22 || keyCode == -22 || keyCode == -7) {
            rightSoftTapped = 1;
        } else if (keyCode == 20) {
            fireTapped = 1;
            firePressed = 1;
        } else if (keyCode == 21 || keyCode == -21 || keyCode == -6) {
            leftSoftTapped = 1;
        } else {
            // A positive code goes through both the game-action lookup and the number-key switch,
            // so one press can set a direction flag and a number-key flag when the device maps the
            // key to both.
            switch (gameActionOf(keyCode)) {
                case UP:
                    upPressed = 1;
                    upTapped = 1;
                    break;
                case LEFT:
                    leftPressed = 1;
                    leftTapped = 1;
                    break;
                case RIGHT:
                    rightPressed = 1;
                    rightTapped = 1;
                    break;
                case DOWN:
                    downPressed = 1;
                    downTapped = 1;
                    break;
                case FIRE:
                    firePressed = 1;
                    fireTapped = 1;
                    break;
            }

            if (keyCode > 0) {
                switch (keyCode) {
                    case KEY_NUM0:
                        key0Tapped = 1;
                        key0Held = 1;
                        break;
                    case KEY_NUM7:
                        key7Tapped = 1;
                        key7Held = 1;
                        break;
                    case KEY_NUM9:
                        key9Tapped = 1;
                        key9Held = 1;
                        break;
                    case KEY_NUM1:
                        key1Tapped = 1;
                        key1Held = 1;
                        break;
                    case KEY_NUM3:
                        key3Tapped = 1;
                        key3Held = 1;
                        break;
                    case KEY_STAR:
                        starTapped = 1;
                        break;
                    case KEY_POUND:
                        hashTapped = 1;
                        break;
                }
            }
        }

        // Any key press goes to the player during play, except while paused or while the shop or
        // revive screen is up.
        if (this.scene == 1 && !this.paused && !this.gameThread.reviveMode
                && !this.gameThread.shopOpen) {
            this.stageController.player.handleInput();
        }
    }

    /**
     * The number keys 2, 4, 6, 8 and 5 act as up, left, right, down and fire, also on devices that
     * do not report them as game actions.
     */
    private int gameActionOf(int keyCode) {
        // The digit fallback applies only when the platform reports no game action (0), so a
        // mapping the device provides is never replaced.
        int gameAction = getGameAction(keyCode);
        if (gameAction == 0) {
            switch (keyCode) {
                case KEY_NUM2:
                    return UP;
                case KEY_NUM4:
                    return LEFT;
                case KEY_NUM6:
                    return RIGHT;
                case KEY_NUM8:
                    return DOWN;
                case KEY_NUM5:
                    return FIRE;
            }
        }
        return gameAction;
    }

    public void keyReleased(int keyCode) {
        // Code 20 resets fire without a game-action lookup, mirroring keyPressed. Soft keys reset
        // nothing, and star and pound have no held flag to reset.
        if (keyCode == 20) {
            firePressed = 0;
        } else {
            switch (gameActionOf(keyCode)) {
                case UP:
                    upPressed = 0;
                    break;
                case LEFT:
                    leftPressed = 0;
                    break;
                case RIGHT:
                    rightPressed = 0;
                    break;
                case DOWN:
                    downPressed = 0;
                    break;
                case FIRE:
                    firePressed = 0;
                    break;
            }
        }

        if (keyCode > 0) {
            switch (keyCode) {
                case KEY_NUM0:
                    key0Held = 0;
                    break;
                case KEY_NUM7:
                    key7Held = 0;
                    break;
                case KEY_NUM9:
                    key9Held = 0;
                    break;
                case KEY_NUM1:
                    key1Held = 0;
                    break;
                case KEY_NUM3:
                    key3Held = 0;
                    break;
            }
        }

        // Releasing a key goes to the player during play unless the game is paused.
        if (this.scene == 1 && !this.paused) {
            this.stageController.player.handleRelease();
        }
    }

    public void clearInputState() {
        // Resets only one-shot flags; held flags survive, so movement can continue while a key
        // stays down.
        this.keyPressedFlag = 0;

        this.upTapped = 0;
        this.downTapped = 0;
        this.leftTapped = 0;
        this.rightTapped = 0;
        this.fireTapped = 0;
        this.rightSoftTapped = 0;
        this.leftSoftTapped = 0;

        this.key1Tapped = 0;
        this.key3Tapped = 0;

        this.key0Tapped = 0;
        this.key7Tapped = 0;
        this.key9Tapped = 0;

        this.starTapped = 0;
        this.hashTapped = 0;
    }

    // Paint/pause lifecycle hooks

    public void showNotify() {
        // Resets taps and holds on becoming visible, so a key released while the canvas was hidden
        // cannot stay marked as held.
        this.running = true;
        clearInputState();
        this.rightPressed = 0;
        this.upPressed = 0;
        this.downPressed = 0;
        this.leftPressed = 0;
        this.firePressed = 0;
        this.key1Held = 0;
        this.key3Held = 0;
        this.key0Held = 0;
        this.key7Held = 0;
        this.key9Held = 0;
    }

    public void hideNotify() {
        this.running = true;
        clearInputState();
        // Pauses only when neither the shop nor the revive screen is active; those screens are
        // left unpaused.
        if (!this.gameThread.shopOpen && !this.gameThread.reviveMode) {
            pauseGame();
        }
    }

    public void pauseGame() {
        // Stops the music and clears every held flag so that no movement continues after resume.
        this.gameThread.music.stop();
        this.paused = true;
        this.upPressed = 0;
        this.downPressed = 0;
        this.leftPressed = 0;
        this.rightPressed = 0;
        this.firePressed = 0;
        this.key1Held = 0;
        this.key3Held = 0;
        this.key0Held = 0;
        this.key7Held = 0;
        this.key9Held = 0;
        // After the flags are zeroed the player gets the same release call that keyReleased makes
        // during play.
        this.stageController.player.handleRelease();
    }

    // RMS settings persistence

    public void loadSettings() {
        // The slot arrays are reset before the store is opened, so they hold placeholders even
        // when reading fails.
        for (int i = 0; i < this.saveSlotValues.length; i++) {
            this.saveSlotValues[i] = 0;
            this.saveSlotNames[i] = "----";
        }
        try {
            // Opening with create set to true makes an empty store on first run, which then yields
            // no record.
            RecordStore recordStore = RecordStore.openRecordStore("ShangHaiTanV600", true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, true);
            // Reads at most one record. If the store is empty, maxLevel, savedHiddenMenuItems and
            // specialModeUnlocked keep their current values.
            if (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();
                ByteArrayInputStream recordStream = new ByteArrayInputStream(recordStore.getRecord(recordId));
                DataInputStream dataInputStream = new DataInputStream(recordStream);
                // Field order must match saveSettings: int maxLevel, int savedHiddenMenuItems,
                // boolean specialModeUnlocked. A shorter record throws EOFException, which is
                // caught below, and any values read before it stay assigned.
                this.maxLevel = dataInputStream.readInt();
                savedHiddenMenuItems = dataInputStream.readInt();
                specialModeUnlocked = dataInputStream.readBoolean();
            }
            recordEnumeration.destroy();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("error in loadRmsData--" + e.toString());
        }
    }

    public void saveSettings() {
        // Writes one record in the field order loadSettings reads. The first record is overwritten
        // in place, or a new one is added when the store is empty, so the store normally holds a
        // single record.
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeInt(this.maxLevel);
            dataOutputStream.writeInt(savedHiddenMenuItems);
            dataOutputStream.writeBoolean(specialModeUnlocked);
            byte[] saveData = outputStream.toByteArray();
            RecordStore recordStore = RecordStore.openRecordStore("ShangHaiTanV600", true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, true);
            recordEnumeration.reset();
            if (recordEnumeration.hasNextElement()) {
                int nextRecordId = recordEnumeration.nextRecordId();
                recordStore.setRecord(nextRecordId, saveData, 0, saveData.length);
            } else {
                recordStore.addRecord(saveData, 0, saveData.length);
            }
            recordEnumeration.destroy();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("error in storeData--" + e.toString());
        }
    }

    // ============================================================
    // 绘图辅助方法
    // ============================================================

    private void drawDialogBox(Graphics g, int x, int y, int width, int height, int colorIndex) {
        // Draws a black outer edge, an inner fill chosen by colorIndex (1 selects the alternate
        // fill), a one-pixel inner rectangle and four 8 by 8 corner pieces; an x of 999 centers
        // the box.
        if (x == 999) {
            x = (this.screenW - width) / 2;
        }
        g.setClip(0, 0, this.screenW, this.screenH);
        g.setColor(0);
        g.fillRect(x, y, width, height);

        g.setColor(546683);
        if (colorIndex == 1) {
            g.setColor(805478);
        }
        g.fillRect(x + 1, y + 1, width - 2, height - 2);

        g.setColor(9479345);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);

        // Shifting kuangImage by 8 pixels inside each corner clip picks a different 8 by 8 cell
        // for each corner.
        g.setClip(x, y, 8, 8);
        g.drawImage(this.kuangImage, x, y, 20);
        g.setClip(x + width - 8, y, 8, 8);
        g.drawImage(this.kuangImage, x + width - 8 - 8, y, 20);
        g.setClip(x, y + height - 8, 8, 8);
        g.drawImage(this.kuangImage, x, y + height - 8 - 8, 20);
        g.setClip(x + width - 8, y + height - 8, 8, 8);
        g.drawImage(this.kuangImage, x + width - 8 - 8, y + height - 8 - 8, 20);
    }

    private void drawLabelButton(Graphics g, int x, int y, String text, int align, int colorIndex) {
        // Width is the text width plus 20 and height fontHeight + 8, so the text sits 10 pixels in
        // and 6 down. With align 1, x is taken as the right edge. An x of 999 centers the button:
        // a text 30 wide gives width 50 and x = (128 - 50) / 2 = 39.
        g.setClip(0, 0, this.screenW, this.screenH);
        int buttonWidth = this.font.stringWidth(text) + 20;
        int buttonHeight = this.fontHeight + 8;

        if (align == 1) {
            x -= buttonWidth;
        }

        if (x == 999) {
            x = (this.screenW - buttonWidth) / 2;
        }

        this.drawDialogBox(g, x, y, buttonWidth, buttonHeight, colorIndex);
        this.drawText(g, text, x + 10, y + 6);
    }

    private void drawGreenBackground(Graphics g) {
        g.setColor(9344768);
        g.fillRect(0, 0, this.screenW, this.screenH);
    }

    private void drawBlueBackground(Graphics g) {
        g.setColor(2976380);
        g.fillRect(0, 0, this.screenW, this.screenH);
    }

    private void drawMenuButton(Graphics g, int y, int colorIndex) {
        // A fixed 68-pixel box centered with the 999 sentinel, with its text centered the same
        // way.
        this.drawDialogBox(g, 999, y, 68, this.fontHeight + 8, colorIndex);
        String menuTitle = this.menuItems[this.menuIndex];
        if (this.canContinue && this.menuIndex == 0) {
            menuTitle = this.menuItems[this.menuItems.length - 1];
        }
        this.drawText(g, menuTitle, 999, y + 5);
    }

    private void drawBackSoftKey(Graphics g) {
        // The back label sits at the bottom-left corner, one font height above the bottom edge.
        String leftSoftKey = "返回";
        g.setClip(0, 0, this.screenW, this.screenH);
        g.setColor(0);
        g.drawString(leftSoftKey, 0, this.screenH - this.fontHeight, 20);
    }

    private void drawOkSoftKey(Graphics g) {
        // The confirm label is right-aligned so that its right edge meets screenW.
        String rightSoftKey = "确定";
        g.setClip(0, 0, this.screenW, this.screenH);
        g.setColor(0);
        g.drawString(rightSoftKey, this.screenW - this.font.stringWidth(rightSoftKey),
                this.screenH - this.fontHeight, 20);
    }
    // ============================================================
}
