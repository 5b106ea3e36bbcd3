/*
 * Holds a count and five parallel standings arrays: ids, wins, losses, scores and points. Static
 * accessors read them back and take the snapshot as their argument.
 */
package unnamed;

final class StandingsSnapshot {

	private int count;

	private int[] ids;

	private int[] wins;

	private int[] losses;

	private int[] scores;

	private int[] points;

	/**
	 * The ranking argument is not stored. The arrays are kept as given rather than copied, so
	 * later writes by the caller show through.
	 */
	public StandingsSnapshot(SlotBoard ranking, int count, int[] ids, int[] wins, int[] losses, int[] scores,
			int[] points) {
		this.count = count;
		this.ids = ids;
		this.wins = wins;
		this.losses = losses;
		this.scores = scores;
		this.points = points;
	}

	static int getCount(StandingsSnapshot snapshot) {
		return snapshot.count;
	}

	static int[] getIds(StandingsSnapshot snapshot) {
		return snapshot.ids;
	}

	static int[] getWins(StandingsSnapshot snapshot) {
		return snapshot.wins;
	}

	static int[] getLosses(StandingsSnapshot snapshot) {
		return snapshot.losses;
	}

	static int[] getScores(StandingsSnapshot snapshot) {
		return snapshot.scores;
	}

	static int[] getPoints(StandingsSnapshot snapshot) {
		return snapshot.points;
	}

}
