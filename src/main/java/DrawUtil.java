/*
 * Static MIDP drawing helpers that load images, draw a clipped or cut-out cell of a sprite sheet,
 * optionally mirrored, and pick random integers. drawIndexedFrame turns an animation counter into
 * one of five sheet columns and passes it to drawRegion or drawMirroredFromEnd.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil
{
  public static final Font defaultFont;

  private static final Random random;

  static {
    defaultFont = Font.getDefaultFont();
    random = new Random();
  }

  private DrawUtil() {
  }

  /**
   * On failure this prints the path and returns null, so callers must check the result.
   */
  public static Image loadImage(String path) {
    Image image = null;
    try {
      image = Image.createImage(path);
    } catch (Exception e) {
      System.out.println("path" + path);
    }
    return image;
  }

  public static final void drawClipped(Graphics g, Image image, int sx, int sy, int ox, int oy, int width, int height) {
    // Shifting the whole image by the offset puts source point (ox, oy) at (sx, sy), and the clip
    // keeps only the width by height window.
    g.setClip(sx, sy, width, height);
    g.drawImage(image, sx - ox, sy - oy, 20);
    // The clip is reset to a fixed 128 by 116 area, not to whatever clip was set before.
    g.setClip(0, 0, 128, 116);
  }

  public static final void drawRegion(Graphics g, Image image, int sx, int sy, int x, int y, int width, int height) {
    // Transform 0 is Sprite.TRANS_NONE and anchor 20 is TOP|LEFT, so (sx, sy) is the top-left
    // corner of the cell.
    g.drawRegion(image, x, y, width, height, 0, sx, sy, 20);
  }

  public static final void drawMirrored(Graphics g, Image image, int sx, int sy, int x, int y, int width, int height) {
    g.drawRegion(image, x, y, width, height, 2, sx, sy, 20);
  }

  // Mirrored draw with the source x counted from the right edge of the image.
  public static final void drawMirroredFromEnd(Graphics g, Image image, int sx, int sy, int x, int y, int width, int height) {
    // With an image 80 wide and width 16, x 0 gives source x 64 and x 16 gives 48; partial columns are
    // dropped by integer division.
    g.drawRegion(image, ((image.getWidth() - x) / width - 1) * width, y, width, height, 2, sx, sy, 20);
  }

  public static final int randomInt(int bottom, int top) {
    // The result stays within bottom..top inclusive. For 3 and 5 the remainder is -2..2, its
    // absolute value is 0..2, and adding 3 gives 3..5.
    return Math.abs(random.nextInt() % (top - bottom + 1)) + bottom;
  }

  // Picks one of five frames by comparing animFrame against the ascending limits.
  public static final void drawIndexedFrame(Graphics g, Image image, int facing, int sx, int sy, int frame, int mirroredFrame, int y, int width, int height, int animFrame, int limit1, int limit2, int limit3, int limit4, int limit5) {
    // Limits must ascend since the first match wins; animFrame above limit5 or any other facing
    // draws nothing.
    switch (facing) {
      case 1:
        if (animFrame <= limit1) {
          // Facing 1 passes falling offsets, which drawMirroredFromEnd counts from the right. With
          // width 16, image width 80 and mirroredFrame 3, x 32 gives source x 32.
          drawMirroredFromEnd(g, image, sx, sy, width * (mirroredFrame - 1), y, width, height);
        } else if (animFrame <= limit2) {
          drawMirroredFromEnd(g, image, sx, sy, width * (mirroredFrame - 2), y, width, height);
        } else if (animFrame <= limit3) {
          drawMirroredFromEnd(g, image, sx, sy, width * (mirroredFrame - 3), y, width, height);
        } else if (animFrame <= limit4) {
          drawMirroredFromEnd(g, image, sx, sy, width * (mirroredFrame - 4), y, width, height);
        } else if (animFrame <= limit5) {
          drawMirroredFromEnd(g, image, sx, sy, width * (mirroredFrame - 5), y, width, height);
        }
        break;
      case 2:
        if (animFrame <= limit1) {
          // With width 16 and frame 2, the five stages read source x 16, 32, 48, 64 and 80.
          drawRegion(g, image, sx, sy, width * (frame - 1), y, width, height);
        } else if (animFrame <= limit2) {
          drawRegion(g, image, sx, sy, width * frame, y, width, height);
        } else if (animFrame <= limit3) {
          drawRegion(g, image, sx, sy, width * (frame + 1), y, width, height);
        } else if (animFrame <= limit4) {
          drawRegion(g, image, sx, sy, width * (frame + 2), y, width, height);
        } else if (animFrame <= limit5) {
          drawRegion(g, image, sx, sy, width * (frame + 3), y, width, height);
        }
    }
  }
}
