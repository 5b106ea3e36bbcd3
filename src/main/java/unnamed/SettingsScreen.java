/*
 * Full-screen report that shows a titled, scrollable list of label and amount rows read from
 * SaveData and waits for an exit key. The constructor builds a four-row menu Panel: the title in
 * row 0, an up-arrow slot in row 1, a ScrollPane2 wrapping the list in row 2 and a down-arrow slot
 * in row 3. Each paint sizes the menu, fits the list rows to their content and shows each arrow
 * only while the list can still scroll that way. runLoop refreshes until handleKey sets finished,
 * and handlePointer turns touches into the same key codes.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;

import javax.microedition.lcdui.Graphics;

public final class SettingsScreen extends Screen {

    private int focusIndex;
    private BackgroundView background;
    /**
     * Soft-key bar drawn along the bottom; paint subtracts its height from the menu's height.
     */
    private SoftKeyBar cursor;
    private Overlay overlay;
    private Panel menu;
    private Panel settingsList;
    private ScrollPane2 focus;
    private FrameView upArrow;
    private FrameView downArrow;
    private SpriteSheet arrows;
    /**
     * Height given to rows 1 and 3 while an arrow is shown, taken from the up-arrow frame.
     */
    private int arrowHeight;
    private Color overlayImage;
    /**
     * Set by handleKey to end runLoop.
     */
    private boolean finished;
    /**
     * Set once runLoop starts; until then onShow and onHide leave the music alone.
     */
    private boolean started;

    public SettingsScreen() {
        this.background = new BackgroundView();
        this.cursor = new SoftKeyBar();
        this.arrows = new SpriteSheet("direction-arrows.is");
        this.overlayImage = Color.createAlphaColor(1048335, 128);

        this.cursor.setCenterMode(false);
        this.cursor.setRightKey(2);
        this.overlay = new Overlay();

        // build settings panel
        this.menu = new Panel(1, 4);
        this.menu.setFixedSize(true);
        this.menu.setBorder(new DividerItem(4, 4, 0));
        this.menu.resetContentOffset(0, 0);

        // title row
        this.menu.setCell(0, 0, new Caption(Strings.reportTitle + " "
                + Formatter.getDay(SaveData.seedA) + "/" + Formatter.getMonth(SaveData.seedA)
                + " - " + Formatter.getDay(SaveData.seedB) + "/" + Formatter.getMonth(SaveData.seedB)));
        // Label cells get value 0x21 and amount cells 0x22, the same pair used on every list row
        // below.
        this.menu.setCellValue(0, 0, 0x21);
        this.menu.fixRowToContent(0);

        this.upArrow = new FrameView(this.arrows, 0);
        this.arrowHeight = this.upArrow.getPreferredHeight();

        // 26 rows: nine label and amount pairs in rows 0 to 17, net change in rows 19 and 20 and
        // balance in rows 22 and 23. Rows 18 and 21 are set to height 1 between the groups, and
        // rows 24 and 25 get no cell.
        this.settingsList = new Panel(1, 26);
        TextItem ct;
        String pos;

        ct = new TextItem(Strings.ticketsLabel, "font-general");
        this.settingsList.setCell(0, 0, ct);
        this.settingsList.setCellValue(0, 0, 0x21);
        // Amounts are stored in thousands and shown multiplied by 1000, so incomeA 25 shows as
        // 25000.
        ct = new TextItem(SaveData.incomeA * 1000 + "", "font-general");
        this.settingsList.setCell(0, 1, ct);
        this.settingsList.setCellValue(0, 1, 0x22);

        ct = new TextItem(Strings.tvRightsLabel, "font-general");
        this.settingsList.setCell(0, 2, ct);
        this.settingsList.setCellValue(0, 2, 0x21);
        ct = new TextItem(SaveData.incomeB * 1000 + "", "font-general");
        this.settingsList.setCell(0, 3, ct);
        this.settingsList.setCellValue(0, 3, 0x22);

        ct = new TextItem(Strings.sponsorsLabel, "font-general");
        this.settingsList.setCell(0, 4, ct);
        this.settingsList.setCellValue(0, 4, 0x21);
        ct = new TextItem(SaveData.bonusC * 1000 + "", "font-general");
        this.settingsList.setCell(0, 5, ct);
        this.settingsList.setCellValue(0, 5, 0x22);

        ct = new TextItem(Strings.prizesLabel, "font-general");
        this.settingsList.setCell(0, 6, ct);
        this.settingsList.setCellValue(0, 6, 0x21);
        ct = new TextItem(SaveData.bonusD * 1000 + "", "font-general");
        this.settingsList.setCell(0, 7, ct);
        this.settingsList.setCellValue(0, 7, 0x22);

        ct = new TextItem(Strings.salesLabel, "font-general");
        this.settingsList.setCell(0, 8, ct);
        this.settingsList.setCellValue(0, 8, 0x21);
        ct = new TextItem(SaveData.totalGain * 1000 + "", "font-general");
        this.settingsList.setCell(0, 9, ct);
        this.settingsList.setCellValue(0, 9, 0x22);

        ct = new TextItem(Strings.wagesLabel, "font-general");
        this.settingsList.setCell(0, 10, ct);
        this.settingsList.setCellValue(0, 10, 0x21);
        // Cost rows get a leading minus only when the stored value is positive: 3 shows as -3000,
        // 0 shows as 0, and a negative value shows its own sign.
        pos = SaveData.totalUpkeep > 0 ? "-" : "";
        ct = new TextItem(pos + SaveData.totalUpkeep * 1000, "font-general");
        this.settingsList.setCell(0, 11, ct);
        this.settingsList.setCellValue(0, 11, 0x22);

        ct = new TextItem(Strings.arenaLabel, "font-general");
        this.settingsList.setCell(0, 12, ct);
        this.settingsList.setCellValue(0, 12, 0x21);
        pos = SaveData.fineA > 0 ? "-" : "";
        ct = new TextItem(pos + SaveData.fineA * 1000, "font-general");
        this.settingsList.setCell(0, 13, ct);
        this.settingsList.setCellValue(0, 13, 0x22);

        ct = new TextItem(Strings.signingsLabel, "font-general");
        this.settingsList.setCell(0, 14, ct);
        this.settingsList.setCellValue(0, 14, 0x21);
        pos = SaveData.hireCost > 0 ? "-" : "";
        ct = new TextItem(pos + SaveData.hireCost * 1000, "font-general");
        this.settingsList.setCell(0, 15, ct);
        this.settingsList.setCellValue(0, 15, 0x22);

        ct = new TextItem(Strings.finesLabel, "font-general");
        this.settingsList.setCell(0, 16, ct);
        this.settingsList.setCellValue(0, 16, 0x21);
        pos = SaveData.fineB > 0 ? "-" : "";
        ct = new TextItem(pos + SaveData.fineB * 1000, "font-general");
        this.settingsList.setCell(0, 17, ct);
        this.settingsList.setCellValue(0, 17, 0x22);

        this.settingsList.setRowHeight(18, 1);
        ct = new TextItem(Strings.netChangeLabel, "font-general");
        this.settingsList.setCell(0, 19, ct);
        this.settingsList.setCellValue(0, 19, 0x21);
        ct = new TextItem(SaveData.netChange * 1000 + "", "font-general");
        this.settingsList.setCell(0, 20, ct);
        this.settingsList.setCellValue(0, 20, 0x22);

        this.settingsList.setRowHeight(21, 1);
        ct = new TextItem(Strings.balanceLabel, "font-general");
        this.settingsList.setCell(0, 22, ct);
        this.settingsList.setCellValue(0, 22, 0x21);
        ct = new TextItem(SaveData.balance * 1000 + "", "font-general");
        this.settingsList.setCell(0, 23, ct);
        this.settingsList.setCellValue(0, 23, 0x22);

        // Only the balance amount cell gets the overlay colour built at the start of the
        // constructor as its background.
        this.settingsList.setCellBackground(0, 23, this.overlayImage);
        this.settingsList.fixColumnToContent(0);
        this.settingsList.setFixedSize(true);
        this.settingsList.setBorder(new DividerItem(1, 1, 1, 6908265, 6908265, null));

        this.focus = new ScrollPane2(this.settingsList);
        // The font is selected first so that lineHeight reports its line height, which becomes the
        // list's scroll step.
        Fonts.select("font-general");
        this.focus.setScrollStep(Fonts.lineHeight());
        this.settingsList.setAlignment(12);
        this.menu.setCell(0, 2, this.focus);

        // Gives the list a screen-sized size before the first paint; paint later fits each row to
        // its content.
        this.settingsList.setSize(GameView.width, GameView.height);
        this.downArrow = new FrameView(this.arrows, 2);
        this.focusIndex = 0;
    }

    protected final void runLoop() {
        started = true;
        this.finished = false;

        do {
            GameView.refresh();
            // Repaints about every 99 ms until handleKey sets finished.
            Platform.sleep(99L);
        } while (!this.finished);
    }

    public final void onHide() {
        if (started) {
            Platform.stopMusic();
        }
    }

    public final void onShow() {
        if (started) {
            Platform.playMusic("theme-b.mid", true);
        }
    }

    public final void paint(Graphics g) {
        this.background.paint(g);

        int bottomH = this.cursor.getBarHeight();
        // Leaves room below the menu for the soft-key bar.
        this.menu.setSize(GameView.width, GameView.height - bottomH);

        int itemCount = this.settingsList.getRows();
        // Fits every list row to its content on each paint.
        for (int i = 0; i < itemCount; i++) {
            this.settingsList.fixRowToContent(i);
        }

        // While the list overflows, each arrow row gets arrowHeight and its arrow only when
        // scrolling is still possible in that direction. At the top, row 1 has height 0 and an
        // empty cell; at the bottom, row 3 does the same.
        if (this.focus.needsVerticalScroll()) {
            boolean atTop = this.focus.isAtTop();
            boolean atBottom = this.focus.isAtBottom();
            this.menu.setRowHeight(1, atTop ? 0 : this.arrowHeight);
            this.menu.setRowHeight(3, atBottom ? 0 : this.arrowHeight);
            this.menu.setCell(0, 1, atTop ? (Widget) null : this.upArrow);
            this.menu.setCell(0, 3, atBottom ? (Widget) null : this.downArrow);
        } else {
            // Without overflow both arrow cells are emptied and their rows fitted to that empty
            // content.
            this.menu.setCell(0, 1, (Widget) null);
            this.menu.setCell(0, 3, (Widget) null);
            this.menu.fixRowToContent(1);
            this.menu.fixRowToContent(3);
        }

        this.menu.paint(g);
        this.cursor.paint(g);
    }

    /**
     * Codes 5 and 7 end the screen, and 12288 and 16384 page the list up and down. Any other code,
     * including 0 from a touch that matched nothing, is ignored.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case 5:
            case 7:
                this.finished = true;
                break;
            case 12288:
                this.focus.pageUp();
                break;
            case 16384:
                this.focus.pageDown();
                break;
        }
    }

    public final void handlePointer(int x, int y) {
        int navKey = 0;

        int labelY = this.menu.getRowY(1);
        int labelHeight = this.menu.getRowHeight(1);
        // The touch band spans from one row-height above arrow row 1 to two row-heights below its
        // top. A row at y 40 with height 10 accepts y 31 to 59; there the left third yields 4096,
        // the right third 8192 and the middle nothing.
        if (y > labelY - labelHeight && y < labelY + (labelHeight << 1)) {
            if (x < GameView.width / 3) {
                navKey = 4096;
            } else if (x > (GameView.width << 1) / 3) {
                navKey = 8192;
            }
        }

        // Falls back to the soft-key bar and then to BackgroundView.tileFlags for the touched y,
        // stopping at the first non-zero code.
        if (navKey == 0) {
            navKey = this.cursor.keyAt(x, y);
        }
        if (navKey == 0) {
            navKey = BackgroundView.tileFlags(y, false);
        }

        this.handleKey(navKey);
    }
}
