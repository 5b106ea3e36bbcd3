/*
 * Describes one way of filling a rectangle: either a solid colour (kind 0) or an image tiled
 * across the area (kind 3). Instances come only from the static factories, since the constructor
 * is private. createPattern and createAlphaColor render an ARGB tile sized from the screen (its
 * full width and a tenth of its height) and pass it to createImage. paint then repeats that tile
 * with the clip held to the target rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.norderio.framework.seed.v2r4.GameView;

public final class Color {

	private int kind;

	private int color;

	private Image image;

	public static Color createColor(int color) {
		Color c = new Color();
		c.kind = 0;
		c.color = color;
		return c;
	}

	public static Color createImage(Image image) {
		Color c = new Color();
		c.kind = 3;
		c.image = image;
		return c;
	}

	public static Color createPattern(int color, int density) {
		// The tile starts from the screen width and a tenth of the screen height.
		int cellW = GameView.width;
		int cellH = GameView.height / 10;

		int groupCols = 4;
		int groupRows = 4;

		// Both sides are padded to a multiple of 4 so that whole 4x4 groups fill the tile; a side
		// already divisible by 4 still gains 4, e.g. a width of 240 becomes 244 and a height of 32
		// becomes 36.
		int tileW = cellW + (groupCols - cellW % groupCols);
		int tileH = cellH + (groupRows - cellH % groupRows);

		// Density is capped at 6; a density of 0 or below falls to the default branch and leaves
		// every pixel clear.
		int cols = Math.min(6, density);

		int opaque = color | 0xFF000000;
		// Densities 1 to 5 pick a pattern of the colour on clear pixels; 6 and more fill solid.
		int solid = cols < 6 ? 0 : opaque;

		// In ARGB, opaque is the colour made opaque and solid is clear below 6. At density 2, rows a
		// and c alternate dots and clear pixels, while rows b and d stay clear: one dot per 2x2.
		int aa = solid, ab = solid, ac = solid, ad = solid, ba = solid, bb = solid, bc = solid, bd = solid;
		int ca = solid, cb = solid, cc = solid, cd = solid, da = solid, db = solid, dc = solid, dd = solid;

		switch (cols) {
		case 1: {
			cc = opaque;
			aa = opaque;
			break;
		}
		case 2: {
			cc = opaque;
			ca = opaque;
			ac = opaque;
			aa = opaque;
			break;
		}
		case 3: {
			dd = opaque;
			db = opaque;
			bd = opaque;
			bb = opaque;
			cc = opaque;
			ca = opaque;
			ac = opaque;
			aa = opaque;
			break;
		}
		case 4: {
			dd = opaque;
			dc = opaque;
			db = opaque;
			da = opaque;
			cd = opaque;
			cb = opaque;
			bd = opaque;
			bc = opaque;
			bb = opaque;
			ba = opaque;
			ad = opaque;
			ab = opaque;
			break;
		}
		case 5: {
			dd = opaque;
			dc = opaque;
			db = opaque;
			da = opaque;
			cd = opaque;
			cb = opaque;
			ca = opaque;
			bd = opaque;
			bc = opaque;
			bb = opaque;
			ba = opaque;
			ad = opaque;
			ac = opaque;
			ab = opaque;
			break;
		}
		default:
			break;
		}

		int[] data = new int[tileW * tileH];

		// cy is the number of 4-pixel groups across one tile row, so each inner loop writes
		// exactly one row; the four loops lay rows a, b, c, d in turn and repeat, and because
		// tileH is a multiple of 4, offs lands exactly on tileSize.
		int cy = tileW / groupCols;
		int y;

		int tileSize = tileW * tileH;
		for (int offs = 0; offs < tileSize;) {
			for (y = cy; --y >= 0;) {
				data[offs++] = aa;
				data[offs++] = ab;
				data[offs++] = ac;
				data[offs++] = ad;
			}
			for (y = cy; --y >= 0;) {
				data[offs++] = ba;
				data[offs++] = bb;
				data[offs++] = bc;
				data[offs++] = bd;
			}
			for (y = cy; --y >= 0;) {
				data[offs++] = ca;
				data[offs++] = cb;
				data[offs++] = cc;
				data[offs++] = cd;
			}
			for (y = cy; --y >= 0;) {
				data[offs++] = da;
				data[offs++] = db;
				data[offs++] = dc;
				data[offs++] = dd;
			}
		}
		// processAlpha is true, so the clear pixels of the pattern let whatever is underneath show
		// through.
		return Color.createImage(Image.createRGBImage(data, tileW, tileH, true));
	}

	public static Color createAlphaColor(int rgb, int alpha) {
		if (GameView.isBlendingSupported()) {
			int width = GameView.width;
			int height = GameView.height / 10;
			// Alpha is clamped to 0..255 before it is shifted into the top byte, e.g. 300 becomes
			// 255 and -5 becomes 0.
			int a = Math.max(0, Math.min(255, alpha));
			int c = (rgb & 0xFFFFFF) | (a << 24);
			int size = width * height + 4;
			int[] data = new int[size];
			int pos = 0;
			int tile = size - 4;
			// Each pass writes four pixels; the array has 4 spare slots past the image area, so a
			// pass that starts near the end stays in bounds.
			while (pos < tile) {
				data[pos++] = c;
				data[pos++] = c;
				data[pos++] = c;
				data[pos++] = c;
			}
			Image image = Image.createRGBImage(data, width, height, true);
			return Color.createImage(image);
		}
		// Without blending support the alpha is dropped, and a solid colour of rgb is used
		// instead.
		return Color.createColor(rgb);
	}

	private Color() {
	}

	public void paint(Graphics g, int x, int y, int w, int h) {
		switch (kind) {
		case 0: {
			g.setColor(color);
			g.fillRect(x, y, w, h);
			break;
		}
		case 1: {
			GraphicsUtil.fillGradient(g, x, y, w, h, 0, 0, 0);
			break;
		}
		case 2: {
			int step = 0;
			int toColor = 0;
			int fromColor = 0;
			int sx = 0;
			int end = w - step;
			for (; sx < end; sx += step) {
				g.setColor(GraphicsUtil.blendColor(fromColor, toColor, sx, w));
				g.fillRect(x + sx, y, step, h);
			}
			if (sx < w) {
				g.setColor(toColor);
				g.fillRect(x + sx, y, w - sx, h);
			}
			break;
		}
		case 3: {
			// The caller's clip is saved, narrowed to the target rectangle so that edge tiles are
			// cut off, and restored at the end.
			ClipState clipState = new ClipState(g);
			GraphicsUtil.setClipIntersect(g, x, y, w, h);
			int tw = image.getWidth();
			int th = image.getHeight();
			int cy, tx, ty, endY, endX;
			cy = y;
			endY = y + h;
			while (cy < endY) {
				ty = cy;
				cy += th;
				tx = x;
				endX = x + w;
				while (tx < endX) {
					// Anchor 20 is Graphics.TOP | Graphics.LEFT, so each tile is placed by its
					// top-left corner; tiles step by the image size until they pass the right and
					// bottom edges.
					g.drawImage(image, tx, ty, 20);
					tx += tw;
				}
			}
			clipState.restoreClip();
			break;
		}
		}
	}

}
