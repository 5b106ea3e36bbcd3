/*
 * Tests Fonts: splitting after delimiters, and wrapping measured with the selected font, which
 * needs the emulator's lcdui fonts.
 */
package com.norderio.framework.seed.v2r4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class FontsTest
{
	@BeforeClass
	public static void emulator()
	{
		Emulator.start();
	}

	@Test
	public void splitsAfterEveryDelimiter()
	{
		// Each piece keeps its delimiter at its end, and the text after the last delimiter is the
		// final piece.
		assertArrayEquals(new String[] {"a.", "b ", "c"}, Fonts.splitText("a.b c", new char[] {' ', '.'}));
	}

	@Test
	public void wrapsAtSpacesWithinTheWidthAndUnwrapsBack()
	{
		Fonts.select("font-general");
		String text = "aaa bbb ccc";
		String wrapped = Fonts.wrap(text, Fonts.stringWidth("aaa bbb"));
		assertEquals("aaa bbb\nccc", wrapped);
		assertEquals(Fonts.stringWidth("aaa bbb"), Fonts.stringWidth(wrapped));
		assertEquals(2 * Fonts.lineHeight(), Fonts.stringHeight(wrapped));
		assertEquals(text, Fonts.unwrap(wrapped));
		// The break falls at the space and not at the tilde, so aaa~bbb stays together on one
		// line.
		assertEquals("aaa~bbb\nccc", Fonts.wrap("aaa~bbb ccc", Fonts.stringWidth("bbb c")));
	}
}
