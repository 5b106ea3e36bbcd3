/*
 * Checks single widgets, each painted into a fresh MIDP image and read back with getRGB, plus the
 * stop path of ProgressWatcherThread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.norderio.framework.seed.v2r4.Emulator;
import com.norderio.framework.seed.v2r4.GameView;

public class WidgetsTest
{
	@BeforeClass
	public static void emulator()
	{
		Emulator.start();
	}

	@Test
	public void softKeyBarPaintsACenterKeyAfterItsTextIsSet()
	{
		SoftKeyBar bar = new SoftKeyBar();
		bar.setKeys(1, 6, 2);
		bar.setText("text");
		bar.paint(Image.createImage(GameView.width, GameView.height).getGraphics());
		// The centre key set before setText is still reported after painting.
		assertEquals(6, bar.getCenterKey());
	}

	@Test(timeout = 5000)
	public void aTaskDoneBeforeTheWatchersThresholdStopsItAtOnce() throws Exception
	{
		// With a threshold of Integer.MAX_VALUE the watcher never reaches it, so only requestStop
		// can end the thread within the timeout.
		ProgressWatcherThread watcher = new ProgressWatcherThread(Integer.MAX_VALUE);
		watcher.start();
		watcher.requestStop();
		watcher.join(1000);
		assertFalse(watcher.isAlive());
	}

	@Test
	public void frameShrunkInHeightPaintsNothingAboveItself()
	{
		Image source = Image.createImage(4, 8);
		source.getGraphics().fillRect(0, 0, 4, 8);
		Frame frame = new Frame(source);
		frame.setFixedSize(true);
		// The frame is one pixel shorter than its 4x8 black source.
		frame.setSize(4, 7);
		Image target = Image.createImage(4, 12);
		frame.paintAt(target.getGraphics(), 0, 5);
		int[] pixels = new int[2];
		target.getRGB(pixels, 0, 1, 0, 4, 1, 2);
		// A new image starts white, so row 4, just above the frame's top at y 5, must stay
		// untouched, while row 5 holds the frame's black.
		assertEquals(0xFFFFFFFF, pixels[0]);
		assertEquals(0xFF000000, pixels[1]);
	}

	@Test
	public void patternTakesItsColourAndDensity() throws Exception
	{
		// For density 4, the tile's first pixel is fully transparent and the second is opaque red.
		Image tile = (Image) ScreenRig.get(Color.createPattern(0xFF0000, 4), "image");
		int[] pixels = new int[2];
		tile.getRGB(pixels, 0, 2, 0, 0, 2, 1);
		assertEquals(0, pixels[0] >>> 24);
		assertEquals(0xFFFF0000, pixels[1]);
	}

	@Test
	public void scrollBarWithAFilledRangeAsLargeAsItsMaximumFillsTheTrack() throws Exception
	{
		// caps and fill 6 px wide, the track only 2 px, all right-aligned on x 10
		ScrollBar bar = new ScrollBar(0, SpriteSheetTest.sheet(new int[] {6, 1, 6, 1, 2, 1, 6, 1}), 0);
		bar.setPosition(10, 0);
		bar.setThickness(20);
		bar.setProgress(50, 50, 0);
		Image target = Image.createImage(10, 20);
		bar.paint(target.getGraphics());
		int[] pixel = new int[1];
		// With the fill right-aligned on x 10 and 6 px wide, x 5 falls inside the track area.
		target.getRGB(pixel, 0, 1, 5, 10, 1, 1);
		// A full range paints there in the skin's blue, which comes from sheet()'s palette.
		assertEquals(0xFF0000FF, pixel[0]);
	}
}
