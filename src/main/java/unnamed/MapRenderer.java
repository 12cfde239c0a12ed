/*
 * Keeps a wrapping 256x352 off-screen tile buffer in step with the camera, copies the visible
 * 240x320 window from it to the screen, and draws backdrop and parallax strips. Callers run
 * createBuffer once and loadLevel per level. Each frame they call updateView with the camera
 * position (initialDraw true the first time) to paint only the newly exposed tile strips, then
 * renderView to copy the buffer out. All state is static, so the map given to the constructor
 * serves every instance. Camera writes scrollOffset, which drawBackground reads. In scaled mode,
 * camera positions are remapped into the scaledWidth by scaledHeight extent, and tiles are also
 * drawn straight to the screen over the copy.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
  /**
   * Shared by every instance; Camera also reads its width and height for clamping.
   */
  public static TileMap map;
  /**
   * createBuffer sets 256x352, one tile wider and two tiles taller than the screen, so the 16
   * columns and 22 rows updateView tracks fit exactly.
   */
  public static int bufferWidth;
  public static int bufferHeight;
  public static Image bufferImage;
  public static Graphics bufferGraphics;
  /**
   * Tile range last painted into the buffer; updateView compares the new range with it to find the
   * strips that must be repainted.
   */
  public static int visibleLeft;
  public static int visibleRight;
  public static int visibleTop;
  public static int visibleBottom;
  /**
   * Must be true before renderView copies the buffer or drawBackground draws anything.
   */
  public static boolean mapLoaded;
  /**
   * Set by loadLevel when game flag 2 or flag 4 is on; drawing then uses the scaledWidth by
   * scaledHeight extent.
   */
  public static boolean scaled;
  public static int scaledWidth;
  public static int scaledHeight;
  /**
   * Width and height pairs per level id, read at indexes 2*id and 2*id+1.
   */
  public static short[] levelSizes = { 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320 };
  /**
   * Vertical position of the backdrop's bottom edge per level id, copied into backgroundY.
   */
  public static short[] levelOffsets = { 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 288, 288, 288, 288, 288, 288, 200, 200, 200, 200 };
  /**
   * Backdrop image name per level id; a name ending in "null" leaves the backdrop empty.
   */
  public static String[] levelImageNames = { "midlayer3", "midlayer3", "midlayer3", "midlayer3", "midlayer3", "midlayer3", "midlayer2", "midlayer2", "midlayer2", "midlayer3", "midlayer2", "midlayer2", "midlayer2", "midlayer2", "midlayer1", "midlayer1", "midlayer1", "midlayer1", "midlayer1", "midlayer1" };
  public static Image backgroundImage;
  /**
   * Counts up once per backdrop draw and wraps from 21 back to 0.
   */
  public static int animFrame;
  public static short backgroundY;
  public static short backgroundX;
  /**
   * Horizontal backdrop shift, accumulated by Camera.updateCamera and kept within one image width
   * by a modulo.
   */
  public static int scrollOffset;

  public static boolean layersLoaded = false;
  /**
   * Filled on first use by drawScrollingLayers with ten images from the "fly" pack.
   */
  public static Image[] backgroundLayers = new Image[10];
  /**
   * Pixels subtracted each call from the far, sky, hill, cloud, tree and road strip positions, in
   * that order.
   */
  public static int[] layerSpeeds = { 1, 2, 3, 4, 5, 6};
  /**
   * Extra vertical shifts added to the hill and tree strips' bottom edge.
   */
  public static int layerOffsetA = 0;
  public static int layerOffsetB = 0;

  /**
   * Shift applied to the cloud strip only at the start of its first pass.
   */
  public static int bounceOffset = 0;
  public static int farLayerX;
  public static int skyLayerX;
  public static int hillLayerX;
  public static int cloudLayerX;
  public static int treeLayerX;
  public static int roadLayerX;

  /**
   * Layer indexes tested in renderTiles: terrain draws tiles, items draws item tiles unless
   * scaled, and overlay draws only debug markers.
   */
  public static byte LAYER_TERRAIN = 0;
  public static byte LAYER_ITEMS = 1;
  public static byte LAYER_OVERLAY = 2;
  /**
   * When true, renderView copies from the wrapped buffer; when false, it draws tiles straight to
   * the screen.
   */
  public static boolean clipViewport = true;

  public MapRenderer(TileMap map) {
    MapRenderer.map = map;
  }

  /**
   * For level 3 the extent comes from levelSizes[6] and [7] (720 by 320), and the offset and name
   * come from entry 3 of the other tables.
   */
  public static final void loadLevel(int levelId) {
    if (!GameState.hasFlag((byte) 2) && !GameState.hasFlag((byte) 4)) {
      scaled = false;
      backgroundImage = null;
    } else {
      scaled = true;
      scaledWidth = MapRenderer.levelSizes[2 * levelId];
      scaledHeight = MapRenderer.levelSizes[2 * levelId + 1];
      loadBackground(levelId);
      backgroundY = MapRenderer.levelOffsets[levelId];
    }
  }

  private static void loadBackground(int levelId) {
    // A name ending in "null" leaves backgroundImage null, which also stops renderView from
    // calling drawBackground.
    if (!MapRenderer.levelImageNames[levelId].endsWith("null")) {
      backgroundImage = DrawUtil.loadImage(MapRenderer.levelImageNames[levelId]);
    } else {
      backgroundImage = null;
    }
  }

  public static final void drawBackground(Graphics g) {
    if (!GameState.hasFlag((byte) 2) && !GameState.hasFlag((byte) 4) || !mapLoaded) {
      return;
    }
    g.setClip(0, 0, 240, 320);
    // Under flag 4 the backdrop keeps a fixed height; otherwise it moves up as the camera moves
    // down.
    int offset = (GameState.hasFlag((byte) 4)) ? 0 : Camera.cameraY;
    if (backgroundImage != null) {
      // Copies go rightward from the start x with the bottom-left anchor (36) until past the
      // screen's right edge, then leftward with the bottom-right anchor (40). With start 50 and
      // width 100, copies cover -50..250, so the screen is filled for any scrollOffset.
      for (int i = backgroundX + scrollOffset; i <= 240; i += backgroundImage.getWidth()) {
        g.drawImage(backgroundImage, i, backgroundY - offset, 36);
      }
      for (int i = backgroundX + scrollOffset; i >= 0; i -= backgroundImage.getWidth()) {
        g.drawImage(backgroundImage, i, backgroundY - offset, 40);
      }
      if (++animFrame > 20) {
        animFrame = 0;
      }
    }
  }

  /**
   * Each call moves six strips left by their layerSpeeds entries and draws them with the
   * bottom-left anchor. When a strip has travelled one full pattern width, its position returns to
   * 0, so the pattern repeats without a seam.
   */
  public static final void drawScrollingLayers(Graphics g) {
    // Images load on the first call, so later calls pay no loading cost.
    if (!layersLoaded) {
      loadLayerImages();
      layersLoaded = true;
    }
    farLayerX -= layerSpeeds[0];
    // Two copies side by side, so the second fills the gap as the first leaves; the reset comes
    // after exactly one image width.
    g.drawImage(backgroundLayers[0], farLayerX, 320, 36);
    g.drawImage(backgroundLayers[0], farLayerX + backgroundLayers[0].getWidth(), 320, 36);
    if (farLayerX <= -backgroundLayers[0].getWidth()) {
      farLayerX = 0;
    }
    skyLayerX -= layerSpeeds[1];
    // A single image starts at the right screen edge and restarts once its right edge has passed x
    // 0.
    g.drawImage(backgroundLayers[1], skyLayerX + 240, 100, 36);
    if (skyLayerX + 240 + backgroundLayers[1].getWidth() < 0) {
      skyLayerX = 0;
    }
    hillLayerX -= layerSpeeds[2];
    // Images 2 and 3 alternate with 60 px gaps. The period is w2+w3+120: with widths 100 and 80,
    // the reset comes at -300, where the third copy sits where the first began.
    g.drawImage(backgroundLayers[2], hillLayerX, 320 + layerOffsetA, 36);
    g.drawImage(backgroundLayers[3], hillLayerX + backgroundLayers[2].getWidth() + 60, 320 + layerOffsetB, 36);
    g.drawImage(backgroundLayers[2], hillLayerX + backgroundLayers[2].getWidth() + 120 + backgroundLayers[3].getWidth(), 320 + layerOffsetA, 36);
    g.drawImage(backgroundLayers[3], hillLayerX + 2 * backgroundLayers[2].getWidth() + 180 + backgroundLayers[3].getWidth(), 320 + layerOffsetA, 36);
    if (hillLayerX <= -(backgroundLayers[2].getWidth() + backgroundLayers[3].getWidth() + 120)) {
      hillLayerX = 0;
    }
    // Only the first pass can see 0, because the reset below sets -1. The -100 shift therefore
    // applies once and is cleared after the cloud leaves the screen.
    if (cloudLayerX == 0) {
      bounceOffset = -100;
    }
    cloudLayerX -= layerSpeeds[3];
    g.drawImage(backgroundLayers[4], cloudLayerX + 240 + bounceOffset, 170, 36);
    if (cloudLayerX + 240 + bounceOffset + backgroundLayers[4].getWidth() < 0) {
      cloudLayerX = -1;
      bounceOffset = 0;
    }
    treeLayerX -= layerSpeeds[4];
    // Same layout as the hills but with 40 px gaps, so the period is w5+w6+80.
    g.drawImage(backgroundLayers[5], treeLayerX, 320 + layerOffsetA, 36);
    g.drawImage(backgroundLayers[6], treeLayerX + backgroundLayers[5].getWidth() + 40, 320 + layerOffsetB, 36);
    g.drawImage(backgroundLayers[5], treeLayerX + backgroundLayers[5].getWidth() + 80 + backgroundLayers[6].getWidth(), 320 + layerOffsetA, 36);
    g.drawImage(backgroundLayers[6], treeLayerX + 2 * backgroundLayers[5].getWidth() + 120 + backgroundLayers[6].getWidth(), 320 + layerOffsetA, 36);
    if (treeLayerX <= -(backgroundLayers[5].getWidth() + backgroundLayers[6].getWidth() + 80)) {
      treeLayerX = 0;
    }
    roadLayerX -= layerSpeeds[5];
    // Images 7, 8 and 9 repeat twice with 25 px gaps; one period is their combined width plus 75.
    g.drawImage(backgroundLayers[7], roadLayerX, 320, 36);
    g.drawImage(backgroundLayers[8], roadLayerX + backgroundLayers[7].getWidth() + 25, 320, 36);
    g.drawImage(backgroundLayers[9], roadLayerX + backgroundLayers[7].getWidth() + backgroundLayers[8].getWidth() + 50, 320, 36);
    g.drawImage(backgroundLayers[7], roadLayerX + backgroundLayers[7].getWidth() + backgroundLayers[8].getWidth() + backgroundLayers[9].getWidth() + 75, 320, 36);
    g.drawImage(backgroundLayers[8], roadLayerX + 2 * backgroundLayers[7].getWidth() + backgroundLayers[8].getWidth() + backgroundLayers[9].getWidth() + 100, 320, 36);
    g.drawImage(backgroundLayers[9], roadLayerX + 2 * backgroundLayers[7].getWidth() + 2 * backgroundLayers[8].getWidth() + backgroundLayers[9].getWidth() + 125, 320, 36);
    if (roadLayerX <= -(backgroundLayers[7].getWidth() + backgroundLayers[8].getWidth() + backgroundLayers[9].getWidth() + 75)) {
      roadLayerX = 0;
    }
  }

  /**
   * Loads names midlay0 to midlay9 in order into slots 0 to 9.
   */
  public static final void loadLayerImages() {
    for (int i = 0; i < backgroundLayers.length; ++i) {
      backgroundLayers[i] = ImageLoader.loadImageFromPack("fly", "midlay" + i);
    }
  }

  /**
   * Must run before updateView or renderTiles, which draw into bufferGraphics.
   */
  public static final void createBuffer() {
    MapRenderer.bufferWidth = 256;
    MapRenderer.bufferHeight = 352;
    MapRenderer.bufferImage = Image.createImage(MapRenderer.bufferWidth, MapRenderer.bufferHeight);
    MapRenderer.bufferGraphics = MapRenderer.bufferImage.getGraphics();
  }

  // Redraws only the tile columns and rows that scrolled into view since the last call.
  public final void updateView(int x, int y, boolean initialDraw) {
    if (RenderFlags.debugView) {
      return;
    }
    // The divisor is the map's scrollable range, so camera travel across the map maps onto travel
    // across the scaled extent. With scaledWidth 720 and map width 1200, x 480 becomes 480*480/960
    // = 240.
    if (scaled) {
      x = x * (scaledWidth - 240) / (map.width - 240);
      y = y * (scaledHeight - 320) / (map.height - 320);
    }
    // Sixteen columns and 22 rows, one more of each than the screen holds, so partly visible edge
    // tiles are covered.
    int left = x / 16;
    int right = left + 15;
    int top = y / 16;
    int bottom = top + 20 + 1;
    // Paints the whole range and records it, so the checks below find no change on this call.
    if (initialDraw) {
      renderTiles(left, top, right, bottom);
      visibleLeft = left;
      visibleTop = top;
      visibleRight = right;
      visibleBottom = bottom;
    }
    // With visible columns 10..25 and a new left of 12, only columns 26..27 are repainted; moving
    // to left 8 repaints 8..9.
    if (visibleLeft != left || visibleRight != right) {
      int startCol;
      int endCol;
      if (visibleLeft < left) {
        startCol = visibleRight + 1;
        endCol = right;
      } else {
        startCol = left;
        endCol = visibleLeft - 1;
      }
      // Uses the new top and bottom so the repainted columns are full height.
      renderTiles(startCol, top, endCol, bottom);
      visibleLeft = left;
      visibleRight = right;
    }
    if (visibleTop != top || visibleBottom != bottom) {
      int startRow;
      int endRow;
      if (visibleTop < top) {
        startRow = visibleBottom + 1;
        endRow = bottom;
      } else {
        startRow = top;
        endRow = visibleTop - 1;
      }
      // Columns are handled first, so the rows repainted here already span the updated column
      // range.
      renderTiles(left, startRow, right, endRow);
      visibleTop = top;
      visibleBottom = bottom;
    }
  }

  // Draws the given tile range into the back buffer, which wraps around in both directions.
  public final void renderTiles(int left, int top, int right, int bottom) {
    int tile = 0;

    // Clamps to the map, so ranges past its edges draw nothing there.
    if (left < 0) left = 0;
    if (top < 0) top = 0;
    if (right >= map.cols) right = map.cols - 1;
    if (bottom >= map.rows) bottom = map.rows - 1;

    // A buffer position is the tile's pixel position modulo the buffer size: row 23 lands at 368 %
    // 352 = 16.
    int destX, destY = top * 16 % bufferHeight;

    for (int tileY = top; tileY <= bottom; ++tileY) {
      destX = left * 16 % bufferWidth;

      for (int tileX = left; tileX <= right; ++tileX) {

        for (int layer = 0; layer < map.layerCount; ++layer) {
          int index = tileY * map.cols + tileX;

          if (layer == LAYER_TERRAIN) {
            // Stored bytes below -1 are read as unsigned, so -56 becomes tile 200; -1 stays
            // negative and means empty.
            if ((tile = map.mainLayer[index]) < -1) {
              tile &= 0xFF;
            }
          } else if (layer == LAYER_ITEMS) {
            if ((tile = map.subLayer[index]) < -1) {
              tile &= 0xFF;
            }
          } else if (layer == LAYER_OVERLAY) {
            tile = this.map.getTile(tileX, tileY);
          }

          if (tile >= 0) {
            // Two-stage lookup: frameIdsA gives an entry index and a flags byte per tile id,
            // then frameIdsB at twice that index gives the sheet id and frame. The frame is
            // drawn with the top-left anchor (20).
            if (layer == 0) {
              int lookup = map.frameIdsA[(tile << 1)] & 0xFF;
              byte flags = map.frameIdsA[(tile << 1) + 1];
              tile = lookup << 1;

              byte sheetId = map.frameIdsB[tile++];
              int frame = map.frameIdsB[tile] & 0xFF;

              TileMap.sprites[sheetId].drawFrame(MapRenderer.bufferGraphics,
                  frame, destX, destY, 20, flags);
            } else if (layer == 1) {
              // Item tiles stay out of the buffer in scaled mode, because renderView then draws
              // them directly every frame.
              if (!scaled) {
                int lookup = map.frameIdsC[(tile << 1)] & 0xFF;
                byte flags = map.frameIdsC[(tile << 1) + 1];
                tile = lookup << 1;

                byte sheetId = map.frameIdsD[tile++];
                int frame = map.frameIdsD[tile] & 0xFF;

                TileMap.sprites[sheetId].drawFrame(MapRenderer.bufferGraphics,
                    frame, destX, destY, 20, flags);
              }
            } else if (layer == 2 && RenderFlags.debugMarkers) {
              drawTileTypeMarker(tile, destX, destY, tileY);
            }
          } else if (layer == 0) {
            bufferGraphics.setColor(0);
            bufferGraphics.setClip(destX, destY,
                16, 16);
            bufferGraphics.fillRect(destX, destY,
                16, 16);
          }
        }

        // Wraps the destination: a tile at 240 moves on to 256 and goes back to 0.
        if ((destX += 16) >= bufferWidth) {
          destX -= bufferWidth;
        }
      }

      if ((destY += 16) >= MapRenderer.bufferHeight) {
        destY -= MapRenderer.bufferHeight;
      }
    }
  }

  /**
   * Debug fill for overlay tile types, 15 px square so a one-pixel grid stays visible; types 3 and
   * 10 also print the row number, and other types draw nothing.
   */
  public final void drawTileTypeMarker(int tileType, int x, int y, int row) {
    bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
    switch (tileType) {
      case 1:
        bufferGraphics.setColor(1193046);
        bufferGraphics.fillRect(x, y, 15, 15);
        break;
      case 3:
        bufferGraphics.setColor(255);
        bufferGraphics.fillRect(x, y, 15, 15);
        bufferGraphics.setColor(0);
        bufferGraphics.drawString(String.valueOf(row), x, y, 20);
        break;
      case 4:
      case 5:
      case 6:
        bufferGraphics.setColor(291);
        bufferGraphics.fillRect(x, y, 15, 15);
        break;
      case 8:
      case 9:
        bufferGraphics.setColor(16715270);
        bufferGraphics.fillRect(x, y, 15, 15);
        break;
      case 10:
        bufferGraphics.setColor(65280);
        bufferGraphics.fillRect(x, y, 15, 15);
        bufferGraphics.setColor(0);
        bufferGraphics.drawString(String.valueOf(row), x, y, 20);
        break;
      case 12:
        bufferGraphics.setColor(16776966);
        bufferGraphics.fillRect(x, y, 15, 15);
        break;
      case 17:
        bufferGraphics.setColor(255);
        bufferGraphics.fillRect(x, y, 15, 15);
    }

  }

  public final void renderView(Graphics g, int viewX, int viewY) {
    if (RenderFlags.debugView) {
      g.setClip(0, 0, 240, 320);
      g.setColor(10461087);
      g.fillRect(0, 0, 240, 320);
      drawTileLabels(viewX, viewY, g);
      return;
    }

    int bufY1 = 0, bufY2 = 0;
    int originalX = viewX;
    int originalY = viewY;

    int modX1, modX2;
    if (scaled) {
      viewX = viewX * (scaledWidth - 240) / (map.width - 240);
      viewY = viewY * (scaledHeight - 320) / (map.height - 320);
      // Window start and end within the buffer width; when modX2 is not above modX1 the window
      // wraps. For example, viewX 400 gives 144 and 128.
      modX1 = viewX % bufferWidth;
      modX2 = (viewX + 240) % bufferWidth;
    } else {
      modX1 = viewX % bufferWidth;
      modX2 = (viewX + 240) % bufferWidth;
    }

    int modY1, modY2;
    if (scaled) {
      if (viewY >= scaledHeight - 320) {
        modY1 = scaledHeight - 320;
        modY2 = bufY2;
      } else {
        modY1 = viewY;
        modY2 = (viewY + 320) % bufferHeight;
      }
    } else {
      modY1 = viewY % bufferHeight;
      modY2 = (viewY + 320) % bufferHeight;
    }

    if (mapLoaded) {
      // Draws tiles straight to the screen, offset by the position within the first tile.
      if (!clipViewport) {

        short startRow = (short) (originalY / 16);
        short startCol = (short) (originalX / 16);

        byte renderY = (byte) (originalY % 16);
        byte renderX = (byte) (originalX % 16);

        drawTileLayers(g, startCol, startRow, renderX, renderY);
      }
      // The visible area may wrap around the buffer edges, so it is copied in up to four parts.
      else if (modX2 > modX1){
        if (modY2 > modY1) {
          drawBufferRegion(g, modX1, modY1, 240, 320, 0, 0);
        } else {
          // Vertical wrap: the top piece runs from modY1 to the buffer bottom. With modY1 300,
          // modY2 is 268, so 52 rows are drawn, then 268 rows from the buffer top at screen y 52.
          drawBufferRegion(g, modX1, modY1, 240, 320 - modY2, 0, 0);
          drawBufferRegion(g, modX1, 0, 240, modY2, 0, 320 - modY2);
        }
      } else if (modY2 > modY1){
        // Horizontal wrap: the left piece ends at the buffer's right edge, and the rest comes from
        // buffer x 0.
        drawBufferRegion(g, modX1, modY1, 240 - modX2, 320, 0, 0);
        drawBufferRegion(g, 0, modY1, modX2, 320, 240 - modX2, 0);
      } else {
        drawBufferRegion(g, modX1, modY1, 240 - modX2, 320 - modY2, 0, 0);
        drawBufferRegion(g, modX1, 0, 240 - modX2, modY2, 0, 320 - modY2);
        drawBufferRegion(g, 0, modY1, modX2, 320 - modY2, 240 - modX2, 0);
        drawBufferRegion(g, 0, 0, modX2, modY2, 240 - modX2, 320 - modY2);
      }
    }

    if (backgroundImage != null) {
      drawBackground(g);
    }

    if (SoundSettings.vibrationEnabled && ScreenEffects.isShaking() && !Vibrator.isVibrating()) {
      Vibrator.vibrate(2, 1000);
    }

    // Uses the unscaled camera position, so map tiles move at full speed over the slower scaled
    // backdrop copied above.
    if (scaled && mapLoaded) {
      short startRow = (short) (originalY / 16);
      short startCol = (short) (originalX / 16);

      byte renderY = (byte) (originalY % 16);
      byte renderX = (byte) (originalX % 16);

      drawTileLayers(g, startCol, startRow, renderX, renderY);
    }
  }

  /**
   * Draws a 16 by 21 tile window straight to g, shifted up and left by the sub-tile offset.
   * Negative rows and columns are skipped, and drawing stops at the map's last row or column.
   * Terrain is left out in scaled mode.
   */
  private void drawTileLayers(Graphics g, int startCol, int startRow, int offsetX, int offsetY) {
    int tile = 0;

    int endRow = startRow + 20;
    int endCol = startCol + 15;

    for (int row = startRow; row <= endRow; ++row) {

      if (row < 0) {
        continue;
      }

      if (row >= map.rows) {
        return;
      }

      for (int col = startCol; col <= endCol; ++col) {

        if (col < 0) {
          continue;
        }

        if (col >= map.cols) {

          break;
        }
        // For col = startCol+2 with offsetX 5 and a tile width of 16, drawX is 27.
        int drawX = (col - startCol) * TileMap.scaleX - offsetX;
        int drawY = (row - startRow) * TileMap.scaleY - offsetY;

        // Any value other than -1 is masked to 0..255, so negative bytes become high tile ids.
        tile = map.mainLayer[row * map.cols + col];
        if (tile != -1) {
          tile &= 0xFF;
        }

        if (!scaled && tile > -1) {
          int lookup = map.frameIdsA[tile << 1] & 0xFF;
          byte index = map.frameIdsA[(tile << 1) + 1];
          byte sheetId = map.frameIdsB[(lookup << 1)];
          int frame = map.frameIdsB[(lookup << 1) + 1] & 0xFF;

          TileMap.sprites[sheetId].drawFrame(g, frame, drawX, drawY, 20, index);
        }

        tile = map.subLayer[row * map.cols + col];
        if (tile != -1) {
          tile &= 0xFF;
        }

        if (tile > -1) {
          int lookup = map.frameIdsC[tile << 1] & 0xFF;
          byte index = map.frameIdsC[(tile << 1) + 1];

          byte sheetId = map.frameIdsD[(lookup << 1)];
          int frame = map.frameIdsD[(lookup << 1) + 1] & 0xFF;

          TileMap.sprites[sheetId].drawFrame(g, frame, drawX, drawY, 20, index);
        }
      }
    }

  }

  /**
   * Debug view: for each cell in view, draws a box by getTile type relative to the view, labelled
   * with the type number; type 10 is labelled with its column instead.
   */
  public final void drawTileLabels(int viewX, int viewY, Graphics g) {
    int startCol = viewX / 16;
    int endCol = (viewX + 240) / 16;
    int startRow = viewY / 16;
    int endRow = (viewY + 320) / 16;

    for (int row = startRow; row <= endRow; ++row) {

      for (int col = startCol; col <= endCol; ++col) {
        int drawX = col * 16;
        int drawY = row * 16;

        g.setClip(0, 0, this.bufferWidth, this.bufferHeight);

        switch (this.map.getTile(col, row)) {
          case 4:
            g.setColor(16777184);
            g.fillRect(drawX - viewX, drawY - viewY, 15, 15);
            g.setColor(0);
            g.drawString(String.valueOf(4), drawX - viewX, drawY - viewY, 20);
            break;
          case 5:
            g.setColor(16773120);
            g.fillRect(drawX - viewX, drawY - viewY, 15, 15);
            g.setColor(0);
            g.drawString(String.valueOf(5), drawX - viewX, drawY - viewY, 20);
            break;
          case 6:
            g.setColor(1044704);
            g.fillRect(drawX - viewX, drawY - viewY, 15, 15);
            g.setColor(0);
            g.drawString(String.valueOf(6), drawX - viewX, drawY - viewY, 20);
            break;
          case 7:
            g.setColor(61632);
            g.fillRect(drawX - viewX, drawY - viewY, 15, 15);
            g.setColor(0);
            g.drawString(String.valueOf(7), drawX - viewX, drawY - viewY, 20);
            break;
          case 8:
            g.setColor(65504);
            g.fillRect(drawX - viewX, drawY - viewY, 15, 15);
            g.setColor(0);
            g.drawString(String.valueOf(8), drawX - viewX, drawY - viewY, 20);
            break;
          case 9:
            g.setColor(65472);
            g.fillRect(drawX - viewX, drawY - viewY, 15, 15);
            g.setColor(0);
            g.drawString(String.valueOf(9), drawX - viewX, drawY - viewY, 20);
            break;
          case 10:
            if ((this.map.getTile(col, row) & 0x40) == 64) {
              g.setColor(11141290);
              g.fillRect(drawX - viewX, drawY - viewY, 15, 15);
            } else {
              g.setColor(11141120);
              g.fillRect(drawX - viewX, drawY - viewY, 15, 15);
            }
            g.setColor(0);
            g.drawString(String.valueOf(col), drawX - viewX, drawY - viewY, 20);
            break;
          case 17:
            g.setColor(65262);
            g.fillRect(drawX - viewX, drawY - viewY, 15, 15);
            break;
        }
      }
    }
  }

  /**
   * Clips to the destination rectangle, then draws the whole buffer shifted so that buffer point
   * (srcX, srcY) lands at (dstX, dstY); only the w by h area shows.
   */
  public static final void drawBufferRegion(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
    g.setClip(dstX, dstY, w, h);
    g.drawImage(MapRenderer.bufferImage, dstX - srcX, dstY - srcY, 20);
  }


  // ---------------------------------------------------------------- menu layouts

  /**
   * Menu layouts of Frames, [layout][cell], from table B of kk.bin (StageLoader.menuLayouts).
   * Each cell holds 14 shorts: x, y, width, height, an angle (unused), fill colour, border colour,
   * label (row of text bank LABEL_TEXTS) and label colour; colours are 0xRGB with 4 bits a channel,
   * and -1 leaves out the fill, border or label. Popup layouts 11 to 16 are placed from the
   * bottom-right corner of the cell they were opened from (Frames.menuOffsets), and layout 16 over
   * another popup (Frames.state 2) 36 pixels lower, as Frames.drawSlots places their trail.
   */
  public static short[][][] cellData = StageLoader.menuLayouts;
  public static final int LABEL_TEXTS = 0;
  /**
   * Frame colours of drawCellSprite: MAIN (white) lines the inside, SECOND for tabs and choices,
   * THIRD for the selected cell and FOURTH for the item in use.
   */
  public static final int MODE_MAIN = 0;
  public static final int MODE_SECOND = 1;
  public static final int MODE_THIRD = 2;
  public static final int MODE_FOURTH = 3;
  private static final int[] modeColors = { 0xffffff, 0xffd040, 0x40e0ff, 0x60ff60 };
  /**
   * Scroll of the layouts: cells are drawn this far up and left of their position.
   */
  public static int cameraX;
  public static int cameraY;
  /**
   * Key of the text drawText last drew; a text with another key starts at its top, and
   * drawScrollingText scrolls only the text with this key.
   */
  public static int textKey = -1;
  private static int scrollIndex;

  /** The cell's data; its first four entries are x, y, width and height. */
  public static final short[] getCellRect(int layout, int cell) {
    return cellData[layout][cell];
  }

  private static int originX(int layout) {
    if (layout < 11 || layout > 16) {
      return -cameraX;
    }
    return Frames.menuOffsets[0] + Frames.menuOffsets[2] - cameraX;
  }

  private static int originY(int layout) {
    if (layout < 11 || layout > 16) {
      return -cameraY;
    }
    return Frames.menuOffsets[1] + Frames.menuOffsets[3] + (layout == 16 && Frames.state == 2 ? 36 : 0) - cameraY;
  }

  private static int rgb(int c) {
    return (c >> 8 & 15) * 0x110000 | (c >> 4 & 15) * 0x1100 | (c & 15) * 0x11;
  }

  /** Draws the cell's fill, border and label. */
  public static final void drawCell(Graphics g, int layout, int cell) {
    short[] c = cellData[layout][cell];
    int x = c[0] + originX(layout);
    int y = c[1] + originY(layout);
    if (c[5] != -1) {
      g.setColor(rgb(c[5]));
      g.fillRect(x, y, c[2], c[3]);
    }
    if (c[6] != -1) {
      g.setColor(rgb(c[6]));
      g.drawRect(x, y, c[2] - 1, c[3] - 1);
    }
    if (c[7] != -1) {
      Config.drawText(g, GameData.textTable[LABEL_TEXTS][c[7]], x + c[2] / 2, y + (c[3] - g.getFont().getHeight()) / 2,
          Graphics.TOP | Graphics.HCENTER, rgb(c[8]));
    }
  }

  /** Highlights the cell: a two-pixel frame of colour outer, lined inside with colour inner. */
  public static final void drawCellSprite(Graphics g, int layout, int cell, int inner, int outer) {
    short[] c = cellData[layout][cell];
    int x = c[0] + originX(layout);
    int y = c[1] + originY(layout);
    g.setColor(modeColors[outer]);
    g.drawRect(x, y, c[2] - 1, c[3] - 1);
    g.drawRect(x + 1, y + 1, c[2] - 3, c[3] - 3);
    g.setColor(modeColors[inner]);
    g.drawRect(x + 2, y + 2, c[2] - 5, c[3] - 5);
  }

  /**
   * Draws text wrapped into the cell (anchor 17 centred, 20 left; GraphicsState.drawWrappedText).
   * Text taller than the cell creeps up one pixel every 4 calls and starts over once it has
   * passed; a new key starts it at its top.
   */
  public static final void drawText(Graphics g, String text, int layout, int cell, int anchor, int color,
      int shadow, int key) {
    short[] c = cellData[layout][cell];
    if (key != textKey) {
      textKey = key;
      setScrollIndex(0);
    }
    int height = GraphicsState.drawWrappedText(g, text, -(scrollIndex >> 2), c[0] + originX(layout),
        c[1] + originY(layout), c[2], c[3], anchor, color, shadow);
    if (height > c[3] && ++scrollIndex >> 2 > height) {
      setScrollIndex(0);
    }
  }

  public static final void setScrollIndex(int index) {
    scrollIndex = index;
  }

  /**
   * The text with key textKey scrolls through r (GraphicsState.drawScrollingText); any other
   * stands still at r's left edge.
   */
  public static final void drawScrollingText(Graphics g, String text, Rect r, int color, int shadow, int key) {
    if (key == textKey) {
      GraphicsState.drawScrollingText(g, text, r, color, shadow);
    } else {
      GraphicsState.saveClip(g);
      g.setClip(r.x, r.y, r.width - 3, r.height);
      Config.drawText(g, text, r.x, r.y, Graphics.TOP | Graphics.LEFT, color);
      GraphicsState.restoreClip(g);
    }
  }

}
