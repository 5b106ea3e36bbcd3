/*
 * Shows a status screen in which a header panel holds a scrollable list of level figures read from
 * SaveData, and keeps it on screen until the player leaves or confirms the next step. The
 * constructor builds both panels once. runLoop then repeats refresh-and-sleep frames until
 * finished is set. Key and pointer input only sets flags (pendingTick, finished), and runLoop
 * consumes those flags on its own thread. paint rebuilds the arrow rows every frame from the
 * pager's scroll position.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.GameView;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Screen {

    /**
     * 0 while the screen is waiting for input; becomes 1 once SaveData.tryHide succeeds, which
     * makes paint draw the overlay instead of the soft-key bar.
     */
    private int gameState;
    private SpriteSheet arrowSprite;
    private BackgroundView backdrop = new BackgroundView();
    private SoftKeyBar hud = new SoftKeyBar();
    private Overlay overlay;

    private Panel mainMenu;
    private Panel optionsMenu;

    private ScrollPane2 pager;

    private FrameView upArrow;
    private FrameView downArrow;

    /**
     * Preferred height of the up-arrow frame, reused as the height for both arrow rows so the
     * layout stays symmetric.
     */
    private int arrowHeight;

    private boolean finished;
    /**
     * Set only when SaveData.canAdvance() held at construction; it decides whether a confirm key
     * queues a tryHide attempt or simply closes the screen.
     */
    private boolean touchEnabled;
    /**
     * Set by handleKey and cleared by runLoop before it calls tryHide, so each confirm press leads
     * to at most one attempt per frame.
     */
    private boolean pendingTick;
    /**
     * False until runLoop first starts, so onShow and onHide do not touch music before the loop
     * runs.
     */
    private boolean running;

    /**
     * Reads the figures from SaveData once, so values changed later are not reflected. The main
     * panel's rows are title (0), up arrow (1), pager (2) and down arrow (3).
     */
    public GameScreen() {
        arrowSprite = new SpriteSheet("direction-arrows.is");
        Color.createAlphaColor(1048335, 128);
        hud.setCenterMode(false);
        hud.setRightKey(2);
        // Only a player who can advance gets the extra left soft key and the confirm path in
        // handleKey.
        if(SaveData.canAdvance()) {
            touchEnabled = true;
            hud.setLeftKey(14);
        } else {
            touchEnabled = false;
        }
        overlay = new Overlay();
        GameScreen screen = this;
        screen.mainMenu = new Panel(1, 4);
        screen.mainMenu.setFixedSize(true);
        screen.mainMenu.setBorder(new DividerItem(4, 4, 0));
        screen.mainMenu.resetContentOffset(0, 0);
        screen.mainMenu.setCell(0, 0, new Caption(Strings.arenaTitle));
        screen.mainMenu.setCellValue(0, 0, 0x21);
        screen.mainMenu.fixRowToContent(0);
        screen.upArrow = new FrameView(screen.arrowSprite, 0);
        screen.arrowHeight = screen.upArrow.getPreferredHeight();
        screen.optionsMenu = new Panel(1, 12);
        TextItem levelTitle = new TextItem(Strings.seatsLabel, "font-general");
        screen.optionsMenu.setCell(0, 0, levelTitle);
        screen.optionsMenu.setCellValue(0, 0, 0x21);
        TextItem levelValue = new TextItem("" + SaveData.levelCap, "font-general");
        screen.optionsMenu.setCell(0, 1, levelValue);
        screen.optionsMenu.setCellValue(0, 1, 0x22);
        TextItem scoreTitle = new TextItem(Strings.comfortLabel, "font-general");
        screen.optionsMenu.setCell(0, 2, scoreTitle);
        screen.optionsMenu.setCellValue(0, 2, 0x21);
        TextItem scoreValue = new TextItem("" + SaveData.levelStrength, "font-general");
        screen.optionsMenu.setCell(0, 3, scoreValue);
        screen.optionsMenu.setCellValue(0, 3, 0x22);
        TextItem bestScoreTitle = new TextItem(Strings.incomeLabel, "font-general");
        screen.optionsMenu.setCell(0, 4, bestScoreTitle);
        screen.optionsMenu.setCellValue(0, 4, 0x21);
        TextItem bestScoreValue = new TextItem("" + SaveData.levelYield, "font-general");
        screen.optionsMenu.setCell(0, 5, bestScoreValue);
        screen.optionsMenu.setCellValue(0, 5, 0x22);
        TextItem fundsTitle = new TextItem(Strings.arenaLevelLabel, "font-general");
        screen.optionsMenu.setCell(0, 6, fundsTitle);
        screen.optionsMenu.setCellValue(0, 6, 0x21);
        TextItem fundsValue = new TextItem("" + SaveData.level, "font-general");
        screen.optionsMenu.setCell(0, 7, fundsValue);
        screen.optionsMenu.setCellValue(0, 7, 0x22);
        // Row 8 is a one-pixel spacer between the four label/value pairs and the works block.
        screen.optionsMenu.setRowHeight(8, 1);
        TextItem statusTitle = new TextItem(Strings.worksLabel, "font-general");
        screen.optionsMenu.setCell(0, 9, statusTitle);
        screen.optionsMenu.setCellValue(0, 9, 0x21);
        TextItem statusLine = null;
        TextItem lockLine;
        // Row 11 is filled only while works are under way or when advancing is possible. At the
        // top level, only row 10 carries text.
        if(SaveData.isInHiding()) {
            lockLine = new TextItem(Strings.worksUnderWayLabel, "font-general");
            statusLine = new TextItem(SaveData.levelDuration + " " + Strings.weeksLeftSuffix, "font-general");
        } else {
            if(screen.touchEnabled) {
                // Cost is shown as 1000 times levelLimit, so a levelLimit of 3 displays 3000.
                lockLine = new TextItem(Strings.nextLevelCostLabel + " " + 1000 * SaveData.levelLimit, "font-general");
                statusLine = new TextItem(Strings.worksWeeksLabel + " " + SaveData.levelDuration, "font-general");
            } else {
                lockLine = new TextItem(Strings.topLevelText, "font-general");
            }
        }
        screen.optionsMenu.setCell(0, 10, lockLine);
        if(statusLine != null) {
            screen.optionsMenu.setCell(0, 11, statusLine);
        }
        screen.optionsMenu.setCellValue(0, 10, 0x22);
        screen.optionsMenu.fixColumnToContent(0);
        screen.optionsMenu.setFixedSize(true);
        screen.optionsMenu.setBorder(new DividerItem(1, 1, 1, 6908265, 6908265, null));
        screen.pager = new ScrollPane2(screen.optionsMenu);
        // The font is selected first so that lineHeight describes the font the option rows use,
        // and each scroll step moves exactly one text line.
        Fonts.select("font-general");
        screen.pager.setScrollStep(Fonts.lineHeight());
        screen.optionsMenu.setAlignment(12);
        screen.mainMenu.setCell(0, 2, screen.pager);
        screen.optionsMenu.setSize(GameView.width, GameView.height);
        screen.downArrow = new FrameView(screen.arrowSprite, 2);
        gameState = 0;
    }

    /**
     * Blocks until finished is set, either by key 7, by a confirm key when advancing is
     * impossible, or by a successful tryHide. Each frame takes about 99 ms of sleep plus the
     * refresh time.
     */
    protected final void runLoop() {
        running = true;
        finished = false;
        pendingTick = false;
        do {
            // tryHide runs here rather than in handleKey, so its outcome and the dialog it opens
            // follow the frame loop.
            if(touchEnabled && pendingTick) {
                pendingTick = false;
                finished = SaveData.tryHide();
                if(finished) {
                    gameState = 1;
                    hud.setLeftKey(-1);
                    TextView.showWithLabel(null, Strings.worksStartedText);
                }
            }
            GameView.refresh();
            Platform.sleep(99L);
        } while(!finished);
    }

    /**
     * Music is stopped on hide and restarted on show only after runLoop has set running.
     */
    public final void onHide() {
        if(running) {
            Platform.stopMusic();
        }
    }

    public final void onShow() {
        if(running) {
            Platform.playMusic("theme-b.mid", true);
        }
    }

    public final void paint(Graphics g) {
        backdrop.paint(g);
        // Leaves room for the soft-key bar at the bottom before the row heights are worked out.
        mainMenu.setSize(GameView.width, GameView.height - hud.getBarHeight());
        int optCount = optionsMenu.getRows();
        for(int i = 0; i < optCount; i++) {
            optionsMenu.fixRowToContent(i);
        }

        // An arrow row shrinks to height 0 and loses its widget at the matching end. For example,
        // at the top only the down arrow row keeps arrowHeight.
        if(pager.needsVerticalScroll()) {
            boolean topReached = pager.isAtTop();
            boolean bottomReached = pager.isAtBottom();
            mainMenu.setRowHeight(1, topReached ? 0 : arrowHeight);
            mainMenu.setRowHeight(3, bottomReached ? 0 : arrowHeight);
            mainMenu.setCell(0, 1, topReached ? null : upArrow);
            mainMenu.setCell(0, 3, bottomReached ? null : downArrow);
        } else {
            // With no scrolling needed, both arrow cells are cleared and their rows fitted to the
            // now empty content.
            mainMenu.setCell(0, 1, (Widget) null);
            mainMenu.setCell(0, 3, (Widget) null);
            mainMenu.fixRowToContent(1);
            mainMenu.fixRowToContent(3);
        }

        mainMenu.paint(g);
        // Once works have started, the overlay replaces the soft-key bar.
        if(gameState != 1) {
            hud.paint(g);
        } else {
            Overlay.paint(g);
        }
    }

    /**
     * Keys 5 and 6 reach the shared tail below. With touchEnabled they queue a tryHide attempt;
     * without it they close the screen. Page keys only scroll, and unknown codes are ignored.
     */
    public final void handleKey(int keyCode) {
        switch(keyCode) {
        case 5:
            break;

        case 6:
            pendingTick = true;
            break;

        case 7:
            finished = true;
            return;

        case 12288:
            pager.pageUp();
            return;

        case 16384:
            pager.pageDown();
            // fall through

        default:
            return;
        }
        if(touchEnabled) {
            pendingTick = true;
            return;
        }
        finished = true;
    }

    /**
     * Translates a touch into a key code, checking in order: the band around the up-arrow row,
     * then the soft-key bar, then BackgroundView.tileFlags. A code of 0 reaches the default branch
     * of handleKey.
     */
    public final void handlePointer(int x, int y) {
        int key = 0;
        int hudTop = mainMenu.getRowY(1);
        int hudH = mainMenu.getRowHeight(1);
        // The band runs from one row height above row 1 to two below it, exclusive at both ends.
        // With width 240, x below 80 gives 4096 and x above 160 gives 8192. If row 1 has height 0,
        // the band is empty.
        if(y > hudTop - hudH && y < hudTop + (hudH << 1)) {
            if(x < GameView.width / 3) {
                key = 4096;
            } else
            if(x > (GameView.width << 1) / 3) {
                key = 8192;
            }
        }
        if(key == 0) {
            key = hud.keyAt(x, y);
        }
        if(key == 0) {
            key = BackgroundView.tileFlags(y, false);
        }
        handleKey(key);
    }
}
