/*
 * Test support: fills GameText from texts.str as SplashScreen does at start-up, so that Strings and
 * Texts, which read GameText once when first used, get their texts. Call it before any test code
 * touches Strings or Texts.
 */
package unnamed;

import java.lang.reflect.Field;

import com.norderio.framework.seed.v2r4.ResourceLoader;

final class GameTextLoader
{
	static synchronized void load() throws Exception
	{
		if (GameText.texts == null)
		{
			GameText.texts = ResourceLoader.loadStrings("texts.str");
			Field[] fields = GameText.class.getFields();
			for (int i = 0; i < fields.length; i++)
			{
				String name = fields[i].getName();
				if (name.matches("text\\d+"))
				{
					fields[i].set(null, GameText.texts[Integer.parseInt(name.substring(4))]);
				}
			}
		}
	}
}
