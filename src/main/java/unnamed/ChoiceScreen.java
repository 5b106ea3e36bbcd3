/*
 * Runs a blocking option menu: the constructors put an OptionSelector inside a ScrollPane with a
 * SoftKeyBar below it, and runLoop() repaints and sleeps on the caller's thread until handleKey
 * sets finished or cancelled. Input arrives through handleKey and handlePointer, which change the
 * selection and never call the listener themselves. Instead they pack events into a 20-slot long
 * queue that runLoop drains through dispatchEvents. All three methods lock the same screen. After
 * runLoop returns, getSelectedId gives the selector's order value, or -1 on cancel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu screen showing a list of options above a soft-key bar. runLoop() loops until the user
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
    /**
     * Each entry packs an event type in the high 32 bits and its data below it. Once 20 events are
     * pending, further ones are dropped until the next dispatch.
     */
    private long[] eventQueue;
    private int eventCount;

    /**
     * itemHeight is handed to each item's setAlignment. style selects the docked skin and
     * alignment 17 when it is 0, and the popup skin and alignment 36 otherwise.
     */
    public ChoiceScreen(String[] labels, int[] ids, String fontName, int itemHeight, int style) {
        optionCount = labels.length;
        TextItem[] items = new TextItem[optionCount];
        for (int i = 0; i < optionCount; i++) {
            items[i] = new TextItem(labels[i], fontName);
            items[i].setAlignment(itemHeight);
            items[i].setFixedSize(true);
        }
        init(items, ids, style);
    }

    /**
     * The style argument is not read. init always gets 1, so this menu uses the popup skin and
     * alignment 36.
     */
    public ChoiceScreen(Widget[] items, int[] ids, int style) {
        init(items, ids, 1);
    }

    private void init(Widget[] items, int[] ids, int style) {
        options = items;
        optionCount = items.length;
        selector = ids != null ? new OptionSelector(options, ids) : new OptionSelector(options);
        menu = new ScrollPane(selector);
        textBox = new SoftKeyBar();
        menu.setAutoSize(false);
        menu.resetContentOffset(0, 0);
        menu.setAlignment(style == 0 ? 17 : 36);
        menu.setBorder(new DividerItem(SkinRegistry.loader.get(style == 0 ? SkinRegistry.dockedMenuSkinName : SkinRegistry.popupSkinName), 0, null, 0));
        Color transparent = Color.createColor(0);
        // Starts with Color.createColor(0) and switches to the tile image only where alpha is
        // supported. A failed load leaves the fallback in place.
        if (com.norderio.framework.seed.v2r4.GameView.isBlendingSupported()) {
            try {
                transparent = Color.createImage(SkinRegistry.loader.get("transparent-tile.png").getFrameImage(0));
            } catch (Exception e) {
            }
        }
        menu.setBackground(transparent);
        selector.setPadding(new DividerItem(SkinRegistry.loader.get("filled-selector-skin.is"), 0, null, 0));
        selector.setBackground(Color.createColor(0x164800));
        textBox.setRightKey(2);
        textBox.setLeftKey(1);
        eventCount = 0;
        eventQueue = new long[20];
    }

    /**
     * The id is not consulted; the highlight goes back to the first option.
     */
    public final void reset(int id) {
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

    public final void setCancelable(boolean h) {
        textBox.setLeftKey(-1);
    }

    public final void setCenterKey(int idx) {
        textBox.setCenterKey(idx);
    }

    public final void setListener(InputListener l) {
        listener = l;
    }

    public final int getSelectedId() {
        return !cancelled ? selector.getSelectedOrder() : -1;
    }

    public final int getSelectedIndex() {
        return selector.getSelected();
    }

    public final void runLoop() {
        if (listener != null) {
            listener.refresh();
        }
        active = true;
        finished = false;
        cancelled = false;
        // Runs on the caller's thread. Listener callbacks are delivered here, about every 99 ms,
        // instead of from handleKey.
        do {
            dispatchEvents();
            com.norderio.framework.seed.v2r4.GameView.refresh();
            com.norderio.framework.seed.v2r4.Platform.sleep(99L);
        } while (!finished && !cancelled);
    }

    public final void paint(Graphics g) {
        if (choices != null) {
            // The soft-key text follows the highlighted option, so choices needs an entry for
            // every option index. selectedIndex only remembers the last index shown, so the text
            // is set again only when the selection moves.
            int sel = selector.getSelected();
            if (sel != selectedIndex) {
                textBox.setText(choices[selectedIndex = sel]);
            }
        }
        textBox.paint(g);
        // Caps the list at four fifths of the screen width, e.g. (240 << 2) / 5 = 192. When the
        // options want more, they are made fixed-size and the selector is narrowed to that width.
        int maxWidth = (com.norderio.framework.seed.v2r4.GameView.width << 2) / 5;
        if (selector.getPreferredWidth() > maxWidth) {
            for (int i = 0; i < optionCount; i++) {
                options[i].setFixedSize(true);
            }
            selector.setFixedWidth(maxWidth);
        }
        menu.setSize(com.norderio.framework.seed.v2r4.GameView.width, com.norderio.framework.seed.v2r4.GameView.height - textBox.getBarHeight());
        menu.paint(g);
    }

    public final synchronized void handleKey(int action) {
        int prev = selector.getSelected();
        switch (action) {
            case 5:
                // Action 5 confirms only while no centre key is set (-1). Action 6 cancels only
                // while the left key is still 1, so after setCancelable sets it to -1, action 6 no
                // longer ends the loop.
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
        // Every action, even one no case above handles, is queued as a key event. A focus event
        // with the new index follows only when the selection actually moved.
        if (listener != null) {
            queueEvent(1, action);
            int cur = selector.getSelected();
            if (cur != prev) {
                queueEvent(2, cur);
            }
        }
    }

    public final void handlePointer(int x, int y) {
        // A tap on an option only moves the selection and queues no events. A tap elsewhere is
        // turned into an action code by keyAt and goes through handleKey.
        int idx = selector.indexAt(x, y);
        if (idx >= 0) {
            selector.select(idx);
        } else {
            handleKey(textBox.keyAt(x, y));
        }
    }

    private synchronized void queueEvent(int type, int data) {
        if (listener != null && eventCount < 20) {
            eventQueue[eventCount++] = ((long) type << 32) | data;
        }
    }

    private synchronized void dispatchEvents() {
        if (listener != null) {
            for (int i = 0; i < eventCount; i++) {
                long l = eventQueue[i];
                int type = (int) (l >> 32);
                // The type comes from the high word and the data from the low 24 bits: (2L << 32)
                // | 3 gives type 2, data 3, which reaches focusChanged(3).
                int data = (int) (l & 0xFFFFFF);
                switch (type) {
                    case 1:
                        listener.keyPressed(data);
                        break;
                    case 2:
                        listener.focusChanged(data);
                        break;
                }
            }
            // Clearing the count after the loop empties the queue. Since queueEvent takes the same
            // lock, a key that arrives during dispatch waits and is not lost.
            eventCount = 0;
        }
    }
}
