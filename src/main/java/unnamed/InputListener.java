/*
 * Callback contract for reset, step-index and typed-event notifications.
 */
package unnamed;

public interface InputListener {

    void refresh();

    void focusChanged(int idx);

    void keyPressed(int type);
}
