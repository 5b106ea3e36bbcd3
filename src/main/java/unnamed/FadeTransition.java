/*
 * Covers the screen with a colour that fades in or out over seven steps, run as a modal Screen
 * through show. fadeIn or fadeOut set mode_b and call show. run builds a 16-row tile for each
 * middle step and flushes a repaint, and paint repeats that tile down the screen. Where the view
 * supports blending, the tile is one translucent colour with rising alpha; otherwise it is a 4x4
 * dither of opaque and clear pixels. Mode and tile are reset after each show, so the object can be
 * reused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.norderio.framework.seed.v2r4.ElapsedTimer;
import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Screen;

public final class FadeTransition extends Screen {

    private int mode_b;

    private int color_b;

    private int step_b;

    private int stepDelay_b;

    private boolean translucent_b;

    private Image fadeImage_b;

    private ElapsedTimer timer_b;

    public FadeTransition(int color) {
        this(color, 400);
    }

    public FadeTransition(int color, int duration) {

        color_b = color;
        // The default 400 ms gives 400 / 7 = 57 ms per step, truncated.
        stepDelay_b = duration / TOTAL_STEPS_K;
        translucent_b = GameView.isBlendingSupported();
        timer_b = new ElapsedTimer();
        mode_b = IDLE_MODE_K;
    }

    public final void fadeIn() {

        if (FADE_ENABLED_K) {
            start_b(FADE_IN_MODE_K);
        }
    }

    public final void fadeOut() {

        if (FADE_ENABLED_K) {
            start_b(FADE_OUT_MODE_K);
        }
    }

    /**
     * The finally block resets the mode and drops the tile even if show throws, so a later call
     * starts clean.
     */
    private final void start_b(int mode) {

        mode_b = mode;
        try {
            show();
        } finally {
            mode_b = IDLE_MODE_K;
            fadeImage_b = null;
        }
    }

    public final void runLoop() {

        if (mode_b != IDLE_MODE_K) {
            active = true;

            for (step_b = 0; step_b < TOTAL_STEPS_K; ++step_b) {
                timer_b.restart();
                // Steps 0 and 6 build no tile. effect runs 1..5 for a fade-out and 5..1 for a
                // fade-in.
                if (step_b != 0 && step_b != TOTAL_STEPS_K - 1) {
                    int effect = mode_b == FADE_OUT_MODE_K
                            ? step_b
                            : TOTAL_STEPS_K - 1 - step_b;

                    int px1;
                    int px2;
                    int px3;
                    int px4;
                    int px5;
                    int px6;
                    int px7;
                    int px8;
                    int px9;
                    int px10;
                    int px11;
                    int px12;
                    int px13;
                    int px14;
                    int px15;
                    int px16;
                    if (translucent_b) {
                        // Alpha is effect*255/7, so effect 1 gives 36 and effect 5 gives 182. Any
                        // alpha bits already in color_b are OR-ed in as well.
                        int alpha = effect * 255 / TOTAL_STEPS_K << 24;
                        int tinted = color_b | alpha;

                        px1 = px2 = px3 = px4 = px5 = px6 = px7 = px8 =
                                px9 = px10 = px11 = px12 = px13 = px14 = px15 = px16 = tinted;
                    } else {

                        // Makes color_b opaque, and it stays opaque for later steps and for the
                        // solid fill in paint. The other pixels stay 0, which is fully clear in
                        // the alpha-processed image.
                        color_b |= 255 << 24;
                        px1 = px2 = px3 = px4 = px5 = px6 = px7 = px8 =
                                px9 = px10 = px11 = px12 = px13 = px14 = px15 = px16 = 0;

                        // without alpha support the fade is a growing dither pattern
                        switch (effect) {
                            // Opaque pixels out of 16 for each effect: 1 gives 2, 2 gives 4, 3
                            // gives 8, 4 gives 12, and 5 gives 14.
                            case 5: {
                                px1 = px2 = px3 = px4 = px5 = px7 =
                                        px8 = px9 = px10 = px11 = px12 = px13 = px14 = px15 = color_b;
                                break;
                            }
                            case 4: {
                                px1 = px2 = px3 = px4 = px5 = px7 =
                                        px9 = px10 = px11 = px12 = px13 = px15 = color_b;
                                break;
                            }
                            case 3: {
                                px6 = px8 = px11 = px14 = px16 =
                                        px1 = px3 = px9 = color_b;
                                break;
                            }
                            case 2: {
                                px6 = px8 = px14 = px16 = color_b;
                                break;
                            }
                            case 1: {
                                px6 = px16 = color_b;
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    // The width is rounded up past the screen to a multiple of 4, adding 4 even
                    // when it is already divisible (240 becomes 244). The array holds 16 rows of
                    // that width.
                    int width;
                    int[] vectorData = new int[
                            (width = GameView.width
                                    + (4 - GameView.width % 4))
                            << 4];

                    int byQuad = width / 4;
                    int byte_i = 0;

                    // Each pass writes four full rows of the 4x4 pattern, from px16..px13 down to
                    // px4..px1, and four passes fill the 16 rows.
                    for (int n = width << 4; byte_i < n;) {
                        int i;
                        for (i = byQuad; --i >= 0;) {
                            vectorData[byte_i++] = px16;
                            vectorData[byte_i++] = px15;
                            vectorData[byte_i++] = px14;
                            vectorData[byte_i++] = px13;
                        }

                        for (i = byQuad; --i >= 0;) {
                            vectorData[byte_i++] = px12;
                            vectorData[byte_i++] = px11;
                            vectorData[byte_i++] = px10;
                            vectorData[byte_i++] = px9;
                        }

                        for (i = byQuad; --i >= 0;) {
                            vectorData[byte_i++] = px8;
                            vectorData[byte_i++] = px7;
                            vectorData[byte_i++] = px6;
                            vectorData[byte_i++] = px5;
                        }

                        for (i = byQuad; --i >= 0;) {
                            vectorData[byte_i++] = px4;
                            vectorData[byte_i++] = px3;
                            vectorData[byte_i++] = px2;
                            vectorData[byte_i++] = px1;
                        }
                    }

                    // With alpha processing on, the zero pixels stay clear and the screen shows
                    // through.
                    fadeImage_b = Image.createRGBImage(vectorData, width, 16, true);
                }

                GameView.flushRepaint();
                timer_b.sleepFor(stepDelay_b);
            }
        }
    }

    public final void paint(Graphics g) {

        // Middle steps repeat the tile every 16 rows. A solid fill is drawn only at the first step
        // of a fade-in or the last step of a fade-out.
        if ((step_b > 0 && step_b < TOTAL_STEPS_K - 1)) {
            if (fadeImage_b != null) {
                for (int y = 0; y < GameView.height; y += 16) {
                    g.drawImage(fadeImage_b, 0, y, Graphics.LEFT | Graphics.TOP);
                }
            }
        } else if ((mode_b == FADE_IN_MODE_K && step_b == 0)
                || (mode_b == FADE_OUT_MODE_K && step_b == TOTAL_STEPS_K - 1)) {

            g.setColor(color_b);
            g.fillRect(0, 0, GameView.width, GameView.height);
        }
    }

    /**
     * Keys are ignored for the length of the fade.
     */
    public final void handleKey(int scanCode) {
    }

    private static final int IDLE_MODE_K = 0;

    private static final int FADE_IN_MODE_K = IDLE_MODE_K + 1;

    private static final int FADE_OUT_MODE_K = FADE_IN_MODE_K + 1;

    private static final int TOTAL_STEPS_K = 7;

    /**
     * This is not final; when it is false, fadeIn and fadeOut return at once without showing
     * anything.
     */
    private static boolean FADE_ENABLED_K = true;
}
