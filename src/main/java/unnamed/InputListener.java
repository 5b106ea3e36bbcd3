/*
 * Callback contract for reset, step-index and typed-event notifications.
 */
package unnamed;

public interface InputListener {

    void onReset();

    void onStep(int idx);

    void onEvent(int type);
}
