package unnamed;

import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.ElapsedTimer;

/**
 * Shows a waiting screen if a task takes longer than the threshold, and removes it when asked to
 * stop.
 */
public final class ProgressWatcherThread extends Thread {
    private volatile boolean running, stopRequested;
    private boolean started;
    private int threshold;

    public ProgressWatcherThread(int threshold) {
        this.threshold = threshold;
    }

    public final void run() {
        this.running = true;
        try {
            ElapsedTimer profiler = new ElapsedTimer();
            profiler.restart();
            this.started = false;
            this.stopRequested = false;
            // This loop spins with no sleep until a stop is requested, and the screen is shown at
            // most once.
            do {
                // Show the waiting screen once the threshold has passed.
                if (!this.started && profiler.getElapsedMillis() > this.threshold) {
                    GameView.startTask(new ResultScreen2(), true);
                    profiler.restart();
                    this.started = true;
                }
            } while (!this.stopRequested);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits until the thread has run and shown its screen, so dismiss never comes before show; if
     * the threshold is never passed this waits forever.
     */
    public final void requestStop() {
        while (!this.running || !this.started) {
            Thread.yield();
        }
        // Dismisses before setting the flag, so the worker cannot end while its screen is still
        // open.
        GameView.stopTask();
        this.stopRequested = true;
    }
}
