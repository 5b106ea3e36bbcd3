/*
 * Drives ChallengeScreen, whose offers are rows of ints in its slots field. Checks what signing an
 * offer stores in SaveData.slots and which tier the offers have in the season's last round.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeScreenTest
{
	@Test
	public void signingTheChosenOfferFillsASponsorSlot() throws Exception
	{
		TrackSet career = ScreenRig.career(0, 0);
		ChallengeScreen challenge = new ChallengeScreen(career.getProfileStore(), 0, career.slotTotal(0));
		int[] offer = ((int[][]) ScreenRig.get(challenge, "slots"))[0];
		Thread screen = ScreenRig.show(challenge);
		ScreenRig.awaitHourglass();
		// The depth is read once the screen is up, so that answer() can act on the dialogs that
		// open above it after key 5.
		int depth = ScreenRig.depth();
		ScreenRig.press(5);
		ScreenRig.answer(depth, 5);
		ScreenRig.answer(depth, 5);
		ScreenRig.press(7);
		ScreenRig.end(screen);
		assertEquals(offer[0], SaveData.slots[0][0]);
		assertEquals(offer[1], SaveData.slots[0][1]);
		assertEquals(offer[2], SaveData.slots[0][2]);
	}

	@Test
	public void offersNearTheSeasonsEndAreOfTheLowestTier() throws Exception
	{
		TrackSet career = ScreenRig.career(0, 0);
		int rounds = career.slotTotal(0);
		int[][] offers = (int[][]) ScreenRig.get(new ChallengeScreen(career.getProfileStore(), rounds - 1, rounds), "slots");
		for (int i = 0; i < offers.length; i++)
		{
			// The offer's second value is its tier. With the current round set to the last one,
			// every offer must be tier 2 or below.
			assertTrue(offers[i][1] <= 2);
		}
	}
}
