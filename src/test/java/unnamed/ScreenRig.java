/*
 * Test support for the career screens: the emulator with the game's canvas, the shipped data
 * loaded, a fresh career, a screen shown on its own thread, and keys pressed on whatever layer is on
 * top of GameView, as GameView passes them on.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.norderio.framework.seed.v2r4.Emulator;
import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Screen;

final class ScreenRig
{
	/** A new career with the given team of the championship's list (its position there). */
	static synchronized TrackSet career(int championship, int position) throws Exception
	{
		Emulator.start();
		SkinRegistry.chooseSkinFiles();
		GameTextLoader.load();
		if (Catalog.tableData == null)
		{
			Catalog.loadEntries();
		}
		return new TrackSet("TEST", championship, Catalog.tableData[championship][position]);
	}

	static Object get(Object owner, String name) throws Exception
	{
		Class type = owner instanceof Class ? (Class) owner : owner.getClass();
		while (true)
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner instanceof Class ? null : owner);
			}
			catch (NoSuchFieldException e)
			{
				type = type.getSuperclass();
			}
		}
	}

	static Object call(Object owner, String name, Class[] types, Object[] args) throws Exception
	{
		Method method = owner.getClass().getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(owner, args);
	}

	/** The text a TextItem shows, line breaks of its layout undone. */
	static String text(Object item) throws Exception
	{
		return ((String) get(item, "text")).replace('\n', ' ');
	}

	static int depth() throws Exception
	{
		return ((Integer) get(GameView.class, "layerCount")).intValue();
	}

	/** Waits until exactly n layers are pushed and the top one has had time to start. */
	static void awaitDepth(int n) throws Exception
	{
		for (int i = 0; i < 100 && depth() != n; i++)
		{
			Thread.sleep(50);
		}
		Thread.sleep(300);
	}

	/** Waits until the hourglass, which ProgressWatcherThread shows past its threshold, is up and down again. */
	static void awaitHourglass() throws Exception
	{
		for (int i = 0; i < 100 && get(GameView.class, "pendingTask") == null; i++)
		{
			Thread.sleep(20);
		}
		for (int i = 0; i < 100 && get(GameView.class, "pendingTask") != null; i++)
		{
			Thread.sleep(50);
		}
		Thread.sleep(300);
	}

	static Thread show(final Screen screen) throws Exception
	{
		int n = depth();
		Thread thread = new Thread()
		{
			public void run()
			{
				screen.show();
			}
		};
		thread.start();
		awaitDepth(n + 1);
		return thread;
	}

	/** Presses a key (already mapped, as GameView passes it) on the top layer. */
	static void press(int key) throws Exception
	{
		((Screen[]) get(GameView.class, "layers"))[depth() - 1].keyPressed(key);
	}

	/** Presses a key on the dialog that the screen opens on top of it. */
	static void answer(int depthBefore, int key) throws Exception
	{
		awaitDepth(depthBefore + 1);
		press(key);
		awaitDepth(depthBefore);
	}

	static void end(Thread thread) throws Exception
	{
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
