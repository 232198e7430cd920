/*
 * Keeps the images each level shares and runs the projectiles that fighters and the player create
 * with new and give to the stage. The static KINDS table, indexed by kind, fixes each kind's frame
 * size, frame count and damage. The constructor sizes the projectile from that table, so the kind
 * must be one the table lists. The loaders fill only slots that are still null, so repeating them
 * loads nothing twice; releaseAll empties the projectile sheets and the spark. step handles delay,
 * motion and lifetime, and the two update overloads apply a hit to the player or to the fighters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the level's shared images, and is the projectile that enemies and the player put on the
 * stage's overlay list. A projectile's kind says whose it is: 1-49 are shots and blows of enemies,
 * which the stage updates against the player; 50-100 are the player's, updated against the
 * enemies and effects. A speed of 0 makes a blow that stays where it was made for its frames; any
 * other speed moves it that many pixels a frame until it leaves the screen.
 */
public final class ImageBank extends Actor {
    /** The sheet of each projectile kind, "/14kk.png" for kind kk. */
    private static Image[] shots = new Image[55];
    /** The player's muzzle flash, two frames of 19 by 11. */
    static Image sparkImage;

    /** Per kind: frame width, frame height, frames, damage. Kinds not listed are never made. */
    private static final int[][] KINDS = new int[55][];

    static {
        // Each row starts with its kind, which the loop below uses as the index. The other four
        // values are frame width, frame height, frame count and damage.
        int[][] table = {
                { 1, 8, 4, 2, 60 }, { 3, 12, 10, 2, 0 }, { 4, 16, 16, 2, 80 }, { 5, 60, 60, 3, 120 },
                { 6, 20, 20, 2, 100 }, { 7, 20, 12, 2, 80 }, { 8, 20, 20, 3, 80 }, { 9, 20, 20, 3, 100 },
                { 10, 20, 20, 3, 120 }, { 11, 45, 30, 3, 100 }, { 12, 40, 40, 3, 120 },
                { 13, 20, 20, 3, 80 }, { 14, 16, 16, 2, 80 }, { 17, 20, 20, 2, 50 },
                { 18, 20, 20, 2, 50 }, { 19, 20, 16, 2, 60 }, { 20, 40, 40, 3, 120 },
                { 21, 20, 20, 2, 60 }, { 22, 30, 20, 3, 80 }, { 23, 40, 30, 3, 100 },
                { 24, 10, 10, 2, 40 }, { 50, 20, 20, 2, 60 }, { 51, 20, 20, 2, 80 },
                { 52, 16, 16, 2, 150 }, { 53, 8, 4, 2, 80 }, { 54, 8, 4, 2, 60 } };
        for (int i = 0; i < table.length; i++) {
            KINDS[table[i][0]] = table[i];
        }
    }

    public boolean active = true;
    public int kind;
    private int speed;
    /** Frames to wait before the projectile appears. */
    private int delay;
    /**
     * Frames since the delay ran out. It sets a blow's lifetime and the animation frame in paint.
     */
    private int age = 0;

    public ImageBank(Actor source, int kind, int side, int speed, int x, int y) {
        this(source, kind, side, speed, x, y, 0);
    }

    public ImageBank(Actor source, int kind, int side, int speed, int x, int y, int delay) {
        this.kind = kind;
        this.speed = speed;
        this.delay = delay;
        init(source, x, y, side);
        // The size comes from the kind's frame size, so the hit box matches one drawn frame.
        width = KINDS[kind][1];
        height = KINDS[kind][2];
    }

    /**
     * Loads the images every level draws with. A flag of -1, the closing part, leaves out the
     * breakable objects and their pickups.
     */
    public static void loadForLevel(int flag) {
        for (int i = 0; i < Effect.images.length; i++) {
            boolean mapObject = i <= 3 || i == 9 || i == 11;
            // Slot 23 is never loaded here. Only null slots load, so images kept from an earlier
            // level are reused.
            if (Effect.images[i] == null && i != 23 && !(flag == -1 && mapObject)) {
                // The zero pads single digits: slot 5 loads "/1105.png" and slot 12 loads
                // "/1112.png".
                Effect.images[i] = DrawUtil.loadImage("/11" + (i < 10 ? "0" : "") + i + ".png");
            }
        }
        if (Bullet.images[1] == null) {
            Bullet.images[1] = DrawUtil.loadImage("/1304.png");
        }
        if (Bullet.images[3] == null) {
            Bullet.images[3] = DrawUtil.loadImage("/1305.png");
        }
        if (sparkImage == null) {
            sparkImage = DrawUtil.loadImage("/1306.png");
        }
        // The fighters' shots and blows, then the player's.
        loadShot(1);
        loadShot(3);
        loadShot(4);
        loadShot(17);
        loadShot(18);
        loadShot(19);
        // Kinds 50 to 54 are the player's. loadShot skips any index the table does not list.
        for (int k = 50; k < KINDS.length; k++) {
            loadShot(k);
        }
    }

    /**
     * Loads the sheets of the shots and blows of the level's boss: the twins of levels 1 and 2,
     * the boss of level 3, the one of levels 4 and 5, and on level 6 the first (flag 1) or the
     * second (flag 2) of its two bosses.
     */
    public static void prepareForLevel(int level, int flag) {
        if (level == 1 || level == 2) {
            loadShot(7);
            loadShot(8);
            loadShot(9);
            loadShot(10);
            loadShot(20);
        } else if (level == 3) {
            loadShot(11);
            loadShot(12);
            loadShot(21);
        } else if (level == 4 || level == 5) {
            loadShot(24);
        } else if (level == 6 && flag == 1) {
            loadShot(13);
            loadShot(14);
            loadShot(22);
        } else if (level == 6 && flag == 2) {
            loadShot(5);
            loadShot(6);
            loadShot(23);
        }
    }

    private static void loadShot(int kind) {
        if (KINDS[kind] != null && shots[kind] == null) {
            // Kind 7 loads "/1407.png" and kind 24 loads "/1424.png".
            shots[kind] = DrawUtil.loadImage("/14" + (kind < 10 ? "0" : "") + kind + ".png");
        }
    }

    public static void releaseAll() {
        for (int i = 0; i < shots.length; i++) {
            shots[i] = null;
        }
        sparkImage = null;
    }

    /** Counts the delay down, moves, and ends a blow after its frames or a shot off screen. */
    private boolean step() {
        // While delayed, the projectile neither ages, moves nor strikes, and paint draws nothing.
        if (delay > 0) {
            delay--;
            return false;
        }
        age++;
        posX += speed;
        int x = stage.toScreenX(posX);
        // A blow (speed 0) ends once age passes its frame count: with 2 frames it lives at ages 1
        // and 2 and ends at 3. A shot ends when its screen x goes more than 40 pixels past either
        // edge, counting its own width on the left.
        if (speed == 0 ? age > KINDS[kind][3] : x < -width - 40 || x > canvas.screenW + 40) {
            active = false;
            return false;
        }
        // A blow strikes on its first frame only; a shot strikes wherever it flies.
        return speed != 0 || age == 1;
    }

    /** An enemy's shot or blow against the player. */
    public void update(Player2 p) {
        // Kinds with 0 damage still animate and move but never strike the player.
        int damage = KINDS[kind][4];
        // Enemy projectiles pass through the player while down (4) or in state 17, the special and
        // respawn state.
        if (!step() || damage == 0 || !p.isAlive() || p.state == 4 || p.state == 17
                || !touches(p, 0, 0)) {
            return;
        }
        // The player turns toward the projectile: facing 1 when the projectile's centre is left of
        // the player's centre.
        p.facing = posX + width / 2 < p.posX + p.width / 2 ? 1 : 2;
        // The hurt state 3 reads hurtFlag and lastHitKind to choose the spark, the push and any
        // knockdown.
        p.state = 3;
        p.resetFrame();
        p.hurtFlag = true;
        Player2.lastHitKind = kind;
        p.takeDamage(damage);
        // Blow or shot, a projectile is spent after one hit on the player.
        active = false;
    }

    /** The player's shot or blow against the fighters. */
    public void update(ObjectPool enemies) {
        if (!step()) {
            return;
        }
        // The loop stops as soon as active is false. A shot therefore hits at most one fighter,
        // while a blow stays active and hits every fighter it overlaps on its striking frame.
        for (Actor a = enemies.first(); a != null && active; a = a.next()) {
            Boss e = (Boss) a;
            if (e.type >= 1 && e.type <= 14 && e.health > 0 && e.getState() != Boss.ST_DIE && touches(e, 0, 0)) {
                // The fighter turns toward the projectile: facing 1 when the projectile's x is
                // smaller.
                e.facing = posX < e.posX ? 1 : 2;
                e.setState(5);
                e.takeDamage(KINDS[kind][4]);
                active = speed == 0;
            }
        }
    }

    /** The player's shot sets off a lying bomb it reaches. */
    public void detonateBombs(ObjectPool effects) {
        for (Actor a = effects.first(); a != null; a = a.next()) {
            // Only type 54, the bomb, reacts, and detonate ignores a bomb past its fuse.
            if (a.type == 54 && touches(a, 0, 0)) {
                ((Effect) a).detonate();
            }
        }
    }

    public void paint(Graphics g) {
        if (delay > 0) {
            return;
        }
        // The animation follows age, so with 3 frames, ages 1, 2, 3 and 4 show frames 1, 2, 0 and
        // 1.
        frame = age % KINDS[kind][3];
        int x = stage.toScreenX(posX);
        int y = stage.toScreenY(posY);
        // Facing 1 draws the frame through drawMirrored; any other facing draws it as stored.
        if (facing == 1) {
            DrawUtil.drawMirrored(g, shots[kind], x, y, width * frame, 0, width, height);
        } else {
            DrawUtil.drawRegion(g, shots[kind], x, y, width * frame, 0, width, height);
        }
    }
}
