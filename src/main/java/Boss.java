/*
 * Runs bosses and stage props from one class, switching on a numeric type. initForType sets size,
 * health and AI mode. Each tick, update runs the type's AI routine, which picks action, state,
 * facing and the timer, walkDelay and counter values. paint then calls the type's draw routine,
 * which advances frame, queues shots, applies knockback and moves to a new state or removes the
 * boss when an animation wraps. AI and drawing therefore share state, frame, counter, cooldown and
 * hitSource, and a state set by one side is finished by the other. The sprite sheets are static
 * and must be loaded by loadImages and prepareForLevel before drawing.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The instance fields are per-boss AI and animation bookkeeping. The image arrays, random,
 * current, finished and defaultState are static and shared by all instances.
 */
public final class Boss extends Actor {
    /**
     * Named state numbers; updateType11, drawType6 and drawType11 use them, while the other
     * routines write the same values as bare numbers. Despite its name, state 10 is both the
     * recoil played while health is left and the death blink played at zero or below.
     */
    public static final int ST_IDLE = 1;
    public static final int ST_WALK = 2;
    public static final int ST_SHOOT = 3;
    public static final int ST_DIE = 10;
    public static final int ST_STUNNED = 18;
    /**
     * Action numbers used by updateType11. AC_SHOOT makes its tail end the shot through
     * scheduleAction, while AC_APPROACH and AC_RETREAT both walk with updateMovement(4, 4) in
     * state 2.
     */
    public static final int AC_SHOOT = 1;
    public static final int AC_APPROACH = 11;
    public static final int AC_RETREAT = 12;

    /**
     * state is written here directly, but drawType3 reads getState() and updateType5 calls
     * setState(); both routes are used to move between states.
     */
    public int state;
    /**
     * Sixteen shared sheets, filled by slot through loadImages and prepareForLevel. drawType7
     * reads slots 0 and 1, drawType1 2 and 3, drawType8 4, drawType9 5, drawType10 6, drawType2 7
     * and 8, drawType3 9 to 11, drawType5 12, drawType6 13 and 14, and drawType11 15.
     */
    private static Image[] sprites = new Image[16];
    /**
     * Extra overlay frames. Slots 0 to 2 load for levels 1 and 2 and feed drawBase, drawHalo,
     * drawGlow and the type 3 and 4 effects. Slot 3 loads for level 3 and is the spark strip in
     * drawType5.
     */
    private static Image[] effectFrames = new Image[4];
    /**
     * Wing strips drawn by drawWings in type 1's state 7; loaded for levels 4 and 5.
     */
    private static Image shadowImage;
    /**
     * Charge overlay sheet read by drawChargeEffect in type 2's state 14; loaded on level 6 with
     * flag 2.
     */
    private static Image shadow2Image;
    /**
     * Sheet for drawPortrait, loaded on level 6 with flag 2 together with shadow2Image.
     */
    private static Image shadow3Image;
    /**
     * Two-frame flash drawn through drawFrame, by drawFlash and by type 1's state 15 stream.
     */
    public static Image muzzleFlashImage;
    /**
     * Five-row sheet stepped by drawEffect for type 6; loaded on level 6 with flag 1.
     */
    private static Image effectImage;
    /**
     * Overlay drawn in type 6's state 11 wind-up; loaded on level 6 with flag 1.
     */
    private static Image attackImage;
    /**
     * Two stacked 19-pixel rows of stun stars drawn above the head in state 18 by the type 7, 8, 9
     * and 11 draws.
     */
    private static Image stunImage;
    /**
     * Set by takeDamage when a hit lands while health is still above zero; initForType clears it.
     */
    boolean hasBeenHit = false;
    /**
     * Hit points. takeDamage subtracts without a lower clamp, so the value can go below zero. In
     * the state 10 draws, health above 0 plays the recoil, and 0 or below plays the death blink.
     */
    int health;
    /**
     * Ticks before the AI may make a new choice. update decrements it after the AI has run, and
     * most branches act only when it reads 0.
     */
    int timer;
    /**
     * Ticks during which the timer fallbacks may not start a walk; update counts it down alongside
     * timer and clamps it at 0.
     */
    int walkDelay;
    /**
     * Loop counter for triggerAttack and scheduleAction, and the shot-loop count in drawType8
     * state 3. The AI zeroes it when it starts an attack so the count begins fresh.
     */
    private int counter = 0;
    /**
     * Used only by the type 12 branch of chasePlayer, to mark that the boss has come well inside
     * the screen and fired its entry shot.
     */
    private boolean inView = false;
    /**
     * Which behaviour the current state belongs to. The tail of each AI routine uses action
     * together with the state to pick the movement and the follow-up state.
     */
    public int action = 0;
    /**
     * Records which distance band made the last choice. When a band is entered from a different
     * one, the AI zeroes timer so it decides at once instead of waiting out the old band's timer.
     */
    private int attackSlot = 0;
    /**
     * Set by each AI routine to match the player's facing before it calls collideWith. On a hit,
     * collideWith moves the boss to the player's posX plus this value if the map allows that move.
     */
    private int knockbackOffset = 0;
    /**
     * Set by updateType10 when the state 3 lunge reaches the player; drawType10 turns it into the
     * held state 19 when the lunge's frame wraps, then clears it.
     */
    private boolean grabbing = false;
    /**
     * Set when a prop in state 0 is struck. spawnEffect consumes it, so the prop fires one stage
     * effect per wake.
     */
    public boolean awake = false;
    /**
     * Read by the state 5 draws: while true, the boss plays one pushed frame and then switches to
     * state 10 with hitSource 1. Those branches clear it again.
     */
    public boolean charging = false;
    /**
     * Nonzero makes the state 10 recoil slide the boss back over its first frames. The charge sets
     * 1, and drawHitReaction stores the player's state 14 or 17 here; the recoil clears it when it
     * ends.
     */
    private int hitSource = 0;
    /**
     * When true, the fallback hit reaction also draws the Effect.images[24] spark; it is cleared
     * when that reaction returns to idle.
     */
    public boolean hitSpark = false;
    /**
     * Frame counter shared by drawFrame (0 and 1), drawChargeEffect and drawEffect (0 to 4). It
     * runs independently of frame, and whichever routine runs next continues from the value the
     * last one left.
     */
    int overlayFrame = 0;
    int stepCount = 0;
    int hitCount = 0;  // attacks before retreating
    private boolean exiting = false;
    /**
     * Ticks during which the contact check against the player is skipped. The state 10 draws
     * refresh it on every frame, and update counts it down to 0.
     */
    private int cooldown = 0;
    // selects which AI branch updateType1 runs
    public int attackType = 0;
    /**
     * Read only by updateType2. While false, a type 2 boss still runs its contact check but makes
     * no choices and does not move.
     */
    public boolean active = true;
    /**
     * One generator shared by every boss for the AI's rolls.
     */
    private static final Random random = new Random();
    /**
     * Holds the last type 7 to 14 boss that took damage, stored by takeDamage. The StageController
     * constructor first sets it to a Boss with no stage.
     */
    public static Boss current;
    /**
     * Checked by update only for type 2; while true, updateType2 is skipped, so that boss neither
     * checks contact nor moves.
     */
    public boolean paused;
    private static byte defaultState = 2;
    /**
     * Static, so it is shared by every instance. While it is true, paint skips checkDefeat for all
     * of them.
     * Static, so setting it on one boss's death is seen through every Boss instance.
     */
    public static boolean finished = false;
    /**
     * One-shot guard for updateType1's level 5 trigger, so the popup is raised once per boss.
     */
    boolean sceneFlagSet = false;
    /**
     * Step of drawPortrait's animation, 0 to 3.
     */
    int portraitFrame = 0;
    boolean stunned = false;
    /**
     * Loop threshold handed to triggerAttack or scheduleAction. It holds 1 or 2 for short attacks,
     * or fixed values such as 2, 3, 4 and 5 for dashes. updateType2 uses it instead as a toggle
     * between an attack and a walk away.
     */
    int burst = 0;
    /** Added to posY for the depth order in which the stage paints the enemies. */
    public int sortOffset = 0;
    /** Set to 10, together with health 0, by the stage's closing script. */
    int countdown;
    /** Type 14 clears collidable and sets flying when it takes off in updateType9. */
    boolean collidable = true;
    boolean flying = false;

    /**
     * Builds a Boss without a stage. Only the StageController constructor uses it, to fill
     * current.
     */
    public Boss() {
    }

    /**
     * Stores the stage that every later call reads. The instance still needs initForType before it
     * can update or paint.
     */
    public Boss(StageController stage) {
        this.stage = stage;
        // current is replaced on each construction. It is non-null from here on, but it points to
        // a Boss without a stage until takeDamage stores a real one.
        current = new Boss();
    }

    /**
     * Prepares the instance for a new kind. setType runs first so the size chain below reads the
     * new type. super.init runs last, after width and height are set. Every AI field is cleared,
     * so leftover timers, actions and flags from a previous use do not carry over.
     */
    public final void initForType(int enemyType, int posX, int posY, int side) {
        setType(enemyType);
        // Props (50 to 100) start in state 0, written directly, in which paint draws their first
        // region until they are hit. All other types start in state 1 through setState, which also
        // resets frame.
        if ((enemyType < 50) || (enemyType > 100)) {
            setState(1);
        } else {
            state = 0;
        }
        // finished is static, so initialising any boss clears the flag that a defeated type 2 or
        // type 6 boss set for every instance. paint's checkDefeat then runs again.
        finished = false;
        hasBeenHit = false;
        attackType = 0;
        hitSource = 0;
        awake = false;
        charging = false;
        exiting = false;
        grabbing = false;
        attackSlot = 0;
        action = 0;
        inView = false;
        timer = 0;
        walkDelay = 0;
        hitSpark = false;
        overlayFrame = 0;
        stepCount = 0;
        hitCount = 0;
        cooldown = 0;
        knockbackOffset = 0;
        paused = false;
        defaultState = 2;

        // Size and health by type. Type 20 and any unlisted type keep whatever health the instance
        // already had. Types 3 and 4 also set attackType 2 and 1, which choose the drawType3
        // effects and shots.
        if (type == 1) {
            this.width = 40;
            this.height = 40;
            this.health = 2400;
        } else if (type == 2) {
            this.width = 40;
            this.height = 40;
            this.health = 2400;
        } else if (type == 3) {
            attackType = 2;
            this.width = 40;
            this.height = 40;
            this.health = 1200;
        } else if (type == 4) {
            attackType = 1;
            this.width = 40;
            this.height = 40;
            this.health = 1200;
        } else if (type == 5) {
            this.width = 30;
            this.height = 30;
            this.health = 2400;
        } else if (type == 6) {
            this.width = 30;
            this.height = 30;
            this.health = 2400;
        } else if (type == 7 || type == 12) {
            this.width = 30;
            this.height = 30;
            this.health = 200;
        } else if (type == 8) {
            this.width = 30;
            this.height = 30;
            this.health = 260;
        } else if (type == 9 || type == 13 || type == 14) {
            this.width = 30;
            this.height = 30;
            this.health = 260;
        } else if (type == 10) {
            this.width = 30;
            this.height = 30;
            this.health = 100;
        } else if (type == 11) {
            this.width = 40;
            this.height = 40;
            this.health = 260;
        } else if (type == 20) {
            this.width = 30;
            this.height = 30;
        } else if ((type >= 50) && (type <= 53)) {
            if (type == 50) {
                this.width = 34;
                this.height = 26;
                this.health = 10;
            } else if (type == 51) {
                this.width = 29;
                this.height = 28;
                this.health = 10;
            } else if (type == 52) {
                this.width = 22;
                this.height = 36;
                this.health = 10;
            } else if (type == 53) {
                this.width = 28;
                this.height = 15;
                this.health = 10;
            }
        } else if (type == 62) {
            this.width = 45;
            this.height = 49;
            this.health = 10;
        }

        // Runs after width, height and health are set, with no image argument, since the draw
        // routines use the static sheets.
        super.init(null, posX, posY, side);
    }

    /**
     * A flag of -1 loads only the muzzle-flash image, plus the level 5 sprite handled below. Any
     * other value also fills the shared sprite slots. A slot that is already loaded is never
     * reloaded, so repeated calls are cheap.
     */
    public static final void loadImages(int flag) {
        if (flag != -1) {
            // Slots 0, 1, 4, 5, 6 and 15 and stunImage serve drawType7, drawType8, drawType9,
            // drawType10 and drawType11, the smaller bosses.
            if (sprites[0] == null) {
                sprites[0] = DrawUtil.loadImage("/1201.png");
            }
            if (sprites[1] == null) {
                sprites[1] = DrawUtil.loadImage("/1202.png");
            }

            if (sprites[4] == null) {
                sprites[4] = DrawUtil.loadImage("/1205.png");
            }
            if (sprites[5] == null) {
                sprites[5] = DrawUtil.loadImage("/1206.png");
            }
            if (sprites[6] == null) {
                sprites[6] = DrawUtil.loadImage("/1207.png");
            }

            if (sprites[15] == null) {
                sprites[15] = DrawUtil.loadImage("/1216.png");
            }

            if (stunImage == null) {
                stunImage = DrawUtil.loadImage("/1303.png");
            }
        }
        // loaded only if never loaded before
        if (muzzleFlashImage == null) {
            muzzleFlashImage = DrawUtil.loadImage("/xg001.png");
        }
        // With flag -1 only the flash loads above, so on level 5 the slot 5 sheet for drawType9 is
        // loaded here as well. With any other flag slot 5 was already loaded in the block above.
        if ((flag == -1) && ((canvas.currentLevel == 5) &&
                (sprites[5] == null))) {
            sprites[5] = DrawUtil.loadImage("/1206.png");
        }
    }

    /**
     * Drops the shared references so the images can be collected. It clears every sprite slot,
     * stunImage, shadowImage, muzzleFlashImage and effectFrames. Both load routines test for null,
     * so a later call reloads what is needed.
     */
    public static void releaseImages() {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        stunImage = null;
        shadowImage = null;
        muzzleFlashImage = null;
        for (int i = 0; i < effectFrames.length; i++) {
            effectFrames[i] = null;
        }
    }

    /**
     * Each level loads its own set of images, and every branch leaves through load. Levels 1 and
     * 2 share one set, and levels 4 and 5 share another. Any level other than 1 to 6 loads nothing.
     */
    public static void prepareForLevel(int level, int flag) {
        // The labelled block lets each branch leave with break load. Levels 1 and 2 fail both
        // outer tests and fall through to the shared loads at the end. Levels 4 and 5 fall out of
        // their tests into the shared 4 and 5 loads.
        load:
        {
            if (level != 1) {
                if (level != 2) {
                    // Level 3: slot 12 is drawType5's sheet, and effectFrames[3] is its spark
                    // strip.
                    if (level == 3) {
                        if (sprites[12] == null)
                        {
                            sprites[12] = DrawUtil.loadImage("/1213.png");
                        }
                        if (effectFrames[3] == null)
                        {
                            effectFrames[3] = DrawUtil.loadImage("/1004.png");
                        }
                        break load;
                    }

                    // Level 4 fails this test and level 5 fails the next. Both skip the level 6
                    // block and reach the shared loads for levels 4 and 5.
                    if (level != 4) {
                        if (level != 5) {
                            if (level == 6) {
                                // For level 6 the second argument picks the set. A value of 1 loads
                                // the xg002/xg003 pair and slots 13 and 14. A value of 2 loads the
                                // shadows and slots 7 and 8. Any other value loads nothing.
                                if (flag != 1) {
                                    if (flag == 2) {
                                        if (shadow2Image == null) {
                                            shadow2Image = DrawUtil.loadImage("/shadow2.png");
                                        }
                                        if (shadow3Image == null) {
                                            shadow3Image =
                                                    DrawUtil.loadImage("/shadow3.png");
                                        }
                                        if (sprites[7] == null)
                                        {
                                            sprites[7] = DrawUtil.loadImage("/1208.png");
                                        }
                                        if (sprites[8] == null)
                                        {
                                            sprites[8] = DrawUtil.loadImage("/1209.png");
                                        }
                                    }
                                } else {
                                    if (effectImage == null) {
                                        effectImage = DrawUtil.loadImage("/xg002.png");
                                    }
                                    if (attackImage == null) {
                                        attackImage = DrawUtil.loadImage("/xg003.png");
                                    }
                                    if (sprites[13] == null)
                                    {
                                        sprites[13] = DrawUtil.loadImage("/1214.png");
                                    }
                                    if (sprites[14] == null)
                                    {
                                        sprites[14] = DrawUtil.loadImage("/1215.png");
                                    }
                                }
                            }
                            break load;
                        }
                    }

                    // levels 4 and 5
                    if (sprites[2] == null)
                    {
                        sprites[2] = DrawUtil.loadImage("/1203.png");
                    }

                    if (sprites[3] == null) {
                        sprites[3] = DrawUtil.loadImage("/1204.png");
                    }
                    if (shadowImage == null)
                    {
                        shadowImage = DrawUtil.loadImage("/shadow.png");
                    }

                    break load;
                }
            }
            // levels 1 and 2
            if (sprites[9] == null)
            {
                sprites[9] = DrawUtil.loadImage("/1210.png");
            }
            if (sprites[10] == null)
            {
                sprites[10] = DrawUtil.loadImage("/1211.png");
            }
            if (sprites[11] == null)
            {
                sprites[11] = DrawUtil.loadImage("/1212.png");
            }
            if (effectFrames[0] == null)
            {
                effectFrames[0] = DrawUtil.loadImage("/1001.png");
            }
            if (effectFrames[1] == null) {
                effectFrames[1] = DrawUtil.loadImage("/1002.png");
            }
            if (effectFrames[2] == null)
            {
                effectFrames[2] = DrawUtil.loadImage("/1003.png");
            }
        }
    }

    /**
     * A hit lands only while health is above zero, so a boss already at zero or below ignores
     * further damage, and one hit can take it below zero. Types 7 to 14 also become the static
     * current. The state change is left to the caller and to checkDefeat in paint.
     */
    public final void takeDamage(int amount) {
        if (health > 0) {
            hasBeenHit = true;
            if (type >= 7 && type <= 14) {
                current = this;
            }
            health -= amount;
        }
    }

    /**
     * Wakes a prop (types 50 to 53) struck by a Player2 attack. The attack is player state 15, 14
     * or 16, or state 13 from frame 4 on. With the player facing 2, the player's posX must be more
     * than 5 left of the prop; with any other facing, more than 5 right. Example: player posX 100
     * facing 2 and prop posX 110 passes, since 105 < 110.
     */
    public final void checkHit(Player2 other) {
        if ((type == 50 || type == 51 || type == 52 || type == 53)
                && (other.state == 13 && other.frame >= 4 || other.state == 15 || other.state == 14
                        || other.state == 16)
                && touches(other, 0, 0)) {
            if (other.facing == 2) {
                if (other.posX + 5 < posX) {
                    // awake is raised only on the transition out of state 0, so a prop already in
                    // state 1 does not fire its effect a second time.
                    if (state == 0) {
                        awake = true;
                    }
                    state = 1;
                }
            } else if (other.posX - 5 > posX) {
                if (state == 0) {
                    awake = true;
                }
                state = 1;
            }
        }
    }

    /** Clears the type before the entity goes back to the pool, so its next owner starts blank. */
    public final void reset() {
        setType(0);
    }

    /**
     * Asks the stage to release this enemy. The draws call it when a death blink ends, a walk-off
     * finishes or a prop scrolls more than 50 pixels left of cameraLeft.
     */
    public final void removeFromWorld() {
        stage.releaseEnemy(this);
    }

    /**
     * Resets the frame before storing the state, so the new animation starts at its first frame.
     * Code that writes state directly, as drawType3, drawType10 and checkDefeat do, keeps the
     * current frame.
     */
    public final void setState(int newState) {
        resetFrame();
        state = newState;
    }

    public final int getState() {
        return state;
    }

    /**
     * True once the boss is clear of the screen: posX + 45 maps left of screen x 0, or posX maps
     * more than 5 right of canvas.screenW. Example: with screen width 240, a posX that maps to 246
     * gives true, and one that maps to 245 does not.
     */
    public final boolean isOutOfView() {
        return stage.toScreenX(posX + 45) < 0 || stage.toScreenX(posX) > canvas.screenW + 5;
    }

    /**
     * Stricter than the opposite of isOutOfView: the whole width must lie strictly between 0 and
     * canvas.screenW. A boss partly over either edge is therefore neither on screen nor out of
     * view. Example: screen x -10 with width 30 fails both tests.
     */
    public final boolean isOnScreen() {
        return stage.toScreenX(posX) > 0
                && stage.toScreenX(posX + width) < canvas.screenW;
    }

    // Counts first frames; once the count reaches the threshold, switches to the new state and action.
    private void triggerAttack(int threshold, int newState, int newAction) {
        if (frame != 0)
            return;
        // counter is compared before it is incremented. Starting from 0 with threshold 1, the
        // first loop sees 0 and counts to 1, and the second sees 1 and switches, leaving counter
        // at 1. Unlike scheduleAction, timer is left running.
        if (counter == threshold)
        {
            action = newAction;
            setState(newState);
            resetMotion();
            counter = 0;
        }
        counter++;
    }

    /**
     * triggerAttack for the AI routines that schedule a follow-up state: a switch to ST_IDLE
     * also clears timer, so a new choice is made at once.
     * This only acts when frame is 0, so counter counts animation loops, not ticks. With threshold = 2
     * and counter starting at 0, it fires on the third loop. After each firing counter is 0 and
     * then incremented to 1, so later firings come every second loop.
     */
    private void scheduleAction(int threshold, int newState, int newAction) {
        if (frame == 0) {
            if (counter == threshold) {
                action = newAction;
                setState(newState);
                // Tested after setState, so only a switch to state 1 clears timer; a switch to any
                // other state keeps the running timer.
                if (getState() == ST_IDLE) {
                    timer = 0;
                }
                resetMotion();
                counter = 0;
            }
            counter++;
        }
    }

    /**
     * Steers so that the boss's bottom edge meets the player's posY + 30. Above that line it sets
     * movingDown, below it movingUp, and exactly on it both flags are left unchanged. Example:
     * boss posY 60 and height 30 against player posY 100 gives 90 < 130, so it moves down.
     * updateMovement reads and clears the flags.
     */
    private void walkTowardPlayerRow()
    {
        if (posY + height < stage.player.posY + 30)
        {
            movingUp = false;
            movingDown = true;
        } else if ((posY + height > stage.player.posY
                + 30))
        {
            movingDown = false;
            movingUp = true;
        }
    }

    /**
     * Turns only when the spans do not overlap: facing 1 when the player's right edge is left of
     * posX, and facing 2 when the player's left edge is right of posX + width. While they overlap
     * the facing is kept, so facing 1 points left and facing 2 points right.
     */
    public final void faceTarget() {
        if (stage.player.posX + stage.player.width < posX) {
            facing = 1;
        } else if (stage.player.posX > posX + width) {
            facing = 2;
        }
    }

    /**
     * Mirror of faceTarget with non-strict bounds, so a player whose edge exactly touches the boss
     * still turns it away. While they overlap the facing is kept.
     */
    public final void faceAway() {
        if (stage.player.posX + stage.player.width <= posX) {
            facing = 2;
        } else if (stage.player.posX >= posX + width) {
            facing = 1;
        }
    }

    /** Turns the boss to the other facing. */
    public final void reverse() {
        facing = facing == 2 ? 1 : 2;
    }

    /**
     * True while the other actor lies within d pixels on every side of this one (the boxes overlap
     * once this box is widened by d). A negative d asks for that much overlap.
     */
    private final boolean isNear(Actor other, int d) {
        return touches(other, d, d);
    }

    /** True while the two vertical spans overlap, this one widened by dy above and below. */
    private final boolean overlapsVertically(Actor other, int dy) {
        return posY - dy < other.posY + other.height && other.posY < posY + height + dy;
    }

    /** True while the two horizontal spans overlap, this one widened by dx on each side. */
    private final boolean overlapsHorizontally(Actor other, int dx) {
        return posX - dx < other.posX + other.width && other.posX < posX + width + dx;
    }

    /** True when a step of n pixels away from the other actor runs into a map object. */
    private final boolean isRetreatBlocked(Actor other, int n) {
        // dx points away from the other actor: +n when the other lies to the left, -n otherwise.
        // Example: other.posX 50, posX 80 and n 30 test a move of +30 against the map.
        int dx = other.posX < posX ? n : -n;
        return stage.collidesWithMap(this, posX, posY, width, height, dx, 0);
    }

    /** The muzzle flash in front of a 40-wide boss, where drawType1 draws it in state 15. */
    private final void drawFlash(Graphics g, int x, int y) {
        if (facing == 2) {
            drawFrame(g, muzzleFlashImage, x + 38, y + 11);
        } else {
            drawFrame(g, muzzleFlashImage, x - 17, y + 11);
        }
    }

    /**
     * Queues a new ImageBank built from the source, kind, side, speed and world position as a
     * stage overlay. Most draws call this on one chosen frame, so a loop queues one shot there.
     */
    private final void spawnBullet(Actor source, int kind, int side, int speed, int x, int y) {
        stage.addOverlay(new ImageBank(source, kind, side, speed, x, y));
    }

    /**
     * Same as spawnBullet with a delay passed on to ImageBank. Only drawType5's state 11 uses it,
     * with delays 9, 6 and 4.
     */
    private final void spawnBulletAt(Actor source, int kind, int side, int speed,
                                     int x, int y,
                                     int delay) {
        stage.addOverlay(new ImageBank(source, kind, side, speed, x, y, delay));
    }


    /**
     * While the boss is not exiting and a type 17 player overlaps it, the whole update returns
     * early. The AI and the timers then freeze for that frame, even on frames that deal no damage.
     */
    public final void update() {
        // An exiting boss skips the player state 17 check entirely, so a type 1 boss walking off
        // after its level 4 defeat cannot be held or hurt by it.
        if (!exiting) {
            if ((type >= 1) && (type < 20)) {
                // The player's box is tested with margins of 15 and 5, so the check reaches a
                // little beyond contact. State 10 is excluded so a recoiling or dying boss is not
                // caught again. Health of exactly 0 still passes the health >= 0 test.
                if (touches(
                        stage.player, 15, 5) && (stage.player.state == 17) && ((state != 10) && (health >= 0))) {
                    facing = stage.player.posX > posX ? 2 : 1;
                    int extraDamage = 0;
                    // Damage lands only while the player is on frame 1; the other frames of player
                    // state 17 just hold the boss and skip its AI.
                    if (
                            (stage.player.state == 17) && (stage.player.frame == 1)) {
                        setState(5);
                        int dmg;
                        // Types 1 to 6 lose 100 to 120 and types 7 to 19 lose 180 to 200, both
                        // rolled with DrawUtil.randomInt.
                        if (type >= 1
                                && type <= 6) {
                            dmg = DrawUtil.randomInt(100, 120);
                        } else {
                            dmg = DrawUtil.randomInt(180, 200);
                        }

                        takeDamage(dmg);
                    }
                    return;
                }
            } else if (
                    ((type >= 50) && (type <= 53)) &&
                            (touches(
                                    stage.player, 15, 5)) && (stage.player.state == 17)
                            && (state != 10)) {
                facing = stage.player.posX > posX ? 2 : 1;
                if (
                        (stage.player.state == 17) && (stage.player.frame == 1)) {
                    if (state == 0) {
                        awake = true;
                    }
                    state = 1;
                }
                return;
            }
        }
        // Dispatch to the type's AI. Types 20, 50 to 53 and 62 have no case, so they do only what
        // paint does.
        switch (type) {
            case 1:
                updateType1(stage.player);
                break;
            case 2: {
                if (!paused) {
                    updateType2(stage.player);
                }
                break;
            }
            case 3: {
                updateType3(stage.player);
                break;
            }
            case 4: {
                updateType4(stage.player);
                break;
            }
            case 5: {
                updateType5(stage.player);
                break;
            }
            case 6: {
                updateType6(stage.player);
                break;
            }
            case 7:
            case 12: {
                chasePlayer(stage.player);
                break;
            }
            case 8: {
                chooseAction(stage.player);
                break;
            }
            case 9:
            case 13:
            case 14: {
                updateType9(stage.player);
                break;
            }
            case 10: {
                updateType10(stage.player);
                break;
            }
            case 11: {
                updateType11(stage.player);
                break;
            }
        }
        // The countdowns tick after the AI has run, so a timer set to 10 this tick reads 9 at the
        // next AI call. Values below zero are put back to 0.
        if (timer > 0) {
            --timer;
        } else {
            timer = 0;
        }
        if (walkDelay > 0) {
            --walkDelay;
        } else {
            walkDelay = 0;
        }
        if (cooldown > 0) {
            --cooldown;
        } else {
            cooldown = 0;
        }
    }

    /**
     * Forces state 10 for types 1 to 20 at or below zero health. It writes the field directly, so
     * the frame is kept, and the state 10 draw then plays the death blink because health is not
     * above 0. Exiting bosses are skipped, which keeps a defeated type 1 boss on level 4 walking
     * instead of dying again.
     */
    private final void checkDefeat() {
        if (!exiting) {
            if ((type >= 1) && (type <= 20)) {
                if (health <= 0) {
                    state = 10;
                }
            }
        }
    }

    /**
     * Runs checkDefeat first so a killed boss is drawn in its death state on the same call, then
     * maps the world position to the screen once. Drawing has side effects: the draw routines
     * advance frames, switch states, queue shots, move the boss and remove it. Props 50 to 53 and
     * 62 are drawn inline here.
     */
    public final void paint(Graphics g) {
        if (!finished) {
            checkDefeat();
        }
        int x = stage.toScreenX(posX);
        int y = stage.toScreenY(posY);
        // Types sharing a routine: 7 and 12 use drawType7, 9, 13 and 14 use drawType9, and 3 and 4
        // use drawType3.
        if ((type != 7) && (type != 12)) {
            if (type == 1) {
                drawType1(g, x, y);
            } else if (type == 8) {
                drawType8(g, x, y);
            } else if (type == 2) {
                drawType2(g, x, y);
            } else if ((type != 9) && ((type != 13) && (type != 14))) {
                if (type == 10) {
                    drawType10(g, x, y);
                } else if ((type != 3) && (type != 4)) {
                    if (type == 5) {
                        drawType5(g, x, y);
                    } else if (type == 6) {
                        drawType6(g, x, y);
                    } else if (type == 11) {
                        drawType11(g, x, y);
                    } else if (type == 20) {
                        // Type 20 paints the player in its place and then copies the player's
                        // position, so this entity tracks the player each frame.
                        stage.player.paint(g);
                        posX = stage.player.posX;
                        posY = stage.player.posY;
                    }
                    else if (type == 50) {
                        // State 0 draws the unbroken half of the image. State 1 fires the wake
                        // effect once, shows the broken half on frames 0 to 2 and then only on
                        // even frames up to 8 as a blink, and is released when the frame wraps.
                        if (state == 0) {
                            DrawUtil.drawRegion(g, Effect.images[0],
                                    x, y, 0, 0, 34, 26);
                        } else if (state == 1) {
                            spawnEffect(0, 20);
                            if (frame <= 2) {
                                DrawUtil.drawRegion(g,
                                        Effect.images[0], x,
                                        y, 34, 0, 34, 26);
                            } else if (frame <= 8
                                    && frame % 2 == 0) {
                                DrawUtil.drawRegion(g,
                                        Effect.images[0], x,
                                        y, 34, 0, 34, 26);
                            }
                            advanceFrame(8);
                            if (frame == 0) {
                                // On the wrap, a roll of DrawUtil.randomInt(54, 62) places a
                                // pooled stage effect 6 right and 16 below the prop when the roll
                                // is 55 to 61 and the prop is below screen y 80.
                                int drop =
                                        DrawUtil.randomInt(54, 62);
                                if (drop >= 55 && drop <= 61 && stage.toScreenY(
                                        posY) > 80) {
                                    stage.acquireEffect()
                                            .init(drop, posX
                                                    + 6, posY + 16, 0);
                                }
                                removeFromWorld();
                            }
                        }
                        // Props scrolled more than 50 pixels left of cameraLeft are released
                        // whatever their state.
                        if (posX < stage.cameraLeft - 50) {
                            removeFromWorld();
                        }
                    } else if (type == 51) {
                        if (state == 0) {
                            DrawUtil.drawRegion(g, Effect.images[1],
                                    x, y, 0, 0, 29, 28);
                        } else if (state == 1) {
                            spawnEffect(0, 15);
                            if (frame <= 2) {
                                DrawUtil.drawRegion(g,
                                        Effect.images[1], x,
                                        y, 29, 0, 29, 28);
                            } else if (frame <= 8
                                    && frame % 2 == 0) {
                                DrawUtil.drawRegion(g,
                                        Effect.images[1], x,
                                        y, 29, 0, 29, 28);
                            }
                            advanceFrame(8);
                            if (frame == 0) {
                                int drop =
                                        DrawUtil.randomInt(54, 62);
                                if (drop >= 55 && drop <= 61 && stage.toScreenY(
                                        posY) > 80) {
                                    stage.acquireEffect()
                                            .init(drop, posX
                                                    + 6, posY + 16, 0);
                                }
                                removeFromWorld();
                            }
                        }
                        if (posX < stage.cameraLeft - 50) {
                            removeFromWorld();
                        }
                    } else if (type == 52) {
                        if (state == 0) {
                            DrawUtil.drawRegion(g, Effect.images[2],
                                    x, y, 0, 0, 22, 36);
                        } else if (state == 1) {
                            spawnEffect(0, 10);
                            if (frame <= 2) {
                                DrawUtil.drawRegion(g,
                                        Effect.images[2], x,
                                        y, 22, 0, 22, 36);
                            } else if (frame <= 8
                                    && frame % 2 == 0) {
                                DrawUtil.drawRegion(g,
                                        Effect.images[2], x,
                                        y, 22, 0, 22, 36);
                            }
                            advanceFrame(8);
                            if (frame == 0) {
                                int drop =
                                        DrawUtil.randomInt(54, 62);
                                // Type 52 keeps only rolls 57 and 58.
                                if (drop >= 57 && drop <= 58 && stage.toScreenY(
                                        posY) > 80) {
                                    stage.acquireEffect()
                                            .init(drop, posX
                                                    + 6, posY + 16, 0);
                                }
                                removeFromWorld();
                            }
                        }
                        if (posX < stage.cameraLeft - 50) {
                            removeFromWorld();
                        }
                    } else if (type == 53) {
                        if (state == 0) {
                            DrawUtil.drawRegion(g, Effect.images[3],
                                    x, y, 0, 0, 28, 15);
                        } else if (state == 1) {
                            spawnEffect(-2, 14);
                            if (frame <= 2) {
                                DrawUtil.drawRegion(g,
                                        Effect.images[3], x,
                                        y, 28, 0, 28, 15);
                            } else if (frame <= 8
                                    && frame % 2 == 0) {
                                DrawUtil.drawRegion(g,
                                        Effect.images[3], x,
                                        y, 28, 0, 28, 15);
                            }
                            advanceFrame(8);
                            if (frame == 0) {
                                int drop =
                                        DrawUtil.randomInt(54, 62);
                                // Type 53 tests world posY above 85 instead of a screen y, and
                                // places the effect only 6 below posY to suit its 15-pixel height.
                                if (drop >= 55 && drop <= 61 && posY > 85) {
                                    stage.acquireEffect()
                                            .init(drop, posX
                                                    + 6, posY + 6, 0);
                                }
                                removeFromWorld();
                            }
                        }
                        if (posX < stage.cameraLeft - 50) {
                            removeFromWorld();
                        }
                    } else if (type == 62) {
                        // Type 62 is a single still image with no state; it only leaves by
                        // scrolling off the left.
                        g.drawImage(Effect.images[10],
                                x, y, 0);
                        if (posX < stage.cameraLeft - 50) {
                            removeFromWorld();
                        }
                    }
                } else {
                    drawType3(g, x, y);
                }
            } else {
                drawType9(g, x, y);
            }
        } else {
            drawType7(g, x, y);
        }
    }

    // Fires once after being woken, on the side the player faces.
    private final void spawnEffect(int offsetLeft, int offsetRight) {
        // Which offset is used depends on the player's facing, not the prop's. awake is cleared
        // even if the player's facing is neither 1 nor 2, so a wake fires at most once.
        if (awake) {
            if (stage.player.facing == 2) {
                stage.fireBullet(1, posX + offsetLeft, posY);
            } else if (stage.player.facing == 1) {
                stage.fireBullet(1, posX + offsetRight, posY);
            }
            awake = false;
        }
    }

    /**
     * Builds an 18 by 10 strike box on the player, 10 pixels ahead when facing 2 or at posX when
     * facing 1, and tests it against the hit box the caller has just set on the boss. On overlap
     * the boss turns toward the player, enters state 5 and may take damage. It is then moved
     * relative to the player by knockbackOffset if the map allows.
     */
    private final void collideWith(Player2 other) {
        if (other.facing == 2) {
            other.hitX = other.posX + 10;
            other.hitY = other.posY + 5;
            other.hitW = 18;
            other.hitH = 10;
        } else if (other.facing == 1) {
            other.hitX = other.posX;
            other.hitY = other.posY + 5;
            other.hitW = 18;
            other.hitH = 10;
        }
        if (intersects(hitX, hitY, hitW, hitH, other.hitX, other.hitY,
                other.hitW, other.hitH)) {
            // The facing is set opposite to the player's, so the boss ends up facing the player
            // who hit it.
            facing = other.facing == 2 ? 1 : 2;
            int extraDamage = 0;
            // Player state 17 hurts only on frame 1, for 100 to 150. Any other overlapping state
            // raises the shared Player2.isHolding flag, puts the player into state 2 and hurts
            // according to the player's frame as read after that call: 40 to 50 on frame 2, 30 to
            // 40 on frame 9.
            if (other.state == 17) {
                if (other.frame == 1) {
                    setState(5);
                    takeDamage(DrawUtil.randomInt(100, 150));
                }
            } else {
                Player2.isHolding = true;
                setState(5);
                other.setState(2);
                if (other.frame == 2) {
                    takeDamage(DrawUtil.randomInt(40, 50));
                } else if (other.frame == 9) {
                    takeDamage(DrawUtil.randomInt(30, 40));
                }
            }

            // knocked back unless the new position is blocked
            if (!stage.collidesWithMap(this, posX, posY, width,
                    height, knockbackOffset, 0)) {
                // Example: a player at posX 100 with knockbackOffset 22 places the boss at posX
                // 122, on the far side of the player.
                posX = other.posX + knockbackOffset;
            }
        }
    }

    /**
     * AI for types 7 and 12. Both first run the contact check unless cooldown is running, and make
     * no choice while stunned. Type 7 picks between backing off, lining up and shooting by
     * distance. Type 12 walks in, fires once when it first gets well inside the screen, and is
     * released once it leaves the screen again.
     */
    private void chasePlayer(Player2 other) {
        // Returning in state 10 leaves the recoil or death draw in full control, contact check
        // included.
        if (getState() == 10) {
            return;
        }

        // The boss's 10 by 20 hurt box sits on the edge the player's facing points toward.
        // knockbackOffset is set so the knockback pushes the boss past the player.
        if (cooldown <= 0) {
            if (other.facing == 2) {
                hitX = posX;
                hitY = posY;
                hitW = 10;
                hitH = 20;
                knockbackOffset = 22;
                collideWith(other);
            } else {
                hitX = posX + 16;
                hitY = posY;
                hitW = 10;
                hitH = 20;
                knockbackOffset = -22;
                collideWith(other);
            }
        }

        // A stunned boss can still be hit above, but makes no AI choices.
        if (getState() == 18) {
            return;
        }

        if (type == 7) {
            // Off screen, type 7 turns toward the player and walks every 10 ticks: straight ahead
            // when DrawUtil.randomInt(1, 3) returns 1, otherwise also heading for the player's
            // row.
            if (isOutOfView()) {
                action = 11;
                faceTarget();
                if (timer == 0) {
                    setState(2);
                    if (DrawUtil.randomInt(1, 3) == 1) {
                        resetMotion();
                    } else {
                        walkTowardPlayerRow();
                    }
                    timer = 10;
                }
            } else {
                // Close-range choices are considered on about one update in three. The boss's
                // bottom must be no lower than the player's, the player must not be type 4, and
                // the player's stateTimer must have run out.
                if (Math.abs(random.nextInt()) % 3 == 0 && posY + height <= other.posY + other.height && other.state != 4 && other.stateTimer <= 0) {
                    if (touches(other, -4, -25)) {
                        if (attackSlot != 1) {
                            timer = 0;
                        }
                        attackSlot = 1;
                        if (timer == 0) {
                            // choice 0 walks off as action 12 with facing 2 turned to 1, and
                            // choice 1 walks as action 12 toward the player's row. Choices 2 to 4
                            // start the state 3 shot with a burst of 1 or 2 loops. All three set a
                            // random walkDelay of 0 to 15.
                            int choice = Math.abs(random.nextInt()) % 5;
                            if (choice == 0) {
                                action = 12;
                                facing = facing == 2
                                        ? 1
                                        : facing;
                                setState(2);
                                counter = 0;
                                timer = 15;
                                walkDelay = DrawUtil.randomInt(0, 15);
                            } else if (choice == 1) {
                                action = 12;
                                walkTowardPlayerRow();
                                setState(2);
                                counter = 0;
                                timer = 15;
                                walkDelay = DrawUtil.randomInt(0, 15);
                            } else if (choice >= 2) {
                                action = 1;
                                faceTarget();
                                setState(3);
                                counter = 0;
                                timer = 20;
                                burst = DrawUtil.randomInt(1, 2);
                                walkDelay = DrawUtil.randomInt(0, 15);
                            }
                        }
                    } else {
                        // Middle band up to 250 pixels. Unless the boss is retreating as action
                        // 12, it walks straight at the player, deciding again every 10 ticks.
                        if (touches(other, 250, -25)) {
                            if (action != 12) {
                                if (attackSlot != 2) {
                                    timer = 0;
                                }
                                attackSlot = 2;
                                action = 11;
                                faceTarget();
                                resetMotion();
                                if (timer == 0) {
                                    setState(2);
                                    timer = 10;
                                }
                            }
                        }
                    }
                }

                // Fallback when no band set a timer. The walk starts only once walkDelay has run
                // out, but facing and a new 9 to 11 tick timer are set either way. Within 200
                // vertically it keeps a straight line; otherwise randomInt(1, 3) chooses between
                // straight and heading for the row.
                if (timer == 0) {
                    if (attackSlot != 3) {
                        timer = 0;
                    }
                    attackSlot = 3;
                    action = 11;
                    if (walkDelay == 0) {
                        setState(2);
                        timer =
                                DrawUtil.randomInt(9,
                                        11);
                    }
                    faceTarget();
                    timer = DrawUtil.randomInt(9,
                            11);
                    if (touches(other, 0, 200)) {
                        resetMotion();
                    } else {
                        if (DrawUtil.randomInt(1, 3) == 1) {
                            resetMotion();
                        } else {
                            walkTowardPlayerRow();
                        }
                    }
                }
            }

            // The shot returns to idle after burst loops through triggerAttack, while drawType7
            // queues a bullet on frame 3 of each loop. Walking actions move 3 a tick.
            if (action == 1) {
                if (getState() == 3) {
                    triggerAttack(burst, 1, action);
                }
            } else if (((action == 11) || (action == 12)) &&
                    (getState() == 2)) {
                updateMovement(3, 3);
            }
        } else if (state != 4) {
            // Type 12 enters when its full width is more than 8 inside both screen edges. It then
            // fires through state 4 with timer 6, and once it is fully off screen again it is
            // released.
            if (!inView) {
                // marks entering the visible area
                if (stage.toScreenX(posX) > 8 && stage.toScreenX(posX + width)
                        < canvas.screenW - 8) {
                    inView = true;
                    action = 1;
                    timer = 6;
                    setState(4);
                }
            } else {
                if (stage.toScreenX(posX + width) < 0
                        || stage.toScreenX(posX) > canvas.screenW) {
                    removeFromWorld();
                }
            }
            // Every 12 ticks the boss walks. Once inView, it faces 2 in the right half of the
            // screen and 1 in the left, so it heads for the edge of its half. Example: screen
            // width 240 and screen x 150 > 120 gives facing 2.
            if (timer == 0) {
                action = 11;
                setState(2);
                timer = 12;
                if (inView) {
                    if (stage.toScreenX(posX) > canvas.screenW / 2) {
                        facing = 2;
                    } else {
                        facing = 1;
                    }
                } else {
                    faceTarget();
                }
            }

            if ((action == 11) && (getState() == 2)) {
                updateMovement(3, 3);
            }
        }
    }

	/**
	 * Draws types 7 and 12 from slots 0 and 1 and runs their states. State 3 queues a kind 17 shot
	 * on frame 3, and state 4 a kind 4 shot on frame 1 before returning to idle. State 5 is the
	 * hit, 10 the recoil or death, and 18 the 20-frame stun.
	 */
	private final void drawType7(Graphics g, int x, int y) {
		if (state!=10) {
			// Outside state 10 the 15 by 5 foot box sits 8 in and 2 below posY + width, which is
			// the bottom edge for these 30 by 30 types; the shadow follows it on screen.
			footX = posX + 8;
			footY = posY + width + 2;
			footW = 15;
			footH = 5;
			stage.drawShadow(g, 2, x + 8, y + height + 2);
		}

		switch (getState()) {
		case 1:
			DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 2, 3, 30, width, height, frame, 2,4,0,0,0);
			advanceFrame(4);
			break;
		case 2:
			drawPartClamped(g, sprites[0], x, y, 1, 3, 0);
			advanceFrame(3);
			break;
		case 3:
			DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 0, width, height, frame, 2, 4,0,0,0);
			switch (frame) {
			case 3:
				// The kind 17 shot starts 10 right of posX when facing 2 and at posX when facing
				// 1, 3 below the top.
				if (facing == 2) {
					spawnBullet(this, 17, facing, 0, posX + 10, posY + 3);
				} else {
					spawnBullet(this, 17, facing, 0, posX, posY + 3);
				}
				break;
			default:
				break;
			}
			advanceFrame(4);
			break;
		case 4:
			DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 3, 2, 0, width, height, frame, 1, 3,0,0,0);
			switch (frame) {
			case 1:
				if (facing == 2) {
					// The kind 4 shot's speed carries the facing's sign, +10 or -10, from 8 in and
					// 2 above the top.
					spawnBullet(this, 4, facing, 10, posX + 8, posY - 2);
				} else {
					spawnBullet(this, 4, facing, -10, posX + 8, posY - 2);
				}
				break;
			default:
				break;
			}
			advanceFrame(3);
			if (frame == 0) {
				setState(1);
			}
			break;
		case 5:

			// A negative x velocity in updateMovement moves against the facing, so the single
			// charge frame pushes the boss back 6.
			if (charging) {
				DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 4, 1, 30, width, height, 0, 0,0,0,0,0);
				updateMovement(-6, 0);
				advanceFrame(1);
				// When the charge animation wraps to frame 0, the boss switches to state 10 with
				// hitSource set, which plays the knocked-back slide there.
				if (frame == 0) {
					setState(10);
					hitSource = 1;
					charging = false;
				}
				break;
			} else {
				drawHitReaction(g, sprites[1], x, y, 4, 1, 30,10,10);
				break;
			}
		case 10:

			// With health left, state 10 is an 8-frame recoil. With hitSource set, frames 0 to 3
			// slide back 10, 10, 10 and 6, frame 1 is drawn 15 higher, and frame 0 fires stage
			// effect 3 near the feet.
			if (health > 0) {
				if (hitSource != 0) {
					if (frame <= 0) {
						if (facing == 2) {
							stage.fireBullet(3, posX - 4, posY + 17);
						} else if (facing == 1) {
							stage.fireBullet(3, posX - 6, posY + 17);
						}
						DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 30, width, height, frame, 8,0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 1) {
						DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y - 15, 1, 4, 30, width, height, frame, 8,0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 2) {
						DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 30, width, height, frame, 8,0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 3) {
						DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 30, width, height, frame, 8,0,0,0,0);
						updateMovement(-6, 0);
					} else {
						DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 30, width, height, frame, 8,0,0,0,0);
					}
				}

				else {
					DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1, 4, 30, width, height, frame, 8,0,0,0,0);
				}

				advanceFrame(8);
				if (frame == 0) {
					setState(1);
					hitSource = 0;
				}
			} else {
				// At zero health it blinks on even frames for 6 frames. On the wrap it rolls 33 to
				// 83, or 56 to 61 in the closing part, and leaves an item only for 55 to 61 and
				// below screen y 112.
				if (frame % 2 == 0)
					DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 1,4,30, width, height, frame,6 ,0,0,0,0);
				advanceFrame(6);
				if (frame == 0) {
					int drop = DrawUtil.randomInt(33, 83);

					if (stage.inClosingPart) {
						drop = DrawUtil.randomInt(56, 61);
					}
					if (drop >= 55 && drop <= 61 && stage.toScreenY(posY)>112) {
						stage.acquireEffect().init(drop, posX + 6, posY + 12, 0);
					}
					removeFromWorld();
				}
			}
			// Refreshed on every state 10 draw, so chasePlayer's contact check stays off until 4
			// ticks after the state ends.
			cooldown = 4;
			break;
		case 18:

			// While stunned, the stun stars take one of their two 19-pixel rows by frame parity,
			// the body holds one pose, and the boss idles after 20 frames. At zero health nothing
			// is drawn here.
			if (health > 0) {
				switch (facing) {
				case 1:
					DrawUtil.drawRegion(g, stunImage, x, y - 13, 0, 19 * (frame % 2), 28, 19);
					break;
				case 2:
					DrawUtil.drawRegion(g, stunImage, x + 2, y - 13, 0, 19 * (frame % 2), 28, 19);
					break;
				default:
					break;
				}
				DrawUtil.drawIndexedFrame(g, sprites[1], facing, x, y, 2, 3, 30, width, height, 0, 0,0,0,0,0);
				advanceFrame(20);
				if (frame == 0) {
					setState(1);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Draws one fixed pose by passing frame index 0. The idle states use it and do not advance the
	 * frame.
	 */
	private final void drawPart(Graphics g, Image img, int x, int y, int column, int mirroredColumn, int sourceY) {
		DrawUtil.drawIndexedFrame(g, img, facing, x, y, column, mirroredColumn, sourceY, width, height, 0, 0,0,0,0,0);


	}

	/**
	 * Each draw's state 2 pairs this with advanceFrame(3), giving a four-frame walk whose last
	 * frame comes from the neighbouring column.
	 */
	private final void drawPartClamped(Graphics g, Image img, int x, int y, int column, int mirroredColumn, int sourceY) {
		// Frames 0..2 come from the given column. Frame 3 uses the next column with mirroredColumn - 1.
		// Later frames draw nothing.
		if (frame <= 2)
			DrawUtil.drawIndexedFrame(g, img, facing, x, y, column, mirroredColumn, sourceY, width, height,  frame, 0,1,2,0,0);

		else if (frame <= 3)
			DrawUtil.drawIndexedFrame(g, img, facing, x, y, column + 1, mirroredColumn - 1, sourceY, width, height,  frame, 3,0,0,0,0);

	}

	// ====== AI ======
	private final void chooseAction(Player2 player) {

		// AI for type 8. After the contact check and the stun exit, it chooses by bands while
		// fully inside the screen: a close band, a 60-pixel band and a 250-pixel chase. All of
		// these need the boss not lower than the player and the player not recovering. A boss
		// partly off screen just walks back. The shot itself ends in drawType8, which counts three
		// loops.
		if(getState()==10)
			return;
		if (cooldown <= 0) {
			// Contact box and push direction mirror the player's facing. Note the +16 x offset and
			// the opposite knockbackOffset sign on the other side.
			if (player.facing == 2 ) 
				{
				hitX = posX;
				hitY = posY;
				hitW = 10;
				hitH = 20;
				knockbackOffset = 22;
				collideWith(player);
				} 
			else {
				hitX = posX + 16;
				hitY = posY;
				hitW = 10;
				hitH = 20;
				knockbackOffset = -22;
				collideWith(player);
				}
		}
		
		if(getState()==18)
			return;
		
		// The move bands apply only while the boss span posX..posX+30 lies inside the stage.
		// Otherwise it just walks back toward the player, re-deciding every 10 ticks.
		if (stage.toScreenX(posX) > 0
				&& stage.toScreenX(posX + 30) < canvas.screenW) {
			if (this.posY + height <= player.posY + player.height && player.stateTimer <= 0) {
				if (player.state != 4 ) {
					if (cooldown > 0) {
					}

					else {

						// Close band: within 40 horizontally with vertical overlap, and within 5
						// all round.
						if (touches(player, 40,-25) && isNear(player, 5)) {
							if (attackSlot == 1)
								;

							else {
								timer = 0;
								attackSlot = 1;
							}

							if (timer == 0) {
								// Math.abs is applied after % 5, so roll is 0 to 4 for any int. 0
								// reverses facing and walks 15 ticks, 1 walks toward the player
								// and its row for 10, and 2 to 4 shoot for 15.
								final int roll = Math.abs(random.nextInt() % 5);
								if (roll == 0) {
									action = 12;
									setState(2);
									facing = (facing == 2 ? 1 : 2);
									timer = 15;
									walkDelay = DrawUtil.randomInt(0, 10);
								} else if (roll == 1) {
									action = 12;
									setState(2);
									faceTarget();
									walkTowardPlayerRow();
									timer = 10;
									walkDelay = DrawUtil.randomInt(0, 10);
								} else {
									action = 1;
									setState(3);
									faceTarget();
									timer = 15;
									walkDelay = DrawUtil.randomInt(0, 10);
								}
							}
						}

						else if (touches(player, 60,-25)) {
							if (attackSlot == 2)
								;

							else {
								timer = 0;
								attackSlot = 2;
							}
							if (timer == 0) {
								// roll == 3 matches neither inner branch, so timer stays 0 and the
								// fallback below picks the move on this same call.
								final int roll = Math.abs(random.nextInt() % 5);

								if (roll != 1 && roll != 4) {
									if (roll == 0) {
										action = 12;
										setState(2);
										faceTarget();
										walkTowardPlayerRow();
										timer = 10;
										walkDelay = DrawUtil.randomInt(0, 10);
									}

									else if (roll == 2) {
										action = 12;
										setState(2);
										facing = (facing == 2 ? 1 : 2);
										timer = 15;
										walkDelay = DrawUtil.randomInt(0, 10);
									}
								} else {
									action = 1;
									setState(3);
									faceTarget();
									timer = 15;
									walkDelay = DrawUtil.randomInt(0, 10);
								}
							}
						}

						else if (touches(stage.player, 250,-25) && action != 12)
							{
							if (attackSlot == 3)
								;

							else {
								timer = 0;
								attackSlot = 3;
							}
							action = 11;

							if (timer == 0) {

								setState(2);
								faceTarget();

								if (Math.abs(random.nextInt()) % 2 == 1) {
									resetMotion();
									timer = 15;
								} else {
									walkTowardPlayerRow();

									timer = 10;
								}
							}
						}
					}
				}
			}

			else {
				// Reached when the boss stands lower than the player or the player is recovering.
				// It walks at the player: straight for 15 ticks within 200 vertically, otherwise
				// toward the row for 10.
				if (attackSlot == 4)
					;

				else {
					timer = 0;
					attackSlot = 4;
				}
				if (timer == 0) {
					action = 11;
					setState(2);

					faceTarget();
					if (touches(stage.player, 0, 200)) {
						resetMotion();
						
						timer = 15;
					} else {
						walkTowardPlayerRow();
						timer = 10;
					}

				}
			}
			// Fallback for any call where no band set a timer. With walkDelay at 0 the boss walks
			// (state 2) for a random 14..16 span, otherwise it idles.
			if (timer == 0) {
				action = 11;

				if (walkDelay == 0) {
					setState(2);
					timer = DrawUtil.randomInt(14,16);
				} else {
					setState(1);
				}
				faceTarget();
				if (touches(stage.player, 0, 200))
					resetMotion();

				else {
					if (Math.abs(random.nextInt()) % 2 == 1)
						resetMotion();

					else {
						walkTowardPlayerRow();

					}
				}

			}
		}

		else {
			// Partly off screen: walk straight at the player, deciding again every 10 ticks.
			action = 11;
			if (timer == 0) {
				setState(2);

				resetMotion();
				faceTarget();

				timer = 10;
			}
		}

		// No follow-up is needed for the shot, since drawType8 returns state 3 to idle after three
		// loops. Walking actions move 3 a tick.
		if (action == 1) {

			if (getState() == 3) {

			}
		}

		else if (action == 11 || action == 12) {
			if (getState() == 2)
				updateMovement(3, 3);
		}
	}

	/**
	 * Draws type 8 from slot 4. State 1 holds a single pose and does not advance. The walk, hit,
	 * recoil, death and stun behave as in drawType7.
	 */
	private final void drawType8(Graphics g, int x, int y) {
		if (state!=10) {
			footX = posX + 8;
			footY = posY + width + 2;
			footW = 15;
			footH = 5;
			stage.drawShadow(g, 2, x + 8, y + height + 2);
		}

		// Second sprite set (sprites[4]) with the same state flow as drawType7 but different
		// strips and a two-bullet volley.
		switch (getState()) {
		case 1:
			drawPart(g, sprites[4], x, y, 2, 6, 0);
			break;
		case 2:
			drawPartClamped(g, sprites[4], x, y, 1, 7, 0);
			advanceFrame(3);
			break;
		case 3:
			DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 4, 4, 0, width, height,  frame, 1,2,0,0,0);
			// Shots come only on frame 0. Facing 1 queues a kind 3 flash at posX - 8 and a kind 1
			// shot at speed -10 from posX - 16. Facing 2 uses posX + 34 and posX + 40 at speed 10.
			switch (facing) {
			case 1:
				switch (frame) {
				case 0:
					spawnBullet(this, 3, facing, 0, posX - 8, posY + 2);

					spawnBullet(this, 1, facing, -10, posX - 16, posY + 2);
					break;

				default:
					break;
				}
				break;
			case 2:
				switch (frame) {
				case 0:
					spawnBullet(this, 3, facing, 0, posX + 34, posY + 2);

					spawnBullet(this, 1, facing, 10, posX + 40, posY + 2);
					break;

				default:
					break;
				}
			default:
				break;
			}
			advanceFrame(2);
			// counter counts completed shot loops. After the third loop (counter > 2) the boss
			// returns to idle and sets the player's stateTimer to 30.
			if (frame == 0) {
				counter++;
				if (counter > 2) {
					setState(1);
					counter = 0;
					// chooseAction's bands need the player's stateTimer at 0 or below, so they
					// stay out until this value of 30 has run down.
					stage.player.stateTimer = 30;
				}
			}
			break;
		case 5:
			if (charging) {
				DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 6, 2, 0, width, height, 0, 0,0,0,0,0);
				updateMovement(-6, 0);
				advanceFrame(1);
				if (frame == 0) {
					setState(10);
					hitSource = 1;
					charging = false;
				}
				break;
			} else {
				drawHitReaction(g, sprites[4], x, y, 6, 2, 0,10,10);
				break;
			}
		case 10:

			// With health left, this is the same 8-frame recoil as in drawType7, from column 7 of
			// slot 4. With hitSource set, the slide is 10, 10, 10 and 6, and frame 1 is drawn 15
			// higher.
			if (health > 0) {
				if (hitSource != 0) {
					if (frame <= 0) {
						if (facing == 2) {
							stage.fireBullet(3, posX - 4, posY + 17);
						} else if (facing == 1) {
							stage.fireBullet(3, posX - 6, posY + 17);
						}

						DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 7, 1, 0, width, height, frame,8, 0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 1) {
						DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y - 15, 7, 1, 0, width, height, frame,8, 0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 2) {
						DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 7, 1, 0, width, height,  frame,8, 0,0,0,0);
						updateMovement(-10, 0);
					} else if (frame <= 3) {
						DrawUtil.drawIndexedFrame(g, sprites[4], facing,x, y, 7, 1, 0, width, height, frame, 8, 0,0,0,0);
						updateMovement(-6, 0);
					} else {
						DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 7, 1, 0, width, height, frame, 8, 0,0,0,0);
					}
				}

				else {
					DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 7, 1,0, width, height, frame, 8, 0,0,0,0);
				}

				advanceFrame(8);
				if (frame == 0) {
					setState(1);
					hitSource = 0;
				}
			} else {
				// The death blink draws even frames for 6 frames. On the wrap it makes the same 33
				// to 83 (or closing 56 to 61) item roll before release.
				if (frame % 2 == 0)
					DrawUtil.drawIndexedFrame(g, sprites[4],facing, x, y, 7, 1, 0, width, height,   frame, 6,0,0,0,0);
				advanceFrame(6);
				if (frame == 0) {
					int drop = DrawUtil.randomInt(33, 83);

					if (stage.inClosingPart) {
						drop = DrawUtil.randomInt(56, 61);
					}

					if (drop >= 55 && drop <= 61 && stage.toScreenY(posY) > 112)
					{
						stage.acquireEffect().init(drop, posX + 6, posY + 12, 0);
					}
					removeFromWorld();
				}
			}
			// Refreshed on each state 10 draw, keeping chooseAction's contact check off for 4
			// ticks after the state.
			cooldown = 4;
			break;
		case 18:

			// Stun: the stars are placed 2 further right when facing 2; the body holds its idle
			// pose for 20 frames, then returns to state 1.
			if (health > 0) {
				switch (facing) {
				case 1:
					DrawUtil.drawRegion(g, stunImage, x, y - 13, 0, 19 * (frame % 2), 28, 19);
					break;
				case 2:
					DrawUtil.drawRegion(g, stunImage, x + 2, y - 13, 0, 19 * (frame % 2), 28, 19);
					break;
				default:
					break;
				}

				DrawUtil.drawIndexedFrame(g, sprites[4], facing, x, y, 2, 6, 0, width, height,  0, 0,0,0,0,0);
				advanceFrame(20);
				if (frame == 0) {
					setState(1);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * AI for type 1. attackType 6 lines up vertically and opens the state 15 stream, and otherwise
	 * closes in with state 7 dashes or walks. Other attackType values choose between charges,
	 * dashes, shots and walks by horizontal band, and answer a fresh hit (state 5) with a
	 * counter-attack. After the level 4 defeat drawType1 sets exiting, and this routine walks the
	 * boss off. The tail steps the chosen action's chain of states.
	 */
	private void updateType1(final Player2 player) {
		
		// Returning in state 10 leaves drawType1 in control of the recoil, death or exit blink.
		if (getState()==10)
				return;

		
		// Exiting boss: when off either world edge, it walks back in for 10
		// ticks with walkDelay = 20. Otherwise it idles toward the player until walkDelay runs
		// out, then walks away. All of this happens only while StageController.textDone is false.
		if (exiting) {
			// Each exit step waits for timer. Off the left edge the boss faces 2 and walks back
			// in; off the right edge it faces 1. Either way walkDelay 20 then holds it idle,
			// facing the player, once it is back on screen.
			if (timer <= 0) {
				if ((stage.toScreenX(posX) < 0) && action != 12) {
					facing = 2;
					action = 11;
					setState(2);
					timer = 10;
					walkDelay = 20;
				} 
				
				else if(stage.toScreenX(posX+width) > canvas.screenW  && action != 12){
					facing =1;
					action = 11;
					setState(2);
					timer = 10;
					walkDelay = 20;
				}
					
				else {
					
					if(walkDelay > 0 && !StageController.textDone)
					{
					 setState(1);
					faceTarget();
					// Clears the stage's queued overlays on every tick of the pause, using the
					// Vector's removeAllElements, so no shots remain while the boss stands.
					StageController.overlays.removeAllElements();
					}
					
					else if(!StageController.textDone){
					// Once walkDelay is spent, it turns away and walks as action 12. The two edge
					// tests above skip action 12, so it keeps walking until the removal test below
					// releases it.
					faceAway();
					action = 12;
					setState(2);
					timer = 10;
					}

					// The boss is removed only when wholly outside the world: right edge below 0,
					// or left edge beyond canvas.screenW.
					if ((stage.toScreenX(posX + width) < 0)
							|| (stage.toScreenX(posX) > canvas.screenW)) {
						
						removeFromWorld();
					}
				}
			}
		}

		else {
			if (cooldown <= 0) {
				// Contact area is wider and lower here than in chooseAction (+24 x, +8 y, 12..16
				// flight frames, knockbackOffset ±26/30).
				if (player.facing == 2 ) 
					{
					hitX = posX;
					hitY = posY+8;
					hitW = 16;
					hitH = 20;
					knockbackOffset = 26;
					collideWith(player);
					} 
				else {
					hitX = posX + 24;
					hitY = posY+8;
					hitW = 12;
					hitH = 20;
					knockbackOffset = -30;
					collideWith(player);
					}
			}

			// While bossIdleTimer runs, the boss is held idle.
			if (StageController.bossIdleTimer <= 0) {
				// attackType 6: when the boss's bottom is within 3 of the player's and a 2 in 3
				// roll passes, vertical overlap with both spans shrunk by 27 starts the state 15
				// stream as action 6 for 15 ticks.
				if (attackType == 6) {
					if (this.posY + this.height <= player.posY + player.height + 3
							&& Math.abs(random.nextInt()) % 3 >= 1 && player.state != 4
							&& player.stateTimer <= 0 && attackSlot != 100)

					{
						if (overlapsVertically(player,-27)) {
							if (attackSlot == 2)
								;

							else {
								timer = 0;
								attackSlot = 2;
							}
							if (timer == 0) {
								action = 6;
								setState(15);
								faceTarget();
								 counter = 0;
								timer = 15;
							}
						}
					} else {
						// Otherwise, once timer is 0: a player in state 7 triggers a three-loop
						// dash. On screen the boss walks at the player when walkDelay allows. Off
						// screen but near, it dashes four loops. Farther still it walks and steers
						// its posY into the 90 to 120 band.
						if (timer == 0) {
							if (player.state == 7) {
								attackSlot = 5;
								timer = 15;
								resetMotion();
								action = 7;
								setState(7);
								 burst = 3;
								 counter = 0;
								faceTarget();
							}

							else if (isOnScreen()) {

								if (walkDelay == 0) {
									attackSlot = 6;
									action = 11;
									setState(2);
									timer = DrawUtil.randomInt(8,10);
									faceTarget();

									if (touches(player, 0, 200)) {
										resetMotion();

									} else {
										walkTowardPlayerRow();

									}
								}
							}

							else if (isNear(player, 50)) {
								attackSlot = 7;
								burst = 4;
								
								timer = 15;
								action = 7;
								setState(7);
								counter = 0;
								resetMotion();
								faceTarget();
							} else {
								attackSlot = 8;
								action = 11;
								setState(2);

								// The band is in world y. Outside it the boss steers up or down
								// for 5 ticks before deciding again.
								if (posY >= 90 && posY <= 120)
								{
									resetMotion();
									faceTarget();
									timer = DrawUtil.randomInt(8,10);
								}

								else {
									if (posY < 90)
									{
										 movingUp = false;
										 movingDown = true;
					
										timer = 5;
									} else if (posY > 120)
									{
										 movingDown = false;
										 movingUp = true;
					
										timer = 5;
									}
								}
							}
						}
					}
				}

				else {
				
					// Mode for attackType values other than 6. Off screen, the boss keeps turning
					// toward the player on every tick.
					if (!isOnScreen())
						faceTarget();
					
					// Counter-attack while still in the state 5 hit, unless the player's
					// weaponType is 5. Slot 100 rolls 0 to 4: 0 charges in state 7 as action 2, 1
					// fires the state 3 volley as action 4, and 2 to 4 open the state 4 spread as
					// action 3.
					if(state == 5 && player.weaponType!=5){
						if (attackSlot == 100)
							;
						else {
							timer = 0;
							attackSlot = 100;
						}
						
						if (timer == 0) {
							final int roll = Math.abs(random.nextInt() % 5);
							if (roll == 0) {
								action = 2;
								setState(7);
								timer = 20;
								counter = 0;
								facing = (facing == 2 ? 1 : facing);
							} else if (roll == 1) {
								action = 4;
								setState(3);
								timer = 15;
								counter = 0;
								faceTarget();
							} else if (roll >= 2) {
								action = 3;
								setState(4);
								timer = 15;
								counter = 0;
								faceTarget();
							}
						}
						
					}
					
					// While cooldown runs after a hit, the boss turns away and walks for 15 ticks
					// before choosing again.
					if (cooldown > 0) {
						if (attackSlot == 1)
							;

						else {
							timer = 0;
							attackSlot = 1;
						}
						action = 11;
						faceAway();
						if (timer == 0) {
							setState(2);
							timer = 15;
							counter = 0;
						}
					} else {
						
						// The bands need the boss's bottom within 3 of the player's, a 2 in 3
						// roll, a free player, and slot 100 not set by the counter-attack.
						if ((this.posY + this.height <= player.posY + player.height + 3)
								&& (Math.abs(random.nextInt()) % 3 >= 1)
								&& (player.state != 4)
								&& player.stateTimer <= 0 && attackSlot != 100) {
							if (touches(player, 30,-27)) {
								if (attackSlot == 2)
									;

								else {
									timer = 0;
									attackSlot = 2;
								}
								// roll is drawn on every tick but used only when timer reaches 0.
								// 0 walks in as action 1, which chains into the hop and the dash,
								// 1 charges as action 2, 2 backs away for 15, and 3 idles for 5.
								int roll = Math.abs(random.nextInt() % 4);

								if (timer == 0) {
									if (roll == 0) {
										action = 1;
										setState(2);
										timer = 30;
										counter = 0;
										faceTarget();
									}

									else if (roll == 1)

									{
										action = 2;
										setState(7);
										resetMotion();
										timer = 30;
										counter = 0;
										faceTarget();
									}

									else if (roll == 2) {
										action = 11;
										setState(2);
										timer = 15;
										counter = 0;
										faceAway();
									}

									else if (roll == 3) {
										setState(1);
										timer = 5;
										counter = 0;
										faceTarget();
									}
								}
							}

							else if (touches(player, 50,-27)) {
								if (attackSlot == 3)
									;

								else {
									timer = 0;
									attackSlot = 3;
								}
								int roll = Math.abs(random.nextInt() % 3);

								if (timer == 0) {
									if (roll == 0) {
										action = 3;
										setState(4);
										timer = 15;
										counter = 0;
										faceTarget();
									}

									else if (roll == 1) {
										action = 4;
										setState(3);
										timer = 15;
										counter = 0;
										faceTarget();
									}

									else if (roll == 2) {
										action = 5;
										setState(4);
										timer = 15;
										counter = 0;
										faceTarget();
									}
								}
							}

							else if (touches(player, 80,-27)) {
								if (attackSlot == 4)
									;

								else {
									timer = 0;
									attackSlot = 4;
								}
								{

									if (timer == 0) {
										if ((stage.toScreenX(posX
												+ width) < 0)
												|| (stage.toScreenX(posX) > canvas.screenW)) {
											action = 7;
											timer = 15;
											resetMotion();
											setState(7);
											burst = 5;
											counter = 0;
											faceTarget();
										} else {
											action = 11;
											setState(2);
											resetMotion();
											timer = DrawUtil.randomInt(8,10);
											counter = 0;
											faceTarget();
										}
									}
								}
							}

						} else {
							// Fallback when the bands did not apply. It works as in attackType 6,
							// except that the walk heads for the player's row unless
							// DrawUtil.randomInt(0, 5) gives 1 or 4, in which case it steers
							// toward the 90 to 120 band.
							if (timer == 0) {
								if (player.state == 7) {
									attackSlot = 5;
									timer = 15;
									resetMotion();
									action = 7;
									setState(7);
									 burst = 3;
									 counter = 0;
									faceTarget();
								}

								else if (isOnScreen()) {

									if (walkDelay == 0) {
										attackSlot = 6;
										action = 11;
										setState(2);
										timer = DrawUtil.randomInt(8,10);
										faceTarget();

										if (touches(player, 0, 200)) {
											resetMotion();

										} else {
											int roll = DrawUtil.randomInt(0, 5);
											if (roll != 1 && roll != 4) {
												walkTowardPlayerRow();
											}

											else {
												if (this.posY >= 90
														&& this.posY <= 120)
	{
													resetMotion();
	}

												else {
													if (this.posY < 90)
													{
														 movingUp = false;
														 movingDown = true;
							
														timer = 4;
													} else if (this.posY > 120)
													{
														 movingDown = false;
														 movingUp = true;
							
														timer = 4;
													}
												}
											}
										}
									}
								}

								else {
									// Fully off screen, the boss first jumps to posY 150 when the
									// player's bottom is above 140, or to posY 70 otherwise, then
									// dashes four loops.
									if ((stage.toScreenX(posX
											+ width) < 0)
											|| (stage.toScreenX(posX) > canvas.screenW)) {
										if (player.posY + player.height < 140) {
											posY = 150;
										}
										else {
											posY = 70;
										}
									}

									{

										attackSlot = 7;
										burst = 4;	
										timer = 15;
										action = 7;
										setState(7);
										counter = 0;
										resetMotion();
										faceTarget();
									}
								}
							}
						}
					}
				}
			} else {
				setState(1);
			}
		}

		
		
		// Action 1 chains walk (2, moving 6 and 4), hop (8), dash (7, moving 10 and 4), spread (4)
		// and idle. Each link switches when triggerAttack's count reaches its threshold: 2, 1, 3
		// and 1.
		if (action == 1) {
			switch (state) {

			case 2:
				updateMovement(6, 4);
				triggerAttack(2, 8, action);
				break;
			case 4:
				triggerAttack(1, 1, action);
				break;
			case 7:
				updateMovement(10, 4);
				triggerAttack(3, 4, action);
				break;
			case 8:
				updateMovement(6, 4);
				triggerAttack(1, 7, action);
				break;


		
			default:
				break;
			}
		} else if (action == 2) {

			switch (getState()) {

			default:
				break;
			case 7:
				updateMovement(15, 4);
				triggerAttack(4, 3, action);
				break;
			case 3:
				triggerAttack(3, 1, action);
				break;
			}

		} else if (action == 3) {
			if (getState() == 4) {
				triggerAttack(1, 1, action);
			}
		} else if (action == 4) {
			if (getState() == 3) {
				triggerAttack(3, 1, action);

			}
		} else if (action == 5) {
			if (getState() == 4) {
				triggerAttack(1, 2, action);
			} else if (getState() == 2) {
				updateMovement(6, 6);
				triggerAttack(1, 4, 3);
			}
		} else if (action == 6) {
			// Action 6 streams in state 15 until scheduleAction's threshold 3, then idles with
			// timer cleared so a new choice follows at once.
			if (getState() == 15) {
				scheduleAction(3,1,action);

			}
		} else if (action == 7) {

			// Action 7 dashes with burst as the loop threshold, then idles through scheduleAction.
			switch (getState()) {

			default:
				break;
			case 7:
				updateMovement(15, 4);
				scheduleAction(burst,1,action);
							break;
	
			}

		} else if (action == 11 || action == 12) {
			if (getState() == 2)
				updateMovement(6, 6);
		}

		

		// One-shot trigger: on boss stage 5, the first call with health at or below 1200 raises
		// the popup and sets bossIdleTimer to 10. While bossIdleTimer is above zero, the check further
		// up holds the boss in idle state 1. sceneFlagSet keeps this from firing again.
		if (!sceneFlagSet
				&& canvas.currentLevel == 5 && health<=1200) {
			StageController.popupPending = true;
			StageController.bossIdleTimer = 10;
			sceneFlagSet = true;
		}

	}

    /**
     * initForType resets attackType to 0, so a value set here only lasts if the call comes after
     * initialisation.
     */
    public void setAttackType(final int val) {
        this.attackType = val;
    }

    /**
     * drawX/drawY are draw coordinates, while posX/posY are world coordinates. The hitbox is built
     * from the world ones and the shadow is drawn at the draw ones.
     */
    private final void drawType1(final Graphics g, final int drawX, final int drawY) {
        // Draws the health bar first, then the foot box and shadow: 16 or 4 in by facing while
        // idle, 10 in in other states, and none in state 10. States: 1 idle, 2 walk, 3 volley, 4
        // spread, 5 hit, 7 dash with wings, 8 hop, 10 recoil, death or the level 4 exit, and 15
        // stream.
        stage.drawHealthBar(g, this.type, this.health);
        if (this.state == 1) {
            if (this.facing == 2) {
                // posY + width is used as the bottom edge; type 1 is 40 by 40, so this is 2 pixels
                // under the sprite.
                this.footX = this.posX + 16;
                this.footY = this.posY + this.width + 2;
                this.footW = 23;
                this.footH = 5;
                stage.drawShadow(g, 1, drawX + 16, drawY + this.width + 2);
            } else {
                this.footX = this.posX + 4;
                this.footY = this.posY + this.width + 2;
                this.footW = 23;
                this.footH = 5;
                stage.drawShadow(g, 1, drawX + 4, drawY + this.width + 2);
            }
        }
        else if (this.state != 10) {
            if (this.facing == 2) {
                this.footX = this.posX + 10;
                this.footY = this.posY + this.width + 2;
                this.footW = 23;
                this.footH = 5;
                stage.drawShadow(g, 1, drawX + 10, drawY + this.width + 2);
            } else {
                this.footX = this.posX + 10;
                this.footY = this.posY + this.width + 2;
                this.footW = 23;
                this.footH = 5;
                stage.drawShadow(g, 1, drawX + 10, drawY + this.width + 2);
            }
        }
        switch (this.getState()) {
        	case 1:
        		this.faceTarget();
        		this.drawPart(g, Boss.sprites[2], drawX, drawY, 1, 4, 0);
        		break;
			case 2:
				this.drawPartClamped(g, Boss.sprites[3], drawX, drawY, 1, 3, 0);
				this.advanceFrame(3);
				break;
			case 3:
				this.faceTarget();
				DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 3, 2, 0, this.width, this.height, this.frame, 0, 3, 0, 0, 0);
				// Volley on frame 0: a kind 3 flash and three kind 1 shots at speed 16, spaced 6
				// apart. Facing 1 uses posX - 12, - 18 and - 24; facing 2 uses posX + 46, + 52 and
				// + 58.
				if (this.frame == 0) {
					switch (this.facing) {
						case 1:
							this.spawnBullet(this, 1, this.facing, -16, this.posX - 12, this.posY + 8);
							this.spawnBullet(this, 3, this.facing, 0, this.posX - 6, this.posY + 5);
							for (int i = 0; i < 2; ++i) {
								this.spawnBullet(this, 1, this.facing, -16, this.posX - 18 - 6 * i, this.posY + 8);
							}
							break;
						case 2:
							this.spawnBullet(this, 1, this.facing, 16, this.posX + 46, this.posY + 8);
							this.spawnBullet(this, 3, this.facing, 0, this.posX + 40, this.posY + 5);
							for (int i = 0; i < 2; ++i) {
								this.spawnBullet(this, 1, this.facing, 16, this.posX + 52 + 6 * i, this.posY + 8);
							}
							break;
						default:
							break;
					}
				}
				this.advanceFrame(3);
				break;
			case 4:
				this.faceTarget();
				DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 3, 2, 40, this.width, this.height, this.frame, 1, 3, 0, 0, 0);
				// Spread on frame 2: three kind 4 shots stacked at posY, posY + 16 and posY + 32,
				// launched at speed 16 from 16 left of posX or 40 right of it.
				if (this.frame == 2) {
					switch (this.facing) {
						case 1:
							for (int i = 0; i < 3; ++i) {
								this.spawnBullet(this, 4, this.facing, -16, this.posX - 16, this.posY + 16 * i);
							}
							break;
						case 2:
							for (int i = 0; i < 3; ++i) {
								this.spawnBullet(this, 4, this.facing, 16, this.posX + 40, this.posY + 16 * i);
							}
							break;
						default:
							break;
					}
				}
				this.advanceFrame(3);
				break;
			case 5:
				this.faceTarget();
				// Knockback start: push opposite to facing for one frame. When frame wraps to 0,
				// switch to state 10 with hitSource = 1 so the state-10 knockback path runs.
				if (this.charging) {
					DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 3, 2, 80, this.width, this.height, 0, 0, 0, 0, 0, 0);
					// moveX and updateMovement both receive a value against the facing, so the
					// charge frame pushes the boss back twice in one draw.
					if (this.facing == 2) {
						this.moveX(-12);
					} else if (this.facing == 1) {
						this.moveX(12);
					}
					this.updateMovement(-12, 0);
					this.advanceFrame(1);
					if (this.frame == 0) {
						this.setState(10);
						this.hitSource = 1;
						this.charging = false;
					}
					break;
				}
				this.drawHitReaction(g, Boss.sprites[2], drawX, drawY, 3, 2, 80, 20, 5);
				break;
			case 7:
				// Dash pose with the wing strips; the forward movement comes from updateType1's
				// updateMovement(10 or 15, 4).
				DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 1, 4, 0, this.width, this.height, this.frame, 0, 1, 0, 0, 0);
				this.drawWings(g, drawX, drawY);
				this.advanceFrame(1);
				break;
			case 8:
				// Hop: frame 1 is drawn 10 higher; updateType1 supplies the movement of 6 and 4.
				if (this.frame <= 0) {
					DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 2, 3, 40, this.width, this.height, this.frame, 0, 0, 0, 0, 0);
				} else if (this.frame <= 1) {
					DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY - 10, 1, 4, 40, this.width, this.height, this.frame, 1, 0, 0, 0, 0);
				} else if (this.frame <= 2) {
					DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 1, 4, 40, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
				}
				this.advanceFrame(2);
				break;
			case 10:
				if (this.health > 0) {
					// hitSource is nonzero only after the state-5 knockback. Frames 0-2 push 12
					// px, frame 3 pushes 8 px, and later frames do not move.
					if (this.hitSource != 0) {
						if (this.frame <= 0) {
							if (this.facing == 2) {
								stage.fireBullet(3, this.posX - 4, this.posY + 27);
							} else if (this.facing == 1) {
								stage.fireBullet(3, this.posX - 6, this.posY + 27);
							}
							DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 4, 1, 80, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
							if (this.facing == 2) {
								this.moveX(-12);
							} else if (this.facing == 1) {
								this.moveX(12);
							}
						} else if (this.frame <= 1) {
							DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY - 15, 4, 1, 80, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
							if (this.facing == 2) {
								this.moveX(-12);
							} else if (this.facing == 1) {
								this.moveX(12);
							}
						} else if (this.frame <= 2) {
							DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 4, 1, 80, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
							if (this.facing == 2) {
								this.moveX(-12);
							} else if (this.facing == 1) {
								this.moveX(12);
							}
						} else if (this.frame <= 3) {
							DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 4, 1, 80, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
							if (this.facing == 2) {
								this.moveX(-8);
							} else if (this.facing == 1) {
								this.moveX(8);
							}
						} else {
							DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 4, 1, 80, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
						}
					} else {
						DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 4, 1, 80, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
					}
					this.advanceFrame(8);
					if (this.frame == 0) {
						this.setState(1);
						this.hitSource = 0;
					}
				} else if (canvas.currentLevel == 4) {
					if (this.frame % 2 == 0) {
						DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 4, 1, 80, this.width, this.height, this.frame, 14, 0, 0, 0, 0);
					}
					this.advanceFrame(14);
					if (this.frame == 0) {
						this.setState(1);
						this.faceTarget();
						this.cooldown = 1000;
						this.exiting = true;
						this.walkDelay = 10;
						this.timer = 0;
					}
				} else {
					// On other levels, blink for 6 frames and then leave the stage.
					if (this.frame % 2 == 0) {
						DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 4, 1, 80, this.width, this.height, this.frame, 6, 0, 0, 0, 0);
					}
					this.advanceFrame(6);
					if (this.frame == 0) {
						this.removeFromWorld();
					}
				}
				// Runs on every state-10 draw, whatever branch ran above: 20 when the player's
				// weaponType is 5, otherwise 6.
				if (stage.player.weaponType == 5) {
					this.cooldown = 20;
				}
				else {
					this.cooldown = 6;
				}
				break;
			case 15:
				{
					this.faceTarget();
					DrawUtil.drawIndexedFrame(g, Boss.sprites[2], this.facing, drawX, drawY, 1, 4, 80, this.width, this.height, this.frame, 1, 3, 0, 0, 0);
					// Random jitter: jitterY shifts the bullet vertically, jitterX shifts its x and, on
					// frames 0 and 2, its speed.
					final int jitterY = DrawUtil.randomInt(0, 4);
					final int jitterX = DrawUtil.randomInt(0, 2);
					// Each of frames 0 to 3 draws the flash and queues one kind 24 shot. Facing 1
					// fires left at negative speed from about 20 left of posX; facing 2 fires
					// right from about 56 right of it.
					switch (this.facing) {
						case 1:
							if (this.frame <= 0) {
								this.drawFrame(g, Boss.muzzleFlashImage, drawX - 17 + jitterX, drawY + 11);
								this.spawnBullet(this, 24, this.facing, -(10 + jitterX), this.posX - 21 - jitterX, this.posY + 11 + jitterY);
							} else if (this.frame <= 1) {
								this.drawFrame(g, Boss.muzzleFlashImage, drawX - 17, drawY + 12);
								this.spawnBullet(this, 24, this.facing, -10, this.posX - 20 - jitterX, this.posY + 10 + jitterY);
							} else if (this.frame <= 2) {
								this.drawFrame(g, Boss.muzzleFlashImage, drawX - 17 + jitterX, drawY + 11);
								this.spawnBullet(this, 24, this.facing, -(10 + jitterX), this.posX - 21 - jitterX, this.posY + 11 + jitterY);
							} else if (this.frame == 3) {
								this.drawFrame(g, Boss.muzzleFlashImage, drawX - 17, drawY + 12);
								this.spawnBullet(this, 24, this.facing, -10, this.posX - 21 - jitterX, this.posY + 10 + jitterY);
							}
							break;
						case 2:
							if (this.frame <= 0) {
								this.drawFrame(g, Boss.muzzleFlashImage, drawX + 38, drawY + 11);
								this.spawnBullet(this, 24, this.facing, 10 + jitterX, this.posX + 56 + jitterX, this.posY + 10 + jitterY);
							} else if (this.frame <= 1) {
								this.drawFrame(g, Boss.muzzleFlashImage, drawX + 38, drawY + 12);
								this.spawnBullet(this, 24, this.facing, 10, this.posX + 57 + jitterX, this.posY + 10 + jitterY);
							} else if (this.frame <= 2) {
								this.drawFrame(g, Boss.muzzleFlashImage, drawX + 38, drawY + 11);
								this.spawnBullet(this, 24, this.facing, 10 + jitterX, this.posX + 56 + jitterX, this.posY + 10 + jitterY);
							} else if (this.frame <= 3) {
								this.drawFrame(g, Boss.muzzleFlashImage, drawX + 38, drawY + 12);
								this.spawnBullet(this, 24, this.facing, 10, this.posX + 57 + jitterX, this.posY + 10 + jitterY);
							}
							break;
						default:
							break;
					}
					this.advanceFrame(3);
					break;
				}
		}
    }

    // Draws the two-frame flash sprite, alternating frames on each call.
    private final void drawFrame(final Graphics g, final Image image, final int drawX, final int drawY) {
        DrawUtil.drawIndexedFrame(g, image, this.facing, drawX, drawY, 1, 2, 0, 19, 11, this.overlayFrame, 0, 1, 1, 1, 1);
        // Since overlayFrame is shared, a value of 2 to 4 left by drawChargeEffect or drawEffect
        // drops to 0 here on the next call.
        if (this.overlayFrame < 1) {
            ++this.overlayFrame;
        } else {
            this.overlayFrame = 0;
        }
    }

    /**
     * Draws an 18 by 35 shadowImage strip beside the body: the left half of the image when facing
     * 2 and the right half when facing 1. During the action 2 charge a second strip is drawn 10
     * pixels further back.
     */
    private final void drawWings(final Graphics g, final int drawX, final int drawY) {
        if (this.facing == 2) {
            DrawUtil.drawRegion(g, Boss.shadowImage, drawX + 5, drawY + 5, 0, 0, 18, 35);
            if (this.action == 2) {
                DrawUtil.drawRegion(g, Boss.shadowImage, drawX - 5, drawY + 5, 0, 0, 18, 35);
            }
        } else if (this.facing == 1) {
            DrawUtil.drawRegion(g, Boss.shadowImage, drawX + 15, drawY + 5, 18, 0, 18, 35);
            if (this.action == 2) {
                DrawUtil.drawRegion(g, Boss.shadowImage, drawX + 25, drawY + 5, 18, 0, 18, 35);
            }
        }
    }

    /**
     * AI for type 2. Contact is checked except during action 1. While active, bands by horizontal
     * reach choose between a close attack alternating with a walk away, the state 13 fan, a state
     * 12 leap that chains into the state 14 blast, and walks. Out of view it snaps to the player's
     * row. A recovering player within 45 makes it stand idle.
     */
    private final void updateType2(final Player2 player) {
        if (this.getState() == 10) {
            return;
        }
        if (this.cooldown <= 0 && this.action != 1) {
            if (player.facing == 2) {
                this.hitX = this.posX;
                this.hitY = this.posY + 2;
                this.hitW = 16;
                this.hitH = 28;
                knockbackOffset = 20;
                this.collideWith(player);
            } else {
                this.hitX = this.posX + 20;
                this.hitY = this.posY + 2;
                this.hitW = 16;
                this.hitH = 28;
                knockbackOffset = -26;
                this.collideWith(player);
            }
        }
        if (this.active) {
            // The bands are skipped while action 1, 3 or 4 is playing out or the walk away (14) is
            // running, while the boss's bottom is more than 5 below the player's, and while the
            // player is in state 4 or recovering.
            if (this.action != 14 && this.action != 1 && this.action != 4 && this.action != 3 && this.posY + this.height <= stage.player.posY + stage.player.height + 5 && player.state != 4 && player.stateTimer <= 0) {
                if (this.touches(player, 0, -25)) {
                    if (this.attackSlot != 1) {
                        this.timer = 0;
                    }
                    this.attackSlot = 1;
                    if (this.timer == 0) {
                        // burst is a toggle here: after a state 3 attack it is 1, so the next
                        // close choice walks away as action 14 (facing 2 turned to 1) and sets it
                        // back to 0.
                        if (this.burst >= 1) {
                            this.action = 14;
                            this.setState(2);
                            this.resetMotion();
                            this.facing = ((this.facing == 2) ? 1 : this.facing);
                            this.counter = 0;
                            this.timer = 8;
                            this.burst = 0;
                        }
                        else {
                            this.action = 4;
                            this.setState(3);
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 20;
                            ++this.burst;
                        }
                    }
                }
                else if (this.touches(player, 16, -25) && this.isNear(player, 10) && this.action != 13 && this.attackSlot != 2) {
                    if (this.attackSlot != 2) {
                        this.timer = 0;
                    }
                    this.attackSlot = 2;
                    if (this.timer == 0) {
                        final int roll = Math.abs(random.nextInt() % 5);
                        if (roll == 0) {
                            this.action = 11;
                            this.setState(2);
                            this.resetMotion();
                            this.faceAway();
                            this.counter = 0;
                            this.timer = 15;
                        }
                        else if (roll >= 1) {
                            this.action = 3;
                            this.setState(13);
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 30;
                        }
                    }
                }
                else if (this.touches(player, 30, -25) && this.attackSlot != 2 && this.attackSlot != 1 && this.action != 13) {
                    if (this.attackSlot != 3) {
                        this.timer = 0;
                    }
                    this.attackSlot = 3;
                    if (this.timer == 0) {
                        final int roll = Math.abs(random.nextInt() % 5);
                        if (roll == 0) {
                            this.action = 11;
                            this.setState(2);
                            this.resetMotion();
                            this.faceAway();
                            this.counter = 0;
                            this.timer = 15;
                        }
                        else if (roll == 1) {
                            this.action = 13;
                            this.setState(2);
                            this.resetMotion();
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 15;
                        }
                        else if (roll >= 2) {
                            if (this.isNear(player, 20)) {
                                this.action = 1;
                                this.setState(12);
                                this.resetMotion();
                                this.faceTarget();
                                this.counter = 0;
                                this.timer = 30;
                            }
                        }
                    }
                }
                else if (this.attackSlot != 2 && this.attackSlot != 3 && this.touches(player, 50, -25)) {
                    if (this.attackSlot != 4) {
                        this.timer = 0;
                    }
                    this.attackSlot = 4;
                    if (this.timer == 0) {
                        // Rolls 0 and 2 both give action 11. Roll 2 also calls walkTowardPlayerRow before
                        // facing the target.
                        final int roll = Math.abs(random.nextInt() % 3);
                        if (roll == 0) {
                            this.action = 11;
                            this.setState(2);
                            this.resetMotion();
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 15;
                        }
                        else if (roll == 1) {
                            this.action = 13;
                            this.setState(2);
                            this.resetMotion();
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 15;
                        }
                        else if (roll == 2) {
                            this.action = 11;
                            this.setState(2);
                            this.walkTowardPlayerRow();
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 15;
                        }
                    }
                }
                else if (this.attackSlot != 2 && this.attackSlot != 3 && this.attackSlot != 4 && this.touches(player, 416, -25)) {
                    if (this.attackSlot != 6) {
                        this.timer = 0;
                    }
                    this.attackSlot = 6;
                    if (this.timer == 0) {
                        this.action = 11;
                        this.setState(2);
                        this.resetMotion();
                        this.faceTarget();
                        this.counter = 0;
                        this.timer = 15;
                    }
                }
            }
            if (this.timer == 0) {
                this.attackSlot = 11;
                // Out of view it jumps to the player's posY. Within 20 it rolls the state 13 fan
                // (0), state 8 as action 1 (1), or nothing (2); farther off it walks toward the
                // player's row.
                if (this.isOutOfView()) {
                    this.attackSlot = 13;
                    this.posY = player.posY;
                    if (this.touches(player, 20, -25)) {
                        final int roll = Math.abs(random.nextInt() % 3);
                        if (roll == 0) {
                            this.action = 3;
                            this.setState(13);
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 30;
                        }
                        else if (roll == 1) {
                            this.action = 1;
                            this.setState(8);
                            this.faceTarget();
                            this.counter = 0;
                            this.timer = 30;
                        }
                    }
                    else {
                        this.action = 11;
                        this.setState(2);
                        this.faceTarget();
                        this.walkTowardPlayerRow();
                        this.counter = 0;
                        this.timer = 15;
                    }
                }
                else {
                    this.action = 11;
                    // setState(2) and a new random timer happen only while walkDelay is 0.
                    // Otherwise timer stays 0 and this fallback runs again next call.
                    if (this.walkDelay == 0) {
                        this.setState(2);
                        this.timer = DrawUtil.randomInt(5, 10);
                    }
                    this.faceTarget();
                    if (this.touches(player, 0, 200)) {
                        this.resetMotion();
                        this.faceAway();
                    }
                    else {
                        this.walkTowardPlayerRow();
                    }
                }
            }
            // A player whose stateTimer is running and who is within 45 forces idle facing them on
            // every tick, overriding the choice above.
            if (player.stateTimer > 0 && this.isNear(player, 45)) {
                this.setState(1);
                this.faceTarget();
            }
            // Action 1 plays the leap, moving 6 and 4, then the state 14 blast, then idle. Actions
            // 3 and 4 return to idle on the second loop of their state. State 2 moves 6 and 6
            // whatever the action.
            if (this.action == 1) {
                switch (this.getState()) {
                    case 12:
                        this.updateMovement(6, 4);
                        this.scheduleAction(1, 14, this.action);
                        break;
                    case 14:
                        this.scheduleAction(1, 1, this.action);
                        break;
                }
            }
            else if (this.action == 3) {
                switch (this.getState()) {
                    case 13:
                        this.triggerAttack(1, 1, this.action);
                        break;
                }
            }
            else if (this.action == 4 && this.getState() == 3) {
                this.triggerAttack(1, 1, this.action);
            }
            if (this.getState() == 2) {
                this.updateMovement(6, 6);
            }
        }
    }

    /**
     * Same layout as drawType1, but with a 35x9 hitbox and other sprite sheets. In states 10 and 21
     * the hitbox keeps its last value and no shadow is drawn.
     */
    private final void drawType2(final Graphics g, final int drawX, final int drawY) {
        stage.drawHealthBar(g, this.type, this.health);
        // State 3 puts the 35 by 9 foot box at posX or posX + 15 by facing with shadow 3. Other
        // states except 10 and 21 use posX + 8 with shadow 1.
        if (this.state == 3) {
            if (this.facing == 2) {
                this.footX = this.posX;
                this.footY = this.posY + this.width + 2;
                this.footW = 35;
                this.footH = 9;
                stage.drawShadow(g, 3, drawX, drawY + this.width + 2);
            } else {
                this.footX = this.posX + 15;
                this.footY = this.posY + this.width + 2;
                this.footW = 35;
                this.footH = 9;
                stage.drawShadow(g, 3, drawX + 15, drawY + this.width + 2);
            }
        }
        else if (this.state != 10 && this.state != 21) {
            this.footX = this.posX + 8;
            this.footY = this.posY + this.width + 2;
            this.footW = 35;
            this.footH = 9;
            stage.drawShadow(g, 1, drawX + 8, drawY + this.width + 2);
        }
        switch (this.getState()) {
            case 1:
                this.drawPart(g, Boss.sprites[7], drawX, drawY, 2, 3, 0);
                break;
            case 2:
                this.drawPartClamped(g, Boss.sprites[7], drawX, drawY, 1, 4, 0);
                this.advanceFrame(3);
                break;
            case 3:
                if (this.frame <= 6) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY, 1, 4, 40, this.width, this.height, this.frame, 0, 3, 6, 0, 0);
                } else if (this.frame <= 9) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY, 2, 3, 40, this.width, this.height, this.frame, 9, 0, 0, 0, 0);
                }
                // State 3 queues a kind 23 overlay at posX on every draw of the state, with no
                // frame test.
                switch (this.facing) {
                    case 1:
                        this.spawnBullet(this, 23, 1, 0, this.posX, this.posY + 5);
                        break;
                    case 2:
                        this.spawnBullet(this, 23, 2, 0, this.posX, this.posY + 5);
                        break;
                    default:
                        break;
                }
                // After the frame advances, frames 4, 7 and 0 each add an updateMovement(10, 4)
                // step, so the attack surges forward in three bursts per loop.
                this.advanceFrame(9);
                if (this.frame != 4 && this.frame != 7 && this.frame != 0) {
                    break;
                }
                this.updateMovement(10, 4);
                break;
            case 5:
                this.faceTarget();
                if (this.charging) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY, 4, 1, 0, this.width, this.height, 0, 0, 0, 0, 0, 0);
                    if (this.facing == 2) {
                        this.moveX(-12);
                    } else if (this.facing == 1) {
                        this.moveX(12);
                    }
                    this.updateMovement(-12, 0);
                    this.advanceFrame(1);
                    if (this.frame == 0) {
                        this.setState(10);
                        this.hitSource = 1;
                        this.charging = false;
                    }
                    break;
                }
                this.drawHitReaction(g, Boss.sprites[7], drawX, drawY, 4, 1, 0, 15, 10);
                break;
            // Recoil slide of 15, 10, 10 and 6 over frames 0 to 3, with frame 1 drawn 15 higher.
            // The stage effect at posY + 27 is placed at posX for both facings.
            case 10:
                if (this.health > 0) {
                    if (this.hitSource != 0) {
                        if (this.frame <= 0) {
                            if (this.facing == 2) {
                                stage.fireBullet(3, this.posX, this.posY + 27);
                            } else if (this.facing == 1) {
                                stage.fireBullet(3, this.posX, this.posY + 27);
                            }
                            DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-15, 0);
                        } else if (this.frame <= 1) {
                            DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY - 15, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        } else if (this.frame <= 2) {
                            DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        } else if (this.frame <= 3) {
                            DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-6, 0);
                        } else {
                            DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                        }
                    } else {
                        DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                    }
                    this.advanceFrame(8);
                    if (this.frame == 0) {
                        this.setState(1);
                        this.hitSource = 0;
                        // timer is also cleared on recovery, so updateType2 chooses again on its
                        // next call.
                        this.timer = 0;
                    }
                } else {
                    if (this.frame % 2 == 0) {
                        DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 10, 0, 0, 0, 0);
                    }
                    this.advanceFrame(10);
                    if (this.frame == 0) {
                        // Order matters: the stage flags and the player reset are set before this
                        // boss leaves the stage.
                        finished = true;
                        StageController.sequenceTimer = 100;
                        StageController.sequenceDelay = 20;
                        StageController.hasBonus = true;
                        canvas.nextScene = 1;
                        canvas.transitionMode = 3;
                        canvas.animFrame = 0;
                        stage.player.state = 1;
                        stage.player.reset();
                        this.removeFromWorld();
                    }
                }
                this.cooldown = 6;
                break;
            case 12:
                // Leap from slot 8: frames 2 and 3 are drawn 10 higher; updateType2 supplies the
                // movement.
                if (this.frame <= 1) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[8], this.facing, drawX, drawY, 1, 2, 0, this.width, this.height, this.frame, 1, 0, 0, 0, 0);
                } else if (this.frame <= 3) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[8], this.facing, drawX, drawY - 10, 1, 2, 0, this.width, this.height, this.frame, 3, 0, 0, 0, 0);
                }
                this.advanceFrame(3);
                break;
            // Fan: the muzzle flash shows on frames 0 to 3, then kind 6 shots at speed 25 go out,
            // two on frame 4 and one on each of frames 5 to 8, at heights from 12 above posY to 5
            // below it.
            case 13:
                if (this.frame <= 3) {
                    this.drawFlash(g, drawX, drawY);
                }
                DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY, 1, 4, 80, this.width, this.height, this.frame, 3, 12, 0, 0, 0);
                if (this.frame == 4) {
                    switch (this.facing) {
                        case 1:
                            this.spawnBullet(this, 6, 1, -25, this.posX - 10, this.posY - 10);
                            this.spawnBullet(this, 6, 1, -25, this.posX - 25, this.posY);
                            break;
                        case 2:
                            this.spawnBullet(this, 6, 2, 25, this.posX + 20, this.posY - 10);
                            this.spawnBullet(this, 6, 2, 25, this.posX + 35, this.posY);
                            break;
                        default:
                            break;
                    }
                } else if (this.frame == 5) {
                    if (this.facing == 2) {
                        this.spawnBullet(this, 6, 2, 25, this.posX + 25, this.posY);
                    } else if (this.facing == 1) {
                        this.spawnBullet(this, 6, 1, -25, this.posX - 6, this.posY);
                    }
                } else if (this.frame == 6) {
                    if (this.facing == 2) {
                        this.spawnBullet(this, 6, 2, 25, this.posX + 25, this.posY - 10);
                    } else if (this.facing == 1) {
                        this.spawnBullet(this, 6, 1, -25, this.posX - 6, this.posY - 10);
                    }
                } else if (this.frame == 7) {
                    if (this.facing == 2) {
                        this.spawnBullet(this, 6, 2, 25, this.posX + 25, this.posY + 5);
                    } else if (this.facing == 1) {
                        this.spawnBullet(this, 6, 1, -25, this.posX - 6, this.posY + 5);
                    }
                } else if (this.frame == 8) {
                    if (this.facing == 2) {
                        this.spawnBullet(this, 6, 2, 25, this.posX + 25, this.posY - 12);
                    } else if (this.facing == 1) {
                        this.spawnBullet(this, 6, 1, -25, this.posX - 6, this.posY - 12);
                    }
                }
                this.advanceFrame(12);
                break;
            case 14:
                // Blast: the charge overlay shows on frames 0 to 4, the body is drawn 10 higher,
                // and a kind 5 overlay is queued on frame 5, 60 left of posX when facing 1 or at
                // posX when facing 2, 53 above the top.
                this.faceTarget();
                if (this.frame <= 4) {
                    this.drawChargeEffect(g, drawX, drawY);
                }
                DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY - 10, 3, 2, 80, this.width, this.height, this.frame, 4, 10, 0, 0, 0);
                if (this.frame == 5) {
                    switch (this.facing) {
                        case 1:
                            this.spawnBullet(this, 5, 1, -20, this.posX - 60, this.posY - 53);
                            break;
                        case 2:
                            this.spawnBullet(this, 5, 2, 20, this.posX, this.posY - 53);
                            break;
                        default:
                            break;
                    }
                }
                this.advanceFrame(10);
                break;
            case 21:
                // Blinks (even frames only) for 6 frames, then leaves the stage.
                if (this.frame % 2 == 0) {
                    DrawUtil.drawIndexedFrame(g, Boss.sprites[7], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 6, 0, 0, 0, 0);
                }
                this.advanceFrame(6);
                if (this.frame == 0) {
                    this.removeFromWorld();
                    break;
                }
                break;
        }
    }

    /**
     * Draws shadow2Image 5 left and 33 above the boss, stepping the shared overlayFrame 0 to 4
     * regardless of frame.
     */
    private final void drawChargeEffect(Graphics graphics, int screenX, int screenY) {
        DrawUtil.drawIndexedFrame(graphics, shadow2Image, facing, screenX - 5, screenY - 33, 1, 4, 0, 50, 63, overlayFrame, 1, 2, 3, 4, 4);
        if (overlayFrame < 4) {
            overlayFrame++;
        } else {
            overlayFrame = 0;
        }
    }

    /**
     * Draws the shadow3Image animation at the given spot, passing 2 as the facing. Frames 0 and 1
     * come from source y 0 and frames 2 and 3 from 67; portraitFrame wraps after 3.
     */
    public final void drawPortrait(Graphics graphics, int screenX, int screenY) {
        if (portraitFrame <= 1) {
            DrawUtil.drawIndexedFrame(graphics, shadow3Image, 2, screenX - 10, screenY, 1, 2, 0, 61, 67, portraitFrame, 0, 1, 0, 0, 0);
        } else if (portraitFrame <= 3) {
            DrawUtil.drawIndexedFrame(graphics, shadow3Image, 2, screenX - 10, screenY, 1, 2, 67, 61, 67, portraitFrame, 2, 3, 0, 0, 0);
        }
        if (portraitFrame < 3) {
            portraitFrame++;
        } else {
            portraitFrame = 0;
        }
    }

    public final void setStunned(boolean stunned) {
        this.stunned = stunned;
    }

    /**
     * AI for types 9, 13 and 14. After the contact check and the stun exit, types 13 and 14 follow
     * a timed script: walk 25 ticks, stand 10, walk 20, then walk 100 and leave once off screen.
     * Type 9 chooses by bands while fully on screen and walks back in otherwise.
     */
    private final void updateType9(Player2 player) {
        if (getState() == 10) {
            return;
        }
        // Leap toward the player once the landing delay is over
        if (cooldown <= 0) {
            // The contact check, as in chasePlayer: a 10 by 20 box at posX or posX + 16 by the
            // player's facing, skipped while cooldown runs.
            if (player.facing == 2) {
                hitX = posX;
                hitY = posY;
                hitW = 10;
                hitH = 20;
                knockbackOffset = 22;
                collideWith(player);
            } else {
                hitX = posX + 16;
                hitY = posY;
                hitW = 10;
                hitH = 20;
                knockbackOffset = -22;
                collideWith(player);
            }
        }
        if (getState() == 18) {
            return;
        }
        // The if-else chain advances one step each time timer reaches 0. The removal test is
        // reached only while timer is running, during the final 100-tick walk.
        if (type == 13) {
            if (timer == 0 && action == 0) {
                action = 11;
                setState(2);
                resetMotion();
                faceTarget();
                timer = 25;
            } else if (timer == 0 && action == 11) {
                action = 12;
                setState(1);
                timer = 10;
            } else if (timer == 0 && action == 12) {
                action = 13;
                setState(2);
                timer = 20;
            } else if (timer == 0 && action == 13) {
                action = 13;
                setState(2);
                resetMotion();
                timer = 100;
            } else if (action == 13 && (stage.toScreenX(posX + width) < 0 || stage.toScreenX(posX) > canvas.screenW)) {
                removeFromWorld();
            }
            if (getState() == 2) {
                updateMovement(3, 3);
            }
        } else if (type == 14) {
            if (timer == 0 && action == 0) {
                action = 11;
                setState(2);
                resetMotion();
                faceTarget();
                timer = 25;
            } else if (timer == 0 && action == 11) {
                action = 12;
                setState(1);
                timer = 10;
            } else if (timer == 0 && action == 12) {
                action = 13;
                setState(2);
                collidable = false;
                flying = true;
                timer = 20;
            } else if (timer == 0 && action == 13) {
                action = 13;
                setState(2);
                resetMotion();
                facing = facing == 2 ? 1 : 2;
                timer = 100;
            } else if (action == 13 && (stage.toScreenX(posX + width) < 0 || stage.toScreenX(posX) > canvas.screenW)) {
                removeFromWorld();
            }
            if (getState() == 2) {
                updateMovement(3, 3);
            }
        } else if (type == 9) {
            if (stage.toScreenX(posX) > 0 && stage.toScreenX(posX + 30) < canvas.screenW) {
                // Pick an attack depending on how close the player is
                if (Math.abs(random.nextInt() % 4) >= 1 && posY + height <= player.posY + player.height && player.state != 4 && player.stateTimer <= 0 && cooldown <= 0) {
                    // Two nested tests: within 10 horizontally, and then with 3 pixels of overlap.
                    // Inside, rolls 1 and 2 of 0 to 2 start the state 11 throw and 0 walks with
                    // facing 2 turned to 1. Between the two, the boss walks straight at the
                    // player.
                    if (touches(player, 10, -25)) {
                        if (touches(player, -3, -25)) {
                            if (attackSlot != 1) {
                                timer = 0;
                            }
                            attackSlot = 1;
                            action = 1;
                            if (timer == 0) {
                                int roll = Math.abs(random.nextInt() % 3);
                                if (roll >= 1) {
                                    setState(11);
                                    faceTarget();
                                    counter = 0;
                                    timer = 30;
                                    walkDelay = DrawUtil.randomInt(10, 20);
                                } else if (roll == 0) {
                                    setState(2);
                                    facing = facing == 2 ? 1 : facing;
                                    counter = 0;
                                    timer = 15;
                                    walkDelay = DrawUtil.randomInt(10, 20);
                                }
                            }
                        } else {
                            if (attackSlot != 2) {
                                timer = 0;
                            }
                            attackSlot = 2;
                            action = 11;
                            resetMotion();
                            if (timer == 0) {
                                setState(2);
                                faceTarget();
                                timer = 10;
                            }
                        }
                    } else if (touches(player, 55, -25)) {
                        if (attackSlot != 3) {
                            timer = 0;
                        }
                        attackSlot = 3;
                        if (timer == 0) {
                            int roll = Math.abs(random.nextInt() % 6);
                            if (roll >= 3) {
                                action = 1;
                                setState(3);
                                faceTarget();
                                counter = 0;
                                timer = 30;
                                walkDelay = DrawUtil.randomInt(10, 20);
                            } else if (roll == 0) {
                                action = 12;
                                setState(2);
                                facing = facing == 2 ? 1 : facing;
                                counter = 0;
                                timer = 15;
                                walkDelay = DrawUtil.randomInt(10, 20);
                            } else if (roll >= 1) {
                                action = 12;
                                setState(2);
                                faceTarget();
                                counter = 0;
                                timer = 15;
                                walkDelay = DrawUtil.randomInt(10, 20);
                            }
                        }
                    } else if (touches(player, 250, -25) && action != 12) {
                        if (attackSlot != 4) {
                            timer = 0;
                        }
                        attackSlot = 4;
                        action = 11;
                        faceTarget();
                        resetMotion();
                        if (timer == 0) {
                            setState(2);
                            timer = 15;
                        }
                    }
                }
                // Fallback: the walk starts only once walkDelay is out. The timer left afterwards
                // is the 9 to 11 value set after facing the player.
                if (timer == 0) {
                    action = 11;
                    if (walkDelay <= 0) {
                        setState(2);
                        timer = DrawUtil.randomInt(15, 18);
                    } else {
                        setState(1);
                    }
                    faceTarget();
                    timer = DrawUtil.randomInt(9, 11);
                    // In range it always walks. Otherwise it walks only when randomInt(1, 3)
                    // returns 1 and heads for the player's row in every other case.
                    if (touches(player, 0, 200)) {
                        resetMotion();
                    } else if (DrawUtil.randomInt(1, 3) == 1) {
                        resetMotion();
                    } else {
                        walkTowardPlayerRow();
                    }
                }
            } else {
                // Off screen: walk back into view
                action = 11;
                if (timer == 0) {
                    setState(2);
                    resetMotion();
                    faceTarget();
                    timer = 10;
                }
            }
            // Mode 1 attacks through triggerAttack. The animation 3 throw does so only while on
            // screen, and animation 2 just moves.
            if (action == 1) {
                if (getState() == 3 && isOnScreen()) {
                    triggerAttack(2, 1, action);
                } else if (getState() == 11) {
                    triggerAttack(2, 1, action);
                } else if (getState() == 2) {
                    updateMovement(3, 3);
                }
            } else if ((action == 11 || action == 12) && getState() == 2) {
                updateMovement(3, 3);
            }
        }
    }

    /**
     * Draws types 9, 13 and 14 from slot 5. State 3 throws a kind 1 shot and a kind 3 flash on
     * frame 4. State 11 queues kind 18 and fires stage effect 1 on frame 2. State 5 is the hit, 10
     * the recoil or death, and 18 the stun.
     */
    private final void drawType9(Graphics graphics, int screenX, int screenY) {
        if (state != 10 && (state != 3 || state != 11)) {
            // The 15 by 5 foot box sits 8 in, below posY + width, which is the bottom edge for
            // these 30 by 30 types.
            footX = posX + 8;
            footY = posY + width + 2;
            footW = 15;
            footH = 5;
            stage.drawShadow(graphics, 2, screenX + 8, screenY + width + 2);
        }
        switch (getState()) {
            case 1:
                faceTarget();
                drawPart(graphics, sprites[5], screenX, screenY, 2, 5, 0);
                break;
            case 2:
                drawPartClamped(graphics, sprites[5], screenX, screenY, 1, 6, 0);
                advanceFrame(3);
                break;
            case 3:
                faceTarget();
                // Throw states add a wider shadow 1 under the sprite, shifted 7 when facing 1.
                if (facing == 2) {
                    stage.drawShadow(graphics, 1, screenX, screenY + width + 2);
                } else {
                    stage.drawShadow(graphics, 1, screenX + 7, screenY + width + 2);
                }
                if (frame <= 0) {
                    DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 5, 2, 30, 30, 30, frame, 0, 0, 0, 0, 0);
                } else if (frame <= 2) {
                    DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 4, 3, 30, 30, 30, frame, 1, 2, 0, 0, 0);
                } else if (frame <= 3) {
                    DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 4, 3, 30, 30, 30, frame, 3, 0, 0, 0, 0);
                } else if (frame <= 6) {
                    DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 4, 3, 0, 30, 30, frame, 4, 6, 0, 0, 0);
                    // Release the projectiles on the throwing frame
                    if (frame == 4) {
                        switch (facing) {
                            case 1:
                                spawnBullet(this, 1, facing, -16, posX - 12, posY + 8);
                                spawnBullet(this, 3, facing, 0, posX - 6, posY + 5);
                                break;
                            case 2:
                                spawnBullet(this, 1, facing, 16, posX + 36, posY + 8);
                                spawnBullet(this, 3, facing, 0, posX + 30, posY + 5);
                                break;
                            default:
                                break;
                        }
                    }
                }
                advanceFrame(6);
                break;
            case 5:
                // A knockback shows one frame with an updateMovement(-6, 0) step. When frame wraps back to 0
                // it becomes a knockdown of type 1 and the flag is cleared.
                if (charging) {
                    DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 6, 1, 0, width, height, 0, 0, 0, 0, 0, 0);
                    updateMovement(-6, 0);
                    advanceFrame(1);
                    if (frame == 0) {
                        setState(10);
                        hitSource = 1;
                        charging = false;
                    }
                    break;
                }
                drawHitReaction(graphics, sprites[5], screenX, screenY, 6, 1, 0, 10, 10);
                break;
            case 10:
                if (health > 0) {
                    // With a knockdown type set, frames 0..2 each call updateMovement(-10, 0) and frame 3 calls
                    // updateMovement(-6, 0), 36 units in all. Frame 1 is drawn 15 pixels higher to show a
                    // bounce.
                    if (hitSource != 0) {
                        if (frame <= 0) {
                            if (facing == 2) {
                                stage.fireBullet(3, posX - 4, posY + 17);
                            } else if (facing == 1) {
                                stage.fireBullet(3, posX - 6, posY + 17);
                            }
                            DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                            updateMovement(-10, 0);
                        } else if (frame <= 1) {
                            DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY - 15, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                            updateMovement(-10, 0);
                        } else if (frame <= 2) {
                            DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                            updateMovement(-10, 0);
                        } else if (frame <= 3) {
                            DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                            updateMovement(-6, 0);
                        } else {
                            DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                        }
                    } else {
                        DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 8, 0, 0, 0, 0);
                    }
                    advanceFrame(8);
                    if (frame == 0) {
                        setState(1);
                        hitSource = 0;
                    }
                } else {
                    // Defeated: blink out and maybe leave a pickup behind
                    if (frame % 2 == 0) {
                        DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 1, 6, 30, width, height, frame, 6, 0, 0, 0, 0);
                    }
                    advanceFrame(6);
                    if (frame == 0) {
                        // hasBonus is set by the type 2 and type 6 death sequences; while it is
                        // set, this death leaves no item.
                        if (!StageController.hasBonus) {
                            int dropId = DrawUtil.randomInt(33, 83);
                            if (stage.inClosingPart) {
                                dropId = DrawUtil.randomInt(56, 61);
                            }
                            if (dropId >= 55 && dropId <= 61 && stage.toScreenY(posY) > 112) {
                                stage.acquireEffect().init(dropId, posX + 6, posY + 12, 0);
                            }
                        }
                        removeFromWorld();
                    }
                }
                // This is set on every tick of animation 10, so the leap and the kind 9 attack
                // choice in updateType9 stay held off until cooldown falls to 0 or below.
                cooldown = 4;
                break;
            case 11:
                if (facing == 2) {
                    stage.drawShadow(graphics, 1, screenX + 2, screenY + width + 2);
                } else {
                    stage.drawShadow(graphics, 1, screenX + 5, screenY + width + 2);
                }
                DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 2, 5, 30, 30, 30, frame, 1, 3, 0, 0, 0);
                // Frame 2 queues a kind 18 overlay 10 below the top and fires stage effect 1 just
                // ahead of the boss, 14 left or 30 right.
                if (frame == 2) {
                    switch (facing) {
                        case 1:
                            spawnBullet(this, 18, facing, 0, posX, posY + 10);
                            stage.fireBullet(1, posX - 14, posY);
                            break;
                        case 2:
                            spawnBullet(this, 18, facing, 0, posX + 22, posY + 10);
                            stage.fireBullet(1, posX + 30, posY);
                            break;
                        default:
                            break;
                    }
                }
                advanceFrame(3);
                break;
            case 18:
                if (health > 0) {
                    switch (facing) {
                        case 1:
                            DrawUtil.drawRegion(graphics, stunImage, screenX, screenY - 13, 0, 19 * (frame % 2), 28, 19);
                            break;
                        case 2:
                            DrawUtil.drawRegion(graphics, stunImage, screenX + 2, screenY - 13, 0, 19 * (frame % 2), 28, 19);
                            break;
                        default:
                            break;
                    }
                    DrawUtil.drawIndexedFrame(graphics, sprites[5], facing, screenX, screenY, 2, 5, 0, width, height, 0, 0, 0, 0, 0, 0);
                    advanceFrame(20);
                    if (frame == 0) {
                        setState(1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The state 5 hit reaction shared by most draws. It branches on the player's attack state: 13
     * and 12 raise the sprite on player frames 8 to 10 and idle when the boss's loop wraps, 14
     * turns into a state 10 knockdown, and 16, 15 and 17 fire hit effects on set frames. The
     * offsets place stage effect 1 at posX + offset, Right for facing 2 and Left for facing 1.
     */
    private final void drawHitReaction(Graphics graphics, Image image, int screenX, int screenY, int sheetColumns, int sheetRows, int sheetOffset, int effectOffsetRight, int effectOffsetLeft) {
        // The reaction depends on which attack the player is performing
        if (stage.player.state == 13) {
            // Weapon 0 only: hit effects on player frames 0, 4 and 8, the last one 6 pixels
            // higher.
            if (stage.player.weaponType == 0) {
                switch (facing) {
                    case 1:
                        if (stage.player.frame == 0) {
                            stage.fireBullet(1, posX + effectOffsetLeft, posY + 4);
                            break;
                        }
                        if (stage.player.frame == 4) {
                            stage.fireBullet(1, posX + effectOffsetLeft, posY + 4);
                            break;
                        }
                        if (stage.player.frame == 8) {
                            stage.fireBullet(1, posX + effectOffsetLeft, posY - 2);
                        }
                        break;
                    case 2:
                        if (stage.player.frame == 0) {
                            stage.fireBullet(1, posX + effectOffsetRight, posY + 4);
                            break;
                        }
                        if (stage.player.frame == 4) {
                            stage.fireBullet(1, posX + effectOffsetRight, posY + 4);
                            break;
                        }
                        if (stage.player.frame == 8) {
                            stage.fireBullet(1, posX + effectOffsetRight, posY - 2);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (stage.player.frame > 7 && stage.player.frame <= 10) {
                DrawUtil.drawIndexedFrame(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            } else {
                DrawUtil.drawIndexedFrame(graphics, image, facing, screenX, screenY, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            }
            advanceFrame(2);
            if (frame == 0) {
                setState(1);
            }
        } else if (stage.player.state == 14) {
            if (stage.player.weaponType == 0) {
                switch (facing) {
                    case 1:
                        if (stage.player.frame == 0) {
                            stage.fireBullet(1, posX + effectOffsetLeft, posY);
                            break;
                        }
                        if (stage.player.frame == 2) {
                            stage.fireBullet(1, posX + effectOffsetLeft, posY);
                        }
                        break;
                    case 2:
                        if (stage.player.frame == 0) {
                            stage.fireBullet(1, posX + effectOffsetRight, posY);
                            break;
                        }
                        if (stage.player.frame == 2) {
                            stage.fireBullet(1, posX + effectOffsetRight, posY);
                        }
                        break;
                    default:
                        break;
                }
            }
            // State 14 does not advance the boss's frame. On player frames 0 and 1 the boss is
            // held 10 up; from frame 2 it records hitSource 14 and enters state 10, whose recoil
            // then slides it back.
            if (stage.player.frame <= 1) {
                DrawUtil.drawIndexedFrame(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            } else if (stage.player.frame >= 2) {
                DrawUtil.drawIndexedFrame(graphics, image, facing, screenX, screenY, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
                hitSource = 14;
                setState(10);
            }
        } else if (stage.player.state == 12) {
            if (stage.player.frame > 7 && stage.player.frame <= 10) {
                DrawUtil.drawIndexedFrame(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            } else {
                DrawUtil.drawIndexedFrame(graphics, image, facing, screenX, screenY, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            }
            advanceFrame(2);
            if (frame == 0) {
                setState(1);
            }
        } else if (stage.player.state == 16) {
            switch (facing) {
                case 1:
                    if (stage.player.frame == 1) {
                        stage.fireBullet(1, posX + effectOffsetLeft, posY);
                        break;
                    }
                    if (stage.player.frame == 6) {
                        stage.fireBullet(1, posX + effectOffsetLeft, posY);
                    }
                    break;
                case 2:
                    if (stage.player.frame == 1) {
                        stage.fireBullet(1, posX + effectOffsetRight, posY);
                        break;
                    }
                    if (stage.player.frame == 6) {
                        stage.fireBullet(1, posX + effectOffsetRight, posY);
                    }
                    break;
                default:
                    break;
            }
            DrawUtil.drawIndexedFrame(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            advanceFrame(2);
            if (frame == 0) {
                setState(1);
                hitSpark = false;
            }
        } else if (stage.player.state == 15) {
            switch (facing) {
                case 1:
                    if (stage.player.frame == 2) {
                        stage.fireBullet(1, posX + effectOffsetLeft, posY);
                    }
                    break;
                case 2:
                    if (stage.player.frame == 2) {
                        stage.fireBullet(1, posX + effectOffsetRight, posY);
                    }
                    break;
                default:
                    break;
            }
            DrawUtil.drawIndexedFrame(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            advanceFrame(2);
            if (frame == 0) {
                setState(1);
                hitSpark = false;
            }
        } else if (stage.player.state == 17) {
            // State 17 fires one effect on the boss's first frame, near its right edge when facing
            // 2. When the loop wraps it records hitSource 17 and enters the sliding recoil.
            if (frame == 0) {
                if (facing == 2) {
                    stage.fireBullet(1, posX + width - 12, posY);
                } else {
                    stage.fireBullet(1, posX, posY);
                }
            }
            DrawUtil.drawIndexedFrame(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            advanceFrame(2);
            if (frame == 0) {
                hitSource = 17;
                setState(10);
            }
        } else {
            // Any other player state gives a plain flinch drawn 10 higher. The Effect.images[24]
            // spark is mirrored by passing the opposite facing and shows only while hitSpark is
            // set.
            DrawUtil.drawIndexedFrame(graphics, image, facing, screenX, screenY - 10, sheetColumns, sheetRows, sheetOffset, width, height, frame, 2, 0, 0, 0, 0);
            if (hitSpark) {
                if (facing == 2) {
                    DrawUtil.drawIndexedFrame(graphics, Effect.images[24], 1, screenX, screenY - 3, 1, 3, 0, 16, 25, frame, 0, 1, 2, 0, 0);
                } else {
                    DrawUtil.drawIndexedFrame(graphics, Effect.images[24], 2, screenX + 10, screenY - 3, 1, 3, 0, 16, 25, frame, 0, 1, 2, 0, 0);
                }
            }
            advanceFrame(2);
            if (frame == 0) {
                setState(1);
                hitSpark = false;
            }
        }
    }

    /**
     * Unlike updateType9, the contact check here ignores cooldown. Its box width also depends on
     * player's facing: 16 for facing 2, 14 otherwise.
     */
    private final void updateType10(Player2 player) {
        // Returning in state 10 leaves drawType10's recoil and death untouched.
        if (getState() == 10) {
            return;
        }
        // Contact check on every tick: 16 wide at posX when the player faces 2, or 14 wide at posX
        // + 12 otherwise.
        if (player.facing == 2) {
            hitX = posX;
            hitY = posY;
            hitW = 16;
            hitH = 20;
            knockbackOffset = 22;
            collideWith(player);
        } else {
            hitX = posX + 12;
            hitY = posY;
            hitW = 14;
            hitH = 20;
            knockbackOffset = -22;
            collideWith(player);
        }
        // Stay attached to the player while they are held
        if (state == 19 && stage.player.state == 18) {
            // While the player struggles, the boss stays 22 left or 20 right of them and is 2
            // higher on frame 1. timer 20 holds off the AI, and the return skips it for this tick.
            if (Player2.struggling) {
                timer = 20;
                if (facing == 2) {
                    if (frame == 0) {
                        posX = stage.player.posX - 22;
                        posY = stage.player.posY;
                    } else if (frame == 1) {
                        posX = stage.player.posX - 22;
                        posY = stage.player.posY - 2;
                    } else if (frame == 2) {
                        posX = stage.player.posX - 22;
                        posY = stage.player.posY;
                    }
                } else if (frame == 0) {
                    posX = stage.player.posX + 20;
                    posY = stage.player.posY;
                } else if (frame == 1) {
                    posX = stage.player.posX + 20;
                    posY = stage.player.posY - 2;
                } else if (frame == 2) {
                    posX = stage.player.posX + 20;
                    posY = stage.player.posY;
                }
            } else {
                timer = 20;
                if (facing == 2) {
                    posX = stage.player.posX - 21;
                    posY = stage.player.posY;
                } else {
                    posX = stage.player.posX + 20;
                    posY = stage.player.posY;
                }
            }
            return;
        }
        // The grab: in state 3, touching within 30 by 20, the player is forced into state 10
        // unless already in 10 or 17, and is turned to face the boss. The boss locks to 22 left or
        // 20 right of the player on frames 2 and 3, and drawType10 turns grabbing into the held
        // state 19.
        if (touches(stage.player, 30, 20) && state == 3) {
            grabbing = true;
            if (stage.player.state != 10 && stage.player.state != 17) {
                stage.player.state = 10;
                stage.player.resetFrame();
            }
            timer = 20;
            if (facing == 2) {
                stage.player.facing = 1;
                if (frame == 2) {
                    posX = stage.player.posX - 22;
                    posY = stage.player.posY - 2;
                } else if (frame == 3) {
                    posX = stage.player.posX - 22;
                    posY = stage.player.posY;
                }
            } else {
                stage.player.facing = 2;
                if (frame == 2) {
                    posX = stage.player.posX + 20;
                    posY = stage.player.posY - 2;
                } else if (frame == 3) {
                    posX = stage.player.posX + 20;
                    posY = stage.player.posY;
                }
            }
        } else if (posY + height <= stage.player.posY + stage.player.height && stage.player.state != 4 && state != 19 && stage.player.stateTimer <= 0 && action != 13) {
            // Close band (5 pixels of overlap), unless the player is in state 13: it marks the
            // retreat action 13, reversing facing 1 time in 3, and sets timer 10.
            if (touches(stage.player, -5, -25) && stage.player.state != 13) {
                action = 1;
                faceTarget();
                timer = 10;
                if (state != 3 && state != 11) {
                    if (Math.abs(random.nextInt()) % 3 == 1) {
                        action = 13;
                        resetMotion();
                        counter = 0;
                        facing = facing == 2 ? 1 : 2;
                        if (timer == 0) {
                            setState(2);
                            timer = 20;
                        }
                    } else {
                        action = 13;
                        resetMotion();
                        counter = 0;
                        if (timer == 0) {
                            setState(2);
                            timer = 15;
                        }
                    }
                }
            } else if (touches(stage.player, 25, -25)) {
                action = 11;
                faceTarget();
                resetMotion();
                counter = 0;
                if (timer == 0) {
                    setState(2);
                    timer = 10;
                }
            } else if (touches(stage.player, 35, -25) && isNear(stage.player, 20)) {
                action = 1;
                faceTarget();
                timer = 20;
                if (Math.abs(random.nextInt()) % 3 >= 1) {
                    if (counter == 0) {
                        setState(3);
                        counter++;
                    }
                } else {
                    action = 13;
                    resetMotion();
                    counter = 0;
                    if (timer == 0) {
                        setState(2);
                        timer = 20;
                    }
                }
            } else if (touches(stage.player, 250, -25)) {
                action = 11;
                faceTarget();
                resetMotion();
                counter = 0;
                if (timer == 0) {
                    setState(2);
                    timer = 10;
                }
            }
        }
        // Fallback when no timer runs: walk once walkDelay allows, face the player, and set a
        // timer of 15 to 18. Within 200 vertically the boss keeps a straight line; otherwise
        // randomInt(1, 3) chooses between straight and heading for the row.
        if (timer == 0) {
            action = 11;
            if (walkDelay == 0) {
                setState(2);
                timer = DrawUtil.randomInt(9, 11);
            }
            faceTarget();
            counter = 0;
            timer = DrawUtil.randomInt(15, 18);
            if (touches(stage.player, 0, 200)) {
                resetMotion();
            } else if (DrawUtil.randomInt(1, 3) == 1) {
                resetMotion();
            } else {
                walkTowardPlayerRow();
            }
        }
        // A player in state 4 makes the boss back off as action 12, with a fresh timer on entry,
        // walking when walkDelay allows.
        if (player.state == 4) {
            if (action != 12) {
                timer = 0;
            }
            action = 12;
            if (walkDelay == 0) {
                setState(2);
                faceTarget();
                timer = DrawUtil.randomInt(9, 11);
            }
        }
        // This walks at updateMovement(4, 3), faster than the updateMovement(3, 3) used in chasePlayer.
        if ((action == 11 || action == 12 || action == 13) && getState() == 2) {
            updateMovement(4, 3);
        }
    }

	/**
	 * Draws type 10 from slot 6 with no foot box or shadow. State 3 is the lunge: frame 0 jumps 15
	 * forward and 10 up, and frame 1 drops 10 back and moves 15 further unless a grab took hold.
	 * On the wrap it becomes held state 19 if grabbing, or walking otherwise. State 11 is a
	 * single-frame pose that returns to walking.
	 */
	private final void drawType10(Graphics g, int drawX, int drawY) {
        switch (getState()) {
            case 1:
                faceTarget();
                drawPart(g, sprites[6], drawX, drawY, 5, 1, 0);
                break;

            case 2:
                
                drawPartClamped(g, sprites[6], drawX, drawY, 1, 5, 0);
                
                advanceFrame(3);
                break;
            case 3:
                DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 1, 5, 30, width, height,
                                       frame, 0, 1, 2, 3, 0);
                if (frame == 0) {
                	//sweep to player
                    if (facing == 2) {
                        posX += 15;
                        posY -= 10;
                    } else   if (facing == 1) {
                        posX -= 15;
                        posY -= 10;
                    }
                } else if ((frame == 1) && (!grabbing)) {
                    if (facing == 2) {
                        posX += 15;
                    
                        
                        posY += 10;
                    } else   if (facing == 1) {
                        posX -= 15;
                    
                        
                        posY += 10;
                    }
                }
                // Both paths advance three frames; they differ only in the state set on the wrap.
                if (grabbing) {
                    
                	
                    advanceFrame(3);
                    if (frame == 0) {
                        setState(19);
                        grabbing = false;
                    }
                } else {
                    advanceFrame(3);
                    if (frame == 0) {
                        state = 2;
                    }
                }
                
                break;
                
                
            case 5:
                drawHitReaction(g, sprites[6], drawX, drawY, 5, 1, 30, 20, 0);
                break;
                

            case 10:
                // The recoil movement starts on frame 1 with the stage effect and a 12-pixel push,
                // then 10 drawn 6 higher, then 6. On frame 1 the player is also freed: state 5 if
                // armed (weaponType not 0), state 1 otherwise.
                if (health > 0) {
                    if (frame == 1) {
                        if (facing == 2) {
                            stage.fireBullet(3, posX - 4, posY + 22);
                        } else {
                            stage.fireBullet(3, posX + 4, posY + 22);
                        }
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 5, 1, 0, width,
                                               height, frame, 10, 0, 0, 0, 0);
                        updateMovement(-12, 0);
                    } else if (frame == 2) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY - 6, 5, 1, 0, width,
                                               height, frame, 10, 0, 0, 0, 0);
                        updateMovement(-10, 0);
                    } else if (frame == 3) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 5, 1, 0, width,
                                               height, frame, 10, 0, 0, 0, 0);
                        updateMovement(-6, 0);
                    } else {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 5, 1, 0, width,
                                               height, frame, 10, 0, 0, 0, 0);
                    }
                    if (frame == 1) {
                        if (stage.player.weaponType != 0) {
                            stage.player.state = 5;
                            stage.player.resetFrame();
                        } else {
                            stage.player.state = 1;
                            stage.player.resetFrame();
                        }
                    }
                    advanceFrame(10);
                   
                    if (frame == 0) {
                        setState(1);
                    }
                } else {           	
                	if (frame % 2 == 0) {
                		 DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 5, 1, 0, width, height, frame, 6, 0, 0, 0, 0);
					}
                	 advanceFrame(6);
                    if (frame == 0) {
                    	removeFromWorld();
                    }
                }
                break;
            case 11:
                DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 4, 2, 30, width,
                                       height, 0, 0, 0, 0, 0, 0);
                advanceFrame(1);
                if (frame == 0) {
                    setState(2);
                }
                break;
            case 19:
                if (Player2.struggling) {
                    if (frame <= 0) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 4, 2, 30, width,
                                               height, 0, 0, 0, 0, 0, 0);
                    } else if (frame <= 1) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 3, 3, 30, width,
                                               height, 0, 0, 0, 0, 0, 0);
                        // Three struggles break the hold: the boss enters state 10 and the count
                        // is cleared.
                        if (Player2.struggleCount >= 3) {
                            setState(10);
                            Player2.struggleCount = 0;
                            // The player's animation state is saved in hitSource before being
                            // forced to 1. The combo and the bonus are both spent, so this branch
                            // stays closed until hasBonus is set again.
                            hitSource = stage.player.state;
                            stage.player.state = 1;
                            stage.player.resetFrame();
                            Player2.struggling = false;

                        }
                    } else if (frame <= 2) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 4, 2, 30, width,
                                               height, 0, 0, 0, 0, 0, 0);
                    }
                    advanceFrame(2);
                } else {
                    // Without a struggle the boss alternates two poses over its loop of frames 0
                    // to 3.
                    if (frame <= 1) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 2, 4, 0, width,
                                               height, 0, 0, 0, 0, 0, 0);
                    } else if (frame <= 3) {
                        DrawUtil.drawIndexedFrame(g, sprites[6], facing, drawX, drawY, 4, 2, 30, width,
                                               height, 0, 0, 0, 0, 0, 0);
                    }
                    advanceFrame(3);
                }
                break;
            default:
                break;
        }
    }

	 /**
	  * AI for type 3, attackType 2. Contact is checked unless cooldown runs or the boss is
	  * dashing. Its bands, by horizontal overlap, attack up close and then retreat, mix walks, a
	  * dash and the state 11 shot within 60, and dash within 70. The fallback walks on screen, and
	  * from off screen drops the boss to the player's ground and dashes in.
	  */
	 private final void updateType3(Player2 player){
		 
		 // Returning early in state 10 keeps the hitbox and the AI from interrupting that
		 // animation. It only ends in drawType3.
		 if (getState() == 10) {
				return;
			}
	
		 if (cooldown <=0){
			 if (player.facing==2){
				 hitX = posX;
				 hitY= posY+2;
				 hitW=16;
				 hitH=28;
				 knockbackOffset = 20;
				 
				 if (state != 17) {

						collideWith(player);
					}
				 

			 }else{
				 hitX =posX+20;
				 hitY =posY+2;
				 hitW=16;
				 hitH=28;
				 knockbackOffset = -26;
				 if (state != 17) {

						collideWith(player);
					}
			 }
			 
		 }
		 
		 // The bands are skipped while the boss stands lower than the player or the player is in
		 // state 4 or recovering.
		 if (posY+height>stage.player.posY+stage.player.height || stage.player.state==4 || stage.player.stateTimer >0){
		 }else {
			
				 // Dash hit: the player loses 100, is turned opposite the boss's facing, is set to
				 // animation 19 with stateTimer 20, and the boss goes idle.
				 if (state==17 && stage.player.state !=19 &&(touches(stage.player, 0, -25))) {
					 stage.player.takeDamage(100);
							
							if (facing == 2) {
								stage.player.facing =1;
							} else {
								stage.player.facing =2;
							}
							stage.player.setAnim(19);
							stage.player.stateTimer = 20;
							setState(1);
				 
				 }
			 if (overlapsVertically(stage.player, -25)) {
				if (overlapsHorizontally(stage.player, 0) && (action != 3) &&(action != 4)  ) {
							if (action != 1) {
								timer = 0;
							}
							action = 1;
							faceTarget();
							if (timer == 0) {
								// hitCount counts close attacks. Once it exceeds a fresh
								// DrawUtil.randomInt(1, 2), the boss turns away and walks as
								// action 4 instead, and the count restarts.
								if (hitCount > DrawUtil.randomInt(1, 2))
						           {
						                           action = 4;
						                           hitCount = 0;
						                           faceAway();
						                           resetMotion();
						                           setState(2);
						                           timer = 15;
						           }else
								{
						                            	 hitCount++;
									 setState(3);
									 counter = 0;
									 timer = 15;
									 burst = DrawUtil.randomInt(1,2);

								}
							}
						}else if (overlapsHorizontally(stage.player, 60) && (action != 3) &&(action != 4) ) {
							if (action != 2) {
								timer = 0;
							}
							action = 2;
							// roll is 0 to 5. Roll 0, or any running cooldown, walks away; 1 and 5
							// walk in; 3 dashes as action 4; 2 and 4 start the state 11 shot.
							int roll = Math.abs(random.nextInt() % 6);
							if (timer == 0) {
								if ((roll == 0) || (cooldown > 0) ) {
									faceAway();
									resetMotion();
									setState(2);
									timer = 15;

								} else if ((roll == 1) || (roll == 5)) {
									faceTarget();
									resetMotion();
									setState(2);
									timer = 15;
								} else if (roll == 3){
									action = 4;
									setState(17);
									resetMotion();
									counter = 0;
									timer = 15;
								}
								else if ((roll == 4)||(roll == 2) ) {
									setState(11);
									resetMotion();
									counter = 0;
									timer = 15;
								}
							}
						}else if (overlapsHorizontally(stage.player, 70)) {
							if (action != 3) {
								timer = 0;
								faceTarget();
							}
							action = 3;
							resetMotion();
							if (timer == 0) {
								setState(17);
								counter = 0;
								timer = 15;
							}

						
						} else {
				
							if (action != 11) {
								timer = 0;
							}
							action = 11;
							faceTarget();
							resetMotion();
							if (timer == 0) {
								setState(2);
								timer = 10;
							}

						}
					
				
			}

		}

		// This fallback runs once timer is 0. On screen, the boss walks toward the player, or away
		// while cooldown > 0. Beyond range 200 it usually heads for the player's row and only sometimes keeps
		// its course.
		if (timer == 0) {
			if (isOnScreen()) {
				if (state != 17) {
					action = 11;
					if (walkDelay == 0) {
						setState(2);
						timer = DrawUtil.randomInt(11, 13);
					}
					if (cooldown > 0) {
						faceAway();
					} else {
						faceTarget(); // follow player
					}
					if (touches(stage.player, 0, 200)) {
						resetMotion();
					} else if (DrawUtil.randomInt(1, 5) == 2) {
						resetMotion();
					} else {
						walkTowardPlayerRow();
					}
				}
			} else if ((stage.toScreenX(posX + width)) >= 0
					&& (stage.toScreenX(posX) <= canvas.screenW)) {

				int roll = Math.abs(random.nextInt() % 4);
				action = 11;
				resetMotion();
				timer = 5;
				setState(2);

				if (roll == 0) {
					faceAway();
				} else {
					faceTarget();
				}

			} else {
				// off screen: drop to the player's ground level and dash in
				posY = stage.player.posY + stage.player.height - height;
				action = 5;
				setState(17);
				resetMotion();
				counter = 0;
				timer = 6;
			}
		}

		// Tail: state 3 ends after burst loops and state 11 after two, and walking moves 6 and 4.
		// The dash moves 8 here and idles at scheduleAction threshold 6; drawType3 state 17 adds
		// another 8 each draw.
		if (getState() == 3) {
			triggerAttack(burst, 1, action);
		} else if (getState() == 17) {
			updateMovement(8, 0); // dash
			scheduleAction(6, 1, action);
		} else if (getState() == 11) {
			triggerAttack(1, 1, action);
		} else if (getState() == 2) {
			updateMovement(6, 4);
		}

	}
	/**
	 * AI for type 4, attackType 1, close to updateType3. A state 16 lunge can start before the
	 * bands and blocks them while it plays. The bands also skip about one tick in three, the 60
	 * band dashes on one roll in four and has no state 11 shot, and the dash hit sets stateTimer
	 * 30. Off screen the boss just walks back in.
	 */
	private final void updateType4(Player2 player){
		 if (getState() == 10) {
				return;
			}
		 
		 if (cooldown <=0){
			 if (player.facing==2){
				 hitX = posX;
				 hitY= posY+2;
				 hitW=16;
				 hitH=28;
				 knockbackOffset = 20;
				 
				 if (state != 17) {

						collideWith(player);
					}
				 

			 }else{
				 hitX =posX+20;
				 hitY =posY+2;
				 hitW=16;
				 hitH=28;
				 knockbackOffset = -26;
				 if (state != 17) {

						collideWith(player);
					}
			 }
			 
		 }
		 
		 // A lunge (state 16) is tried about 1 time in 4 when the player is within touches(60,
		 // -10), timer is 0, and the player is neither in animation 4 nor stunned.
		 if ((stage.player.state==4) ||(timer > 0)|| (stage.player.stateTimer >0)){

		 }else{
			 if (touches(stage.player, 60,-10)) {
					if (Math.abs(random.nextInt())%4 == 1) {
						action = 5;
						faceTarget();
						setState(16);
						resetMotion();
						counter = 0;
						timer = 15;
					}
				}
		 }
		 
		 if ((posY+height>stage.player.posY+stage.player.height) ||(Math.abs(random.nextInt())%3)<1 ||  (stage.player.state==4) ||(stage.player.stateTimer >0)||
				 (state == 16)
				 ){
		 }else {
			
				 // Dash hit: 100 damage, the player turned opposite the boss's facing, animation
				 // 19 with stateTimer 30, and the boss idles facing the player.
				 if (state==17 && stage.player.state !=19 &&(touches(stage.player, 0, -25))) {
					 stage.player.takeDamage(100);
							
							if (facing == 2) {
								stage.player.facing =1;
							} else {
								stage.player.facing =2;
							}
							stage.player.setAnim(19);
							stage.player.stateTimer = 30;
							setState(1);
							faceTarget();
				 
				 }
			 if (overlapsVertically(stage.player, -25)) {
				if ( (overlapsHorizontally(stage.player, 0)) && (action != 3)&& (action != 4)  ) {
							if (action != 1) {
								timer = 0;
							}
							action = 1;
							faceTarget();
							
							if (timer == 0) {
								if (hitCount > DrawUtil.randomInt(1, 2))
						           {
						                           action = 4;
						                           hitCount = 0;
						                           faceAway();
						                           resetMotion();
						                           setState(2);
						                           timer = 15;
						           }else
								{
						                            	 hitCount++;
									 setState(3);
									 counter = 0;
									 timer = 15;
									 burst = DrawUtil.randomInt(1,2);

								}
							}
						}else if (overlapsHorizontally(stage.player, 60) && (action != 3) &&(action != 4) ) {
							if (action != 2) {
								timer = 0;
							}
							action = 2;
							// roll is 0 to 3: 0, or any running cooldown, walks away; 1 and 2 walk
							// in; 3 dashes as action 4.
							int roll = Math.abs(random.nextInt() % 4);
							if (timer == 0)
							{
								if ((roll == 0) || (cooldown > 0))
								{
						
									faceAway();
									resetMotion();
									setState(2);
									timer = 15;

								} else if ((roll == 1) ||(roll == 2)) {
									faceTarget();
									resetMotion();
									setState(2);
									timer = 15;
								} else if (roll == 3){
									action = 4;
									setState(17);
									resetMotion();
									counter=0;
									timer = 15;
								}
							}
						} else if (overlapsHorizontally(stage.player, 70)){
								if (action != 3) {
								timer = 0;
							}
							action = 3;
							if (timer == 0) {
								faceTarget();
								setState(17);
								resetMotion();
								counter = 0;
								timer = 15;
							}
						}
						
						else {
							if (action != 11) {
								timer = 0;
							}
							action = 11;
							
						
							if (timer == 0) {
								setState(2);
								faceTarget();
								resetMotion();
								
								timer = 10;
							}

						}
					
				
			}

		}

		// A player in state 7 whose vertical span overlaps the boss draws the state 16 lunge as
		// soon as timer is 0, ahead of the normal fallback.
		if ( (timer == 0) && ( (stage.player.state == 7 )&&(overlapsVertically(stage.player, 0))) ) {
					action = 5;
					faceTarget();
					setState(16);
					resetMotion();
					counter = 0;
					timer = 15;
		}else
		if (timer == 0) {
			if (isOnScreen()) {
				if (state != 17) {
					action = 11;
					if (walkDelay == 0) {
						setState(2);
						timer = DrawUtil.randomInt(11, 13);
					}
					if (cooldown > 0) {
						faceAway();
					} else {
						faceTarget(); // follow player
					}
					if (touches(stage.player, 0, 200)) {
						resetMotion();
					} else if (DrawUtil.randomInt(1, 5) == 2) {
						resetMotion();
					} else {
						walkTowardPlayerRow();
					}
				}
			} else 
				
					{
				
					// Off screen, unlike updateType3, the boss walks straight back for 10 ticks,
					// away from the player while cooldown runs.
					action = 11;
					resetMotion();
					
						if (cooldown > 0) {
						faceAway();
						} else {
						faceTarget();
						} 
						timer = 10;
						setState(2);				
				}
		}

		if (getState() == 3) {
			triggerAttack(burst, 1, action);
			
		} else if (getState() == 17) {
			updateMovement(8, 0); // dash
			scheduleAction(6, 1, action);
		} else if (getState() == 16) {
			// The lunge resets motion on every tick and ends at triggerAttack threshold 3;
			// drawType3 state 16 supplies its movement.
			resetMotion();
			triggerAttack(3, 1, action);
		} else if (getState() == 2) {
			updateMovement(6, 4);
		}

	}



/**
 * Draws effectFrames[0] whole, mirrored with transform 2 when facing 2 and plain when facing 1,
 * anchored at the top left (20).
 */
private final void drawBase(Graphics g, int drawX, int drawY) {
        if (facing == 2) {
        	g.drawRegion(effectFrames[0], 0, 0, effectFrames[0].getWidth(),
					effectFrames[0].getHeight(), 2, drawX, drawY, 20);

        } else if (facing == 1) {
            g.drawImage(effectFrames[0], drawX, drawY, 20);
        }
    }

    /**
     * Draws a 19 by 7 piece of effectFrames[1] near the feet, 22 in when facing 2 or 1 left of
     * drawX when facing 1; drawType3 puts it under the body for attackType 2.
     */
    private final void drawHalo(Graphics g, int drawX, int drawY) {
        if (facing == 2) {
        	DrawUtil.drawIndexedFrame(g, effectFrames[1], facing, drawX + 22, drawY + 20, 2, 1, 7, 19,
                    7, 0, 0, 0, 0, 0, 0);
            

        } else if (facing == 1) {
        	DrawUtil.drawIndexedFrame(g, effectFrames[1], facing, drawX - 1, drawY + 20, 2, 1, 7, 19,
                    7, 0, 0, 0, 0, 0, 0);
            
        }
    }

    /**
     * Draws the other 19 by 7 piece of effectFrames[1], 15 or 4 in by facing; drawType3 puts it
     * over the body for attackType 2.
     */
    private final void drawGlow(Graphics g, int drawX, int drawY) {
        if (facing == 2) {
        	DrawUtil.drawIndexedFrame(g, effectFrames[1], facing, drawX + 15, drawY + 22, 1, 2, 7, 19,
                    7, 0, 0, 0, 0, 0, 0);

        } else if (facing == 1) {
        	DrawUtil.drawIndexedFrame(g, effectFrames[1], facing, drawX + 4, drawY + 22, 1, 2, 7, 19,
                    7, 0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Draws types 3 and 4 from slots 9 to 11, adding attackType extras: 1 adds the drawBase piece
     * and 2 the halo and glow pieces. State 3 attacks with kind 8 for attackType 1, or kinds 9
     * then 10 for 2. State 8 hops, 11 fires kind 7, 16 lunges from slot 11, 17 dashes, and 20
     * slides 50 pixels. Several states end by writing state 1 directly and returning.
     */
    private final void drawType3(final Graphics g, final int drawX, final int drawY) {
        stage.drawHealthBar(g, this.type, this.health);
        switch (this.getState()) {
            case 1: {
                // In idle, the boss turns toward its target on every painted frame. While walking
                // it keeps the facing that updateType3 or updateType4 chose.
                this.faceTarget();
                this.footX = this.posX + 8;
                this.footY = this.posY + this.width + 2;
                this.footW = 23;
                this.footH = 5;
                stage.drawShadow(g, 1, drawX + 8, drawY + this.width + 2);
                if (this.attackType == 1) {
                    if (this.facing == 2) {
                        this.drawBase(g, drawX + 10, drawY + 16);
                    }
                    else if (this.facing == 1) {
                        this.drawBase(g, drawX - 5, drawY + 16);
                    }
                }
                if (this.attackType == 2) {
                    this.drawHalo(g, drawX, drawY);
                }
                this.drawPart(g, sprites[9], drawX, drawY, 2, 5, 0);
                if (this.attackType == 2) {
                    this.drawGlow(g, drawX, drawY);
                }
                break;
            }
            case 2: {
                this.footX = this.posX + 8;
                this.footY = this.posY + this.width + 2;
                this.footW = 23;
                this.footH = 5;
                stage.drawShadow(g, 1, drawX + 8, drawY + this.width + 2);
                if (this.attackType == 1) {
                    if (this.frame <= 0) {
                        if (this.facing == 2) {
                            this.drawBase(g, drawX + 6, drawY + 15);
                        }
                        else if (this.facing == 1) {
                            this.drawBase(g, drawX - 1, drawY + 15);
                        }
                    }
                    else if (this.frame <= 1) {
                        if (this.facing == 2) {
                            this.drawBase(g, drawX + 10, drawY + 16);
                        }
                        else if (this.facing == 1) {
                            this.drawBase(g, drawX - 5, drawY + 16);
                        }
                    }
                    else if (this.frame <= 2) {
                        if (this.facing == 2) {
                            this.drawBase(g, drawX + 13, drawY + 16);
                        }
                        else if (this.facing == 1) {
                            this.drawBase(g, drawX - 8, drawY + 16);
                        }
                    }
                    else if (this.frame <= 3) {
                        if (this.facing == 2) {
                            this.drawBase(g, drawX + 10, drawY + 16);
                        }
                        else if (this.facing == 1) {
                            this.drawBase(g, drawX - 5, drawY + 16);
                        }
                    }
                }
                if (this.attackType == 2) {
                    if (this.frame <= 0) {
                        if (this.facing == 2) {
                            DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, (drawX + 17), (drawY + 18), 2, 1, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                        else if (this.facing == 1) {
                            DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, (drawX + 5), (drawY + 18), 2, 1, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else if (this.frame <= 1) {
                        this.drawHalo(g, drawX, drawY);
                    }
                    else if (this.frame <= 2) {
                        if (this.facing == 2) {
                            DrawUtil.drawIndexedFrame(g, effectFrames[2], this.facing, (drawX + 27), (drawY + 3), 1, 2, 0, 7, 19, 0, 0, 0, 0, 0, 0);
                        }
                        else if (this.facing == 1) {
                            DrawUtil.drawIndexedFrame(g, effectFrames[2], this.facing, (drawX + 5), (drawY + 3), 1, 2, 0, 7, 19, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else if (this.frame <= 3) {
                        this.drawHalo(g, drawX, drawY);
                    }
                }
                this.drawPartClamped(g, sprites[9], drawX, drawY, 1, 6, 0);
                if (this.attackType == 2) {
                    if (this.frame <= 0) {
                        if (this.facing == 2) {
                            DrawUtil.drawIndexedFrame(g, effectFrames[2], this.facing, (drawX + 24), (drawY + 4), 2, 1, 0, 7, 19, 0, 0, 0, 0, 0, 0);
                        }
                        else if (this.facing == 1) {
                            DrawUtil.drawIndexedFrame(g, effectFrames[2], this.facing, (drawX + 9), (drawY + 4), 2, 1, 0, 7, 19, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else if (this.frame <= 1) {
                        this.drawGlow(g, drawX, drawY);
                    }
                    else if (this.frame <= 2) {
                        if (this.facing == 2) {
                            DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, (drawX + 8), (drawY + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                        else if (this.facing == 1) {
                            DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, (drawX + 12), (drawY + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else if (this.frame <= 3) {
                        this.drawGlow(g, drawX, drawY);
                    }
                }
                // Walking never ends on its own; only updateType3 or updateType4 switches out of state 2. Frame 3
                // reuses frame 1's offsets so the 4-frame cycle swings back and forth.
                this.advanceFrame(3);
                break;
            }
            case 3: {
                if (this.facing == 2) {
                    this.footX = this.posX + 6;
                    this.footY = this.posY + this.width + 2;
                    this.footW = 35;
                    this.footH = 9;
                    stage.drawShadow(g, 3, drawX + 6, drawY + this.width);
                }
                else {
                    this.footX = this.posX - 5;
                    this.footY = this.posY + this.width + 2;
                    this.footW = 35;
                    this.footH = 9;
                    stage.drawShadow(g, 3, drawX - 5, drawY + this.width);
                }
                if (this.attackType == 1) {
                    // attackType 1: frames 0 to 3 draw the swing and queue the kind 8 shot on
                    // frame 1, 22 right or 18 left of posX; frames 4 to 10 hold the
                    // follow-through.
                    if (this.frame <= 3) {
                        DrawUtil.drawIndexedFrame(g, sprites[9], this.facing, drawX, drawY, 1, 6, 40, this.width, this.height, this.frame, 0, 3, 0, 0, 0);
                        if (this.frame == 1) {
                            if (this.facing == 2) {
                                this.spawnBullet(this, 8, this.facing, 0, this.posX + 22, this.posY + 5);
                            }
                            else {
                                this.spawnBullet(this, 8, this.facing, 0, this.posX - 18, this.posY + 5);
                            }
                        }
                    }
                    else if (this.frame <= 10) {
                        DrawUtil.drawIndexedFrame(g, sprites[9], this.facing, drawX, drawY, 1, 6, 40, this.width, this.height, this.frame, 10, 0, 0, 0, 0);
                    }
                    this.advanceFrame(10);
                    // The check comes after advanceFrame. When the frame number is back at 0, the
                    // attack is over and the boss drops to idle. Returning here skips the break
                    // but does nothing else.
                    if (this.frame == 0) {
                        this.state = 1;
                        return;
                    }
                    break;
                }
                else if (this.attackType == 2) {
                    // attackType 2: a kind 9 shot on frame 1 and a kind 10 shot on frame 5, from
                    // 26 right or 10 left of posX; the loop wraps after 7 frames.
                    DrawUtil.drawIndexedFrame(g, sprites[9], this.facing, drawX, drawY, 3, 4, 40, this.width, this.height, this.frame, 0, 3, 4, 7, 0);
                    if (this.frame == 1) {
                        if (this.facing == 2) {
                            this.spawnBullet(this, 9, this.facing, 0, this.posX + 26, this.posY + 10);
                        }
                        else {
                            this.spawnBullet(this, 9, this.facing, 0, this.posX - 10, this.posY + 10);
                        }
                    }
                    else if (this.frame == 5) {
                        if (this.facing == 2) {
                            this.spawnBullet(this, 10, this.facing, 0, this.posX + 26, this.posY + 4);
                        }
                        else {
                            this.spawnBullet(this, 10, this.facing, 0, this.posX - 10, this.posY + 4);
                        }
                    }
                    this.advanceFrame(7);
                    if (this.frame == 0) {
                        this.state = 1;
                        return;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 5: {
                stage.drawShadow(g, 1, drawX + 8, drawY + this.width + 2);
                this.drawHitReaction(g, sprites[10], drawX, drawY, 3, 2, 40, 15, 10);
                break;
            }
            case 8: {
                // Hop: 12 forward on frames 0 and 1, frame 1 drawn 10 higher, then idle when the
                // frame wraps.
                if (this.frame <= 0) {
                    DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY, 2, 3, 40, this.width, this.height, this.frame, 0, 0, 0, 0, 0);
                    this.updateMovement(12, 0);
                }
                else if (this.frame <= 1) {
                    DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY - 10, 1, 4, 40, this.width, this.height, this.frame, 1, 0, 0, 0, 0);
                    this.updateMovement(12, 0);
                }
                else if (this.frame <= 2) {
                    DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY, 2, 3, 40, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
                }
                this.advanceFrame(2);
                if (this.frame == 0) {
                    this.state = 1;
                    return;
                }
                break;
            }
            case 10: {
                if (this.health > 0) {
                    // A nonzero hitSource adds a knockback of -10, -10, -10, -6 over frames 0 to
                    // 3, 36 in all. It is cleared when the reaction ends so the next hit starts
                    // without it.
                    if (this.hitSource != 0) {
                        if (this.frame <= 0) {
                            if (this.facing == 2) {
                                stage.fireBullet(3, this.posX - 4, this.posY + 27);
                            }
                            else if (this.facing == 1) {
                                stage.fireBullet(3, this.posX - 6, this.posY + 27);
                            }
                            DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        }
                        else if (this.frame <= 1) {
                            DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY - 15, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        }
                        else if (this.frame <= 2) {
                            DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        }
                        else if (this.frame <= 3) {
                            DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-6, 0);
                        }
                        else {
                            DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                        }
                    }
                    else {
                        DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                    }
                    this.advanceFrame(8);
                    if (this.frame == 0) {
                        this.setState(1);
                        this.hitSource = 0;
                    }
                }
                else {
                    if (this.frame % 2 == 0) {
                        DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, this.frame, 6, 0, 0, 0, 0);
                    }
                    this.advanceFrame(6);
                    if (this.frame == 0) {
                        this.removeFromWorld();
                    }
                }
                // This is reset on every frame of state 10, so cooldown is still 6 when the boss
                // leaves the state. The contact check in updateType3 or updateType4 only runs when cooldown <= 0.
                this.cooldown = 6;
                break;
            }
            case 11: {
                // The shot: two kind 7 overlays at speed 10, one on frame 1 and one on frame 5,
                // from 40 right or 20 left of posX. Pieces of effectFrames[1] mark frames 0 and 4.
                // updateType3 ends the state.
                if (this.facing == 2) {
                    stage.drawShadow(g, 3, drawX + 5, drawY + this.width);
                }
                else {
                    stage.drawShadow(g, 3, drawX, drawY + this.width);
                }
                if (this.frame <= 0) {
                    if (this.facing == 2) {
                        DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, (drawX + 20), (drawY + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                    else if (this.facing == 1) {
                        DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, drawX, (drawY + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                }
                else if (this.frame > 3) {
                    if (this.frame <= 4) {
                        if (this.facing == 2) {
                            DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, (drawX + 9), (drawY - 4), 1, 2, 0, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                        else if (this.facing == 1) {
                            DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, (drawX + 12), (drawY - 4), 1, 2, 0, 19, 7, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else if (this.frame <= 7 && this.frame == 5) {
                        if (this.facing == 2) {
                            this.spawnBullet(this, 7, this.facing, 10, this.posX + 40, this.posY + 4);
                        }
                        else {
                            this.spawnBullet(this, 7, this.facing, -10, this.posX - 20, this.posY + 4);
                        }
                    }
                }
                DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY, 1, 4, 0, this.width, this.height, this.frame, 0, 3, 4, 7, 0);
                if (this.frame <= 0) {
                    if (this.facing == 2) {
                        DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, (drawX + 3), (drawY - 4), 1, 2, 0, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                    else if (this.facing == 1) {
                        DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, (drawX + 17), (drawY - 4), 1, 2, 0, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                }
                else if (this.frame <= 3) {
                    if (this.frame == 1) {
                        if (this.facing == 2) {
                            this.spawnBullet(this, 7, this.facing, 10, this.posX + 40, this.posY + 4);
                        }
                        else {
                            this.spawnBullet(this, 7, this.facing, -10, this.posX - 20, this.posY + 4);
                        }
                    }
                }
                else if (this.frame <= 4) {
                    if (this.facing == 2) {
                        DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, (drawX + 17), (drawY + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                    else if (this.facing == 1) {
                        DrawUtil.drawIndexedFrame(g, effectFrames[1], this.facing, (drawX + 4), (drawY + 20), 1, 2, 7, 19, 7, 0, 0, 0, 0, 0, 0);
                    }
                }
                else if (this.frame <= 7) {}
                this.advanceFrame(7);
                break;
            }
            case 16: {
                if (this.frame <= 0) {
                    DrawUtil.drawIndexedFrame(g, sprites[11], this.facing, drawX, drawY, 1, 1, 0, 114, 37, 0, 0, 0, 0, 0, 0);
                    if (this.facing == 2) {
                        this.spawnBullet(this, 20, this.facing, 0, this.posX, this.posY);
                    }
                    else {
                        this.spawnBullet(this, 20, this.facing, 0, this.posX, this.posY);
                    }
                    // The lunge moves +25, -10, +25 over three frames, a net 40 forward per cycle.
                    // updateType4 also calls resetMotion on every tick of state 16.
                    this.updateMovement(25, 0);
                }
                else if (this.frame <= 1) {
                    DrawUtil.drawIndexedFrame(g, sprites[11], this.facing, drawX, drawY, 1, 1, 37, 114, 37, 0, 0, 0, 0, 0, 0);
                    this.updateMovement(-10, 0);
                }
                else if (this.frame <= 2) {
                    DrawUtil.drawIndexedFrame(g, sprites[11], this.facing, drawX, drawY, 1, 1, 74, 114, 37, 0, 0, 0, 0, 0, 0);
                    this.updateMovement(25, 0);
                }
                this.advanceFrame(2);
                break;
            }
            // updateMovement(8, 0) here adds to the dash step made in updateType3 and updateType4.
            case 17: {
                this.updateMovement(8, 0);
                if (this.facing == 2) {
                    stage.drawShadow(g, 3, drawX + 5, drawY + this.width);
                }
                else {
                    stage.drawShadow(g, 3, drawX, drawY + this.width);
                }
                DrawUtil.drawIndexedFrame(g, sprites[9], this.facing, drawX, drawY, 4, 3, 0, this.width, this.height, this.frame, 0, 1, 2, 0, 0);
                this.advanceFrame(2);
                break;
            }
            case 20: {
                // Slide: frames 2 to 6 move posX 10 a frame, left when facing 2 and right when
                // facing 1, 50 in all. Stage effect 1 fires on frame 0 and effect 3 on frame 5,
                // and the boss idles when the frame wraps.
                if (this.facing == 2) {
                    if (this.frame <= 1) {
                        if (this.frame == 0) {
                            stage.fireBullet(1, this.posX + 32, this.posY + 8);
                        }
                        stage.drawShadow(g, 3, drawX + 5, drawY + this.width);
                        DrawUtil.drawIndexedFrame(g, sprites[9], this.facing, drawX, drawY, 5, 2, 0, this.width, this.height, 0, 0, 0, 0, 0, 0);
                    }
                    else if (this.frame <= 2) {
                        stage.drawShadow(g, 1, drawX, drawY + this.width + 2);
                        DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX - 10, drawY, 3, 2, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                        this.posX -= 10;
                    }
                    else if (this.frame <= 3) {
                        stage.drawShadow(g, 1, drawX, drawY + this.width + 2);
                        DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX - 10, drawY, 3, 2, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                        this.posX -= 10;
                    }
                    else if (this.frame <= 4) {
                        DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX - 10, drawY - 6, 4, 1, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                        this.posX -= 10;
                    }
                    else if (this.frame <= 5) {
                        DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX - 10, drawY - 2, 4, 1, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                        stage.fireBullet(3, this.posX - 8, this.posY + 25);
                        this.posX -= 10;
                    }
                    else if (this.frame <= 6) {
                        DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX - 10, drawY - 8, 4, 1, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                        this.posX -= 10;
                    }
                    else if (this.frame <= 10) {
                        DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                    }
                }
                else if (this.frame <= 1) {
                    if (this.frame == 0) {
                        stage.fireBullet(1, this.posX - 7, this.posY + 8);
                    }
                    stage.drawShadow(g, 3, drawX + 5, drawY + this.width);
                    DrawUtil.drawIndexedFrame(g, sprites[9], this.facing, drawX, drawY, 5, 2, 0, this.width, this.height, 0, 0, 0, 0, 0, 0);
                }
                else if (this.frame <= 2) {
                    stage.drawShadow(g, 1, drawX + 18, drawY + this.width + 2);
                    DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX + 10, drawY, 3, 2, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                    this.posX += 10;
                }
                else if (this.frame <= 3) {
                    stage.drawShadow(g, 1, drawX + 18, drawY + this.width + 2);
                    DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX + 10, drawY, 3, 2, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                    this.posX += 10;
                }
                else if (this.frame <= 4) {
                    DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX + 10, drawY - 6, 4, 1, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                    this.posX += 10;
                }
                else if (this.frame <= 5) {
                    DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX + 10, drawY - 2, 4, 1, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                    stage.fireBullet(3, this.posX + 6, this.posY + 25);
                    this.posX += 10;
                }
                else if (this.frame <= 6) {
                    DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX + 10, drawY - 8, 4, 1, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                    this.posX += 10;
                }
                else if (this.frame <= 10) {
                    DrawUtil.drawIndexedFrame(g, sprites[10], this.facing, drawX, drawY, 4, 1, 40, this.width, this.height, 0, 0, 0, 0, 0, 0);
                }
                this.advanceFrame(10);
                if (this.frame == 0) {
                    this.setState(1);
                    return;
                }
                break;
            }
        }
    }

    /**
     * AI for type 5. After the contact check, while the player is free and the boss on screen,
     * bands choose: up close the state 3 attack or a walk; further out retreats, the state 11
     * spread and the state 16 shot, avoiding screen edges and blocked retreats. The fallback also
     * answers a player in state 7 who is touching with the state 16 shot.
     */
    private final void updateType5(final Player2 player) {
        // No AI runs while the boss is hurt or dying, so drawType5 alone controls how state 10
        // ends.
        if (this.getState() == 10) {
            return;
        }
        if (this.cooldown <= 0) {
            // The contact box side and the sign of knockbackOffset follow the player's facing, not the
            // boss's. With player facing 2, the box is at posX with knockbackOffset 22. Otherwise it is
            // at posX + 16 with knockbackOffset -22.
            if (player.facing == 2) {
                this.hitX = this.posX;
                this.hitY = this.posY;
                this.hitW = 10;
                this.hitH = 20;
                this.knockbackOffset = 22;
                this.collideWith(player);
            }
            else {
                this.hitX = this.posX + 16;
                this.hitY = this.posY;
                this.hitW = 10;
                this.hitH = 20;
                this.knockbackOffset = -22;
                this.collideWith(player);
            }
        }
        // Zone-based choices are made only when the player is not in state 4, its stateTimer has run out, and
        // the boss is on screen. Otherwise only the fallback block below can act.
        if (player.state != 4 && player.stateTimer <= 0 && this.isOnScreen()) {
            // Close band, 5 pixels of overlap horizontally: a roll of 0 or 1 starts the state 3
            // attack or a plain walk, both with burst 1 or 2.
            if (this.touches(player, -5, -28)) {
                if (this.action != 1) {
                    this.timer = 0;
                }
                this.action = 1;
                this.faceTarget();
                if (this.timer == 0) {
                    final int roll = Math.abs(Boss.random.nextInt() % 2);
                    if (roll == 0) {
                        this.setState(3);
                        this.counter = 0;
                        this.timer = 15;
                        this.burst = DrawUtil.randomInt(1, 2);
                    }
                    else if (roll == 1) {
                        this.setState(2);
                        this.counter = 0;
                        this.timer = 15;
                        this.burst = DrawUtil.randomInt(1, 2);
                    }
                }
            }
            else if (this.touches(player, 35, -25)) {
                if (this.action != 2) {
                    this.timer = 0;
                }
                this.action = 2;
                final int roll = Math.abs(Boss.random.nextInt() % 3);
                if (this.timer == 0) {
                    // roll 0 acts only while posX is strictly between 30 and twice the canvas
                    // width minus 50. Outside that range nothing is chosen, timer stays 0, and the
                    // roll repeats next tick.
                    if (roll == 0 && this.posX > 30 && this.posX < canvas.screenW * 2 - 50) {
                        if (stage.toScreenX(this.posX) >= 20 && stage.toScreenX(this.posX + this.width) <= canvas.screenW - 20) {
                            this.faceAway();
                            this.resetMotion();
                            this.setState(2);
                            this.timer = 15;
                        }
                        else {
                            this.faceTarget();
                            this.resetMotion();
                            this.setState(11);
                            this.timer = 15;
                        }
                    }
                    else if (roll == 1) {
                        // Rolls 1 and 2 retreat only if a 30-pixel step away is free and the boss
                        // is at least 20 inside both screen edges. Otherwise roll 1 turns and
                        // fires state 11 and roll 2 fires state 16.
                        if (this.isRetreatBlocked(player, 30) || stage.toScreenX(this.posX) < 20 || stage.toScreenX(this.posX + this.width) > canvas.screenW - 20) {
                            this.faceTarget();
                            this.resetMotion();
                            this.setState(11);
                            this.timer = 15;
                        }
                        else {
                            this.faceAway();
                            this.resetMotion();
                            this.setState(2);
                            this.timer = 15;
                        }
                    }
                    else if (roll == 2) {
                        if (this.isRetreatBlocked(player, 30) || stage.toScreenX(this.posX) < 20 || stage.toScreenX(this.posX + this.width) > canvas.screenW - 20) {
                            this.faceTarget();
                            this.resetMotion();
                            this.setState(16);
                            this.timer = 15;
                        }
                        else {
                            this.faceAway();
                            this.resetMotion();
                            this.setState(2);
                            this.timer = 15;
                        }
                    }
                }
            }
            else if (this.touches(player, 50, -25)) {
                // 50 band: the state 11 spread or a walk at the player, 15 ticks either way.
                if (this.action != 3) {
                    this.timer = 0;
                }
                this.action = 3;
                final int roll = Math.abs(Boss.random.nextInt() % 2);
                if (this.timer == 0) {
                    if (roll == 0) {
                        this.faceTarget();
                        this.setState(11);
                        this.resetMotion();
                        this.counter = 0;
                        this.timer = 15;
                    }
                    else if (roll == 1) {
                        this.faceTarget();
                        this.resetMotion();
                        this.setState(2);
                        this.timer = 15;
                    }
                }
            }
            else if (this.touches(player, 70, -25)) {
                // 70 band: on screen the boss walks at the player. Off screen it fires state 16
                // when within 10 horizontally and walks otherwise.
                if (this.action != 11) {
                    this.timer = 0;
                }
                this.action = 11;
                if (this.isOnScreen()) {
                    if (this.timer == 0) {
                        this.setState(2);
                        this.faceTarget();
                        if (this.touches(player, 0, 200)) {
                            this.resetMotion();
                        }
                        else {
                            final int roll = Math.abs(Boss.random.nextInt() % 2);
                            if (roll == 0) {
                                this.walkTowardPlayerRow();
                            }
                            else if (roll == 1) {
                                this.resetMotion();
                            }
                        }
                        this.timer = 10;
                    }
                }
                else if (this.timer == 0) {
                    if (this.touches(player, 10, 0)) {
                        this.faceTarget();
                        this.setState(16);
                        this.resetMotion();
                        this.counter = 0;
                        this.timer = 15;
                    }
                    else {
                        this.setState(2);
                        this.faceTarget();
                        this.resetMotion();
                        this.timer = 10;
                    }
                }
            }
            else if (this.timer == 0) {
                this.setState(2);
                this.faceTarget();
                this.timer = 10;
            }
        }
        if (this.timer == 0) {
            if (player.state == 7 && this.isNear(player, 0)) {
                this.faceTarget();
                this.setState(16);
                this.resetMotion();
                this.counter = 0;
                this.timer = 15;
            }
            else if (this.isOnScreen()) {
                // Walking with a fresh timer of 11 to 13 starts only when walkDelay is 0.
                // Otherwise only facing and heading are updated.
                if (this.walkDelay == 0) {
                    this.setState(2);
                    this.timer = DrawUtil.randomInt(11, 13);
                }
                this.faceTarget();
                if (this.touches(player, 0, 200)) {
                    this.resetMotion();
                }
                else {
                    this.walkTowardPlayerRow();
                }
            }
            else if (this.touches(player, 5, 0)) {
                this.resetMotion();
                this.faceAway();
                this.timer = 10;
                this.setState(2);
            }
            else if (this.touches(player, 30, 0)) {
                this.faceTarget();
                this.setState(16);
                this.resetMotion();
                this.counter = 0;
                this.timer = 15;
            }
            else {
                if (Math.abs(Boss.random.nextInt() % 2) == 1) {
                    this.walkTowardPlayerRow();
                }
                else {
                    this.resetMotion();
                }
                this.faceTarget();
                this.timer = 5;
                this.setState(2);
            }
        }
        // Tail: state 3 ends after burst loops, state 11 after two, and state 16 stands still and
        // ends after three; walking moves 4 and 4.
        if (this.getState() == 3) {
            this.triggerAttack(this.burst, 1, this.action);
        }
        else if (this.getState() == 11) {
            this.triggerAttack(1, 1, this.action);
        }
        else if (this.getState() == 16) {
            this.resetMotion();
            this.triggerAttack(2, 1, this.action);
        }
        else if (this.getState() == 2) {
            this.updateMovement(4, 4);
        }
    }

   /*
    * Boss enemy. drawType5 draws the boss and steps its state animation, and updateType5 picks attacks
    * by distance to the target. The sprite arrays are static and shared by all instances.
    */

   private final void drawType5(Graphics graphics, int drawX, int drawY) {
      // Draws the health bar first. Idle and walk use the 15 by 9 foot box 8 in; other states
      // except 10 use a 23 by 5 box 3 or 5 in by facing. The shadow is placed at drawY + 32.
      stage.drawHealthBar(graphics, this.type, this.health);
      if(this.state == 2 || this.state == 1) {
         this.footX = this.posX + 8;
         this.footY = this.posY + this.width + 2;
         this.footW = 15;
         this.footH = 9;
         stage.drawShadow(graphics, 2, drawX + 8, drawY + 32);
      } else if(this.state != 10) {
         if(this.facing == 2) {
            this.footX = this.posX + 3;
            this.footY = this.posY + this.width + 2;
            this.footW = 23;
            this.footH = 5;
            stage.drawShadow(graphics, 1, drawX + 3, drawY + 32);
         } else {
            this.footX = this.posX + 5;
            this.footY = this.posY + this.width + 2;
            this.footW = 23;
            this.footH = 5;
            stage.drawShadow(graphics, 1, drawX + 5, drawY + 32);
         }
      }

      switch(this.getState()) {
      case 1:
         this.drawPart(graphics, sprites[12], drawX, drawY, 2, 4, 0);
         break;
      case 2:
         this.drawPartClamped(graphics, sprites[12], drawX, drawY, 1, 5, 0);
         this.advanceFrame(3);
         break;
      case 3:
         // Attack: frame 0 is the wind-up. Frame 1 queues kind 21 at posX + 5 when facing 1 or
         // posX - 5 when facing 2, and the boss idles when the loop wraps.
         if(this.frame <= 0) {
            DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 4, 2, 0, this.width, this.height, this.frame, 0, 0, 0, 0, 0);
         } else if(this.frame <= 3) {
            if(this.frame == 1) {
               switch(this.facing) {
               case 1:
                  this.spawnBullet(this, 21, this.facing, 0, this.posX + 5, this.posY + 8);
                  break;
               case 2:
                  this.spawnBullet(this, 21, this.facing, 0, this.posX - 5, this.posY + 8);
               }
            }

            DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 0, this.width, this.height, this.frame, 3, 0, 0, 0, 0);
         }

         this.advanceFrame(3);
         if(this.frame == 0) {
            this.setState(1);
         }
         break;
      case 5:
         this.faceTarget();
         // While charging, the boss is nudged 12 px in its facing direction on each drawn frame.
         // When the frame wraps, it enters state 10 with hitSource set, so the landing keeps
         // moving.
         if(this.charging) {
            DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 4, 2, 60, this.width, this.height, 0, 0, 0, 0, 0, 0);
            if(this.facing == 2) {
               this.moveX(-12);
            } else if(this.facing == 1) {
               this.moveX(12);
            }

            this.updateMovement(-12, 0);
            this.advanceFrame(1);
            if(this.frame == 0) {
               this.setState(10);
               this.hitSource = 1;
               this.charging = false;
            }
         } else {
            this.drawHitReaction(graphics, sprites[12], drawX, drawY, 4, 2, 60, 10, 10);
         }
         break;
      case 10:
         // Recoil slide of 10, 10, 10 and 6 over frames 0 to 3, with frame 1 drawn 15 higher and
         // stage effect 3 at posY + 17 on frame 0.
         if(this.health > 0) {
            if(this.hitSource != 0) {
               if(this.frame <= 0) {
                  if(this.facing == 2) {
                     stage.fireBullet(3, this.posX - 4, this.posY + 17);
                  } else if(this.facing == 1) {
                     stage.fireBullet(3, this.posX - 6, this.posY + 17);
                  }

                  DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-10, 0);
               } else if(this.frame <= 1) {
                  DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY - 15, 5, 1, 60, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-10, 0);
               } else if(this.frame <= 2) {
                  DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-10, 0);
               } else if(this.frame <= 3) {
                  DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-6, 0);
               } else {
                  DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
               }
            } else {
               DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
            }

            this.advanceFrame(8);
            if(this.frame == 0) {
               this.setState(1);
               this.hitSource = 0;
            }
         } else {
            // blink while dying
            if(this.frame % 2 == 0) {
               DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 5, 1, 60, this.width, this.height, this.frame, 6, 0, 0, 0, 0);
            }

            // Only even frames are drawn. When the frame wraps to 0 the boss is removed from the
            // stage.
            this.advanceFrame(6);
            if(this.frame == 0) {
               this.removeFromWorld();
            }
         }

         // Set on every drawn frame of state 10, whether the boss is landing from a charge or
         // dying. The contact box in updateType5 is only applied while cooldown is 0 or less, so it
         // stays off.
         this.cooldown = 6;
         break;
      case 11:
         // Spread: frames 0 to 2 show the wind-up with the spark; later frames alternate two
         // poses. Three kind 12 overlays with delays 9, 6 and 4 land 45, 85 and 35 ahead of posX,
         // 21 to 31 above the top.
         if(this.frame <= 2) {
            DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 1, 5, 60, this.width, this.height, 0, 0, 0, 0, 0, 0);
         } else if(this.frame <= 10 && this.frame % 2 == 1) {
            DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 2, 4, 60, this.width, this.height, 0, 0, 0, 0, 0, 0);
         } else if(this.frame <= 10 && this.frame % 2 == 0) {
            DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 3, 3, 60, this.width, this.height, 0, 0, 0, 0, 0, 0);
         }

         if(this.frame <= 2) {
            if(this.facing == 2) {
               DrawUtil.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 8, drawY, 1, 3, 0, 7, 17, this.frame, 0, 1, 2, 0, 0);
            } else {
               DrawUtil.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 16, drawY, 1, 3, 0, 7, 17, this.frame, 0, 1, 2, 0, 0);
            }
         } else if(this.frame <= 10) {
            if(this.frame == 3) {
               switch(this.facing) {
               case 1:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX - 45, this.posY - 21, 9);
                  break;
               case 2:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX + 45, this.posY - 21, 9);
               }
            } else if(this.frame == 6) {
               switch(this.facing) {
               case 1:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX - 85, this.posY - 31, 6);
                  break;
               case 2:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX + 85, this.posY - 31, 6);
               }
            } else if(this.frame == 8) {
               switch(this.facing) {
               case 1:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX - 35, this.posY - 31, 4);
                  break;
               case 2:
                  this.spawnBulletAt(this, 12, this.facing, 0, this.posX + 35, this.posY - 31, 4);
               }
            }

            if(this.facing == 2) {
               DrawUtil.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 19, drawY + 2, 1, 3, 0, 7, 17, this.frame % 3, 0, 1, 2, 0, 0);
            } else {
               DrawUtil.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 3, drawY + 2, 1, 3, 0, 7, 17, this.frame % 3, 0, 1, 2, 0, 0);
            }
         }

         this.advanceFrame(10);
         break;
      case 16:
         // Shot: kind 11 overlays on frames 3 and 7 at posX - 45 for either facing, while the
         // spark cycles through effectFrames[3] by frame % 3.
         if(this.frame <= 2) {
            DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 1, 5, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
         } else if(this.frame <= 10 && this.frame % 2 == 1) {
            DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 2, 4, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
         } else if(this.frame <= 10 && this.frame % 2 == 0) {
            DrawUtil.drawIndexedFrame(graphics, sprites[12], this.facing, drawX, drawY, 3, 3, 30, this.width, this.height, 0, 0, 0, 0, 0, 0);
         }

         if(this.frame <= 2) {
            if(this.facing == 2) {
               DrawUtil.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 20, drawY - 7, 1, 3, 0, 7, 17, this.frame, 0, 1, 2, 0, 0);
            } else {
               DrawUtil.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX, drawY - 7, 1, 3, 0, 7, 17, this.frame, 0, 1, 2, 0, 0);
            }
         } else if(this.frame <= 10) {
            if(this.frame == 3 || this.frame == 7) {
               this.spawnBullet(this, 11, this.facing, 0, this.posX - 45, this.posY);
            }

            if(this.facing == 2) {
               DrawUtil.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 15, drawY, 1, 3, 0, 7, 17, this.frame % 3, 0, 1, 2, 0, 0);
            } else {
               DrawUtil.drawIndexedFrame(graphics, effectFrames[3], this.facing, drawX + 5, drawY, 1, 3, 0, 7, 17, this.frame % 3, 0, 1, 2, 0, 0);
            }
         }

         this.advanceFrame(10);
      }

   }

   /**
    * AI for type 6. After the contact check, an overlap of more than 4 starts a three-loop dash,
    * unless the off-view strike set slot 13. Otherwise bands choose between the state 3 shot, the
    * state 16 beam, the state 7 dash and walks. The fallback walks at the player or, out of view,
    * snaps to its row and strikes. A recovering player within 45 forces idle.
    */
   private final void updateType6(Player2 target) {
      if(this.getState() != 10) {
         // The contact box sits at posX or posX + 16 depending on the target's facing. knockbackOffset
         // takes the matching sign, 22 or -22.
         if(this.cooldown <= 0) {
            if(target.facing == 2) {
               this.hitX = this.posX;
               this.hitY = this.posY;
               this.hitW = 10;
               this.hitH = 20;
               this.knockbackOffset = 22;
               this.collideWith(target);
            } else {
               this.hitX = this.posX + 16;
               this.hitY = this.posY;
               this.hitW = 10;
               this.hitH = 20;
               this.knockbackOffset = -22;
               this.collideWith(target);
            }
         }

         // pick an attack by the distance to the target
         if(this.touches(target, -4, 0) && this.attackSlot != 13) {
            if(this.attackSlot != 12) {
               this.timer = 0;
            }

            this.attackSlot = 12;
            if(this.timer == 0) {
               this.action = 4;
               this.setState(7);
               this.resetMotion();
               this.facing = this.facing == 2?1:this.facing;
               this.counter = 0;
               this.timer = 20;
               this.burst = 3;
            }
         } else if(this.posY + this.height <= stage.player.posY + stage.player.height && target.state != 4 && target.stateTimer <= 0 && this.attackSlot != 12) {
            if(this.touches(target, 3, -25) && this.isNear(target, -2)) {
               if(this.attackSlot != 1) {
                  this.timer = 0;
               }

               this.attackSlot = 1;
               // roll is 0 to 2: 1 shoots in state 3, 2 walks with facing 2 turned to 1, and 0
               // leaves timer at 0 so the fallback below decides on this same call.
               int roll = Math.abs(random.nextInt() % 3);
               if(this.timer == 0) {
                  if(roll == 1) {
                     this.action = 1;
                     this.setState(3);
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 15;
                     this.burst = DrawUtil.randomInt(1, 2);
                  } else if(roll == 2) {
                     this.action = 11;
                     this.setState(2);
                     this.resetMotion();
                     this.facing = this.facing == 2?1:this.facing;
                     this.counter = 0;
                     this.timer = 15;
                     this.burst = DrawUtil.randomInt(1, 2);
                  }
               }
            } else if(this.touches(target, 8, -25) && this.isNear(target, 5) && this.action != 2) {
               if(this.attackSlot != 2) {
                  this.timer = 0;
               }

               this.attackSlot = 2;
               if(this.timer == 0) {
                  // roll is 0 to 4: 0 walks away, 1 walks toward the player's row, and 2 to 4 fire
                  // the state 16 beam for 30 ticks.
                  int roll = Math.abs(random.nextInt() % 5);
                  if(roll == 0) {
                     this.action = 11;
                     this.setState(2);
                     this.resetMotion();
                     this.faceAway();
                     this.counter = 0;
                     this.timer = 15;
                  } else if(roll == 1) {
                     this.action = 11;
                     this.setState(2);
                     this.walkTowardPlayerRow();
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 15;
                  } else if(roll >= 2) {
                     this.action = 3;
                     this.setState(16);
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 30;
                  }
               }
            } else if(this.touches(target, 20, -25) && this.attackSlot != 2 && this.attackSlot != 1 && this.action != 2) {
               if(this.attackSlot != 3) {
                  this.timer = 0;
               }

               this.attackSlot = 3;
               if(this.timer == 0) {
                  int roll = Math.abs(random.nextInt() % 3);
                  if(roll == 0) {
                     this.action = 11;
                     this.setState(2);
                     this.resetMotion();
                     this.faceAway();
                     this.counter = 0;
                     this.timer = 15;
                  } else if(roll == 1) {
                     this.action = 11;
                     this.setState(2);
                     this.resetMotion();
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 15;
                  }
               }
            } else if(this.attackSlot != 2 && this.touches(target, 50, -25)) {
               if(this.attackSlot != 4) {
                  this.timer = 0;
               }

               this.attackSlot = 4;
               if(this.timer == 0) {
                  // Within 45 all round, the boss dashes two loops as action 2, which ends in the
                  // state 11 spread; further off, a walk or nothing.
                  if(this.isNear(target, 45)) {
                     this.action = 2;
                     this.setState(7);
                     this.resetMotion();
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 20;
                     this.burst = 2;
                  } else {
                     int roll = Math.abs(random.nextInt() % 3);
                     if(roll == 0) {
                        this.action = 11;
                        this.setState(2);
                        this.faceTarget();
                        this.walkTowardPlayerRow();
                        this.counter = 0;
                        this.timer = 15;
                     } else if(roll == 1) {
                        this.action = 11;
                        this.setState(2);
                        this.resetMotion();
                        this.faceTarget();
                        this.counter = 0;
                        this.timer = 15;
                     }
                  }
               }
            } else if(this.attackSlot != 2 && this.attackSlot != 4 && this.touches(target, 65, -25)) {
               if(this.attackSlot != 5) {
                  this.timer = 0;
               }

               this.attackSlot = 5;
               if(this.timer == 0) {
                  this.action = 11;
                  this.setState(2);
                  this.resetMotion();
                  this.faceTarget();
                  this.counter = 0;
                  this.timer = 15;
               }
            } else if(this.attackSlot != 2 && this.attackSlot != 4 && this.touches(target, 416, -25)) {
               if(this.attackSlot != 6) {
                  this.timer = 0;
               }

               this.attackSlot = 6;
               if(this.timer == 0) {
                  this.action = 11;
                  this.setState(2);
                  this.resetMotion();
                  this.faceTarget();
                  this.counter = 0;
                  this.timer = 15;
               }
            }
         }

         if(this.timer == 0) {
            this.attackSlot = 11;
            if(!this.isOutOfView()) {
               this.action = 11;
               // State 2 and a new timer from DrawUtil.randomInt(5, 10) are set only when walkDelay is
               // 0. Otherwise timer stays 0 and this fallback repeats on the next tick.
               if(this.walkDelay == 0) {
                  this.setState(2);
                  this.timer = DrawUtil.randomInt(5, 10);
               }

               this.faceTarget();
               if(this.touches(target, 0, 200)) {
                  this.resetMotion();
                  this.faceAway();
               } else {
                  this.walkTowardPlayerRow();
               }
            } else {
               // Out of view: attackSlot 13 shuts the close dash band and posY snaps to the
               // target's. Within 20 it rolls the beam (0), the state 11 spread (1) or nothing
               // (2); farther away it dashes five loops as action 4.
               this.attackSlot = 13;
               this.posY = target.posY;
               if(this.touches(target, 20, -25)) {
                  int roll = Math.abs(random.nextInt() % 3);
                  if(roll == 0) {
                     this.action = 3;
                     this.setState(16);
                     this.resetMotion();
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 30;
                  } else if(roll == 1) {
                     this.action = 5;
                     this.setState(11);
                     this.resetMotion();
                     this.faceTarget();
                     this.counter = 0;
                     this.timer = 20;
                  }
               } else {
                  this.action = 4;
                  this.faceTarget();
                  this.setState(7);
                  this.resetMotion();
                  this.counter = 0;
                  this.timer = 20;
                  this.burst = 5;
               }
            }
         }

         if(target.stateTimer > 0 && this.isNear(target, 45)) {
            this.setState(1);
            this.faceTarget();
         }

         // Actions 1, 3 and 5 end their state on the second loop. Action 2's dash hands off to the
         // spread after burst loops and then idles; action 4's dash goes straight to idle. Both
         // dashes move 8 and 4.
         if(this.action == 1) {
            switch(this.getState()) {
            case 3:
               this.scheduleAction(1, 1, this.action);
            default:
               break;
            }
         } else if(this.action == 2) {
            switch(this.getState()) {
            case 7:
               this.updateMovement(8, 4);
               this.scheduleAction(this.burst, 11, this.action);
               break;
            case 11:
               this.scheduleAction(1, 1, this.action);
               break;
            default:
               break;
            }
         } else if(this.action == 3) {
            switch(this.getState()) {
            case 16:
               this.scheduleAction(1, 1, this.action);
            default:
               break;
            }
         } else if(this.action == 4) {
            switch(this.getState()) {
            case 7:
               this.updateMovement(8, 4);
               this.scheduleAction(this.burst, 1, this.action);
            default:
               break;
            }
         } else if(this.action == 5) {
            switch(this.getState()) {
            case 11:
               this.scheduleAction(1, 1, this.action);
            default:
               break;
            }
         } else if(this.action == 11) {
            switch(this.getState()) {
            case 2:
               this.updateMovement(4, 4);
            default:
               break;
            }
         }

      }
   }

    private final void drawType6(Graphics g, int drawX, int drawY) {
        // direction is read once, so the faceTarget call in state 5 does not change the facing
        // used for the rest of this draw.
        final int direction = facing;
        stage.drawHealthBar(g, type, health);
        if (state == 2 || state == 1) {
            footX = posX + 8;
            footY = posY + width + 2;
            footW = 15;
            footH = 5;
            stage.drawShadow(g, 2, drawX + 8, drawY + 32);
        } else if (state != 10) {
            if (direction == 2) {
                footX = posX + 3;
                footY = posY + width + 2;
                footW = 23;
                footH = 5;
                stage.drawShadow(g, 1, drawX + 3, drawY + 32);
            } else {
                footX = posX + 5;
                footY = posY + width + 2;
                footW = 23;
                footH = 5;
                stage.drawShadow(g, 1, drawX + 5, drawY + 32);
            }
        }
        switch (state) {
            case 1:
                drawPart(g, sprites[14], drawX, drawY, 2, 4, 0);
                break;
            case 2:
                drawPartClamped(g, sprites[14], drawX, drawY, 1, 5, 0);
                advanceFrame(3);
                break;
            case 3:
                if (frame <= 0) {
                    DrawUtil.drawIndexedFrame(g, sprites[14], direction, drawX, drawY, 2, 4, 0, width, height, frame, 0, 0, 0, 0, 0);
                } else if (frame <= 1) {
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY, 4, 3, 0, width, height, frame, 1, 0, 0, 0, 0);
                } else if (frame <= 12) {
                    if (frame <= 6) {
                        this.drawEffect(g, drawX, drawY);
                    }
                    // isHolding is the shared flag collideWith raises when a player attack
                    // connects outside state 17. It is cleared on the first draw of frames 2 to 12
                    // that sees it, so the hit effects on the player appear only if that draw is
                    // frame 6 or 9.
                    if (Player2.isHolding) {
                        switch (stage.player.facing) {
                            case 1:
                                if (frame == 6) {
                                    stage.fireBullet(1, stage.player.posX + 10, stage.player.posY + 4);
                                    break;
                                }
                                if (frame == 9) {
                                    stage.fireBullet(1, stage.player.posX + 10, stage.player.posY + 4);
                                }
                                break;
                            case 2:
                                if (frame == 6) {
                                    stage.fireBullet(1, stage.player.posX + 10, stage.player.posY + 4);
                                    break;
                                }
                                if (frame == 9) {
                                    stage.fireBullet(1, stage.player.posX + 10, stage.player.posY + 4);
                                }
                                break;
                        }
                        Player2.isHolding = false;
                    }
                    // On frame 9 stage effect 3 fires 28 left of posX when facing 1, or 18 right
                    // of it when facing 2.
                    switch (direction) {
                        case 1:
                            if (frame == 9) {
                                stage.fireBullet(3, posX - 28, posY + 18);
                                break;
                            }
                            break;
                        case 2:
                            if (frame == 9) {
                                stage.fireBullet(3, posX + 18, posY + 18);
                            }
                            break;
                        default:
                            break;
                    }
                    if (frame == 6) {
                        switch (direction) {
                            case 1:
                                // On frame 6 the kind 13 overlay goes to posX + 10 when facing 1,
                                // or posX - 13 when facing 2.
                                this.spawnBullet(this, 13, facing, 0, posX + 10, posY);
                                break;
                            case 2:
                                this.spawnBullet(this, 13, facing, 0, posX - 13, posY);
                                break;
                        }
                    }
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY - 4, 1, 6, 0, width, height, frame, 6, 8, 10, 0, 0);
                }
                advanceFrame(10);
                break;
            case 5:
                this.faceTarget();
                if (this.charging) {
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY, 6, 1, 30, width, height, 0, 0, 0, 0, 0, 0);
                    if (direction == 2) {
                        this.moveX(-12);
                    } else if (direction == 1) {
                        this.moveX(12);
                    }
                    this.updateMovement(-12, 0);
                    this.advanceFrame(1);
                    // The charge lasts one frame. When advanceFrame(1) wraps the frame to 0, the
                    // boss switches to the recoil state, and hitSource = 1 selects the pushed
                    // variant there.
                    if (frame == 0) {
                        this.setState(ST_DIE);
                        this.hitSource = 1;
                        this.charging = false;
                    }
                } else {
                    this.drawHitReaction(g, sprites[13], drawX, drawY, 6, 1, 30, 10, 10);
                }
                break;
            case 7:
                // Dash pose; movement comes from updateType6's updateMovement(8, 4).
                DrawUtil.drawIndexedFrame(g, sprites[14], direction, drawX, drawY, 4, 2, 0, width, height, frame, 0, 1, 0, 0, 0);
                advanceFrame(1);
                break;
            case 10:
                // State 10 serves two purposes. With health left it is a recoil that returns to
                // ST_IDLE once the frame wraps. With no health left it is the death sequence.
                if (health > 0) {
                    // Recoil slide of 10, 10, 10 and 6 over frames 0 to 3, with frame 1 drawn 15
                    // higher.
                    if (this.hitSource != 0) {
                        if (frame <= 0) {
                            if (direction == 2) {
                                stage.fireBullet(3, posX - 4, posY + 17);
                            } else if (direction == 1) {
                                stage.fireBullet(3, posX - 6, posY + 17);
                            }
                            DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        } else if (frame <= 1) {
                            DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY - 15, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        } else if (frame <= 2) {
                            DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-10, 0);
                        } else if (frame <= 3) {
                            DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                            this.updateMovement(-6, 0);
                        } else {
                            DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                        }
                    } else {
                        DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY, 6, 1, 0, width, height, frame, 8, 0, 0, 0, 0);
                    }
                    advanceFrame(8);
                    if (frame == 0) {
                        setState(ST_IDLE);
                        hitSource = 0;
                    }
                } else {
                    if (frame % 2 == 0) {
                        DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY, 6, 1, 0, width, height, frame, 10, 0, 0, 0, 0);
                    }
                    advanceFrame(10);
                    // This runs once, when the death animation wraps back to frame 0. It sets up
                    // the stage ending and resets the player before the boss takes itself out of
                    // the stage.
                    if (frame == 0) {
                        StageController.sequenceTimer = 50;
                        StageController.sequenceDelay = 20;
                        StageController.hasBonus = true;
                        canvas.nextScene = 0;
                        canvas.loadState = 5;
                        canvas.transitionMode = 3;
                        canvas.animFrame = 0;
                        stage.player.state = 1;
                        stage.player.reset();
                        finished = true;
                        this.removeFromWorld();
                    }
                }
                // This is refreshed on every tick spent in state 10, so updateType6 keeps
                // skipping the hit-box check for as long as the recoil or death animation plays.
                this.cooldown = 6;
                break;
            case 11:
                // Spread: frames 1 to 4 alternate two attackImage pieces by frame % 4. Frames 5 to
                // 7 move 6 and 4 a frame, and frame 5 queues kind 14 at speed 8, 28 ahead of the
                // boss.
                if (frame <= 0) {
                    DrawUtil.drawIndexedFrame(g, sprites[14], direction, drawX, drawY, 2, 4, 0, width, height, frame, 0, 0, 0, 0, 0);
                } else if (frame <= 4) {
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY, 1, 6, 30, width, height, frame, 4, 0, 0, 0, 0);
                    if (frame % 4 == 1 || frame % 4 == 3) {
                        DrawUtil.drawIndexedFrame(g, attackImage, direction, drawX, drawY, 1, 2, 0, 28, 30, 0, 0, 0, 0, 0, 0);
                    } else if (frame % 4 == 2 || frame % 4 == 0) {
                        DrawUtil.drawIndexedFrame(g, attackImage, direction, drawX, drawY, 2, 1, 0, 28, 30, 0, 0, 0, 0, 0, 0);
                    }
                } else if (frame <= 7) {
                    this.updateMovement(6, 4);
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY, 2, 5, 30, width, height, frame, 7, 0, 0, 0, 0);
                    if (frame == 5) {
                        switch (direction) {
                            case 1:
                                this.spawnBullet(this, 14, facing, -8, posX - 28, posY + 5);
                                break;
                            case 2:
                                this.spawnBullet(this, 14, facing, 8, posX + 28, posY + 5);
                                break;
                        }
                    }
                    if (Player2.isHolding) {
                        switch (stage.player.facing) {
                            case 1:
                                if (frame == 5) {
                                    stage.fireBullet(1, stage.player.posX + 10, stage.player.posY + 4);
                                    break;
                                }
                                if (frame == 6) {
                                    stage.fireBullet(1, stage.player.posX + 10, stage.player.posY + 4);
                                    break;
                                }
                                if (frame == 7) {
                                    stage.fireBullet(1, stage.player.posX + 10, stage.player.posY + 4);
                                    break;
                                }
                                break;
                            case 2:
                                if (frame == 5) {
                                    stage.fireBullet(1, stage.player.posX + 10, stage.player.posY + 4);
                                    break;
                                }
                                if (frame == 6) {
                                    stage.fireBullet(1, stage.player.posX + 10, stage.player.posY + 4);
                                    break;
                                }
                                if (frame == 7) {
                                    stage.fireBullet(1, stage.player.posX + 10, stage.player.posY + 4);
                                    break;
                                }
                                break;
                        }
                        Player2.isHolding = false;
                    }
                }
                advanceFrame(7);
                break;
            case 16:
                // Beam: frames 0 to 4 charge with drawEffect, frame 5 holds, and frames 6 to 15
                // draw the beam.
                if (frame <= 4) {
                    this.drawEffect(g, drawX, drawY + 8);
                    DrawUtil.drawIndexedFrame(g, sprites[14], direction, drawX, drawY, 2, 4, 0, width, height, frame, 4, 0, 0, 0, 0);
                } else if (frame <= 5) {
                    DrawUtil.drawIndexedFrame(g, sprites[13], direction, drawX, drawY, 3, 4, 30, width, height, frame, 5, 0, 0, 0, 0);
                } else if (frame <= 15) {
                    int beamLength = 0;
                    // Odd and even frames alternate two body regions; facing 1 draws them mirrored
                    // through drawMirroredFromEnd.
                    if (frame % 2 == 1) {
                        switch (direction) {
                            case 1:
                                DrawUtil.drawMirroredFromEnd(g, sprites[13], drawX, drawY, 60, 30, width, height);
                                break;
                            case 2:
                                DrawUtil.drawRegion(g, sprites[13], drawX + 4, drawY, 90, 30, width, height);
                                break;
                        }
                    } else if (frame % 2 == 0) {
                        switch (direction) {
                            case 1:
                                DrawUtil.drawMirroredFromEnd(g, sprites[13], drawX, drawY, 30, 30, width, height);
                                break;
                            case 2:
                                DrawUtil.drawRegion(g, sprites[13], drawX + 4, drawY, 120, 30, width, height);
                                break;
                        }
                    }
                    // The beamLength grows by 12 per frame and then shrinks. Facing 2, frame 6
                    // gives 12 and frame 13 gives 96, then frame 14 gives 60 and frame 15 gives
                    // 30. Facing 1 uses the same numbers with the sign flipped.
                    if (direction == 2) {
                        if (frame >= 14) {
                            beamLength = 60 - (frame - 14) * 30;
                        } else {
                            beamLength = 12 * (frame - 5);
                            // While the beam grows, each frame queues a kind 22 overlay at its
                            // tip, 18 below posY, so the hit point moves with the line.
                            this.spawnBullet(this, 22, facing, 0, posX + 30 + beamLength, posY + 18);
                        }
                        this.drawLine(g, drawX + 30, drawY + 19, beamLength);
                    } else if (direction == 1) {
                        if (frame >= 14) {
                            beamLength = -60 + (frame - 14) * 30;
                        } else {
                            beamLength = -12 * (frame - 5);
                            this.spawnBullet(this, 22, facing, 0, posX + beamLength, posY + 18);
                        }
                        this.drawLine(g, drawX, drawY + 19, beamLength);
                    }
                    // A pending isHolding flag fires one effect on the player during the beam, at
                    // posX or posX + 25 by the player's facing, and is cleared.
                    if (Player2.isHolding) {
                        switch (stage.player.facing) {
                            case 1:
                                stage.fireBullet(1, stage.player.posX , stage.player.posY + 4);
                                break;
                            case 2:
                                stage.fireBullet(1, stage.player.posX + 25, stage.player.posY + 4);
                                break;
                        }
                        Player2.isHolding = false;
                    }
                }
                advanceFrame(15);
                break;
        }
    }

    /**
     * Draws the beam as a one-pixel line in colour 80, 34, 15 from x to x + len; a negative len
     * draws it leftward.
     */
    private final void drawLine(Graphics g, int x, int y, int len) {
        g.setColor(80,34,15);
        g.drawLine(x,y,x+len,y);
    }

    /**
     * This cycles through 5 frames of its own (overlayFrame 0 to 4), independent of frame. The
     * source y steps by 31: 0, 31, 62, 93, 124.
     */
    private final void drawEffect(Graphics g, int drawX, int drawY) {
        // The beam calls this with drawY + 8, so the same effect sits 8 lower there than in the
        // state 3 shot.
        if (overlayFrame <= 0) {
            DrawUtil.drawIndexedFrame(g, effectImage, facing, drawX - 10, drawY - 8, 1, 1, 0, 50, 31, 0, 0, 0, 0, 0, 0);
        } else if (overlayFrame <= 1) {
            DrawUtil.drawIndexedFrame(g, effectImage, facing, drawX - 10, drawY - 8, 1, 1, 31, 50, 31, 0, 0, 0, 0, 0, 0);
        } else if (overlayFrame <= 2) {
            DrawUtil.drawIndexedFrame(g, effectImage, facing, drawX - 10, drawY - 8, 1, 1, 62, 50, 31, 0, 0, 0, 0, 0, 0);
        } else if (overlayFrame <= 3) {
            DrawUtil.drawIndexedFrame(g, effectImage, facing, drawX - 10, drawY - 8, 1, 1, 93, 50, 31, 0, 0, 0, 0, 0, 0);
        } else if (overlayFrame <= 4) {
            DrawUtil.drawIndexedFrame(g, effectImage, facing, drawX - 10, drawY - 8, 1, 1, 124, 50, 31, 0, 0, 0, 0, 0, 0);
        }
        if (overlayFrame >= 4) {
            overlayFrame = 0;
        } else {
            overlayFrame++;
        }
    }

    /**
     * AI for type 11, written with the named constants. After the contact check and the stun exit:
     * out of view the boss walks back. In view, on about one tick in three, with the boss not
     * lower than the player and the player free, a contact band shoots or retreats and a 250-pixel
     * band approaches. The fallback walks.
     */
    private final void updateType11(Player2 player) {
        if (getState() == ST_DIE) {
            return;
        }
        if (cooldown > 0) {
        } else if (player.facing == 2) {
            hitX = posX + 2;
            hitY = posY + 8;
            hitW = 12;
            hitH = 20;
            // The hit box and knockbackOffset depend on the player's facing. They are set before
            // collideWith so the collision sees the values for that facing.
            knockbackOffset = 26;
            this.collideWith(player);
        } else {
            hitX = posX + 18;
            hitY = posY + 8;
            hitW = 14;
            hitH = 20;
            knockbackOffset = -30;
            this.collideWith(player);
        }
        // In ST_STUNNED the collision above still runs, but the AI and movement below are skipped.
        if (getState() == ST_STUNNED)
            return;
        if (this.isOutOfView()) {
            action = AC_APPROACH;
            this.faceTarget();
            if (timer == 0) {
                this.setState(ST_WALK);
                // When the boss is out of view, it steps forward once in three tries and otherwise
                // heads for the player's row, then waits 10 before deciding again.
                if (DrawUtil.randomInt(1, 3) == 1) {
                    this.resetMotion();
                } else {
                    this.walkTowardPlayerRow();
                }
                timer = 10;
            }
        }
        else {
            // Math.abs is applied after % 3, so the test passes for one remainder in three,
            // roughly one tick in three.
            if (Math.abs(random.nextInt() % 3) == 0 && posY + height <= player.posY + player.height && player.state != 4 && player.stateTimer <= 0) {
                if (touches(player, 0, -25)) {
                    if (attackSlot != 1) {//when first switch
                        timer = 0;
                    }
                    attackSlot = 1;
                    if (timer == 0) {
                        // The value is 0 to 3: 1 to 3 means shoot (3 chances in 4) and 0 means
                        // retreat (1 in 4).
                        int roll = Math.abs(random.nextInt() % 4);
                        if (roll >= 1) {//Shoot
                            action = AC_SHOOT;
                            setState(ST_SHOOT);
                            this.faceTarget();
                            counter = 0;
                            timer = 30;
                            burst = DrawUtil.randomInt(1, 2);
                            walkDelay = DrawUtil.randomInt(0, 20);
                        } else if (roll == 0) {//Retreat
                            action = AC_RETREAT;
                            setState(ST_WALK);
                            // The retreat forces facing 2 to 1. Any other facing is left as it is.
                            facing = facing == 2 ? 1 : facing;
                            counter = 0;
                            timer = 15;
                            burst = DrawUtil.randomInt(1, 2);
                            walkDelay = DrawUtil.randomInt(0, 20);
                        }
                    }
                }
                else if (touches(player, 250, -25) && action != AC_RETREAT) {
                    if (attackSlot != 3) {//when first switch
                        timer = 0;
                    }
                    attackSlot = 3;
                    action = AC_APPROACH;
                    this.faceTarget();
                    this.resetMotion();
                    if (timer == 0) {
                        setState(ST_WALK);
                        timer = 10;
                    }
                }
            }
            // This is the fallback when no timer is running. The pose change to state 2 only
            // happens when walkDelay is 0, while facing and stepping happen either way.
            if (timer == 0) {
                action = AC_APPROACH;
                if (walkDelay == 0) {
                    setState(ST_WALK);
                    timer = DrawUtil.randomInt(9, 11);
                }
                this.faceTarget();
                if (touches(player, 0, 200)) {
                    this.resetMotion();
                }
                else if (DrawUtil.randomInt(1, 3) == 1) {
                    this.resetMotion();
                }
                else {
                    this.walkTowardPlayerRow();
                }
            }
        }
        // Movement follows the chosen action: walking goes through scheduleAction with the random
        // burst, and every ST_WALK pose pushes by (4, 4).
        if (action == AC_SHOOT) {
            if (getState() == ST_SHOOT) {
                this.scheduleAction(burst, ST_IDLE, action);
            }
            else if (getState() == ST_WALK) {
                this.updateMovement(4, 4);
            }
        }
        else if ((action == AC_APPROACH || action == AC_RETREAT) && getState() == ST_WALK) {
            this.updateMovement(4, 4);
        }
    }

   /*
    * Boss behaviour is a state machine driven from drawType11, which draws, moves, fires and changes
    * state in the same call. States used here are 1, 2, 3, 5, 10 and 18.
    */

   private final void drawType11(Graphics graphics, int screenX, int screenY) {
      // hitbox and shadow below the feet
      if(this.state == 3) {
         if(this.facing == 2) {
            this.footX = this.posX + 20;
            this.footY = this.posY + this.width + 2;
            this.footW = 23;
            this.footH = 5;
            stage.drawShadow(graphics, 1, screenX + 20, screenY + this.width + 2);
         } else {
            this.footX = this.posX - 5;
            this.footY = this.posY + this.width + 2;
            this.footW = 23;
            this.footH = 5;
            stage.drawShadow(graphics, 1, screenX - 5, screenY + this.width + 2);
         }
      } else if(this.state != 10) {
         this.footX = this.posX + 8;
         this.footY = this.posY + this.width + 2;
         this.footW = 23;
         this.footH = 5;
         stage.drawShadow(graphics, 1, screenX + 8, screenY + this.width + 2);
      }

      switch(this.state) {
      case 1:
         this.drawPart(graphics, sprites[15], screenX, screenY, 2, 6, 0);
         break;
      case 2:
         this.drawPartClamped(graphics, sprites[15], screenX, screenY, 1, 7, 0);
         this.advanceFrame(3);
         break;
      case 3:
         // The shot stands still: motion is reset on each draw. Frame 1 queues kind 19 at posX +
         // 33 or posX - 16 and adds an updateMovement(4, 4) step.
         this.resetMotion();
         DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 4, 4, 0, this.width, this.height, this.frame, 0, 3, 0, 0, 0);
         if(this.frame == 1) {
            if(this.facing == 2) {
               this.spawnBullet(this, 19, this.facing, 0, this.posX + 33, this.posY + 14);
            } else {
               this.spawnBullet(this, 19, this.facing, 0, this.posX - 16, this.posY + 14);
            }

            this.updateMovement(4, 4);
         }

         this.advanceFrame(3);
         break;
      case 5:
         if(this.charging) {
            DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 6, 2, 0, this.width, this.height, 0, 0, 0, 0, 0, 0);
            this.updateMovement(-6, 0);
            this.advanceFrame(1);
            if(this.frame == 0) {
               this.setState(10);
               this.hitSource = 1;
               this.charging = false;
            }
            break;
         }

         // State 5 handles the hit inline, as drawHitReaction does, with effect offsets of 25 for
         // facing 2 and 0 for facing 1 and sheet values 6, 2 and 0.
         if(stage.player.state == 13) {
            if(stage.player.weaponType == 0) {
               switch(this.facing) {
               case 1:
                  if(stage.player.frame == 0) {
                     stage.fireBullet(1, this.posX, this.posY + 4);
                     break;
                  }
                  if(stage.player.frame == 4) {
                     stage.fireBullet(1, this.posX, this.posY + 4);
                     break;
                  }
                  if(stage.player.frame == 8) {
                     stage.fireBullet(1, this.posX, this.posY - 2);
                  }
                  break;
               case 2:
                  if(stage.player.frame == 0) {
                     stage.fireBullet(1, this.posX + 25, this.posY + 4);
                     break;
                  }
                  if(stage.player.frame == 4) {
                     stage.fireBullet(1, this.posX + 25, this.posY + 4);
                     break;
                  }
                  if(stage.player.frame == 8) {
                     stage.fireBullet(1, this.posX + 25, this.posY - 2);
                  }
                  break;
               default:
                  break;
               }
            }

            if(stage.player.frame > 7 && stage.player.frame <= 10) {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            } else {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            }

            this.advanceFrame(2);
            if(this.frame == 0) {
               this.setState(1);
            }
            break;
         }

         if(stage.player.state == 14) {
            if(stage.player.weaponType == 0) {
               switch(this.facing) {
               case 1:
                  if(stage.player.frame == 0) {
                     stage.fireBullet(1, this.posX, this.posY);
                     break;
                  }
                  if(stage.player.frame == 2) {
                     stage.fireBullet(1, this.posX, this.posY);
                  }
                  break;
               case 2:
                  if(stage.player.frame == 0) {
                     stage.fireBullet(1, this.posX + 25, this.posY);
                     break;
                  }
                  if(stage.player.frame == 2) {
                     stage.fireBullet(1, this.posX + 25, this.posY);
                  }
                  break;
               default:
                  break;
               }
            }

            // Unlike the other branches, action 14 never calls advanceFrame. From player frame 2
            // on it goes straight to state 10 with hitSource 14.
            if(stage.player.frame <= 1) {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
               break;
            }

            if(stage.player.frame >= 2) {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
               this.setState(10);
               this.hitSource = 14;
            }
            break;
         }

         if(stage.player.state == 12) {
            if(stage.player.frame > 7 && stage.player.frame <= 10) {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            } else {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            }

            this.advanceFrame(2);
            if(this.frame == 0) {
               this.setState(1);
            }
            break;
         }

         if(stage.player.state == 16) {
            switch(this.facing) {
            case 1:
               if(stage.player.frame == 1) {
                  stage.fireBullet(1, this.posX, this.posY);
                  break;
               }
               if(stage.player.frame == 6) {
                  stage.fireBullet(1, this.posX, this.posY);
               }
               break;
            case 2:
               if(stage.player.frame == 1) {
                  stage.fireBullet(1, this.posX + 25, this.posY);
                  break;
               }
               if(stage.player.frame == 6) {
                  stage.fireBullet(1, this.posX + 25, this.posY);
               }
               break;
            default:
               break;
            }

            DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            this.advanceFrame(2);
            if(this.frame == 0) {
               this.setState(1);
               this.hitSpark = false;
            }
            break;
         }

         if(stage.player.state == 15) {
            switch(this.facing) {
            case 1:
               if(stage.player.frame == 2) {
                  stage.fireBullet(1, this.posX, this.posY);
               }
               break;
            case 2:
               if(stage.player.frame == 2) {
                  stage.fireBullet(1, this.posX + 25, this.posY);
               }
               break;
            default:
               break;
            }

            DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            this.advanceFrame(2);
            if(this.frame == 0) {
               this.setState(1);
               this.hitSpark = false;
            }
            break;
         }

         if(stage.player.state == 17) {
            if(this.frame == 0) {
               if(this.facing == 2) {
                  stage.fireBullet(1, this.posX + this.width - 12, this.posY);
               } else {
                  stage.fireBullet(1, this.posX, this.posY);
               }
            }

            DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
            this.advanceFrame(2);
            if(this.frame == 0) {
               this.setState(10);
               this.hitSource = 17;
            }
            break;
         }

         // Used when the player's action matches none of the branches above. The extra overlay is
         // drawn only while hitSpark is set.
         DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 10, 6, 2, 0, this.width, this.height, this.frame, 2, 0, 0, 0, 0);
         if(this.hitSpark) {
            if(this.facing == 2) {
               DrawUtil.drawIndexedFrame(graphics, Effect.images[24], 1, screenX + 22, screenY, 1, 3, 0, 16, 25, this.frame, 0, 1, 2, 0, 0);
            } else {
               DrawUtil.drawIndexedFrame(graphics, Effect.images[24], 2, screenX + 4, screenY, 1, 3, 0, 16, 25, this.frame, 0, 1, 2, 0, 0);
            }
         }

         this.advanceFrame(2);
         if(this.frame == 0) {
            this.setState(1);
            this.hitSpark = false;
         }
         break;
      // Recoil slide of 15, 10, 10 and 6 over frames 0 to 3, with frame 1 drawn 15 higher; stage
      // effect 3 fires at posX, posY + 27 on frame 0 for either facing.
      case 10:
         if(this.health > 0) {
            // knocked back while hit
            if(this.hitSource != 0) {
               if(this.frame <= 0) {
                  if(this.facing == 2) {
                     stage.fireBullet(3, this.posX, this.posY + 27);
                  } else if(this.facing == 1) {
                     stage.fireBullet(3, this.posX, this.posY + 27);
                  }

                  DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-15, 0);
               } else if(this.frame <= 1) {
                  DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY - 15, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-10, 0);
               } else if(this.frame <= 2) {
                  DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-10, 0);
               } else if(this.frame <= 3) {
                  DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
                  this.updateMovement(-6, 0);
               } else {
                  DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
               }
            } else {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 8, 0, 0, 0, 0);
            }

            this.advanceFrame(8);
            if(this.frame == 0) {
               this.setState(1);
               this.hitSource = 0;
            }
         } else {
            // dying: blink, then maybe drop an item and leave
            if(this.frame % 2 == 0) {
               DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 7, 1, 0, this.width, this.height, this.frame, 6, 0, 0, 0, 0);
            }

            this.advanceFrame(6);
            if(this.frame == 0) {
               // With inClosingPart the id is drawn from 56..61, which always passes the 55..61
               // check. Then only the screen-Y test decides the drop. Otherwise most ids in 33..83
               // drop nothing.
               int itemId = DrawUtil.randomInt(33, 83);
               if(stage.inClosingPart) {
                  itemId = DrawUtil.randomInt(56, 61);
               }

               if(itemId >= 55 && itemId <= 61 && stage.toScreenY(this.posY) > 112) {
                  stage.acquireEffect().init(itemId, this.posX + 6, this.posY + 12, 0);
               }

               this.removeFromWorld();
            }
         }

         // Refreshed on each state 10 draw, so updateType11's contact check stays off until 4
         // ticks after the state ends.
         this.cooldown = 4;
         break;
      case 18:
         if(this.health > 0) {
            switch(this.facing) {
            case 1:
               // stunImage holds two 19 px rows; frame parity alternates between them. Both
               // facings use the same offset.
               DrawUtil.drawRegion(graphics, stunImage, screenX + 6, screenY - 7, 0, 19 * (this.frame % 2), 28, 19);
               break;
            case 2:
               DrawUtil.drawRegion(graphics, stunImage, screenX + 6, screenY - 7, 0, 19 * (this.frame % 2), 28, 19);
               break;
            default:
               break;
            }

            DrawUtil.drawIndexedFrame(graphics, sprites[15], this.facing, screenX, screenY, 2, 6, 0, this.width, this.height, 0, 0, 0, 0, 0, 0);
            this.advanceFrame(20);
            if(this.frame == 0) {
               this.setState(1);
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * Moves the boss one step. Vertical motion wins when movingUp or movingDown is set; otherwise
    * the step is velocityX along the facing, and a negative value moves backward. A clear path
    * moves the boss, sidestepping 4 when another enemy is in the way. A map block stops or turns
    * it, except in states 5 and 10, where it is pushed along its facing.
    */
   public void updateMovement(int velocityX, int velocityY) {
      int forwardVelocity = 0;
      int verticalVelocity = 0;
      if(this.movingUp) {
         verticalVelocity = -velocityY;
      } else if(this.movingDown) {
         verticalVelocity = velocityY;
      } else if(this.facing == 2) {
         forwardVelocity = velocityX;
      } else if(this.facing == 1) {
         forwardVelocity = -velocityX;
      }

      // Example: height 30, posY 200, velocityY 4, scrollY 0 and screenH 240 give 200 + 30 + 4 + 6
      // = 240, so movingDown clears. forwardVelocity stayed 0, so no step is taken this tick.
      if(this.movingDown) {
         if(this.posY + this.height + verticalVelocity + 6 >= stage.scrollY + canvas.screenH) {
            this.movingDown = false;
         }
      } else if(this.movingUp && this.posY + verticalVelocity < stage.cameraTop) {
         this.movingUp = false;
      }

      if(!stage.collidesWithMap(this, this.posX, this.posY, this.width, this.height, forwardVelocity, verticalVelocity)) {
         // Blocked by another enemy: a walking boss shifts 4 down, or 4 up when within 48 of
         // cameraBottom; a boss moving vertically shifts 4 along its facing instead.
         if(stage.collidesWithEnemy(this, this.posX, this.posY, this.width, this.height, forwardVelocity, verticalVelocity)) {
            if(!this.movingUp && !this.movingDown) {
               if(this.posY + this.height + 48 < stage.cameraBottom) {
                  this.moveY(4);
               } else {
                  this.moveY(-4);
               }
            } else if(this.facing == 2) {
               this.moveX(4);
            } else if(this.facing == 1) {
               this.moveX(-4);
            }
         } else if(!this.movingUp && !this.movingDown) {
            if(this.facing == 2 || this.facing == 1) {
               this.moveX(forwardVelocity);
            }
         } else {
            this.moveY(verticalVelocity);
         }
      } else if(this.state != 5 && this.state != 10) {
         if(!this.movingUp && !this.movingDown) {
            // blocked: either stop or turn around at random
            if(this.facing == 2) {
               int turnRandom = Math.abs(random.nextInt() % 2);
               if(turnRandom == 0) {
                  this.setState(1);
                  this.faceTarget();
                  this.counter = 0;
               } else if(turnRandom == 1) {
                  this.facing = 1;
               }
            } else if(this.facing == 1) {
               if(Math.abs(random.nextInt() % 2) == 0) {
                  this.setState(1);
                  this.faceTarget();
                  this.counter = 0;
               } else {
                  this.facing = 2;
               }
            }
         } else {
            this.setState(1);
            this.faceTarget();
            this.resetMotion();
            this.counter = 0;
         }
      } else if(this.facing == 2) {
         if(this.width == 40) {
            this.moveX(18);
         } else {
            this.moveX(12);
         }
      } else if(this.facing == 1) {
         if(this.width == 40) {
            this.moveX(-18);
         } else {
            this.moveX(-12);
         }
      }
   }
}
