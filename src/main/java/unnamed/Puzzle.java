/*
 * Runs a staged tournament: tiles from Catalog.tableDataCopy are dealt into SlotEntry groups, and
 * each later stage's groups are rebuilt by buildGroups from the previous groups' standings.
 * buildLinks turns each group into an array of Link pairings, each stamped with an entry from the
 * Formatter bitStore. resolveSwap plays one pairing, with the player's squad from TrackSet or two
 * Catalog teams, and records the spent values into the group's standings. buildGroups must run
 * before buildLinks, which reads groups and startOffset and moves the bitStore cursor past the
 * entries it used. State round-trips through writeState and readState, and links are rebuilt after
 * loading.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.norderio.framework.seed.v2r4.Randomizer;

public final class Puzzle {

	/**
	 * Row index into LayoutTables.layouts; for tableDataCopy, values above 2 are clamped to 2.
	 */
	public int level;
	/**
	 * Index of the current row in LayoutTables.layouts[level]. It is -1 until the first
	 * buildGroups, which increments it before reading the row.
	 */
	private int stage;

	/**
	 * Usually layouts[level][stage][0]; in a one-group stage with flags[level] set, buildGroups
	 * makes it 2.
	 */
	private int groupCount;
	public SlotEntry[] groups;

	/**
	 * Number of tiles in the level's table; stage 0 splits it evenly across the groups.
	 */
	private int cellCount;

	/**
	 * links[g] holds group g's pairings; buildLinks gives every row the same width, baseLoad.
	 */
	private Link[][] links;

	/**
	 * Rotation rounds skipped before the first emitted round. buildGroups draws it, and buildLinks
	 * reduces it below the round count.
	 */
	private int startOffset;

	/**
	 * Supplies the entry value (Link.date) for each round, plus a cursor marking the next unused
	 * entry.
	 */
	private Formatter bitStore;

	public Puzzle(int level, TrackSet trackSet) {
		this.level = level;
		// Normalise: levels beyond 2 share the same layout block 2.
		if (this.level <= 2) {
			this.cellCount = Catalog.tableDataCopy[this.level].length;
		} else {
			this.cellCount = Catalog.tableDataCopy[2].length;
		}
		// Starting at -1 makes the increment in buildGroups land on stage 0, the initial deal.
		this.stage = -1;
		buildGroups(trackSet);
		this.bitStore = new Formatter(this.level, 0);
		buildLinks();
	}
	
	public Puzzle(DataInputStream stream) throws IOException {
		// Links are not in the stream, so buildLinks rebuilds them from the restored groups,
		// startOffset and bitStore cursor.
		readState(stream);
		buildLinks();
	}

	public final void reset(TrackSet trackSet) {
		// Back to -1 so buildGroups deals stage 0 again from tableDataCopy.
		this.stage = -1;
		buildGroups(trackSet);
		this.bitStore = new Formatter(this.level, Formatter.getCurrentYear());
		buildLinks();
	}

	public final int getStage() {
		return this.stage;
	}

	public final int getEntry(int index) {
		return this.bitStore.entryAt(index);
	}

	public final int getEntryCount() {
		return this.bitStore.entryCount();
	}

	public final void advance(int steps) {
		// steps is passed straight to setCursor as the new absolute position, not added to the
		// current one.
		this.bitStore.setCursor(steps);
	}

	public final int getCursor() {
		return this.bitStore.cursor();
	}

	public final int lookup(int index, int start) {
		return this.bitStore.find(index, start);
	}

	// Returns true if the group has links for entry b and none of them involves tile a.
	public final boolean canPlace(int position, int a, int b) {
		// Set once any link of this group has date b. With no such link the result is false, even
		// though tile a is then absent.
		boolean flag = false;
		int len = this.links[position].length;
		for (int i = 0; i < len; i++) {
			if (b == Link.date(this.links[position][i])) {
				flag = true;
				if (a == Link.home(this.links[position][i])) {
					return false;
				}
				if (a == Link.away(this.links[position][i])) {
					return false;
				}
			}
		}
		return flag;
	}

	// Plays every link of entry a that doesn't involve tile b, then re-sorts each group.
	public final void applyPairs(TrackSet trackSet, int a, int b) {
		for (int i = 0; i < this.groupCount; i++) {
			for (int j = 0; j < this.links[i].length; j++) {
				int first;
				if ((first = Link.date(this.links[i][j])) == a) {
					int second = Link.home(this.links[i][j]);
					int third  = Link.away(this.links[i][j]);
					// Links where b takes part are left unplayed.
					if (second == b || third == b) {
						continue;
					}
					// swapMode -1 plays two Catalog teams by simulation with no screen, and the
					// scores go to group i.
					resolveSwap(trackSet, second, third, i, -1, true);
				}
			}
			// Sorting after the group's links are played makes the standings reflect them.
			this.groups[i].sort();
		}
	}

	// Plays a against b for group groupIdx and records both scores.
	// swapMode 0: the player's squad takes a's place; 1: it takes b's place; otherwise both squads are simulated.
	// With the player involved, simulate plays the match out without showing it; the result screen follows either way.
	// Returns the higher-scoring side, or the entry of the stage's forced kind if the group holds one.
	public final int resolveSwap(TrackSet trackSet, int a, int b, int groupIdx, int swapMode, boolean simulate) {
		int forcedTile;
		// Column 4 holds a wins count. If it is not -1 and a member already has exactly that many
		// wins, its id is returned without playing or recording anything, and it need not be a or
		// b.
		if ((forcedTile = LayoutTables.layouts[this.level][this.stage][4]) != -1) {
			SlotEntry entry = this.groups[groupIdx];
			int i = 0;
			for (int n = entry.size; i < n; i++) {
				if (entry.getWins(i) == forcedTile) {
					return entry.getId(i);
				}
			}
		}

		Squad lhs, rhs;

		if (swapMode == 0 || swapMode == 1) {
			if (swapMode == 0) {
				lhs = trackSet.getProfileStore();
				lhs.setMode(1);
				rhs = Catalog.buildTeam(b);
				rhs.setMode(0);
			} else {
				lhs = Catalog.buildTeam(a);
				lhs.setMode(0);
				rhs = trackSet.getProfileStore();
				rhs.setMode(1);
			}
			
			if (!simulate) {
				MatchScreen endp = new MatchScreen(lhs, rhs, this.level, trackSet);
				endp.show();
			} else {
				MatchSimulator mer;
				(mer = new MatchSimulator(null, lhs, rhs, this.level, trackSet)).setUp();
				mer.playToEnd();
			}

			// The result screen appears after both the shown and the simulated match.
			MatchResultScreen mr = new MatchResultScreen(lhs, rhs, trackSet);
			mr.show();
		} else {
			lhs = Catalog.buildTeam(a);
			rhs = Catalog.buildTeam(b);
			lhs.setMode(0);
			rhs.setMode(0);
			MatchSimulator mer;
			(mer = new MatchSimulator(null, lhs, rhs, this.level, trackSet)).setUp();
			mer.playToEnd();
		}

		// Read before reviveUnits below. In mode 0, lhs is the profile squad standing in for a.
		int spentA = lhs.getSpent();
		int spentB = rhs.getSpent();
		// Each side is recorded with its own value first and its opponent's second.
		this.groups[groupIdx].record(a, spentA, spentB);
		this.groups[groupIdx].record(b, spentB, spentA);

		// Level 3 also mirrors both results into the standings from trackSet.slotEntry(0, 0).
		if (this.level == 3) {
			trackSet.slotEntry(0, 0).record(a, spentA, spentB);
			trackSet.slotEntry(0, 0).record(b, spentB, spentA);
		}

		lhs.reviveUnits();
		rhs.reviveUnits();

		// Ties go to b: spent 2 against 2 returns b.
		if (spentA > spentB) {
			return a;
		}
		return b;
	}

	public final int getGroupCount() {
		return this.groupCount;
	}

	public final int getLinkCount(int group) {
		return this.links[group].length;
	}

	public final int getLinkA(int group, int index) {
		return Link.date(this.links[group][index]);
	}

	public final int getLinkB(int group, int index) {
		return Link.home(this.links[group][index]);
	}

	public final int getLinkC(int group, int index) {
		return Link.away(this.links[group][index]);
	}

	public final int getStepIndex() {
		// Same value as getStage.
		return this.stage;
	}

	public final int findGroup(int tile) {
		// Gives the first group that contains tile, or -1 if none does; found stops both loops at
		// the first hit.
		int groupIdx = -1;
		boolean found = false;
		for (int i = 0, n = this.groups.length; !found && i < n; i++) {
			int n2 = this.groups[i].size;
			for (int j = 0; !found && j < n2; j++) {
				if (this.groups[i].getId(j) == tile) {
					found = true;
					groupIdx = i;
				}
			}
		}
		return groupIdx;
	}

	public final boolean isReachable(int tile, int group) {
		// Level 2, stage 0: a tile qualifies if it tops one of the six five-tile divisions of
		// tableDataCopy[2], or if it is among the first five non-winners from each half of that
		// table in groups[0]'s sorted order.
		if (this.level == 2 && this.stage == 0) {
			int[] pattern;
			int[] slots = new int[6];
			pattern = new int[5];
			SlotEntry division = null;
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 5; j++) {
					// Stride 5, as in matchesPattern: six divisions of five.
					pattern[j] = Catalog.tableDataCopy[this.level][j + i * 5];
				}
				division = new SlotEntry(pattern);
				for (int j = 0; j < 5; j++) {
					int index = this.groups[0].indexOf(pattern[j]);
					// The division gets groups[0]'s standings for its tiles, so its sort ranks
					// them the same way.
					division.setWins(pattern[j], this.groups[0].getWins(index));
					division.setLosses(pattern[j], this.groups[0].getLosses(index));
					division.setScores(pattern[j], this.groups[0].getScores(index));
					division.setPoints(pattern[j], this.groups[0].getPoints(index));
				}
				division.sort();
				slots[i] = division.getId(0);
				if (tile == slots[i]) {
					return true;
				}
			}
			int addGroup1Count = 0;
			int addGroup2Count = 0;
			boolean ended = false;
			// Sorts groups[0] in place, so the order callers see afterwards changes.
			this.groups[0].sort();
			for (int i = 0, len = Catalog.tableDataCopy[this.level].length; i < len && !ended; i++) {
				int setGroup = this.groups[0].getId(i);
				int _group;
				boolean inSlots = false;
				_group = halfOf(setGroup);
				for (int j = 0; j < 6 && !inSlots; j++) {
					if (setGroup == slots[j]) {
						inSlots = true;
					}
				}
				if (!inSlots) {
					if (_group == 0) {
						if (addGroup1Count < 5) {
							if (tile == setGroup) {
								return true;
							}
							addGroup1Count++;
						}
					} else {
						if (addGroup2Count < 5) {
							if (tile == setGroup) {
								return true;
							}
							addGroup2Count++;
						}
					}
					// Scanning stops once both halves have five, so at most 6 + 5 + 5 = 16 tiles
					// qualify.
					if (addGroup1Count == 5 && addGroup2Count == 5) {
						ended = true;
					}
				}
			}
			return false;
		} 
		// Other stages: a tile qualifies if it is among the first layouts[level][stage][3] ids in
		// the group's current order, without re-sorting.
		int actDiv = LayoutTables.layouts[this.level][this.stage][3];
		for (int i = 0; i < actDiv; i++) {
			if (this.groups[group].getId(i) == tile) {
				return true;
			}
		}
		return false;
	}

	public final int getLastLinkA(int group) {
		return Link.date(this.links[group][this.links[group].length - 1]);
	}

	// Advances to the next stage and rebuilds the groups from the previous stage's groups.
	public final void buildGroups(TrackSet trackSet) {
		this.stage++;
		if (this.stage == 0) {
			this.groups = null;
			System.gc();
			this.groupCount = LayoutTables.layouts[this.level][this.stage][0];
			this.groups = new SlotEntry[this.groupCount];
			// Integer division: 32 tiles in 8 groups gives 4 each, and any remainder tiles are not
			// dealt.
			int tilesPerGroup = this.cellCount / this.groupCount;
			int[][] tiles = new int[this.groupCount][tilesPerGroup];
			int n = 0;
			int trackIdx = this.level;
			if (this.level > 2) {
				trackIdx = 2;
			}
			for (int i = 0; i < this.groupCount; i++) {
				for (int j = 0; j < tilesPerGroup; j++) {
					tiles[i][j] = Catalog.tableDataCopy[trackIdx][n++];
				}
			}
			// Levels 0 and 1 with several groups shuffle tiles between groups with tilesPerGroup /
			// 2 swap attempts per group.
			if (this.level < 2) {
				if (this.groupCount > 1) {
					int half = tilesPerGroup / 2;
					for (int i = 0; i < this.groupCount; i++) {
						for (int j = 0; j < half; j++) {
							int swied = 0;
							// n picks the tile in group i and m its counterpart in another group,
							// swamp.
							n = Randomizer.between(0, tilesPerGroup - 1);
							int m = Randomizer.between(0, tilesPerGroup - 1);
							byte bA = Catalog.teamBytes[tiles[i][n]];
							byte bB;
							int swamp;
							// Ends because groupCount > 1 here, so some other group exists.
							do {
								swamp = Randomizer.between(0, this.groupCount - 1);
							} while (i == swamp);
							
							swied = 1;
							// A swap goes ahead only if neither tile's teamBytes value already
							// occurs in the other group outside the exchanged slot.
							for (int k = 0; k < tilesPerGroup && swied != 0; k++) {
								if (k != m) {
									if (bA == Catalog.teamBytes[tiles[swamp][k]]) {
										swied = 0;
									}
								}
							}
							if (swied != 0) {
								bB = Catalog.teamBytes[tiles[swamp][m]];
								for (int k = 0; k < tilesPerGroup && swied != 0; k++) {
									if (k != n) {
										if (bB == Catalog.teamBytes[tiles[i][k]]) {
											swied = 0;
										}
									}
								}
								if (swied != 0) {
									int h = tiles[i][n];
									tiles[i][n] = tiles[swamp][m];
									tiles[swamp][m] = h;
								}
							}
						}
					}
				}
			}
			for (int i = 0; i < this.groupCount; i++) {
				this.groups[i] = new SlotEntry(tiles[i]);
			}
		} else {
			int grpQty;
			// One-group stage. Without flags, the top tiles of old groups 0 and 1 meet. With
			// flags, the runners-up go into group 0 and the top tiles into group 1.
			if ((grpQty = LayoutTables.layouts[this.level][this.stage][0]) == 1) {
				SlotEntry[] _gr = this.groups;
				this.groups = null;
				if (!LayoutTables.flags[this.level]) {
					this.groupCount = 1;
					this.groups = new SlotEntry[this.groupCount];

					int[][] tiles = new int[this.groupCount][2];
					tiles[0][0] = _gr[0].getId(0);
					tiles[0][1] = _gr[1].getId(0);
					this.groups[0] = new SlotEntry(tiles[0]);
				} else {
					this.groupCount = 2;
					this.groups = new SlotEntry[this.groupCount];

					int[][] tiles = new int[this.groupCount][2];
					tiles[0][0] = _gr[0].getId(1);
					tiles[0][1] = _gr[1].getId(1);
					tiles[1][0] = _gr[0].getId(0);
					tiles[1][1] = _gr[1].getId(0);
					this.groups[0] = new SlotEntry(tiles[0]);
					this.groups[1] = new SlotEntry(tiles[1]);
				}
			} else {
				// Fewer groups than before: old groups are merged.
				if (this.groupCount > grpQty) {
					SlotEntry[] _gr = this.groups;
					int _grc = this.groupCount;
					this.groups = null;
					this.groupCount = LayoutTables.layouts[this.level][this.stage][0];
					this.groups = new SlotEntry[this.groupCount];
					int actDiv;
					int[][] tiles;
					// actDiv is how many leading places per old group advance.
					if ((actDiv = LayoutTables.layouts[this.level][this.stage - 1][3]) > 1) {
						int _div = _grc / 2;

						tiles = new int[this.groupCount][_grc * actDiv / this.groupCount];

						int indx = 0;
						for (int i = 0; i < this.groupCount / 2; i++) {
							for (int j = 0, n = 0; j < _div; j++, n++) {
								// Place indices cycle across old groups. With 8 old groups, 4 new
								// groups and actDiv 2, new group 0 gets winner 0, runner-up 1,
								// winner 2 and runner-up 3, and new group 1 gets the opposite
								// places.
								tiles[i][n] = _gr[j].getId(indx);
								if (++indx == actDiv) {
									indx = 0;
								}
							}
							if (indx != 0) {
								indx = 0;
							} else {
								indx = actDiv - 1;
							}
						}
						int n = 0;
						// Second half of the new groups draws from the second half of the old
						// groups, in the same pattern.
						for (int i = this.groupCount / 2; i < this.groupCount; i++) {
							for (int j = _grc / 2, k = 0; j < _grc; j++, k++) {
								tiles[i][k] = _gr[j].getId(n);
								if (++n == actDiv) {
									n = 0;
								}
							}
							if (n != 0) {
								n = 0;
							} else {
								n = actDiv - 1;
							}
						}
					} else {
						// One qualifier per group: old groups 0 and 1 give their top tile to new
						// group 0, groups 2 and 3 to group 1, and so on.
						tiles = new int[this.groupCount][_grc / this.groupCount];
						int indx = 0;
						for (int i = 0; i < _grc; i++) {
							tiles[i / 2][indx] = _gr[i].getId(0);
							if (++indx == 2) {
								indx = 0;
							}
						}
					}
					for (int i = 0; i < this.groupCount; i++) {
						this.groups[i] = new SlotEntry(tiles[i]);
					}
				} else {
					if (this.groupCount < grpQty) {
						SlotEntry[] _gr = this.groups;
						int _grc = this.groupCount;
						// Level 2 rebuilds two 8-tile sources from sorted groups[0]. Slots 0-2 of
						// each half take the first three division winners and slots 3-7 the next
						// five non-winners.
						if (this.level == 2) {
							int[] cards_d1 = new int[8];
							int[] cards_d2 = new int[8];

							this.groups[0].sort();
							_grc = 2;
							_gr = new SlotEntry[2];

							int i = 0;
							boolean ended = false;

							for (int s1i = 3, s2i = 3; !ended;) {
								int _card = this.groups[0].getId(i);

								if (!matchesPattern(_card)) {
									int _group;
									if ((_group = halfOf(_card)) == 0) {
										if (s1i < 8) {
											cards_d1[s1i] = _card;
											s1i++;
										}
									} else {
										if (_group == 1) {
											if (s2i < 8) {
												cards_d2[s2i] = _card;
												s2i++;
											}
										}
									}
									if (s1i == 8 && s2i == 8) {
										ended = true;
									}
								}

								i++;
							}
							i = 0;
							ended = false;
							for (int s1i = 0, s2i = 0; !ended;) {
								int _card = this.groups[0].getId(i);

								if (matchesPattern(_card)) {
									int _group;
									if ((_group = halfOf(_card)) == 0) {
										if (s1i < 3) {
											cards_d1[s1i] = _card;
											s1i++;
										}
									} else {
										if (_group == 1) {
											if (s2i < 3) {
												cards_d2[s2i] = _card;
												s2i++;
											}
										}
									}
									if (s1i == 3 && s2i == 3) {
										ended = true;
									}
								}

								i++;
							}
							_gr[0] = new SlotEntry(cards_d1);
							_gr[1] = new SlotEntry(cards_d2);
						}

						this.groups = null;
						this.groupCount = LayoutTables.layouts[this.level][this.stage][0];
						this.groups = new SlotEntry[this.groupCount];

						int _gel;
						// _poolMap reorders the _gel qualifying places of each source group.
						int[] _poolMap = new int[_gel = LayoutTables.layouts[this.level][this.stage - 1][3]];
						int halfPool = _gel / 2;
						for (int i = 0; i < _gel; i++) {
							_poolMap[i] = i;
						}

						// Swaps odd slots of the first half with slots from halfPool on: for _gel
						// 8 the map becomes 0,4,2,6,1,5,3,7.
						int i = 1;
						for (int j = halfPool; i < halfPool; i += 2, j += 2) {
							int ii = _poolMap[i];
							_poolMap[i] = _poolMap[j];
							_poolMap[j] = ii;
						}
						int[][] tiles = new int[this.groupCount][_grc * _gel / this.groupCount];
						int _ges = this.groupCount / _grc;
						int _indx = 0;
						for (i = 0; i < _grc; i++) {
							// Each new group pairs mapped places from both ends (ii with
							// _gel-1-ii), and the order inside the pair alternates.
							for (int ii = 0, j = _gel - 1, switcher = 0; _indx < _ges; _indx++, ++ii, --j, switcher = switcher == 0 ? 1 : 0) {
								if (switcher == 0) {
									tiles[_indx][0] = _gr[i].getId(_poolMap[ii]);
									tiles[_indx][1] = _gr[i].getId(_poolMap[j]);
								} else {
									tiles[_indx][1] = _gr[i].getId(_poolMap[ii]);
									tiles[_indx][0] = _gr[i].getId(_poolMap[j]);
								}
							}

							// Doubling the bound makes the next source group fill the following
							// block; with two sources the second fills up to groupCount.
							_ges += _ges;
						}
						for (i = 0; i < this.groupCount; i++) {
							this.groups[i] = new SlotEntry(tiles[i]);
						}
					} else {
						SlotEntry[] _gr = this.groups;
						int _grc = this.groupCount;

						this.groups = null;
						this.groupCount = LayoutTables.layouts[this.level][this.stage][0];
						this.groups = new SlotEntry[this.groupCount];
						
						int _div = LayoutTables.layouts[this.level][this.stage - 1][3];
						int _ges = _grc * _div / this.groupCount;
						int[][] tiles = new int[this.groupCount][_ges];
						// _ms becomes the smallest power of ten above _div (4 gives 10, 12 gives
						// 100), so i * _ms + j packs source group i and place j.
						int _ms = 1, _tw = 10;
						while (_ms == 1) {
							if (_div % _tw == _div) {
								_ms = _tw;
							}
							_tw *= 10;
						}
						boolean taken = false;
						// Each pass clears tiles to -1 and places each source's places in order
						// into random groups. A group is rejected when a filled slot before its
						// first empty one has the same place or source.
						while (true) {
							taken = false;
							int attempts = 0;
							for (int i = 0; i < tiles.length; i++) {
								for (int j = 0; j < tiles[i].length; j++) {
									tiles[i][j] = -1;
								}
							}
							for (int i = 0; i < _gr.length && !taken; i++) {
								int g;
								for (int j = 0; ;) {
									g = Randomizer.between(0, this.groupCount - 1);
									boolean set = false;
									boolean done = false;
									for (int k = 0; !set && k < tiles[g].length; k++) {
										if (tiles[g][k] == -1) {
											set = true;
											done = true;
											tiles[g][k] = i * _ms + j;
										} else {
											if (tiles[g][k] % _ms == j || tiles[g][k] / _ms == i) {
												set = true;
											}
										}
									}
									if (done) {
										j++;
									}

									// Counts draws across the whole pass. After _grc * _div * 5
									// draws (40 for 4 sources of 2) the pass is abandoned and
									// retried from a cleared grid.
									taken = ++attempts >= _grc * _div * 5;

									if (j >= _div || taken) {
										break;
									}
								}
							}
							if (!taken) {
								break;
							}
						}
						for (int i = 0; i < tiles.length; i++) {
							for (int j = 0; j < tiles[i].length; j++) {
								// Unpacks the code back into a tile id.
								int index = tiles[i][j];
								tiles[i][j] = _gr[index / _ms].getId(index % _ms);
							}
						}
						for (int i = 0; i < this.groupCount; i++) {
							this.groups[i] = new SlotEntry(tiles[i]);
						}
					}
				}
			}
		}
		// Drawn from 0 to group 0's size inclusive; buildLinks reduces it below its round count.
		this.startOffset = Randomizer.between(0, this.groups[0].size);
	}

	/**
	 * True if the tile tops one of the six five-tile blocks of tableDataCopy[2] under groups[0]'s
	 * standings. Each block is sorted as a copy, so groups[0] keeps its order.
	 */
	private boolean matchesPattern(int tile) {
		int[] pattern;
		pattern = new int[5];
		SlotEntry division = null;
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 5; j++) {
				pattern[j] = Catalog.tableDataCopy[2][j + i * 5];
			}
			division = new SlotEntry(pattern);
			for (int j = 0; j < 5; j++) {
				int index = this.groups[0].indexOf(pattern[j]);
				division.setWins(pattern[j], this.groups[0].getWins(index));
				division.setLosses(pattern[j], this.groups[0].getLosses(index));
				division.setScores(pattern[j], this.groups[0].getScores(index));
				division.setPoints(pattern[j], this.groups[0].getPoints(index));
			}

			division.sort();
			if (tile == division.getId(0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 if the tile sits in the first half of tableDataCopy[2], else 1. A tile not found
	 * keeps index -1 and so returns 0.
	 */
	private static int halfOf(int tile) {
		int index = -1;
		for (int i = 0, len = Catalog.tableDataCopy[2].length; i < len && index == -1; i++) {
			if (Catalog.tableDataCopy[2][i] == tile) {
				index = i;
			}
		}
		if (index < Catalog.tableDataCopy[2].length / 2) {
			return 0;
		}
		return 1;
	}

	// Builds each group's round-robin links for the current stage.
	public final void buildLinks() {
		int grpLimit, grpOdd;

		// An odd size is rounded up to even, and the extra slot becomes a bye marked -1.
		if ((grpOdd = (grpLimit = this.groups[0].size) % 2) != 0) {
			++grpLimit;
		}

		// Reduces the offset modulo the round count grpLimit - 1: size 4 gives 3 rounds, so offset
		// 4 becomes 1.
		while (this.startOffset >= grpLimit - 1) {
			this.startOffset -= grpLimit - 1;
		}

		int linkPool = grpLimit - 1;

		// Matches per round; a bye removes one.
		int places = grpLimit / 2;
		if (grpOdd != 0) {
			--places;
		}
		// Size 4: 2 × 3 = 6 links; a double round (column 1 equal to 1) gives 12, and a boost in
		// column 2 multiplies further.
		int baseLoad = places * linkPool;
		if (LayoutTables.layouts[this.level][this.stage][1] == 1) {
			linkPool = linkPool << 1;
			baseLoad = baseLoad << 1;
		}

		int boost;
		if ((boost = LayoutTables.layouts[this.level][this.stage][2]) > 1) {
			linkPool *= boost;
			baseLoad *= boost;
		}

		this.links = null;
		System.gc();

		this.links = new Link[this.groupCount][baseLoad];

		int gpi = this.startOffset;
		int cur = linkPool;
		int off = gpi;
		int cursor = 0;
		int lastCursor = 0;
		for (int i = 0; i < this.groupCount; i++) {
			gpi = off;
			cur = linkPool;
			// The circle-method schedule is used unless level is at least 2, the group holds 2
			// tiles and column 4 is set; that case gets a fixed 7-link series.
			if (level < 2 || this.groups[i].size != 2 || LayoutTables.layouts[this.level][this.stage][4] == -1) {
				int gc, pc;
				// Sizes come from groups[0] for every group.
				if ((pc = (gc = this.groups[0].size)) % 2 != 0) {
					++pc;
				}
				int[] poolMap = new int[pc];
				for (int j = 0; j < pc; j++) {
					if (j != gc) {
						poolMap[j] = this.groups[i].slotAt(j);
					} else {
						poolMap[j] = -1;
					}
				}
				// Each group restarts from the same cursor, so the groups of one stage share round
				// entries.
				cursor = this.bitStore.cursor();
				int n = 0;
				boolean switcher = false;
				for (gc = poolMap.length; cur > 0;) {
					// gpi counts down the skipped rotations, and the first startOffset rotations
					// emit nothing.
					if (gpi == 0) {
						// One entry per round, shared by that round's links.
						pc = this.bitStore.entryAt(cursor);
						for (int j = 0; j < gc / 2; j++) {
							int _ma = poolMap[j];
							int _mb = poolMap[gc - 1 - j];
							if (_ma != -1 && _mb != -1) {
								if (switcher == false) {
									this.links[i][n] = new Link(this, pc, _ma, _mb);
								} else {
									this.links[i][n] = new Link(this, pc, _mb, _ma);
								}
								n++;
							}
						}
						// Flips home and away for the next round.
						switcher = switcher == false;
						--cur;
						++cursor;
					} else {
						--gpi;
					}

					// Rotate every slot but the first one step to the right.
					int last = poolMap[poolMap.length - 1];
					for (int j = poolMap.length - 1; j > 1; --j) {
						poolMap[j] = poolMap[j - 1];
					}
					poolMap[1] = last;
				}
				lastCursor = cursor;
				continue;
			}
			// Seven consecutive entries. On the final stage, links five and six trade home sides,
			// and lt is at home four times either way.
			cursor = this.bitStore.cursor();
			int lt = this.groups[i].slotAt(0);
			int dt = this.groups[i].slotAt(1);
			int n = 0;

			this.links[i][n++] = new Link(this, this.bitStore.entryAt(cursor), lt, dt);
			this.links[i][n++] = new Link(this, this.bitStore.entryAt(++cursor), lt, dt);
			this.links[i][n++] = new Link(this, this.bitStore.entryAt(++cursor), dt, lt);
			this.links[i][n++] = new Link(this, this.bitStore.entryAt(++cursor), dt, lt);
			if (this.stage < LayoutTables.layouts[this.level].length - 1) {
				this.links[i][n++] = new Link(this, this.bitStore.entryAt(++cursor), lt, dt);
				this.links[i][n++] = new Link(this, this.bitStore.entryAt(++cursor), dt, lt);
				this.links[i][n++] = new Link(this, this.bitStore.entryAt(++cursor), lt, dt);
			} else {
				this.links[i][n++] = new Link(this, this.bitStore.entryAt(++cursor), dt, lt);
				this.links[i][n++] = new Link(this, this.bitStore.entryAt(++cursor), lt, dt);
				this.links[i][n++] = new Link(this, this.bitStore.entryAt(++cursor), lt, dt);
			}

			lastCursor = ++cursor;
		}
		// Leaves the cursor past the last round used, so the next stage draws later entries.
		this.bitStore.setCursor(lastCursor);
	}

	/**
	 * Simulates each group's links with swapMode -1 and sorts each group. On the last stage it
	 * returns the winner, taken from group 1 when flags is set because buildGroups put the top
	 * finishers there; otherwise it returns -1.
	 */
	public final int solveAll(TrackSet trackSet) {
		int i, gl, h;

		for (i = 0, gl = this.links.length, h = this.links[0].length; i < gl; i++) {
			for (int j = 0; j < h; j++) {
				resolveSwap(trackSet, Link.home(this.links[i][j]), Link.away(this.links[i][j]), i, -1, true);
			}
			this.groups[i].sort();
		}

		if (this.stage == LayoutTables.layouts[this.level].length - 1) {
			if (!LayoutTables.flags[this.level]) {
				return this.groups[0].getId(0);
			} else {
				return this.groups[1].getId(0);
			}
		}

		return -1;
	}

	/**
	 * Read order must match writeState: level, stage, groupCount, groups, startOffset, bitStore.
	 * cellCount is derived, not stored.
	 */
	private void readState(DataInputStream stream) throws IOException {
		this.level = stream.readShort();
		this.stage = stream.readShort();
		this.groupCount = stream.readShort();
		this.groups = new SlotEntry[this.groupCount];
		for (int i = 0; i < this.groupCount; i++) {
			this.groups[i] = new SlotEntry(stream);
		}
		int trIdx = this.level;
		if (this.level > 2) {
			trIdx = 2;
		}
		this.cellCount = Catalog.tableDataCopy[trIdx].length;
		this.startOffset = stream.readShort();
		this.bitStore = new Formatter(stream, this.level);
	}
	
	/**
	 * Links are not written; a loader rebuilds them with buildLinks.
	 */
	public final void writeState(DataOutputStream stream) throws IOException {
		stream.writeShort(this.level);
		stream.writeShort(this.stage);
		stream.writeShort(this.groupCount);
		for (int i = 0; i < this.groupCount; i++) {
			this.groups[i].write(stream);
		}
		stream.writeShort(this.startOffset);
		// Point the cursor at the first link's entry before saving; the live cursor is put back
		// after, so the next stage still starts past this one's entries.
		int live = this.bitStore.cursor();
		boolean found = false;
		// Finds the first index holding the first link's date; if none matches, the cursor stays
		// at live.
		for (int i = 0, n2 = this.bitStore.entryCount(); !found && i < n2; i++) {
			if (Link.date(this.links[0][0]) == this.bitStore.entryAt(i)) {
				found = true;
				this.bitStore.setCursor(i);
			}
		}
		this.bitStore.write(stream);
		this.bitStore.setCursor(live);
	}
}
