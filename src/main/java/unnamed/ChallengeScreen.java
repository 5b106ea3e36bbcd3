/*
 * Shows a scrollable table of challenge rows, each with a name, an amount and a points total, and
 * lets the player add a row to the saved slots. The constructor fills the slots table from
 * SaveData or with random values. runLoop then builds the widget layout and polls for add requests
 * queued by handleKey, and paint draws the layout only once gameState is 1. handleKey and
 * handlePointer reach the loop only through the pendingCheck, selectedSlot and finished fields.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Randomizer;
import javax.microedition.lcdui.Graphics;

public final class ChallengeScreen extends Screen {
    /**
     * Two more rows than SaveData has slots, so the last two rows are never copied from SaveData
     * and always get random values.
     */
    private static final int cellCount = SaveData.slotCount + 2;
    private BackgroundView background;
    private SoftKeyBar keyHandler;
    private Overlay messageBox;
    private Caption titleLabel; // title object
    /**
     * 0 until runLoop has built mainLayout and again after the loop ends; 1 while the layout
     * exists and keys, pointer and painting act on it.
     */
    private int gameState;
    private Panel mainLayout; // vertical layout
    private OptionSelector listBox;
    private ScrollPane2 scrollBar;
    private DividerItem selector;
    /**
     * True while runLoop is inside tryAddSlot, so paint draws the overlay in place of the soft key
     * bar.
     */
    private boolean checking;
    private boolean finished;
    private int pickedAmount;
    private int pickedValue;
    private int pickedName;
    /**
     * One row per list entry: [0] amount, [1] value, [2] index into Catalog.sportNames.
     */
    private int[][] slots;
    private int round;
    private int maxRounds;
    /**
     * Set by handleKey and cleared by runLoop, which does the save work itself.
     */
    private boolean pendingCheck;
    /**
     * List order of the row to add; -1 until a select key is pressed.
     */
    private int selectedSlot;
    private Panel[] rows;
    private boolean running;

    /**
     * played is the current round and rounds the total; both only steer how high a random row's
     * value may be.
     */
    public ChallengeScreen(final Squad squad, int played, int rounds) {
        super();
        round = played;
        maxRounds = rounds;
        background = new BackgroundView();
        keyHandler = new SoftKeyBar();
        messageBox = new Overlay();
        titleLabel = new Caption(Strings.SPONSORS_TITLE);
        scrollBar = null;

        // Setup local data map
        slots = new int[cellCount][3];
        // -1 marks a name not yet chosen.
        for (int i = 0; i < cellCount; i++) {
            slots[i][2] = -1;
        }

        for (int i = 0; i < cellCount; i++) {
            // A saved slot whose value is above -1 is reused as it is; otherwise the row is filled
            // with random values.
            if (i < SaveData.slotCount && SaveData.slots[i][1] > -1) {
                slots[i][0] = SaveData.slots[i][0];
                slots[i][1] = SaveData.slots[i][1];
                slots[i][2] = SaveData.slots[i][2];
                continue;
            }

            // Pick random values

            pickedAmount = Randomizer.between(2, 4);

            // Value tiers fall as rounds pass: round 0 uses between(4, 5), rounds 1 to 4 use
            // between(3, 4), then between(2, 3) until half of maxRounds, else between(1, 2). For
            // example maxRounds 20 and round 7 take the between(2, 3) branch, while maxRounds 8
            // and round 5 already take between(1, 2).
            if (round == 0) {
                pickedValue = Randomizer.between(4, 5);
            } else if (round < 5) {
                pickedValue = Randomizer.between(3, 4);
            } else if (round < maxRounds / 2) {
                pickedValue = Randomizer.between(2, 3);
            } else {
                pickedValue = Randomizer.between(1, 2);
            }

            // Skip names already used by earlier slots

            int thisIndex = i;
            final int[] names = new int[cellCount];
            for (int j = 0; j < cellCount; j++) {
                names[j] = slots[j][2];
            }

            // Draws again while the name matches any earlier row. It ends only if sportNames holds
            // more names than the earlier rows have taken, and rows after i are not compared.
            boolean found;
            do {
                found = true;
                pickedName = Randomizer.between(0, Catalog.sportNames.length - 1);
                for (int j = 0; j < thisIndex && found; j++) {
                    if (pickedName == names[j]) {
                        found = false;
                    }
                }
            } while (found == false);

            slots[i][0] = pickedAmount;
            slots[i][1] = pickedValue;
            slots[i][2] = pickedName;
        }

        pendingCheck = false;
        selectedSlot = -1;

        keyHandler.setCenterMode(false);

        // Painting of the layout stays off until runLoop has built it.
        gameState = 0;
    }

    protected final void runLoop() {
        keyHandler.setKeys(14, -1, 2);

        // Layout
        final ProgressWatcherThread watcher = new ProgressWatcherThread(500);
        watcher.start();
        try {
            // One column, three rows: title, header and the scrolling list.
            mainLayout = new Panel(1, 3);
            mainLayout.setFixedSize(true);

            mainLayout.setBorder(new DividerItem(4, 10, 0));

            mainLayout.resetContentOffset(0, 0);
            mainLayout.setCell(0, 0, titleLabel);
            mainLayout.fixRowToContent(0);

            // Main list
            rows = new Panel[cellCount];
            Fonts.select("font-general");
            // Each fixed column is as wide as the larger of a sample string and its header text,
            // so rows and header share widths; points get room for seven digits.
            int col1Width = Fonts.stringWidth("XXX");
            col1Width = Math.max(col1Width, Fonts.stringWidth(Strings.HEADER_NAME));
            int col2Width = Fonts.stringWidth("888");
            col2Width = Math.max(col2Width, Fonts.stringWidth(Strings.HEADER_AMOUNT));
            int col3Width = Fonts.stringWidth("8888888");
            col3Width = Math.max(col3Width, Fonts.stringWidth(Strings.HEADER_POINTS));

            for (int i = 0; i < cellCount; i++) {
                final Panel thisCell = rows[i] = new Panel(4, 1);
                String info = "";
                // X marks a row already held in SaveData.
                if (i < SaveData.slotCount && SaveData.slots[i][1] > -1) {
                    info = "X";
                }
                thisCell.setCell(0, 0, new TextItem(info, "font-general"));
                thisCell.setCell(1, 0, new TextItem(Catalog.sportNames[slots[i][2]], "font-general"));
                thisCell.setCell(2, 0, new TextItem("" + slots[i][0], "font-general"));
                // Points are value * 1000 * amount; for example value 3 and amount 4 show 12000.
                thisCell.setCell(3, 0, new TextItem("" + slots[i][1] * 1000 * slots[i][0], "font-general"));

                thisCell.fixColumnWidth(0, col1Width);
                thisCell.fixColumnWidth(2, col2Width);
                thisCell.fixColumnWidth(3, col3Width);
                thisCell.setCellValue(1, 0, 33);
                thisCell.setCellValue(3, 0, 34);
                thisCell.setFixedSize(true);
            }

            listBox = new OptionSelector(rows);
            listBox.setFixedSize(true);

            selector = new DividerItem(SkinRegistry.loader.get("hollow-selector-skin.is"), 0, null, 0);
            listBox.setPadding(selector);
            listBox.setAlignment(12);

            scrollBar = new ScrollPane2(listBox);
            scrollBar.setFixedSize(true);
            scrollBar.setScrollSource(SkinRegistry.loader.get("scroll-bar-skin.is"), 0, -1);
            mainLayout.setCell(0, 2, scrollBar);

            // Header row
            final Panel titlePane = new Panel(4, 1);
            titlePane.setCell(1, 0, new TextItem(Strings.HEADER_NAME, "font-general"));
            titlePane.setCell(2, 0, new TextItem(Strings.HEADER_AMOUNT, "font-general"));
            titlePane.setCell(3, 0, new TextItem(Strings.HEADER_POINTS, "font-general"));

            // The list pads each row with the selector's left and right edges, so the header's
            // outer columns add those widths to line up with the rows below.
            titlePane.fixColumnWidth(0, selector.getLeft() + rows[0].getColumnWidth(0));
            titlePane.fixColumnWidth(2, rows[0].getColumnWidth(2));
            titlePane.fixColumnWidth(3, selector.getRight() + rows[0].getColumnWidth(3));

            titlePane.setCellValue(1, 0, 33);
            titlePane.setCellValue(3, 0, 34);
            titlePane.setFixedSize(true);
            mainLayout.setCell(0, 1, titlePane);
            mainLayout.fixRowToContent(0);
            mainLayout.fixRowToContent(1);
        } finally {
            watcher.requestStop();
        }
        // Set only after the layout exists, so paint does not draw a half-built mainLayout.
        gameState = 1;

        // Main loop
        running = true;
        finished = false;
        do {
            // Apply changes on loop
            if (pendingCheck) {
                pendingCheck = false;
                checking = true;

                boolean success;
                // Values are narrowed to short for SaveData; on failure nothing on screen changes.
                success = SaveData.tryAddSlot((short) slots[selectedSlot][0], (short) slots[selectedSlot][1], (short) slots[selectedSlot][2]);

                /* Apply visual change */
                if (success) {
                    TextView.showWithLabel(null, Strings.CHALLENGE_ADDED_MESSAGE);
                    rows[selectedSlot].setCell(0, 0, new TextItem("X", "font-general"));
                }
                checking = false;
            }

            GameView.flushRepaint();
            // Repaints, then waits 99 ms each pass, so a queued add or exit is seen on the next
            // pass.
            Platform.sleep(99L);
        } while (!finished);

        gameState = 0;
        running = false;
    }

    /**
     * Music is stopped or started only while the loop is running.
     */
    public final void onHide() {
        if (running) {
            Platform.stopMusic();
        }
    }

    public final void onShow() {
        if (running) {
            Platform.playMusic("theme-a.mid", true);
        }
    }

    public final void paint(final Graphics g) {
        background.paint(g);

        final int width = GameView.width;
        // Keeps the soft key bar's height clear at the bottom.
        final int height = GameView.height - keyHandler.getKeyHeight();

        if (gameState == 1) {
            // Paint here

            mainLayout.setSize(width, height);
            // The header row is refitted each frame after the new size is set.
            mainLayout.fixRowToContent(1);
            mainLayout.paint(g);
        }

        if (checking) {
            Overlay.paint(g);
        } else {
            keyHandler.paint(g);
        }
    }

    public final void handleKey(final int keyID) {
        if (gameState == 1) {
            switch (keyID) {
                // Keys 5 and 6 queue the highlighted row for adding; the work happens in runLoop.
                case 5:
                case 6:
                    selectedSlot = listBox.getSelectedOrder();
                    pendingCheck = true;
                    break;
                // Key 7 lets runLoop leave its loop.
                case 7:
                    finished = true;
                    break;
                case 12288: // scroll up
                    listBox.movePrevious(false);
                    // Recentres the scroll view on the new selection.
                    scrollBar.scrollToCenter(listBox.getSelectedOffset());
                    break;
                case 16384: // scroll down
                    listBox.moveNext(false);
                    scrollBar.scrollToCenter(listBox.getSelectedOffset());
                    break;
            }
        }
    }

    public final void onKeyRelease(int keyID) {
    }

    /**
     * Soft keys are checked first. In the list state, taps on the right eighth scroll, and taps on
     * a row only move the selection without adding it.
     */
    public final void handlePointer(final int x, final int y) {
        if (keyHandler.hitsKey(x, y)) {
            handleKey(keyHandler.keyAt(x, y));
            return;
        }

        if (gameState == 1) {
            int action;
            if ((action = keyHandler.keyAt(x, y)) != 0) {
                handleKey(action);
                return;
            }

            // Check scroll bar
            if (scrollBar.needsVerticalScroll() && x > GameView.width * 7 / 8) {
                handleKey((y < GameView.halfHeight) ? 12288 : 16384);
            } else {
                // Check list box
                final int offset = mainLayout.getRowY(2);
                final int len = mainLayout.getRowHeight(2);

                // Row range
                if (y <= offset || y >= (offset + len)) {
                    return;
                }

                final int order = listBox.indexAt(x, y);
                // Item range
                if (order < 0) {
                    return;
                }

                // Screen Y of the hit row's top: its offset in the list, plus the list row's top,
                // plus the current scroll offset. Rows whose top lies outside the list area are
                // ignored.
                final int targetY = listBox.itemOffset(order) + offset + listBox.getOffsetY();

                if (targetY <= offset || targetY >= (offset + len)) {
                    return;
                }

                // Select item
                listBox.select(order);
            }
        }
    }
}
