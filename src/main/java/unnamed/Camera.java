/*
 * Tracks a focus point (centerX, centerY) and derives the top-left of the 240x320 view from it,
 * clamped to optional bounds and to the size of MapRenderer.map. setCenter moves the focus, and
 * updateCamera either jumps there or steps part way on each call. It then publishes viewRect and
 * feeds horizontal movement into MapRenderer.scrollOffset for the backdrop.
 */
package unnamed;

public final class Camera {
  public static int centerX = 120;
  public static int centerY = 160;
  public static int cameraX;
  public static int cameraY;
  /**
   * Left, top, right and bottom of the view after the last update.
   */
  public static short[] viewRect;
  /**
   * Left, top, right and bottom limits, used only while hasBounds is true.
   */
  public static short[] bounds;
  public static boolean hasBounds;
  public static CameraListener listener;
  /** While set, this actor rather than the hero steers the camera. */
  public static Sprite2 follow;

  static {
    viewRect = new short[4];
    bounds = new short[4];
  }

  public static final void updateCamera(boolean smooth) {
    int targetX = centerX - 120;
    int targetY = centerY - 160;
    int prevX = cameraX;
    if (hasBounds) {
      if (targetX < bounds[0]) {
        targetX = bounds[0];
      }
      if (targetX > bounds[2] - 240) {
        targetX = bounds[2] - 240 - 1;
      }
      if (targetY < bounds[1]) {
        targetY = bounds[1];
      }
      if (targetY > bounds[3] - 320) {
        targetY = bounds[3] - 320 - 1;
      }
      if (targetX < 0) {
        targetX = 0;
      }
      // Map clamps come after bound clamps, so the map edges win when the two disagree.
      if (targetX > MapRenderer.map.width - 240) {
        targetX = MapRenderer.map.width - 240 - 1;
      }
      if (targetY < 0) {
        targetY = 0;
      }
      if (targetY > MapRenderer.map.height - 320) {
        targetY = MapRenderer.map.height - 320 - 1;
      }
    } else {
      if (targetX < 0) {
        targetX = 0;
      }
      // Stops one pixel short of the last full view: a map 1000 wide caps targetX at 759.
      if (targetX >= MapRenderer.map.width - 240) {
        targetX = MapRenderer.map.width - 240 - 1;
      }
      if (targetY < 0) {
        targetY = 0;
      }
      if (targetY >= MapRenderer.map.height - 320) {
        targetY = MapRenderer.map.height - 320 - 1;
      }
    }

    if (smooth) {
      int dx = targetX - cameraX;
      int dy = targetY - cameraY;
      int absDx = (dx >= 0) ? dx : -dx;
      int absDy = (dy >= 0) ? dy : -dy;
      int adjustedDx, adjustedDy;
      // Limit the step along the dominant axis, keeping the direction via 8.8 fixed-point slope.
      if (absDx > absDy) {
        // With dx 100 and dy 50, the slope is (50<<8)/100 = 128, so dx becomes 20 and dy becomes
        // 20*128>>8 = 10.
        if (absDx > 20) {
          adjustedDy = (dy << 8) / dx;
          dx = ((dx > 0) ? 20 : -20);
          dy = dx * adjustedDy >> 8;
        }
      } else if (absDx < absDy) {
        if (absDy > 80) {
          adjustedDx = (dx << 8) / dy;
          dy = ((dy > 0) ? 80 : -80);
          dx = dy * adjustedDx >> 8;
        }
      }
      // Horizontal steps over 5 px are halved, while vertical steps apply in full.
      if (Math.abs(dx) > 5) {
        cameraX += dx / 2;
      } else {
        cameraX += dx;
      }
      cameraY += dy;
    } else {
      // A jump also moves the focus to the clamped position, so the next call starts from the same
      // point.
      cameraX = targetX;
      cameraY = targetY;
      centerX = targetX + 120;
      centerY = targetY + 160;
    }

    viewRect[0] = (short) cameraX;
    viewRect[1] = (short) cameraY;
    viewRect[2] = (short) (cameraX + 240);
    viewRect[3] = (short) (cameraY + 320);

    if (MapRenderer.backgroundImage != null && (GameState.hasFlag((byte) 2) || GameState.hasFlag((byte) 4))) {
      // Moves under 2 px pass through unchanged, larger ones are halved: a camera move of 10 px
      // right lowers scrollOffset by 5.
      int scrollDelta = (Math.abs(prevX - cameraX) < 2) ? prevX - cameraX : (prevX - cameraX) / 2;
      MapRenderer.scrollOffset += scrollDelta;
      MapRenderer.scrollOffset %= MapRenderer.backgroundImage.getWidth();
    }
  }

  public static final void setCenter(int x, int y) {
    Camera.centerX = x;
    Camera.centerY = y;
  }
}
