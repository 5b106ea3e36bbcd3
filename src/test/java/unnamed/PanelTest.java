/*
 * Checks Panel's grid layout using blank image cells. Covers preferred sizes taken from the
 * largest cell in each column and row plus the border and gaps, free space shared out once the
 * size is fixed, and border widths taken from a skin.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.norderio.framework.seed.v2r4.Emulator;

public class PanelTest
{
	@BeforeClass
	public static void emulator()
	{
		Emulator.start();
	}

	private static Frame box(int width, int height)
	{
		return new Frame(Image.createImage(width, height));
	}

	@Test
	public void sizesColumnsAndRowsFromTheirLargestCellsPlusBorder()
	{
		Panel panel = new Panel(2, 2);
		panel.setCell(0, 0, box(10, 5));
		panel.setCell(1, 0, box(20, 7));
		panel.setCell(0, 1, box(30, 4));
		// DividerItem(3, 2, 1) gives an outer border of 3, a gap of 2 between rows and a gap of 1
		// between columns. The width is therefore 3 + 30 + 1 + 20 + 3 = 57, and the height is 3 +
		// 7 + 2 + 4 + 3 = 19.
		panel.setBorder(new DividerItem(3, 2, 1));
		assertEquals(3 + 30 + 1 + 20 + 3, panel.getPreferredWidth());
		assertEquals(3 + 7 + 2 + 4 + 3, panel.getPreferredHeight());
		// Row 1 starts after the border, row 0's 7 px and the 2 px row gap, at 12.
		assertEquals(3 + 7 + 2, panel.getRowY(1));
	}

	@Test
	public void fixedColumnKeepsItsWidthWhenTheRestIsShared()
	{
		Panel panel = new Panel(3, 1);
		panel.setCell(0, 0, box(10, 5));
		panel.setCell(1, 0, box(10, 5));
		panel.setCell(2, 0, box(10, 5));
		// Column 1 is pinned to 40, so the other two columns share the remaining 60 of the fixed
		// 100 width.
		panel.fixColumnWidth(1, 40);
		panel.setFixedSize(true);
		panel.setSize(100, 20);
		panel.onLayout();
		assertEquals(40, panel.getColumnWidth(1));
		assertEquals(100, panel.getColumnWidth(0) + panel.getColumnWidth(1) + panel.getColumnWidth(2));
	}

	@Test
	public void columnXCountsTheEarlierColumnsAndGaps()
	{
		Panel panel = new Panel(3, 1);
		panel.setCell(0, 0, box(10, 5));
		panel.setCell(1, 0, box(20, 5));
		panel.setBorder(new DividerItem(3, 2, 1));
		// Column 2 is empty, yet its x still counts column 0 (10) and column 1 (20), each followed
		// by a 1 px gap: 3 + 10 + 1 + 20 + 1 = 35.
		assertEquals(3 + 10 + 1 + 20 + 1, panel.getColumnX(2));
	}

	@Test
	public void layoutModeTwoSharesTheFreeHeightAmongRows()
	{
		Panel panel = new Panel(1, 2);
		panel.setCell(0, 0, box(10, 5));
		panel.setCell(0, 1, box(10, 5));
		// In layout mode 2, the fixed 40 px height is split between the two 5 px rows, giving 20
		// each, while the column keeps its 10 px width.
		panel.setLayoutMode(2);
		panel.setFixedSize(true);
		panel.setSize(10, 40);
		panel.onLayout();
		assertEquals(20, panel.getRowHeight(0));
		assertEquals(10, panel.getColumnWidth(0));
	}

	@Test
	public void skinnedBorderTakesItsEdgesFromTheGivenFirstFrame() throws Exception
	{
		// frames 0 to 7 are 1 px, frames 8 to 15 are 3 px
		SpriteSheet skin = SpriteSheetTest.sheet(new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3});
		Panel panel = new Panel(1, 1);
		panel.setCell(0, 0, box(10, 5));
		// First frame 8 selects the 3 px frames, so each side adds 3, for a width of 3 + 10 + 3 =
		// 16.
		panel.setBorder(new DividerItem(skin, 8, null, 0));
		assertEquals(3 + 10 + 3, panel.getPreferredWidth());
	}
}
