/*
 * Runs one level of a scrolling stage. It reads binary placement tables for the level, keeps the
 * camera inside a chain of rectangular segments, spawns pooled enemies and effects as their
 * placements come into the camera box, and paints the map, entities, HUD and dialog. renderFrame
 * is the per-frame entry: it scrolls, paints map objects and fires events, then advances spawning,
 * segment progression and scripted sequences, and finally paints bullets, overlays, depth-sorted
 * enemies and the UI. The entity arrays, map tables, images and many flags are static, so every
 * instance shares them. startStage or startClosingPart must run before renderFrame, because the
 * map tables stay null until a map is loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageController {
    // Depth keys used to sort the enemy array before painting
    private static int[] sortKeys = new int[20];

    // --- Resource managers ---
    private DataInputStream mapStream;
    /**
     * Supplies currentLevel, the screen size, nextScene, paused and lives. The frame logic writes
     * animFrame, flashCount and gameCleared back into it.
     */
    private GameCanvas host;

    // --- Parsed level data ---
    private static int[][] mapItems;     // placements with type 1-50
    /**
     * Rows in these tables are {type, cellX, cellY}. Wherever a cell coordinate is read it is
     * multiplied by 16 to get world pixels. loadMap sorts each file row into exactly one table by
     * the range its type falls in.
     */
    private static int[][] mapEnemies;   // placements with type 51-100
    /**
     * Rows of type 101, 107 and 115 go to the byte tables below instead. drawMapObjects maps the
     * remaining types onto trapImages by subtracting 101 plus a skip offset.
     */
    private static int[][] mapTraps;     // placements with type 101-150, except 101, 107 and 115
    /**
     * triggerEvent zeroes a row's type after firing it, so each event fires at most once per load.
     */
    private static int[][] mapEvents;    // event triggers, type 151-200
    /**
     * Rows are {type, cellX, cellY, group, dir}. A type of 0 marks a slot that has already spawned
     * or that loadActors left as padding.
     */
    private static int[][] mapActors;    // actor placements from the npc map
    /**
     * The byte tables narrow every value to a byte, so a cell coordinate keeps its value only when
     * it lies within -128..127.
     */
    private static byte[][] mapSpawns;   // tiles of type 101
    private static byte[][] mapSwitches; // tiles of type 115
    private static byte[][] mapDoors;    // tiles of type 107

    // --- Camera / scroll ---
    public int cameraLeft = 0;
    /**
     * The camera box is in world pixels and bounds both scrolling and spawning. scrollCameraX and
     * scrollCameraY clamp the scroll to it, and spawnActors and noActorsAtSegment only look at
     * actors inside it. collidesWithMap widens it by one screen width on each side. The default of
     * 352 equals the right edge of the first segment in levels 1 to 5.
     */
    public int cameraRight = 352;
    /**
     * loadSegment sets these from the segment table, and renderFrame changes them while the player
     * walks between segments. A fresh instance leaves both at 0 until then.
     */
    public int cameraTop, cameraBottom;
    /**
     * Index into currentSegments. renderFrame increments it when a segment is cleared or a
     * vertical segment is left. startStage and startClosingPart put it back to 0.
     */
    private int segmentIndex = 0;

    /** World coordinate of the screen origin. */
    public int scrollX;
    /**
     * scrollCameraY sets it from the player's Y, and moveScrollY keeps it within 0..416 during
     * vertical catch-up.
     */
    public int scrollY;

    /**
     * These flags are static, so they outlive the instance and keep their values until startStage
     * or startClosingPart resets them.
     */
    public static boolean stageStarted = false;
    /**
     * Set once the last segment is cleared and the player reaches its right edge. While it is set,
     * renderFrame runs no segment progression.
     */
    public static boolean stageEnded = false;
    /**
     * True while the last segment is cleared but the player is still short of its right edge; it
     * keeps the go arrow drawn.
     */
    public static boolean atStageEnd = false;
    /**
     * Counted down by one at the end of every renderFrame and held at 0. startStage and
     * startClosingPart both zero it.
     */
    public static int bossIdleTimer;
    /**
     * Gates spawnActors. Clearing a segment turns it off, reaching the next segment turns it on,
     * and resumeStage turns it off.
     */
    private boolean spawnEnabled = true;
    /**
     * Group number that spawnActors spawns next. It starts at 1 for each segment and goes up by
     * one when noActorsAtSegment finds the current group gone from the camera box.
     */
    private int spawnGroup = 1;
    /**
     * Index 0 asks renderFrame to scroll right until the player is centred. Index 1 asks for
     * vertical catch-up in type 3 or 4 segments. While either is set, the normal two-axis follow
     * is skipped.
     */
    public boolean[] cameraPinned = { false, false, false };
    /**
     * spawnActors sets this when no unspawned actor is left in the camera box. A segment counts as
     * cleared only once this is set and noEnemiesAlive also holds.
     */
    private boolean allSpawned = false;
    /**
     * True from the moment a segment is cleared until the player has walked far enough into the
     * next one. While it is set, renderFrame moves the camera bounds instead of checking enemies.
     */
    private boolean walkingToNext = false;
    /**
     * Each drawPrompt call flips it between 0 and 1, which makes the go arrow hop.
     */
    private int animFrame = 0;
    /**
     * Buffer of wrapped dialog lines filled by wrapText. Slots 0 to lineCount hold the current
     * message.
     */
    String[] textLines = new String[80];
    /**
     * textPos walks through the message during wrapText. lineCount is the index of the last line
     * in use, not a count, so a single line of text leaves it at 0.
     */
    int textPos = 0, lineCount = 0;
    /**
     * Selects which block of linesPerPage lines drawDialogText paints. wrapText resets it to 0,
     * and drawDialogText pulls it back when it points past lineCount.
     */
    int pageIndex = 0;
    int linesPerPage = 6;
    /**
     * Used only to measure text: wrapText breaks lines on its stringWidth, and drawDialogText
     * spaces rows by its height plus 2.
     */
    Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
            Font.SIZE_SMALL);
    /**
     * Set when wrapText meets a backslash. skipLine does nothing while it is set, and
     * advanceDialog clears it.
     */
    public static boolean textWaiting = false;
    /**
     * True while the dialog box is shown. A backslash in the current line clears it, hiding the
     * box until advanceDialog or a scripted step sets it again. The second scripted sequence and
     * the closing-part end check both wait for it to be false.
     */
    public static boolean textDone = true;
    /**
     * Set once the closing part has been won, so the end handling in renderFrame runs only once
     * per closing part.
     */
    public static boolean endTriggered = false;
    public byte phase = 0;
    /**
     * Index of the current line in dialogLines[currentLevel - 1]. Every increment in this class
     * first checks that it is below the last index, so it stops on the final line instead of
     * running past the array.
     */
    public byte dialogIndex = 0;
    /**
     * Asks drawNpcWalker to create the walking NPC on the next frame; resetFlags clears it.
     */
    private boolean npcPending = false;
    /**
     * npcVisible keeps the walker painted. npcLeaving turns it round for one more walk, and
     * wrapText sets it when a dialog line contains an 'R'.
     */
    boolean npcVisible = false, npcLeaving = false;
    /**
     * Frames of walking left before the NPC stops. Each start or turn sets it to 20.
     */
    int npcTimer = 0;
    /**
     * Set by startClosingPart. renderFrame then checks for the end of the level instead of running
     * segment progression, which would read the null currentSegments.
     */
    boolean inClosingPart = false;
    /**
     * Direction code passed to drawPrompt: 1 is right, 3 is up and 4 is down. 0 and other codes
     * draw nothing.
     */
    private int promptDir;
    /**
     * When set, the next renderFrame with a non-zero nextScene spawns the pop-up pair and its
     * effect once, then switches to popupShown.
     */
    public static boolean popupPending = false;
    /**
     * While set, renderFrame keeps followEffect lined up with focusEnemy on every frame.
     */
    public static boolean popupShown = false;
    public boolean goalReached = false;
    /**
     * 1 to 50 runs the first scripted sequence, 51 to 100 the second, and 0 means none is running.
     * renderFrame counts it down, and the closing-part end check waits for it to reach 0.
     */
    public static int sequenceTimer;
    /**
     * While above 0 it holds both scripted sequences; renderFrame takes one off per frame.
     */
    public static int sequenceDelay;
    public static boolean hasBonus;

    // --- Image asset pools ---
    private static Image[] tileImages = new Image[12];   // map tile sprites [0-11]
    /**
     * drawMapObjects draws placement type t (51-100) with itemImages[t - 52]. Type 52 uses slot 0
     * and type 87 uses slot 35.
     */
    private static Image[] itemImages = new Image[36];   // item sprites [0-35]
    /**
     * Types 101 to 105 use slots 0 to 4, type 116 uses slot 13, and the other trap types use slot
     * type - 102.
     */
    private static Image[] trapImages = new Image[14];  // trap sprites [0-13]
    /**
     * drawStatusBar draws it at (4, 2) after the bars, so it sits on top of them.
     */
    private static Image elementImage;                  // map/scene ui sprite
    /**
     * Holds one 4x5-pixel cell per digit; drawDigit picks digit d at x 4d.
     */
    private static Image numberImage;                   // digit sprites
    /**
     * drawShadow picks one of these by kind 1 to 3 and draws it 5 px above the given point.
     */
    private static Image shadowImage4, shadowImage5, shadowImage6; // shadow sprites
    /**
     * drawDialogBox and drawHealthBar cut 16x16 portraits from this sheet at fixed offsets.
     */
    private static Image headImage;                     // portrait sheet
    /**
     * Portrait for lines that start with 'Z', drawn whole at (4, 5).
     */
    private static Image headRoleImage;
    /**
     * Holds 5x7 cells per digit for drawSmallNumber, plus the cell at x 50 that drawPlayerCounter
     * draws before each count.
     */
    private static Image numberImage2;                  // small digit sprites
    /**
     * Slot 0 is the right arrow, 1 the up arrow and 2 the down arrow, matching drawPrompt's
     * directions 1, 3 and 4. Each sheet holds two cells.
     */
    private static Image[] goImages = new Image[3];     // go arrow sprites

    // --- Object pools ---
    private static ObjectPool effectPool;
    /**
     * Built over the static enemies array, so the pool and the array refer to the same Boss
     * objects. Each new instance rebuilds it.
     */
    public static ObjectPool enemyPool;
    /**
     * Holds the ten bullets created in the constructor.
     */
    private static ObjectPool bulletPool;

    // --- Active overlay entities ---
    public static Vector overlays;

    // --- Entities ---
    public Player2 player;
    /**
     * The enemy that scripted moments act on. The pop-up, the scripted sequences and the NPC
     * walker each point it at a different entity, so whichever of them ran last owns it.
     */
    public Boss focusEnemy;
    /**
     * The effect created with the pop-up. renderFrame moves it along with focusEnemy while
     * popupShown is set.
     */
    public Effect followEffect;
    /**
     * Shared by every instance. renderFrame sorts this array in place each frame, so a given Boss
     * can sit at a different index from one frame to the next; hold references, not indices.
     */
    public static Boss[] enemies = new Boss[20];
    /**
     * Painted in drawMapObjects and updated later in renderFrame.
     */
    public static Effect[] effects = new Effect[10];

    // --- Narrative ---
    public String[][] dialogLines = {{"Z   \u63d0\u793a\uff1a\u6309*\u952e\u8fdb\u5165\u8d2d\u4e70\u9053\u5177\u754c\u9762",
            "S   \u65a7\u5934\u5e2e\u6536\u4fdd\u62a4\u8d39\u4e86\uff0c\u65a7\u5934\u5e2e\u6536\u4fdd\u62a4",
            "S   \u8d39\u4e86\uff01\u8bc6\u76f8\u7684\u628a\u503c\u94b1\u7684\u4e1c\u897f\u90fd\u62ff\u51fa",
            "S   \u6765\uff01",
            "Z   \u8fd9\u5e74\u5934\uff0c\u5175\u8352\u9a6c\u4e71\u7684\uff01\u96be\u6df7\u554a\u3002\u65a7",
            "Z   \u5934\u5e2e\u628a\u4e0a\u6d77\u6ee9\u7684\u6240\u6709\u5730\u76d8\u90fd\u7ed9\u5360\u4e86",
            "Z   \uff0c\u60f3\u5f53\u4e2a\u5c0f\u5730\u75de\u4e5f\u96be\u554a\uff0c\u5012\u4e0d\u5982\u6295",
            "Z   \u9760\u65a7\u5934\u5e2e\uff01\u5404\u4f4d\u65a7\u5934\u5e2e\u7684\u5927\u54e5\uff0c\u5c0f",
            "Z   \u5468\u5468\u6211\u5e74\u65b9\u5341\u516d\uff0c\u9752\u6625\u8c8c\u7f8e\uff0c\u81f3\u4eca",
            "Z   \u672a\u5a5a\u3002\u6b32\u6295\u9760\u4f60\u4eec\u65a7\u5934\u5e2e\uff0c\u4e0d\u77e5\u9053",
            "Z   \u5404\u4f4d\u5927\u54e5\u54e5\u80fd\u5426\u5e2e\u6211\u5f15\u89c1\u4e00\u4e0b\uff01",
            "S   \u6211\u5478\uff01\u7ca5\u7ca5\u7ca5\uff0c\u7ca5\u4ec0\u4e48\u7ca5\uff01\u5c31\u4f60\u8fd9",
            "S   \u7626\u4e0d\u62c9\u53fd\u7684\u6837\u5b50\uff0c\u60f3\u8fdb\u6211\u4eec\u65a7\u5934\u5e2e",
            "S   \uff0c\u95e8\u90fd\u6ca1\u6709\uff01",
            "Z   \u522b\u770b\u6211\u7626\uff0c\u5176\u5b9e\u6211\u5f88\u6709\u529b\u91cf\uff01",
            "T   \u5c31\u4f60\u8fd9\u5c0f\u6837\u8fd8\u60f3\u8fdb\u65a7\u5934\u5e2e\uff1f\u8fd8\u4e0d\u5feb",
            "T   \u6eda\uff0c\u4e0d\u77e5\u6b7b\u6d3b\u4e86\uff0c\u8ba9\u6211\u6765\u6559\u8bad\u6559\u8bad",
            "T   \u4f60\uff01", "T   \\", "A   ",
            "Z   \u54c8\u54c8\uff0c\u6211\u8d62\u4e86\uff0c\u8fd9\u4e0b\u4f60\u4eec\u53ef\u4ee5\u5e2e\u6211",
            "Z   \u5199\u63a8\u8350\u4fe1\u4e86\u5427\uff01\u54a6\uff0c\u5947\u602a\uff0c\u600e\u4e48\u6ca1",
            "Z   \u52a8\u9759\u4e86\uff1f\u5582\uff0c\u8001\u5927\uff0c\u9192\u9192\uff01\u7cdf\u4e86\uff0c",
            "Z   \u8fd9\u5bb6\u4f19\u80af\u5b9a\u5e73\u5e38\u6ce1\u599e\u6ce1\u5230\u80be\u4e8f\u4e86\uff0c",
            "Z   \u8fd9\u4e48\u5bb9\u6613\u5c31\u6302\u4e86\uff01\u5b8c\u4e86\uff0c\u65a7\u5934\u5e2e\u4e0d",
            "Z   \u4f1a\u653e\u8fc7\u6211\u7684\uff01",
            "S   \u554a\uff0c\u4f60\u6740\u4e86\u6211\u4eec\u8001\u5927\uff0c\u597d\uff0c\u4f60\u7b49\u7740\uff0c",
            "S   \u6211\u4eec\u65a7\u5934\u5e2e\u662f\u6709\u4ec7\u5fc5\u62a5\u7684\uff01", "R   ",
            "Z   \u54ce\uff01\u4ec1\u5144\uff0c\u4ec1\u5144\uff0c\u4e8b\u60c5\u4e0d\u662f\u9171\u5b50\u7684\uff0c",
            "Z   \u4f60\u522b\u8d70\u554a\uff01", "Z   \\"},
            {"Z   \u63d0\u793a\uff1a\u6309*\u952e\u8fdb\u5165\u8d2d\u4e70\u9053\u5177\u754c\u9762",
            "Z   \u5976\u5976\u7684\u718a\uff01\u65a7\u5934\u5e2e\u6536\u4fdd\u62a4\u8d39\u4e86\uff01",
            "S   \u54a6,\u5144\u5f1f\u4f60\u8ddf\u54ea\u4e2a\u8001\u5927\u7684\uff1f\u8fd9\u91cc\u4e0d",
            "S   \u662f\u6211\u4eec\u7f69\u7684\u5417\uff1f\u4e0d\u8fc7\uff0c\u4f60\u770b\u8d77\u6765",
            "S   \u597d\u9762\u719f\u5440\uff01",
            "Z   \u8fd9.....\u8fd9\u4e2a..\u6211\u662f\u65b0\u7684\u65a7\u5934\u5e2e",
            "Z   \uff01\u4e0d\u77e5\u9053\u5417\uff1f",
            "S   \u554a\uff1f\u60f3\u8d77\u6765\u4e86\u60f3\u8d77\u6765\u4e86\uff0c\u4f60\u662f\u9003",
            "S   \u72af!\u9003\u72af\uff01",
            "Z   \u9003\u4f60\u4e2a\u5934\uff01\u4f60\u4eec\u4ee5\u4e3a\u81ea\u5df1\u662f\u8b66\u5bdf",
            "Z   \u554a\uff01",
            "S   \u8001\u5927\uff01\u8001\u5927\uff01\u6709\u4eba\u6241\u6211\u4eec\u5144\u5f1f\u3002",
            "Y   \u9760\uff01\u8c01\u6d3b\u817b\u4e86\uff0c\u6562\u8c01\u6241\u6211\u5c0f\u5f1f\uff01",
            "Z   \u554a\uff0c\u8001\u5927\uff0c\u4f60\u8fd8\u6ca1\u6709\u6b7b\uff0c\u592a\u9ad8\u5174",
            "Z   \u4e86\uff01\u7ec8\u4e8e\u4e0d\u7528\u88ab\u65a7\u5934\u5e2e\u8ffd\u6740\u4e86\uff01",
            "Z   \u4e0d\u8fc7\u5947\u602a\uff0c\u90a3\u5929\u4f60\u4e0d\u662f\u88ab\u6211\u6253\u5012",
            "Z   \u5728\u5730\uff0c\u90fd\u6ca1\u6709\u52a8\u9759\u4e86\u5417\uff1f",
            "Y   \u53ef\u6076\uff0c\u539f\u6765\u5c31\u662f\u4f60\u8fd9\u4e2a\u5bb6\u4f19\u6740\u4e86",
            "Y   \u6211\u82e6\u547d\u7684\u5b6a\u751f\u5f1f\u5f1f\uff0c\u5144\u5f1f\u4eec\u4e0a\uff01",
            "Y   \u628a\u4ed6\u7ed9\u6211\u780d\u4e86\uff01", "Y   \\",
            "G   \u4f60\u5b8c\u4e86\uff01\u4f60\u53c8\u6740\u4e86\u65a7\u5934\u5e2e\u7684\u4eba\uff01",
            "G   \u65a7\u5934\u5e2e\u80af\u5b9a\u4e0d\u4f1a\u653e\u8fc7\u4f60\uff01",
            "Z   \u60e8\u4e86\uff0c\u90a3\u6211\u73b0\u5728\u5e94\u8be5\u600e\u4e48\u529e\uff1f",
            "G   \u5c0f\u5b50\uff0c\u4f60\u60f3\u4e0d\u60f3\u6d3b\u547d\uff0c\u5982\u679c\u4f60\u60f3",
            "G   \u6d3b\u547d\u7684\u8bdd\uff0c\u53ea\u8981\u4f60\u5e2e\u6211\u505a\u4e00\u4ef6\u4e8b",
            "G   \uff0c\u6211\u5c31\u5e2e\u4f60\u5bf9\u4ed8\u65a7\u5934\u5e2e\uff01", "Z   \u5c31\u4f60\uff1f",
            "G   \u5475\u5475\uff0c\u522b\u5c0f\u77a7\uff0c\u770b\u5230\u6ca1\u6709\uff0c\u8fd9\u662f",
            "G   \u5982\u6765\u795e\u638c\uff0c\u72ec\u5bb6\u9500\u552e\uff0c\u7ae5\u53df\u65e0\u6b3a\uff01",
            "Z   \u8001\u5927\uff0c\u65a7\u5934\u5e2e\u554a\uff01\u4f60\u4ee5\u4e3a\u5bf9\u4ed8\u65a7",
            "Z   \u5934\u5e2e\u90a3\u4e48\u5bb9\u6613\u554a\uff01\u6211\u5e73\u5e38\u90fd\u53ea\u5f53",
            "Z   \u72d7\u718a\u7684\uff01",
            "G   \u9664\u4e86\u8fd9\u6761\u8def\u4f60\u8fd8\u6709\u4ec0\u4e48\u9009\u62e9\u5417\uff1f",
            "G   \u4f60\u53bb\u4e0d\u53bb\uff1f", "Z   \u6211\u53bb\uff0c\u6211\u53bb\uff01",
            "G   \u5f88\u597d\uff01\u90a3\u4f60\u4eca\u5929\u665a\u4e0a\u5c31\u53bb\u591c\u4e0a\u6d77",
            "G   \u5927\u9152\u5e97\uff0c\u628a\u65a7\u5934\u4ee4\u7ed9\u6211\u5077\u51fa\u6765\u3002", "G   \\"},
            {"Z   \u63d0\u793a\uff1a\u6309*\u952e\u8fdb\u5165\u8d2d\u4e70\u9053\u5177\u754c\u9762",
            "Z   \u554a\uff1f\u52b3\u9a7e\uff0c\u65a7\u5934\u4ee4\u5728\u54ea\uff1f\u6211\u8981\u5077",
            "Z   \u65a7\u5934\u4ee4\uff01", "S   \u554a\uff01\u6709\u8d3c\u554a\uff01",
            "Z   \u5c0f\u58f0\u70b9\u554a\uff01\u534a\u591c\u4e09\u66f4\u7684\u628a\u4eba\u5435\u9192",
            "Z   \u4e86\u4e0d\u597d\uff01", "S   \u5df2\u7ecf\u5435\u9192\u4e86\uff01",
            "Q   \u5440\u5440\u7684\uff0c\u80c6\u5b50\u8fd8\u771f\u5927\u554a\uff01\u6211\u5c31\u662f",
            "Q   \u5b88\u536b\u65a7\u5934\u4ee4\u7684\u9547\u4ee4\u7434\u5e08\uff01\u6562\u5728\u6211",
            "Q   \u773c\u76ae\u5e95\u4e0b\u5077\u65a7\u5934\u4ee4\uff01\u4f60\u4e0d\u60f3\u6d3b\u4e86", "Q   \uff01",
            "Z   \u4e0d\u662f\uff0c\u90a3\u4e2a\u4e0d\u662f\u7684\uff0c\u6211\u53ea\u662f\u501f\u6765",
            "Z   \u770b\u770b\uff0c\u8fd9\u4e0d\u662f\u8fd8\u6ca1\u5077\u5417?",
            "Q   \u522b\u5e9f\u8bdd\uff0c\u5927\u5bb6\u7ed9\u6211\u4e0a\uff01", "Q   \\",
            "Z   \u54c8\u54c8\uff0c\u7ec8\u4e8e\u62ff\u5230\u65a7\u5934\u4ee4\u4e86\uff01\uff01", "Z   \\"},
            {"Z   \u63d0\u793a\uff1a\u6309*\u952e\u8fdb\u5165\u8d2d\u4e70\u9053\u5177\u754c\u9762",
            "G   \u636e\u8bf4\u65a7\u5934\u5e2e\u8001\u5927\u4eca\u5929\u8981\u5728\u4e0a\u6d77\u6700",
            "G   \u51fa\u540d\u7684\u5730\u65b9\uff0c\u4e0a\u6d77\u5916\u6ee9\uff0c\u4fd7\u79f0\u4e0a",
            "G   \u6d77\u6ee9\uff08\u5e9f\u8bdd\uff01\uff09\u4e3e\u884c\u300a\u544a\u4e0a\u6d77\u6c11",
            "G   \u4f17\u65a7\u5934\u5e2e\u6536\u4fdd\u62a4\u8d39\u6761\u4f8b\u300b\u7684\u6f14\u8bb2",
            "G   \uff0c\u6ca1\u6709\u4e86\u771f\u7684\u65a7\u5934\u4ee4\uff0c\u4ed6\u8fd8\u6562\u5728",
            "G   \u90a3\u91cc\u56a3\u5f20\uff01\u8fd9\u662f\u6d88\u706d\u4ed6\u7684\u597d\u673a\u4f1a",
            "G   \uff0c\u5c31\u770b\u4f60\u7684\u4e86!",
            "F   \u4e0a\u6d77\u7684\u5e7f\u5927\u7236\u8001\u4e61\u4eb2\uff0c\u6211\u5c31\u662f\u6211",
            "F   \u4eec\u65a7\u5934\u5e2e\u4eba\u89c1\u4eba\u7231\uff0c\u82b1\u89c1\u82b1\u5f00\u7684",
            "F   \u65a7\u5934\u5e2e\u8001\u5927\uff01\u81ea\u4ece\u90a3\u8001\u4e1c\u897f...",
            "F   ...\u4e0d\uff0c\u662f\u8001\u5e2e\u4e3b\u6b7b\u540e\u3002\u65a7\u5934\u5e2e",
            "F   \u5728\u6211\u7684\u82f1\u660e\u5e26\u9886\u4e0b\u84b8\u84b8\u65e5\u4e0a\u3002\u73b0",
            "F   \u5728\uff0c\u7531\u6211\u6765\u5ba3\u8bfb\u6211\u4eec\u65a7\u5934\u5e2e\u65b0\u7684",
            "F   \u300a\u544a\u4e0a\u6d77\u6c11\u4f17\u65a7\u5934\u5e2e\u6536\u4fdd\u62a4\u8d39\u6761",
            "F   \u4f8b\u300b\uff01",
            "Z   \u5c0f\u6837\u7684\uff0c\u4f60\u65a7\u5934\u4ee4\u90fd\u6ca1\u6709\u4e86\uff0c\u8fd8",
            "Z   \u60f3\u7ee7\u7eed\u6536\u4fdd\u62a4\u8d39\uff01",
            "F   \u5c0f\u6837\u7684\uff0c\u539f\u6765\u65a7\u5934\u4ee4\u5c31\u662f\u88ab\u4f60\u62ff",
            "F   \u8d70\u4e86\uff0c\u5144\u5f1f\u4eec\u4e0a\uff0c\u628a\u65a7\u5934\u4ee4\u62a2\u8fc7",
            "F   \u6765\uff01", "F   \\",
            "F   \u53ef\u6076\u7684\u5c0f\u5b50\uff0c\u7b97\u4f60\u72e0\uff0c\u5144\u5f1f\u4eec\u6211",
            "F   \u4eec\u64a4\uff01", "F   \\"},
            {"Z   \u63d0\u793a\uff1a\u6309*\u952e\u8fdb\u5165\u8d2d\u4e70\u9053\u5177\u754c\u9762",
            "G   \u5c0f\u5b50\uff0c\u5feb\u8ffd\u4e0a\u53bb\uff0c\u5343\u4e07\u4e0d\u8981\u8ba9\u65a7",
            "G   \u5934\u5e2e\u8001\u5927\u8dd1\u4e86\uff0c\u5426\u5219\u540e\u60a3\u65e0\u7a77\uff01",
            "Z   \u5927\u53d4\u554a\uff0c\u9700\u8981\u5417\uff1f\u4ed6\u8981\u8dd1\uff0c\u4f60\u5c31",
            "Z   \u8ba9\u4ed6\u8dd1\u54af\uff0c\u7b97\u4e86\u5427\u3002",
            "G   \u4f60\u61c2\u4e2a\u5c41\uff0c\u5f85\u4f1a\u4ed6\u5c31\u5e26\u7740\u4e00\u7fa4\u4eba",
            "G   \u6765\u780d\u4f60\u4e86\uff01\u8fd8\u4e0d\u5feb\u8ffd\uff01", "G   \\",
            "F   \u5c0f\u5b50\uff0c\u5929\u5802\u6709\u8def\u4f60\u4e0d\u8d70\uff0c\u5730\u72f1\u65e0",
            "F   \u95e8\u4f60\u504f\u8981\u95ef\uff0c\u65e2\u7136\u5230\u4e86\u6211\u7684\u5730\u76d8",
            "F   \u4f60\u5c31\u522b\u60f3\u6d3b\u7740\u79bb\u5f00\u4e86\u3002", "Z   \u53c8\u6253\uff1f", "Z   \\",
            "F   \u597d\u6c49\u9976\u547d\uff0c\u597d\u6c49\u9976\u547d\uff01",
            "Z   \u4f60\u80af\u8bda\u5fc3\u6539\u8fc7\u4e86\u5417\uff1f",
            "F   \u8001\u5927\uff0c\u6211\u4ee5\u540e\u518d\u4e5f\u4e0d\u6562\u4e3a\u975e\u4f5c\u6b79",
            "F   \u4e86\uff01\u4f60\u5c31\u653e\u8fc7\u6211\u5427\uff01", "Z   \u55ef\uff0c\u90a3\u597d\u5427\uff01",
            "F   \u554a\uff01\u4e3a\u4ec0\u4e48\uff01......", "Z   \u4f60\u6740\u4e86\u4ed6\uff1f",
            "G   \u5c41\u8bdd\uff01\u4e0d\u6740\u4e86\u4ed6\u6211\u600e\u4e48\u5f53\u65a7\u5934\u5e2e",
            "G   \u8001\u5927\u554a\uff01\u54c8\u54c8\uff01\u8001\u8521\u6211\u7ec8\u4e8e\u5e2e\u4f60",
            "G   \u51fa\u8fd9\u53e3\u6c14\u4e86\uff01\u54c8\u54c8\uff01\u597d\u4e86\uff0c\u5c0f\u5b50",
            "G   \u73b0\u5728\u4f60\u6ca1\u6709\u5229\u7528\u4ef7\u503c\u4e86\uff0c\u4e3a\u4e86\u7ed9",
            "G   \u65a7\u5934\u5e2e\u5f1f\u5144\u4e00\u4e2a\u4ea4\u4ee3\uff0c\u4f60\u4e5f\u53ef\u4ee5",
            "G   \u8ddf\u4ed6\u8d70\u4e86\uff01", "Z   \u554a\u2026\u2026", "Z   \\"},
            {"Z   \u63d0\u793a\uff1a\u6309*\u952e\u8fdb\u5165\u8d2d\u4e70\u9053\u5177\u754c\u9762", "Z   ......",
            "Z   \u8fd9\u91cc\u662f\u5929\u5802\u5417\uff1f\u4e0d\u5bf9~\u6211......",
            "Z   \u8fd8\u6d3b\u7740\uff1f\u75db~~\u53ef\u6076\u5440\uff0c\u8001\u8d3c\u5c45\u7136",
            "Z   \u8ddf\u6211\u73a9\u5154\u6b7b\u72d7\u4ea8\u7684\u628a\u620f\u3002\u4e00\u5b9a\u8981",
            "Z   \u72e0\u72e0\u5730\u6241\u4f60\u4e00\u987f\uff01", "Z   \\",
            "Z   \u8001\u8d3c\uff0c\u51fa\u6765\u6df7\u603b\u8981\u8fd8\u7684\uff0c\u73b0\u5728\u8be5",
            "Z   \u6e05\u5e10\u4e86\u5427\uff01",
            "G   \u54c8\u54c8\uff0c\u5c31\u51ed\u4f60\u90a3\u72d7\u6837\uff01\u8fd8\u4e0d\u591f\u8001",
            "G   \u5b50\u70ed\u8eab\uff01", "G   \\",
            "Z   \u5443~~~\u77ac\u95f4\u589e\u9ad8\uff1f\u5927\u53d4\uff0c\u5403\u5174\u594b",
            "Z   \u5242\u6709\u8fdd\u4f53\u80b2\u9053\u5fb7\u7684\u3002",
            "H   \u53ef\u6076\uff01\u81ed\u5c0f\u5b50\uff0c\u6ca1\u60f3\u5230\u4f60\u8fd8\u6709\u4e24",
            "H   \u4e0b\u5b50\u5440\uff0c\u4e0d\u8fc7\uff0c\u6211\u4f1a\u8ba9\u4f60\u6b7b\u5f97\u5f88",
            "H   \u96be\u770b\u7684\u3002",
            "Z   \u8001\u9b3c\uff0c\u4f60\u5c31\u62c9\u5012\u5427~\u4f60\u4ee5\u4e3a\u4f60\u957f",
            "Z   \u9ad8\u70b9\u6211\u5c31\u4f1a\u6015\u4f60\u5440\uff01",
            "H   \u8fd8\u5634\u786c\uff01\u53bb\u6b7b\u5427~", "H   \\",
            "H   \u54c8\u54c8\u54c8... ...\u6211\u662f\u65e0\u654c\u7684\uff0c\u6211",
            "H   \u4e0d\u4f1a\u5931\u8d25...\u6211\u8fd8\u6709\u66f4\u5f3a\u7edd\u62db\uff01",
            "Z   \u4e0d\u662f\u5427!\u4f60\u8fd8\u6765\u3002\u4eba\u4e0d\u80fd\u65e0\u803b\u5230\u8fd9",
            "Z   \u79cd\u7a0b\u5ea6\u7684\u3002",
            "H   \u54c8\u54c8\u54c8...\u6015\u4e86\u5427\uff01\u8ba9\u4f60\u89c1\u8bc6\u89c1\u8bc6",
            "H   \u5982\u6765\u795e\u638c\u7ec8\u6781\u5f62\u6001\u3002\u554a-------", "H   \\",
            "Z   \u9760\uff0c\u8fd9\u5c31\u88ab\u96f7\u5288\u6b7b\u5566\uff1f\u547c\uff0c\u6253\u5b8c\u6536",
            "Z   \u5de5\uff01", "Z   \\"}};
    /**
     * healthBlink[0] flips on every drawHealthBar call for target 1 on level 4.
     */
    int[] healthBlink = { 0 };

    /**
     * drawHealthBar moves it to 39 whenever it draws a bar for types 7 to 12 during the closing
     * part. Nothing in this class sets it back, and because it is static it keeps that value.
     */
    public static int hudY = 30;

    /** Current segment layout array: {type, left, right, top, bottom} per segment */
    private static int[][] currentSegments;

    /** Stage 1 segments */
    private static int[][] stage1Segments = { { 1, 0, 352, 0, 208 }, { 1, 352, 704, 0, 208 },
            { 1, 704, 1056, 0, 208 }, { 4, 1056, 1264, 0, 416 }, { 7, 1056, 1408, 208, 416 },
            { 8, 1408, 1792, 208, 416 }, { 3, 1584, 1792, 0, 416 }, { 5, 1584, 2112, 0, 208 } };
    /** Stage 2 segments */
    private static int[][] stage2Segments = { { 2, 0, 352, 208, 416 }, { 3, 352, 560, 0, 416 },
            { 5, 352, 704, 0, 208 }, { 4, 704, 912, 0, 416 }, { 7, 704, 1056, 208, 416 },
            { 2, 1056, 1408, 208, 416 }, { 2, 1408, 1760, 208, 416 }, { 3, 1744, 1952, 0, 416 },
            { 5, 1744, 2112, 0, 208 } };
    /** Stage 3 segments */
    private static int[][] stage3Segments = { { 2, 0, 352, 208, 416 }, { 3, 352, 560, 0, 416 },
            { 5, 352, 704, 0, 208 }, { 6, 704, 1056, 0, 208 }, { 4, 848, 1056, 0, 416 },
            { 7, 848, 1408, 208, 416 }, { 2, 1408, 1760, 208, 416 }, { 2, 1760, 2112, 208, 416 } };
    /** Stage 4 segments */
    private static int[][] stage4Segments = { { 1, 0, 352, 0, 208 }, { 4, 320, 528, 0, 416 },
            { 7, 320, 704, 208, 416 }, { 3, 704, 912, 0, 416 }, { 5, 704, 1056, 0, 208 },
            { 4, 1024, 1232, 0, 416 }, { 7, 1024, 1408, 208, 416 }, { 8, 1408, 1792, 208, 416 },
            { 3, 1584, 1792, 0, 416 }, { 5, 1584, 2112, 0, 208 } };
    /** Stage 5 segments */
    private static int[][] stage5Segments = { { 2, 0, 352, 208, 416 }, { 3, 352, 560, 0, 416 },
            { 5, 352, 704, 0, 208 }, { 1, 704, 1056, 0, 208 }, { 4, 1056, 1264, 0, 416 },
            { 7, 1056, 1408, 208, 416 }, { 2, 1408, 1760, 208, 416 }, { 3, 1760, 1968, 0, 416 },
            { 5, 1760, 2112, 0, 208 } };
    /** Stage 6 segments */
    private static int[][] stage6Segments = { { 1, 0, 336, 0, 208 }, { 4, 320, 528, 0, 416 },
            { 7, 320, 704, 208, 416 }, { 8, 704, 1088, 208, 416 }, { 3, 880, 1088, 0, 416 },
            { 5, 880, 1424, 0, 208 }, { 4, 1216, 1424, 0, 416 }, { 7, 1216, 1760, 208, 416 },
            { 3, 1760, 1968, 0, 416 }, { 5, 1760, 2112, 0, 208 } };

    // --- Constructor ---
    public StageController(GameCanvas host) {
        // Order matters: enemyPool must exist before spawnPlayerProxy takes the type-20 entity from it.
        // enemies and effects are static, so each new controller replaces the shared entities.
        this.host = host;
        // The player receives this controller, as does every Boss, Bullet and Effect created
        // below.
        player = new Player2(this);
        // Twenty Boss objects fill the static array in place, which keeps it the same length as
        // the 20 depth keys that swapEntries swaps alongside it.
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Boss(this);
        }
        enemyPool = new ObjectPool(enemies);
        // The player is reset before the proxy is spawned, and the proxy is the first entity
        // acquired from the fresh pool.
        player.reset();
        spawnPlayerProxy();
        Bullet[] bullets = new Bullet[10];
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Bullet(this);
        }
        bulletPool = new ObjectPool(bullets);
        // overlays is static as well, so any overlay queued under an earlier instance is dropped
        // here.
        overlays = new Vector();
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Effect(this);
        }
        effectPool = new ObjectPool(effects);
    }

    // =========================================================================
    // Asset Loading
    // =========================================================================
    public final void loadAssets(int id) {
        // id 4 loads the stage sprites; any other id goes to loadResources with flag 0.
        if (id == 4) {
            // Any id other than 4 is passed on as an event code with flag 0, so loadAssets(38)
            // loads the HUD set including the go arrows.
            loadStageImages(0);
        } else {
            loadResources(id, 0);
        }
    }

    public final void loadResources(int event, int flag) {
        // 12 calls Player2.loadImages, 18 loads ImageBank images for level flag, 24 and 28 clear
        // effects and bullets, 32 loads Boss images, and 38 loads the HUD sprites. Other codes do
        // nothing.
        if (event == 12) {
            Player2.loadImages();
        } else if (event == 18) {
            ImageBank.loadForLevel(flag);
        } else if (event == 24) {
            Effect.clearAll();
        } else if (event == 28) {
            Bullet.clearAll();
        } else if (event == 32) {
            Boss.loadImages(flag);
        } else if (event == 38) {
            // HUD and map sprites; the go arrows are skipped when flag is -1
            if (numberImage == null)
                numberImage = DrawUtil.loadImage("/number.png");
            if (flag != -1) {
                if (goImages[0] == null)
                    goImages[0] = DrawUtil.loadImage("/gogogo.png");
                if (goImages[1] == null)
                    goImages[1] = DrawUtil.loadImage("/gogogo2.png");
                if (goImages[2] == null)
                    goImages[2] = DrawUtil.loadImage("/gogogo3.png");
            }
            // Shadows, the element strip, portraits and small digits load for every flag; only the
            // arrows depend on it. Each image loads only while its field is null, so a later call
            // reloads just what releaseImages cleared.
            if (shadowImage4 == null)
                shadowImage4 = DrawUtil.loadImage("/shadow4.png");
            if (shadowImage5 == null)
                shadowImage5 = DrawUtil.loadImage("/shadow5.png");
            if (shadowImage6 == null)
                shadowImage6 = DrawUtil.loadImage("/shadow6.png");
            if (elementImage == null)
                elementImage = DrawUtil.loadImage("/element.png");
            if (headImage == null)
                headImage = DrawUtil.loadImage("/head.png");
            if (headRoleImage == null)
                headRoleImage = DrawUtil.loadImage("/headrole.png");
            if (numberImage2 == null)
                numberImage2 = DrawUtil.loadImage("/number2.png");
        }
    }

    /** Release all image pools. */
    public void releaseImages() {
        // After this, any drawing that uses these images needs the loaders to run again. Their
        // null checks are what reload the images.
        Player2.releaseImages();
        ImageBank.releaseAll();
        Effect.releaseImages();
        Bullet.releaseImages();
        Boss.releaseImages();
        // Release HUD images
        numberImage = null;
        goImages[0] = null;
        goImages[1] = null;
        goImages[2] = null;
        shadowImage4 = null;
        shadowImage5 = null;
        shadowImage6 = null;
        elementImage = null;
        headImage = null;
        headRoleImage = null;
        numberImage2 = null;
        // Release tile/item/trap pools
        for (int i = 0; i < tileImages.length; i++)
            tileImages[i] = null;
        for (int i = 0; i < itemImages.length; i++)
            itemImages[i] = null;
        for (int i = 0; i < trapImages.length; i++)
            trapImages[i] = null;
    }

    /**
     * Load map tile, item and trap sprites for the current level.
     */
    public final void loadStageImages(int flag) {
        // Each slot is loaded only while it is null, so repeated calls cost little. tileImages[k]
        // holds '/k+1.png', itemImages[k] holds '/k+52.png', and trapImages[k] holds '/k+102.png',
        // except slot 13, which holds '/116.png'. flag -1 skips the first group of each level.
        // Levels 1 and 5 share one set, as do levels 3 and 6.
        if (host.currentLevel == 1 || host.currentLevel == 5) {
            // Within a level, a call with flag -1 fills only the slots outside the gated group. A
            // later call with another flag adds the rest and skips what is already loaded.
            if (flag != -1) {
                if (itemImages[2] == null)
                    itemImages[2] = DrawUtil.loadImage("/54.png");
                if (itemImages[3] == null)
                    itemImages[3] = DrawUtil.loadImage("/55.png");
                if (itemImages[4] == null)
                    itemImages[4] = DrawUtil.loadImage("/56.png");
                if (itemImages[5] == null)
                    itemImages[5] = DrawUtil.loadImage("/57.png");
                if (itemImages[6] == null)
                    itemImages[6] = DrawUtil.loadImage("/58.png");
                if (itemImages[7] == null)
                    itemImages[7] = DrawUtil.loadImage("/59.png");
                if (itemImages[8] == null)
                    itemImages[8] = DrawUtil.loadImage("/60.png");
                if (itemImages[9] == null)
                    itemImages[9] = DrawUtil.loadImage("/61.png");
                if (itemImages[10] == null)
                    itemImages[10] = DrawUtil.loadImage("/62.png");
                if (itemImages[11] == null)
                    itemImages[11] = DrawUtil.loadImage("/63.png");
                if (itemImages[12] == null)
                    itemImages[12] = DrawUtil.loadImage("/64.png");
            }
            // Every slot used by this level's maps must be loaded here, because drawMapObjects
            // indexes tileImages, itemImages and trapImages by placement type without a null
            // check.
            if (tileImages[1] == null)
                tileImages[1] = DrawUtil.loadImage("/2.png");
            if (tileImages[2] == null)
                tileImages[2] = DrawUtil.loadImage("/3.png");
            if (tileImages[3] == null)
                tileImages[3] = DrawUtil.loadImage("/4.png");
            if (tileImages[4] == null)
                tileImages[4] = DrawUtil.loadImage("/5.png");
            if (tileImages[5] == null)
                tileImages[5] = DrawUtil.loadImage("/6.png");
            if (itemImages[0] == null)
                itemImages[0] = DrawUtil.loadImage("/52.png");
            if (itemImages[1] == null)
                itemImages[1] = DrawUtil.loadImage("/53.png");
        } else if (host.currentLevel == 2) {
            if (flag != -1) {
                if (itemImages[15] == null)
                    itemImages[15] = DrawUtil.loadImage("/67.png");
                if (itemImages[16] == null)
                    itemImages[16] = DrawUtil.loadImage("/68.png");
                if (itemImages[17] == null)
                    itemImages[17] = DrawUtil.loadImage("/69.png");
                if (itemImages[18] == null)
                    itemImages[18] = DrawUtil.loadImage("/70.png");
                if (itemImages[19] == null)
                    itemImages[19] = DrawUtil.loadImage("/71.png");
                if (itemImages[20] == null)
                    itemImages[20] = DrawUtil.loadImage("/72.png");
                if (itemImages[21] == null)
                    itemImages[21] = DrawUtil.loadImage("/73.png");
                if (itemImages[22] == null)
                    itemImages[22] = DrawUtil.loadImage("/74.png");
                if (itemImages[23] == null)
                    itemImages[23] = DrawUtil.loadImage("/75.png");
                if (itemImages[24] == null)
                    itemImages[24] = DrawUtil.loadImage("/76.png");
                if (itemImages[25] == null)
                    itemImages[25] = DrawUtil.loadImage("/77.png");
                if (itemImages[26] == null)
                    itemImages[26] = DrawUtil.loadImage("/78.png");
                if (itemImages[27] == null)
                    itemImages[27] = DrawUtil.loadImage("/79.png");
            }
            // Level 2 uses only tiles 3 and 5. Items 65, 66 and 80 load for any flag, and 67 to 79
            // load only when flag is not -1.
            if (tileImages[2] == null)
                tileImages[2] = DrawUtil.loadImage("/3.png");
            if (tileImages[4] == null)
                tileImages[4] = DrawUtil.loadImage("/5.png");
            if (itemImages[13] == null)
                itemImages[13] = DrawUtil.loadImage("/65.png");
            if (itemImages[14] == null)
                itemImages[14] = DrawUtil.loadImage("/66.png");
            if (itemImages[28] == null)
                itemImages[28] = DrawUtil.loadImage("/80.png");
        } else if (host.currentLevel == 3 || host.currentLevel == 6) {
            // For levels 3 and 6 the gated group includes the trap sprites, among them slot 5,
            // which drawSwitches uses, and slot 13 for type 116.
            if (flag != -1) {
                if (tileImages[2] == null)
                    tileImages[2] = DrawUtil.loadImage("/3.png");
                if (tileImages[4] == null)
                    tileImages[4] = DrawUtil.loadImage("/5.png");
                if (itemImages[35] == null)
                    itemImages[35] = DrawUtil.loadImage("/87.png");
                if (trapImages[5] == null)
                    trapImages[5] = DrawUtil.loadImage("/107.png");
                if (trapImages[6] == null)
                    trapImages[6] = DrawUtil.loadImage("/108.png");
                if (trapImages[7] == null)
                    trapImages[7] = DrawUtil.loadImage("/109.png");
                if (trapImages[8] == null)
                    trapImages[8] = DrawUtil.loadImage("/110.png");
                if (trapImages[9] == null)
                    trapImages[9] = DrawUtil.loadImage("/111.png");
                if (trapImages[13] == null)
                    trapImages[13] = DrawUtil.loadImage("/116.png");
            }
            if (tileImages[7] == null)
                tileImages[7] = DrawUtil.loadImage("/8.png");
            if (itemImages[30] == null)
                itemImages[30] = DrawUtil.loadImage("/82.png");
            if (trapImages[10] == null)
                trapImages[10] = DrawUtil.loadImage("/112.png");
        } else if (host.currentLevel == 4) {
            // Level 4 loads the same item slots 2 to 11 as levels 1 and 5 but not slot 12, and
            // adds trap slot 11.
            if (flag != -1) {
                if (tileImages[2] == null)
                    tileImages[2] = DrawUtil.loadImage("/3.png");
                if (tileImages[4] == null)
                    tileImages[4] = DrawUtil.loadImage("/5.png");
                if (itemImages[2] == null)
                    itemImages[2] = DrawUtil.loadImage("/54.png");
                if (itemImages[3] == null)
                    itemImages[3] = DrawUtil.loadImage("/55.png");
                if (itemImages[4] == null)
                    itemImages[4] = DrawUtil.loadImage("/56.png");
                if (itemImages[5] == null)
                    itemImages[5] = DrawUtil.loadImage("/57.png");
                if (itemImages[6] == null)
                    itemImages[6] = DrawUtil.loadImage("/58.png");
                if (itemImages[7] == null)
                    itemImages[7] = DrawUtil.loadImage("/59.png");
                if (itemImages[8] == null)
                    itemImages[8] = DrawUtil.loadImage("/60.png");
                if (itemImages[9] == null)
                    itemImages[9] = DrawUtil.loadImage("/61.png");
                if (itemImages[10] == null)
                    itemImages[10] = DrawUtil.loadImage("/62.png");
                if (itemImages[11] == null)
                    itemImages[11] = DrawUtil.loadImage("/63.png");
                if (trapImages[11] == null)
                    trapImages[11] = DrawUtil.loadImage("/113.png");
            }
            if (tileImages[3] == null)
                tileImages[3] = DrawUtil.loadImage("/4.png");
            if (tileImages[5] == null)
                tileImages[5] = DrawUtil.loadImage("/6.png");
            if (tileImages[9] == null)
                tileImages[9] = DrawUtil.loadImage("/10.png");
            if (itemImages[31] == null)
                itemImages[31] = DrawUtil.loadImage("/83.png");
            if (itemImages[32] == null)
                itemImages[32] = DrawUtil.loadImage("/84.png");
            if (itemImages[33] == null)
                itemImages[33] = DrawUtil.loadImage("/85.png");
            if (itemImages[34] == null)
                itemImages[34] = DrawUtil.loadImage("/86.png");
        }
    }

    // =========================================================================
    // Stage Initialization
    // =========================================================================

    /** Full stage start — called when a new level begins. */
    public final void startStage() {
        // Clearing first drops the previous level's tables and enemies while keeping the type-20
        // proxy, so the loads below start from empty tables.
        clearLevelObjects();

        // Reset scroll + camera
        scrollX = 0;
        scrollY = 0;
        spawnEnabled = true;
        allSpawned = false;
        // Clearing stageStarted lets the last-segment check in renderFrame set stageEnded once.
        stageStarted = false;
        stageEnded = false;
        inClosingPart = false;
        walkingToNext = false;
        popupPending = false;
        popupShown = false;
        atStageEnd = false;
        sequenceTimer = 0;
        bossIdleTimer = 0;
        // A stage starts at group 1 of segment 0, which spawnActors spawns at the actors' placed
        // positions.
        spawnGroup = 1;
        segmentIndex = 0;
        promptDir = 0;

        // Reset player
        player.reset();
        sequenceDelay = 0;
        hasBonus = false;
        goalReached = false;

        // resetFlags puts dialogIndex at 0 and sets textDone, so the first line of the level's
        // dialog shows on the next frame.
        resetFlags();

        // With GameCanvas.specialMode set, the player starts with weapon 5 in state
        // 5; otherwise weapon 0 in state 1. resumeStage and startClosingPart make the same
        // choice.
        if (GameCanvas.specialMode) {
            player.weaponType = 5;
            player.setAnim(5);
            player.setFacing(2);
        } else {
            player.weaponType = 0;
            player.setAnim(1);
            player.setFacing(2);
        }

        // Load map + segments based on current stage
        switch (host.currentLevel) {
            // Actors are read before the map. A level outside 1 to 6 loads nothing and keeps
            // whatever currentSegments held before.
            case 1:
                loadActors("npc1.map");
                loadMap("1.map");
                currentSegments = stage1Segments;
                break;
            case 2:
                loadActors("npc2.map");
                loadMap("2.map");
                currentSegments = stage2Segments;
                break;
            case 3:
                loadActors("npc3.map");
                loadMap("3.map");
                currentSegments = stage3Segments;
                break;
            case 4:
                loadActors("npc4.map");
                loadMap("4.map");
                currentSegments = stage4Segments;
                break;
            case 5:
                loadActors("npc5.map");
                loadMap("5.map");
                currentSegments = stage5Segments;
                break;
            case 6:
                loadActors("npc6.map");
                loadMap("6.map");
                currentSegments = stage6Segments;
                break;
            default:
                break;
        }
        // Sets the camera box to segment 0; for level 1 that is left 0, right 352, top 0 and
        // bottom 208.
        loadSegment(segmentIndex);
    }

    /** Clear enemies, effects and all map data. */
    public final void clearLevelObjects() {
        // clearEnemies skips the type-20 proxy, so the proxy survives every stage change.
        clearEnemies();
        clearEffects();
        clearMapData();
    }

    /** Prepare level resources of the given kind. */
    public final void prepareLevel(int id, int flag) {
        // Any other id does nothing.
        if (id == 8) {
            Boss.prepareForLevel(host.currentLevel, flag);
        } else if (id == 15) {
            ImageBank.prepareForLevel(host.currentLevel, flag);
        }
    }

    /** Resume the current stage with spawning switched off. */
    public final void resumeStage(int id, int flag) {
        // Unlike startStage, camera, segment and dialog state are kept. spawnEnabled false keeps
        // spawnActors from spawning.
        if (id == 4) {
            // Only id 4 clears the tables. With 8 or 15 the current map tables stay and only
            // images are prepared.
            clearLevelObjects();
        } else if (id == 8) {
            Boss.prepareForLevel(host.currentLevel, flag);
        } else if (id == 15) {
            ImageBank.prepareForLevel(host.currentLevel, flag);
        }
        // Spawning stays off until renderFrame reaches a point that turns it back on.
        spawnEnabled = false;
        if (GameCanvas.specialMode) {
            player.weaponType = 5;
            player.setAnim(5);
            player.setFacing(2);
        } else {
            player.weaponType = 0;
            player.setAnim(1);
            player.setFacing(2);
        }
        switch (host.currentLevel) {
            case 6:
                // Level 6 reloads its closing map; every other level keeps its tables as they are.
                loadMap("600.map");
                break;
            default:
                break;
        }
    }

    /** Start the single-screen closing part of the current level. */
    public final void startClosingPart(int id, int flag) {
        // The tables are cleared for every id, unlike in resumeStage.
        clearLevelObjects();
        if (id == 8) {
            Boss.prepareForLevel(host.currentLevel, flag);
        } else if (id == 15) {
            ImageBank.prepareForLevel(host.currentLevel, flag);
        }
        // The closing part uses a fixed box 256 px wide and 208 px tall, with the scroll starting
        // at its left edge. It spans x 48 to 304 for most levels and 224 to 480 for levels 4 and
        // 5.
        if (host.currentLevel != 4 && host.currentLevel != 5) {
            scrollX = 48;
            scrollY = 0;
            cameraLeft = 48;
            cameraRight = 304;
            cameraTop = 0;
            cameraBottom = 208;
        } else {
            scrollX = 224;
            scrollY = 0;
            cameraLeft = 224;
            cameraRight = 480;
            cameraTop = 0;
            cameraBottom = 208;
        }
        spawnGroup = 1;
        segmentIndex = 0;
        spawnEnabled = true;
        // inClosingPart sends renderFrame to the end-of-level check and skips the segment code,
        // which needs currentSegments. With spawnGroup 1 and segmentIndex 0, dir 1 actors in
        // spawnActors spawn where they were placed, a branch that does not read currentSegments.
        inClosingPart = true;
        // Setting stageStarted also keeps the last-segment check from firing, although
        // inClosingPart already routes around it.
        stageStarted = true;
        currentSegments = null;
        popupPending = false;
        popupShown = false;
        atStageEnd = false;
        sequenceTimer = 0;
        bossIdleTimer = 0;
        sequenceDelay = 0;
        hasBonus = false;
        if (host.currentLevel == 5) {
            resetFlags();
            dialogIndex = 7;
        } else if (host.currentLevel == 6) {
            resetFlags();
            dialogIndex = 6;
        }
        if (GameCanvas.specialMode) {
            player.weaponType = 5;
            player.setAnim(5);
            player.setFacing(2);
        } else {
            player.weaponType = 0;
            player.setAnim(1);
            player.setFacing(2);
        }
        switch (host.currentLevel) {
            case 1:
                loadActors("npc100.map");
                loadMap("100.map");
                break;
            case 2:
                loadActors("npc200.map");
                loadMap("200.map");
                break;
            case 3:
                loadActors("npc300.map");
                loadMap("300.map");
                break;
            case 4:
                loadActors("npc400.map");
                loadMap("400.map");
                break;
            case 5:
                loadActors("npc500.map");
                loadMap("500.map");
                break;
            case 6:
                loadActors("npc600.map");
                loadMap("600.map");
                break;
            default:
                break;
        }
    }

    /** Reset dialog and walker state. */
    private final void resetFlags() {
        // Setting textDone means the box shows, and linesPerPage goes back to 6.
        textPos = 0;
        lineCount = 0;
        pageIndex = 0;
        linesPerPage = 6;
        phase = 0;
        dialogIndex = 0;
        textWaiting = false;
        textDone = true;
        endTriggered = false;
        npcPending = false;
        npcVisible = false;
        npcLeaving = false;
        npcTimer = 0;
    }

    private final void clearMapData() {
        // After this, every method that loops over the map tables needs loadMap and loadActors to
        // have run first.
        mapItems = null;
        mapEnemies = null;
        mapTraps = null;
        mapEvents = null;
        mapActors = null;
        mapSpawns = null;
        mapSwitches = null;
        mapDoors = null;
    }

    /** Deactivate every pooled enemy except the type-20 one. */
    private final void clearEnemies() {
        // Walks the pool from first() through next(). The type-20 proxy is kept so it never has to
        // be acquired again.
        for (Boss e = (Boss) enemyPool.first(); e != null; e = (Boss) e.next()) {
            if (e.type != 20) {
                e.deactivate();
            }
        }
    }

    private final void clearEffects() {
        for (Effect e = (Effect) effectPool.first(); e != null; e = (Effect) e.next()) {
            e.deactivate();
        }
    }

    /** Set the camera bounds from a segment of the current layout. */
    private void loadSegment(int index) {
        // currentSegments rows are {type, left, right, top, bottom} in world pixels. Type 3 is a
        // rising segment and type 4 a falling one. Types 5 or 7 and 6 or 8 change which side
        // spawnActors brings actors in from. The other types are plain horizontal strips.
        // currentSegments must be set and index must be in range.
        cameraLeft = currentSegments[index][1];
        cameraRight = currentSegments[index][2];
        cameraTop = currentSegments[index][3];
        cameraBottom = currentSegments[index][4];
    }

    /**
     * Convert world X to screen X: screenX = worldX - scrollX
     */
    public final int toScreenX(int worldX) {
        return worldX - scrollX;
    }

    /**
     * Convert world Y to screen Y: screenY = worldY - scrollY
     */
    public final int toScreenY(int worldY) {
        return worldY - scrollY;
    }

    // =========================================================================
    // Object Pool
    // =========================================================================

    /** Spawn the type-20 entity, which paints the player in the enemies' depth order. */
    public final void spawnPlayerProxy() {
        // The proxy is placed at (0, 0) with side 0. noEnemiesAlive and clearEnemies both treat
        // type 20 specially, so it never holds up a segment.
        Boss proxy = acquireEnemy();
        proxy.initForType(20, 0, 0, 0);
    }

    // --- Pool accessors ---
    public final Bullet acquireBullet() {
        return (Bullet) bulletPool.acquire();
    }

    public final Boss acquireEnemy() {
        return (Boss) enemyPool.acquire();
    }

    public final Effect acquireEffect() {
        return (Effect) effectPool.acquire();
    }

    public final void releaseEnemy(Boss e) {
        // reset runs before the object goes back to the pool, so the next acquire gets it in its
        // reset state.
        e.reset();
        enemyPool.release(e);
    }

    public final void releaseEffect(Effect e) {
        e.reset();
        effectPool.release(e);
    }

    // --- Spawn helpers ---
    public final void fireBullet(int type, int x, int y) {
        acquireBullet().launch(type, x, y);
    }

    public final void addOverlay(ImageBank overlay) {
        // renderFrame updates, paints and removes overlays.
        overlays.addElement(overlay);
    }

    // =========================================================================
    // Z-Order Sorting — Quicksort with insertion sort optimization
    // =========================================================================

    private void sortByKey(int[] sortKeys, int lo, int n) {
        // Sorts keys ascending over [lo, lo + n) and moves each enemy with its key. Runs shorter
        // than 7 use insertion sort. Longer runs take a pivot from a median of three, or a median
        // of three medians above 40 elements, then do a three-way partition. Recursion goes only
        // into the strictly smaller and strictly larger parts, so runs of equal keys are never
        // sorted again.
        if (n < 7) {
            for (int i = lo; i < lo + n; i++) {
                for (int j = i; j > lo && (sortKeys[j - 1] > sortKeys[j]); j--) {
                    swapEntries(sortKeys, j, j - 1);
                }
            }
            return;
        }
        // Middle index. For the per-frame call with lo 0 and n 20 it is 10, and the pivot is the
        // median of slots 0, 10 and 19.
        int m = lo + (n >> 1);
        if (n > 7) {
            int l = lo;
            int n2 = lo + n - 1;
            if (n > 40) {
                int s = n / 8;
                l = medianOfThree(sortKeys, l, l + s, l + 2 * s);
                m = medianOfThree(sortKeys, m - s, m, m + s);
                n2 = medianOfThree(sortKeys, n2 - 2 * s, n2 - s, n2);
            }
            m = medianOfThree(sortKeys, l, m, n2);
        }
        int v = sortKeys[m];
        // Three-way partition; keys equal to the pivot gather at both ends
        int a = lo, b = lo, c = lo + n - 1, d = c;
        // During the loop, [lo, a) and (d, end] hold keys equal to the pivot, [a, b) holds keys
        // below it and (c, d] keys above it. b and c move inward until they cross.
        for (;;) {
            for (; b <= c && sortKeys[b] <= v; b++) {
                if (sortKeys[b] == v)
                    swapEntries(sortKeys, a++, b);
            }
            for (; c >= b && sortKeys[c] >= v; c--) {
                if (sortKeys[c] == v)
                    swapEntries(sortKeys, c, d--);
            }
            if (b > c)
                break;
            swapEntries(sortKeys, b++, c--);
        }
        // Moves the two blocks of equal keys into the middle. s is the smaller of each pair of
        // block sizes, so only as many entries as needed are swapped.
        int s = Math.min(a - lo, b - a);
        swapRange(sortKeys, lo, b - s, s);
        s = Math.min(d - c, lo + n - d - 1);
        swapRange(sortKeys, b, lo + n - s, s);
        // The b - a keys below the pivot now start at lo, and the d - c keys above it now end the
        // run.
        if ((s = b - a) > 1)
            sortByKey(sortKeys, lo, s);
        if ((s = d - c) > 1)
            sortByKey(sortKeys, lo + n - s, s);
    }

    /**
     * Swapping both arrays together keeps sortKeys[i] describing enemies[i]. The key array
     * therefore has to be as long as enemies, and an inactive slot carries whatever key it last
     * held.
     */
    private void swapEntries(int[] sortKeys, int i, int j) {
        int v = sortKeys[i];
        sortKeys[i] = sortKeys[j];
        sortKeys[j] = v;
        Boss e = enemies[i];
        enemies[i] = enemies[j];
        enemies[j] = e;
    }

    /**
     * Swaps n pairs, walking upward from a and from l.
     */
    private void swapRange(int[] sortKeys, int a, int l, int n) {
        for (int i = 0; i < n;) {
            swapEntries(sortKeys, a++, l++);
            i++;
        }
    }

    /**
     * Returns the index, not the value, of the median key. Example: with keys 5, 9 and 7 at l, m
     * and n, 5 < 9, 9 is not below 7, and 5 < 7, so it returns n.
     */
    private int medianOfThree(int[] sortKeys, int l, int m, int n) {
        return sortKeys[l] < sortKeys[m] ? (sortKeys[m] < sortKeys[n] ? m : sortKeys[l] < sortKeys[n] ? n : l)
                : (sortKeys[m] > sortKeys[n] ? m : sortKeys[l] > sortKeys[n] ? n : l);
    }

    // =========================================================================
    // Map Item Rendering
    // =========================================================================

    /** Draw the type-101 tiles. */
    private final void drawCoins(Graphics g) {
        // Only x is culled: a tile more than 50 px left of the screen, or at or past its right
        // edge, is skipped, while any y is drawn.
        for (int i = 0; i < mapSpawns.length; i++) {
            int sx = toScreenX(mapSpawns[i][1] * 16);
            int sy = toScreenY(mapSpawns[i][2] * 16);
            if (sx > -50 && sx < host.screenW) {
                g.drawImage(trapImages[0], sx, sy, 0);
            }
        }
    }

    /** Draw the type-115 tiles. */
    private final void drawSpeedPads(Graphics g) {
        for (int i = 0; i < mapSwitches.length; i++) {
            int sx = toScreenX(mapSwitches[i][1] * 16);
            int sy = toScreenY(mapSwitches[i][2] * 16);
            if (sx > -50 && sx < host.screenW) {
                g.drawImage(trapImages[0], sx, sy, 0);
            }
        }
    }

    /** Draw the type-107 tiles. */
    private final void drawSwitches(Graphics g) {
        for (int i = 0; i < mapDoors.length; i++) {
            int sx = toScreenX(mapDoors[i][1] * 16);
            int sy = toScreenY(mapDoors[i][2] * 16);
            if (sx > -50 && sx < host.screenW) {
                g.drawImage(trapImages[5], sx, sy, 0);
            }
        }
    }

    // =========================================================================
    // Map Object AABB Hit Tests
    // =========================================================================

    /** Test a box moved by (dx, dy) against the solid map objects near the camera. */
    public final boolean collidesWithMap(Actor mover, int ax, int ay, int aw, int ah, int dx, int dy) {
        // Returns true on the first solid placement hit by the box (ax, ay, aw, ah) moved by (dx,
        // dy). Most tests need the moved box's bottom line, ay + ah + dy, to fall strictly between
        // the object's top and bottom, and need x overlap with the mover's right edge pulled in 4
        // px. Example: a type 5 at cell (10, 8) spans x 160 to 176 and y 128 to 176. A 20x50 mover
        // at (150, 100) with no move has bottom 150 and trimmed right 166, so it hits.
        int gemX = 0, gemY = 0, ringX = 0, ringY = 0;
        for (int i = 0; i < mapItems.length; i++) {
            int type = mapItems[i][0];
            int dL = mapItems[i][1] * 16;
            // Placements more than one screen width outside the camera box are skipped; the check
            // uses x only.
            if (dL < cameraLeft - host.screenW || dL > cameraRight + host.screenW)
                continue;
            int dT = mapItems[i][2] * 16;
            // The type 4 box sits 30 px above its placement and measures 48x46. Like type 6, it
            // tests a strip reaching 3 px above the mover's bottom, so the object's bottom must
            // lie below ay + ah - 3 + dy, and it uses the full mover width.
            if (type == 4) {
                gemX = dL;
                gemY = dT - 30;
                int gemW = 48, gemH = 46;
                if (gemY + gemH > ay + ah - 3 + dy && gemY < ay + ah + dy && gemX + gemW > ax + dx
                        && ax + aw + dx > gemX)
                    return true;
            } else if (type == 6) {
                ringX = dL;
                ringY = dT;
                int ringW = 48, ringH = 46;
                if (ringY + ringH > ay + ah - 3 + dy && ringY < ay + ah + dy && ringX + ringW > ax + dx
                        && ax + aw + dx > ringX)
                    return true;
            } else if (type == 5) {
                if (dT + 48 > ay + ah + dy && dT < ay + ah + dy && dL + 16 > ax + dx && ax + aw - 4 + dx > dL)
                    return true;
            } else if (type == 3) {
                if (dT + 48 > ay + ah + dy && dT < ay + ah + dy && dL + 16 > ax + dx && ax + aw - 4 + dx > dL)
                    return true;
            }
        }
        // --- Type 51-100 hit boxes ---
        for (int i = 0; i < mapEnemies.length; i++) {
            int type = mapEnemies[i][0];
            int dL = mapEnemies[i][1] * 16;
            if (dL < cameraLeft - host.screenW || dL > cameraRight + host.screenW)
                continue;
            int dT = mapEnemies[i][2] * 16;
            // Types 54 to 63 are 32 px wide, and 16 or 64 px tall depending on the pair.
            if (type == 54 || type == 58 || type == 60) {
                if (dT + 16 > ay + ah + dy && dT < ay + ah + dy && dL + 32 > ax + dx && ax + aw - 4 + dx > dL)
                    return true;
            } else if (type == 55 || type == 59 || type == 61) {
                if (dT + 16 > ay + ah + dy && dT < ay + ah + dy && dL + 32 > ax + dx && ax + aw - 4 + dx > dL)
                    return true;
            } else if (type == 56 || type == 62) {
                if (dT + 64 > ay + ah + dy && dT < ay + ah + dy && dL + 32 > ax + dx && ax + aw - 4 + dx > dL)
                    return true;
            } else if (type == 57 || type == 63) {
                if (dT + 64 > ay + ah + dy && dT < ay + ah + dy && dL + 32 > ax + dx && ax + aw - 4 + dx > dL)
                    return true;
            } else if (type == 69 || type == 71 || type == 73 || type == 75 || type == 77 || type == 79) {
                if (dT + 16 > ay + ah + dy && dT < ay + ah + dy && dL + 62 > ax + dx && ax + aw - 4 + dx > dL)
                    return true;
            } else if (type == 67 || type == 68 || type == 70 || type == 72 || type == 74 || type == 76 || type == 78) {
                // Odd types 69 to 79 are 62 px wide starting at the placement. Type 67 and even
                // types 68 to 78 are also 62 px wide but start 30 px to its left.
                int fL = dL - 30;
                if (dT + 16 > ay + ah + dy && dT < ay + ah + dy && fL + 62 > ax + dx && ax + aw - 4 + dx > fL)
                    return true;
            } else if (type == 65 || type == 80) {
                // Types 65, 66, 80 and 82 are 70 px tall and, like type 4, use the 3-px bottom
                // strip and the full mover width. Type 81 does the same with a 16-px height.
                if (dT + 70 > ay + ah - 3 + dy && dT < ay + ah + dy && dL + 48 > ax + dx && ax + aw + dx > dL)
                    return true;
            } else if (type == 66) {
                if (dT + 70 > ay + ah - 3 + dy && dT < ay + ah + dy && dL + 32 > ax + dx && ax + aw + dx > dL)
                    return true;
            } else if (type == 82) {
                if (dT + 70 > ay + ah - 3 + dy && dT < ay + ah + dy && dL + 32 > ax + dx && ax + aw + dx > dL)
                    return true;
            } else if (type == 81) {
                if (dT + 16 > ay + ah - 3 + dy && dT < ay + ah + dy && dL + 32 > ax + dx && ax + aw + dx > dL)
                    return true;
            }
        }
        // --- Trap hit boxes ---
        for (int i = 0; i < mapTraps.length; i++) {
            int type = mapTraps[i][0];
            int dL = mapTraps[i][1] * 16;
            if (dL < cameraLeft - host.screenW || dL > cameraRight + host.screenW)
                continue;
            int dT = mapTraps[i][2] * 16;
            // Types 109 and 110 are 16 px wide and 70 px tall, 116 is 16x54, 107 is 16x32 and 105
            // is 14x18. All of them use the bottom-line test.
            if (type == 109 || type == 110) {
                if (dT + 70 > ay + ah + dy && dT < ay + ah + dy && dL + 16 > ax + dx && ax + aw - 4 + dx > dL)
                    return true;
            } else if (type == 116) {
                int sH = 54, sW = 16;
                if (dT + sH > ay + ah + dy && dT < ay + ah + dy && dL + sW > ax + dx && ax + aw - 4 + dx > dL)
                    return true;
            } else if (type == 107) {
                int bH = 32, bW = 16;
                if (dT + bH > ay + ah + dy && dT < ay + ah + dy && dL + bW > ax + dx && ax + aw - 4 + dx > dL)
                    return true;
            } else if (type == 105) {
                int sW = 14, sH = 18;
                if (dT + sH > ay + ah + dy && dT < ay + ah + dy && dL + sW > ax + dx && ax + aw - 4 + dx > dL)
                    return true;
            }
        }
        return false;
    }

    /** Test a box moved by (dx, dy) against the active solid enemies. */
    public final boolean collidesWithEnemy(Actor mover, int ax, int ay, int aw, int ah, int dx, int dy) {
        for (int i = 0; i < enemies.length; i++) {
            if (!enemies[i].isActive())
                continue;
            if (enemies[i].type == 50) {
                if (enemies[i].posY + 26 > ay + ah - 4 + dy && enemies[i].posY < ay + 10 + dy
                        && enemies[i].posX + 30 > ax + dx && ax + aw - 4 + dx > enemies[i].posX)
                    return true;
            } else if (enemies[i].type == 51) {
                if (enemies[i].posY + 28 > ay + ah - 4 + dy && enemies[i].posY < ay + 10 + dy
                        && enemies[i].posX + 25 > ax + dx && ax + aw - 4 + dx > enemies[i].posX)
                    return true;
            } else if (enemies[i].type == 52) {
                if (enemies[i].posY + 36 > ay + ah - 4 + dy && enemies[i].posY < ay + 10 + dy
                        && enemies[i].posX + 18 > ax + dx && ax + aw - 4 + dx > enemies[i].posX)
                    return true;
            } else if (enemies[i].type == 53) {
                if (enemies[i].posY + 15 > ay + ah + dy && enemies[i].posY < ay + ah - 6 + dy
                        && enemies[i].posX + 24 > ax + dx && ax + aw - 4 + dx > enemies[i].posX)
                    return true;
            } else if (enemies[i].type == 62) {
                // For type 62 the box depends on the mover's width, 30 or 40; movers of any other
                // width never hit it.
                if (mover.width == 30) {
                    if (enemies[i].posY + 49 > ay + ah - 4 + dy && enemies[i].posY < ay + 8 + dy
                            && enemies[i].posX + 45 > ax + dx && ax + aw - 4 + dx > enemies[i].posX)
                        return true;
                } else if (mover.width == 40) {
                    // With width 40, the top line moves from 8 to 18 px below the mover's top.
                    if (enemies[i].posY + 49 > ay + ah - 4 + dy && enemies[i].posY < ay + 18 + dy
                            && enemies[i].posX + 45 > ax + dx && ax + aw - 4 + dx > enemies[i].posX)
                        return true;
                }
            }
        }
        return false;
    }

    /** Spawn the entity for an actor placement and clear the slot. */
    private final void spawnActorByType(int slot, int type, int x, int y, int side) {
        // Types come in blocks of eight that share an enemy type, each spawned with the side
        // passed in. 1001-1008 become type 7, 1009-1016 type 11, 1017-1024 type 8, 1025-1032 type
        // 10, 1033-1040 type 9 and 1041-1048 type 12. For example, type 1010 spawns a type 11.
        if (type >= 1001 && type <= 1008) {
            Boss e = acquireEnemy();
            e.initForType(7, x, y, side);
        } else if (type >= 1009 && type <= 1016) {
            Boss e = acquireEnemy();
            e.initForType(11, x, y, side);
        } else if (type >= 1017 && type <= 1024) {
            Boss e = acquireEnemy();
            e.initForType(8, x, y, side);
        } else if (type >= 1025 && type <= 1032) {
            Boss e = acquireEnemy();
            e.initForType(10, x, y, side);
        } else if (type >= 1033 && type <= 1040) {
            Boss e = acquireEnemy();
            e.initForType(9, x, y, side);
        } else if (type >= 1041 && type <= 1048) {
            Boss e = acquireEnemy();
            e.initForType(12, x, y, side);
        } else if (type == 1055) {
            // Type 1055 moves the player rather than spawning anything.
            player.posX = x;
            player.posY = y;
            player.setFacing(side);
        } else if (type == 1056) {
            // Types 1056 to 1061 always face side 1, whatever dir the map gave them.
            Boss e = acquireEnemy();
            e.initForType(1, x, y, 1);
        } else if (type == 1057) {
            Boss e = acquireEnemy();
            e.initForType(3, x, y, 1);
        } else if (type == 1058) {
            Boss e = acquireEnemy();
            e.initForType(5, x, y, 1);
        } else if (type == 1059) {
            Boss e = acquireEnemy();
            e.initForType(6, x, y, 1);
        } else if (type == 1060) {
            Boss e = acquireEnemy();
            e.initForType(2, x, y, 1);
        } else if (type == 1061) {
            Boss e = acquireEnemy();
            e.initForType(4, x, y, 1);
        }
        // The slot is zeroed for every type, matched or not, so each placement is tried only once.
        // spawnActors and noActorsAtSegment then treat it as gone.
        mapActors[slot][0] = 0;
    }

    /** Trigger a map event at world position. */
    private final void triggerEvent(int slot, int x, int y) {
        // Events 151 to 154 and 163 spawn an enemy and an effect of matching type: event 151 gives
        // type 50 and 163 gives 62. Events 155 to 162 spawn only an effect, and 156 is the only
        // one using side 2. A zeroed row matches no branch, so when drawMapObjects calls this
        // again for it, nothing happens.
        int eType = mapEvents[slot][0];
        if (eType == 151) {
            acquireEnemy().initForType(50, x, y, 0);
            acquireEffect().init(50, x, y, 0);
        } else if (eType == 152) {
            acquireEnemy().initForType(51, x, y, 0);
            acquireEffect().init(51, x, y, 0);
        } else if (eType == 153) {
            acquireEnemy().initForType(52, x, y, 0);
            acquireEffect().init(52, x, y, 0);
        } else if (eType == 154) {
            acquireEnemy().initForType(53, x, y, 0);
            acquireEffect().init(53, x, y, 0);
        } else if (eType == 155) {
            acquireEffect().init(55, x, y, 0);
        } else if (eType == 156) {
            acquireEffect().init(54, x, y, 2);
        } else if (eType == 157) {
            acquireEffect().init(56, x, y, 0);
        } else if (eType == 158) {
            acquireEffect().init(57, x, y, 0);
        } else if (eType == 159) {
            acquireEffect().init(58, x, y, 0);
        } else if (eType == 160) {
            acquireEffect().init(59, x, y, 0);
        } else if (eType == 161) {
            acquireEffect().init(60, x, y, 0);
        } else if (eType == 162) {
            acquireEffect().init(61, x, y, 0);
        } else if (eType == 163) {
            acquireEnemy().initForType(62, x, y, 0);
            acquireEffect().init(62, x, y, 0);
        }
        mapEvents[slot][0] = 0;
    }

    /** Scan and spawn enemies from mapActors for the current camera view. */
    private final void spawnActors(int segGroup) {
        int pendingCount = 0;
        for (int i = 0; i < mapActors.length; i++) {
            int cx = mapActors[i][1] * 16;
            int cy = mapActors[i][2] * 16;
            // The test uses the camera box, not the screen, so an actor becomes eligible as soon
            // as the segment's box covers it.
            if (cx < cameraLeft || cx > cameraRight || cy < cameraTop || cy > cameraBottom)
                continue;
            int type = mapActors[i][0];
            int group = mapActors[i][3];
            int dir = mapActors[i][4];
            // Types 1055 to 1061 are handled at once, regardless of group, and are not counted as
            // pending.
            if (type >= 1055 && type <= 1061) {
                spawnActorByType(i, type, cx, cy, dir);
                continue;
            } else if (type == 0) {
                continue;
            }
            // pendingCount counts every unspawned actor in view, of any group; zero means the
            // segment has nothing left to spawn.
            pendingCount++;
            if (group != segGroup)
                continue;
            if (dir == 1) {
                // The first group of the first segment spawns where it was placed
                if (segGroup == 1 && segmentIndex == 0) {
                    spawnActorByType(i, type, cx, cy, dir);
                } else if (currentSegments[segmentIndex][0] == 6 || currentSegments[segmentIndex][0] == 8) {
                    // In segment types 6 and 8, a dir 1 actor that is still off the right of the
                    // screen spawns in place; otherwise it enters 40 px left of the screen facing
                    // side 2. Every other segment type brings it in 4 px past the right edge
                    // facing side 1. Example: with scrollX 704 and a 240-px screen, that is x 948.
                    if (toScreenX(cx) > host.screenW + 4)
                        spawnActorByType(i, type, cx, cy, 1);
                    else
                        spawnActorByType(i, type, scrollX - 40, cy, 2);
                } else if (currentSegments[segmentIndex][0] == 5 || currentSegments[segmentIndex][0] == 7) {
                    spawnActorByType(i, type, scrollX + host.screenW + 4, cy, 1);
                } else {
                    spawnActorByType(i, type, scrollX + host.screenW + 4, cy, 1);
                }
            } else if (dir == 2) {
                if (currentSegments[segmentIndex][0] == 5 || currentSegments[segmentIndex][0] == 7) {
                    // In segment types 5 or 7, a dir 2 actor spawns in place only when it lies
                    // more than 40 px left of the screen; otherwise it enters from the right. In
                    // other types it enters 40 px left of the screen facing side 2.
                    if (toScreenX(cx) < -40)
                        spawnActorByType(i, type, cx, cy, 2);
                    else
                        spawnActorByType(i, type, scrollX + host.screenW + 4, cy, 1);
                } else if (currentSegments[segmentIndex][0] == 6 || currentSegments[segmentIndex][0] == 8) {
                    spawnActorByType(i, type, scrollX - 40, cy, 2);
                } else {
                    spawnActorByType(i, type, scrollX - 40, cy, 2);
                }
            }
        }
        if (pendingCount == 0)
            allSpawned = true;
    }

    /**
     * True when the enemy pool holds nothing to fight: the type-20 entity is held for good, and a
     * type-62 object cannot be struck, it only leaves once the camera has passed it.
     */
    private final boolean noEnemiesAlive() {
        // The size is reduced by one for each type 20 or type 62 entry found while walking first()
        // and next(). Example: a pool reporting size 2 that holds only the proxy and one type 62
        // gives 2 - 2 = 0, so the segment counts as clear.
        int count = enemyPool.size();
        for (Actor e = enemyPool.first(); e != null; e = e.next()) {
            if (e.type == 20 || e.type == 62) {
                count--;
            }
        }
        return count == 0;
    }

    /** True when no actors remain in the given segment group. */
    private final boolean noActorsAtSegment(int segGroup) {
        // Looks only at actors inside the camera box, so an actor of the group outside it does not
        // hold the group open. Spawned slots already have type 0.
        for (int i = 0; i < mapActors.length; i++) {
            int type = mapActors[i][0];
            int cx = mapActors[i][1] * 16;
            int cy = mapActors[i][2] * 16;
            int group = mapActors[i][3];
            if (cx < cameraLeft || cx > cameraRight || cy < cameraTop || cy > cameraBottom)
                continue;
            if (group != segGroup)
                continue;
            if (type != 0)
                return false;
        }
        return true;
    }

    /** Render all map objects for the current camera frame and fire visible events. */
    private final void drawMapObjects(Graphics g) {
        // --- Type 1-50 placements ---
        for (int i = 0; i < mapItems.length; i++) {
            int type = mapItems[i][0];
            int sx = toScreenX(mapItems[i][1] * 16);
            int sy = toScreenY(mapItems[i][2] * 16);
            // Culled on x only: a placement more than 100 px left of the screen, or at or past its
            // right edge, is skipped.
            if (sx <= -100 || sx >= host.screenW)
                continue;
            // Types 2 and 20 to 23 are not drawn, and types 1, 7, 11 and 12 are plain filled
            // rectangles. Any other type t uses tileImages[t - 1], so type 4 draws '/4.png'.
            if (type == 2)
                continue;
            if (type >= 20 && type <= 23)
                continue;
            if (type == 1) {
                g.setColor(0x7E7E7E);
                g.fillRect(sx, sy, 32, 32);
                continue;
            }
            if (type == 11) {
                g.setColor(0x525252);
                g.fillRect(sx, sy, 16, 16);
                continue;
            }
            if (type == 12) {
                g.setColor(0x797A79);
                g.fillRect(sx, sy, 32, 32);
                continue;
            }
            if (type == 7) {
                g.setColor(0x7F734E);
                g.fillRect(sx, sy, 32, 32);
                continue;
            }
            // All other item types: tileImages
            g.drawImage(tileImages[type - 1], sx, sy, 0);
        }
        // --- Type 51-100 placements ---
        for (int i = 0; i < mapEnemies.length; i++) {
            int type = mapEnemies[i][0];
            int sx = toScreenX(mapEnemies[i][1] * 16), sy = toScreenY(mapEnemies[i][2] * 16);
            if (sx <= -100 || sx >= host.screenW)
                continue;
            // Type t uses itemImages[t - 52]; type 54 draws slot 2, which holds '/54.png'.
            g.drawImage(itemImages[type - 52], sx, sy, 0);
        }
        // --- Trap placements ---
        for (int i = 0; i < mapTraps.length; i++) {
            int type = mapTraps[i][0];
            int sx = toScreenX(mapTraps[i][1] * 16), sy = toScreenY(mapTraps[i][2] * 16);
            if (sx <= -100 || sx >= host.screenW)
                continue;
            // Types up to 105 map straight onto slots 0 to 4, and type 116 onto slot 13. The rest
            // use one slot below type - 101, so type 112 uses slot 10, which holds '/112.png'.
            if (type <= 105)
                g.drawImage(trapImages[type - 101], sx, sy, 0);
            else if (type == 116)
                g.drawImage(trapImages[type - 101 - 2], sx, sy, 0);
            else
                g.drawImage(trapImages[type - 101 - 1], sx, sy, 0);
        }
        // --- Map-event triggers ---
        for (int i = 0; i < mapEvents.length; i++) {
            int ex = mapEvents[i][1] * 16;
            int ey = mapEvents[i][2] * 16;
            // An event fires when its x enters the camera box, whatever its y. Firing happens
            // during painting on every frame, even when nextScene is 0.
            if (ex < cameraLeft || ex > cameraRight)
                continue;
            triggerEvent(i, ex, ey);
        }
        // --- Visual effects (in-world) ---
        for (int i = 0; i < effects.length; i++) {
            // Effects are painted here, before the enemies, so they sit beneath them. Their update
            // runs later in renderFrame.
            if (effects[i].isActive())
                effects[i].paint(g);
        }
    }

    // =========================================================================
    // Camera
    // =========================================================================
    private void scrollCameraX(Player2 p, int leftBound, int rightBound) {
        // Works in three zones. Near the left bound the view pins to it; in the middle it centres
        // on the player; near the right bound it pins so the view's right edge meets the bound. A
        // player outside all three zones keeps the old scroll. Example with bounds 0 to 352 and a
        // 240-px screen: posX 100 gives 0, 150 gives 30, and 250 gives 112.
        if (p.posX <= host.screenW / 2 + leftBound && p.posX >= p.width / 2 + leftBound) {
            scrollX = leftBound;
        } else if (p.posX > host.screenW / 2 + leftBound && p.posX < rightBound - host.screenW / 2) {
            scrollX = p.posX - host.screenW / 2;
        } else if (p.posX >= rightBound - host.screenW && p.posX <= rightBound - p.width / 2) {
            scrollX = rightBound - host.screenW;
        }
    }

    /**
     * Uses the same three zones on y, with three differences. The low zone needs posY at least the
     * player's height below the top bound. The bottom zone starts half a screen above the bottom
     * bound. posY may reach the bottom bound itself.
     */
    private void scrollCameraY(Player2 p, int topBound, int bottomBound) {
        if (p.posY <= host.screenH / 2 + topBound && p.posY >= p.height + topBound) {
            scrollY = topBound;
        } else if (p.posY > host.screenH / 2 + topBound && p.posY < bottomBound - host.screenH / 2) {
            scrollY = p.posY - host.screenH / 2;
        } else if (p.posY >= bottomBound - host.screenH / 2 && p.posY <= bottomBound) {
            scrollY = bottomBound - host.screenH;
        }
    }

    /** Shift scrollX by delta while it stays within the segment's right edge. */
    private final void moveScrollX(int delta) {
        // Allows scrollX up to the segment's right-edge value itself, not that value minus a
        // screen width, and never below 0. A step that would leave the range is dropped whole, so
        // the scroll stops short rather than clamping.
        if (scrollX + delta <= currentSegments[segmentIndex][2] && scrollX + delta >= 0)
            scrollX += delta;
    }

    /**
     * 416 is the largest bottom used in any segment table. As in moveScrollX, an out-of-range step
     * is skipped whole.
     */
    private final void moveScrollY(int delta) {
        if (scrollY + delta <= 416 && scrollY + delta >= 0)
            scrollY += delta;
    }

    // =========================================================================
    // Dialog Advance
    // =========================================================================
    public final void advanceDialog() {
        // When already on the last line it stays there, but it still shows the box again and
        // clears the wait.
        if (dialogIndex < dialogLines[host.currentLevel - 1].length - 1) {
            dialogIndex++;
        }
        textDone = true;
        textWaiting = false;
    }

    // =========================================================================
    // Per-Frame Update + Paint
    // =========================================================================
    public final void renderFrame(Graphics g) {
        // --- 1. Camera scroll ---
        if (cameraPinned[0]) {
            // Scroll right until the player is centred, keeping Y bounded
            scrollCameraY(player, cameraTop, cameraBottom);
            // While horizontally pinned, X catches up 6 px per frame (10 when the player's state
            // is 7) until the player is at or left of screen centre. moveScrollX stops it at the
            // segment's right edge.
            if (toScreenX(player.posX) > host.screenW / 2) {
                if (player.state == 7)
                    moveScrollX(10);
                else
                    moveScrollX(6);
            } else {
                cameraPinned[0] = false;
            }
        }
        if (cameraPinned[1]) {
            // Scroll vertically until the player is centred, keeping X bounded
            scrollCameraX(player, cameraLeft, cameraRight);
            // Vertical catch-up acts only in segment types 3 (moving up) and 4 (moving down). In
            // other types, cameraPinned[1] stays set until the next segment change clears it.
            if (currentSegments[segmentIndex][0] == 3) {
                // In a rising segment the camera follows upward while the player is in the upper
                // half of the screen. It stops pinning once the player is level with the centre or
                // below it.
                if (toScreenY(player.posY) < host.screenH / 2) {
                    if (player.state == 7)
                        moveScrollY(-8);
                    else
                        moveScrollY(-6);
                } else {
                    cameraPinned[1] = false;
                }
            } else if (currentSegments[segmentIndex][0] == 4) {
                if (toScreenY(player.posY) > host.screenH / 2) {
                    if (player.state == 7)
                        moveScrollY(8);
                    else
                        moveScrollY(6);
                } else {
                    cameraPinned[1] = false;
                }
            }
        }
        // Pins replace the normal follow on both axes. While either pin is set, the other axis is
        // handled inside that pin's branch.
        if (!cameraPinned[0] && !cameraPinned[1]) {
            // Normal scroll: update both axes every frame
            scrollCameraX(player, cameraLeft, cameraRight);
            scrollCameraY(player, cameraTop, cameraBottom);
        }
        // --- 2. Map objects (items, enemies, traps, events, effects) ---
        drawMapObjects(g);
        // --- 3. Stage progression ---
        if (host.nextScene != 0) {
            // Actors are scanned only while spawnEnabled is set. Clearing a segment resets it and
            // reaching the next segment sets it again, so nothing spawns during the walk between
            // segments.
            if (spawnEnabled) {
                spawnActors(spawnGroup);
            }
            if (popupPending) {
                // Spawn the pop-up group just past the right edge of the screen
                int popX = scrollX + host.screenW + 5;
                int popY = 140;
                // focusEnemy now points at the stunned type 13 enemy. A type 14 enemy spawns 15 px
                // behind it and the type 54 effect 8 px in, all facing side 1 at y 140.
                focusEnemy = acquireEnemy();
                focusEnemy.initForType(13, popX, popY, 1);
                focusEnemy.setStunned(true);
                acquireEnemy().initForType(14, popX + 15, popY, 1);
                followEffect = acquireEffect();
                followEffect.init(54, popX + 8, popY, 1);
                popupPending = false;
                popupShown = true;
            }
            if (popupShown) {
                // The effect stays 8 px right of the focus enemy while it is in action 11 or 12. In
                // action 13 it drops 10 px at timer 18 and again at 17, 20 px in all.
                if (focusEnemy.action == 11 || focusEnemy.action == 12) {
                    followEffect.posX = focusEnemy.posX + 8;
                }
                if (focusEnemy.action == 13) {
                    if (focusEnemy.timer == 18)
                        followEffect.posY += 10;
                    else if (focusEnemy.timer == 17)
                        followEffect.posY += 10;
                }
            }
            // sequenceDelay only counts down here and never goes below 0.
            if (sequenceDelay > 0)
                sequenceDelay--;
            else
                sequenceDelay = 0;
            // sequenceTimer 1-50 runs the first scripted sequence and 51-100 the second. The first
            // counts down one step per frame. The second counts down only while textDone is false,
            // so it waits on the dialog. Both are held while sequenceDelay is above 0.
            if (sequenceTimer > 0 && sequenceDelay <= 0) {
                // Trace from a start of 50. Frames 50 to 44 put every active enemy of types 1 to
                // 14 into state 1. At 48, focusEnemy takes a fresh pool entry. Frames 47 to 44
                // paint its portrait at (80, 96), and 46 also makes it a paused type 2 at scrollX
                // + 80. Frame 43 moves the dialog on and unpauses it. At 40 the timer is zeroed,
                // so the sequence lasts 11 frames.
                if (sequenceTimer <= 50) {
                    if (sequenceTimer >= 44) {
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i].isActive() && (enemies[i].type >= 1 && enemies[i].type <= 14)) {
                                enemies[i].setState(1);
                            }
                        }
                    }
                    // Intro hold (frames 44-47)
                    if (sequenceTimer == 48) {
                        focusEnemy = acquireEnemy();
                        focusEnemy.portraitFrame = 0;
                    } else if (sequenceTimer >= 44 && sequenceTimer <= 47) {
                        focusEnemy.drawPortrait(g, 80, 96);
                        if (sequenceTimer == 46) {
                            focusEnemy.initForType(2, scrollX + 80, 96, 1);
                            focusEnemy.paused = true;
                            focusEnemy.setState(1);
                        }
                    } else if (sequenceTimer == 43) {
                        // At 43 the dialog moves on one line (never past the last), the focus
                        // enemy is unpaused and the player returns to state 1.
                        if (dialogIndex < dialogLines[host.currentLevel - 1].length - 1) {
                            dialogIndex++;
                        }
                        textDone = true;
                        textWaiting = false;
                        focusEnemy.paused = false;
                        player.state = 1;
                        player.resetFrame();
                    }
                    if (sequenceTimer == 40) {
                        sequenceTimer = 0;
                    }
                    if (sequenceTimer > 0) {
                        sequenceTimer--;
                    } else {
                        sequenceTimer = 0;
                    }
                } else if (sequenceTimer > 50 && sequenceTimer <= 100) {
                    // Second sequence
                    if (sequenceTimer >= 94) {
                        // From 100 down to 94, every active enemy of types 1 to 14 is frozen and
                        // set to 0 health, and Boss.finished is set.
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i].isActive()
                                    && (enemies[i].type >= 1 && enemies[i].type <= 14)) {
                                enemies[i].setState(1);
                                Boss.finished = true;
                                enemies[i].health = 0;
                            }
                        }
                    }
                    // 98 takes a fresh pool entry and marks it inactive. Frames 97 to 94 paint its
                    // portrait, and 96 re-initialises it as a type 2 at scrollX + 80.
                    if (sequenceTimer == 98) {
                        focusEnemy = acquireEnemy();
                        focusEnemy.active = false;
                        focusEnemy.portraitFrame = 0;
                    } else if (sequenceTimer >= 94 && sequenceTimer <= 97) {
                        focusEnemy.drawPortrait(g, 80, 96);
                        if (sequenceTimer == 96) {
                            focusEnemy.initForType(2, scrollX + 80, 96, 1);
                        }
                    } else if (sequenceTimer == 93) {
                        // Step 93 moves to 92 by itself and sets textDone, which stops the
                        // countdown below. The timer stays at 92 until a backslash line clears
                        // textDone. Then 91 and 90 pass, and at 90 the remaining enemies of types
                        // 1 to 14 other than type 2 are killed, focusEnemy goes to state 21, the
                        // dialog moves on, and the sequence ends.
                        sequenceTimer--;
                        if (dialogIndex < dialogLines[host.currentLevel - 1].length - 1) {
                            dialogIndex++;
                        }
                        textDone = true;
                        textWaiting = false;
                        focusEnemy.paused = false;
                        player.state = 1;
                        player.resetFrame();
                    }
                    if (dialogIndex == 25) {
                        host.flashCount = 10;
                    }
                    if (!textDone) {
                        if (sequenceTimer > 0) {
                            sequenceTimer--;
                        } else {
                            sequenceTimer = 0;
                        }
                        if (sequenceTimer == 90) {
                            for (int i = 0; i < enemies.length; i++) {
                                if (enemies[i].isActive()
                                        && (enemies[i].type >= 1 && enemies[i].type <= 14 && enemies[i].type != 2)) {
                                    enemies[i].health = 0;
                                    enemies[i].countdown = 10;
                                }
                            }
                            sequenceTimer = 0;
                            focusEnemy.setState(21);
                            if (dialogIndex < dialogLines[host.currentLevel - 1].length - 1) {
                                dialogIndex++;
                            }
                            textDone = true;
                            textWaiting = false;
                        }
                    }
                }
            }
            if (inClosingPart) {
                // The end triggers only when the pool holds no real enemies, no sequence is
                // running, and the dialog is waiting on a backslash line (textDone false).
                if (noEnemiesAlive()) {
                    if (!endTriggered && sequenceTimer <= 0 && !textDone) {
                        // Level 6 or above finishes the game. When GameCanvas.initialized is set,
                        // it also switches on special mode for later stages and clears that flag,
                        // so this runs once.
                        if (host.currentLevel >= 6) {
                            host.gameCleared = true;
                            host.animFrame = 0;
                            endTriggered = true;
                            if (GameCanvas.initialized) {
                                GameCanvas.specialMode = true;
                                GameCanvas.hiddenMenuItems = 0;
                                GameCanvas.specialModeUnlocked = true;
                                GameCanvas.savedHiddenMenuItems = 0;
                                GameCanvas.initialized = false;
                            }
                        } else {
                            // Earlier levels move the dialog on from the waiting line, so the
                            // closing lines play.
                            if (dialogIndex < dialogLines[host.currentLevel - 1].length - 1) {
                                dialogIndex++;
                            }
                            textDone = true;
                            textWaiting = false;
                            endTriggered = true;
                            host.animFrame = 0;
                        }
                    }
                }
            } else if (!stageEnded) {
                if (walkingToNext) {
                    // The right bound jumps to the new segment's right edge at once, so the camera
                    // can follow the player into it while the left bound trails behind.
                    cameraRight = currentSegments[segmentIndex][2];
                    // Segment that scrolls upward
                    if (currentSegments[segmentIndex][0] == 3) {
                        // Until the player is half a screen into the segment, the left bound
                        // follows scrollX. That stops the camera scrolling back over ground
                        // already cleared.
                        if (player.posX > currentSegments[segmentIndex][1] + host.screenW / 2) {
                            cameraLeft = currentSegments[segmentIndex][1];
                        } else {
                            cameraLeft = scrollX;
                        }
                        // Once the player is 96 px into a type 3 segment, the vertical bounds
                        // become the segment's and the prompt switches from right (mode 1) to up
                        // (mode 3). promptDir stays 3 from then until the segment changes.
                        if (player.posX > currentSegments[segmentIndex][1] + 96) {
                            promptDir = 3;
                            cameraTop = currentSegments[segmentIndex][3];
                            cameraBottom = currentSegments[segmentIndex][4];
                            if (toScreenY(player.posY) < host.screenH / 2) {
                                cameraPinned[1] = true;
                            }
                        } else if (promptDir != 3) {
                            promptDir = 1;
                        }
                        // Reached top of segment -> advance to next
                        if (player.posY < host.screenH / 2) {
                            promptDir = 1;
                            // Every type 3 or 4 entry in the segment tables is followed by another
                            // entry, which this increment relies on. The new segment's right, top
                            // and bottom take effect at once, the current left is kept, and
                            // spawning resumes.
                            segmentIndex++;
                            spawnEnabled = true;
                            cameraRight = currentSegments[segmentIndex][2];
                            cameraTop = currentSegments[segmentIndex][3];
                            cameraBottom = currentSegments[segmentIndex][4];
                            walkingToNext = false;
                            // If the player is right of centre, cameraPinned[0] scrolls right
                            // until the view catches up.
                            if (toScreenX(player.posX) > host.screenW / 2) {
                                cameraPinned[0] = true;
                            }
                            cameraPinned[1] = false;
                        }
                    } else if (currentSegments[segmentIndex][0] == 4) {
                        // Segment that scrolls downward
                        if (player.posX > currentSegments[segmentIndex][1] + host.screenW / 2) {
                            cameraLeft = currentSegments[segmentIndex][1];
                        } else {
                            cameraLeft = scrollX;
                        }
                        if (player.posX > currentSegments[segmentIndex][1] + 96) {
                            promptDir = 4;
                            cameraTop = currentSegments[segmentIndex][3];
                            cameraBottom = currentSegments[segmentIndex][4];
                            if (toScreenY(player.posY) > host.screenH / 2) {
                                cameraPinned[1] = true;
                            }
                        } else if (promptDir != 4) {
                            promptDir = 1;
                        }
                        // 312 is a world y in the lower half of a falling segment spanning 0 to
                        // 416. Example: level 1 segment 3 (type 4, x 1056 to 1264) hands over here
                        // to segment 4 (type 7, x 1056 to 1408, y 208 to 416).
                        if (player.posY > 312) {
                            promptDir = 1;
                            segmentIndex++;
                            spawnEnabled = true;
                            cameraRight = currentSegments[segmentIndex][2];
                            cameraTop = currentSegments[segmentIndex][3];
                            cameraBottom = currentSegments[segmentIndex][4];
                            walkingToNext = false;
                            if (toScreenX(player.posX) > host.screenW / 2) {
                                cameraPinned[0] = true;
                            }
                            cameraPinned[1] = false;
                        }
                    } else {
                        // Horizontal segment
                        promptDir = 1;
                        // In a horizontal segment, spawning resumes as soon as the player reaches
                        // its left edge. Walking ends once the player is half a screen in, when
                        // the full segment box takes effect.
                        if (player.posX >= currentSegments[segmentIndex][1]) {
                            spawnEnabled = true;
                        }
                        if (player.posX > currentSegments[segmentIndex][1] + host.screenW / 2) {
                            cameraLeft = currentSegments[segmentIndex][1];
                            cameraTop = currentSegments[segmentIndex][3];
                            cameraBottom = currentSegments[segmentIndex][4];
                            walkingToNext = false;
                        } else {
                            cameraLeft = scrollX;
                        }
                    }
                } else if (noEnemiesAlive()) {
                    // spawnActors sets allSpawned when no unspawned actor is left inside the
                    // camera box. The segment therefore clears only after every placement in view
                    // has spawned and the pool is empty.
                    if (allSpawned) {
                        // Segment cleared -- move on to the next one
                        spawnEnabled = false;
                        // Only the index moves here. The walking branch sets up the camera box for
                        // the new segment on later frames.
                        if (segmentIndex < currentSegments.length - 1) {
                            promptDir = 0;
                            walkingToNext = true;
                            segmentIndex++;
                            if (toScreenX(player.posX) > host.screenW / 2) {
                                cameraPinned[0] = true;
                            }
                            spawnGroup = 1;
                            allSpawned = false;
                        } else if (segmentIndex == currentSegments.length - 1) {
                            // Until the player's right edge is within 5 px of cameraRight, the
                            // go-right arrow shows. After that, stageEnded is set once, guarded by
                            // stageStarted.
                            if (player.posX + player.width < cameraRight - 5) {
                                atStageEnd = true;
                                promptDir = 1;
                            } else if (!stageStarted) {
                                promptDir = 0;
                                atStageEnd = false;
                                stageEnded = true;
                                stageStarted = true;
                            }
                        }
                    } else { // Move to the next spawn group once the current one is gone
                        // The current group is done once none of its actors in view remain
                        // unspawned; the next scan uses group spawnGroup + 1.
                        if (noActorsAtSegment(spawnGroup)) {
                            // Clears the prompt while the next group is scanned.
                            promptDir = 0;
                            spawnGroup++;
                        }
                    }
                } else {
                    // Any enemy still alive hides the prompt.
                    promptDir = 0;
                }
            }
        }
        // --- 4. Type-101 tiles ---
        drawCoins(g);
        // --- 5. Type-3 bullets ---
        for (Bullet b = (Bullet) bulletPool.first(); b != null; b = (Bullet) b.next()) {
            // Type 3 bullets paint before overlays and enemies, so they sit underneath them; all
            // other bullets paint after the effects.
            if (b.type == 3) {
                b.paint(g);
            }
        }
        // --- 6. Overlays ---
        int idx = 0;
        // idx advances only when an overlay is kept. Removing one shifts the next overlay into the
        // same index.
        while (idx < overlays.size()) {
            ImageBank overlay = (ImageBank) overlays.elementAt(idx);
            if (overlay.active) {
                // Kind 1-49 updates against the player; 50-100 updates against the enemy and
                // effect pools. Other kinds are only painted. Updates stop while the host is
                // paused, but painting continues.
                if (overlay.kind >= 1 && overlay.kind < 50) {
                    if (!host.paused)
                        overlay.update(player);
                } else if (overlay.kind >= 50 && overlay.kind <= 100) {
                    if (!host.paused) {
                        overlay.update(enemyPool);
                        overlay.detonateBombs(effectPool);
                    }
                }
                overlay.paint(g);
                idx++;
            } else {
                overlays.removeElementAt(idx);
            }
        }
        // --- 7. Enemies (sorted by depth) ---
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].isActive()) {
                // Lower keys paint first, so an enemy lower on the screen, after its sortOffset is
                // added, is drawn over those above it. The type-20 proxy is sorted and painted in
                // this same pass.
                sortKeys[i] = enemies[i].posY + enemies[i].sortOffset;
            }
        }
        // All 20 slots are sorted, inactive ones included, and the enemies array is reordered in
        // place.
        sortByKey(sortKeys, 0, sortKeys.length);
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].isActive()) {
                enemies[i].paint(g);
            }
        }
        // Draw last-hit enemy HP bar (always above normal z-order)
        for (int i = 0; i < enemies.length; i++) {
            // Draws Boss.current's bar once for each active enemy that has been hit, as long as
            // Boss.current still has health.
            if (enemies[i].isActive() && enemies[i].hasBeenHit) {
                if (Boss.current.health > 0) {
                    drawHealthBar(g, Boss.current.type, Boss.current.health);
                }
            }
        }
        // --- 8. Effects ---
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].isActive()) {
                // Updates run after the enemies are painted, so changes made here show in the next
                // frame's drawMapObjects pass.
                effects[i].update(player);
            }
        }
        // Type-54 effects are updated against the enemy pool
        for (Effect e = (Effect) effectPool.first(); e != null; e = (Effect) e.next()) {
            // Type 54 effects get a second update, against the enemy pool, after the player update
            // above.
            if (e.type == 54)
                e.update(enemyPool);
        }
        // --- 9. Other bullets (on top) ---
        for (Bullet b = (Bullet) bulletPool.first(); b != null; b = (Bullet) b.next()) {
            if (b.type != 3) {
                b.paint(g);
            }
        }
        // --- 10. Map overlays ---
        drawSpeedPads(g);
        drawSwitches(g);
        // --- 11. UI (always on top) ---
        drawStatusBar(g);
        // drawPlayerCounter can also drop an exhausted weapon back to 0, so it changes player
        // state while drawing.
        drawPlayerCounter(g, player);
        // wrapText rebuilds the lines on every frame while the box is shown. It can clear textDone
        // on a backslash or move dialogIndex on an 'A' or 'R', so textDone is checked again. After
        // an 'A' or 'R', the box is drawn with empty text and the next line's portrait, and the
        // next frame wraps the new line.
        if (textDone) {
            wrapText(dialogLines[host.currentLevel - 1][dialogIndex], 120);
            if (textDone)
                drawDialogBox(g);
        }
        // The walker is painted after the HUD and the dialog box, so it appears over them.
        if (npcPending) {
            drawNpcWalker(g, player);
        }
        // --- 12. Prompts ---
        if (walkingToNext && !spawnEnabled || atStageEnd) {
            // && binds tighter than ||, so the arrow shows while walking with spawning off, or at
            // the stage end.
            drawPrompt(g, promptDir);
        }
        // bossIdleTimer is only ever counted down here and never goes below 0.
        if (bossIdleTimer > 0)
            bossIdleTimer--;
        else
            bossIdleTimer = 0;
    }

    /** Walk-in NPC intro sequence. */
    private final void drawNpcWalker(Graphics g, Player2 p) {
        // On the pending frame it builds a new Boss outside the pool. That Boss is not in enemies
        // and is painted only here. It walks in from the side of the screen the player is farther
        // from: from the right edge when the player is left of centre, otherwise from 35 px left
        // of the screen. It walks for 20 frames, then stands and faces its target, and is hidden
        // if it is off screen by then.
        if (npcPending) {
            int npcY = p.posY;
            int npcX;
            int facing;
            if (toScreenX(p.posX) < host.screenW / 2) {
                // Enter from right
                npcX = scrollX + host.screenW;
                facing = 1;
            } else {
                // Enter from left
                npcX = scrollX - 35;
                facing = 2;
            }
            focusEnemy = new Boss(this);
            focusEnemy.initForType(7, npcX, npcY, facing);
            focusEnemy.setState(2);
            npcTimer = 20;
            npcVisible = true;
            npcPending = false;
        }
        // Turning round starts another 20-frame walk; once that walk ends off screen, the walker
        // disappears.
        if (npcLeaving) {
            focusEnemy.reverse();
            focusEnemy.setState(2);
            npcTimer = 20;
            npcLeaving = false;
        }
        if (npcVisible) {
            focusEnemy.paint(g);
            if (npcTimer > 0) {
                focusEnemy.updateMovement(3, 0);
                npcTimer--;
            } else {
                npcTimer = 0;
                focusEnemy.setState(1);
                focusEnemy.faceTarget();
                if (toScreenX(focusEnemy.posX) < 0 || toScreenX(focusEnemy.posX) > host.screenW) {
                    npcLeaving = false;
                    npcVisible = false;
                }
            }
        }
    }

    /** Draw dialog portrait box + text. */
    private void drawDialogBox(Graphics g) {
        // The first character of the line picks the speaker. 'Z' draws headRoleImage, and other
        // codes cut a 16x16 cell from headImage. Both branches put the 47-px box at the top of the
        // screen, since 149 + offsetY is 0.
        int boxY;
        int charX;
        g.setColor(0xFFFFFF);
        char portraitId = dialogLines[host.currentLevel - 1][dialogIndex].charAt(0);
        if (portraitId == 'Z') {
            // Player portrait
            charX = 0;
            boxY = 0;
            fillBox(g, charX, boxY, host.screenW, 47);
            drawDialogText(g, 5, boxY + 5);
            g.drawImage(headRoleImage, 4, 5, 0);
        } else {
            // Other speakers: portrait cut from the head sheet
            charX = 0;
            int offsetY = -149;
            fillBox(g, charX, 149 + offsetY, host.screenW, 47);
            drawDialogText(g, 5, 154 + offsetY);
            int headOX = 4;
            int headOY = 149 + offsetY + 4;
            switch (portraitId) {
                case 'C':
                    DrawUtil.drawRegion(g, headImage, headOX, headOY, 16, 0, 16, 16);
                    break;
                case 'D':
                    DrawUtil.drawRegion(g, headImage, headOX, headOY, 48, 0, 16, 16);
                    break;
                case 'F':
                    DrawUtil.drawRegion(g, headImage, headOX, headOY, 32, 16, 16, 16);
                    break;
                case 'G':
                    DrawUtil.drawRegion(g, headImage, headOX, headOY, 0, 0, 16, 16);
                    break;
                case 'H':
                    DrawUtil.drawRegion(g, headImage, headOX, headOY, 64, 16, 16, 16);
                    break;
                case 'M':
                    DrawUtil.drawRegion(g, headImage, headOX, headOY, 16, 16, 16, 16);
                    break;
                case 'Q':
                    DrawUtil.drawRegion(g, headImage, headOX, headOY, 32, 0, 16, 16);
                    break;
                case 'S':
                    DrawUtil.drawRegion(g, headImage, headOX, headOY, 64, 0, 16, 16);
                    break;
                case 'T':
                    DrawUtil.drawRegion(g, headImage, headOX, headOY, 0, 16, 16, 16);
                    break;
                case 'Y':
                    // Uses the same sheet cell as 'T'.
                    DrawUtil.drawRegion(g, headImage, headOX, headOY, 0, 16, 16, 16);
                    break;
                // Codes without a case, such as 'A' or 'R', draw the box with no portrait.
                default:
                    break;
            }
        }
    }

    /** Fill the dialog box background. */
    public void fillBox(Graphics g, int boxX, int boxY, int boxW, int boxH) {
        int fillCol = 0x292A2B;
        g.setColor(fillCol);
        g.fillRect(boxX, boxY, boxW, boxH);
    }

    /** Render wrapped dialog text lines. */
    public void drawDialogText(Graphics g, int textX, int textY) {
        // Resets the clip to the full screen before drawing. Rows run from pageIndex *
        // linesPerPage up to the page end or to lineCount, inclusive. Example: lineCount 2 on page
        // 0 gives rows 0, 1 and 2, each spaced textFont height + 2 below the one before.
        g.setClip(0, 0, host.screenW, host.screenH);
        String line = "";
        // If the page starts past the last line, it falls back to the page holding that line;
        // lineCount 7 with 6 lines per page gives page 1.
        if (pageIndex * linesPerPage > lineCount) {
            pageIndex = lineCount / linesPerPage;
        }
        for (int i = pageIndex * linesPerPage; i < (pageIndex + 1) * linesPerPage && i <= lineCount; i++) {
            line = textLines[i];
            g.setColor(0xFFFFFF);
            g.drawString(line, textX, textY + (i - pageIndex * linesPerPage) * (textFont.getHeight() + 2),
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Acts only while the box is shown and not waiting. It moves to the next line without touching
     * textDone, so the next frame wraps that line.
     */
    public final void skipLine() {
        if (textDone && !textWaiting) {
            if (dialogIndex < dialogLines[host.currentLevel - 1].length - 1) {
                dialogIndex++;
            }
        }
    }

    /** Word-wrap text into lines for dialog box. */
    public void wrapText(String msg, int maxWidth) {
        // Each dialog line is a speaker letter, three spaces, then text. Everything, the speaker
        // letter included, is copied into textLines except the control characters. A backslash
        // hides the box and waits. An 'A' or 'R' anywhere in the line ends wrapping and moves to
        // the next line, and 'R' also turns the walker round. A newline character starts a new
        // line.
        for (int i = 0; i < textLines.length; i++) {
            textLines[i] = "";
        }
        textPos = 0;
        lineCount = 0;
        while (textPos < msg.length()) {
            if (msg.charAt(textPos) == '\n') {
                lineCount++;
            } else if (msg.charAt(textPos) == '\\') {
                // The loop continues after a backslash, so any characters that follow it are still
                // copied.
                textWaiting = true;
                textDone = false;
                host.animFrame = 0;
            } else if (msg.charAt(textPos) == 'A') { // skip to the next line
                if (dialogIndex < dialogLines[host.currentLevel - 1].length - 1) {
                    dialogIndex++;
                }
                break;
            } else if (msg.charAt(textPos) == 'R') { // send the walker away and skip to the next line
                npcLeaving = true;
                if (dialogIndex < dialogLines[host.currentLevel - 1].length - 1) {
                    dialogIndex++;
                }
                break;
            } else {
                textLines[lineCount] += msg.charAt(textPos);
                // A line breaks after the character that pushed it past maxWidth - 10, and that
                // character stays on the old line; for maxWidth 120 the limit is 110 px. A newline
                // right after such a break is skipped, so no empty line appears.
                if (textFont.stringWidth(textLines[lineCount]) > maxWidth - 10) {
                    lineCount++;
                    if (textPos + 1 < msg.length() && msg.charAt(textPos + 1) == '\n') {
                        textPos++;
                    }
                }
            }
            textPos++;
        }
        // Each new message starts on page 0.
        pageIndex = 0;
    }

    /** Draw the shadow sprite of the given kind above a point. */
    public final void drawShadow(Graphics g, int kind, int x, int y) {
        // Kinds other than 1 to 3 draw nothing.
        if (kind == 1) {
            g.drawImage(shadowImage4, x, y - 5, 0);
        } else if (kind == 2) {
            g.drawImage(shadowImage5, x, y - 5, 0);
        } else if (kind == 3) {
            g.drawImage(shadowImage6, x, y - 5, 0);
        }
    }

    // =========================================================================
    // Map Loading
    // =========================================================================

    private final void loadMap(String fileName) {
        // The file is a DataInputStream int stream. It holds two ignored ints, the row count, and
        // the numbers of type 101, 115 and 107 rows. Then come the sizes of the 1-50, 51-100 and
        // 101-150 groups (the last including the three special types) and the event count. After
        // that come rowCount rows of type, cellX and cellY. The name is resolved relative to this
        // class, which sits in the default package.
        mapStream = new DataInputStream(getClass().getResourceAsStream(fileName));
        if (mapStream != null) {
            try {
                mapStream.readInt();
                mapStream.readInt();
                int rowCount = mapStream.readInt();
                int spawnCount = mapStream.readInt();
                int switchCount = mapStream.readInt();
                int doorCount = mapStream.readInt();
                int itemCount = mapStream.readInt();
                int enemyCount = mapStream.readInt();
                int trapTotal = mapStream.readInt();
                int eventCount = mapStream.readInt();
                mapSpawns = new byte[spawnCount][3];
                mapSwitches = new byte[switchCount][3];
                mapDoors = new byte[doorCount][3];
                mapItems = new int[itemCount][3];
                mapEnemies = new int[enemyCount][3];
                // The 101-150 total includes types 101, 115 and 107, which have their own tables,
                // so those are subtracted. Example: a total of 10 with 2, 1 and 1 of those gives 6
                // trap rows.
                mapTraps = new int[trapTotal - spawnCount - switchCount - doorCount][3];
                mapEvents = new int[eventCount][3];
                for (int i = 0; i < spawnCount; i++) {
                    for (int j = 0; j < 3; j++)
                        mapSpawns[i][j] = 0;
                }
                for (int i = 0; i < switchCount; i++) {
                    for (int j = 0; j < 3; j++)
                        mapSwitches[i][j] = 0;
                }
                for (int i = 0; i < doorCount; i++) {
                    for (int j = 0; j < 3; j++)
                        mapDoors[i][j] = 0;
                }
                int spIdx = 0, swIdx = 0, dIdx = 0;
                // Fill indices for items, type 51-100, traps and events
                int[] sIdx = { 0, 0, 0, 0 };
                // Rows are routed by type. A type of 0 or below, or above 200, is read and
                // dropped. The header counts must match the rows of each type.
                for (int i = 0; i < rowCount; i++) {
                    int typeId = mapStream.readInt();
                    int cellX = mapStream.readInt();
                    int cellY = mapStream.readInt();
                    if (typeId == 101) {
                        mapSpawns[spIdx][0] = (byte) typeId;
                        mapSpawns[spIdx][1] = (byte) cellX;
                        mapSpawns[spIdx][2] = (byte) cellY;
                        spIdx++;
                    } else if (typeId == 115) {
                        mapSwitches[swIdx][0] = (byte) typeId;
                        mapSwitches[swIdx][1] = (byte) cellX;
                        mapSwitches[swIdx][2] = (byte) cellY;
                        swIdx++;
                    } else if (typeId == 107) {
                        mapDoors[dIdx][0] = (byte) typeId;
                        mapDoors[dIdx][1] = (byte) cellX;
                        mapDoors[dIdx][2] = (byte) cellY;
                        dIdx++;
                    } else if (typeId > 0 && typeId <= 50) {
                        mapItems[sIdx[0]][0] = typeId;
                        mapItems[sIdx[0]][1] = cellX;
                        mapItems[sIdx[0]][2] = cellY;
                        sIdx[0]++;
                    } else if (typeId > 50 && typeId <= 100) {
                        mapEnemies[sIdx[1]][0] = typeId;
                        mapEnemies[sIdx[1]][1] = cellX;
                        mapEnemies[sIdx[1]][2] = cellY;
                        sIdx[1]++;
                    } else if (typeId > 100 && typeId <= 150) {
                        mapTraps[sIdx[2]][0] = typeId;
                        mapTraps[sIdx[2]][1] = cellX;
                        mapTraps[sIdx[2]][2] = cellY;
                        sIdx[2]++;
                    } else if (typeId > 150 && typeId <= 200) {
                        mapEvents[sIdx[3]][0] = typeId;
                        mapEvents[sIdx[3]][1] = cellX;
                        mapEvents[sIdx[3]][2] = cellY;
                        sIdx[3]++;
                    }
                }
                mapStream.close();
            } catch (IOException e) {
                // On a read error, the tables keep whatever rows were read so far.
                e.printStackTrace();
                System.out.println("Read Map ERROR!");
            }
        } else {
            System.out.println("open DataInputStream fail!!!");
        }
    }

    private final void loadActors(String fileName) {
        mapStream = new DataInputStream(getClass().getResourceAsStream(fileName));
        if (mapStream != null) {
            try {
                // Reads two ignored ints, a count, then that many rows of five ints (type, cell x,
                // cell y, group, dir). Rows outside 201-2000 are dropped and the rest packed
                // together, leaving type-0 rows at the end that spawnActors treats as already
                // spawned.
                mapStream.readInt();
                mapStream.readInt();
                int actorCount = mapStream.readInt();
                mapActors = new int[actorCount][5];
                for (int i = 0; i < mapActors.length; i++) {
                    for (int j = 0; j < mapActors[i].length; j++)
                        mapActors[i][j] = 0;
                }
                int sIdx = 0;
                for (int i = 0; i < mapActors.length; i++) {
                    int typeId = mapStream.readInt();
                    int cellX = mapStream.readInt();
                    int cellY = mapStream.readInt();
                    int group = mapStream.readInt();
                    int dir = mapStream.readInt();
                    if (typeId > 200 && typeId <= 2000) {
                        mapActors[sIdx][0] = typeId;
                        mapActors[sIdx][1] = cellX;
                        mapActors[sIdx][2] = cellY;
                        mapActors[sIdx][3] = group;
                        mapActors[sIdx][4] = dir;
                        sIdx++;
                    }
                }
                mapStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("Read Map ERROR!");
            }
        } else {
            System.out.println("open DataInputStream fail!!!");
        }
    }

    /** Draw the blinking go arrow for the given direction. */
    private final void drawPrompt(Graphics g, int dir) {
        // animFrame only ever holds 0 or 1, so each call draws the first cell of the sheet, and
        // the arrow hops 6 px between frames. The right arrow moves between screenW - 36 and
        // screenW - 30, vertically centred. The up arrow moves between y 6 and 0, centred in x.
        // The down arrow moves between screenH - 32 and screenH - 26. Direction 0 draws nothing
        // but still flips animFrame.
        int zeroX = 0, promptX = zeroX, zeroY = 0, promptY = zeroY;
        if (dir == 1) {
            promptX = animFrame == 0 ? host.screenW - 36 : host.screenW - 30;
            promptY = (host.screenH - goImages[0].getHeight()) / 2;
            if (animFrame <= 1)
                DrawUtil.drawRegion(g, goImages[0], promptX, promptY, 0, 0, 26, 14);
            else if (animFrame <= 3)
                DrawUtil.drawRegion(g, goImages[0], promptX, promptY, 26, 0, 26, 14);
        } else if (dir == 3) {
            promptX = (host.screenW - 14) / 2;
            promptY = animFrame == 0 ? 6 : 0;
            if (animFrame <= 1)
                DrawUtil.drawRegion(g, goImages[1], promptX, promptY, 0, 0, 14, 26);
            else if (animFrame <= 3)
                DrawUtil.drawRegion(g, goImages[1], promptX, promptY, 14, 0, 14, 26);
        } else if (dir == 4) {
            promptX = (host.screenW - 14) / 2;
            promptY = animFrame == 0 ? host.screenH - 32 : host.screenH - 26;
            if (animFrame <= 1)
                DrawUtil.drawRegion(g, goImages[2], promptX, promptY, 0, 0, 14, 26);
            else if (animFrame <= 3)
                DrawUtil.drawRegion(g, goImages[2], promptX, promptY, 14, 0, 14, 26);
        }
        animFrame++;
        animFrame %= 2;
    }

    /** Draw the player's status bars. */
    public final void drawStatusBar(Graphics g) {
        // Upper bar background
        g.setColor(0xBFC3C3);
        // Two bars sit at the top left. The upper one fills health / 10 + 2 px, and the lower one
        // fills stamina / 10 px split into 22-px colour tiers.
        g.fillRect(28, 10, 82, 6);
        // Lower bar background
        g.setColor(0x08184A);
        g.fillRect(32, 17, 66, 5);
        // Upper bar fill
        int healthW = player.health / 10;
        // Example: health 400 fills 42 px.
        if (player.health > 0) {
            g.setColor(0xFA0516);
            g.fillRoundRect(28, 10, healthW + 2, 6, 8, 8);
        }
        // Lower bar fill with tier coloring
        int staminaW = player.stamina / 10;
        // Stamina 500 gives 50 px: two full 22-px tiers and 6 px of the lightest colour. Stamina
        // 300 gives 22 px plus 8 px of the second tier.
        if (player.stamina > 0) {
            if (player.stamina >= 440) {
                g.setColor(0x0081B8);
                g.fillRoundRect(32, 17, 22, 5, 5, 5);
                g.setColor(0x2FADE3);
                g.fillRoundRect(54, 17, 22, 5, 5, 5);
                g.setColor(0xBCEAFF);
                g.fillRoundRect(76, 17, staminaW - 44, 5, 5, 5);
            } else if (player.stamina >= 220 && player.stamina < 440) {
                g.setColor(0x0081B8);
                g.fillRoundRect(32, 17, 22, 5, 5, 5);
                g.setColor(0x2FADE3);
                g.fillRoundRect(54, 17, (staminaW - 22), 5, 5, 5);
            } else {
                g.setColor(0x0081B8);
                g.fillRoundRect(32, 17, staminaW, 5, 5, 5);
            }
        }
        // Elements icon
        g.drawImage(elementImage, 4, 2, 0);
        // Counter
        drawNumber(g, host.lives, 1, 24, 18);
    }

    /** Draw the active item icon and its remaining count. */
    public void drawPlayerCounter(Graphics g, Player2 p) {
        // The icon sits 24 px above the bottom at x 10 and is outlined in red at the sprite's full
        // size.
        int counterX = 10;
        int counterY = host.screenH - 24;
        // Weapons 1-4 show the uses left: a cap of 4, 1, 6 or 2, less p.weaponUses. At 0 the weapon
        // drops back to 0 and the player returns to state 1. Weapon 5 shows only its icon, with no
        // count.
        if (p.weaponType == 1) {
            // Example: weapon 1 with weaponUses 1 shows 3; with weaponUses 4 the weapon is dropped
            // instead.
            if (4 - p.weaponUses > 0) {
                int frameH = Effect.images[4].getHeight();
                DrawUtil.drawClipped(g, Effect.images[4], counterX, counterY, 0, 0, 24, 13);
                DrawUtil.drawClipped(g, numberImage2, counterX + 28, counterY + frameH - 7, 0x32, 0, 6, 7);
                drawSmallNumber(g, 4 - p.weaponUses, 1, counterX + 28 + 8, counterY + frameH - 7);
                g.setColor(0xFA0202);
                g.drawRect(counterX, counterY, Effect.images[4].getWidth(), Effect.images[4].getHeight());
            } else {
                p.weaponType = 0;
                p.state = 1;
                p.resetFrame();
            }
        } else if (p.weaponType == 2) {
            if (1 - p.weaponUses > 0) {
                int frameH = Effect.images[8].getHeight();
                DrawUtil.drawRegion(g, Effect.images[8], counterX, counterY, 0, 0, 16, 16);
                DrawUtil.drawClipped(g, numberImage2, counterX + 20, counterY + frameH - 7, 0x32, 0, 6, 7);
                drawSmallNumber(g, 1 - p.weaponUses, 1, counterX + 28, counterY + frameH - 7);
                g.setColor(0xFA0202);
                g.drawRect(counterX, counterY, Effect.images[8].getWidth(), Effect.images[8].getHeight());
            } else {
                p.weaponType = 0;
                p.state = 1;
                p.resetFrame();
            }
        } else if (p.weaponType == 3) {
            // Weapon 3 allows six uses, so after four it shows 2.
            if (6 - p.weaponUses > 0) {
                int frameH = Effect.images[7].getHeight();
                DrawUtil.drawClipped(g, Effect.images[7], counterX, counterY, 0, 0, 16, 16);
                DrawUtil.drawClipped(g, numberImage2, counterX + 15, counterY + frameH - 7, 0x32, 0, 6, 7);
                drawSmallNumber(g, 6 - p.weaponUses, 1, counterX + 23, counterY + frameH - 7);
                g.setColor(0xFA0202);
                g.drawRect(counterX, counterY, Effect.images[7].getWidth(), Effect.images[7].getHeight());
            } else {
                p.weaponType = 0;
                p.state = 1;
                p.resetFrame();
            }
        } else if (p.weaponType == 4) {
            if (2 - p.weaponUses > 0) {
                int frameH = Effect.images[6].getHeight();
                DrawUtil.drawClipped(g, Effect.images[6], counterX, counterY, 0, 0, 29, 6);
                DrawUtil.drawClipped(g, numberImage2, counterX + 33, counterY + frameH - 7, 0x32, 0, 6, 7);
                drawSmallNumber(g, 2 - p.weaponUses, 1, counterX + 33 + 8, counterY + frameH - 7);
                g.setColor(0xFA0202);
                g.drawRect(counterX, counterY, Effect.images[6].getWidth(), Effect.images[6].getHeight());
            } else {
                p.weaponType = 0;
                p.state = 1;
                p.resetFrame();
            }
        } else if (p.weaponType == 5) {
            DrawUtil.drawClipped(g, Effect.images[5], counterX, counterY, 0, 0, 29, 12);
            g.setColor(0xFA0202);
            g.drawRect(counterX, counterY, Effect.images[5].getWidth(), Effect.images[5].getHeight());
        }
    }

    /** Draw one digit (4px wide) from the number sprite. */
    private final void drawDigit(Graphics g, int x, int y, int digit) {
        DrawUtil.drawClipped(g, numberImage, x, y, digit * 4, 0, 4, 5);
    }

    /** Draw a number with the large digit sprites. */
    private void drawNumber(Graphics g, int value, int digitCount, int x, int y) {
        // Digits are stored least significant first and painted from the top index down, so the
        // most significant digit lands leftmost, with digits 5 px apart. A value with more digits
        // than digitCount keeps only its low digits: 12 with one digit draws 2. Zero leaves the
        // array at 0 and draws a 0.
        int[] digits = new int[digitCount];
        int n = value;
        int count = 0;
        for (int i = digits.length - 1; i >= 0; i--)
            digits[i] = 0;
        for (; n != 0 && count < digits.length; n /= 10) {
            digits[count++] = n % 10;
        }
        for (int i = digits.length - 1; i >= 0; i--) {
            drawDigit(g, x + 5 * (digits.length - 1 - i), y, digits[i]);
        }
    }

    /** Draw a number with the small digit sprites (5px wide each). */
    private void drawSmallNumber(Graphics g, int value, int digitCount, int x, int y) {
        // Splits digits the same way as drawNumber, but uses the 5x7 cells at x 5d of
        // numberImage2.
        int[] digits = new int[digitCount];
        int n = value;
        int count = 0;
        for (int i = digits.length - 1; i >= 0; i--)
            digits[i] = 0;
        for (; n != 0 && count < digits.length; n /= 10) {
            digits[count++] = n % 10;
        }
        for (int i = digits.length - 1; i >= 0; i--) {
            DrawUtil.drawClipped(g, numberImage2, x + 5 * (digits.length - 1 - i), y, digits[i] * 5, 0, 5, 7);
        }
    }

    /** Draw an enemy health bar with its portrait. */
    public void drawHealthBar(Graphics g, int target, int amount) {
        // target is the enemy type. Types 7 to 12 get a bar on the left at hudY, filled amount * 3
        // / 10 px, plus 4 px when amount is 1 to 9 so a sliver stays visible. Example: amount 200
        // fills all 60 px of the type 7 bar. Types 1 to 6 get a 60-px bar at the top right that
        // fills from its right end.
        if (target == 7 || target == 12) {
            if (inClosingPart)
                hudY = 39;
            DrawUtil.drawClipped(g, headImage, 6, hudY, 0x40, 0, 16, 16);
            g.setColor(0);
            g.fillRect(24, hudY + 3, 60, 3);
            int barW = amount * 3 / 10;
            if (amount > 0 && amount < 10)
                barW += 4;
            if (amount > 0) {
                g.setColor(0xFA0516);
                g.fillRect(24, hudY + 3, barW, 3);
            }
            g.setColor(0xD0D708);
            g.drawRect(24, hudY + 2, 60, 4);
            g.setColor(0xD0D708);
            g.drawRect(23, hudY + 1, 60, 6);
        } else if (target == 8) {
            if (inClosingPart)
                hudY = 39;
            DrawUtil.drawClipped(g, headImage, 6, hudY, 0x30, 0, 16, 16);
            g.setColor(0);
            // Types 8, 9 and 11 use an 84-px frame and type 10 a 30-px one, all with the same fill
            // rule.
            g.fillRect(24, hudY + 3, 84, 3);
            int barW = amount * 3 / 10;
            if (amount > 0 && amount < 10)
                barW += 4;
            if (amount > 0) {
                g.setColor(0xFA0516);
                g.fillRect(24, hudY + 3, barW, 3);
            }
            g.setColor(0xD0D708);
            g.drawRect(24, hudY + 2, 84, 4);
            g.setColor(0xD0D708);
            g.drawRect(23, hudY + 1, 84, 6);
        } else if (target == 9) {
            if (inClosingPart)
                hudY = 39;
            DrawUtil.drawClipped(g, headImage, 6, hudY, 0x10, 0, 16, 16);
            g.setColor(0);
            g.fillRect(24, hudY + 3, 84, 3);
            int barW = amount * 3 / 10;
            if (amount > 0 && amount < 10)
                barW += 4;
            if (amount > 0) {
                g.setColor(0xFA0516);
                g.fillRect(24, hudY + 3, barW, 3);
            }
            g.setColor(0xD0D708);
            g.drawRect(24, hudY + 2, 84, 4);
            g.setColor(0xD0D708);
            g.drawRect(23, hudY + 1, 84, 6);
        } else if (target == 10) {
            if (inClosingPart)
                hudY = 39;
            DrawUtil.drawClipped(g, headImage, 6, hudY, 0x30, 0x10, 16, 16);
            g.setColor(0);
            g.fillRect(24, hudY + 3, 30, 3);
            int barW = amount * 3 / 10;
            if (amount > 0 && amount < 10)
                barW += 4;
            if (amount > 0) {
                g.setColor(0xFA0516);
                g.fillRect(24, hudY + 3, barW, 3);
            }
            g.setColor(0xD0D708);
            g.drawRect(24, hudY + 2, 30, 4);
            g.setColor(0xD0D708);
            g.drawRect(23, hudY + 1, 30, 6);
        } else if (target == 11) {
            if (inClosingPart)
                hudY = 39;
            DrawUtil.drawClipped(g, headImage, 6, hudY, 0x10, 0x10, 16, 16);
            g.setColor(0);
            g.fillRect(24, hudY + 3, 84, 3);
            int barW = amount * 3 / 10;
            if (amount > 0 && amount < 10)
                barW += 4;
            if (amount > 0) {
                g.setColor(0xFA0516);
                g.fillRect(24, hudY + 3, barW, 3);
            }
            g.setColor(0xD0D708);
            g.drawRect(24, hudY + 2, 84, 4);
            g.setColor(0xD0D708);
            g.drawRect(23, hudY + 1, 84, 6);
        } else if (target == 1) {
            // On level 4, the type 1 bar still draws at 0 health on alternate calls, which makes
            // it blink. Otherwise it draws only while health is above 0. healthBlink flips on
            // every call for this case.
            if (host.currentLevel == 4) {
                // Blinks every other frame once the health is gone
                if (amount <= 0 && healthBlink[0] == 0) {
                    DrawUtil.drawClipped(g, headImage, 109, 23, 0x20, 0x10, 16, 16);
                    g.setColor(0);
                    g.fillRect(45, 29, 60, 5);
                    // Fills amount / 40 px, placed so the fill ends at x 105. Example: amount 1200
                    // fills 30 px from x 75.
                    int barW = amount / 40;
                    if (amount > 0 && amount < 40)
                        barW += 4;
                    if (amount > 0) {
                        g.setColor(0xFA0516);
                        g.fillRect(45 + (60 - barW), 29, barW, 5);
                    }
                    g.setColor(0xD0D708);
                    g.drawRect(45, 28, 60, 6);
                    g.setColor(0xD0D708);
                    g.drawRect(44, 27, 62, 8);
                } else if (amount > 0) {
                    DrawUtil.drawClipped(g, headImage, 109, 23, 0x20, 0x10, 16, 16);
                    g.setColor(0);
                    g.fillRect(45, 29, 60, 5);
                    int barW = amount / 40;
                    if (amount > 0 && amount < 40)
                        barW += 4;
                    if (amount > 0) {
                        g.setColor(0xFA0516);
                        g.fillRect(45 + (60 - barW), 29, barW, 5);
                    }
                    g.setColor(0xD0D708);
                    g.drawRect(45, 28, 60, 6);
                    g.setColor(0xD0D708);
                    g.drawRect(44, 27, 62, 8);
                }
                healthBlink[0] = healthBlink[0] == 0 ? 1 : 0;
            } else {
                DrawUtil.drawClipped(g, headImage, 109, 23, 0x20, 0x10, 16, 16);
                g.setColor(0);
                g.fillRect(45, 29, 60, 5);
                int barW = amount / 40;
                if (amount > 0 && amount < 40)
                    barW += 4;
                if (amount > 0) {
                    g.setColor(0xFA0516);
                    g.fillRect(45 + (60 - barW), 29, barW, 5);
                }
                g.setColor(0xD0D708);
                g.drawRect(45, 28, 60, 6);
                g.setColor(0xD0D708);
                g.drawRect(44, 27, 62, 8);
            }
        } else if (target == 2) {
            DrawUtil.drawClipped(g, headImage, 109, 23, 0x40, 0x10, 16, 16);
            g.setColor(0);
            g.fillRect(45, 29, 60, 5);
            int barW = amount / 40;
            if (amount > 0 && amount < 40)
                barW += 4;
            if (amount > 0) {
                g.setColor(0xFA0516);
                g.fillRect(45 + (60 - barW), 29, barW, 5);
            }
            g.setColor(0xD0D708);
            g.drawRect(45, 28, 60, 6);
            g.setColor(0xD0D708);
            g.drawRect(44, 27, 62, 8);
        } else if (target == 3 || target == 4) {
            DrawUtil.drawClipped(g, headImage, 109, 23, 0, 0x10, 16, 16);
            g.setColor(0);
            g.fillRect(45, 29, 60, 5);
            // Types 3 and 4 fill one pixel per 20 health instead of per 40, so 1200 fills the
            // whole 60 px.
            int barW = amount / 20;
            if (amount > 0 && amount < 20)
                barW += 4;
            if (amount > 0) {
                g.setColor(0xFA0516);
                g.fillRect(45 + (60 - barW), 29, barW, 5);
            }
            g.setColor(0xD0D708);
            g.drawRect(45, 28, 60, 6);
            g.setColor(0xD0D708);
            g.drawRect(44, 27, 62, 8);
        } else if (target == 5) {
            DrawUtil.drawClipped(g, headImage, 109, 23, 0x20, 0x0, 16, 16);
            g.setColor(0);
            g.fillRect(45, 29, 60, 5);
            int barW = amount / 40;
            if (amount > 0 && amount < 40)
                barW += 4;
            if (amount > 0) {
                g.setColor(0xFA0516);
                g.fillRect(45 + (60 - barW), 29, barW, 5);
            }
            g.setColor(0xD0D708);
            g.drawRect(45, 28, 60, 6);
            g.setColor(0xD0D708);
            g.drawRect(44, 27, 62, 8);
        } else if (target == 6) {
            // Type 6 differs from type 5 only in its portrait cell.
            DrawUtil.drawClipped(g, headImage, 109, 23, 0x0, 0x0, 16, 16);
            g.setColor(0);
            g.fillRect(45, 29, 60, 5);
            int barW = amount / 40;
            if (amount > 0 && amount < 40)
                barW += 4;
            if (amount > 0) {
                g.setColor(0xFA0516);
                g.fillRect(45 + (60 - barW), 29, barW, 5);
            }
            g.setColor(0xD0D708);
            g.drawRect(45, 28, 60, 6);
            g.setColor(0xD0D708);
            g.drawRect(44, 27, 62, 8);
        }
    }
}
