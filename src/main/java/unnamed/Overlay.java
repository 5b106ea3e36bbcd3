/*
 * Holds one screen-wide dimming fill shared by all instances, made by the first constructor call:
 * translucent black with alpha 0x7D when blending is supported, otherwise a pattern.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.GameView;

public final class Overlay {
	public Overlay() {
		if (Overlay.background == null) {
			if (GameView.isBlendingSupported()) {
				Overlay.background = Color.createAlphaColor(0x0, 0x7D);
			} else {
				Overlay.background = Color.createPattern(0, 2);
			}
		}
	}

	/**
	 * Draws nothing until some Overlay has been constructed.
	 */
	public static void paint(final Graphics g) {
		if (Overlay.background != null) {
			Overlay.background.paint(g, 0x0, 0x0, GameView.width, GameView.height);
		}
	}

	private static Color background;
}
