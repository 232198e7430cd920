/*
 * Holds what every stage entity shares: a top-left world position and size, a facing, a type, an
 * animation frame, and contact and foot boxes. The canvas and stage are static and shared, so one
 * register call serves all actors. Subclasses supply paint and may override init, setType,
 * setState and reset. Pooled actors are linked through live and nextLive by their ObjectPool, so a
 * loop from pool.first() through next() can deactivate the actor it is on and still reach the one
 * after.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Base of every entity on a stage: the player, the enemies, effects, bullets and projectiles.
 * Positions are world pixels of the top-left corner; facing 1 is left and 2 is right. The pool
 * fields link the live entries of an ObjectPool.
 */
public abstract class Actor {
    /** Handed over once by GameCanvas through register; every actor shares them. */
    static GameCanvas canvas;
    static StageController stage;

    public int posX, posY;
    public int width, height;
    public int facing;
    public int type;
    public int frame;
    /** Contact box: where this actor strikes, or where it can be struck. */
    public int hitX, hitY, hitW, hitH;
    /** Foot box under the actor, kept by the draw routines. */
    public int footX, footY, footW, footH;
    /** Vertical walking: movingUp goes up, movingDown goes down; with neither, the actor walks along its facing. */
    public boolean movingUp, movingDown;

    /**
     * Set by the ObjectPool constructor for each of its entries. live only becomes true through
     * acquire, so deactivate reaches pool.release only for an actor that came from a pool.
     */
    ObjectPool pool;
    boolean live;
    /**
     * The next live actor in the pool's chain, newest first. release leaves this link as it is.
     */
    Actor nextLive;

    public static void register(GameCanvas host, StageController controller) {
        canvas = host;
        stage = controller;
    }

    /**
     * Clears frame and vertical walking so a reused actor starts fresh. width, height, type and
     * the boxes keep their old values.
     */
    public void init(Object owner, int x, int y, int side) {
        posX = x;
        posY = y;
        facing = side;
        frame = 0;
        movingUp = false;
        movingDown = false;
    }

    public void setType(int newType) {
        type = newType;
    }

    /** Boss keeps a state of its own; for the others a new state means nothing. */
    public void setState(int newState) {
    }

    public final void resetFrame() {
        frame = 0;
    }

    /** Steps the frame from 0 up to last, then back to 0. */
    public final void advanceFrame(int last) {
        // Using >= rather than == also wraps a frame that is already past last: last 2 with frame
        // 5 gives 0. With last 2, the frames run 0, 1, 2, 0.
        if (frame >= last) {
            frame = 0;
        } else {
            frame++;
        }
    }

    /**
     * True when the other actor's box overlaps this one's widened by dx on each side and
     * heightened by dy above and below; negative values narrow it.
     */
    public final boolean touches(Actor other, int dx, int dy) {
        // Example: dx 20 and dy 10 on a 16 by 16 box at (100, 50) test the box at (80, 40), 56
        // wide and 36 tall.
        return intersects(posX - dx, posY - dy, width + 2 * dx, height + 2 * dy,
                other.posX, other.posY, other.width, other.height);
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons are strict, so boxes that only share an edge do not count: x1 0 with
        // width 10 and x2 10 do not intersect.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** Ends vertical walking, so the next step goes along the facing. */
    public final void resetMotion() {
        movingUp = false;
        movingDown = false;
    }

    public final void moveX(int dx) {
        posX += dx;
    }

    public final void moveY(int dy) {
        posY += dy;
    }

    public final boolean isActive() {
        return live;
    }

    /** The next live entry of this actor's pool; still valid right after deactivate. */
    public final Actor next() {
        return nextLive;
    }

    /** Leaves the pool, freeing the slot. */
    public final void deactivate() {
        // The live check makes a second deactivate do nothing and skips actors that were never
        // acquired.
        if (live) {
            pool.release(this);
        }
    }

    public void reset() {
    }

    public abstract void paint(Graphics g);
}
