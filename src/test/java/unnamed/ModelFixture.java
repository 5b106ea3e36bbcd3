/*
 * Test support for the model tests: MicroEmulator, the texts and the shipped league data, as the
 * splash screen loads them. Model code opens modal screens (the box score after the user's match,
 * transfer messages); the Emulator's GameView takes their layers, and while a model test class
 * runs (start to stop) a daemon thread presses key 5 on the top one, as a player confirming them.
 */
package unnamed;

import java.lang.reflect.Field;

import com.norderio.framework.seed.v2r4.Emulator;
import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;

final class ModelFixture implements Runnable
{
	private static volatile boolean pressing;
	private static Thread presser;

	static synchronized void start() throws Exception
	{
		Emulator.start();
		SkinRegistry.chooseSkinFiles();
		GameTextLoader.load();
		if (Catalog.tableData == null)
		{
			Catalog.loadEntries();
		}
		pressing = true;
		if (presser == null)
		{
			presser = new Thread(new ModelFixture());
			presser.setDaemon(true);
			presser.start();
		}
	}

	static void stop()
	{
		pressing = false;
	}

	private static Field field(String name) throws Exception
	{
		Field field = GameView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	public void run()
	{
		try
		{
			while (true)
			{
				int count = field("layerCount").getInt(null);
				Screen[] layers = (Screen[]) field("layers").get(null);
				if (pressing && count > 0 && layers[count - 1] != null)
				{
					layers[count - 1].keyPressed(5);
				}
				Platform.sleep(10);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
