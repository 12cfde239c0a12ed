/*
 * Drives the menu screens. A stack of menu ids decides which setup, per-frame input and drawing
 * routine runs. One set of static cursor fields, a page number and a dialog state carry each
 * screen's position from frame to frame. pushMenu records an id and runs its setup, refresh runs
 * the input handler for the current id, and paint redraws the scene and then the page for the id
 * on top of the stack. Draw routines rebuild ItemStore.filteredItems from the current cursors, and
 * the next input pass indexes into that list, while a four-image trail glides toward the selected
 * MapRenderer cell.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so only one menu session exists at a time and all screens share the same
 * cursor, page and state fields; each setup routine resets the fields its screen reads before the
 * screen is shown.
 */
public final class Frames {
    /**
     * Id of the menu now on top of the stack; pushMenu sets it together with the stack entry and
     * refresh passes it to updateMenu, so input always goes to the screen that paint draws.
     */
    public static int currentMenu;
    // History of opened menu ids; stackTop is the index of the current one
    private static int[] stack = new int[15];
    /**
     * Index of the top entry in stack; -1 means nothing has been pushed, and paint reads
     * stack[stackTop], so pushMenu must run before the first paint. With 15 slots, a sixteenth
     * distinct id pushed without returning to an earlier one throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int stackTop = -1;
    /**
     * Cell rectangle (x, y, width, height) of the item a popup was opened from; drawSlots adds its
     * bottom-right corner to the trail target for layouts 11 to 16, so the popup trail is placed
     * relative to that item. Handlers replace it with a getCellRect result whenever they open a
     * popup.
     */
    public static short[] menuOffsets = new short[4];
    public static Image panelImage;
    /**
     * Four trail images; slot 0 leads and slots 1 to 3 follow it, while slotX and slotY hold each
     * image's current screen position between frames.
     */
    public static Image[] slotImages = new Image[4];
    public static int[] slotX = new int[4];
    public static int[] slotY = new int[4];
    /**
     * One sprite reused to draw every item icon: showCursor moves it and sets its animation to the
     * icon index right before each GameState.drawActorFrame call, so icons are drawn one after
     * another from the same object.
     */
    public static Sprite cursorSprite;
    /**
     * Copied from GameMIDlet.gameState on every pushMenu call.
     */
    public static GameState canvas;
    /**
     * Shop list selector passed to ItemStore.collectByType when drawInventory lists goods in the
     * shop view; set from outside through setShop.
     */
    private static byte shopIndex = 0;
    /**
     * Shop direction chosen in updateBuySell from its row: 1 makes the item screen a sale view that
     * lists the player's own goods and pays half price, and any other value makes it a shop view
     * that charges full price.
     */
    private static int sellMode = 0;
    /**
     * Number of items in the open buy or sell dialog; it starts at 1 when the dialog opens and
     * input never lowers it below 1.
     */
    private static int quantity = 0;
    /**
     * Frames left in the prize spin; set to 100 when a draw starts and lowered by one on every
     * paint by drawPrizeDraw.
     */
    private static int animTicks = 0;
    /**
     * Value of animTicks at which the spin stops and the prize is awarded; drawn with
     * DrawUtil.random(-150, 10), below the starting 100, so counting down by one reaches it.
     */
    private static int animTarget = 0;
    /**
     * Pool index of the first of the five spinning icons; the prize is the entry two further on,
     * the middle icon.
     */
    private static int scrollIndex = 0;
    /**
     * Frames left before scrollIndex next advances; it is reloaded from how far animTicks has
     * fallen, which makes the spin slow down.
     */
    private static int scrollDelay = 0;
    /**
     * Which equipped item the upgrade preview is about: 0 for equippedItems[0] (material id 8) and
     * 1 for equippedItems[1] (material id 9); drawUpgrade highlights cell 51 plus this value.
     */
    private static int techKind = 0;
    /**
     * When true, the options screen draws only the return confirmation and updateOptions handles
     * only its two answers.
     */
    public static boolean showConfirm = false;
    /**
     * Dialog layer over the current page; 0 means no dialog, so the page's own navigation runs.
     * Other values mean different things per screen (quantity dialog, notice, confirmation, spin),
     * and enterMenu resets this to 0 on every menu change.
     */
    public static byte state = 0;
    /**
     * Step within a screen, set to 1 by each setup routine; higher values are deeper lists, item
     * grids or previews, and their meaning differs per screen. It starts at -1 before any screen
     * is set up.
     */
    public static short page = -1;
    /**
     * Last valid page of a 12-cell item grid, recomputed by the draw routines as (count + 11) / 12
     * - 1: 13 items give 24 / 12 - 1 = 1, 12 items give 0, and an empty list gives -1.
     */
    public static int maxPageIndex = 0;
    /**
     * Page of 12 entries shown in a paged grid; the selected list entry is 12 * pageIndex plus the
     * cell cursor.
     */
    public static int pageIndex = 0;
    /**
     * Per-stat difference between the highlighted equipment and the equipped one, filled by
     * drawEquip and shown as signed numbers. Only initEquip and leaving the equipment grid
     * clear it, so at other times it keeps the last compared values.
     */
    public static int[] statDiff = new int[14];
    public static Image uiImage = null;
    public static short[][] buttonRects = new short[5][2];
    /**
     * Text drawn by drawMessage; a handler sets it and then switches to the state in which its
     * screen draws the notice.
     */
    public static String message = "";
    /**
     * Selected row of the first-level list (tabs 0 to 5, shop categories 0 to 3, or the two picker
     * rows); each tab handler opens menu cursorRow + 1 as soon as the row leaves its own.
     */
    public static int cursorRow = 0;
    /**
     * Selected cell of the second-level list; -1 means nothing is highlighted, and the draw
     * routines check for that before reading an item.
     */
    public static int cursorIndex = 0;
    /**
     * Third-level cursor: the equipment grid cell, the yes/no choice in the skill and upgrade
     * popups, or the tier highlight on the draw screen.
     */
    public static int subCursor = 0;
    /**
     * Yes (0) or no (1) row of the popups on the equipment and draw screens.
     */
    public static int subRow = 0;
    /**
     * Lowered by cursorRow each time menu 0 is entered with a positive cursorRow.
     */
    public static short timer = 0;
    /**
     * One row per saved progress id: [0] is the title with a status suffix and [1] the detail
     * text; rebuilt by loadSaves.
     */
    public static String[][] saveEntries;
    /**
     * Index of the first save entry drawn; the highlighted entry is saveScroll + saveSelect.
     */
    public static int saveScroll;
    public static int saveSelect;
    public static Image frameImage = null;
    public static Image headerImage = null;
    /**
     * Strip of 7-pixel glyphs: digits sit at (char - '0') * 7, and drawText and drawNumberAt also
     * use the extra glyphs at x 70 and 75.
     */
    public static Image digitFont = null;
    /**
     * Digit strips for signed differences: drawSignedNumber picks negativeFont for strings
     * starting with '-' and positiveFont otherwise, and takes the sign glyph at x 70 from either.
     */
    public static Image positiveFont = null;
    public static Image negativeFont = null;
    /**
     * Loaded once in initLearn and drawn by drawLearn over every skill cell not yet learned.
     */
    private static Image learnIcon = null;
    /**
     * Learned flags for three skills of five tiers each; a grid index n maps to learned[n / 5][n %
     * 5], so index 7 is skill row 1, tier 2.
     */
    public static boolean[][] learned = new boolean[3][5];
    /**
     * Attack added to normal hits per hero role (attributes[37]: role 0 reads [0], 1 reads [1] and
     * 2 reads [3]); Sprite2 and BattleHero read it, and nothing raises it yet.
     */
    public static int[][] attackBonus = new int[4][1];
    /**
     * Unspent skill points, recomputed in every drawLearn call and read by updateLearn, so the
     * value reflects the state as of the last paint.
     */
    private static int totalPoints;
    /**
     * Preview sprites for the status page; enterMenu clears them, so initSprites builds fresh ones
     * each time menu 1 opens.
     */
    public static Sprite playerPreview = null;
    public static Sprite companionPreview = null;
    /**
     * Draws the four trail images, then moves each one halfway toward its target. The target is
     * the bottom-right corner of the given cell in screen space. Slots are handled from 3 down to
     * 0, so each follower reads the leader's position from before the leader moves this frame,
     * which makes the trail lag one step per image. Slot 0 is drawn last, on top.
     */
    public static final void drawSlots(Graphics g, int id, int idx) {
        short[] rect = MapRenderer.getCellRect(id, idx);
        for (int i = slotImages.length - 1; i > -1; i--) {
            g.drawImage(slotImages[i], slotX[i], slotY[i], 0);
            int targetX = rect[0] + rect[2] - MapRenderer.cameraX;
            int targetY = rect[1] + rect[3] - MapRenderer.cameraY;

            // For layouts 11 to 16 the target is shifted by the bottom-right corner of
            // menuOffsets, the cell the popup was opened from; layout 16 in state 2 is shifted a
            // further 36 pixels down.
            if (id >= 11 && id <= 16) {
                targetX = targetX + menuOffsets[0] + menuOffsets[2];
                if (id == 16 && state == 2) {
                    targetY = targetY + menuOffsets[1] + menuOffsets[3] + 36;
                } else {
                    targetY = targetY + menuOffsets[1] + menuOffsets[3];
                }
            }

            // Each slot follows the one in front of it
            if (i != 0) {
                targetX = slotX[i - 1];
                targetY = slotY[i - 1];
            }

            // Each axis moves by half the remaining distance, rounded toward zero, and snaps once
            // the next half would be zero: from 10 toward 15 it goes 12, 13 and then 15, and a gap
            // of 1 snaps at once.
            if (slotX[i] != targetX) {
                slotX[i] += (targetX - slotX[i]) / 2;
                if ((targetX - slotX[i]) / 2 == 0) slotX[i] = targetX;
            }

            if (slotY[i] != targetY) {
                slotY[i] += (targetY - slotY[i]) / 2;
                if ((targetY - slotY[i]) / 2 == 0) slotY[i] = targetY;
            }
        }
    }

    /**
     * Places the shared icon sprite at the center of a cell in screen space and switches it to the
     * given icon animation; callers draw it right after with GameState.drawActorFrame. An icon
     * index of -1 returns without touching the sprite. The sprite is created on first use from
     * GameData.objects[GameData.cursorObjectIndex], so that data must already be loaded.
     */
    public static final void showCursor(int id, int idx, int param) {
        int animId = param;
        if (param == -1) return;

        short[] rect = MapRenderer.getCellRect(id, idx);
        int cx = rect[0] + rect[2] / 2 - MapRenderer.cameraX;
        int cy = rect[1] + rect[3] / 2 - MapRenderer.cameraY;
        int objIndex = GameData.cursorObjectIndex;

        // The sprite is built once and then reused for every icon on every screen;
        // LevelData.setFrames follows construction here, as it does at every other sprite creation
        // in this code.
        if (cursorSprite == null) {
            cursorSprite = new Sprite(GameData.objects[objIndex], cx, cy, animId);
            LevelData.setFrames(GameData.records);
        }

        cursorSprite.posX = cx;
        cursorSprite.posY = cy;
        cursorSprite.setAnim(param);
    }

    /**
     * Runs the input handler of the menu on top of the stack; a handler may push another menu
     * during the call, and the new menu takes input from the next call on.
     */
    public static final void refresh() {
        updateMenu(currentMenu);
    }

    /**
     * Draws one frame: it clears to color 0, lets GameState draw the scene behind, sets the clip
     * to the full 240x320 screen, and then draws the page of the top menu. It needs at least one
     * pushMenu first, because stackTop starts at -1.
     */
    public static final void paint(Graphics g) {
        GameState.fillScreen(g, 0);
        LevelData.setFrames(GameData.records);
        GameState.drawScene(g);
        g.setClip(0, 0, 240, 320);
        g.setFont(Assets.font);
        drawPage(g, stack[stackTop]);
    }

    /**
     * Makes id the current menu and runs its setup. If id is already on the stack, everything
     * above it is dropped instead of pushing a duplicate: with [1, 3, 4], pushing 3 leaves [1, 3].
     * Otherwise id goes on top. Either way enterMenu runs, so selecting a menu again resets its
     * cursors.
     */
    public static final void pushMenu(int id) {
        canvas = GameMIDlet.gameState;
        boolean isMatch = false;

        for (int stackIndex = 0; stackIndex <= stackTop; stackIndex++) {
            if (stack[stackIndex] == id) {
                isMatch = true;
                stackTop = stackIndex;
                currentMenu = stack[stackTop];
                break;
            }
        }

        // Only a new id grows the stack; stackTop is raised before the write, so it keeps pointing
        // at the top entry.
        if (!isMatch) {
            currentMenu = id;
            stackTop++;
            stack[stackTop] = currentMenu;
        }

        enterMenu(currentMenu);
    }

    /**
     * Applies the reset shared by every menu change, then runs the id's setup routine. Clearing
     * the previews makes menu 1 rebuild them, and state 0 closes any dialog left open.
     * Unlisted ids get only the reset.
     * The first call also loads the digit strips and trail images that every screen draws.
     */
    private static void enterMenu(int id) {
        playerPreview = null;
        companionPreview = null;
        state = 0;
        if (digitFont == null) {
            digitFont = DrawUtil.loadImage("ui6");
            positiveFont = DrawUtil.loadImage("ui7");
            negativeFont = DrawUtil.loadImage("ui8");
            for (int i = 0; i < slotImages.length; i++) {
                slotImages[i] = DrawUtil.loadImage("ui" + i);
            }
        }
        switch (id) {
            case -33:  break;
            case 6:  initOptions(); break;
            case 7:  initInventory(); break;
            case 0:  tickTimer(); break;
            case 5:  initPrizeDraw(); break;
            case 1:  initSprites(); break;
            case 2:  initEquip(); break;
            case -22:  closeMenu(); break;
            case 3:  initLearn(); break;
            case 10:  initBuySell(); break;
            case 4:  initUpgrade(); break;
            case -4:  loadSaves(); break;
        }
    }

    /**
     * Selects which shop list drawInventory asks ItemStore.collectByType for in the shop view;
     * the change shows on the next paint.
     */
    public static final void setShop(byte shop) {
        shopIndex = shop;
    }

    /**
     * Setup for id 7: opens the item screen on the category rows of the first page with no grid
     * cell highlighted, so drawInventory shows no description until a cell is picked.
     */
    private static void initInventory() {
        pageIndex = 0;
        cursorRow = 0;
        cursorIndex = -1;
        page = 1;
    }

    /**
     * Setup for id 10: puts the buy/sell picker on its first row.
     */
    private static void initBuySell() {
        cursorRow = 0;
        page = 1;
    }

    /**
     * Setup for id 5: starts the draw screen on its tab row with no item highlighted.
     */
    private static void initPrizeDraw() {
        cursorIndex = -1;
        page = 1;
    }

    /**
     * Setup for id 4: starts the upgrade screen on its tab row with no material highlighted.
     */
    private static void initUpgrade() {
        cursorIndex = -1;
        page = 1;
    }

    /**
     * Setup for id 3: starts the skill screen on its tab row and loads the unlearned-skill icon
     * once; drawLearn draws this image on every paint and relies on it being loaded here.
     */
    private static void initLearn() {
        cursorIndex = -1;
        page = 1;
        if (learnIcon == null) {
            learnIcon = DrawUtil.loadImage("ui4");
        }
    }

    /**
     * Setup for id 2: clears the stat comparison and starts the equipment screen on the first
     * category and page. It sets subCursor to -1, so drawEquip skips the item description and
     * comparison until a grid cell is chosen.
     */
    private static void initEquip() {
        for (int i = 0; i < 14; i++) {
            statDiff[i] = 0;
        }
        pageIndex = 0;
        cursorIndex = 0;
        subCursor = -1;
        page = 1;
    }

    /**
     * Setup for id 6: loads the marker image that drawOptions draws on every paint and closes any
     * pending return confirmation.
     * The soft-key images of that confirmation are loaded with the marker.
     */
    private static void initOptions() {
        cursorIndex = 0;
        page = 1;
        if (uiImage == null) {
            uiImage = DrawUtil.loadImage("ui5");
            Assets.buttonImages[0] = DrawUtil.loadImage("ui9");
            Assets.buttonImages[1] = DrawUtil.loadImage("ui10");
        }
        showConfirm = false;
    }

    /**
     * Setup for id -22: it only resets the scene cursor, and drawPage draws nothing extra for this
     * id.
     */
    private static void closeMenu() {
        Scene.resetCursor();
    }

    /**
     * Setup for id 0: subtracts the current row from timer, so 120 drops to 117 when cursorRow is
     * 3; a row of zero or below leaves timer alone.
     */
    private static void tickTimer() {
        if (cursorRow > 0) {
            timer -= cursorRow;
        }
    }

    /**
     * Setup for id 1: builds the two preview sprites and anchors them to cells of layout 1. The
     * player goes 10 pixels right of the bottom center of cell 17, and the companion 10 pixels
     * above the bottom center of cell 25. Each entry restarts the player on animation 3 with
     * repeatCount -1 and the companion on animation 0, and drawMain then draws and ticks both on
     * every frame.
     */
    private static void initSprites() {
        cursorRow = 0;
        if (playerPreview == null) {
            playerPreview = new Sprite(GameData.objects[0]);
            LevelData.setFrames(GameData.records);
            short[] rect = MapRenderer.getCellRect(1, 17);
            playerPreview.setPosition(rect[0] + rect[2] / 2 + 10, rect[1] + rect[3] + 0);
        }
        playerPreview.repeatCount = -1;
        playerPreview.setAnim(3);
        if (companionPreview == null) {
            companionPreview = new Sprite(GameData.objects[10]);
            LevelData.setFrames(GameData.records);
            short[] rect = MapRenderer.getCellRect(1, 25);
            companionPreview.setPosition(rect[0] + rect[2] / 2 + 0, rect[1] + rect[3] - 10);
        }
        companionPreview.setAnim(0);
    }

    /**
     * Per-frame input dispatch; ids 0, -33, -22 and any unlisted id take no input.
     */
    private static void updateMenu(int id) {
        switch (id) {
            case -33:  break;
            case 6:  updateOptions(); break;
            case 7:  updateInventory(); break;
            case 0:  break;
            case 5:  updatePrizeDraw(); break;
            case 1:  updateMain(); break;
            case 2:  updateEquip(); break;
            case 3:  updateLearn(); break;
            case 10:  updateBuySell(); break;
            case 4:  updateUpgrade(); break;
            case -4:  updateSaveSelect(); break;
        }
    }

    /**
     * Input for id 1, the status page. Input 8192 leaves through GameState.switchState(4), and
     * inputs 4 and 8 step the tab row through 0 to 5 with wrap-around.
     */
    private static void updateMain() {
        if (Input.isPressed(8192)) {
            GameState.switchState(4);
        }
        if (Input.isPressed(4)) {
            if (cursorRow > 0) {
                cursorRow--;
            } else {
                cursorRow = 5;
            }
        }
        if (Input.isPressed(8)) {
            if (cursorRow < 5) {
                cursorRow++;
            } else {
                cursorRow = 0;
            }
        }
        // Any row but 0 opens menu row + 1 in the same call, so input 8 from row 0 switches
        // straight to menu 2. Every tab handler follows this pattern and skips only its own row,
        // so row k always shows menu k + 1.
        if (cursorRow != 0) {
            pushMenu(cursorRow + 1);
        }
    }

    /**
     * Input for id 7, the shop and sale screen. State 0 browses page 1 (four category rows) and
     * page 2 (a paged grid of 12 cells). State 1 is the quantity dialog, state 2 a shortage notice
     * that returns to the dialog, and state 3 a result notice that returns to browsing. The
     * selected entry is always ItemStore.filteredItems at 12 * pageIndex + cursorIndex, the list
     * drawInventory rebuilds for the current category on each paint.
     */
    private static void updateInventory() {
        if (state == 1) {
            if (Input.isPressed(4)) {
                if (quantity > 1) {
                    quantity--;
                }
            } else if (Input.isPressed(8)) {
                // In the sale view the quantity is capped by the owned stack count. In the shop
                // view it is raised first and undone when the total price exceeds
                // GameState.player.slot: with a price of 30 and 100 money, going from 3 to 4 would
                // cost 120, so quantity stays 3 and state 2 shows the shortage notice.
                if (sellMode == 1) {
                    InventoryStack dex = (InventoryStack) ItemStore.filteredItems.elementAt(
                            12 * pageIndex + cursorIndex);
                    if (dex.count > quantity) quantity++;
                } else {
                    quantity++;
                    InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(
                            12 * pageIndex + cursorIndex);
                    if (quantity * ItemStore.itemPrice(item.kind, item.itemId) > GameState.player.slot) {
                        quantity--;
                        setMessage("金钱不足");
                        state = 2;
                    }
                }
            } else if (Input.isPressed(8192)) {
                state = 0;
                page = 2;
            } else if (Input.isPressed(20480)) {
                InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(
                        12 * pageIndex + cursorIndex);

                // Sale: a piece (kind 0) is the first match in ItemStore.inventory by id and
                // identical stats, and it credits half its price. Stacks (kind 1) are
                // matched by id in ownedItems and credit price * quantity / 2 with integer
                // division, so 3 items at 25 give 37; a stack left at zero or below is removed,
                // otherwise written back.
                if (sellMode == 1) {
                    if (item.kind == 0) {
                        for (int i = 0; i < ItemStore.inventory.size(); i++) {
                            InventoryStack tmp = (InventoryStack) ItemStore.inventory.elementAt(i);
                            if (item.itemId == tmp.itemId && ItemStore.sameStats(item.stats, tmp.stats)) {
                                GameState.player.slot += ItemStore.itemPrice(item.kind, item.itemId) / 2;
                                ItemStore.inventory.removeElementAt(i);
                                break;
                            }
                        }
                    } else if (item.kind == 1) {
                        for (int i = 0; i < ItemStore.ownedItems.size(); i++) {
                            InventoryStack dex = (InventoryStack) ItemStore.ownedItems.elementAt(i);
                            if (item.itemId == dex.itemId) {
                                GameState.player.slot += ItemStore.itemPrice(item.kind, item.itemId) * quantity / 2;
                                dex.count -= quantity;
                                if (dex.count <= 0) {
                                    ItemStore.ownedItems.removeElementAt(i);
                                } else {
                                    ItemStore.ownedItems.setElementAt(dex, i);
                                }
                            }
                        }
                    }

                    setMessage("卖出成功");
                    state = 3;
                } else {
                    // Shop: the total is checked again against the money before it is taken.
                    // Pieces are added as quantity separate inventory entries of count 1 each,
                    // while stacks are merged through ItemStore.addItem.
                    if (GameState.player.slot < quantity * ItemStore.itemPrice(item.kind, item.itemId)) {
                        setMessage("金钱不足");
                        state = 3;
                    } else {
                        GameState.player.slot -= quantity * ItemStore.itemPrice(item.kind, item.itemId);
                        if (item.kind == 0) {
                            for (int i = 0; i < quantity; i++) {
                                InventoryStack item2 = InventoryStack.create(item.kind, item.itemId, 1);
                                ItemStore.inventory.addElement(item2);
                            }
                        } else if (item.kind == 1) {
                            ItemStore.addItem(1, item.itemId, quantity);
                        }
                        setMessage("购买成功");
                        state = 3;
                    }
                }
            }
        } else if (state == 2) {
            if (Input.isPressed(8192)) {
                state = 1;
            }
        } else if (state == 3) {
            if (Input.isPressed(8192)) {
                state = 0;
            }
        } else {
            switch (page) {
                // Page 1 picks one of four categories with inputs 8 and 4, wrapping between 0 and
                // 3; inputs 2 or 20480 enter the grid at its first cell.
                case 1:
                    if (Input.isPressed(8192)) {
                        GameState.switchState(4);
                    }
                    if (Input.isPressed(8)) {
                        cursorRow++;
                        if (cursorRow > 3) {
                            cursorRow = 0;
                        }
                    } else if (Input.isPressed(4)) {
                        cursorRow--;
                        if (cursorRow < 0) {
                            cursorRow = 3;
                        }
                    } else if (Input.isPressed(2) || Input.isPressed(20480)) {
                        cursorIndex = 0;
                        page = 2;
                    }
                    break;
                // Page 2 is the grid: cells 0 to 5 form the first row and 6 to 11 the second
                // (cursorIndex / 6), and moving past an edge changes pageIndex within 0 to
                // maxPageIndex.
                case 2:
                    if (Input.isPressed(8192)) {
                        cursorIndex = -1;
                        page = 1;
                    } else if (Input.isPressed(20480)) {
                        // The dialog opens only on a cell that holds an entry; blank cells on a
                        // partly filled last page ignore the confirm.
                        if (12 * pageIndex + cursorIndex < ItemStore.filteredItems.size()) {
                            quantity = 1;
                            state = 1;
                        }
                    } else if (Input.isPressed(2)) {
                        // Input 2 moves from the first row to the second; from the second row it
                        // goes to the first row of the next page if there is one, and otherwise
                        // stays.
                        if (cursorIndex / 6 == 0) {
                            cursorIndex += 6;
                        } else if (pageIndex < maxPageIndex) {
                            pageIndex++;
                            cursorIndex -= 6;
                        }
                    } else if (Input.isPressed(1)) {
                        // Input 1 reverses that: the first row of page 0 returns to the category
                        // rows with no highlight, and the first row of a later page goes to the
                        // second row of the page before.
                        if (cursorIndex / 6 == 0 && pageIndex == 0) {
                            page = 1;
                            cursorIndex = -1;
                        } else if (cursorIndex / 6 == 0 && pageIndex > 0) {
                            pageIndex--;
                            cursorIndex += 6;
                        } else {
                            cursorIndex -= 6;
                        }
                    } else if (Input.isPressed(4)) {
                        // Input 4 steps back one cell; at cell 0 it stays on page 0 or goes to
                        // cell 11 of the previous page.
                        cursorIndex--;
                        if (cursorIndex < 0 && pageIndex == 0) {
                            cursorIndex = 0;
                        } else if (cursorIndex < 0 && pageIndex > 0) {
                            pageIndex--;
                            cursorIndex = 11;
                        }
                    } else if (Input.isPressed(8)) {
                        // Input 8 steps forward; past cell 11 it stays at 11 on the last page, and
                        // otherwise opens cell 0 of the next page, so pageIndex 0 with
                        // maxPageIndex 1 goes to page 1, cell 0.
                        cursorIndex++;
                        if (cursorIndex > 11 && (maxPageIndex == 0 || maxPageIndex == pageIndex)) {
                            cursorIndex = 11;
                        } else if (cursorIndex > 11 && maxPageIndex > 0) {
                            pageIndex++;
                            cursorIndex = 0;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Input for id 10: inputs 2 and 1 pick one of two rows, wrapping between 0 and 1. Input 20480
     * sets sellMode to the row and opens menu 7, so row 1 gives the sale view and row 0 the shop
     * view; 8192 leaves the menus.
     */
    private static void updateBuySell() {
        if (Input.isPressed(2)) {
            cursorRow++;
            if (cursorRow > 1) {
                cursorRow = 0;
            }
        } else if (Input.isPressed(1)) {
            cursorRow--;
            if (cursorRow < 0) {
                cursorRow = 1;
            }
        } else if (Input.isPressed(20480)) {
            if (cursorRow == 0) {
                sellMode = 0;
            } else if (cursorRow == 1) {
                sellMode = 1;
            }
            pushMenu(7);
        } else if (Input.isPressed(8192)) {
            GameState.switchState(4);
        }
    }

    /**
     * Input for id 5, the prize draw that drawPrizeDraw shows. State 0 browses: page 1 is the tabs,
     * page 2 six item cells and page 3 the tier highlight. State 1 asks whether to use the chosen
     * item, and state 3 asks for final confirmation. State 2 is the running spin, which takes no
     * input here, and state 4 shows the prize until 8192 or 20480.
     */
    private static void updatePrizeDraw() {
        if (state == 1) {
            if (Input.isPressed(2)) {
                subRow++;
                if (subRow > 1) {
                    subRow = 0;
                }
            } else if (Input.isPressed(1)) {
                subRow--;
                if (subRow < 0) {
                    subRow = 1;
                }
            }

            if (Input.isPressed(20480) && subRow == 0) {
                InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(cursorIndex);
                // The item id chooses the tier highlighted on page 3: 12 gives 0, 13 to 15 give 1
                // and 16 gives 2; other ids leave subCursor as it was.
                if (item.itemId == 12) {
                    subCursor = 0;
                } else if (item.itemId >= 13 && item.itemId <= 15) {
                    subCursor = 1;
                } else if (item.itemId == 16) {
                    subCursor = 2;
                }
                page = 3;
                state = 0;
            } else if (Input.isPressed(20480) && subRow == 1 || Input.isPressed(8192)) {
                state = 0;
                page = 2;
                subRow = 0;
            }
        } else if (state == 3) {
            if (Input.isPressed(2)) {
                subRow++;
                if (subRow > 1) {
                    subRow = 0;
                }
            } else if (Input.isPressed(1)) {
                subRow--;
                if (subRow < 0) {
                    subRow = 1;
                }
            } else if (Input.isPressed(20480)) {
                if (subRow == 0) {
                    // The item is looked up in ownedItems by id and consumed with
                    // ItemStore.useItem; the break after the first match makes sure only one is
                    // used.
                    InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(cursorIndex);
                    for (int i = 0; i < ItemStore.ownedItems.size(); i++) {
                        InventoryStack tmp = (InventoryStack) ItemStore.ownedItems.elementAt(i);
                        if (item.itemId == tmp.itemId) {
                            ItemStore.useItem(i);
                            // Item 12 draws from category 1 with no grade, and items 13 to 16 draw
                            // from category 0 with grades 1 to 4 in order;
                            // ItemStore.collectByLevel fills ItemStore.filteredByLevel, the pool
                            // the spin rotates through.
                            int category = -1;
                            int grade = -1;
                            if (item.itemId == 12) {
                                category = 1;
                                grade = -1;
                            } else if (item.itemId >= 13 && item.itemId <= 16) {
                                category = 0;
                                if (item.itemId == 13) {
                                    grade = 1;
                                } else if (item.itemId == 14) {
                                    grade = 2;
                                } else if (item.itemId == 15) {
                                    grade = 3;
                                } else if (item.itemId == 16) {
                                    grade = 4;
                                }
                            }
                            ItemStore.collectByLevel((byte) category, (byte) grade, true);
                            // Start the spinning draw; it stops when animTicks reaches animTarget
                            animTicks = 0;
                            scrollIndex = animTicks;
                            scrollDelay = animTicks;
                            // animTicks is 0 only long enough for the chained assignments to zero
                            // scrollIndex and scrollDelay; the spin then counts down from 100.
                            animTicks = 100;
                            animTarget = DrawUtil.random(-(100 + 50), 10);
                            // From here drawPrizeDraw runs the spin on each paint and sets state 4
                            // when it stops; this handler's state 2 branch reads no input
                            // meanwhile.
                            state = 2;
                            page = 2;
                            cursorIndex = 0;
                            break;
                        }
                    }
                } else if (subRow == 1) {
                    state = 0;
                    page = 3;
                }
            } else if (Input.isPressed(8192)) {
                state = 0;
                page = 3;
            }
        } else if (state == 2) {
        } else if (state == 4) {
            if (Input.isPressed(8192) || Input.isPressed(20480)) {
                state = 0;
            }
        } else {
            switch (page) {
                case 1:
                    if (Input.isPressed(8192)) {
                        GameState.switchState(4);
                    } else if (Input.isPressed(20480) || Input.isPressed(2)) {
                        Scene.resetCursor();
                        page = 2;
                        cursorIndex = 0;
                    } else if (Input.isPressed(4)) {
                        if (cursorRow > 0) {
                            cursorRow--;
                        } else {
                            cursorRow = 5;
                        }
                    } else if (Input.isPressed(8)) {
                        if (cursorRow < 5) {
                            cursorRow++;
                        } else {
                            cursorRow = 0;
                        }
                    }

                    // This handler serves tab row 4, so any other row opens menu cursorRow + 1 at
                    // once.
                    if (cursorRow != 4) {
                        pushMenu(cursorRow + 1);
                    }
                    break;
                case 2:
                    if (Input.isPressed(4)) {
                        cursorIndex--;
                        if (cursorIndex < 0) {
                            cursorIndex = 5;
                        }
                    } else if (Input.isPressed(8)) {
                        cursorIndex++;
                        if (cursorIndex > 5) {
                            cursorIndex = 0;
                        }
                    } else if (Input.isPressed(1) || Input.isPressed(8192)) {
                        page = 1;
                        cursorIndex = -1;
                    } else if (Input.isPressed(20480)) {
                        // Confirm works only on a cell that holds an item; menuOffsets is set to
                        // that cell, so the trail in the yes/no popup (layout 15) is placed
                        // relative to it.
                        if (cursorIndex >= ItemStore.filteredItems.size()) return;
                        state = 1;
                        subRow = 0;
                        menuOffsets = MapRenderer.getCellRect(5, 23 + cursorIndex);
                    }
                    break;
                case 3:
                    if (Input.isPressed(8192) || Input.isPressed(2)) {
                        page = 2;
                        cursorIndex = 0;
                    } else if (Input.isPressed(20480)) {
                        state = 3;
                        subRow = 0;
                        // The final confirmation popup (layout 16) is placed relative to the tier
                        // cell, 8 + subCursor.
                        menuOffsets = MapRenderer.getCellRect(5, 8 + subCursor);
                    }
                    break;
            }
        }
    }

    /**
     * Input for id 4, which upgrades the two equipped items with materials 8 and 9 and is drawn by
     * drawUpgrade. State 0 browses the tabs (page 1) and a 12-cell material grid (page 2). State 1
     * asks whether to upgrade, state 2 shows the cost preview on page 4, state 3 asks for final
     * confirmation and state 4 shows the result. In states 1 and 3, subCursor 0 means yes and 1
     * means no, and no returns to the grid.
     */
    private static void updateUpgrade() {
        if (state == 1 || state == 3) {
            if (Input.isPressed(2)) {
                subCursor++;
                if (subCursor > 1) {
                    subCursor = 0;
                }
            } else if (Input.isPressed(1)) {
                subCursor--;
                if (subCursor < 0) {
                    subCursor = 1;
                }
            } else if (Input.isPressed(20480)) {
                if (subCursor == 1) {
                    subCursor = 0;
                    state = 0;
                    page = 2;
                } else if (subCursor == 0) {
                    if (state == 1) {
                        state = 2;
                        page = 4;
                        InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(cursorIndex);
                        if (item.itemId == 8) {
                            techKind = 0;
                            menuOffsets = MapRenderer.getCellRect(4, 53);
                        } else if (item.itemId == 9) {
                            techKind = 1;
                            menuOffsets = MapRenderer.getCellRect(4, 54);
                        }
                    } else if (state == 3) {
                        InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(cursorIndex);
                        InventoryStack weapon = null;
                        if (item.itemId == 8) {
                            weapon = ItemStore.equippedItems[0];
                        } else if (item.itemId == 9) {
                            weapon = ItemStore.equippedItems[1];
                        }
                        // An upgrade costs level * 10 of the material and stops at level 10: an
                        // item at level 3 needs 30, and success makes it level 4 with +5 on
                        // stats[4] for material 8 or stats[5] for material 9, plus
                        // ItemStore.addStatBonus with the same 5. The count is checked on the
                        // filtered entry, while the cost comes out of the matching ownedItems
                        // stack, which is removed at zero.
                        if (item.count >= weapon.level * 10 && weapon.level < 10) {
                            for (int i = 0; i < ItemStore.ownedItems.size(); i++) {
                                InventoryStack dex = (InventoryStack) ItemStore.ownedItems.elementAt(i);
                                if (item.itemId == dex.itemId) {
                                    dex.count -= weapon.level * 10;
                                    if (dex.itemId == 8) {
                                        ItemStore.equippedItems[0].level++;
                                        ItemStore.equippedItems[0].stats[4] += 5;
                                        ItemStore.addStatBonus((byte) 4, 5);
                                    } else if (dex.itemId == 9) {
                                        ItemStore.equippedItems[1].level++;
                                        ItemStore.equippedItems[1].stats[5] += 5;
                                        ItemStore.addStatBonus((byte) 5, 5);
                                    }
                                    if (dex.count > 0) {
                                        ItemStore.ownedItems.setElementAt(dex, i);
                                    } else {
                                        ItemStore.ownedItems.removeElementAt(i);
                                    }
                                    setMessage("强化成功");
                                    state = 4;
                                    break;
                                }
                            }
                        } else if (weapon.level >= 10) {
                            setMessage("已强化至满级");
                            state = 4;
                        } else {
                            setMessage(item.text(0) + "不足");
                            state = 4;
                        }
                    }
                }
            } else if (Input.isPressed(8192)) {
                subCursor = 0;
                state = 0;
                page = 2;
            }
        } else if (state == 2) {
            if (Input.isPressed(8192) || Input.isPressed(2)) {
                subCursor = 0;
                state = 0;
                page = 2;
            } else if (Input.isPressed(20480)) {
                state = 3;
                subCursor = 0;
                page = 3;
            }
        } else if (state == 4) {
            if (Input.isPressed(8192)) {
                subCursor = 0;
                cursorIndex = 0;
                state = 0;
                page = 2;
            }
        } else {
            switch (page) {
                case 1:
                    if (Input.isPressed(8192)) {
                        GameState.switchState(4);
                    } else if (Input.isPressed(20480) || Input.isPressed(2)) {
                        cursorIndex = 0;
                        page = 2;
                        Scene.resetCursor();
                    } else if (Input.isPressed(4)) {
                        if (cursorRow > 0) {
                            cursorRow--;
                        } else {
                            cursorRow = 5;
                        }
                    } else if (Input.isPressed(8)) {
                        if (cursorRow < 5) {
                            cursorRow++;
                        } else {
                            cursorRow = 0;
                        }
                    }
                    // This handler serves tab row 3.
                    if (cursorRow != 3) {
                        pushMenu(cursorRow + 1);
                    }
                    break;
                case 2:
                    // Grid moves: input 8 wraps from 11 to 0 without paging, inputs 4 below 0 and
                    // 1 from the first row return to the tab row, and input 2 only moves from the
                    // first row to the second.
                    if (Input.isPressed(8)) {
                        cursorIndex++;
                        if (cursorIndex > 11) {
                            cursorIndex = 0;
                        }
                    } else if (Input.isPressed(4)) {
                        cursorIndex--;
                        if (cursorIndex < 0) {
                            cursorIndex = -1;
                            page = 1;
                        }
                    } else if (Input.isPressed(2)) {
                        if (cursorIndex / 6 == 0) {
                            cursorIndex += 6;
                        }
                    } else if (Input.isPressed(1)) {
                        if (cursorIndex / 6 == 0) {
                            cursorIndex = -1;
                            page = 1;
                        } else {
                            cursorIndex -= 6;
                        }
                    } else if (Input.isPressed(8192)) {
                        cursorIndex = -1;
                        page = 1;
                    } else if (Input.isPressed(20480)) {
                        // Confirm works only on a filled cell, and the popup's trail is placed
                        // relative to the material's cell, 35 + cursorIndex.
                        if (cursorIndex >= ItemStore.filteredItems.size()) return;
                        state = 1;
                        page = 3;
                        subCursor = 0;
                        menuOffsets = MapRenderer.getCellRect(4, 35 + cursorIndex);
                    }
                    break;
            }
        }
    }

    /**
     * Input for id 3, skill learning, drawn by drawLearn. State 0 navigates the tabs (page 1) and
     * a grid of 15 skill cells indexed row * 5 + tier (page 2). Confirm opens state 1, a question
     * on page 3; yes leads to state 2, a second confirmation that spends points, and state 3 shows
     * the result notice. After the dialog handling, inputs 2 and 1 toggle the yes/no choice in
     * subCursor, but state 0 returns before that.
     */
    private static void updateLearn() {
        if (state == 0) {
            switch (page) {
                case 1:
                    if (Input.isPressed(8192)) {
                        GameState.switchState(4);
                    } else if (Input.isPressed(20480) || Input.isPressed(2)) {
                        page = 2;
                        cursorIndex = 0;
                    } else if (Input.isPressed(4)) {
                        if (cursorRow > 0) {
                            cursorRow--;
                        } else {
                            cursorRow = 5;
                        }
                    } else if (Input.isPressed(8)) {
                        if (cursorRow < 5) {
                            cursorRow++;
                        } else {
                            cursorRow = 0;
                        }
                    }
                    // This handler serves tab row 2.
                    if (cursorRow != 2) {
                        pushMenu(cursorRow + 1);
                    }
                    break;
                case 2:
                    if (Input.isPressed(8192)) {
                        page = 1;
                        cursorIndex = -1;
                    } else if (Input.isPressed(20480)) {
                        // Confirm looks at the next index, cursorIndex + 1, and opens the dialog
                        // only if that skill is not learned yet; the index is put back afterwards
                        // and the popup is placed at the current cell, 24 + cursorIndex. From
                        // index 2 it checks learned[0][3], from 4 it checks learned[1][0], and
                        // index 14 has no next index and is ignored.
                        if (cursorIndex == 14) break;
                        cursorIndex++;
                        if (!learned[cursorIndex / 5][cursorIndex % 5]) {
                            page = 3;
                            subCursor = 0;
                            state = 1;
                            menuOffsets = MapRenderer.getCellRect(3, 24 + cursorIndex - 1);
                        }
                        cursorIndex--;
                    } else if (Input.isPressed(4)) {
                        // Left and right moves skip cells whose learned flag is false and wrap
                        // between 0 and 14, so the highlight lands on learned tiers; going below 0
                        // with input 4 returns to the tab row instead.
                        cursorIndex--;
                        if (cursorIndex < 0) {
                            cursorIndex = -1;
                            page = 1;
                        } else {
                            while (!learned[cursorIndex / 5][cursorIndex % 5]) {
                                cursorIndex--;
                                if (cursorIndex < 0) cursorIndex = 14;
                            }
                        }
                    } else if (Input.isPressed(8)) {
                        cursorIndex++;
                        if (cursorIndex > 14) {
                            cursorIndex = 0;
                        }
                        while (!learned[cursorIndex / 5][cursorIndex % 5]) {
                            cursorIndex++;
                            if (cursorIndex > 14) cursorIndex = 0;
                        }
                    } else if (Input.isPressed(2)) {
                        // Inputs 2 and 1 jump to the first tier of the next or previous skill:
                        // from 7, input 2 gives 10 and from 12 it gives 15, which wraps to 0;
                        // input 1 from the first skill gives -5 and returns to the tab row.
                        cursorIndex = (cursorIndex / 5 + 1) * 5;
                        if (cursorIndex > 14) cursorIndex = 0;
                    } else if (Input.isPressed(1)) {
                        cursorIndex = (cursorIndex / 5 - 1) * 5;
                        if (cursorIndex < 0) {
                            page = 1;
                            cursorIndex = -1;
                        }
                    }
                    break;
            }
            return;
        } else if (Input.isPressed(20480) && state == 1) {
            if (subCursor == 0) {
                state = 2;
            } else {
                state = 0;
                page = 2;
            }
        } else if (Input.isPressed(20480) && state == 2) {
            // Learning tier t costs t * 10 from totalPoints as last computed by drawLearn. From
            // index 1 the target is 2 and costs 20; with 25 points learned[0][2] becomes true and
            // cursorIndex stays at 2, on the new tier. Too few points show the notice and restore
            // the index; an already learned target with enough points changes nothing and stays in
            // state 2.
            if (subCursor == 0) {
                cursorIndex++;
                if (totalPoints >= cursorIndex % 5 * 10 && !learned[cursorIndex / 5][cursorIndex % 5]) {
                    learned[cursorIndex / 5][cursorIndex % 5] = true;
                    setMessage("升级成功");
                    state = 3;
                } else {
                    if (totalPoints < cursorIndex % 5 * 10) {
                        setMessage("技能点不足");
                        state = 3;
                        Scene.resetCursor();
                    }
                    cursorIndex--;
                }
            } else {
                state = 1;
                page = 3;
            }
        } else if (Input.isPressed(8192) && state == 3) {
            state = 0;
            page = 2;
            subCursor = 0;
        } else if (Input.isPressed(8192) && state != 3) {
            if (state == 1) {
                state = 0;
                page = 2;
            } else if (state == 2) {
                state = 1;
                page = 3;
            }
        }

        // This runs after the confirm handling in the same call, so a frame that has both inputs
        // applies the confirm first.
        if (Input.isPressed(2)) {
            subCursor++;
            if (subCursor > 1) {
                subCursor = 0;
            }
        } else if (Input.isPressed(1)) {
            subCursor--;
            if (subCursor < 0) subCursor = 1;
        }
    }



    /**
     * Input for id 2, drawn by drawEquip. State 0 browses page 1 (tabs), page 2 (four categories,
     * cursorIndex 0 to 3 with wrap-around) and page 3 (a paged 12-cell grid on subCursor that
     * pages like the shop grid). Confirming a filled cell opens state 1 for category 0 (use) or
     * state 2 for categories 1 and 2 (equip); category 3 opens nothing. State 3 is a notice, and
     * both dialogs return to page 3 on no (subRow 1) or 8192.
     */
    private static void updateEquip() {
        if (state == 1) {
            if (Input.isPressed(2)) {
                subRow++;
                if (subRow > 1) {
                    subRow = 0;
                }
            } else if (Input.isPressed(1)) {
                subRow--;
                if (subRow < 0) {
                    subRow = 1;
                }
            } else if (Input.isPressed(20480)) {
                if (subRow == 1) {
                    page = 3;
                    state = 0;
                    subRow = 0;
                } else if (subRow == 0) {
                    InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(
                            12 * pageIndex + subCursor);
                    // Use is refused with a notice for ids 12 to 16, for ids 0 to 2 while attributes[0]
                    // equals attributes[1], for ids 4 to 6 while attributes[2] equals attributes[3], for id 3
                    // while both pairs are equal, and for id 7 while GameState.mode is 2.
                    // Otherwise the first ownedItems stack with the same id is consumed.
                    if (item.itemId >= 12 && item.itemId <= 16) {
                        setMessage("请在抽奖中使用");
                        state = 3;
                    } else if (item.itemId >= 0 && item.itemId <= 2
                            && GameState.player.attributes[0] == GameState.player.attributes[1]) {
                        setMessage("血量已满");
                        state = 3;
                    } else if (item.itemId >= 4 && item.itemId <= 6
                            && GameState.player.attributes[2] == GameState.player.attributes[3]) {
                        setMessage("魔法已满");
                        state = 3;
                    } else if (item.itemId == 3 && GameState.player.attributes[0] == GameState.player.attributes[1]
                            && GameState.player.attributes[2] == GameState.player.attributes[3]) {
                        setMessage("血量和魔法已满");
                        state = 3;
                    } else if (item.itemId != 7 || GameState.mode != 2) {
                        for (int i = 0; i < ItemStore.ownedItems.size(); i++) {
                            InventoryStack tmp = (InventoryStack) ItemStore.ownedItems.elementAt(i);
                            if (item.itemId == tmp.itemId) {
                                ItemStore.useItem(i);
                                page = 3;
                                state = 0;
                                subRow = 0;
                                break;
                            }
                        }
                    } else {
                        setMessage("此关卡不可使用");
                        state = 3;
                    }
                }
            } else if (Input.isPressed(8192)) {
                page = 3;
                state = 0;
                subRow = 0;
            }
        } else if (state == 2) {
            if (Input.isPressed(2)) {
                subRow++;
                if (subRow > 1) {
                    subRow = 0;
                }
            } else if (Input.isPressed(1)) {
                subRow--;
                if (subRow < 0) {
                    subRow = 1;
                }
            } else if (Input.isPressed(20480)) {
                if (subRow == 1) {
                    page = 3;
                    state = 0;
                    subRow = 0;
                } else {
                    // The highlighted inventory entry itself goes to ItemStore.equipItem; a false
                    // return shows the level notice in state 3.
                    InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(
                            12 * pageIndex + subCursor);
                    for (int i = 0; i < ItemStore.inventory.size(); i++) {
                        InventoryStack tmp = (InventoryStack) ItemStore.inventory.elementAt(i);
                        if (item == tmp) {
                            if (ItemStore.equipItem(i)) {
                                page = 3;
                                state = 0;
                                subRow = 0;
                            } else {
                                setMessage("等级不足无法装备");
                                state = 3;
                            }
                            break;
                        }
                    }
                }
            } else if (Input.isPressed(8192)) {
                page = 3;
                state = 0;
                subRow = 0;
            }
        } else if (state == 3) {
            if (Input.isPressed(8192)) {
                page = 3;
                state = 0;
                subRow = 0;
            }
        } else {
            switch (page) {
                case 1:
                    if (Input.isPressed(8192)) {
                        GameState.switchState(4);
                    } else if (Input.isPressed(20480) || Input.isPressed(2)) {
                        page = 2;
                    } else if (Input.isPressed(4)) {
                        if (cursorRow > 0) {
                            cursorRow--;
                        } else {
                            cursorRow = 5;
                        }
                    } else if (Input.isPressed(8)) {
                        if (cursorRow < 5) {
                            cursorRow++;
                        } else {
                            cursorRow = 0;
                        }
                    }
                    // This handler serves tab row 1.
                    if (cursorRow != 1) {
                        pushMenu(cursorRow + 1);
                    }
                    break;
                case 2:
                    if (Input.isPressed(8192) || Input.isPressed(1)) {
                        cursorIndex = 0;
                        page = 1;
                    } else if (Input.isPressed(20480) || Input.isPressed(2)) {
                        page = 3;
                        subCursor = 0;
                        subRow = 0;
                    } else if (Input.isPressed(4)) {
                        if (cursorIndex > 0) {
                            cursorIndex--;
                        } else {
                            cursorIndex = 3;
                        }
                    } else if (Input.isPressed(8)) {
                        if (cursorIndex < 3) {
                            cursorIndex++;
                        } else {
                            cursorIndex = 0;
                        }
                    }
                    break;
                case 3:
                    // Leaving the grid clears statDiff, so the stat panel stops showing a
                    // comparison.
                    if (Input.isPressed(8192)) {
                        page = 2;
                        for (int i = 0; i < 14; i++) {
                            statDiff[i] = 0;
                        }
                    } else if (Input.isPressed(20480)) {
                        // Confirm needs a filled cell. Category 0 opens the use popup (layout 11)
                        // and categories 1 and 2 the equip popup (layout 12), both placed relative
                        // to the item cell, 48 + subCursor.
                        if (12 * pageIndex + subCursor >= ItemStore.filteredItems.size()) return;
                        if (cursorIndex == 0) {
                            state = 1;
                            page = 4;
                            menuOffsets = MapRenderer.getCellRect(2, 48 + subCursor);
                        } else if (cursorIndex == 1 || cursorIndex == 2) {
                            state = 2;
                            page = 4;
                            menuOffsets = MapRenderer.getCellRect(2, 48 + subCursor);
                        }
                    } else if (Input.isPressed(2)) {
                        if (subCursor / 6 == 0) {
                            subCursor += 6;
                        } else if (pageIndex < maxPageIndex) {
                            pageIndex++;
                            subCursor -= 6;
                        }
                    } else if (Input.isPressed(1)) {
                        if (subCursor / 6 == 0 && pageIndex == 0) {
                            page = 2;
                            subCursor = -1;
                            for (int i = 0; i < 14; i++) {
                                statDiff[i] = 0;
                            }
                        } else if (subCursor / 6 == 0 && pageIndex > 0) {
                            pageIndex--;
                            subCursor += 6;
                        } else {
                            subCursor -= 6;
                        }
                    } else if (Input.isPressed(4)) {
                        subCursor--;
                        if (subCursor < 0 && pageIndex == 0) {
                            subCursor = 0;
                        } else if (subCursor < 0 && pageIndex > 0) {
                            pageIndex--;
                            subCursor = 11;
                        }
                    } else if (Input.isPressed(8)) {
                        subCursor++;
                        if (subCursor > 11 && (maxPageIndex == 0 || maxPageIndex == pageIndex)) {
                            subCursor = 11;
                        } else if (subCursor > 11 && maxPageIndex > 0) {
                            pageIndex++;
                            subCursor = 0;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Input for id 6. While the return confirmation shows, 20480 calls
     * GameState.releaseLevelResources(true) and switches to state 2, and 8192 dismisses it.
     * Otherwise page 1 is the tab row and page 2 has five option rows: 0 and 1 set
     * RemoteGate.musicOn, 2 and 3 enable and play or disable and stop MusicPlayer, and 4 opens the
     * confirmation.
     */
    private static void updateOptions() {
        if (showConfirm) {
            if (Input.isPressed(20480)) {
                showConfirm = false;
                GameState.releaseLevelResources(true);
                GameState.switchState(2);
            } else if (Input.isPressed(8192)) {
                showConfirm = false;
            }
        } else {
            switch (page) {
                case 1:
                    if (Input.isPressed(8192)) {
                        GameState.switchState(4);
                    } else if (Input.isPressed(20480) || Input.isPressed(2)) {
                        page = 2;
                    } else if (Input.isPressed(4)) {
                        if (cursorRow > 0) {
                            cursorRow--;
                        } else {
                            cursorRow = 5;
                        }
                    } else if (Input.isPressed(8)) {
                        if (cursorRow < 5) {
                            cursorRow++;
                        } else {
                            cursorRow = 0;
                        }
                    }
                    // This handler serves tab row 5.
                    if (cursorRow != 5) {
                        pushMenu(cursorRow + 1);
                    }
                    break;
                case 2:
                    // Stepping back from option row 0 returns to the tab row, while stepping
                    // forward from row 4 wraps to row 0.
                    if (Input.isPressed(4) || Input.isPressed(1)) {
                        if (cursorIndex > 0) {
                            cursorIndex--;
                        } else {
                            cursorIndex = 0;
                            page = 1;
                        }
                    } else if (Input.isPressed(8) || Input.isPressed(2)) {
                        if (cursorIndex < 4) {
                            cursorIndex++;
                        } else {
                            cursorIndex = 0;
                        }
                    } else if (Input.isPressed(20480)) {
                        if (cursorIndex == 0) {
                            RemoteGate.musicOn = true;
                        } else if (cursorIndex == 1) {
                            RemoteGate.musicOn = false;
                        } else if (cursorIndex == 2) {
                            MusicPlayer.musicEnabled = true;
                            MusicPlayer.playMenuMusic();
                        } else if (cursorIndex == 3) {
                            MusicPlayer.musicEnabled = false;
                            MusicPlayer.stop();
                        } else if (cursorIndex == 4) {
                            showConfirm = true;
                        }
                    } else if (Input.isPressed(8192)) {
                        page = 1;
                    }
                    break;
            }
        }
    }

    /**
     * Covers the whole screen with DrawUtil.fillRect, then draws the page for the menu id; ids
     * -33, -22, 0 and unlisted ids get only that layer.
     */
    private static void drawPage(Graphics g, int id) {
        DrawUtil.fillRect(g, 0, 0, 240, 320, Integer.MIN_VALUE);
        switch (id) {
            case -33:  break;
            case -22:
                break;
            case 6:  drawOptions(g); break;
            case 7:  drawInventory(g); break;
            case 0:  break;
            case 5:  drawPrizeDraw(g); break;
            case 1:  drawMain(g); break;
            case 2:  drawEquip(g); break;
            case 3:  drawLearn(g); break;
            case 10:  drawBuySell(g); break;
            case 4:  drawUpgrade(g); break;
            case -4:  drawSaves(g); break;
        }
    }

    /**
     * Draws the shop or sale screen and, along the way, rebuilds ItemStore.filteredItems and
     * maxPageIndex for the selected category, which updateInventory indexes on the next input
     * pass. The sale view builds its list through collectByClass and filterInventory, and the shop
     * view through collectByType(shopIndex, ...). The description, unit price (cell 24), money
     * (cell 38), quantity dialog (layout 8), notices and trail follow.
     */
    private static void drawInventory(Graphics g) {
        drawFrames(g, 7, -1, -1);
        MapRenderer.drawCellSprite(g, 7, 8 + cursorRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_SECOND);

        if (page == 2) {
            MapRenderer.drawCellSprite(g, 7, 12 + cursorIndex, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
        }

        int idx;
        InventoryStack info;

        // Each category calls its list function again on every loop test; page p shows entries 12p
        // to 12p + 11 in cells 25 to 36 through idx % 12.
        if (sellMode == 1) {
            switch (cursorRow) {
                case 0:
                    maxPageIndex = (ItemStore.collectByClass(0, (short) 7, false) + 11) / 12 - 1;
                    for (idx = pageIndex * 12; idx < ItemStore.collectByClass(0, (short) 7, false) && idx - pageIndex * 12 <= 11; idx++) {
                        info = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                        showCursor(7, 25 + idx % 12, info.iconIndex);
                        GameState.drawActorFrame(g, cursorSprite);
                        // Only rows 0 and 3 of the sale view draw a count over each icon.
                        drawNumberAt(g, info.count, 7, 25 + idx % 12, false);
                    }
                    break;
                case 1:
                    maxPageIndex = (ItemStore.filterInventory(3, true) + 11) / 12 - 1;
                    for (idx = pageIndex * 12; idx < ItemStore.filterInventory(3, true) && idx - pageIndex * 12 <= 11; idx++) {
                        info = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                        showCursor(7, 25 + idx % 12, info.iconIndex);
                        GameState.drawActorFrame(g, cursorSprite);
                    }
                    break;
                case 2:
                    maxPageIndex = (ItemStore.filterInventory(3, false) + 11) / 12 - 1;
                    for (idx = pageIndex * 12; idx < ItemStore.filterInventory(3, false) && idx - pageIndex * 12 <= 11; idx++) {
                        info = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                        showCursor(7, 25 + idx % 12, info.iconIndex);
                        GameState.drawActorFrame(g, cursorSprite);
                    }
                    break;
                case 3:
                    maxPageIndex = (ItemStore.collectByClass(4, (short) 7, false) + 11) / 12 - 1;
                    for (idx = pageIndex * 12; idx < ItemStore.collectByClass(4, (short) 7, false) && idx - pageIndex * 12 <= 11; idx++) {
                        info = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                        showCursor(7, 25 + idx % 12, info.iconIndex);
                        GameState.drawActorFrame(g, cursorSprite);
                        drawNumberAt(g, info.count, 7, 25 + idx % 12, false);
                    }
                    break;
            }
        } else {
            switch (cursorRow) {
                case 0:
                    maxPageIndex = (ItemStore.collectByType(shopIndex, 1, false) + 11) / 12 - 1;
                    for (idx = pageIndex * 12; idx < ItemStore.collectByType(shopIndex, 1, false) && idx - pageIndex * 12 <= 11; idx++) {
                        info = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                        showCursor(7, 25 + idx % 12, info.iconIndex);
                        GameState.drawActorFrame(g, cursorSprite);
                    }
                    break;
                case 1:
                    maxPageIndex = (ItemStore.collectByType(shopIndex, 0, false) + 11) / 12 - 1;
                    for (idx = pageIndex * 12; idx < ItemStore.collectByType(shopIndex, 0, false) && idx - pageIndex * 12 <= 11; idx++) {
                        info = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                        showCursor(7, 25 + idx % 12, info.iconIndex);
                        GameState.drawActorFrame(g, cursorSprite);
                    }
                    break;
                case 2:
                    maxPageIndex = (ItemStore.collectByType(shopIndex, 0, true) + 11) / 12 - 1;
                    for (idx = pageIndex * 12; idx < ItemStore.collectByType(shopIndex, 0, true) && idx - pageIndex * 12 <= 11; idx++) {
                        info = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                        showCursor(7, 25 + idx % 12, info.iconIndex);
                        GameState.drawActorFrame(g, cursorSprite);
                    }
                    break;
                case 3:
                    maxPageIndex = (ItemStore.collectByType(shopIndex, 1, true) + 11) / 12 - 1;
                    for (idx = pageIndex * 12; idx < ItemStore.collectByType(shopIndex, 1, true) && idx - pageIndex * 12 <= 11; idx++) {
                        info = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                        showCursor(7, 25 + idx % 12, info.iconIndex);
                        GameState.drawActorFrame(g, cursorSprite);
                    }
                    break;
            }
        }

        // The description and unit price need a valid highlighted entry, and the description is
        // hidden while the quantity dialog or shortage notice is open.
        if (12 * pageIndex + cursorIndex < ItemStore.filteredItems.size() && cursorIndex >= 0) {
            info = (InventoryStack) ItemStore.filteredItems.elementAt(
                    12 * pageIndex + cursorIndex);
            if (state == 0 || state == 3) {
                MapRenderer.drawText(g, info.text(0) + "：" + info.text(1),
                        7, 37, Graphics.TOP | Graphics.HCENTER, 240895, -1, 25 + cursorIndex);
            }
            drawNumberAt(g, ItemStore.itemPrice(info.kind, info.itemId),
                    7, 24, true);
        }

        drawNumberAt(g, GameState.player.slot, 7, 38, true);
        // The dialog shows the total: price * quantity in the shop view and half of that in the
        // sale view, so price 25 and quantity 3 give 75 and 37. It reads the highlighted entry
        // directly and relies on updateInventory opening the dialog only on a filled cell.
        if (state == 1 || state == 2) {
            drawFrames(g, 8, -1, -1);
            info = (InventoryStack) ItemStore.filteredItems.elementAt(
                    12 * pageIndex + cursorIndex);
            MapRenderer.drawText(g, info.text(0), 8, 2, Graphics.TOP | Graphics.HCENTER, 240895, -1, 2);
            MapRenderer.drawText(g, info.text(1), 8, 3, Graphics.TOP | Graphics.HCENTER, 240895, -1, 3);
            drawNumberAt(g, quantity, 8, 4, false);
            if (sellMode == 1) {
                drawNumberAt(g, ItemStore.itemPrice(info.kind, info.itemId) * quantity / 2, 8, 5, false);
            } else {
                drawNumberAt(g, ItemStore.itemPrice(info.kind, info.itemId) * quantity, 8, 5, false);
            }
            if (state == 2) {
                drawMessage(g);
            }
        } else if (state == 3) {
            drawMessage(g);
        }

        switch (page) {
            case 1:
                drawSlots(g, 7, 8 + cursorRow);
                break;
            case 2:
                // The trail stays off the grid while any dialog is open.
                if (state == 0) {
                    drawSlots(g, 7, 25 + cursorIndex);
                }
                break;
        }
    }

    /**
     * Draws the two-row buy/sell picker with the highlighted row; initBuySell sets page to 1 and
     * updateBuySell never changes it, so the trail always follows the row.
     */
    private static void drawBuySell(Graphics g) {
        drawFrames(g, 10, -1, -1);
        MapRenderer.drawCellSprite(g, 10, 2 + cursorRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_SECOND);
        switch (page) {
            case 1:
                drawSlots(g, 10, 2 + cursorRow);
                break;
        }
    }

    /**
     * Draws the prize draw screen for menu 5 and also runs the spin, so the spin's speed follows
     * the paint rate. It lists the owned items from collectByClass(0, 5, true) in cells 23 onward with
     * their counts, then the money and the yes/no popups of states 1 and 3. After that it draws
     * either the spinning row (state 2) or the prize card (state 4).
     */
    private static void drawPrizeDraw(Graphics g) {
        if (state == 2) {
            // During the spin, cell 11 of layout 5 is left out here and drawn later as a
            // highlighted sprite.
            drawFrames(g, 5, 11, -1);
        } else {
            drawFrames(g, 5, -1, -1);
        }
        drawFrames(g, 0, -1, -1);
        MapRenderer.drawCellSprite(g, 0, 2 + cursorRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_SECOND);

        if (page == 2) {
            MapRenderer.drawCellSprite(g, 5, 12 + cursorIndex, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
        }

        for (int i = 0; i < ItemStore.collectByClass(0, (short) 5, true); i++) {
            InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(i);
            showCursor(5, 23 + i, item.iconIndex);
            GameState.drawActorFrame(g, cursorSprite);
            drawNumberAt(g, item.count, 5, 23 + i, false);
        }

        if (cursorIndex < ItemStore.filteredItems.size() && cursorIndex >= 0 && state != 4) {
            InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(cursorIndex);
            MapRenderer.drawText(g, item.text(0) + "：" + item.text(1),
                    5, 29, Graphics.TOP | Graphics.HCENTER, 240895, -1, 0);
        }

        drawNumberAt(g, GameState.player.slot, 5, 30, true);

        if (state == 1) {
            drawFrames(g, 15, -1, -1);
            MapRenderer.drawCellSprite(g, 15, 1 + subRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
        } else if (state == 3) {
            drawFrames(g, 16, -1, -1);
            MapRenderer.drawCellSprite(g, 16, 2 + subRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_SECOND);
        }

        if (state == 2) {
            // Spin through the prize list, slowing down as animTicks falls
            MapRenderer.drawCellSprite(g, 5, 11, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
            // Each paint lowers animTicks by one and shows five pool entries starting at
            // scrollIndex in cells 35 down to 31, wrapping by the pool size.
            animTicks--;
            int count = ItemStore.filteredByLevel.size();
            for (int i = 0; i < 5; i++) {
                showCursor(5, 35 - i, ((InventoryStack) ItemStore.filteredByLevel.elementAt(
                        (scrollIndex + i) % count)).iconIndex);
                GameState.drawActorFrame(g, cursorSprite);
            }
            // Steps come every (100 - animTicks) / 10 paints, with 0 and 1 both meaning every
            // paint, so the row steps every paint while animTicks is 90 or more. At 80 it steps
            // every 2 paints and at -50 every 15, which slows the row down.
            if (scrollDelay == 0) {
                scrollDelay = (100 - animTicks) / 10;
                scrollIndex++;
            }
            if (scrollDelay > 0) scrollDelay--;
            if (scrollIndex >= ItemStore.filteredByLevel.size()) {
                scrollIndex = 0;
            }
            // The prize is the middle of the five visible entries, (scrollIndex + 2) % count.
            // Stacks (kind 1) are added with ItemStore.addItem; pieces (kind 0) get rolled stats
            // by category, and the pool entry is then appended to ItemStore.inventory.
            if (animTicks == animTarget) {
                state = 4;
                InventoryStack item = (InventoryStack) ItemStore.filteredByLevel.elementAt(
                        (scrollIndex + 2) % count);
                if (item.kind == 1) {
                    ItemStore.addItem(1, item.itemId, 1);
                } else if (item.kind == 0) {
                    if (ItemStore.itemCategory(item.itemId) == 0) {
                        // Categories 0 and 1 shift stats[4] or stats[5] by
                        // DrawUtil.random(-10n, 10n), where n is the number in text(2): with
                        // "3" the bounds are -30 and 30. text(2) must parse as an integer, or
                        // Integer.parseInt throws.
                        int stat = DrawUtil.random(
                                -(10 * Integer.parseInt(item.text(2))),
                                10 * Integer.parseInt(item.text(2)));
                        item.stats[4] += stat;
                    } else if (ItemStore.itemCategory(item.itemId) == 1) {
                        int stat = DrawUtil.random(
                                -(10 * Integer.parseInt(item.text(2))),
                                10 * Integer.parseInt(item.text(2)));
                        item.stats[5] += stat;
                    } else if (ItemStore.itemCategory(item.itemId) == 2) {
                    } else if (ItemStore.itemCategory(item.itemId) == 3) {
                        // Category 3 rolls one stat per id: 15 and 16 use random(2, 10), 17
                        // and 18 use random(1, 4) * 100, and 19 uses random(1, 10) * 10.
                        if (item.itemId == 15) item.stats[0] = DrawUtil.random(2, 10);
                        else if (item.itemId == 16) item.stats[1] = DrawUtil.random(2, 10);
                        else if (item.itemId == 17) item.stats[2] = DrawUtil.random(1, 4) * 5 * 20;
                        else if (item.itemId == 18) item.stats[3] = DrawUtil.random(1, 4) * 5 * 20;
                        else if (item.itemId == 19) item.stats[4] = DrawUtil.random(1, 10) * 10;
                    }
                    ItemStore.inventory.addElement(item);
                }
            }
        } else if (state == 4) {
            drawFrames(g, 9, -1, -1);
            // The card shows the same middle entry the spin stopped on, reading filteredByLevel
            // with the same index.
            InventoryStack item = (InventoryStack) ItemStore.filteredByLevel.elementAt(
                    (scrollIndex + 2) % ItemStore.filteredByLevel.size());
            showCursor(9, 5, item.iconIndex);
            GameState.drawActorFrame(g, cursorSprite);
            MapRenderer.drawText(g, item.text(0) + "：" + item.text(1),
                    9, 6, Graphics.TOP | Graphics.HCENTER, 240895, -1, 0);
        }

        switch (page) {
            case 1:
                drawSlots(g, 0, 2 + cursorRow);
                break;
            case 2:
                if (state == 1) {
                    drawSlots(g, 15, 1 + subRow);
                } else {
                    drawSlots(g, 5, 23 + cursorIndex);
                }
                break;
            case 3:
                if (state == 3) {
                    drawSlots(g, 16, 2 + subRow);
                } else {
                    drawSlots(g, 5, 8 + subCursor);
                    MapRenderer.drawCellSprite(g, 5, 8 + subCursor, MapRenderer.MODE_MAIN, MapRenderer.MODE_SECOND);
                }
                break;
        }
    }

    /**
     * Draws the upgrade screen for menu 4: the player stats, money, the two equipped items in
     * cells 53 and 54, and the materials from collectByClass(4, 4, true) with counts in cells 35
     * onward. Outside the preview it describes the highlighted material. On page 4 or in state 3
     * it shows instead the +5 gain and the cost line for the item that material upgrades.
     */
    private static void drawUpgrade(Graphics g) {
        drawFrames(g, 4, -1, -1);
        drawFrames(g, 0, -1, -1);
        MapRenderer.drawCellSprite(g, 0, 2 + cursorRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_SECOND);

        drawNumberAt(g, GameState.player.attributes[1], 4, 25, true);
        drawNumberAt(g, GameState.player.attributes[4], 4, 29, true);
        drawNumberAt(g, GameState.player.attributes[6], 4, 33, true);

        drawNumberAt(g, GameState.player.attributes[3], 4, 27, true);
        drawNumberAt(g, GameState.player.attributes[5], 4, 31, true);

        drawNumberAt(g, GameState.player.slot, 4, 48, true);

        if (page == 2) {
            MapRenderer.drawCellSprite(g, 4, 13 + cursorIndex, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
        } else if (page == 4) {
            MapRenderer.drawCellSprite(g, 4, 51 + techKind, MapRenderer.MODE_MAIN, MapRenderer.MODE_FOURTH);
        }

        for (int i = 0; i < 2; i++) {
            showCursor(4, 53 + i, ItemStore.equippedItems[i].iconIndex);
            GameState.drawActorFrame(g, cursorSprite);
        }

        for (int i = 0; i < ItemStore.collectByClass(4, (short) 4, true); i++) {
            InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(i);
            showCursor(4, 35 + i, item.iconIndex);
            GameState.drawActorFrame(g, cursorSprite);
            drawNumberAt(g, item.count, 4, 35 + i, false);
        }

        if (page != 4 && state != 3) {
            if (cursorIndex < ItemStore.filteredItems.size() && cursorIndex >= 0) {
                InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(cursorIndex);
                MapRenderer.drawText(g, item.text(0) + "：" + item.text(1),
                        4, 47, Graphics.TOP | Graphics.HCENTER, 240895, -1, 0);
            }
        } else {
            InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(cursorIndex);
            InventoryStack equip = null;
            if (item.itemId == 8) {
                equip = ItemStore.equippedItems[0];
                if (equip.level < 10) {
                    drawSignedNumber(g, "+5", 4, 30);
                }
            } else if (item.itemId == 9) {
                equip = ItemStore.equippedItems[1];
                if (equip.level < 10) {
                    drawSignedNumber(g, "+5", 4, 32);
                }
            }

            // The cost text uses level * 10, so a level 3 item reads 30; the attribute word
            // depends on whether equip has the same id as the item in slot 0. Nothing is shown
            // once the level reaches 10.
            if (equip.level < 10) {
                String attr = null;
                if (equip.itemId == ItemStore.equippedItems[0].itemId) {
                    attr = "攻击";
                } else {
                    attr = "防御";
                }
                MapRenderer.drawText(g, "强化至下一级，需要" + equip.level * 10 + "个" + item.text(0) + ","
                        + attr + "+5",
                        4, 47, Graphics.TOP | Graphics.HCENTER, 240895, -1, 53);
            }
        }

        if (state == 1) {
            drawFrames(g, 14, -1, -1);
            MapRenderer.drawCellSprite(g, 14, 2 + subCursor, MapRenderer.MODE_MAIN, MapRenderer.MODE_SECOND);
        } else if (state == 3) {
            drawFrames(g, 16, -1, -1);
            MapRenderer.drawCellSprite(g, 16, 2 + subCursor, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
        } else if (state == 4) {
            drawMessage(g);
        }

        switch (page) {
            case 1:
                drawSlots(g, 0, 2 + cursorRow);
                break;
            case 2:
                drawSlots(g, 4, 35 + cursorIndex);
                break;
            case 3:
                if (state == 1) {
                    drawSlots(g, 14, 2 + subCursor);
                } else if (state == 3) {
                    drawSlots(g, 16, 2 + subCursor);
                }
                break;
            // Page 4 trails the equipped item the preview is about: cell 53 for material 8 and 54
            // for material 9.
            case 4:
                InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(cursorIndex);
                if (item.itemId == 8) {
                    drawSlots(g, 4, 53);
                } else if (item.itemId == 9) {
                    drawSlots(g, 4, 54);
                }
                break;
        }
    }

    /**
     * Draws the equipment screen for menu 2: stat numbers with signed comparisons, money, the four
     * equipped items in cells 44 to 47, the category highlight, the paged item grid in cells 48 to
     * 59, the selected item's description and the use or equip popups. Like drawInventory, it
     * rebuilds ItemStore.filteredItems and maxPageIndex per category, and updateEquip indexes
     * those.
     */
    private static void drawEquip(Graphics g) {
        drawFrames(g, 2, -1, -1);
        drawFrames(g, 0, -1, -1);
        MapRenderer.drawCellSprite(g, 0, 2 + cursorRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_SECOND);

        if (page != 1) {
            MapRenderer.drawCellSprite(g, 2, 28 + cursorIndex, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
        }

        drawNumberAt(g, GameState.player.attributes[1], 2, 14, true);
        drawNumberAt(g, GameState.player.attributes[4], 2, 18, true);
        drawNumberAt(g, GameState.player.attributes[6], 2, 22, true);

        drawNumberAt(g, GameState.player.attributes[3], 2, 16, true);
        drawNumberAt(g, GameState.player.attributes[5], 2, 20, true);

        drawNumberAt(g, GameState.player.slot, 2, 61, true);

        int idx;
        for (idx = 0; idx < 4; idx++) {
            showCursor(2, 44 + idx, ItemStore.equippedItems[idx].iconIndex);
            GameState.drawActorFrame(g, cursorSprite);
        }

        if (page == 3) {
            MapRenderer.drawCellSprite(g, 2, 32 + subCursor, MapRenderer.MODE_MAIN, MapRenderer.MODE_FOURTH);
        }

        // Categories 0 and 3 draw counts on their icons, and category 1 also fills statDiff.
        switch (cursorIndex) {
            case 0:
                maxPageIndex = (ItemStore.collectByClass(0, (short) 2, false) + 11) / 12 - 1;
                for (idx = pageIndex * 12; idx < ItemStore.collectByClass(0, (short) 2, false) && idx - pageIndex * 12 <= 11; idx++) {
                    InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                    showCursor(2, 48 + idx % 12, item.iconIndex);
                    GameState.drawActorFrame(g, cursorSprite);
                    drawNumberAt(g, item.count, 2, 48 + idx % 12, false);
                }
                break;
            case 1:
                maxPageIndex = (ItemStore.filterInventory(3, true) + 11) / 12 - 1;
                for (idx = pageIndex * 12; idx < ItemStore.filterInventory(3, true) && idx - pageIndex * 12 <= 11; idx++) {
                    InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                    showCursor(2, 48 + idx % 12, item.iconIndex);
                    GameState.drawActorFrame(g, cursorSprite);
                }
                // Difference between the highlighted item and the one currently equipped
                if (12 * pageIndex + subCursor < ItemStore.filteredItems.size() && subCursor >= 0) {
                    InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(
                            12 * pageIndex + subCursor);
                    // Each entry is the item's stat minus the same stat of the equipped item in
                    // slot ItemStore.itemCategory(itemId), for item.stats.length entries out of
                    // statDiff's 14: stats[4] of 12 against 8 gives +4 at cell 19.
                    for (int i = 0; i < item.stats.length; i++) {
                        statDiff[i] = 0;
                        statDiff[i] += item.stats[i];
                        statDiff[i] -= ItemStore.equippedItems[ItemStore.itemCategory(item.itemId)].stats[i];
                    }
                }
                break;
            case 2:
                maxPageIndex = (ItemStore.filterInventory(3, false) + 11) / 12 - 1;
                for (idx = pageIndex * 12; idx < ItemStore.filterInventory(3, false) && idx - pageIndex * 12 <= 11; idx++) {
                    InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                    showCursor(2, 48 + idx % 12, item.iconIndex);
                    GameState.drawActorFrame(g, cursorSprite);
                }
                break;
            case 3:
                maxPageIndex = (ItemStore.collectByClass(4, (short) 2, false) + 11) / 12 - 1;
                for (idx = pageIndex * 12; idx < ItemStore.collectByClass(4, (short) 2, false) && idx - pageIndex * 12 <= 11; idx++) {
                    InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(idx);
                    showCursor(2, 48 + idx % 12, item.iconIndex);
                    GameState.drawActorFrame(g, cursorSprite);
                    drawNumberAt(g, item.count, 2, 48 + idx % 12, false);
                }
                break;
        }

        // Only nonzero differences are drawn; negative numbers already carry their '-' from string
        // conversion, so only positive ones get a '+' added.
        if (statDiff[1] != 0) {
            drawSignedNumber(g, (statDiff[1] < 0 ? "" : "+") + statDiff[1], 2, 15);
        }
        if (statDiff[4] != 0) {
            drawSignedNumber(g, (statDiff[4] < 0 ? "" : "+") + statDiff[4], 2, 19);
        }
        if (statDiff[6] != 0) {
            drawSignedNumber(g, (statDiff[6] < 0 ? "" : "+") + statDiff[6], 2, 23);
        }

        if (statDiff[3] != 0) {
            drawSignedNumber(g, (statDiff[3] < 0 ? "" : "+") + statDiff[3], 2, 17);
        }
        if (statDiff[5] != 0) {
            drawSignedNumber(g, (statDiff[5] < 0 ? "" : "+") + statDiff[5], 2, 21);
        }

        if (12 * pageIndex + subCursor < ItemStore.filteredItems.size() && subCursor >= 0) {
            InventoryStack item = (InventoryStack) ItemStore.filteredItems.elementAt(
                    12 * pageIndex + subCursor);
            String text = item.text(1);
            MapRenderer.drawText(g, item.text(0) + "：" + text,
                    2, 60, Graphics.TOP | Graphics.HCENTER, 240895, -1, 0);
        }

        if (state == 1) {
            drawFrames(g, 11, -1, -1);
            MapRenderer.drawCellSprite(g, 11, 2 + subRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
        } else if (state == 2) {
            drawFrames(g, 12, -1, -1);
            MapRenderer.drawCellSprite(g, 12, 2 + subRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
        } else if (state == 3) {
            drawMessage(g);
        }

        switch (page) {
            case 1:
                drawSlots(g, 0, 2 + cursorRow);
                break;
            case 2:
                drawSlots(g, 2, 28 + cursorIndex);
                break;
            case 3:
                drawSlots(g, 2, 48 + subCursor);
                break;
            case 4:
                if (state == 1) {
                    drawSlots(g, 11, 2 + subRow);
                } else if (state == 2) {
                    drawSlots(g, 12, 2 + subRow);
                }
                break;
        }
    }

    /**
     * Draws either the return confirmation on a screen filled with color 0, or the option rows.
     * For each of the two settings, uiImage is drawn 2 pixels up and left of the row that matches
     * the current value: row 4 or 5 for RemoteGate.musicOn, and row 6 or 7 for
     * MusicPlayer.musicEnabled. The mark therefore follows the setting, not the cursor. uiImage
     * comes from initOptions.
     */
    private static void drawOptions(Graphics g) {
        if (showConfirm) {
            GameState.fillScreen(g, 0);
            SplashScreen.drawOutlinedText(g, "是否返回主菜单?", 120, 160,
                    Graphics.BOTTOM | Graphics.HCENTER, 240895, -1);
            GameState.drawFrame(g, 20);
            GameState.drawImageAt(g, Assets.buttonImages[0],
                    Assets.buttonImages[1],
                    240895, 0);
        } else {
            drawFrames(g, 6, -1, -1);
            drawFrames(g, 0, -1, -1);
            MapRenderer.drawCellSprite(g, 0, 2 + cursorRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_SECOND);

            if (page != 1) {
                MapRenderer.drawCellSprite(g, 6, 4 + cursorIndex, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
            }
            drawNumberAt(g, GameState.player.slot, 6, 14, true);

            short[] rect = null;
            if (RemoteGate.musicOn) {
                rect = MapRenderer.getCellRect(6, 4);
            } else {
                rect = MapRenderer.getCellRect(6, 5);
            }
            g.drawImage(uiImage,
                    rect[0] - 2 - MapRenderer.cameraX,
                    rect[1] - 2 - MapRenderer.cameraY,
                    Graphics.TOP | Graphics.LEFT);

            if (MusicPlayer.musicEnabled) {
                rect = MapRenderer.getCellRect(6, 6);
            } else {
                rect = MapRenderer.getCellRect(6, 7);
            }
            g.drawImage(uiImage,
                    rect[0] - 2 - MapRenderer.cameraX,
                    rect[1] - 2 - MapRenderer.cameraY,
                    Graphics.TOP | Graphics.LEFT);

            switch (page) {
                case 1:
                    drawSlots(g, 0, 2 + cursorRow);
                    break;
                case 2:
                    drawSlots(g, 6, 4 + cursorIndex);
                    break;
            }
        }
    }

    /**
     * Draws every cell of layout id in index order except idx and idx2, so later cells paint over
     * earlier ones; passing -1 skips nothing, because cell indices start at 0.
     */
    public static final void drawFrames(Graphics g, int id, int idx, int idx2) {
        for (int c = 0; c < MapRenderer.cellData[id].length; c++) {
            if (c != idx && c != idx2) {
                MapRenderer.drawCell(g, id, c);
            }
        }
    }

    /**
     * Only stores the text; the caller's state change decides when drawMessage shows it.
     */
    private static void setMessage(String msg) {
        message = msg;
    }

    /**
     * Draws the notice box (layout 17) with the stored message centered in cell 3; each screen
     * calls it from its own notice state.
     */
    private static void drawMessage(Graphics g) {
        drawFrames(g, 17, -1, -1);
        MapRenderer.drawText(g, message,
                17, 3, Graphics.TOP | Graphics.HCENTER, 240895, -1, 0);
    }

    /**
     * Draws the status page for menu 1: the tabs with their trail, the preview sprites (drawn and
     * ticked once per paint), three bars and several numbers. Each bar scales current over maximum
     * to its width: attributes[0] of 30 over attributes[1] of 120 on a 50-pixel bar fills 12 pixels.
     * initSprites must have built the previews first.
     */
    private static void drawMain(Graphics g) {
        drawFrames(g, 1, -1, -1);
        drawFrames(g, 0, -1, -1);
        MapRenderer.drawCellSprite(g, 0, 2 + cursorRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_SECOND);
        drawSlots(g, 0, 2 + cursorRow);
        LevelData.setFrames(GameData.records);

        playerPreview.draw(g);
        playerPreview.advance();
        companionPreview.draw(g);
        companionPreview.advance();

        drawBar(g, 1, 19,
                50, GameState.player.attributes[0] * 50 / GameState.player.attributes[1], 16718135,
                7341844, 5, true);
        drawTextAt(g, GameState.player.attributes[0] + "/" + GameState.player.attributes[1], 1, 19);
        drawBar(g, 1, 20, 50,
                GameState.player.attributes[2] * 50 / GameState.player.attributes[3], 16695627,
                8213508, 5, true);
        drawTextAt(g, GameState.player.attributes[2] + "/" + GameState.player.attributes[3], 1, 20);
        drawBar(g, 1, 24, 110,
                GameState.player.attributes[35] * 110 / GameState.player.attributes[11], 1572608,
                937480, 5, true);
        // The six leading spaces move the digits 42 pixels right, because drawText skips spaces
        // but still advances 7 pixels per character.
        drawTextAt(g, "      " + GameState.player.attributes[35] + "/" + GameState.player.attributes[11], 1,
                24);

        drawNumberAt(g, GameState.player.attributes[4], 1, 21, true);
        drawNumberAt(g, GameState.player.attributes[5], 1, 22, true);
        drawNumberAt(g, GameState.player.attributes[19], 1, 18, true);
        drawNumberAt(g, GameState.player.attributes[6], 1, 23, true);
        drawNumberAt(g, GameState.player.slot, 1, 26, true);
    }

    /**
     * Setup for id -4: builds saveEntries from Progress.listIds. Each title gets one of two
     * suffixes, depending on whether the slot's status is 99, and the detail text is kept as is.
     * Selection and scroll then go back to 0, and MapRenderer's scrolling text restarts with
     * textKey -1 and scroll index 0.
     */
    private static void loadSaves() {
        int[] ids = Progress.listIds();
        saveEntries = new String[ids.length][2];

        for (int i = 0; i < ids.length; i++) {
            saveEntries[i][0] = SaveSlot.slots[ids[i]].title;
            if (SaveSlot.slots[ids[i]].status == 99) {
                saveEntries[i][0] = saveEntries[i][0] + "(未提交)";
            } else {
                saveEntries[i][0] = saveEntries[i][0] + "(未完成)";
            }
            saveEntries[i][1] = SaveSlot.slots[ids[i]].detail;
        }

        saveSelect = saveScroll = 0;
        MapRenderer.textKey = -1;
        MapRenderer.setScrollIndex(0);
        Scene.resetCursor();
    }

    /**
     * Input for id -4: it only cycles cursorRow through 0 to 5 with wrap-around; saveSelect and
     * saveScroll keep the values loadSaves set.
     */
    private static void updateSaveSelect() {
        if (Input.isPressed(4)) {
            if (cursorRow > 0) {
                cursorRow--;
            } else {
                cursorRow = 5;
            }
        }

        if (Input.isPressed(8)) {
            if (cursorRow < 5) {
                cursorRow++;
            } else {
                cursorRow = 0;
            }
        }
    }

    /**
     * Draws up to four titles as scrolling text, one below the other from cell 3 of layout 18 (the
     * layout of menu -4), starting at saveScroll and keyed by entry index, then the selected
     * entry's detail in cell 4 when that index is in range. The title loop reads entries up to
     * saveScroll + min(4, length) - 1, so saveScroll must leave that many entries.
     */
    private static void drawSaves(Graphics g) {
        drawFrames(g, 18, -1, -1);

        int count = Math.min(4, saveEntries.length);
        for (int i = 0; i < count; i++) {
            short[] rect = MapRenderer.getCellRect(18, 3);

            Rect r = new Rect(rect[0] - MapRenderer.cameraX, rect[1] + i * rect[3] - MapRenderer.cameraY,
                    rect[2], rect[3]);
            MapRenderer.drawScrollingText(g, saveEntries[saveScroll + i][0], r, 240895, -1, i + saveScroll);
        }

        if (saveSelect + saveScroll < saveEntries.length) {
            MapRenderer.drawText(g, saveEntries[saveSelect + saveScroll][1],
                    18, 4, Graphics.TOP | Graphics.HCENTER, 240895, -1, saveSelect + saveScroll);
        }
    }

    /**
     * Draws the skill page for menu 3 and recomputes totalPoints as attributes[19] * 5 minus 10 * tier
     * for every learned tier. With attributes[19] at 6 and tiers 0, 1 and 2 of the first skill learned,
     * 30 - (0 + 10 + 20) leaves 0. Unlearned cells get learnIcon. The selected cell's text names
     * its skill row and a damage bonus of tier * 25 percent, 75 for tier 3.
     */
    private static void drawLearn(Graphics g) {
        drawFrames(g, 3, -1, -1);
        drawFrames(g, 0, -1, -1);
        MapRenderer.drawCellSprite(g, 0, 2 + cursorRow, MapRenderer.MODE_MAIN, MapRenderer.MODE_SECOND);

        // Points are earned per level and spent on each learned tier
        totalPoints = GameState.player.attributes[19] * 5;

        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 5; x++) {
                if (!learned[y][x]) {
                    short[] rect = MapRenderer.getCellRect(3, 24 + y * 5 + x);
                    g.drawImage(learnIcon,
                            rect[0] - MapRenderer.cameraX,
                            rect[1] - MapRenderer.cameraY,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    totalPoints -= x * 10;
                }
            }
        }

        drawNumberAt(g, totalPoints, 3, 23, true);
        drawNumberAt(g, GameState.player.slot, 3, 40, true);

        if (cursorIndex >= 0) {
            String skillName = "";
            if (cursorIndex / 5 == 0) {
                skillName = "召唤伏虎元神";
            } else if (cursorIndex / 5 == 1) {
                skillName = "喷发大范围火浪";
            } else if (cursorIndex / 5 == 2) {
                skillName = "发动崔天辟地的龙卷风";
            }
            MapRenderer.drawText(g, skillName + "进行攻击，伤害加" + cursorIndex % 5 * 25 + "%",
                    3, 39, Graphics.TOP | Graphics.HCENTER, 240895, -1, 0);
        }

        // State 2 draws the second popup over the first, so both dialogs stay visible during the
        // final confirmation.
        if (state == 1) {
            drawFrames(g, 13, -1, -1);
            MapRenderer.drawCellSprite(g, 13, 2 + subCursor, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
        } else if (state == 2) {
            drawFrames(g, 13, -1, -1);
            drawFrames(g, 16, -1, -1);
            MapRenderer.drawCellSprite(g, 16, 2 + subCursor, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
        } else if (state == 3) {
            drawMessage(g);
        }

        switch (page) {
            case 1:
                drawSlots(g, 0, 2 + cursorRow);
                break;
            case 2:
                drawSlots(g, 3, 24 + cursorIndex);
                MapRenderer.drawCellSprite(g, 3, 8 + cursorIndex, MapRenderer.MODE_MAIN, MapRenderer.MODE_THIRD);
                break;
            case 3:
                if (state == 1) {
                    drawSlots(g, 13, 2 + subCursor);
                } else if (state == 2) {
                    drawSlots(g, 16, 2 + subCursor);
                }
                break;
        }
    }

    /**
     * Draws a bar 3 pixels in from a cell's top-left corner: a 16777215 (0xFFFFFF) block max wide
     * and height tall, with the filled and empty parts inside a one-pixel border. Values above 2
     * lose 2 pixels so the fill fits the border: max 50 and filled 12 give a 10-pixel fill and a
     * 38-pixel rest, and 1 + 10 + 38 + 1 = 50. fixHeight moves the bar 6 pixels down.
     */
    public static final void drawBar(Graphics g, int id, int idx, int max,
            int filled, int filledColor, int emptyColor, int height, boolean fixHeight) {

        short[] rect = MapRenderer.getCellRect(id, idx);
        int startX = rect[0] + 3 - MapRenderer.cameraX;
        int startY = rect[1] + (fixHeight ? 6 : 0) - MapRenderer.cameraY;

        int barFilled = filled > 2 ? filled - 2 : filled;
        g.setColor(16777215);
        g.fillRect(startX, startY, max, height);
        g.setColor(filledColor);
        g.fillRect(startX + 1, startY + 1, barFilled, height - 2);
        g.setColor(emptyColor);
        g.fillRect(startX + 1 + barFilled, startY + 1, max - barFilled - 2, height - 2);
    }

    /**
     * Draws txt with the digit font from a cell's top-left corner in screen space.
     */
    public static final void drawTextAt(Graphics g, String txt, int id, int idx) {
        short[] rect = MapRenderer.getCellRect(id, idx);
        int x = rect[0] - MapRenderer.cameraX;
        int y = rect[1] - MapRenderer.cameraY;

        drawText(g, txt, x, y);
    }

    /**
     * Gives each character one 7-pixel column: a digit comes from (c - '0') * 7 in digitFont, '/'
     * is the 5-pixel glyph at 70, and a space leaves a gap. In "30/120", '3' is taken from x 21 of
     * the strip and drawn at x, and '/' is drawn at x + 14.
     */
    public static final void drawText(Graphics g, String txt, int x, int y) {
        for (int i = 0; i < txt.length(); i++) {
            if (txt.charAt(i) == ' ') continue;
            // Digits are 7px wide in the font strip; '/' sits after them
            g.drawRegion(digitFont,
                    txt.charAt(i) == '/' ? 10 * 7 : (txt.charAt(i) - 48) * 7,
                    0,
                    txt.charAt(i) == '/' ? 5 : 7, 7,
                    0, x + i * 7, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a number in a cell; drawNumber shows negatives as 0. With alignRight, the start moves
     * 3 pixels right and 4 down from the cell corner, and the anchor stays TOP | LEFT. Layout 8,
     * the quantity dialog, centers the number instead: a 60-wide cell and 120 give x + 30 - 10.
     * Cells (1, 23), (2, 22) and (4, 33) get an extra 11-pixel glyph from x 75 after the digits.
     */
    public static final void drawNumberAt(Graphics g, int number, int id, int idx, boolean alignRight) {
        short[] rect = MapRenderer.getCellRect(id, idx);

        int x = alignRight ? rect[0] + 3 : rect[0];
        int y = alignRight ? rect[1] + 4 : rect[1];

        x -= MapRenderer.cameraX;
        y -= MapRenderer.cameraY;

        if (id == 8) {
            x = x + rect[2] / 2 - String.valueOf(number).length() * 7 / 2;
            y = y + rect[3] / 2 - 4;
            drawNumber(g, number, x, y, Graphics.TOP | Graphics.HCENTER);

        } else {
            drawNumber(g, number, x, y, Graphics.TOP | Graphics.LEFT);
        }

        if (id == 1 && idx == 23 || id == 2 && idx == 22 || id == 4 && idx == 33) {
            String s = String.valueOf(number);
            g.drawRegion(digitFont, 75, 0, 11, 7, 0, x + s.length() * 7, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the decimal digits of number from digitFont, 7 pixels apart starting at x, each placed
     * with the given anchor; a negative value is drawn as 0.
     */
    public static final void drawNumber(Graphics g, int number, int x, int y, int anchor) {
        if (number < 0) {
            number = 0;
        }
        String s = String.valueOf(number);

        for (int i = 0; i < s.length(); i++) {
            g.drawRegion(digitFont, (s.charAt(i) - 48) * 7, 0, 7, 7, 0, x + i * 7, y, anchor);
        }
    }

    /**
     * Draws a string that starts with a sign and goes on with digits, such as "+5" or "-12". The
     * sign glyph at x 70 comes first, from negativeFont when the string starts with '-' and from
     * positiveFont otherwise. The digits from index 1 follow 7 pixels apart, 3 pixels right and 4
     * down from the cell corner. Cell (2, 23) also gets the 12-pixel glyph from x 77 after the
     * string, and the string must not be empty.
     */
    private static void drawSignedNumber(Graphics g, String s, int id, int idx) {
        Image img = null;
        short[] rect = MapRenderer.getCellRect(id, idx);

        int x = rect[0] + 3 - MapRenderer.cameraX;
        int y = rect[1] + 4 - MapRenderer.cameraY;

        if (s.charAt(0) == '-') {
            img = negativeFont;
            if (id == 2 && idx == 23) {
                g.drawRegion(img, 11 * 7, 0, 12, 7, 0, x + s.length() * 7, y, Graphics.TOP | Graphics.LEFT);
            }
            g.drawRegion(img, 10 * 7, 0, 7, 7, 0, x, y, Graphics.TOP | Graphics.LEFT);

        } else {
            img = positiveFont;
            if (id == 2 && idx == 23) {
                g.drawRegion(img, 11 * 7, 0, 12, 7, 0, x + s.length() * 7, y, Graphics.TOP | Graphics.LEFT);
            }
            g.drawRegion(img, 10 * 7, 0, 7, 7, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }

        for (int i = 1; i < s.length(); i++) {
            g.drawRegion(img, (s.charAt(i) - 48) * 7, 0, 7, 7, 0, x + i * 7, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    static {
        // Unused layout tables
        short[] columnWidths = { 50, 30, 80 };
        short[] columnSteps = { 15, 10, 20 };
        short[] rowMarks = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0,
                7, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        String[] labels = { "查看人物状态", "查看武器能力",
                "查看火鸟能力", "查看任务内容", "查看地图据点", "查看系统菜单" };
        // Two groups of five-number entries; in each entry the last number counts up from 0 within
        // its group, and the first four stay within the 240 by 320 area that paint clips to.
        short[][][] touchAreas = {
                { { 32, 210, 52, 236, 0 }, { 62, 216, 82, 236, 1 }, { 92, 216, 112, 236, 2 },
                        { 122, 216, 142, 236, 3 }, { 152, 216, 172, 236, 4 }, { 182, 216, 202, 236, 5 },
                        { 80, 301, 160, 320, 6 }, { 200, 301, 240, 320, 7 } },
                { { 30, 245, 60, 265, 0 }, { 180, 245, 210, 265, 1 } } };
    }
}
