/*
 * Keeps one career's state: a slot for each entry of levels, the team's squad and its units, and
 * the team's next match as a step and two sides. The constructors either build a new career and
 * write it to a fresh record, or read one back. tick moves the day on, counts down the saved-state
 * rows and calls SaveData.runTurn every seventh time. advance, applyMove and completeSlot play the
 * chosen match, and pickBestSlot picks the next one. The units table and the saved-state table are
 * static, so the last career built, loaded or changed sets them for every instance.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Randomizer;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Holds the slots for one site and level setting, plus static track and saved-state tables shared
 * by every instance.
 */
public final class TrackSet {

    private String name;
    /**
     * Built from the setting in the new-career constructor, at the same indices as slots.
     */
    private int levels[];
    private int levelCount;
    private int mode;
    /**
     * The team's squad, always built by Catalog.buildTeam(mode); setTracks and readState then
     * replace its units with the tracks array.
     */
    private Squad profileStore;
    /**
     * Static: shared by every instance and replaced by initTracks, setTracks and readState;
     * trackIds holds their ids at the same indices and trackCount their number.
     */
    private static Car tracks[];
    private static int trackIds[];
    private static int trackCount;
    /**
     * While false, the lookups answer as for an unknown id and savedStates is not read.
     */
    private static boolean hasSavedStates;
    /**
     * Rows of {id, code, flag}, at most one per id, since storeState only appends an id it does
     * not find.
     */
    private static int savedStates[][];
    private SaveRecord storage;
    /**
     * Step of the team's next match as chosen by pickBestSlot, which Activity compares with the
     * current date; -1 when no slot offers one.
     */
    private int bestRow;
    /**
     * The side Activity plays as home in that match.
     */
    private int bestCol;
    /**
     * The side Activity plays as away.
     */
    private int bestValue;
    /**
     * Starts at 275 in a new career, is reached through getTempo and setTempo, and is saved last
     * in the record.
     */
    private int score;
    private int rank;
    private SaveData settings;
    /**
     * Ticks left until the next SaveData.runTurn; starts at 7 and is saved as a byte.
     */
    private int tickCounter;
    private Slot slots[];
    /**
     * Index into slots of the slot holding the chosen match.
     */
    private int primarySlot;

    /**
     * Builds a new career and writes it to a new record straight away.
     */
    public TrackSet(String siteName, int levelSetting, int mode) {
        name = siteName;
        this.mode = mode;
        // Catalog.init runs before initTracks, which builds the team through Catalog.buildTeam.
        Catalog.init();
        int setting = levelSetting;
        TrackSet battlefield = this;
        // Setting 2 expands to two levels, 2 and 3; any other value yields a single level equal to
        // the setting.
        if(setting == 2) {
            battlefield.levels = new int[2];
            battlefield.levels[0] = 2;
            battlefield.levels[1] = 3;
        } else {
            battlefield.levels = new int[1];
            battlefield.levels[0] = setting;
        }
        levelCount = levels.length;
        slots = new Slot[levelCount];
        for(int i = 0; i < levelCount; i++) {
            slots[i] = new Slot(levels[i], this.mode, this);
        }

        // Formatter is set up before pickBestSlot, which reads the current date from it.
        Formatter.init();
        initTracks();
        // The table is static, so a new career drops any rows left from a career loaded before.
        hasSavedStates = false;
        tickCounter = 7;
        ArrowTable.loadEntries(this);
        settings = new SaveData(null, this.mode);
        // The first match is picked before the record is written, so the saved step and sides are
        // already set.
        pickBestSlot();
        score = 275;
        // Slot values are kept aside and restored after saveState, so the record written holds
        // whatever saving does to the values while the live slots keep their own.
        int[] tmpScores = new int[levelCount];
        for(int i = 0; i < levelCount; i++) {
            tmpScores[i] = slots[i].getValue();
        }

        // saveState creates a new SaveRecord and writes to it at once.
        saveState();
        for(int i = 0; i < levelCount; i++) {
            slots[i].setValue(tmpScores[i]);
        }

    }

    /**
     * Restores from a record; a best slot is only picked again if some slot still has status 0.
     */
    public TrackSet(SaveRecord rec) {
        storage = rec;
        // readState takes name, levels and mode from the record, so none are passed in here.
        readState();
        boolean needPick = false;
        for(int i = 0; i < levelCount && !needPick; i++) {
            if(slots[i].getStatus() == Slot.STATE_PLAYING) {
                needPick = true;
            }
        }

        // Otherwise the step and sides stay as read; with a slot still playing, they are chosen
        // again from the current date.
        if(needPick) {
            pickBestSlot();
        }
    }

    /**
     * Starts the next season in place: the saved-state table, the units and the score are kept,
     * while the slots and tick counter are reset, and a fresh record is written with the season's
     * first match.
     */
    public final void reloadLevels() {
        ArrowTable.loadEntries(this);
        ArrowTable.clearChanged(false);
        tickCounter = 7;
        Formatter.clearHistory();
        for(int i = 0; i < levelCount; i++) {
            slots[i].reset(mode, this);
        }

        // Formatter is cleared before the slots reset and set up again after them, so pickBestSlot
        // reads the date that Formatter.init sets.
        Formatter.init();
        pickBestSlot();
        // The same keep-and-restore of slot values around saveState as in the new-career
        // constructor.
        int[] tmpScores = new int[levelCount];
        for(int i = 0; i < levelCount; i++) {
            tmpScores[i] = slots[i].getValue();
        }

        saveState();
        for(int i = 0; i < levelCount; i++) {
            slots[i].setValue(tmpScores[i]);
        }

    }

    public final String getName() {
        return name;
    }

    public final int getMode() {
        return mode;
    }

    public final Squad getProfileStore() {
        return profileStore;
    }

    public static Car[] getTracks() {
        return tracks;
    }

    /**
     * Linear search of the static table; returns null for an id not in it, which is why tick
     * checks trackIds before using the result.
     */
    public static Car findTrack(int trackId) {
        Car result = null;
        boolean found = false;
        for(int i = 0; i < trackCount && !found; i++) {
            if(trackIds[i] == trackId) {
                found = true;
                result = tracks[i];
            }
        }

        return result;
    }

    /**
     * idx must lie in 0..getTrackCount()-1.
     */
    public static int getTrackId(int idx) {
        return trackIds[idx];
    }

    public static int getTrackCount() {
        return trackCount;
    }

    public final int getBestRow() {
        return bestRow;
    }

    public final int getBestCol() {
        return bestCol;
    }

    public final int getBestValue() {
        return bestValue;
    }

    public final int getTempo() {
        return score;
    }

    public final void setTempo(int score) {
        this.score = score;
    }

    public final int slotValue(int idx) {
        return slots[idx].valueFor(mode);
    }

    public final int slotCapacity(int idx) {
        return slots[idx].getCount();
    }

    /**
     * The step index comes first and the slot index second.
     */
    public final int slotLevel(int stepIdx, int slotIdx) {
        return slots[slotIdx].levelAt(stepIdx);
    }

    public final SlotEntry slotEntry(int stepIdx, int slotIdx) {
        return slots[slotIdx].getStepData(stepIdx);
    }

    public final int getPrimarySlot() {
        return primarySlot;
    }

    /**
     * With several slots of the kind the last match wins; with none the current primary slot is
     * returned.
     */
    public final int findPrimarySlot(int kind) {
        int primary = primarySlot;
        for(int i = 0; i < levelCount; i++) {
            if(slots[i].getKind() == kind) {
                primary = i;
            }
        }

        return primary;
    }

    /**
     * When slot 0 has kind 2 and depth 0 the smaller of slots 0 and 1 is used, with -1 from slot 1
     * meaning none. This path needs at least two slots.
     */
    public final int minSteps(int squadMask) {
        if(slots[0].getKind() == 2 && slots[0].getDepth() == 0) {
            int minimum = slots[0].minSteps(squadMask);
            int otherMin;
            if((otherMin = slots[1].minSteps(squadMask)) == -1) {
                return minimum;
            }
            if(minimum < otherMin) {
                return minimum;
            } else {
                return otherMin;
            }
        } else {
            return slots[primarySlot].minSteps(squadMask);
        }
    }

    public final int slotSteps(int stepIdx, int slotIdx) {
        // Only slotIdx is used, and it is passed to slot 1 as the squad mask; stepIdx is ignored.
        return slots[1].minSteps(slotIdx);
    }

    /**
     * Activity bounds its count of played match days by this value.
     */
    public final int slotTotal(int idx) {
        return slots[idx].getSlotValue();
    }

    /**
     * Activity compares the entry at idx with the current date; entries before today count as
     * played.
     */
    public final int slotRank(int idx, int slotIdx) {
        return slots[slotIdx].slotScoreAt(idx);
    }

    /**
     * Same choice as minSteps but over getRank: with slot 0 of kind 2 at depth 0, ranks 3 and -1
     * give 3 and ranks 3 and 2 give 2; otherwise the primary slot's rank.
     */
    public final int minRank() {
        if(slots[0].getKind() == 2 && slots[0].getDepth() == 0) {
            int minimum = slots[0].getRank();
            int otherMin;
            if((otherMin = slots[1].getRank()) == -1) {
                return minimum;
            }
            if(minimum < otherMin) {
                return minimum;
            } else {
                return otherMin;
            }
        } else {
            return slots[primarySlot].getRank();
        }
    }

    private void initTracks() {
        // The team is built afresh from the catalog, and its units become the static track table.
        profileStore = Catalog.buildTeam(mode);
        tracks = profileStore.getUnits();
        trackCount = tracks.length;
        trackIds = new int[trackCount];
        for(int i = 0; i < trackCount; i++) {
            trackIds[i] = tracks[i].getId();
        }

    }

    /**
     * Puts the given units into a freshly built team in place of its own, and rebuilds the id
     * table before ArrowTable refreshes, so tracks and trackIds already agree when it runs.
     */
    public final void setTracks(Car[] units) {
        profileStore = Catalog.buildTeam(mode);
        tracks = null;
        tracks = units;
        trackCount = tracks.length;
        trackIds = new int[trackCount];
        for(int i = 0; i < trackCount; i++) {
            trackIds[i] = tracks[i].getId();
        }

        profileStore.setUnits(tracks);
        ArrowTable.refreshEntries(this);
        System.gc();
    }

    /**
     * Activity's pickLineup picks a new lineup when a starter's id returns true here.
     */
    public static boolean hasEntry(int id) {
        // -4 means no entry; a stored 0 also counts as absent.
        if(hasSavedStates) {
            int marker = -4;
            boolean found = false;
            for(int i = 0; i < savedStates.length && !found; i++) {
                if(savedStates[i][0] == id) {
                    marker = savedStates[i][1];
                    found = true;
                }
            }

            if(marker == -4 || marker == 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the live table or null; Activity tests for null before listing it.
     */
    public static int[][] getSavedStates() {
        if(hasSavedStates) {
            return savedStates;
        } else {
            return null;
        }
    }

    /**
     * Gives the code of the first row for id, or -4 when the id has no row or there is no table.
     */
    public static int getSavedValue(int id) {
        if(hasSavedStates) {
            int marker = -4;
            boolean found = false;
            for(int i = 0; i < savedStates.length && !found; i++) {
                if(savedStates[i][0] == id) {
                    marker = savedStates[i][1];
                    found = true;
                }
            }

            return marker;
        } else {
            return -4;
        }
    }

    /**
     * Overwrites the value of every row with this id; only an unknown id adds a new row.
     */
    public final void setSavedValue(int id, int value, int target) {
        if(hasSavedStates) {
            boolean found = false;
            for(int i = 0; i < savedStates.length; i++) {
                if(savedStates[i][0] == id) {
                    // A direct overwrite: a row {5, 3, 0} set to 1 holds 1, where storeState would
                    // keep 3.
                    savedStates[i][1] = value;
                    found = true;
                }
            }

            if(!found) {
                storeState(id, value, target);
            }
        } else {
            storeState(id, value, target);
        }
    }

    /**
     * Rows are {id, code, flag}. For an existing id only a larger positive code replaces the
     * stored one; the array grows by one per new id.
     */
    private static void storeState(int targetId, int code, int flag) {
        // The first stored row creates a one-row table.
        if(!hasSavedStates) {
            hasSavedStates = true;
            savedStates = new int[1][3];
            savedStates[0][0] = targetId;
            savedStates[0][1] = code;
            savedStates[0][2] = flag;
        } else {
            boolean found = false;
            int count = savedStates.length;
            for(int i = 0; i < count; i++) {
                if(savedStates[i][0] == targetId) {
                    found = true;
                    // Example: a stored 5 stays 5 for code 2 or -2 and becomes 7 for code 7.
                    if(code > 0 && code > savedStates[i][1]) {
                        savedStates[i][1] = code;
                    }
                }
            }

            if(!found) {
                // Every new id copies the table into one a row longer.
                int[][] data = new int[count + 1][3];
                for(int i = 0; i < count; i++) {
                    data[i][0] = savedStates[i][0];
                    data[i][1] = savedStates[i][1];
                    data[i][2] = savedStates[i][2];
                }

                data[count][0] = targetId;
                data[count][1] = code;
                data[count][2] = flag;
                savedStates = data;
            }
        }
    }

    public final void scheduleChange(int id, int flag) {
        int delta;
        // Two independent rolls: 74% chance of -3..-1, then 84% of the rest for 3..7, else 15..21,
        // so the result is never 0.
        if(Randomizer.between(1, 100) < 75) {
            delta = Randomizer.between(-3, -1);
        } else
        if(Randomizer.between(1, 100) < 85) {
            delta = Randomizer.between(3, 7);
        } else {
            delta = Randomizer.between(15, 21);
        }
        // Goes through storeState, so for an id already present only a positive delta larger than
        // its code raises it; a new id is stored with its delta, negative ones included.
        storeState(id, delta, flag);
    }

    /**
     * Returns whether the slot's resolve yields this career's mode. The raid reward is added, and
     * resolve gets 0 as its side argument, only when the career is the first side.
     */
    public final boolean advance(boolean param) {
        if(mode == bestCol) {
            SaveData.addRaidReward(slots[primarySlot], bestCol, bestValue);
        }
        int outcome = slots[primarySlot].resolve(this, bestCol, bestValue, bestCol == mode ? 0 : 1, param);
        if(outcome == mode) {
            return true;
        } else {
            return false;
        }
    }

    public final void applyMove(int idx) {
        // Applies the chosen match step to slot idx; Activity calls this after advance, with the
        // primary slot.
        slots[idx].applyStep(this, bestRow, mode);
    }

    public final void tick() {
        // The date moves first, so the slot checks and steps below use the new day.
        Formatter.nextDay();
        int now = Formatter.getCurrent();
        int count = slots.length;
        for(int i = 0; i < count; i++) {
            // Each slot that matches the mode on the new date applies that date's step.
            if(slots[i].matches(mode, now)) {
                slots[i].applyStep(this, now, mode);
            }
        }

        if(hasSavedStates) {
            if(hasSavedStates) {
                int origCount = savedStates.length;
                int nCount = origCount;
                // shallow copy: the rows stay shared with savedStates
                int[][] tmpStates = new int[origCount][3];
                System.arraycopy(savedStates, 0, tmpStates, 0, origCount);
                for(int i = 0; i < origCount; i++) {
                    // A value that drops to zero or below becomes -4 and frees its track by
                    // setting state 1 on it.
                    int newV = tmpStates[i][1] - 1;
                    if(newV <= 0) {
                        newV = -4;
                        // nCount ends as the number of rows still above zero.
                        nCount--;
                        int tid = tmpStates[i][0];
                        boolean isTrack = false;
                        for(int k = 0; k < trackCount; k++) {
                            if(tid != trackIds[k]) {
                                continue;
                            }
                            isTrack = true;
                            break;
                        }

                        if(isTrack) {
                            findTrack(tid).setStatus(1);
                        }
                    }
                    // Writes through the shared rows, so tmpStates[i][1] now holds newV and the
                    // compaction below keeps only rows still above zero.
                    setSavedValue(tmpStates[i][0], newV, tmpStates[i][2]);
                }

                // Example: codes 3 and 1 become 2 and -4, nCount goes from 2 to 1, and the rebuilt
                // table keeps only the first row, now 2.
                if(nCount != origCount) {
                    // When every row expired the table is dropped entirely, which hasEntry and
                    // getSavedValue treat as empty.
                    if(nCount != 0) {
                        savedStates = new int[nCount][3];
                        int writeIdx = 0;
                        for(int m = 0; m < origCount; m++) {
                            if(tmpStates[m][1] > 0) {
                                savedStates[writeIdx][0] = tmpStates[m][0];
                                savedStates[writeIdx][1] = tmpStates[m][1];
                                savedStates[writeIdx][2] = tmpStates[m][2];
                                writeIdx++;
                            }
                        }

                    } else {
                        hasSavedStates = false;
                        savedStates = null;
                    }
                }
            }
        }

        tickCounter--;
        // Every 7 ticks one turn runs with a random free track, or null if none is free.
        if(tickCounter == 0) {
            tickCounter = 7;
            Car selected = null;
            int trackCount = tracks.length;
            boolean hasFreeTrack = false;
            for(int i = 0; i < trackCount && !hasFreeTrack; i++) {
                if(tracks[i].isFlagged()) {
                    hasFreeTrack = true;
                }
            }

            if(hasFreeTrack) {
                boolean chosen = false;
                // Terminates because at least one free track was found just above.
                do {
                    int randIdx = Randomizer.between(0, trackCount - 1);
                    if(tracks[randIdx].isFlagged()) {
                        selected = tracks[randIdx];
                        chosen = true;
                    }
                } while(!chosen);
            }
            SaveData.runTurn(mode, selected, this);
        }
    }

    /**
     * Applies the chosen step to slot idx. While some slot still plays, the next match is picked
     * and that slot's pending value returned, which Activity reads as 1 to show standings; with
     * none playing it returns 2, and the step and sides keep the match just played.
     */
    public final int completeSlot(int idx) {
        slots[idx].apply(this, bestRow, mode);
        boolean anyPlaying = false;
        int count = slots.length;
        for(int i = 0; i < count && !anyPlaying; i++) {
            if(slots[i].getStatus() == Slot.STATE_PLAYING) {
                anyPlaying = true;
            }
        }

        if(anyPlaying) {
            pickBestSlot();
            return slots[primarySlot].getPending();
        } else {
            return 2;
        }
    }

    /**
     * Among slots with status 0, picks the earliest step not already passed that involves this
     * mode as row or column; ties keep the lower slot. If none qualify all three best values stay
     * -1.
     */
    private void pickBestSlot() {
        int result[] = new int[3];
        result[0] = -1;
        result[1] = -1;
        result[2] = -1;
        int count = levelCount;
        for(int i = 0; i < count; i++) {
            int[] slotDescr = null;
            if(slots[i].getStatus() != Slot.STATE_PLAYING) {
                continue;
            }
            int now = Formatter.getCurrent();
            int scount = slots[i].countFor(mode);
            for(int j = 0; j < scount; j++) {
                int trialStep = slots[i].stepAt(mode, j);
                // A step before today is skipped but one equal to today counts: with now 10 and
                // the team in steps 8, 10 and 12, the slot offers 10.
                if(now > trialStep) {
                    continue;
                }
                int toRow = slots[i].primaryAt(mode, j);
                int toCol = slots[i].secondaryAt(mode, j);
                if(toRow == mode || toCol == mode) {
                    slotDescr = new int[3];
                    slotDescr[0] = trialStep;
                    slotDescr[1] = toRow;
                    slotDescr[2] = toCol;
                    break;
                }
            }

            // Strictly earlier steps only replace the current choice.
            if(slotDescr != null
            && (result[0] == -1 || result[0] > slotDescr[0])) {
                primarySlot = i;
                for(int j = 0; j < 3; j++) {
                    result[j] = slotDescr[j];
                }

            }
        }

        bestRow = result[0];
        bestCol = result[1];
        bestValue = result[2];
    }

    /**
     * Like the inner scan of pickBestSlot for one slot, but the step must equal step exactly and
     * the slot's status is not checked; returns {step, first side, second side} or null.
     */
    public final int[] findMatch(int rowIdx, int step) {
        int[] slotDescr = null;
        int entries = slots[rowIdx].countFor(mode);
        for(int i = 0; i < entries; i++) {
            int targetStep = slots[rowIdx].stepAt(mode, i);
            if(step != targetStep) {
                continue;
            }
            int toRow = slots[rowIdx].primaryAt(mode, i);
            int toCol = slots[rowIdx].secondaryAt(mode, i);
            if(toRow == mode || toCol == mode) {
                slotDescr = new int[3];
                slotDescr[0] = targetStep;
                slotDescr[1] = toRow;
                slotDescr[2] = toCol;
                break;
            }
        }

        return slotDescr;
    }

    public final SlotBoard slotBoard(int idx) {
        return slots[idx].getHistory();
    }

    public final int slotKind(int idx) {
        return slots[idx].getKind();
    }

    public final int getPrimaryKind() {
        return slots[primarySlot].getKind();
    }

    public final int[] getLevels() {
        return levels;
    }

    public final int slotLevelId(int idx) {
        return slots[idx].getStatus();
    }

    public final int slotMoves(int idx) {
        return slots[idx].getDepth();
    }

    public final int slotDepth(int idx) {
        return slots[idx].depthFor(mode);
    }

    private void saveState() {
        // Each call makes a new record; writeState alone rewrites the current one.
        storage = new SaveRecord(name, levels, mode);
        writeState();
    }

    /**
     * The field order here must match readState exactly; the counts are written as byte or short,
     * so levelCount and primarySlot must fit in a byte and the track and state counts in a short.
     */
    public final void writeState() {
        try {
            DataOutputStream os = storage.openWriter();
            try {
                // Catalog's header opens the record, ahead of the level count.
                Catalog.writeHeader(os);
                os.writeByte(levelCount);
                for(int i = 0; i < levelCount; i++) {
                    slots[i].writeTo(os);
                }

                os.writeByte(primarySlot);
                // bestRow goes out as an int and the two sides as shorts; readState reads them in
                // the same widths.
                os.writeInt(bestRow);
                os.writeShort(bestCol);
                os.writeShort(bestValue);
                os.writeShort(trackCount);
                for(int i = 0; i < trackCount; i++) {
                    tracks[i].writeTo(os);
                }

                os.writeByte(rank);
                // ArrowTable's block sits between rank and the saved-state flag, where readState
                // calls ArrowTable.load.
                ArrowTable.save(os);
                os.writeBoolean(hasSavedStates);
                if(hasSavedStates) {
                    int nStates = savedStates.length;
                    os.writeShort(nStates);
                    for(int i = 0; i < nStates; i++) {
                        // Saved-state values are written as shorts, so anything outside the short
                        // range wraps when read back.
                        os.writeShort(savedStates[i][0]);
                        os.writeShort(savedStates[i][1]);
                        os.writeShort(savedStates[i][2]);
                    }

                }
                os.writeByte(tickCounter);
                // SaveData's block follows the tick counter; readState hands the stream to a new
                // SaveData at this point.
                SaveData.writeState(os);
                os.writeShort(score);
            } finally {
                os.close();
            }
        } catch(Throwable throwable) {
            // Any failure, checked or not, leaves unwrapped through rethrow, so the method
            // declares nothing.
            throw rethrow(throwable);
        }
    }

    private void readState() {
        try {
            DataInputStream is = storage.openReader();
            try {
                // Name, levels and mode come from the record itself, not the stream; mode is set
                // first because every Slot and Car read below takes it.
                name = storage.getName();
                levels = storage.getValues();
                mode = storage.getScore();
                Catalog.readHeader(is);
                levelCount = is.readByte();
                slots = new Slot[levelCount];
                for(int i = 0; i < levelCount; i++) {
                    slots[i] = new Slot(is, mode);
                }

                primarySlot = is.readByte();
                bestRow = is.readInt();
                bestCol = is.readShort();
                bestValue = is.readShort();
                // A fresh team whose units are replaced by the tracks read below.
                profileStore = Catalog.buildTeam(mode);
                // Reading resets the static track tables, so every instance sees the tracks of the
                // last record loaded.
                tracks = new Car[trackCount = is.readShort()];
                trackIds = new int[trackCount];
                for(int i = 0; i < trackCount; i++) {
                    tracks[i] = Car.readFrom(is, mode);
                    trackIds[i] = tracks[i].getId();
                }

                profileStore.setUnits(tracks);
                rank = is.readByte();
                ArrowTable.load(is);
                // The flag read decides whether the table body follows, mirroring writeState.
                if(hasSavedStates = is.readBoolean()) {
                    // Read as a signed short, matching the writeShort in writeState.
                    short nStates = is.readShort();
                    savedStates = new int[nStates][3];
                    for(int i = 0; i < nStates; i++) {
                        savedStates[i][0] = is.readShort();
                        savedStates[i][1] = is.readShort();
                        savedStates[i][2] = is.readShort();
                    }

                }
                tickCounter = is.readByte();
                settings = new SaveData(is, mode);
                score = is.readShort();
            } finally {
                is.close();
            }
        } catch(Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable passes through unchanged; the
        // RuntimeException return type is never produced and only lets callers write throw before
        // the call.
        throw (T) thrown;
    }
}
