/*
 * Checks that Randomizer.between stays within its inclusive bounds, and returns min when the range
 * is empty or reversed.
 */
package com.norderio.framework.seed.v2r4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomizerTest
{
	@Test
	public void staysInItsInclusiveBounds()
	{
		boolean[] seen = new boolean[3];
		for(int i = 0; i < 300; i++)
		{
			int value = Randomizer.between(3, 5);
			assertTrue(value >= 3 && value <= 5);
			// Maps 3..5 to slots 0..2, so that 300 draws are expected to hit each value.
			seen[value - 3] = true;
		}
		assertTrue(seen[0] && seen[1] && seen[2]);
	}

	@Test
	public void emptyRangeGivesMin()
	{
		assertEquals(4, Randomizer.between(4, 4));
		assertEquals(0, Randomizer.between(0, -1));
	}
}
