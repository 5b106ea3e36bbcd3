/*
 * Checks that a fixed-size TextItem wraps its words to the width it is given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.norderio.framework.seed.v2r4.Emulator;
import com.norderio.framework.seed.v2r4.Fonts;

public class TextItemTest
{
	@BeforeClass
	public static void emulator()
	{
		Emulator.start();
	}

	@Test
	public void wrapsToItsWidth()
	{
		TextItem item = new TextItem("aaa bbb ccc", "font-general");
		Fonts.select("font-general");
		int width = Fonts.stringWidth("aaa bbb");
		item.setFixedSize(true);
		// The width fits "aaa bbb" exactly, so "ccc" must move to a second line, giving a height
		// of two line heights.
		item.setSize(width, 100);
		assertEquals(width, item.getPreferredWidth());
		assertEquals(2 * Fonts.lineHeight(), item.getPreferredHeight());
	}
}
