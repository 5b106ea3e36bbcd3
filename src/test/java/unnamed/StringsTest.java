/*
 * Loads the game texts and checks that every public field of Strings and Texts gets a non-empty
 * value, and that training level labels begin with their column headers.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class StringsTest
{
	@Test
	public void everyNamedTextComesFromTextsStr() throws Exception
	{
		GameTextLoader.load();
		// At least 376 texts must be loaded.
		assertTrue(GameText.texts.length >= 376);
		Class[] tables = {Strings.class, Texts.class};
		for (int t = 0; t < tables.length; t++)
		{
			Field[] fields = tables[t].getFields();
			for (int i = 0; i < fields.length; i++)
			{
				String text = (String) fields[i].get(null);
				assertTrue(fields[i].getName(), text != null && text.length() > 0);
			}
		}
	}

	@Test
	public void trainingChoicesNameTheGroupsOfTheResultColumns() throws Exception
	{
		GameTextLoader.load();
		// Each training choice's label starts with the header of the result column group it names.
		assertTrue(Strings.levelTwo.startsWith(Strings.headerVelocity));
		assertTrue(Strings.levelThree.startsWith(Strings.headerDistance));
		assertTrue(Strings.levelFour.startsWith(Strings.headerPotential));
	}
}
