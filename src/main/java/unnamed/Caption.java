/*
 * Builds a one-row title bar from a three-frame skin: frames 0 and 2 sit in the end cells, the
 * text sits in the middle cell over a tiled image of frame 1, and the row is pinned to that
 * frame's height. Size queries, layout and painting all pass straight through to the inner 3x1
 * Panel, which owns the cells.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Caption extends Widget {

	private Panel grid = new Panel(3, 1);

	public Caption(String text) {
		this(text, "font-big");
	}

	public Caption(String text, String fontName) {
		TextItem caption = new TextItem(text, fontName);
		caption.setAlignment(33);
		SpriteSheet skin = SkinRegistry.loader.get("title-skin.is");
		grid.setCell(0, 0, new FrameView(skin, 0));
		grid.setCell(1, 0, caption);
		grid.setCell(2, 0, new FrameView(skin, 2));
		grid.setCellBackground(1, 0, Color.createImage(skin.getFrameImage(1)));
		// The end columns are fixed to their content width, so with the panel's default layout
		// flags any spare width goes only to the text column.
		grid.fixColumnToContent(0);
		grid.fixColumnToContent(2);
		grid.fixRowHeight(0, skin.getFrameHeight(1));
		grid.setFixedSize(true);
	}

	public int getPreferredWidth() {
		return grid.getPreferredWidth();
	}

	public int getPreferredHeight() {
		return grid.getPreferredHeight();
	}

	public void onLayout() {
		grid.setSize(getWidth(), getHeight());
		grid.onLayout();
	}

	protected void invalidateContent() {
	}

	protected void paintContent(Graphics g, int x, int y) {
		// The size is pushed again here so the inner panel matches even when painting happens
		// without a preceding onLayout.
		grid.setSize(getWidth(), getHeight());
		grid.paintAt(g, x, y);
	}

}
