package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu screen showing a list of options above a soft-key bar. run() loops until the user
 * confirms or cancels; key and selection events are queued and passed on to a listener.
 */

public final class ChoiceScreen extends com.norderio.framework.seed.v2r4.Screen {

    private OptionSelector selector;
    private Widget[] options;
    private int optionCount;
    private SoftKeyBar textBox;
    private ScrollPane menu;
    private int selectedIndex;
    private String[] choices;
    private boolean finished;
    private boolean cancelled;
    private InputListener listener;
    private long[] eventQueue;
    private int eventCount;

    public ChoiceScreen(String[] labels, int[] ids, String fontName, int itemHeight, int style) {
        optionCount = labels.length;
        TextItem[] items = new TextItem[optionCount];
        for (int i = 0; i < optionCount; i++) {
            items[i] = new TextItem(labels[i], fontName);
            items[i].setItemHeight(itemHeight);
            items[i].setFixedSize(true);
        }
        init(items, ids, style);
    }

    public ChoiceScreen(Widget[] items, int[] ids, int style) {
        // The style argument is ignored here, so the popup layout is always used.
        init(items, ids, 1);
    }

    private void init(Widget[] items, int[] ids, int style) {
        options = items;
        optionCount = items.length;
        selector = ids != null ? new OptionSelector(options, ids) : new OptionSelector(options);
        menu = new ScrollPane(selector);
        textBox = new SoftKeyBar();
        menu.setScrollBarVisible(false);
        menu.setPosition(0, 0);
        menu.setAnchor(style == 0 ? 17 : 36);
        menu.setBackground(new Style(SkinRegistry.loader.load(style == 0 ? SkinRegistry.dockedMenuSkinName : SkinRegistry.popupSkinName), 0, null, 0));
        Color transparent = Color.of(0);
        // Starts with Color.of(0) and switches to the tile's first pixel only where alpha is
        // supported. A failed load leaves the fallback in place.
        if (com.norderio.framework.seed.v2r4.Device.supportsAlpha()) {
            try {
                transparent = Color.of(SkinRegistry.loader.load("transparent-tile.png").getPixel(0));
            } catch (Exception e) {
            }
        }
        menu.setFill(transparent);
        selector.setPadding(new Style(SkinRegistry.loader.load("filled-selector-skin.is"), 0, null, 0));
        selector.setHandler(Color.of(0x164800));
        textBox.setRightKey(2);
        textBox.setLeftKey(1);
        eventCount = 0;
        // Fixed capacity of 20. Further events are dropped until dispatchEvents drains the queue.
        eventQueue = new long[20];
    }

    public final void resetSelection(int id) {
        selector.select(0);
    }

    public final void setChoices(String[] commands) {
        choices = commands;
        textBox.setText(choices[0]);
    }

    public final void setText(String text) {
        textBox.setFontName(text);
    }

    public final void setTextVisible(boolean barVisible) {
        textBox.setCenterMode(false);
    }

    public final void setTextHeight(int h) {
        textBox.setLeftKey(-1);
    }

    public final void setTextIndex(int idx) {
        textBox.setCenterKey(idx);
    }

    public final void setListener(InputListener l) {
        listener = l;
    }

    public final int getCancelKey() {
        // -1 means the screen was cancelled. Otherwise the result is the selector's order for the
        // current item.
        return !cancelled ? selector.getSelectedOrder() : -1;
    }

    public final int getSelectedIndex() {
        return selector.getSelected();
    }

    public final void run() {
        if (listener != null) {
            listener.onOpen();
        }
        active = true;
        finished = false;
        cancelled = false;
        // Runs on the caller's thread. Listener callbacks are delivered here, about every 99 ms,
        // instead of from handleAction.
        do {
            dispatchEvents();
            com.norderio.framework.seed.v2r4.Device.refresh();
            com.norderio.framework.seed.v2r4.Utils.sleep(99L);
        } while (!finished && !cancelled);
    }

    public final void paint(Graphics g) {
        if (choices != null) {
            int sel = selector.getSelected();
            if (sel != selectedIndex) {
                // Updates the soft-key text only when the selection changes, and caches the new
                // index at the same time.
                textBox.setText(choices[selectedIndex = sel]);
            }
        }
        textBox.paint(g);
        // Four fifths of the screen width, e.g. 176 gives 704/5 = 140.
        int maxWidth = (com.norderio.framework.seed.v2r4.Device.width << 2) / 5;
        if (selector.getPreferredWidth() > maxWidth) {
            for (int i = 0; i < optionCount; i++) {
                options[i].setFixedSize(true);
            }
            selector.setFixedHeight(maxWidth);
        }
        menu.setSize(com.norderio.framework.seed.v2r4.Device.width, com.norderio.framework.seed.v2r4.Device.height - textBox.getBarHeight());
        menu.paint(g);
    }

    public final synchronized void handleAction(int action) {
        int prev = selector.getSelected();
        switch (action) {
            case 5:
                // The centre key finishes only while it is -1. The left key cancels only while it
                // is 1, its value from init.
                if (textBox.getCenterKey() == -1) finished = true;
                break;
            case 6:
                if (textBox.getLeftKey() == 1) cancelled = true;
                break;
            case 7:
                finished = true;
                break;
            case 12288:
                selector.movePrevious(true);
                break;
            case 16384:
                selector.moveNext(true);
                break;
        }
        // Every action is queued, including unknown ones, followed by a selection event when the
        // selection moved.
        if (listener != null) {
            queueEvent(1, action);
            int cur = selector.getSelected();
            if (cur != prev) {
                queueEvent(2, cur);
            }
        }
    }

    public final void handlePointer(int x, int y) {
        int idx = selector.indexAt(x, y);
        if (idx >= 0) {
            selector.select(idx);
        } else {
            handleAction(textBox.keyAt(x, y));
        }
    }

    private synchronized void queueEvent(int type, int data) {
        if (listener != null && eventCount < 20) {
            // The type goes in the high 32 bits and the data in the low bits. A negative data
            // value sign-extends and overwrites the type bits.
            eventQueue[eventCount++] = ((long) type << 32) | data;
        }
    }

    private synchronized void dispatchEvents() {
        if (listener != null) {
            for (int i = 0; i < eventCount; i++) {
                long l = eventQueue[i];
                int type = (int) (l >> 32);
                // Only the low 24 bits come back, so data must be a value from 0 to 0xFFFFFF to
                // survive the round trip.
                int data = (int) (l & 0xFFFFFF);
                switch (type) {
                    case 1:
                        listener.onKey(data);
                        break;
                    case 2:
                        listener.onSelect(data);
                        break;
                }
            }
            eventCount = 0;
        }
    }
}
