package unnamed;

import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.ElapsedTimer;

/**
 * Shows a waiting screen if a task takes longer than the threshold, and removes it when asked to
 * stop.
 */
public final class ProgressWatcherThread extends Thread {
    private volatile boolean stopRequested;
    private volatile boolean started;
    private int threshold;

    public ProgressWatcherThread(int threshold) {
        this.threshold = threshold;
    }

    public final void run() {
        try {
            ElapsedTimer timer = new ElapsedTimer();
            timer.restart();
            this.started = false;
            this.stopRequested = false;
            // This loop spins with no sleep until a stop is requested, and the screen is shown at
            // most once.
            do {
                // Show the waiting screen once the threshold has passed.
                if (!this.started && timer.getElapsedMillis() > this.threshold) {
                    GameView.startTask(new ResultScreen2(), true);
                    timer.restart();
                    this.started = true;
                }
            } while (!this.stopRequested);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the worker, setting the flag until it ends since run clears it first, then dismisses
     * the screen only if the threshold passed and it was shown.
     */
    public final void requestStop() {
        while (this.isAlive()) {
            this.stopRequested = true;
            Thread.yield();
        }
        if (this.started) {
            GameView.stopTask();
        }
    }
}
