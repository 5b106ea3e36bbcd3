/*
 * Shows a looping hourglass animation over an overlay while loading runs. runLoading ticks every
 * 150 ms, requests a redraw and advances the frame with wraparound. paint draws the current frame
 * at the centre of the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.Icon;
import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.ElapsedTimer;
import com.norderio.framework.seed.v2r4.Platform;

public final class ResultScreen2 extends Icon {

	private SpriteSheet hourglass;

	private int frameCount;

	private int frame;

	private int elapsed;

	private Overlay overlay;

	private ElapsedTimer timer;

	public ResultScreen2() {
		hourglass = SkinRegistry.loader.get("hourglass.is");
		frameCount = hourglass.getFrameCount();
		overlay = new Overlay();
		timer = new ElapsedTimer();
	}

	protected void runLoading() {
		timer.restart();
		frame = 0;
		elapsed = 0;
		// The loop ends once isDone() is true and either a full cycle of frames has played or 1000
		// ms have passed. For example, 8 frames take at least 1200 ms, so the time limit ends the
		// loop first.
		do {
			Platform.sleep(150L);
			GameView.refresh();
			++frame;
			if (frame == frameCount) {
				frame = 0;
			}
			++elapsed;
		} while (!isDone() || (elapsed < frameCount && timer.getElapsedMillis() < 1000));
	}

	public void paint(Graphics g) {
		Overlay.paint(g);
		hourglass.paintFrame(g, frame, GameView.halfWidth, GameView.halfHeight, 0xFF000003, 0);
	}

}
