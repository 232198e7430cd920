/*
 * Plays one-shot spark and dust sprites from sheets of three equal frames. A pooled Bullet is
 * started with launch, and painting alone carries it through frames 0, 1 and 2 before it frees its
 * own pool slot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pooled short-lived sprites that fireBullet launches: sparks where a blow lands (type 1) and the
 * dust of a fall or a landing (type 3). Each plays its sheet once, then leaves the pool.
 */
public final class Bullet extends Actor {
    /** Filled by ImageBank.loadForLevel: [1] the spark sheet, [3] the dust sheet, 3 frames each. */
    static Image[] images = new Image[4];

    /**
     * The most recently constructed Bullet. clearAll walks this Bullet's pool, so a Bullet must
     * have been built and pooled first.
     */
    private static Bullet any;

    public Bullet(StageController controller) {
        stage = controller;
        any = this;
    }

    public static void clearAll() {
        for (Actor b = any.pool.first(); b != null; b = b.next()) {
            b.deactivate();
        }
    }

    public static void releaseImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    public void launch(int newType, int x, int y) {
        setType(newType);
        init(null, x, y, 0);
    }

    /** Nothing updates bullets, so painting also advances them and ends them after the last frame. */
    public void paint(Graphics g) {
        Image sheet = images[type == 3 ? 3 : 1];
        // Each sheet holds three frames side by side, so a 48-wide sheet gives 16-wide frames at x
        // 0, 16 and 32.
        int w = sheet.getWidth() / 3;
        DrawUtil.drawRegion(g, sheet, stage.toScreenX(posX), stage.toScreenY(posY), w * frame, 0, w,
                sheet.getHeight());
        advanceFrame(2);
        if (frame == 0) {
            deactivate();
        }
    }
}
