package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.Engine;
import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.Stage;

/**
 * Result screen comparing two squads side by side: scores in the head row and a scrolling stats
 * table below, each value tinted in its squad's color.
 */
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

    private BackgroundView backdrop;
    private SoftKeyBar commandBar;
    /** Colors to distinguish the two squads. */
    private Color[] playerColors;

    /** Scroll step, the height of the general font. */
    private int lineHeight;

    private boolean finished;

    public MatchResultScreen(final Squad left, final Squad right,
            final TrackSet rules) {
        leftPlayer = left;
        rightPlayer = right;
        scoringRules = rules;
        backdrop = new BackgroundView();

        commandBar = new SoftKeyBar();
        commandBar.setKeys(-1, -1, 5);
        commandBar.setCenterMode(false);

        playerColors = new Color[] { Color.solid(0x66aed5),
                Color.solid(0x8f5ed8) };
        Fonts.use("font-general");
        lineHeight = Fonts.height();

        panel = new Panel(1, 2);
        panel.setEnabled(true);
        panel.setBorder(new DividerItem(4, 10, 0));

        panel.setPosition(0, 0);
        final Panel statsHead = new Panel(2, 2);
        final Panel leftInfo = new Panel(2, 1);
        final Panel rightInfo = new Panel(2, 1);

        // Head row with squad name
        statsHead.setItem(0, 0, new TextItem(leftPlayer.getName(), "font-general"));
        statsHead.setItem(1, 0, new TextItem(rightPlayer.getName(), "font-general"));
        statsHead.setAlignment(0, 0, 33);
        statsHead.setAlignment(1, 0, 34);

        scoreLabels = new Panel[] { new Panel(1, 1), new Panel(1, 1) };
        Fonts.use("font-big-numbers");
        // Both score boxes share the width of "000 " in the big-number font so three-digit scores
        // fit and the boxes match.
        final int width = Fonts.stringWidth("000 ");

        scoreLabels[0].setColumnWidth(0, width);
        scoreLabels[0].setItem(0, 0, new TextItem(leftPlayer.getSpent() + "", "font-big-numbers"));
        scoreLabels[0].setBorder(new DividerItem(SkinRegistry.loader.load("scoreboard-skin.is"), 0,
                null, 0));
        scoreLabels[0].setCellColor(0, 0, playerColors[0]);
        scoreLabels[0].setEnabled(true);
        leftInfo.setItem(1, 0, scoreLabels[0]);

        scoreLabels[1].setColumnWidth(0, width);
        scoreLabels[1].setItem(0, 0, new TextItem(rightPlayer.getSpent() + "", "font-big-numbers"));
        scoreLabels[1].setBorder(new DividerItem(SkinRegistry.loader.load("scoreboard-skin.is"), 0,
                null, 0));
        scoreLabels[1].setCellColor(0, 0, playerColors[1]);
        scoreLabels[1].setEnabled(true);
        rightInfo.setItem(0, 0, scoreLabels[1]);

        // Squad icons are only shown when their icon set is available
        if (SkinRegistry.dockedMenuSkin != null) {
            leftInfo.setItem(0, 0, new FrameView(SkinRegistry.dockedMenuSkin,
                    leftPlayer.getGroupSize()));
        }
        if (SkinRegistry.dockedMenuSkin != null) {
            rightInfo.setItem(1, 0, new FrameView(SkinRegistry.dockedMenuSkin,
                    rightPlayer.getGroupSize()));
        }
        // Left squad has icon then score, right squad score then icon, so scores sit toward the
        // middle and icons toward the edges.
        leftInfo.setStretchColumn(1);
        rightInfo.setStretchColumn(0);
        leftInfo.setAlignment(0, 0, 33);
        rightInfo.setAlignment(1, 0, 34);
        leftInfo.setEnabled(true);
        rightInfo.setEnabled(true);

        statsHead.setItem(0, 1, leftInfo);
        statsHead.setItem(1, 1, rightInfo);
        statsHead.layoutRow(1);
        statsHead.setEnabled(true);

        statsHead.setBorder(new DividerItem(4, 2, 2));

        panel.setItem(0, 0, statsHead);
        panel.layoutRow(0);

        statsTable = new Panel(3, 8);
        statsTable.setBorder(new DividerItem(2, 5, 5));
        statsTable.setEnabled(true);
        statsTable.setItem(1, 0, new TextItem(Strings.powerLabel, "font-general"));
        // Each stat cell shows two values joined by a slash, e.g. power 90 with 4 kills shows
        // "30/4".
        statsTable.setItem(0, 0, new TextItem(leftPlayer.getPower() / 3 + "/"
                + leftPlayer.getKills(), "font-general"));
        statsTable.setCellColor(0, 0, playerColors[0]);
        statsTable.setItem(2, 0, new TextItem(rightPlayer.getPower() / 3 + "/"
                + rightPlayer.getKills(), "font-general"));
        statsTable.setCellColor(2, 0, playerColors[1]);
        statsTable.layoutRow(0);

        statsTable.setItem(1, 1, new TextItem(Strings.rangeLabel, "font-general"));
        // Range and defense are averaged with integer division, e.g. 7 and 4 give 5.
        statsTable.setItem(0, 1, new TextItem(((leftPlayer.getRange() + leftPlayer
                .getDefense()) / 2 + "/")
                + (leftPlayer.getMisses() + leftPlayer.getPlayed()), "font-general"));
        statsTable.setCellColor(0, 1, playerColors[0]);
        statsTable.setItem(2, 1, new TextItem(((rightPlayer.getRange() + rightPlayer
                .getDefense()) / 2 + "/")
                + (rightPlayer.getMisses() + rightPlayer.getPlayed()), "font-general"));
        statsTable.setCellColor(2, 1, playerColors[1]);
        statsTable.layoutRow(1);

        statsTable.setItem(1, 2, new TextItem(Strings.speedLabel, "font-general"));
        statsTable
                .setItem(0, 2, new TextItem((leftPlayer.getSpeed()) + "/"
                        + leftPlayer.getHits(), "font-general"));
        statsTable.setCellColor(0, 2, playerColors[0]);
        statsTable.setItem(2, 2, new TextItem(rightPlayer.getSpeed() + "/"
                + rightPlayer.getHits(), "font-general"));
        statsTable.setCellColor(2, 2, playerColors[1]);
        statsTable.layoutRow(2);

        statsTable.setItem(1, 3, new TextItem(Strings.bonusLabel, "font-general"));
        // Single-value cells are padded with spaces to roughly the visual width of the slash
        // cells.
        statsTable.setItem(0, 3, new TextItem(" "
                + (leftPlayer.getBonus() + leftPlayer.getLevel()) + " ", "font-general"));
        statsTable.setCellColor(0, 3, playerColors[0]);
        statsTable.setItem(2, 3, new TextItem(" "
                + (rightPlayer.getBonus() + rightPlayer.getLevel()) + " ", "font-general"));
        statsTable.setCellColor(2, 3, playerColors[1]);
        statsTable.layoutRow(3);

        statsTable.setItem(1, 4, new TextItem(Strings.woundsLabel, "font-general"));
        statsTable.setItem(0, 4, new TextItem(" " + leftPlayer.getWounds() + " ", "font-general"));
        statsTable.setCellColor(0, 4, playerColors[0]);
        statsTable.setItem(2, 4, new TextItem(" " + rightPlayer.getWounds() + " ", "font-general"));
        statsTable.setCellColor(2, 4, playerColors[1]);
        statsTable.layoutRow(4);

        statsTable.setItem(1, 5, new TextItem(Strings.cooldownLabel, "font-general"));
        statsTable
                .setItem(0, 5, new TextItem(" " + leftPlayer.getCooldown() + " ", "font-general"));
        statsTable.setCellColor(0, 5, playerColors[0]);
        statsTable.setItem(2, 5, new TextItem(" " + rightPlayer.getCooldown() + " ", "font-general"));
        statsTable.setCellColor(2, 5, playerColors[1]);
        statsTable.layoutRow(5);

        statsTable.setItem(1, 6, new TextItem(Strings.bestUnitLabel, "font-general"));
        statsTable.layoutRow(6);

        // Both squads pick their best unit by the same rules; pickBestUnit must return a valid
        // index, as the result is used without a check.
        final Car leftMVP = leftPlayer.getUnitAt(leftPlayer
                .pickBestUnit(scoringRules));
        final Car rightMVP = rightPlayer.getUnitAt(rightPlayer
                .pickBestUnit(scoringRules));
        // On equal scores the right squad's unit is shown.
        if (leftMVP.getScore() > rightMVP.getScore()) {
            statsTable.setItem(1, 7, new TextItem(leftMVP.getName(), "font-general"));
            statsTable.setCellColor(1, 7, playerColors[0]);
        } else {
            statsTable.setItem(1, 7, new TextItem(rightMVP.getName(), "font-general"));
            statsTable.setCellColor(1, 7, playerColors[1]);
        }
        statsTable.layoutRow(7);

        // The general font is restored after the score boxes switched to big numbers, so the space
        // width below is measured in the table font.
        Fonts.use("font-general");
        // The middle column gets at least a third of the smaller screen side,
        // but no more than what the two side columns leave free
        final int min = Math.min(Stage.width,
                Stage.height);
        final int colSize = min / 3;
        final int px = Fonts.charWidth(' ');

        final int sideSize = Math.max(statsTable.getColumnWidth(0), statsTable
                .getColumnWidth(2))
                + px;
        final int middleSize = statsTable.getColumnWidth(1) + px;

        // Middle column width is max(third of the short side, label width) capped by what two side
        // columns leave; e.g. short side 240, sides 60, labels 70 gives min(120, max(80, 70)) =
        // 80.
        statsTable.setColumnWidth(1, Math.min(min - (sideSize << 1),
                Math.max(colSize, middleSize)));

        statsTable.setAnchor(12);

        statsScroll = new ScrollPane2();
        statsScroll.setContent(statsTable);
        statsScroll.setAnchor(12);
        statsScroll.setScrollSource(SkinRegistry.loader.load("scroll-bar-skin.is"), 0, -1);
        final ScrollPane box = new ScrollPane(statsScroll);
        box.setEnabled(true);
        box.setLayout(new DividerItem(SkinRegistry.loader.load("generic-box-skin.is"), 0, null, 0));

        panel.setItem(0, 1, box);
    }

    /**
     * Blocks, repainting about ten times per second, until action 5 or 7 sets finished.
     */
    protected final void execute() {
        active = true;
        finished = false;

        while (true) {
            Stage.repaint();
            Engine.sleep(99L);
            if (finished) {
                break;
            }
        }
    }

    public final void onHide() {
        if (active) {
            Engine.stopMusic();
        }
    }

    public final void onShow() {
        if (active) {
            Engine.playMusic("theme-b.mid", true);
        }
    }

    public final void draw(final Graphics g) {
        backdrop.paint(g);
        // The panel is resized every frame to the stage minus the soft key bar, following any
        // change of stage size.
        panel.setSize(Stage.width,
                Stage.height - commandBar.getKeyHeight());
        panel.paint(g);
        commandBar.paint(g);
    }

    public final void handleAction(int actionId) {
        switch (actionId) {
        case 5:
        case 7:
            finished = true;
            return;

        // Scrolling moves by one line of the general font.
        case 12288:
            statsScroll.scrollUp(lineHeight);
            return;

        case 16384:
            statsScroll.scrollDown(lineHeight);
            break;

        default:
        }
    }

    public final void handleKeyPress(int rawX, int rawY) {
        // Soft keys take the press first
        handleAction(commandBar.hitsKey(rawX, rawY) ? commandBar.keyAt(rawX,
                rawY) : BackgroundView.tileFlags(rawY, false));
    }
}
