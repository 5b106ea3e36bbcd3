package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.Layer;
import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.Stopwatch;
import com.norderio.framework.seed.v2r4.Util;

public final class ResultScreen2 extends Layer {

	private SpriteSheet hourglass;

	private int frameCount;

	private int frame;

	private int elapsed;

	private Overlay background;

	private Stopwatch timer;

	public ResultScreen2() {
		hourglass = SkinRegistry.loader.load("hourglass.is");
		frameCount = hourglass.getFrameCount();
		background = new Overlay();
		timer = new Stopwatch();
	}

	/**
	 * About 150 ms per frame. The loop keeps animating until isDone. After that it stops once
	 * frameCount steps or one second have passed, whichever comes first.
	 */
	protected void runLoading() {
		timer.reset();
		frame = 0;
		elapsed = 0;
		do {
			Util.sleep(150L);
			Screen.refresh();
			++frame;
			// Wraps the frame index so the animation cycles.
			if (frame == frameCount) {
				frame = 0;
			}
			++elapsed;
		} while (!isDone() || (elapsed < frameCount && timer.elapsedMillis() < 1000));
	}

	public void paint(Graphics g) {
		Overlay.paint(g);
		hourglass.drawFrame(g, frame, Screen.centerX, Screen.centerY, 0xFF000003, 0);
	}

}
