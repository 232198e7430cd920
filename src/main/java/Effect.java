/*
 * Runs pooled stage effects of three kinds. Appearance puffs play three frames and free
 * themselves. Bombs blink through a fuse and then blast. Pickups sit until the player touches them
 * or the camera leaves them behind. Each frame the stage drives update(Player2) for pickups and
 * the fuse, update(ObjectPool) for the blast, and paint; detonate lets a player shot cut the fuse
 * short. The shared image table and the weapon-drawing helpers Player2 uses also live here, and
 * the helpers mirror the image when the holder does not face 2.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pooled stage effects: the puff that marks a breakable object as it appears (types 50-53 and
 * 62), the bomb the pop-up group carries (54) and the pickups (55-61) that broken objects drop.
 * Also owns the image table that the enemies, the HUD and the player draw from.
 */
public final class Effect extends Actor {
    /**
     * Filled by ImageBank.loadForLevel. 0-3 breakable objects, 4-8 the weapon icons of weapons 1,
     * 5, 4, 3 and 2, 9 and 11 the food and drink pickups, 10 the type-62 object, 12 the bomb, 13-22
     * the weapons as the player holds and fires them, 24 the hit sparks.
     */
    public static Image[] images = new Image[25];

    /** Frames a bomb lies before it goes off, and frames its blast lasts. */
    private static final int FUSE = 60, BLAST = 6;

    /**
     * Frames since init, advanced only for a bomb in update(Player2).
     */
    private int timer;

    public Effect(StageController controller) {
        stage = controller;
    }

    public static void clearAll() {
        for (int i = 0; i < StageController.effects.length; i++) {
            StageController.effects[i].deactivate();
        }
    }

    public static void releaseImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    /**
     * Takes an int first argument, so it overloads Actor.init(Object, ...) rather than overriding
     * it. The box is 16 by 16 for every type.
     */
    public void init(int newType, int x, int y, int side) {
        setType(newType);
        super.init(null, x, y, side);
        timer = 0;
        width = 16;
        height = 16;
    }

    public void reset() {
        timer = 0;
        frame = 0;
    }

    /** The image a pickup or the bomb is drawn with. */
    private Image sprite() {
        // Each pickup shows the icon of the weapon it grants. 57 shows image 4 (weapon 1), 58
        // image 8, 59 image 7, 60 image 6, and 61 falls to the default, image 5 (weapon 5).
        switch (type) {
            case 54:
                return images[12];
            case 55:
                return images[9];
            case 56:
                return images[11];
            case 57:
                return images[4];
            case 58:
                return images[8];
            case 59:
                return images[7];
            case 60:
                return images[6];
            default:
                return images[5];
        }
    }

    public void paint(Graphics g) {
        int x = stage.toScreenX(posX);
        int y = stage.toScreenY(posY);
        if (type < 54 || type == 62) {
            // Puff frames are 16 wide and 25 tall in images[24], so frames 0, 1 and 2 are cut at x
            // 0, 16 and 32.
            DrawUtil.drawRegion(g, images[24], x, y, 16 * frame, 0, 16, 25);
            advanceFrame(2);
            if (frame == 0) {
                // Hands the finished puff back to the stage after its third frame.
                stage.releaseEffect(this);
            }
        } else if (type == 54 && timer >= FUSE) {
            // The blast reuses the spark sheet 8 pixels above the bomb and cycles frames 0 to 2
            // for as long as update keeps the bomb.
            DrawUtil.drawRegion(g, images[24], x, y - 8, 16 * (frame % 3), 0, 16, 25);
            advanceFrame(2);
        } else if (type > 54 || timer % 4 < 2) {
            // A lying bomb blinks; pickups stay lit.
            g.drawImage(sprite(), x, y, 20);
        }
    }

    /** Pickups go to the player who touches them; a bomb burns its fuse. */
    public void update(Player2 p) {
        if (type == 54) {
            // Counts every frame. paint shows a lying bomb while timer % 4 is 0 or 1 and switches
            // to the blast at FUSE. The bomb is freed at FUSE + BLAST, 66 frames after placement.
            timer++;
            if (timer >= FUSE + BLAST) {
                stage.releaseEffect(this);
            }
        } else if (type >= 55 && type <= 61) {
            // A pickup more than 50 pixels left of the camera's left edge is dropped unclaimed.
            if (posX < stage.cameraLeft - 50) {
                stage.releaseEffect(this);
            } else if (p.isAlive() && touches(p, 0, 0)) {
                if (type == 55) {
                    p.heal(400);
                } else if (type == 56) {
                    p.addStamina(220);
                } else {
                    // Types 57 to 61 give weapons 1 to 5, and setWeaponType resets the use count.
                    p.setWeaponType(type - 56);
                }
                stage.releaseEffect(this);
            }
        }
    }

    /** A bomb's blast hurts every fighter it reaches, once. */
    public void update(ObjectPool enemies) {
        // The blast strikes only on the frame where timer equals FUSE, so each fighter in reach is
        // hit once.
        if (timer != FUSE) {
            return;
        }
        for (Actor a = enemies.first(); a != null; a = a.next()) {
            Boss e = (Boss) a;
            // Margins of 20 and 10 widen the 16 by 16 bomb box to 56 by 36 around it.
            if (e.type >= 1 && e.type <= 14 && e.health > 0 && touches(e, 20, 10)) {
                e.setState(5);
                e.takeDamage(200);
            }
        }
    }

    /** Sets a lying bomb off at once. */
    public void detonate() {
        // Only a bomb still on its fuse reacts. Jumping timer to FUSE lets update and paint run
        // the blast from the next frame.
        if (type == 54 && timer < FUSE) {
            timer = FUSE;
            frame = 0;
        }
    }

    private static void drawWeapon(Actor holder, Graphics g, Image image, int x, int y) {
        // Facing 2 draws the image as stored, anchored top-left (20 is TOP | LEFT). Any other
        // facing draws it with transform 2, TRANS_MIRROR.
        if (holder.facing == 2) {
            g.drawImage(image, x, y, 20);
        } else {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x, y, 20);
        }
    }

    /** The weapon the player holds while standing or striking, drawn at (x, y) along its facing. */
    public static void drawWeapon1(Actor holder, Graphics g, int x, int y) {
        drawWeapon(holder, g, images[13], x, y);
    }

    public static void drawWeapon2(Actor holder, Graphics g, int x, int y) {
        drawWeapon(holder, g, images[16], x, y);
    }

    public static void drawWeapon3(Actor holder, Graphics g, int x, int y) {
        drawWeapon(holder, g, images[17], x, y);
    }

    public static void drawWeapon4(Actor holder, Graphics g, int x, int y) {
        drawWeapon(holder, g, images[20], x, y);
    }

    public static void drawWeapon5(Actor holder, Graphics g, int x, int y) {
        drawWeapon(holder, g, images[22], x, y);
    }

    /** The weapon as it is carried while walking. */
    public static void drawWeapon1Walking(Actor holder, Graphics g, int x, int y) {
        drawWeapon(holder, g, images[14], x, y);
    }

    public static void drawWeapon2Walking(Actor holder, Graphics g, int x, int y) {
        drawWeapon(holder, g, images[15], x, y);
    }

    public static void drawWeapon3Walking(Actor holder, Graphics g, int x, int y) {
        drawWeapon(holder, g, images[18], x, y);
    }

    public static void drawWeapon4Walking(Actor holder, Graphics g, int x, int y) {
        drawWeapon(holder, g, images[19], x, y);
    }

    public static void drawWeapon5Walking(Actor holder, Graphics g, int x, int y) {
        drawWeapon(holder, g, images[21], x, y);
    }
}
