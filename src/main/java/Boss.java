import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives every enemy kind by its type number. Types 1 to 20 fight with health and their own AI
 * routine. Types 50 to 53 are dormant objects that break when struck and may leave a pickup. Type
 * 62 is only drawn.
 */
public final class Boss extends Actor {

    public int state;
    private static Image[] sprites = new Image[16];
    private static Image[] effectFrames = new Image[4];
    private static Image shadowImage;
    private static Image shadow2Image;
    private static Image shadow3Image;
    public static Image bodyImage;
    private static Image effectImage;
    private static Image attackImage;
    private static Image flashImage;
    boolean hasBeenHit = false;
    int health;
    int timer;
    int cooldown2;
    private int counter = 0;
    private boolean inView = false;
    public int action = 0;
    private int attackSlot = 0;
    private int jumpSpeed = 0;
    private boolean retreating = false;
    public boolean awake = false;
    public boolean charging = false;
    private int charging2 = 0;
    public boolean flag = false;
    int effectFrame2 = 0;
    int stepCount = 0;
    int hitCount = 0;
    private boolean engaged = false;
    private int cooldown = 0;
    public int attackType = 0;
    public boolean active = true;
    private static final Random random = new Random();
    /**
     * The last instance of type 7 to 14 whose health was reduced. The stage constructor starts it
     * as a separate blank instance, not the one being built.
     */
    public static Boss current;
    public boolean paused;
    private static byte defaultState = 2;
    /**
     * Static, so it is shared by every instance. While it is true, paint skips checkDefeat for all
     * of them.
     */
    public static boolean finished = false;
    boolean sceneFlagSet = false;
    int strikeCount = 0;
    boolean stunned = false;
    int burst = 0;

    public Boss() {
    }

    public Boss(StageController stage) {
        this.stage = stage;
        // This stores a fresh stageless instance, not this one. takeDamage repoints it later.
        current = new Boss();
    }

    /**
     * Clears every per-encounter field before the type-specific size and health are applied.
     * Values set by an earlier initForType do not carry into this one.
     */
    public final void initForType(int enemyType, int posX, int posY, int fac) {
        setType(enemyType);
        // Outside 50 to 100, state 1 goes through setState, so the frame is reset. Types 50 to 100
        // start dormant in state 0 with the frame left as it was.
        if ((enemyType < 50) || (enemyType > 100)) {
            setState(1);
        } else {
            state = 0;
        }
        finished = false;
        hasBeenHit = false;
        attackType = 0;
        charging2 = 0;
        awake = false;
        charging = false;
        engaged = false;
        retreating = false;
        attackSlot = 0;
        action = 0;
        inView = false;
        timer = 0;
        cooldown2 = 0;
        flag = false;
        effectFrame2 = 0;
        stepCount = 0;
        hitCount = 0;
        cooldown = 0;
        jumpSpeed = 0;
        paused = false;
        defaultState = 2;

        if (type == 1) {
            this.width = 40; // 0x28
            this.height = 40;
            this.health = 2400;
        } else if (type == 2) {
            this.width = 40; // 0x28
            this.height = 40;
            this.health = 2400;
        } else if (type == 3) {
            attackType = 2;
            this.width = 40; // 0x28
            this.height = 40;
            this.health = 1200;
        } else if (type == 4) {
            attackType = 1;
            this.width = 40; // 0x28
            this.height = 40;
            this.health = 1200;
        } else if (type == 5) {
            this.width = 30; // 0x1e
            this.height = 30; // 0x1e
            this.health = 2400;
        } else if (type == 6) {
            this.width = 30; // 0x1e
            this.height = 30; // 0x1e
            this.health = 2400;
        } else if (type == 7 || type == 12) {
            this.width = 30; // 0x1e
            this.height = 30; // 0x1e
            this.health = 200; // 0xc8
        } else if (type == 8) {
            this.width = 30; // 0x1e
            this.height = 30; // 0x1e
            this.health = 260; // 0x104
        } else if (type == 9 || type == 13 || type == 14) {
            this.width = 30; // 0x1e
            this.height = 30; // 0x1e
            this.health = 260; // 0x104
        } else if (type == 10) {
            this.width = 30; // 0x1e
            this.height = 30; // 0x1e
            this.health = 100; // 0x64
        } else if (type == 11) {
            this.width = 40; // 0x28
            this.height = 40; // 0x28
            this.health = 260; // 0x104
        } else if (type == 20) {
            this.width = 30; // 0x1e
            this.height = 30; // 0x1e
        } else if ((type >= 50) && (type <= 53)) {
            if (type == 50) {
                this.width = 34; // 0x22
                this.height = 26; // 0x1a
                this.health = 10;
            } else if (type == 51) {
                this.width = 29; // 0x1d
                this.height = 28; // 0x1c
                this.health = 10;
            } else if (type == 52) {
                this.width = 22; // 0x16
                this.height = 36; // 0x24
                this.health = 10;
            } else if (type == 53) {
                this.width = 28; // 0x1c
                this.height = 15; // 0xf
                this.health = 10;
            }
        } else if (type == 62) {
            this.width = 45; // 0x2d
            this.height = 49; // 0x31
            this.health = 10;
        }

        // Runs last, after width, height and health have been chosen for the type.
        super.init(null, posX, posY, fac);
    }

    /**
     * An argument of -1 loads only the body image, plus the level 5 sprite handled below. Any
     * other value also fills the shared sprite slots. A slot that is already loaded is never
     * reloaded, so repeated calls are cheap.
     */
    public static final void loadImages(int arg0) {
        if (arg0 != -1) {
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

            if (flashImage == null) {
                flashImage = DrawUtil.loadImage("/1303.png");
            }
        }
        // loaded only if never loaded before
        if (bodyImage == null) {
            bodyImage = DrawUtil.loadImage("/xg001.png");
        }
        // The -1 path still needs sprites[5] on level 5, because the block above was skipped.
        if ((arg0 == -1) && ((GameState.currentLevel == 5) &&
                (sprites[5] == null))) {
            sprites[5] = DrawUtil.loadImage("/1206.png");
        }
    }

    /**
     * Only these slots are cleared. shadow2Image, shadow3Image, effectImage and attackImage stay
     * loaded across this call.
     */
    public static void releaseImages() {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        flashImage = null;
        shadowImage = null;
        bodyImage = null;
        for (int i = 0; i < effectFrames.length; i++) {
            effectFrames[i] = null;
        }
    }

    /**
     * Each type loads its own set of images, and every branch leaves through label49. Types 1 and
     * 2 share one set, and types 4 and 5 share another. Any type other than 1 to 6 loads nothing.
     */
    public static void loadImagesForType(int typeId, int arg1) {
        label49:
        {
            if (typeId != 1) {
                if (typeId != 2) {
                    if (typeId == 3) {
                        if (sprites[12] == null)
                        {
                            sprites[12] = DrawUtil.loadImage("/1213.png");
                        }
                        if (effectFrames[3] == null)
                        {
                            effectFrames[3] = DrawUtil.loadImage("/1004.png");
                        }
                        break label49;
                    }

                    if (typeId != 4) {
                        if (typeId != 5) {
                            if (typeId == 6) {
                                // For type 6 the second argument picks the set. A value of 1 loads
                                // the xg002/xg003 pair and slots 13 and 14. A value of 2 loads the
                                // shadows and slots 7 and 8. Any other value loads nothing.
                                if (arg1 != 1) {
                                    if (arg1 == 2) {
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
                            break label49;
                        }
                    }

                    // types 4 and 5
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

                    break label49;
                }
            }
            // types 1 and 2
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
     * Once health is at or below zero, further hits are ignored. A single hit can still push it
     * below zero: with 50 left, a 120 hit leaves -70.
     */
    public final void takeDamage(int amount) {
        if (health > 0) {
            hasBeenHit = true;
            // Only types 7 to 14 become the current target.
            if (type >= 7 && type <= 14) {
                current = this;
            }
            health -= amount;
        }
    }

    /**
     * Types 50 to 53 are broken by a player of type 13 from frame 4 on, or by types 14, 15 or 16,
     * while their boxes touch. The player must also be at least 5 pixels to the side it faces away
     * from.
     */
    public final void checkHit(Player2 other) {
        if ((type == 50 || type == 51 || type == 52 || type == 53)
                && (other.type == 13 && other.frame >= 4 || other.type == 15 || other.type == 14
                        || other.type == 16)
                && touches(other, 0, 0)) {
            if (other.facing == 2) {
                if (other.posX + 5 < posX) {
                    // awake is set only on the change from state 0. A later strike therefore does
                    // not fire spawnEffect a second time.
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

    public final void removeFromWorld() {
        stage.releaseEnemy(this);
    }

    public final void setState(int newState) {
        resetFrame();
        state = newState;
    }

    public final int getState() {
        return state;
    }

    /**
     * A fixed 45 pixels stands in for the width on the left test. The right edge has 5 pixels of
     * slack.
     */
    public final boolean isOutOfView() {
        return stage.toScreenX(posX + 45) < 0 || stage.toScreenX(posX) > GameState.screenW + 5;
    }

    /**
     * Strictly inside the screen. Touching either edge counts as off screen.
     */
    public final boolean isOnScreen() {
        return stage.toScreenX(posX) > 0
                && stage.toScreenX(posX + width) < GameState.screenW;
    }

    // Counts first frames; once the count reaches the threshold, switches to the new state and action.
    private void triggerAttack(int threshold, int newState, int newAction) {
        // Counts only frame 0 of the current animation. The counter is back to 1 right after
        // firing, so a threshold of 2 fires on the third pass. Once the counter is past the
        // threshold, it never fires.
        if (frame != 0)
            return;
        if (counter == threshold)
        {
            action = newAction;
            setState(newState);
            startCharge();
            counter = 0;
        }
        counter++;
    }
    /**
     * Compares the boss's bottom edge with the player's y plus 30. When they are exactly level,
     * both flags stay as they were.
     */
    private void turnAround()
    {
        if (posY + height < stage.player.posY + 30)
        {
            movingUp = false;
            flipped = true;
        } else if ((posY + height > stage.player.posY
                + 30))
        {
            flipped = false;
            movingUp = true;
        }
    }

    /**
     * Facing is unchanged while the two overlap horizontally. Facing 2 means the player lies
     * toward larger x.
     */
    public final void faceTarget() {
        if (stage.player.posX + stage.player.width < posX) {
            facing = 1;
        } else if (stage.player.posX > posX + width) {
            facing = 2;
        }
    }

    /**
     * Uses inclusive edges, so boxes that merely touch still turn the boss. It turns to the side
     * opposite faceTarget.
     */
    public final void faceAway() {
        if (stage.player.posX + stage.player.width <= posX) {
            facing = 2;
        } else if (stage.player.posX >= posX + width) {
            facing = 1;
        }
    }

    private final void spawnBullet(Boss source, int x, int y, int dx, int dy, int speed) {
        ImageBank bullet =
                new ImageBank(source, x, y, dx, dy, speed);
        stage.addOverlay(bullet);
    }

    private final void spawnBulletAt(Boss source, int x, int y, int dx,
                                     int dy,
                                     int speed, int angle) {
        ImageBank bullet;
        bullet = new ImageBank(source, x, y, dx, dy, speed, angle);
        stage.addOverlay(bullet);
    }


    /**
     * While the boss is not engaged and a type 17 player overlaps it, the whole update returns
     * early. The AI and the timers then freeze for that frame, even on frames that deal no damage.
     */
    public final void update() {
        if (!engaged) {
            if ((type >= 1) && (type < 20)) {
                if (touches(
                        stage.player, 15, 5) && (stage.player.type == 17) && ((state != 10) && (health >= 0))) {
                    facing = stage.player.posX > posX ? 2 : 1;
                    int extraDamage = 0;
                    // Damage is dealt only on the player's frame 1. Types 1 to 6 take 100 to 120,
                    // and types 7 to 19 take 180 to 200.
                    if (
                            (stage.player.type == 17) && (stage.player.frame == 1)) {
                        setState(5);
                        int dmg;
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
                                    stage.player, 15, 5)) && (stage.player.type == 17)
                            && (state != 10)) {
                facing = stage.player.posX > posX ? 2 : 1;
                // Dormant objects are woken, not damaged, by the same strike.
                if (
                        (stage.player.type == 17) && (stage.player.frame == 1)) {
                    if (state == 0) {
                        awake = true;
                    }
                    state = 1;
                }
                return;
            }
        }
        switch (type) {
            case 1:
                updateAi4(stage.player);
                break;
            case 2: {
                // A paused type 2 skips its AI, but its timers below still count down.
                if (!paused) {
                    updateAi3(stage.player);
                }
                break;
            }
            case 3: {
                updateAi5(stage.player);
                break;
            }
            case 4: {
                updateAi6(stage.player);
                break;
            }
            case 5: {
                updateAi(stage.player);
                break;
            }
            case 6: {
                updateAi2(stage.player);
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
                updateAi7(stage.player);
                break;
            }
            case 10: {
                updateAi8(stage.player);
                break;
            }
            case 11: {
                updateAgainst(stage.player);
                break;
            }
        }
        // The timers tick after the AI has run. A timer set to 10 during an update therefore reads
        // 0 at the AI step ten updates later. Negative values are clamped to 0.
        if (timer > 0) {
            --timer;
        } else {
            timer = 0;
        }
        if (cooldown2 > 0) {
            --cooldown2;
        } else {
            cooldown2 = 0;
        }
        if (cooldown > 0) {
            --cooldown;
        } else {
            cooldown = 0;
        }
    }

    /**
     * Called from paint, not update. It sets state 10 directly, without a frame reset. Only types
     * 1 to 20 are affected.
     */
    private final void checkDefeat() {
        if (!engaged) {
            if ((type >= 1) && (type <= 20)) {
                if (health <= 0) {
                    state = 10;
                }
            }
        }
    }

    public final void paint(Graphics g) {
        if (!finished) {
            checkDefeat();
        }
        int x = stage.toScreenX(posX);
        int y = stage.toScreenY(posY);
        if ((type != 7) && (type != 12)) {
            if (type == 1) {
                drawBody(g, x, y);
            } else if (type == 8) {
                drawStateAlt(g, x, y);
            } else if (type == 2) {
                drawBossBody(g, x, y);
            } else if ((type != 9) && ((type != 13) && (type != 14))) {
                if (type == 10) {
                    drawAnimation(g, x, y);
                } else if ((type != 3) && (type != 4)) {
                    if (type == 5) {
                        drawAction(g, x, y);
                    } else if (type == 6) {
                        drawState(g, x, y);
                    } else if (type == 11) {
                        drawActor(g, x, y);
                    } else if (type == 20) {
                        // Type 20 draws the player and follows the player's position.
                        stage.player.paint(g);
                        posX = stage.player.posX;
                        posY = stage.player.posY;
                    }
                    else if (type == 50) {
                        // The sheet holds two frames side by side. The intact frame is at x 0, and
                        // the broken one is offset by the object's width.
                        if (state == 0) {
                            DrawUtil.drawRegion(g, Effect.images[0],
                                    x, y, 0, 0, 34, 26);
                        } else if (state == 1) {
                            spawnEffect(0, 20);
                            // The broken frame shows on frames 0 to 2, then only on even frames up
                            // to 8, which makes it flicker.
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
                            // When frame 0 comes round again, the object is removed. Before that
                            // it may spawn a pickup.
                            if (frame == 0) {
                                int drop =
                                        DrawUtil.randomInt(54, 62);
                                // Only rolls from 55 to 61 drop anything, and only when the object
                                // is more than 80 pixels down the screen.
                                if (drop >= 55 && drop <= 61 && stage.toScreenY(
                                        posY) > 80) {
                                    stage.acquireEffect()
                                            .start(drop, posX
                                                    + 6, posY + 16, 0);
                                }
                                removeFromWorld();
                            }
                        }
                        // Objects left more than 50 pixels behind the camera are removed even if
                        // they were never struck.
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
                                            .start(drop, posX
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
                                // Type 52 drops only on rolls of 57 or 58.
                                if (drop >= 57 && drop <= 58 && stage.toScreenY(
                                        posY) > 80) {
                                    stage.acquireEffect()
                                            .start(drop, posX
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
                                // Type 53 tests world y rather than screen y, and spawns its drop
                                // 6 pixels down instead of 16.
                                if (drop >= 55 && drop <= 61 && posY > 85) {
                                    stage.acquireEffect()
                                            .start(drop, posX
                                                    + 6, posY + 6, 0);
                                }
                                removeFromWorld();
                            }
                        }
                        if (posX < stage.cameraLeft - 50) {
                            removeFromWorld();
                        }
                    } else if (type == 62) {
                        g.drawImage(Effect.images[10],
                                x, y, 0);
                        if (posX < stage.cameraLeft - 50) {
                            removeFromWorld();
                        }
                    }
                } else {
                    paintState(g, x, y);
                }
            } else {
                drawSparks(g, x, y);
            }
        } else {
            drawStateFrame(g, x, y);
        }
    }

    // Fires once after being woken, on the side the player faces.
    private final void spawnEffect(int offsetLeft, int offsetRight) {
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
     * Gives the player an 18 by 10 strike box 5 pixels below its top. The box is shifted 10 pixels
     * right when the player faces 2.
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
            // The boss turns to face the striker.
            facing = other.facing == 2 ? 1 : 2;
            int extraDamage = 0;
            // A type 17 strike hurts only on frame 1, for 100 to 150. Other strikes stagger both
            // sides on any frame. They deal 40 to 50 on frame 2, 30 to 40 on frame 9, and nothing
            // otherwise.
            if (other.type == 17) {
                if (other.frame == 1) {
                    setState(5);
                    takeDamage(DrawUtil.randomInt(100, 150));
                }
            } else {
                Player2.hitConfirmed = true;
                setState(5);
                other.setState(2);
                if (other.frame == 2) {
                    takeDamage(DrawUtil.randomInt(40, 50));
                } else if (other.frame == 9) {
                    takeDamage(DrawUtil.randomInt(30, 40));
                }
            }

            // knocked back unless the new position is blocked
            if (!stage.collidesWithActor(this, posX, posY, width,
                    height, jumpSpeed, 0)) {
                // The position is set relative to the player, not the boss, so the boss lands 22
                // pixels to the player's side.
                posX = other.posX + jumpSpeed;
            }
        }
    }

    /**
     * Shared by types 7 and 12. State 10 is defeated and does nothing.
     */
    private void chasePlayer(Player2 other) {
        if (getState() == 10) {
            return;
        }

        // The boss's 10 by 20 hurt box sits on the edge the player's facing points toward.
        // jumpSpeed is set so the knockback pushes the boss past the player.
        if (cooldown <= 0) {
            if (other.facing == 2) {
                hitX = posX;
                hitY = posY;
                hitW = 10;
                hitH = 20;
                jumpSpeed = 22;
                collideWith(other);
            } else {
                hitX = posX + 16;
                hitY = posY;
                hitW = 10;
                hitH = 20;
                jumpSpeed = -22;
                collideWith(other);
            }
        }

        // State 18 skips the AI but can still be hit above.
        if (getState() == 18) {
            return;
        }

        if (type == 7) {
            // Off screen, type 7 walks toward the player, and one roll in three starts a charge.
            if (isOutOfView()) {
                action = 11;
                faceTarget();
                if (timer == 0) {
                    setState(2);
                    if (DrawUtil.randomInt(1, 3) == 1) {
                        startCharge();
                    } else {
                        turnAround();
                    }
                    timer = 10;
                }
            } else {
                // Close-range choices are considered on about one update in three. The boss's
                // bottom must be no lower than the player's, the player must not be type 4, and
                // the player must not be rising.
                if (Math.abs(random.nextInt()) % 3 == 0 && posY + height <= other.posY + other.height && other.type != 4 && other.verticalSpeed <= 0) {
                    if (touches(other, -4, -25)) {
                        // Switching to a new attack slot clears the timer so the new mode acts at
                        // once.
                        if (attackSlot != 1) {
                            timer = 0;
                        }
                        attackSlot = 1;
                        if (timer == 0) {
                            int choice = Math.abs(random.nextInt()) % 5;
                            // Choice 0 always ends with facing 1.
                            if (choice == 0) {
                                action = 12;
                                facing = facing == 2
                                        ? 1
                                        : facing;
                                setState(2);
                                counter = 0;
                                timer = 15;
                                cooldown2 = DrawUtil.randomInt(0, 15);
                            } else if (choice == 1) {
                                action = 12;
                                turnAround();
                                setState(2);
                                counter = 0;
                                timer = 15;
                                cooldown2 = DrawUtil.randomInt(0, 15);
                            } else if (choice >= 2) {
                                action = 1;
                                faceTarget();
                                setState(3);
                                counter = 0;
                                timer = 20;
                                burst = DrawUtil.randomInt(1, 2);
                                cooldown2 = DrawUtil.randomInt(0, 15);
                            }
                        }
                    } else {
                        // In the wider band the boss closes in and charges, unless it is
                        // mid-retreat on action 12.
                        if (touches(other, 250, -25)) {
                            if (action != 12) {
                                if (attackSlot != 2) {
                                    timer = 0;
                                }
                                attackSlot = 2;
                                action = 11;
                                faceTarget();
                                startCharge();
                                if (timer == 0) {
                                    setState(2);
                                    timer = 10;
                                }
                            }
                        }
                    }
                }

                // Reached only when no branch above set the timer. The boss walks for 9 to 11
                // updates and charges when the player is within the 200 margin. Otherwise it
                // charges on one roll in three.
                if (timer == 0) {
                    if (attackSlot != 3) {
                        timer = 0;
                    }
                    attackSlot = 3;
                    action = 11;
                    if (cooldown2 == 0) {
                        setState(2);
                        timer =
                                DrawUtil.randomInt(9,
                                        11);
                    }
                    faceTarget();
                    timer = DrawUtil.randomInt(9,
                            11);
                    if (touches(other, 0, 200)) {
                        startCharge();
                    } else {
                        if (DrawUtil.randomInt(1, 3) == 1) {
                            startCharge();
                        } else {
                            turnAround();
                        }
                    }
                }
            }

            // Action 1 fires through triggerAttack. Actions 11 and 12 just move while in state 2.
            if (action == 1) {
                if (getState() == 3) {
                    triggerAttack(burst, 1, action);
                }
            } else if (((action == 11) || (action == 12)) &&
                    (getState() == 2)) {
                updateMovement(3, 3);
            }
        } else if (state != 4) {
            if (!inView) {
                // marks entering the visible area
                if (stage.toScreenX(posX) > 8 && stage.toScreenX(posX + width)
                        < GameState.screenW - 8) {
                    inView = true;
                    action = 1;
                    timer = 6;
                    setState(4);
                }
            } else {
                // Once seen, the boss is removed as soon as it is fully off either edge.
                if (stage.toScreenX(posX + width) < 0
                        || stage.toScreenX(posX) > GameState.screenW) {
                    removeFromWorld();
                }
            }
            if (timer == 0) {
                action = 11;
                setState(2);
                timer = 12;
                if (inView) {
                    // Once seen, the boss heads for the nearer screen edge. Before that, it heads
                    // toward the player.
                    if (stage.toScreenX(posX) > GameState.screenW / 2) {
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


}
