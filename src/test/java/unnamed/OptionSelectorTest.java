/*
 * Tests OptionSelector scrolling inside ScrollPane2, and the top insets that a DividerItem skin
 * adds to selector items and to ScrollPane content. Items are blank 30 by 10 images.
 * SpriteSheetTest.sheet builds skins whose frame sizes come from the given array.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.norderio.framework.seed.v2r4.Emulator;

public class OptionSelectorTest
{
	@BeforeClass
	public static void emulator()
	{
		Emulator.start();
	}

	private static OptionSelector list(int count)
	{
		Widget[] items = new Widget[count];
		for (int i = 0; i < count; i++)
		{
			items[i] = new Frame(Image.createImage(30, 10));
		}
		return new OptionSelector(items);
	}

	@Test
	public void scrollingToTheSelectionKeepsItInView()
	{
		OptionSelector selector = list(10);
		ScrollPane2 pane = new ScrollPane2(selector);
		// A 35 px viewport is shorter than the ten items, so the pane has to scroll as the
		// selection moves.
		pane.setSize(40, 35);
		for (int i = 0; i < 9; i++)
		{
			selector.moveNext(false);
			pane.scrollToCenter(selector.getSelectedOffset());
			int top = -selector.getOffsetY();
			// The selected offset must fall within the visible range, which runs from
			// -getOffsetY() to 35 below it.
			assertTrue(top <= selector.getSelectedOffset() && selector.getSelectedOffset() < top + 35);
		}
		assertTrue(pane.isAtBottom());
		// From the last item, moveNext(true) wraps to item 0, and centring on that item must bring
		// the pane back to the top.
		selector.moveNext(true);
		pane.scrollToCenter(selector.getSelectedOffset());
		assertEquals(0, selector.getSelected());
		assertTrue(pane.isAtTop());
	}

	@Test
	public void itemsSitBelowTheSkinsTopInset() throws Exception
	{
		// edges: top 2 high, right 5 wide, bottom 3 high, left 4 wide; corners 1x1
		SpriteSheet skin = SpriteSheetTest.sheet(new int[] {1, 2, 5, 1, 1, 3, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1});
		OptionSelector selector = list(2);
		selector.setPadding(new DividerItem(skin, 0, null, 0));
		// Item 0's offset is half its 10 px height plus the 2 px top edge, which is 7.
		assertEquals(10 / 2 + 2, selector.itemOffset(0));
	}

	@Test
	public void scrollPaneContentStartsBelowItsBorder() throws Exception
	{
		ScrollPane pane = new ScrollPane(list(1));
		pane.setBorder(new DividerItem(SpriteSheetTest.sheet(new int[] {1, 6, 2, 1, 1, 3, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1}), 0, null, 0));
		// The second array entry, 6, is the top edge's height, so the content starts at 6.
		assertEquals(6, pane.getContentTop());
	}
}
