/*
 * Reads game, team, profile and player tables from four bundled data resources into shared static
 * arrays, then assembles Squad and Car objects from them. loadEntries must run first. init then
 * deep-copies tableData and teamIndexes into the two Copy arrays, which writeHeader saves and
 * readHeader restores. buildTeam reads membership from teamIndexesCopy, so edits to the copies
 * change built teams while the loaded originals stay as read. Each player is built by joining its
 * playerStats row with profile rows chosen through its playerRefs row.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.ResourceLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Catalog {

	public static final String sportNames[] = { "Mayhem", "Digital Jokers", "Key2Me", "Flying Sports", "Basket Bound", "Fire Balls", "Jump and Dunk" };

	/**
	 * Holds the first block of game.dat verbatim; its byte count is kept in rawGameLength.
	 */
	private static byte rawGame[];

	public static byte tableData[][];
	/**
	 * Working copy of tableData with separate row arrays, filled either by init or by readHeader.
	 */
	public static byte tableDataCopy[][];
	
	public static int tableInts[][];
	public static int rawGameLength;

	public static String teamNames[];
	public static byte teamBytes[];
	public static int teamValues[];
	/**
	 * Both bounds are computed over teamValues in loadEntries; if teamValues is empty they keep
	 * the sentinels 999999999 and -1.
	 */
	public static int minTeamValue;
	public static int maxTeamValue;
	private static int teamIndexes[][];
	/**
	 * Per-team lists of player indices that buildTeam walks; filled by init from teamIndexes or by
	 * readHeader.
	 */
	public static int teamIndexesCopy[][];
	public static int teamCount;

	/**
	 * Tables A to E are read in that order from profiles.dat; rows within one table all share one
	 * length.
	 */
	private static byte profileTableA[][];
	private static byte profileTableB[][];
	private static byte profileTableC[][];
	private static byte profileTableD[][];
	private static byte profileTableE[][];

	private static String playerNames[];
	private static byte playerStats[][];
	/**
	 * Each player's row holds indices: column 0 into table A, columns 1 to 3 into table B, and
	 * column 4 into table E.
	 */
	private static int playerRefs[][];
	private static int playerCount;

	/**
	 * Requires loadEntries to have filled tableData and teamIndexes first, or the length reads
	 * fail. Every row is copied element by element into a new array, so later edits to a copy
	 * never reach the original.
	 */
	public static void init() {
		int j;

			tableDataCopy = new byte[j = tableData.length][];

			System.out.println("ctClength "+tableDataCopy.length);
			
			for (int k = 0; k < j; k++) {
				int l = tableData[k].length;

				tableDataCopy[k] = new byte[l];

				for (int i1 = 0; i1 < l; i1++)
					tableDataCopy[k][i1] = tableData[k][i1];

			}

			teamIndexesCopy = new int[j = teamIndexes.length][];

			for (int k = 0; k < j; k++) {
				int l = teamIndexes[k].length;

				teamIndexesCopy[k] = new int[l];

				for (int i1 = 0; i1 < l; i1++)
					teamIndexesCopy[k][i1] = teamIndexes[k][i1];

			}

	}

	/**
	 * Reads the layout writeHeader produces: a byte table count, then for each table a byte length
	 * and its bytes; then a byte list count, then for each list a short length and its short
	 * entries. Because readByte is signed, table counts and lengths round-trip only within 0 to
	 * 127.
	 */
	public static void readHeader(DataInputStream datainputstream)
			throws IOException {
		tableDataCopy = new byte[ datainputstream.readByte()][];
		for (int i = 0; i < tableDataCopy.length; i++) {
			tableDataCopy[i] = new byte[datainputstream.readByte()];
			for (int j = 0; j < tableDataCopy[i].length; j++)
				tableDataCopy[i][j] = datainputstream.readByte();

		}

		teamIndexesCopy = new int[datainputstream.readByte()][];
		for (int k = 0; k < teamIndexesCopy.length; k++) {
			teamIndexesCopy[k] = new int[datainputstream.readShort()];
			for (int l = 0; l < teamIndexesCopy[k].length; l++)
				teamIndexesCopy[k][l] = datainputstream.readShort();

		}

	}

	/**
	 * writeByte keeps only the low 8 bits and writeShort the low 16, so stored values outside
	 * those ranges come back changed.
	 */
	public static void writeHeader(DataOutputStream dataoutputstream)
			throws IOException {

		int j;

		dataoutputstream.writeByte(  j = tableDataCopy.length);

		for (int k = 0; k < j; k++) {
			int ling = tableDataCopy[k].length;
			dataoutputstream.writeByte(ling);
			for (int i1 = 0; i1 < ling; i1++)
				dataoutputstream.writeByte(tableDataCopy[k][i1]);

		}

		dataoutputstream.writeByte(  j = teamIndexesCopy.length);

		for (int k = 0; k < j; k++) {
			int ling = teamIndexesCopy[k].length;
			dataoutputstream.writeShort(ling);
			for (int i1 = 0; i1 < ling; i1++)
				dataoutputstream.writeShort(teamIndexesCopy[k][i1]);

		}

	}

	/**
	 * Opens four resources in a fixed sequence and reads each one fully before closing it. The
	 * files carry no tags, so the field order in each file must match the read order exactly. All
	 * counts are signed shorts.
	 */
	public static void loadEntries() throws IOException {
		DataInputStream datainputstream = ResourceLoader
		.openStream("game.dat");
		rawGame = new byte[rawGameLength = datainputstream.readShort()];
		for (int i = 0; i < rawGameLength; i++)
			rawGame[i] = datainputstream.readByte();

		tableData = new byte[ datainputstream.readShort()][];
		for (int j = 0; j < tableData.length; j++) {
			tableData[j] = new byte[datainputstream.readShort()];
			for (int k = 0; k < tableData[j].length; k++)
				tableData[j][k] = datainputstream.readByte();

		}

		tableInts = new int[ datainputstream.readShort()][];
		for (int l = 0; l < tableInts.length; l++) {
			tableInts[l] = new int[datainputstream.readShort()];
			for (int i1 = 0; i1 < tableInts[l].length; i1++)
				tableInts[l][i1] = datainputstream.readShort();

		}

		datainputstream.close();

		datainputstream = ResourceLoader.openStream("teams.dat");
		teamNames = new String[teamCount = datainputstream.readShort()];
		// The font is selected first so that Fonts.filter treats each team name against it; player
		// names are read without filtering.
		Fonts.select("font-general");


		for (int j1 = 0; j1 < teamCount; j1++)
			teamNames[j1] = Fonts.filter(readString(datainputstream));


		teamBytes = new byte[datainputstream.readShort()];
		for (int k1 = 0; k1 < teamBytes.length; k1++)
			teamBytes[k1] = datainputstream.readByte();

		teamIndexes = new int[datainputstream.readShort()][];
		for (int l1 = 0; l1 < teamIndexes.length; l1++) {
			teamIndexes[l1] = new int[datainputstream.readShort()];
			for (int i2 = 0; i2 < teamIndexes[l1].length; i2++)
				teamIndexes[l1][i2] = datainputstream.readShort();

		}

		teamValues = new int[datainputstream.readShort()];
		// These sentinels let the first value replace both bounds; for values 40, 10, 70 the loop
		// ends with max 70 and min 10.
		maxTeamValue = -1;
		minTeamValue = 999999999;
		for (int j2 = 0; j2 < teamValues.length; j2++)
		{
			teamValues[j2] = datainputstream.readInt();
			if (maxTeamValue < teamValues[j2]) maxTeamValue = teamValues[j2];
			if (minTeamValue > teamValues[j2]) minTeamValue = teamValues[j2];
		}

		datainputstream.close();

		// Each table below is stored as a row count, then one row length shared by all rows
		int rowLength;

		datainputstream = ResourceLoader
		.openStream("profiles.dat");
		profileTableA = new byte[datainputstream.readShort()][];
		// The single row length is read once, after the row count, and every row is allocated to
		// that size.
		rowLength = datainputstream.readShort();
		for (int k2 = 0; k2 < profileTableA.length; k2++) {
			profileTableA[k2] = new byte[rowLength];
			for (int i3 = 0; i3 < profileTableA[k2].length; i3++)
				profileTableA[k2][i3] = datainputstream.readByte();

		}

		profileTableB = new byte[datainputstream.readShort()][];
		rowLength = datainputstream.readShort();
		for (int l2 = 0; l2 < profileTableB.length; l2++) {
			profileTableB[l2] = new byte[rowLength];
			for (int j3 = 0; j3 < profileTableB[l2].length; j3++)
				profileTableB[l2][j3] = datainputstream.readByte();

		}

		profileTableC = new byte[datainputstream.readShort()][];
		rowLength = datainputstream.readShort();
		for (int i2 = 0; i2 < profileTableC.length; i2++) {
			profileTableC[i2] = new byte[rowLength];
			for (int k3 = 0; k3 < profileTableC[i2].length; k3++)
				profileTableC[i2][k3] = datainputstream.readByte();

		}

		profileTableD = new byte[datainputstream.readShort()][];
		rowLength = datainputstream.readShort();
		for (int j2 = 0; j2 < profileTableD.length; j2++) {
			profileTableD[j2] = new byte[rowLength];
			for (int l3 = 0; l3 < profileTableD[j2].length; l3++)
				profileTableD[j2][l3] = datainputstream.readByte();

		}

		profileTableE = new byte[datainputstream.readShort()][];
		rowLength = datainputstream.readShort();
		for (int k2 = 0; k2 < profileTableE.length; k2++) {
			profileTableE[k2] = new byte[rowLength];
			for (int i3 = 0; i3 < profileTableE[k2].length; i3++)
				profileTableE[k2][i3] = datainputstream.readByte();

		}

		datainputstream.close();

		datainputstream = ResourceLoader
		.openStream("players.dat");
		// Names are read first, then stats and refs; buildPlayer indexes all three with the same
		// player index, so their row orders must line up.
		playerNames = new String[playerCount = datainputstream.readShort()];
		for (int l2 = 0; l2 < playerCount; l2++)
			playerNames[l2] = readString(datainputstream);

		playerStats = new byte[datainputstream.readShort()][];
		rowLength = datainputstream.readShort();
		for (int i3 = 0; i3 < playerStats.length; i3++) {
			playerStats[i3] = new byte[rowLength];
			for (int k3 = 0; k3 < playerStats[i3].length; k3++)
				playerStats[i3][k3] = datainputstream.readByte();

		}

		playerRefs = new int[datainputstream.readShort()][];
		rowLength = datainputstream.readShort();
		for (int j3 = 0; j3 < playerRefs.length; j3++) {
			playerRefs[j3] = new int[rowLength];
			for (int l3 = 0; l3 < playerRefs[j3].length; l3++)
				playerRefs[j3][l3] = datainputstream.readShort();

		}

		datainputstream.close();

	}

	/**
	 * The length byte is masked to 0..255, so 0xC8 yields 200 characters rather than a negative
	 * size. Each following byte becomes one char with a value from 0 to 255.
	 */
	private static String readString(DataInputStream datainputstream)
			throws IOException {
		char ca[] = new char[0xff & datainputstream.readByte()];
		for (int i = 0, ling = ca.length; i < ling; i++)
			ca[i] = (char) (0xff & datainputstream.readByte());

		return new String(ca);
	}

	/**
	 * The index i selects the name and member list and is also passed to setGroupSize. Each member
	 * entry is a player index, and the team index goes in as that player's team id. Needs init or
	 * readHeader to have filled teamIndexesCopy.
	 */
	public static Squad buildTeam(int i) {
		Squad team = new Squad();
		team.setGroupSize(i);
		team.setName(teamNames[i]);
		int ai[] = teamIndexesCopy[i];
		for (int j = 0; j < ai.length; j++)
			team.addUnit(buildPlayer(ai[j], i));

		return team;
	}

	public static Car buildPlayer(int i, int j) {
		Car player = new Car();

		player.setId(i);
		player.setName(playerNames[i]);
		player.setTeamId(j);
		
		// Stats
		player.setHeight(playerStats[i][0] + 150);
		// Height and speed are stored as signed offsets: a height byte of 30 gives 180, and a
		// speed byte of -10 gives 40.
		player.setSpeed(playerStats[i][1] + 50);
		player.setSkill(playerStats[i][2]);
		player.setMp(playerStats[i][3]);
		
		// Profile A
		int k = playerRefs[i][0];
		// Column positions within each profile row are fixed, so the setter order here defines
		// what each column means.
		player.setStrength(profileTableA[k][0]);
		player.setVitality(profileTableA[k][1]);
		player.setDefenseRating(profileTableA[k][2]);
		player.setIntellect(profileTableA[k][3]);
		player.setLuck(profileTableA[k][4]);
		
		// Profile B
		k = playerRefs[i][1];
		// References 1, 2 and 3 can point at different rows of table B; this row supplies three
		// columns, the later two supply two each.
		player.setShooting(profileTableB[k][0]);
		player.setGold(profileTableB[k][1]);
		player.setWisdom(profileTableB[k][2]);
		
		// Profile B, third reference
		k = playerRefs[i][2];		
		player.setPace(profileTableB[k][0]);
		player.setHandling(profileTableB[k][1]);
		
		// Profile B, fourth reference
		k = playerRefs[i][3];	
		player.setAccuracy(profileTableB[k][0]);
		player.setPower(profileTableB[k][1]);
		
		// Profile E
		k = playerRefs[i][4];	
		// Reference 4 selects a row of table E, which must be at least four bytes long.
		player.setMaxHp(profileTableE[k][0]);
		player.setMorale(profileTableE[k][1]);
		player.setCourage(profileTableE[k][2]);
		player.setMaxMp(profileTableE[k][3]);		
		
		return player;
	}

	/**
	 * An index outside 0 to playerCount minus 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getPlayerName(int i) {
		return playerNames[i];
	}
}
