package unnamed;

/**
 * One fixture of a group: the match date (yyyymmdd), the home team and the away team. The puzzle
 * argument is not stored.
 */
final class Link {

	private final int date;

	private final int home;

	private final int away;

	Link(Puzzle puzzle, int date, int home, int away) {
		this.date = date;
		this.home = home;
		this.away = away;
	}

	static int date(Link link) {
		return link.date;
	}

	static int home(Link link) {
		return link.home;
	}

	static int away(Link link) {
		return link.away;
	}

}
