/*
 * Full-screen scrollable text page: a content widget, usually a TextItem, sits in a ScrollPane
 * above a soft-key bar. The ScrollPane has a popup-skin border and a colour or tile background.
 * runLoop can fade in, then repaints until handleKey sets done, then can fade out. The static
 * helpers build and configure a view, then call show. showPage returns false only when key 6 ended
 * the page.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;

import javax.microedition.lcdui.Graphics;

public final class TextView extends Screen {

    private Widget content;
    private ScrollPane scroller;
    private SoftKeyBar cursor;
    /**
     * Size used at the last layout; runLoop resets it to 0 so the first paint always lays out.
     */
    private int lastWidth;
    private int lastHeight;
    private boolean activated;
    private boolean exited;
    private boolean enterFeedback;
    private boolean exitFeedback;
    private int enterEffect;
    private int exitEffect;
    private int scrollStep;
    /**
     * When true, every paint lays the scroller out again instead of only when the size changes.
     */
    private boolean keepPosition;
    private boolean done;
    private boolean started;

    public static boolean showPage(String textResource) {
        TextView view = new TextView(textResource, "font-general");
        view.activate(true);
        view.show();
        // True unless key 6 ended the view.
        return !view.exited;
    }

    public static void showWithText(String label, String text) {
        TextView view = new TextView(text, "font-general");
        view.keepPosition = true;
        view.setText(label);
        view.content.setAlignment(9);
        view.show();
    }

    public static void showWithLabel(String label, String text) {
        TextView view = new TextView(new TextItem(text, "font-general"));
        view.setText(label);
        view.content.setAlignment(9);
        view.show();
    }

    public TextView(String text, String font) {
        this(new TextItem(text, font));
    }

    private TextView(Widget content) {
        this.content = content;
        this.scroller = new ScrollPane(this.content);
        this.cursor = new SoftKeyBar();

        this.content.setFixedSize(true);
        this.scroller.setAutoSize(false);
        this.scroller.resetContentOffset(0, 0);
        this.scroller.setAlignment(36);
        this.scroller.setBorder(new DividerItem(
                SkinRegistry.loader.get(SkinRegistry.popupSkinName), 0, null, 0));

        // Keeps the plain colour when blending is unsupported or loading the tile throws;
        // otherwise the tile image becomes the background.
        Color bg = Color.createColor(0);
        if (GameView.isBlendingSupported()) {
            try {
                SpriteSheet tile = SkinRegistry.loader.get("transparent-tile.png");
                bg = Color.createImage(tile.getFrameImage(0));
            } catch (Exception ignored) { }
        }
        this.scroller.setBackground(bg);
        this.scroller.setSkin(SkinRegistry.loader.get("scroll-bar-skin.is"), 0);

        this.cursor.setRightKey(2);
        this.cursor.setCenterMode(false);

        // Each scroll key moves a twentieth of the screen height, so 16 px on a screen 320 px
        // tall.
        this.scrollStep = GameView.height / 20;
    }

    private void setText(String text) {
        this.cursor.setText(text);
    }

    public final void activate(boolean value) {
        // Lets key 6 end the view with exited set, and shows the left soft key.
        this.activated = true;
        this.cursor.setLeftKey(1);
    }

    public final void setEnterFeedback(boolean value) {
        this.enterFeedback = value;
    }

    public final void setExitFeedback(boolean value) {
        this.exitFeedback = value;
    }

    public final void clearEnterEffect(int effectId) {
        this.enterEffect = 0;
    }

    public final void setExitEffect(int effectId) {
        this.exitEffect = effectId;
    }

    public final boolean isExited() {
        return this.exited;
    }

    protected final void runLoop() {
        started = true;
        this.done = false;
        this.lastWidth = 0;
        this.lastHeight = 0;
        this.exited = false;

        if (this.enterFeedback) {
            new FadeTransition(this.enterEffect).fadeIn();
        }

        do {
            GameView.refresh();
            Platform.sleep(99L);
        } while (!this.done);

        if (this.exitFeedback) {
            new FadeTransition(this.exitEffect).fadeOut();
        }
    }

    public final void paint(Graphics g) {
        int screenWidth = GameView.width;
        // The scroller gets the screen less the soft-key bar's key height.
        int screenHeight = GameView.height - this.cursor.getKeyHeight();

        if (this.keepPosition) {
            this.scroller.layoutContent(screenWidth, screenHeight);
            this.scroller.setSize(screenWidth, screenHeight);
        } else if (screenWidth != this.lastWidth || screenHeight != this.lastHeight) {
            this.scroller.setSize(screenWidth, screenHeight);
            if (this.scroller.getPreferredWidth() > screenWidth
                    || this.scroller.getPreferredHeight() > screenHeight) {
                this.scroller.getContent().setFixedSize(true);
                this.scroller.onLayout();
            }
            if (this.scroller.getContent().getPreferredHeight() < screenHeight) {
                this.scroller.restoreContent();
            }
            this.lastWidth = screenWidth;
            this.lastHeight = screenHeight;
        }

        // The soft-key bar is drawn first, so the scroller paints over any overlap.
        this.cursor.paint(g);
        this.scroller.paint(g);
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case 5:
            case 7:
                this.done = true;
                break;
            case 6:
                // Key 6 counts only after activate; it ends the view and marks it exited.
                if (this.activated) {
                    this.done = true;
                    this.exited = true;
                }
                break;
            // These codes scroll by scrollStep; ScrollPane ignores them while the content is shown
            // without the scroller.
            case 12288:
                this.scroller.scrollPrev(this.scrollStep);
                break;
            case 16384:
                this.scroller.scrollNext(this.scrollStep);
                break;
        }
    }

    public final void handlePointer(int x, int y) {
        int keyCode;
        // Touches outside the soft keys are mapped from y alone by BackgroundView.tileFlags.
        if (this.cursor.hitsKey(x, y)) {
            keyCode = this.cursor.keyAt(x, y);
        } else {
            keyCode = BackgroundView.tileFlags(y, false);
        }
        this.handleKey(keyCode);
    }
}
