/*
 * Opens NameEntryScreen's team picker for championship 1 with one team excluded. Checks the list's
 * length and what confirming its first entry returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class NameEntryScreenTest
{
	@Test
	public void teamPickerListsTheChampionshipsTeamsButTheExcludedOne() throws Exception
	{
		ScreenRig.career(0, 0);
		byte[] teams = (byte[]) Catalog.tableData[1].clone();
		String[] names = new String[teams.length];
		for (int i = 0; i < teams.length; i++)
		{
			names[i] = Catalog.teamNames[teams[i]].toLowerCase();
		}
		String[] sorted = (String[]) names.clone();
		Arrays.sort(sorted);
		// Names are compared in lower case, so the expected order is case-insensitive. first,
		// which sorts first, is the excluded team, and second is the team the list should start
		// with.
		int first = teams[Arrays.asList(names).indexOf(sorted[0])];
		int second = teams[Arrays.asList(names).indexOf(sorted[1])];
		NameEntryScreen picker = new NameEntryScreen(1, first);
		Thread screen = ScreenRig.show(picker);
		ScreenRig.awaitHourglass();
		OptionSelector list = (OptionSelector) ScreenRig.get(picker, "selector");
		// itemCount_b must be one less than the championship's team count, because the excluded
		// team is left out.
		assertEquals(new Integer(teams.length - 1), ScreenRig.get(list, "itemCount_b"));
		ScreenRig.press(5);
		ScreenRig.end(screen);
		// Confirming with 5 gives result 2, and the selected value is the first listed team.
		assertEquals(2, picker.getResult());
		assertEquals(second, picker.getSelectedValue());
	}
}
