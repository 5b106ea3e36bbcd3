/*
 * Keeps a standings table as parallel arrays, where index i of every array describes the same
 * entry. record adds one match result. sort orders the entries by wins, then scores, then points.
 * write and read store the table as 16-bit values in the same field order. initialIds keeps the
 * ids in their construction order and is not moved by sort.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SlotEntry {

	public int size;

	private int[] ids;

	private int[] wins;

	private int[] losses;

	private int[] scores;

	private int[] points;

	private int[] initialIds;

	/**
	 * Every entry starts with zero totals.
	 */
	public SlotEntry(int[] clubs) {
		size = clubs.length;
		ids = new int[size];
		wins = new int[size];
		losses = new int[size];
		scores = new int[size];
		points = new int[size];
		initialIds = new int[size];
		for (int i = 0; i < size; ++i) {
			ids[i] = clubs[i];
			wins[i] = 0;
			losses[i] = 0;
			scores[i] = 0;
			points[i] = 0;
			initialIds[i] = ids[i];
		}
	}

	public SlotEntry(DataInputStream in) throws IOException {
		read(in);
	}

	public int getId(int index) {
		return ids[index];
	}

	public int slotAt(int index) {
		return initialIds[index];
	}

	public int getWins(int index) {
		return wins[index];
	}

	public int getLosses(int index) {
		return losses[index];
	}

	public int getScores(int index) {
		return scores[index];
	}

	public int getPoints(int index) {
		return points[index];
	}

	/**
	 * Linear search for the first matching id. It returns -1 when the id is absent, which makes
	 * the set methods below throw ArrayIndexOutOfBoundsException for an unknown id.
	 */
	public int indexOf(int id) {
		for (int i = 0; i < size; ++i) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	public void setWins(int id, int wins) {
		this.wins[indexOf(id)] = wins;
	}

	public void setLosses(int id, int losses) {
		this.losses[indexOf(id)] = losses;
	}

	public void setScores(int id, int scores) {
		this.scores[indexOf(id)] = scores;
	}

	public void setPoints(int id, int points) {
		this.points[indexOf(id)] = points;
	}

	/**
	 * Credits only the first entry whose id is clidA: a win when scoreA is strictly greater,
	 * otherwise a loss, so a tie counts as a loss. scoreA adds to scores and scoreB to points. An
	 * id not in the table changes nothing, while an empty table throws on ids[0].
	 */
	public void record(int clidA, int scoreA, int scoreB) {
		int i = 0;
		boolean ok = false;
		do {
			if (ids[i] == clidA) {
				if (scoreA > scoreB) {
					++wins[i];
				} else {
					++losses[i];
				}
				scores[i] += scoreA;
				points[i] += scoreB;
				ok = true;
			}
			++i;
		} while (ok == false && i < size);
	}

	/**
	 * Three exchange passes: first by wins, highest first; then, among equal wins, by scores,
	 * highest first; then, among equal wins and scores, by points, lowest first. Each swap moves
	 * all five arrays together, while initialIds stays in place.
	 */
	public void sort() {
		int i, j;

		for (i = 0; i < size - 1; ++i) {
			for (j = i + 1; j < size; ++j) {
				if (wins[j] > wins[i]) {

					int clid = ids[i];
					int w = wins[i];
					int l = losses[i];
					int s1 = scores[i];
					int s2 = points[i];

					ids[i] = ids[j];
					wins[i] = wins[j];
					losses[i] = losses[j];
					scores[i] = scores[j];
					points[i] = points[j];

					ids[j] = clid;
					wins[j] = w;
					losses[j] = l;
					scores[j] = s1;
					points[j] = s2;
				}
			}
		}

		for (i = 0; i < size - 1; ++i) {
			for (j = i + 1; j < size; ++j) {
				if (wins[j] == wins[i] && scores[j] > scores[i]) {

					int clid = ids[i];
					int w = wins[i];
					int l = losses[i];
					int s1 = scores[i];
					int s2 = points[i];

					ids[i] = ids[j];
					wins[i] = wins[j];
					losses[i] = losses[j];
					scores[i] = scores[j];
					points[i] = points[j];

					ids[j] = clid;
					wins[j] = w;
					losses[j] = l;
					scores[j] = s1;
					points[j] = s2;
				}
			}
		}

		for (i = 0; i < size - 1; ++i) {
			for (j = i + 1; j < size; ++j) {
				if (wins[j] == wins[i] && scores[j] == scores[i] && points[j] < points[i]) {

					int clid = ids[i];
					int w = wins[i];
					int l = losses[i];
					int s1 = scores[i];
					int s2 = points[i];

					ids[i] = ids[j];
					wins[i] = wins[j];
					losses[i] = losses[j];
					scores[i] = scores[j];
					points[i] = points[j];

					ids[j] = clid;
					wins[j] = w;
					losses[j] = l;
					scores[j] = s1;
					points[j] = s2;
				}
			}
		}

	}

	/**
	 * writeShort keeps only the low 16 bits and readShort sign-extends, so values outside
	 * -32768..32767 do not survive, e.g. 40000 reads back as -25536.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeShort(size);
		for (int i = 0; i < size; ++i) {
			out.writeShort(ids[i]);
			out.writeShort(wins[i]);
			out.writeShort(losses[i]);
			out.writeShort(scores[i]);
			out.writeShort(points[i]);
			out.writeShort(initialIds[i]);
		}
	}

	private void read(DataInputStream in) throws IOException {
		size = in.readShort();
		ids = new int[size];
		wins = new int[size];
		losses = new int[size];
		scores = new int[size];
		points = new int[size];
		initialIds = new int[size];
		for (int i = 0; i < size; ++i) {
			ids[i] = in.readShort();
			wins[i] = in.readShort();
			losses[i] = in.readShort();
			scores[i] = in.readShort();
			points[i] = in.readShort();
			initialIds[i] = in.readShort();
		}
	}

}
