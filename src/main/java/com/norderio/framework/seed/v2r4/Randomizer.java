/*
 * One shared random source for the whole game.
 */
package com.norderio.framework.seed.v2r4;

import java.util.Random;

public final class Randomizer
{
	private static final Random random = new Random();

	/**
	 * Uniform int in min..max, both inclusive; min when max <= min.
	 */
	public static int between(int min, int max)
	{
		return max <= min ? min : min + random.nextInt(max - min + 1);
	}
}
