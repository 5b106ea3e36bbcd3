/*
 * Runs one of two OptionsScreen actions when key code 5 arrives, chosen by the action menu's
 * selected index. Refresh and focus changes are ignored.
 */
package unnamed;

final class ActionInputListener implements InputListener {
    private final OptionsScreen screen;

    ActionInputListener(OptionsScreen screen) {
        this.screen = screen;
    }

    public final void refresh() {
    }

    public final void focusChanged(int state) {
    }

    public final void keyPressed(int code) {
        // Other codes, and selected indexes other than 0 and 1, do nothing.
        if (code == 5) {
            switch (OptionsScreen.getActionMenu(this.screen).getSelectedIndex()) {
                case 0:
                    OptionsScreen.runFirstAction(this.screen);
                    break;
                case 1:
                    OptionsScreen.runSecondAction(this.screen);
                    break;
                default:
                    break;
            }
        }
    }
}
