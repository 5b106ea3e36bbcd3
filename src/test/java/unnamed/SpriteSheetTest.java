/*
 * Checks SpriteSheet decoding on sheets written in memory as byte streams, plus the shipped sheet
 * files, with the emulator started once for the class. sheet() writes a header, a frame count,
 * format byte 4 and a two-entry palette whose entries are both 0x801F, then each frame's width,
 * height, data length and zeroed pixel bytes, then a closing 0. Because both palette entries are
 * equal, every pixel of such a sheet decodes to the same colour, whatever index it holds.
 * WidgetsTest reuses this helper to build a ScrollBar skin.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.norderio.framework.seed.v2r4.Emulator;

public class SpriteSheetTest
{
	@BeforeClass
	public static void emulator()
	{
		Emulator.start();
	}

	/**
	 * A format-4 sheet of plain frames {width, height, ...}, edges given by the caller.
	 */
	static SpriteSheet sheet(int[] sizes) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {73, 66, 83, 0, 1});
		// sizes holds width, height pairs, so the frame count is half its length.
		out.writeShort(sizes.length / 2);
		out.writeByte(4);
		out.writeShort(2);
		out.writeByte(1);
		out.writeShort(0x801F);
		out.writeShort(0x801F);
		for (int i = 0; i < sizes.length; i += 2)
		{
			// Pixels are packed eight to a byte and rounded up; for example, a 3x3 frame has 9
			// pixels, giving (9+7)/8 = 2 bytes.
			int length = (sizes[i] * sizes[i + 1] + 7) / 8;
			out.writeShort(sizes[i]);
			out.writeShort(sizes[i + 1]);
			out.writeShort(length);
			out.write(new byte[length]);
		}
		out.writeByte(0);
		return new SpriteSheet(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void placeholdersHoldTheFramesTheirCallersIndex() throws Exception
	{
		String[] names = {"intro-logos.is", "softkeys.is", "direction-arrows.is", "bottom-bar.is", "scroll-bar-skin.is",
			"title-skin.is", "popup-window-skin-o.is", "hollow-selector-skin.is", "calendar-skin.is", "view-set-defense.is",
			"view-match.is", "view-training.is", "view-new-game.is"};
		// counts[i] is how many frames the screens index in names[i], so the sheet must have at
		// least that many, and its last needed frame, counts[i]-1, must have a non-zero size.
		int[] counts = {4, 15, 6, 4, 4, 3, 8, 8, 10, 6, 8, 5, 3};
		for (int i = 0; i < names.length; i++)
		{
			SpriteSheet sheet = new SpriteSheet(names[i]);
			assertTrue(names[i], sheet.getFrameCount() >= counts[i]);
			assertTrue(names[i], sheet.getFrameWidth(counts[i] - 1) > 0 && sheet.getFrameHeight(counts[i] - 1) > 0);
			// The image built for frame 0 must have the width the sheet reports for it.
			assertEquals(names[i], sheet.getFrameWidth(0), sheet.getFrameImage(0).getWidth());
		}
		// Plain images load by name only where a MIDlet runs, so their data is checked here.
		assertEquals(160, Image.createImage(getClass().getResourceAsStream("/cover-title.si")).getWidth());
		assertEquals(4, Image.createImage(getClass().getResourceAsStream("/transparent-tile.png")).getWidth());
	}

	@Test
	public void eightBitFramesReachPaletteEntriesAbove127() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {73, 66, 83, 0, 1});
		out.writeShort(1);
		out.writeByte(1);
		// 200 palette entries, so indexes above 127 exist.
		out.writeShort(200);
		out.writeByte(1);
		for (int i = 0; i < 200; i++)
		{
			// entry 150 is opaque pure blue, every other one opaque black
			out.writeShort(i == 150 ? 0x801F : 0x8000);
		}
		out.writeShort(1);
		out.writeShort(1);
		out.writeShort(1);
		// 150 does not fit a signed Java byte (it reads back as -106), so the pixel only reaches
		// entry 150 if the decoder treats it as unsigned.
		out.writeByte(150);
		out.writeByte(0);
		SpriteSheet sheet = new SpriteSheet(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		int[] pixel = new int[1];
		sheet.getFrameImage(0).getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// 0xFF0000FF is opaque blue in ARGB, which proves entry 150 was used rather than one of
		// the black entries.
		assertEquals(0xFF0000FF, pixel[0]);
	}

	@Test
	public void aLaterFrameALittleLargerGrowsTheSharedBuffer() throws Exception
	{
		// pixelBuffer is a static field shared by every sheet.
		java.lang.reflect.Field buffer = SpriteSheet.class.getDeclaredField("pixelBuffer");
		buffer.setAccessible(true);
		Object old = buffer.get(null);
		// Clearing it lets the first frame size it; the finally block restores the old buffer so
		// other tests are unaffected.
		buffer.set(null, null);
		try
		{
			// a 1x1 frame makes a buffer of 9; 3x3 packed eight to a byte unpacks 16 pixels
			assertEquals(3, sheet(new int[] {1, 1, 3, 3}).getFrameImage(1).getWidth());
		}
		finally
		{
			buffer.set(null, old);
		}
	}
}
