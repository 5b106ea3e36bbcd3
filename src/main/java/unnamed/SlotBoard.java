/*
 * Holds a tag and a list of StandingsSnapshot records, each made of five parallel int columns: id,
 * wins, losses, scores and points. A board is loaded from a stream of shorts, or starts empty when
 * the stream is null, and addShape can then append records built from a SlotEntry. writeShapes
 * writes the same layout that readShapes reads. The indexed getters pass record n to static
 * StandingsSnapshot accessors.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SlotBoard {
	
	public SlotBoard(DataInputStream stream) {
		// A null stream gives tag -1, no records and a null shapes array, so indexed getters fail
		// until addShape has added a record.
		if (stream == null) { 
			tag = -1; 
			count = 0; 
			return; 
		}
		readShapes(stream);
	}
	
	public final void addShape(SlotEntry slot) {
		int pointCount = slot.size;
		int[] xList = new int[pointCount]; 
		int[] yList = new int[pointCount]; 
		int[] wList = new int[pointCount]; 
		int[] hList = new int[pointCount]; 
		int[] flList = new int[pointCount]; 
		for(int i = 0; i < pointCount; i++) {
			xList[i] = slot.getId(i); 
			yList[i] = slot.getWins(i); 
			wList[i] = slot.getLosses(i); 
			hList[i] = slot.getScores(i);
			flList[i] = slot.getPoints(i);
		}
		// The array grows by exactly one per call, copying the old references into a new array
		// each time.
		count++;
		if (count == 1) {
			shapes = new StandingsSnapshot[count]; 
			shapes[count - 1] = new StandingsSnapshot(this, pointCount, xList, yList, wList, hList, flList); 
		} else {
			StandingsSnapshot[] tmpShapes = shapes; 
			int oldCount = tmpShapes.length; 
			shapes = new StandingsSnapshot[count]; 
			for (int i = 0; i < oldCount; i++) { 
				shapes[i] = tmpShapes[i]; 
			}
			shapes[count - 1] = new StandingsSnapshot(this, pointCount, xList, yList, wList, hList, flList); 
		}
	}
	
	/**
	 * This overload only sets the tag that getChampion returns.
	 */
	public final void addShape(int tag) { this.tag = tag; }
	
	public final int getChampion() { return tag; }
	
	public final int getCount() { return count; }
	
	public final int getClubCount(int n) { 
		return StandingsSnapshot.getCount(shapes[n]); 
	}
	
	public final int[] getIds(int n) { 
		return StandingsSnapshot.getIds(shapes[n]); 
	}
	
	public final int[] getWins(int n) { 
		return StandingsSnapshot.getWins(shapes[n]); 
	}
	
	public final int[] getLosses(int n) { 
		return StandingsSnapshot.getLosses(shapes[n]); 
	}
	
	public final int[] getScores(int n) { 
		return StandingsSnapshot.getScores(shapes[n]); 
	}
	
	public final int[] getPoints(int n) { 
		return StandingsSnapshot.getPoints(shapes[n]); 
	}
	
	/**
	 * Layout: short tag, short count, then for each record a short n and n groups of five shorts
	 * (id, wins, losses, scores, points); a count of 1 with n of 2 takes 2+2+2+20 = 26 bytes.
	 */
	private void readShapes(DataInputStream stream) {
		try {
			tag = stream.readShort(); 
			count = stream.readShort(); 
			// With a zero or negative count, shapes stays null.
			if (count <= 0) { return; } 
			shapes = new StandingsSnapshot[count]; 
			short pointCount; 
			for (int i = 0; i < count; i++) { 
				pointCount = stream.readShort(); 
				int[] xList = new int[pointCount]; 
				int[] yList = new int[pointCount]; 
				int[] wList = new int[pointCount]; 
				int[] hList = new int[pointCount]; 
				int[] flList = new int[pointCount]; 
				for (int j = 0; j < pointCount; j++) {
					xList[j] = stream.readShort(); 
					yList[j] = stream.readShort(); 
					wList[j] = stream.readShort(); 
					hList[j] = stream.readShort(); 
					flList[j] = stream.readShort();
				}
				shapes[i] = new StandingsSnapshot(this, pointCount, xList, yList, wList, hList, flList);
			}
		} catch (Throwable h) { 
			throw rethrow(h);
		}
	}

	/**
	 * Each value is written as 16 bits and readShape's readShort sign-extends it, so 40000 reads
	 * back as -25536.
	 */
	public final void writeShapes(DataOutputStream stream) throws IOException {
		stream.writeShort(tag); 
		stream.writeShort(count); 
		if (count <= 0) { return; }
		for (int i = 0; i < count; i++) {
			int playerCount = StandingsSnapshot.getCount(shapes[i]); 
			stream.writeShort(playerCount);
			for (int j = 0; j < playerCount; j++) {
				stream.writeShort(StandingsSnapshot.getIds(shapes[i])[j]); 
				stream.writeShort(StandingsSnapshot.getWins(shapes[i])[j]); 
				stream.writeShort(StandingsSnapshot.getLosses(shapes[i])[j]); 
				stream.writeShort(StandingsSnapshot.getScores(shapes[i])[j]);
				stream.writeShort(StandingsSnapshot.getPoints(shapes[i])[j]);
			}
		}
	}
	
	// Propagates a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged; the
		// RuntimeException return type lets callers write throw rethrow(h).
		throw (T) thrown;
	}
	
	private int tag;
	private int count;
	private StandingsSnapshot[] shapes;
}
