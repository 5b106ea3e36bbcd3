/*
 * Keeps a static table that pairs each track id from TrackSet with a level from 0 to 3, and uses
 * it to push each Car's three stat groups up or down at random. loadEntries or load must run
 * before any other method, because until then entries is null. refreshEntries realigns the table
 * with the current tracks and keeps the levels of ids that still exist. classify sets every level
 * to the group with the lowest average, and mutate reads that level to pick which group may rise.
 * The changed flag is raised by loadEntries, cleared by takeEntries, and written and read by save
 * and load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.norderio.framework.seed.v2r4.Randomizer;

public final class ArrowTable
{
	/**
	 * Each row is {track id, level}; level 0 means no group is favoured, and 1 to 3 name the group
	 * that mutate may raise.
	 */
	private static int entries[][];
	private static boolean changed;
	
	/**
	 * Rebuilds the table from scratch, so every earlier level is lost and every row starts at 0.
	 */
	public static void loadEntries (TrackSet trackSet)
	{
		int size = TrackSet.getTrackCount();
		entries = new int[size][2];
		
		for (int a = 0; a < size; a++)
		{
			entries[a][0] = TrackSet.getTrackId(a);
			entries[a][1] = 0;
		}
		
		changed = true;
	}
	
	/**
	 * The old rows are copied first because entries is then replaced. Ids that survive keep their
	 * level, new ids start at 0, and ids that are gone are dropped; e.g. old {(7,2),(9,1)} with
	 * tracks 9 and 4 becomes {(9,1),(4,0)}.
	 */
	public static void refreshEntries (TrackSet trackSet)
	{
		int size = TrackSet.getTrackCount();
		
		int table[][] = new int[entries.length][2];
		for (int a = 0; a < table.length; a++)
		{
			table[a][0] = entries[a][0];
			table[a][1] = entries[a][1];
		}
		
		entries = new int[size][2];
		for (int a = 0; a < size; a++)
		{
			entries[a][0] = TrackSet.getTrackId(a);
			
			int index = -1;
			// The search stops at the first match, so if an old id appears twice, the earlier
			// row's level wins.
			for (int b = 0; b < table.length && index < 0; b++)
			{
				if (table[b][0] == entries[a][0])
					index = b;
			}
			
			if (index != -1)
				entries[a][1] = table[index][1];
			else
				entries[a][1] = 0;
		}
	}
	
	/**
	 * Returns the live array itself, so changes the caller makes also change the table.
	 */
	public static int[][] takeEntries ()
	{
		changed = false;
		return entries;
	}
	
	public static void clearChanged (boolean value)
	{
		changed = false;
	}
	
	public static boolean isChanged ()
	{
		return changed;
	}
	
	/**
	 * Updates every row with this id; an unknown id changes nothing.
	 */
	public static void setLevel (int trackId, int level)
	{
		int size = entries.length;
		for (int a = 0; a < size; a++)
		{
			if (entries[a][0] == trackId)
				entries[a][1] = level;
		}
	}
	
	/**
	 * Each level becomes the group with the lowest integer average. The checks run in order 1, 2,
	 * 3, so ties go to the lower number; e.g. averages 40, 40, 55 give level 1. The minimum always
	 * passes its own check, so every row gets a level from 1 to 3.
	 */
	public static void classify (TrackSet trackSet)
	{
		int size = entries.length;
		
		for (int a = 0; a < size; a++)
		{
			Car car = TrackSet.findTrack(entries[a][0]);

			int group1 = (car.getStrength() + car.getDefenseRating() + car.getVitality()) / 3;
			int group2 = (car.getIntellect() + car.getWisdom() + car.getGold()) / 3;
			int group3 = (car.getMorale() + car.getMaxMp() + car.getMaxHp()) / 3;
			
			if (group1 <= group2 && group1 <= group3)
				entries[a][1] = 1;
			else if (group2 <= group1 && group2 <= group3)
				entries[a][1] = 2;
			else if (group3 <= group1 && group3 <= group2)
				entries[a][1] = 3;
		}
	}
	
	/**
	 * Only rows whose roll is above 75 are changed, and the result holds each row's change in the
	 * three group averages; rows that are skipped stay {0,0,0}.
	 */
	public static int[][] mutate (TrackSet trackSet, boolean ignoreLevel)
	{
		int size = entries.length;
		int differences[][] = new int[size][3];
		
		for (int a = 0; a < size; a++)
		{
			if (Randomizer.between(1, 100) > 75)
			{
				Car car = TrackSet.findTrack(entries[a][0]);
				
				int category;
				int level = entries[a][1];
				
				// A car with status 2 is treated as category 0, so it can only lose points.
				if (car.getStatus() != 2)
					category = level;
				else
					category = 0;
				
				// The old averages are taken before any change, so the differences show only this
				// pass.
				int oldGroup1 =  (car.getStrength() + car.getDefenseRating() + car.getVitality()) / 3;
				int oldGroup2 = (car.getIntellect() + car.getWisdom() + car.getGold()) / 3;
				int oldGroup3 = (car.getMorale() + car.getMaxMp() + car.getMaxHp()) / 3;
				
				// the chosen group may rise, the other groups may fall
				if (ignoreLevel || category == 0)
				{
					reduceGroupOne(car);
					reduceGroupTwo(car);
					reduceGroupThree(car);
				}
				else if (category == 1)
				{
					int value;
					
					// Each stat gains 0 or 1 and is capped at 100, so a stat already at 100 stays
					// there.
					value = car.getStrength();
					value += Randomizer.between(0,1);
					if (value > 100) value = 100;
					car.setStrength(value);
			
					value = car.getDefenseRating();
					value += Randomizer.between(0,1);
					if (value > 100) value = 100;
					car.setDefenseRating(value);
			
					value = car.getVitality();
					value += Randomizer.between(0,1);
					if (value > 100) value = 100;
					car.setVitality(value);

					reduceGroupTwo(car);
					reduceGroupThree(car);
				}
				else if (category == 2)
				{
					reduceGroupOne(car);
					
					int value;
					
					value = car.getIntellect();
					value += Randomizer.between(0,1);
					if (value > 100) value = 100;
					car.setIntellect(value);
			
					value = car.getWisdom();
					value += Randomizer.between(0,1);
					if (value > 100) value = 100;
					car.setWisdom(value);
			
					value = car.getGold();
					value += Randomizer.between(0,1);
					if (value > 100) value = 100;
					car.setGold(value);
					
					reduceGroupThree(car);
				}
				else if (category == 3)
				{
					reduceGroupOne(car);
					reduceGroupTwo(car);
					
					int value;
					
					value = car.getMorale();
					value += Randomizer.between(0,1);
					if (value > 100) value = 100;
					car.setMorale(value);
			
					value = car.getMaxMp();
					value += Randomizer.between(0,1);
					if (value > 100) value = 100;
					car.setMaxMp(value);
			
					value = car.getMaxHp();
					value += Randomizer.between(0,1);
					if (value > 100) value = 100;
					car.setMaxHp(value);
				}
				
				// Integer division can hide a single point; e.g. 120/3 and 121/3 are both 40, so a
				// rise can still report 0.
				int newGroup1 = (car.getStrength() + car.getDefenseRating() + car.getVitality()) / 3;
				int newGroup2 = (car.getIntellect() + car.getWisdom() + car.getGold()) / 3;
				int newGroup3 = (car.getMorale() + car.getMaxMp() + car.getMaxHp()) / 3;
				
				differences[a][0] = newGroup1 - oldGroup1;
				differences[a][1] = newGroup2 - oldGroup2;
				differences[a][2] = newGroup3 - oldGroup3;
			}
		}
		
		return differences;
	}

	/**
	 * Runs only on a roll above 62. Each of the three stats then drops by 0 or 1 but never below
	 * 1.
	 */
	private static void reduceGroupOne (Car car)
	{
		if (Randomizer.between(1,100) > 62)
		{
			int value;
			
			value = car.getStrength();
			value -= Randomizer.between(0,1);
			if (value < 1) value = 1;
			car.setStrength(value);
	
			value = car.getDefenseRating();
			value -= Randomizer.between(0,1);
			if (value < 1) value = 1;
			car.setDefenseRating(value);
	
			value = car.getVitality();
			value -= Randomizer.between(0,1);
			if (value < 1) value = 1;
			car.setVitality(value);
		}
	}

	/**
	 * Same rule as reduceGroupOne, applied to intellect, wisdom and gold.
	 */
	private static void reduceGroupTwo (Car car)
	{
		if (Randomizer.between(1,100) > 62)
		{
			int value;
			
			value = car.getIntellect();
			value -= Randomizer.between(0,1);
			if (value < 1) value = 1;
			car.setIntellect(value);
	
			value = car.getWisdom();
			value -= Randomizer.between(0,1);
			if (value < 1) value = 1;
			car.setWisdom(value);
	
			value = car.getGold();
			value -= Randomizer.between(0,1);
			if (value < 1) value = 1;
			car.setGold(value);
		}
	}

	/**
	 * Same rule as reduceGroupOne, applied to morale, max MP and max HP.
	 */
	private static void reduceGroupThree (Car car)
	{
		if (Randomizer.between(1,100) > 62)
		{
			int value;
			
			value = car.getMorale();
			value -= Randomizer.between(0,1);
			if (value < 1) value = 1;
			car.setMorale(value);
	
			value = car.getMaxMp();
			value -= Randomizer.between(0,1);
			if (value < 1) value = 1;
			car.setMaxMp(value);
	
			value = car.getMaxHp();
			value -= Randomizer.between(0,1);
			if (value < 1) value = 1;
			car.setMaxHp(value);
		}
	}

	/**
	 * Layout: the flag, then the row count as a short, then two shorts per row. writeShort keeps
	 * only the low 16 bits of each value.
	 */
	public static void save (DataOutputStream out)
		throws IOException
	{
		out.writeBoolean(changed);
		
		int size = entries.length;
		out.writeShort(size);
		
		for (int a = 0; a < size; a++)
		{
			out.writeShort(entries[a][0]);
			out.writeShort(entries[a][1]);
		}
	}
	
	/**
	 * Must read in the same order save wrote. readShort sign-extends, so stored values of 32768 to
	 * 65535 come back negative.
	 */
	public static void load (DataInputStream in)
		throws IOException
	{
		changed = in.readBoolean();
		
		int size = in.readShort();
		entries = new int[size][2];
		
		for (int a = 0; a < size; a++)
		{
			entries[a][0] = in.readShort();
			entries[a][1] = in.readShort();
		}
	}
}
