/*
 * Shows a two-squad match summary that the constructor builds once. The top holds each squad's
 * name, a score box filled from getSpent and an optional group-size icon. Below it is a bordered,
 * scrollable table of per-squad stats and the name of the higher-scoring best unit. Every value is
 * turned into a fixed string while building, so the screen shows the squads as they were then.
 * runLoop repaints about every 99 ms until handleKey sets finished on action 5 or 7; actions 12288
 * and 16384 scroll the table, and pointer presses are turned into the same action ids.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.Platform;

public final class MatchResultScreen extends Screen {

    /** Squad shown on the left. */
    private Squad leftPlayer;

    /** Squad shown on the right. */
    private Squad rightPlayer;

    /** Root panel of the screen. */
    private Panel panel;

    /** Handed to both squads when picking their best unit. */
    private TrackSet scoringRules;

    /** Table comparing the stats of both squads. */
    private Panel statsTable;

    /**
     * View handler that scrolls through the stats table as required by
     * limited space.
     */
    private ScrollPane2 statsScroll;

    /** Score boxes of the two squads. */
    private Panel[] scoreLabels;

    /**
     * Painted first in paint, so the root panel and the soft key bar draw over it.
     */
    private BackgroundView backdrop;
    /**
     * Painted last in paint; its key height is subtracted from the root panel's height on every
     * paint.
     */
    private SoftKeyBar commandBar;
    /** Colors to distinguish the two squads. */
    private Color[] playerColors;

    /** Scroll step, the height of the general font. */
    private int lineHeight;

    /**
     * Set by handleKey and polled by runLoop after every frame; runLoop clears it first, so the
     * screen can be run again.
     */
    private boolean finished;

    public MatchResultScreen(final Squad left, final Squad right,
            final TrackSet rules) {
        leftPlayer = left;
        rightPlayer = right;
        scoringRules = rules;
        backdrop = new BackgroundView();

        commandBar = new SoftKeyBar();
        // 5 is also one of the two actions handleKey treats as leaving the screen.
        commandBar.setKeys(-1, -1, 5);
        commandBar.setCenterMode(false);

        playerColors = new Color[] { Color.createColor(0x66aed5),
                Color.createColor(0x8f5ed8) };
        Fonts.select("font-general");
        lineHeight = Fonts.lineHeight();

        // One column and two rows: row 0 holds the squad header and row 1 the scrolling stats box;
        // panels here are addressed as setCell(column, row).
        panel = new Panel(1, 2);
        panel.setFixedSize(true);
        panel.setBorder(new DividerItem(4, 10, 0));

        panel.resetContentOffset(0, 0);
        final Panel statsHead = new Panel(2, 2);
        final Panel leftInfo = new Panel(2, 1);
        final Panel rightInfo = new Panel(2, 1);

        // Head row with squad name
        statsHead.setCell(0, 0, new TextItem(leftPlayer.getName(), "font-general"));
        statsHead.setCell(1, 0, new TextItem(rightPlayer.getName(), "font-general"));
        // Left-side cells get 33 and right-side cells 34, both here and in the two info panels
        // below.
        statsHead.setCellValue(0, 0, 33);
        statsHead.setCellValue(1, 0, 34);

        scoreLabels = new Panel[] { new Panel(1, 1), new Panel(1, 1) };
        // Fonts keeps one global selection, so this width is measured in the big numbers font. The
        // width of "000 " gives both score boxes room for three digits plus a space. font-general
        // is selected again before the table's column widths are measured.
        Fonts.select("font-big-numbers");
        final int width = Fonts.stringWidth("000 ");

        scoreLabels[0].fixColumnWidth(0, width);
        scoreLabels[0].setCell(0, 0, new TextItem(leftPlayer.getSpent() + "", "font-big-numbers"));
        scoreLabels[0].setBorder(new DividerItem(SkinRegistry.loader.get("scoreboard-skin.is"), 0,
                null, 0));
        scoreLabels[0].setCellBackground(0, 0, playerColors[0]);
        scoreLabels[0].setFixedSize(true);
        // The two info panels mirror each other: the left score sits in column 1 with its icon in
        // column 0, and the right score sits in column 0 with its icon in column 1. Each score
        // column is later fitted to its content.
        leftInfo.setCell(1, 0, scoreLabels[0]);

        scoreLabels[1].fixColumnWidth(0, width);
        scoreLabels[1].setCell(0, 0, new TextItem(rightPlayer.getSpent() + "", "font-big-numbers"));
        scoreLabels[1].setBorder(new DividerItem(SkinRegistry.loader.get("scoreboard-skin.is"), 0,
                null, 0));
        scoreLabels[1].setCellBackground(0, 0, playerColors[1]);
        scoreLabels[1].setFixedSize(true);
        rightInfo.setCell(0, 0, scoreLabels[1]);

        // Squad icons are only shown when their icon set is available
        if (SkinRegistry.dockedMenuSkin != null) {
            leftInfo.setCell(0, 0, new FrameView(SkinRegistry.dockedMenuSkin,
                    leftPlayer.getGroupSize()));
        }
        if (SkinRegistry.dockedMenuSkin != null) {
            rightInfo.setCell(1, 0, new FrameView(SkinRegistry.dockedMenuSkin,
                    rightPlayer.getGroupSize()));
        }
        leftInfo.fixColumnToContent(1);
        rightInfo.fixColumnToContent(0);
        leftInfo.setCellValue(0, 0, 33);
        rightInfo.setCellValue(1, 0, 34);
        leftInfo.setFixedSize(true);
        rightInfo.setFixedSize(true);

        statsHead.setCell(0, 1, leftInfo);
        statsHead.setCell(1, 1, rightInfo);
        statsHead.fixRowToContent(1);
        statsHead.setFixedSize(true);

        statsHead.setBorder(new DividerItem(4, 2, 2));

        panel.setCell(0, 0, statsHead);
        panel.fixRowToContent(0);

        // Three columns by eight rows: column 0 holds the left squad's values, column 1 the row
        // label and column 2 the right squad's values. Rows 0 to 5 are stats, row 6 is the
        // best-unit label and row 7 holds the winning unit's name in the middle.
        statsTable = new Panel(3, 8);
        statsTable.setBorder(new DividerItem(2, 5, 5));
        statsTable.setFixedSize(true);
        statsTable.setCell(1, 0, new TextItem(Strings.threePointsLabel, "font-general"));
        // Each stat cell shows two values joined by a slash, e.g. 90 points from 4 attempts shows
        // "30/4".
        statsTable.setCell(0, 0, new TextItem(leftPlayer.getThreePointPoints() / 3 + "/"
                + leftPlayer.getCount(), "font-general"));
        statsTable.setCellBackground(0, 0, playerColors[0]);
        statsTable.setCell(2, 0, new TextItem(rightPlayer.getThreePointPoints() / 3 + "/"
                + rightPlayer.getCount(), "font-general"));
        statsTable.setCellBackground(2, 0, playerColors[1]);
        statsTable.fixRowToContent(0);

        statsTable.setCell(1, 1, new TextItem(Strings.twoPointsLabel, "font-general"));
        // Two-point and dunk points are averaged with integer division, e.g. 7 and 4 give 5.
        statsTable.setCell(0, 1, new TextItem(((leftPlayer.getTwoPointPoints() + leftPlayer
                .getDunkPoints()) / 2 + "/")
                + (leftPlayer.getMisses() + leftPlayer.getPlayed()), "font-general"));
        statsTable.setCellBackground(0, 1, playerColors[0]);
        statsTable.setCell(2, 1, new TextItem(((rightPlayer.getTwoPointPoints() + rightPlayer
                .getDunkPoints()) / 2 + "/")
                + (rightPlayer.getMisses() + rightPlayer.getPlayed()), "font-general"));
        statsTable.setCellBackground(2, 1, playerColors[1]);
        statsTable.fixRowToContent(1);

        statsTable.setCell(1, 2, new TextItem(Strings.freeThrowsLabel, "font-general"));
        statsTable
                .setCell(0, 2, new TextItem((leftPlayer.getSpeed()) + "/"
                        + leftPlayer.getHits(), "font-general"));
        statsTable.setCellBackground(0, 2, playerColors[0]);
        statsTable.setCell(2, 2, new TextItem(rightPlayer.getSpeed() + "/"
                + rightPlayer.getHits(), "font-general"));
        statsTable.setCellBackground(2, 2, playerColors[1]);
        statsTable.fixRowToContent(2);

        statsTable.setCell(1, 3, new TextItem(Strings.reboundsLabel, "font-general"));
        // Single values are wrapped in spaces, which widens their colored cells by one space on
        // each side.
        statsTable.setCell(0, 3, new TextItem(" "
                + leftPlayer.getRebounds() + " ", "font-general"));
        statsTable.setCellBackground(0, 3, playerColors[0]);
        statsTable.setCell(2, 3, new TextItem(" "
                + rightPlayer.getRebounds() + " ", "font-general"));
        statsTable.setCellBackground(2, 3, playerColors[1]);
        statsTable.fixRowToContent(3);

        statsTable.setCell(1, 4, new TextItem(Strings.foulsLabel, "font-general"));
        statsTable.setCell(0, 4, new TextItem(" " + leftPlayer.getFouls() + " ", "font-general"));
        statsTable.setCellBackground(0, 4, playerColors[0]);
        statsTable.setCell(2, 4, new TextItem(" " + rightPlayer.getFouls() + " ", "font-general"));
        statsTable.setCellBackground(2, 4, playerColors[1]);
        statsTable.fixRowToContent(4);

        statsTable.setCell(1, 5, new TextItem(Strings.turnoversLabel, "font-general"));
        statsTable
                .setCell(0, 5, new TextItem(" " + leftPlayer.getCooldown() + " ", "font-general"));
        statsTable.setCellBackground(0, 5, playerColors[0]);
        statsTable.setCell(2, 5, new TextItem(" " + rightPlayer.getCooldown() + " ", "font-general"));
        statsTable.setCellBackground(2, 5, playerColors[1]);
        statsTable.fixRowToContent(5);

        statsTable.setCell(1, 6, new TextItem(Strings.bestUnitLabel, "font-general"));
        statsTable.fixRowToContent(6);

        // pickBestUnit yields an index that getUnitAt turns into a unit; both squads are judged by
        // the same scoring rules.
        final Car leftMVP = leftPlayer.getUnitAt(leftPlayer
                .pickBestUnit(scoringRules));
        final Car rightMVP = rightPlayer.getUnitAt(rightPlayer
                .pickBestUnit(scoringRules));
        // Ties go to the right squad: if both best units score 12, the right one's name is shown
        // in the right squad's color.
        if (leftMVP.getScore() > rightMVP.getScore()) {
            statsTable.setCell(1, 7, new TextItem(leftMVP.getName(), "font-general"));
            statsTable.setCellBackground(1, 7, playerColors[0]);
        } else {
            statsTable.setCell(1, 7, new TextItem(rightMVP.getName(), "font-general"));
            statsTable.setCellBackground(1, 7, playerColors[1]);
        }
        statsTable.fixRowToContent(7);

        Fonts.select("font-general");
        // The middle column gets at least a third of the smaller screen side,
        // but no more than what the two side columns leave free
        final int min = Math.min(GameView.width,
                GameView.height);
        final int colSize = min / 3;
        // The width of one space is added to each measured column as a margin.
        final int px = Fonts.charWidth(' ');

        final int sideSize = Math.max(statsTable.getColumnWidth(0), statsTable
                .getColumnWidth(2))
                + px;
        final int middleSize = statsTable.getColumnWidth(1) + px;

        // Take a 240 by 320 view: min is 240 and colSize is 80. With side columns of 50 and a
        // space 4 wide, sideSize is 54; a middle column of 60 gives 64. The width is min(240 -
        // 108, max(80, 64)) = 80.
        statsTable.fixColumnWidth(1, Math.min(min - (sideSize << 1),
                Math.max(colSize, middleSize)));

        statsTable.setAlignment(12);

        // handleKey scrolls the table through statsScroll, which is wrapped in a bordered
        // ScrollPane that fills row 1 of the root panel.
        statsScroll = new ScrollPane2();
        statsScroll.setContent(statsTable);
        statsScroll.setAlignment(12);
        statsScroll.setScrollSource(SkinRegistry.loader.get("scroll-bar-skin.is"), 0, -1);
        final ScrollPane box = new ScrollPane(statsScroll);
        box.setFixedSize(true);
        box.setBorder(new DividerItem(SkinRegistry.loader.get("generic-box-skin.is"), 0, null, 0));

        panel.setCell(0, 1, box);
    }

    /**
     * Blocks until the screen is left. Each pass requests a repaint, sleeps 99 ms and only then
     * checks finished, so at least one frame is drawn.
     */
    protected final void runLoop() {
        active = true;
        finished = false;

        while (true) {
            GameView.refresh();
            Platform.sleep(99L);
            if (finished) {
                break;
            }
        }
    }

    /**
     * Music is only stopped or started once runLoop has set active, so hiding or showing the
     * screen before that makes no sound change.
     */
    public final void onHide() {
        if (active) {
            Platform.stopMusic();
        }
    }

    /**
     * Restarts the looping theme when the screen is shown again while active.
     */
    public final void onShow() {
        if (active) {
            Platform.playMusic("theme-b.mid", true);
        }
    }

    public final void paint(final Graphics g) {
        backdrop.paint(g);
        // Resized on every paint to the view width and the view height minus the soft key bar, so
        // the layout follows any change in view size.
        panel.setSize(GameView.width,
                GameView.height - commandBar.getKeyHeight());
        panel.paint(g);
        commandBar.paint(g);
    }

    /**
     * Actions 5 and 7 end runLoop, 12288 scrolls the stats up and 16384 scrolls them down by one
     * general-font line, and any other id does nothing.
     */
    public final void handleKey(int actionId) {
        switch (actionId) {
        case 5:
        case 7:
            finished = true;
            return;

        case 12288:
            statsScroll.scrollUp(lineHeight);
            return;

        case 16384:
            statsScroll.scrollDown(lineHeight);
            break;

        default:
        }
    }

    public final void handlePointer(int rawX, int rawY) {
        // Soft keys take the press first
        handleKey(commandBar.hitsKey(rawX, rawY) ? commandBar.keyAt(rawX,
                rawY) : BackgroundView.tileFlags(rawY, false));
    }
}
