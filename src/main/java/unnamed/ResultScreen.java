/*
 * Builds a screen for a Squad with a title and a scrolling panel that lists the cars placed in
 * slots, then the remaining available cars, above a soft-key bar. runLoop redraws about every 99
 * ms until handleKey sets finished, and getResult then gives 1 or 0. The mode picks the title, the
 * menu text, the soft keys and which extra keys may close the screen. Music is started or stopped
 * on show and hide only once runLoop has begun.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;

public final class ResultScreen extends Screen {

    private Squad session;
    private Panel root;
    private ScrollPane2 scrollPane;
    private int mode;
    private BackgroundView background = new BackgroundView();
    private SoftKeyBar menu = new SoftKeyBar();
    /**
     * 1 from keys 5 or 7, or from 8192 in mode 0; 0 from key 6, or from 4096 in mode 1; stays 0 if
     * the screen never finishes.
     */
    private int result;
    private boolean finished;
    private TrackSet options;
    /**
     * Set when runLoop starts and not cleared in this class.
     */
    private boolean running;

    public ResultScreen(Squad team, int mode, TrackSet options) {
        this.session = team;
        this.mode = mode;
        this.options = options;
        // Panels take columns then rows: here one column holding the title row and the scroll pane
        // row.
        this.root = new Panel(1, 2);
        this.root.setFixedSize(true);
        this.root.setBorder(new DividerItem(4, 10, 0));
        this.root.resetContentOffset(0, 0);

        String title = new StringBuffer().append((this.mode == 0) ? Strings.FIRST_MODE : Strings.SECOND_MODE)
                .append(' ').append(this.session.getName()).toString();
        this.root.setCell(0, 0, new Caption(title, "font-general"));
        this.root.setCellValue(0, 0, 33);
        this.root.fixRowToContent(0);

        int[] slots = this.session.getSlots();
        // Computed once for all units; the slot loop then strips every slotted index from it.
        int[] available = this.session.findAvailable(this.options);

        Panel panel;
        (panel = new Panel(1, 4)).setBorder(new DividerItem(2, 5, 0));

        panel.setCell(0, 0, new TextItem(Strings.STARTERS_HEADER, "font-general"));
        panel.setCellBackground(0, 0, Color.createColor(0x5533ff));

        // Column 0 holds each slot's label text, column 1 the car name.
        Panel slotPanel = new Panel(2, slots.length);

        Car car;
        int i;
        for (i = 0; i < slots.length; ++i) {
            car = this.session.getUnitAt(slots[i]);
            slotPanel.setCell(0, i, new TextItem(GameText.texts[i + 153], "font-general"));
            slotPanel.setCell(1, i, new TextItem(car.getName(), "font-general"));
            slotPanel.fixRowToContent(i);
            // units already placed in a slot are not listed as available
            available = Squad.removeIndex(available, slots[i]);
        }

        slotPanel.setFixedSize(true);
        slotPanel.fixColumnToContent(0);
        panel.setCell(0, 1, slotPanel);

        panel.setCell(0, 2, new TextItem(Strings.BENCH_HEADER, "font-general"));
        panel.setCellBackground(0, 2, Color.createColor(0x696969));

        Panel availablePanel = new Panel(2, available.length);

        for (i = 0; i < available.length; ++i) {
            car = this.session.getUnitAt(available[i]);
            // The label is chosen by the car's formation value instead of by position.
            availablePanel.setCell(0, i, new TextItem(GameText.texts[152 + car.getFormation()], "font-general"));
            availablePanel.setCell(1, i, new TextItem(car.getName(), "font-general"));
            availablePanel.fixRowToContent(i);
        }

        availablePanel.setFixedSize(true);
        availablePanel.fixColumnToContent(0);
        panel.setCell(0, 3, availablePanel);

        // Sizes the four rows: starters header, slot panel, bench header and available panel.
        for (i = 0; i < 4; ++i) {
            panel.fixRowToContent(i);
        }

        panel.setFixedSize(true);
        panel.setAlignment(12);
        this.scrollPane = new ScrollPane2(panel);
        this.scrollPane.setFixedSize(true);
        this.scrollPane.setScrollSource(SkinRegistry.loader.get("scroll-bar-skin.is"), 0, -1);
        this.root.setCell(0, 1, this.scrollPane);
        this.root.setCellValue(0, 1, 12);
        this.menu.setText((this.mode == 0) ? Strings.MENU_FIRST : Strings.MENU_SECOND);
        // scroll by one line of the general font
        Fonts.select("font-general");
        this.scrollPane.setScrollStep(Fonts.lineHeight());
    }

    public final int getResult() {
        return result;
    }

    protected final void runLoop() {
        running = true;
        finished = false;

        if (mode == 0) {
            // The right key 5 maps to result 1 in handleKey.
            menu.setLeftKey(-1);
            menu.setRightKey(5);
        } else {
            menu.setLeftKey(4);
            menu.setRightKey(2);
        }

        // The loop only waits and redraws; it ends when handleKey sets finished.
        do {
            GameView.refresh();
            Platform.sleep(99L);
        } while (finished == false);
    }

    public final void onHide() {
        if (running) {
            Platform.stopMusic();
        }
    }

    public final void onShow() {
        if (running) {
            Platform.playMusic("theme-b.mid", true);
        }
    }

    public final void paint(Graphics graphics) {
        this.background.paint(graphics);
        // Resized on every paint so the panel fills the screen above the soft-key bar.
        this.root.setSize(GameView.width, GameView.height - this.menu.getKeyHeight());
        this.root.paint(graphics);
        this.menu.paint(graphics);
    }

    public final void handleKey(int key) {
        switch (key) {
            case 5:
            case 7:
                this.result = 1;
                this.finished = true;
                break;
            case 6:
                this.result = 0;
                this.finished = true;
                break;
            // This key closes the screen only in mode 1, and 8192 only in mode 0, each with that
            // mode's own result.
            case 4096:
                if (mode == 1) {
                    this.result = 0;
                    this.finished = true;
                }
                break;
            case 8192:
                if (mode == 0) {
                    this.result = 1;
                    this.finished = true;
                }
                break;
            // Page keys only scroll and never finish the screen.
            case 12288:
                this.scrollPane.pageUp();
                break;
            case 16384:
                this.scrollPane.pageDown();
                break;
        }
    }

    // a pointer press on a soft key acts as that key, elsewhere it is mapped from its vertical position
    public final void handlePointer(int x, int y) {
        handleKey(menu.hitsKey(x, y) ? menu.keyAt(x, y) : BackgroundView.tileFlags(y, false));
    }
}
