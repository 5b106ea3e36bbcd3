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
		assertEquals(6, bar.getCenterKey());
	}

	@Test(timeout = 5000)
	public void aTaskDoneBeforeTheWatchersThresholdStopsItAtOnce() throws Exception
	{
		ProgressWatcherThread watcher = new ProgressWatcherThread(Integer.MAX_VALUE);
		watcher.start();
		watcher.requestStop();
		watcher.join(1000);
		assertFalse(watcher.isAlive());
	}
}
