/**
 * A rectangle in screen pixels.
 */
public final class Rect {
    /**
     * Position plus size, not two corners: the right edge is left + width.
     */
    public int left, top, width, height;

    public Rect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
