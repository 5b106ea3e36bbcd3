/*
 * Drives one play-through of a track: the Puzzle held in track owns the groups and links, while
 * this class keeps the active group index, a state code, a pending code and a SlotBoard history.
 * Callers act on the track with advance, fill or select, then call step. step checks the active
 * group against the Balance table row for the current step. It then ends play in a non-playing
 * state, leaves everything unchanged, or rebuilds the track and moves to another group. The
 * pending code tells the caller which of these happened. write and the stream constructor save and
 * restore state, pending, track and history in that same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A slot that plays through a track of groups and records the processed
 * groups in a history.
 */
public final class Slot {

    /* ====================== States ===================== */

    public static final int STATE_PLAYING = 0;

    /**
     * Set by step when toId is not reachable and play cannot go on; the history then receives the
     * result of fetch.
     */
    public static final int STATE_BUST = 1;

    /**
     * Set by step on a final match when toId is not reachable; the first id of the active group is
     * added to the history.
     */
    public static final int STATE_JACKPOT = 2;

    /**
     * Set by step on a final match from group 0 of a multi-group track when toId is reachable; the
     * first id of group 1 is added to the history.
     */
    public static final int STATE_BLACKOUT = 3;

    /**
     * Chosen like STATE_BLACKOUT, from group 0 of a multi-group track, but when toId is not
     * reachable; group 1's first id is recorded too.
     */
    public static final int STATE_CHAIN = 4;

    /**
     * Set by step on a final match when toId is reachable and no other end state applies; nothing
     * beyond the active group is recorded.
     */
    public static final int STATE_DRAW = 5;

    /* ===================== Pending ===================== */

    /** No follow-up action. */
    private static final int PENDING_NONE = 0;

    /** Set when the track was rebuilt and play goes on. */
    private static final int PENDING_CONTINUE = 1;

    /** Set when the slot left the playing state. */
    private static final int PENDING_DONE = 2;

    /* ====================== Fields ===================== */

    /** Current slot state (see STATE_*). */
    private int state;

    /** Track identifier. */
    private int trackId;

    /** Current group index within the track. */
    private int index;

    /** History of processed shapes on this slot. */
    private SlotBoard history;

    /** Track (entry + groups). */
    private Puzzle track;

    /** Pending action after a step (see PENDING_*). */
    private int pending;

    /* ===================== Ctor ===================== */

    /**
     * Construct a new slot on the given track starting from group id.
     */
    public Slot(int trackId, int groupIdFrom, TrackSet bf) {
        // pending keeps its default of 0, which is PENDING_NONE, until the first step.
        this.trackId = trackId;
        this.state = STATE_PLAYING;
        this.track = new Puzzle(trackId, bf);
        // index is a position in track.groups found from a group id, so the Puzzle must be built
        // first.
        this.index = this.track.findGroup(groupIdFrom);
        this.history = new SlotBoard(null);
    }

    /**
     * Restore a slot from a saved stream.
     */
    public Slot(DataInputStream s, final int entryId)
            throws IOException {
        // Fields are read in the order write emits them: state, pending, track, then history;
        // changing one side without the other misreads the rest of the stream.
        this.state = (int) s.readShort();
        this.pending = (int) s.readShort();
        this.track = new Puzzle(s);
        // trackId is not stored separately; it is taken from the restored track's level field.
        this.trackId = track.level;
        // The active position is not saved, so it is found again from entryId.
        this.index = track.findGroup(entryId);
        this.history = new SlotBoard(s);
    }

    /* ===================== Basic ===================== */

    /**
     * Restart the slot on the given track/group.
     */
    public final void reset(int groupIdFrom, TrackSet bf) {
        this.state = STATE_PLAYING;
        // pending is not cleared here, so getPending still reports the last step's value until
        // step runs again.
        this.track.reset(bf);
        this.index = track.findGroup(groupIdFrom);

        // A new history replaces the old one, dropping shapes from the previous run.
        this.history = new SlotBoard(null);
    }

    /** @return current slot state (see STATE_*). */
    public final int getStatus() {
        return this.state;
    }

    /** @return the current track id. */
    public final int getKind() {
        return this.trackId;
    }

    /**
     * @return the index of the group with the given id.
     */
    public final int valueFor(int groupIdFrom) {
        // This only looks up the position; it does not move the active index.
        return this.track.findGroup(groupIdFrom);
    }

    /** @return the number of groups on the track. */
    public final int getCount() {
        return this.track.getGroupCount();
    }

    /** @return the size of the group at the given index. */
    public final int levelAt(int group) {
        // group must be below getGroupCount, or the array access throws.
        return this.track.groups[group].size;
    }

    /** @return the group at the given index. */
    public final SlotEntry getStepData(int group) {
        return this.track.groups[group];
    }

    /** @return full history of processed shapes for this slot. */
    public final SlotBoard getHistory() {
        return this.history;
    }

    /** @return last pending action (see PENDING_*). */
    public final int getPending() {
        return this.pending;
    }

    /* ===================== Main ===================== */

    /**
     * Resolves a move on the active group and re-sorts that group.
     */
    public final int
    resolve(final TrackSet bf, final int lineIndex,
            final int targetAction,
            final int targetId,
            final boolean stepTyped) {
        // resolveSwap gets the active index so the move applies to the current group. That group
        // is then re-sorted by rank, so later lookups by position see the new order. resolveSwap's
        // result is passed back unchanged.
        int r = track.resolveSwap(bf, lineIndex, targetAction, this.index, targetId,
                stepTyped);
        track.groups[this.index].sort();

        return (r);
    }

    /**
     * Applies pairs on the track.
     */
    public final void applyStep(final TrackSet bf, final int lineIndex, final int targetId) {

        // Unlike advance, the active index is not passed and no group is re-sorted.
        track.applyPairs(bf, lineIndex, targetId);
    }

    /**
     * Resolves the active group against the given target and updates the
     * state, the history and the pending action.
     *
     * @param bf      battlefield context
     * @param targetC target value to match
     * @param toId    group id to continue from
     */
    public final void apply(final TrackSet bf, int targetC, int toId) {
        // pending is cleared first, so every early return below reports PENDING_NONE, meaning
        // nothing changed.
        this.pending = PENDING_NONE;

        boolean forceGo;
        // Column 4 of the Balance row for the current step picks the rule: -1 means match targetC
        // against link values, and any other value is a wins value to look for in the active
        // group.
        final int id = LayoutTables.layouts[this.trackId][track.getStepIndex()][4];
        if (id == -1) {
            // A targetC that differs from the active group's last linkA ends the call with no
            // state change.
            if (targetC != track.getLastLinkA(index))
                return;
            // The active group is recorded before the outcome is decided, so every path past this
            // point has added it.
            this.history.addShape(track.groups[index]);
            // Matching the track's last entry ends play; the four end states come from two tests,
            // f and whether toId is reachable.
            if (targetC == track.getEntry(track.getEntryCount() - 1)) {
                // f holds only when the track has at least two groups and the active one is the
                // first, so groups[1] below exists.
                boolean f = track.getGroupCount() > 1 && this.index == 0;
                if (this.canUse(toId)) {
                    if (f) {
                        this.state = STATE_BLACKOUT;
                        this.pending = PENDING_DONE;
                        this.history.addShape(track.groups[1].getId((int) 0));
                    } else {
                        this.state = STATE_DRAW;
                        this.pending = PENDING_DONE;
                    }
                } else {
                    if (f) {
                        this.state = STATE_CHAIN;
                        this.pending = PENDING_DONE;
                        this.history.addShape(track.groups[1].getId((int) 0));
                        return;
                    }
                    this.state = STATE_JACKPOT;
                    this.pending = PENDING_DONE;
                    this.history.addShape(track.groups[this.index].getId((int) 0));
                }
                return;
            }
            // When toId cannot be reached, play still goes on if this is the table's last step row
            // and the track loops. For example, with a 5-row table, stepIndex 4 and loops true
            // rebuild instead of busting.
            if (this.canUse(toId)) {
                forceGo = true;
            } else {
                forceGo = this.track.getStepIndex() == LayoutTables.layouts[this.trackId].length - 1 &&
                        LayoutTables.flags[this.trackId];
                if (!forceGo) {
                    this.state = STATE_BUST;
                    // fetch rebuilds the track until it solves, and that solved result is what the
                    // history records.
                    this.history.addShape(this.fetch(bf));
                    this.pending = PENDING_DONE;
                    return;
                }
            }
        } else {
            SlotEntry scope = track.groups[index];
            int cap = -1;
            // The loop stops at the first position whose wins value equals id; cap then holds that
            // position's id and serves only as a found flag.
            for (int i = 0; i < scope.size && cap == -1; ++i) {
                if (scope.getWins(i) != id)
                    continue;
                cap = scope.getId(i);
            }

            // No matching wins value means the step does not resolve, leaving state and pending
            // unchanged.
            if (cap == -1) {
                return;
            }
            this.history.addShape(track.groups[index]);
            // Here the stage, not the step index, is compared with the last table row; reaching it
            // ends play as DRAW or JACKPOT, depending on whether toId is reachable.
            if (track.getStage() == LayoutTables.layouts[this.trackId].length - 1) {
                this.pending = PENDING_DONE;
                if (canUse(toId)) {
                    this.state = STATE_DRAW;
                } else {
                    this.state = STATE_JACKPOT;
                    this.history.addShape(track.groups[this.index].getId((int) 0));
                }
                return;
            }
            if (canUse(toId)) {
                forceGo = true;
            } else {
                // Unlike the -1 branch, there is no looping exception here.
                this.state = STATE_BUST;
                this.history.addShape(this.fetch(bf));
                this.pending = PENDING_DONE;
                return;
            }
        }
        // Every path that reaches this point has set forceGo to true.
        if (forceGo) {
            this.pending = PENDING_CONTINUE;
            // Groups are rebuilt before links, and index is looked up only afterwards so that it
            // points into the rebuilt groups.
            track.buildGroups(bf);
            track.buildLinks();
            this.index = track.findGroup(toId);
        }
    }

    /**
     * Rebuilds the track until solving it yields a result other than -1.
     */
    private int
    fetch(TrackSet bf) {
        // Each attempt rebuilds groups, then links, before solving; the loop ends only when
        // solveAll returns something other than -1.
        while (true) {
            track.buildGroups(bf);
            track.buildLinks();

            int r = track.solveAll(bf);
            if (r != -1)
                return (r);
        }
    }

    /* ===================== Rules ===================== */

    /**
     * @return true if a placement exists at the given id for the active group.
     */
    public final boolean matches(int id, int facing) {
        return track.canPlace(this.index, id, facing);
    }

    /**
     * @return whether id is reachable from the active group.
     */
    private boolean canUse(int id) {
        // Reachability is measured from the current active index, so the answer changes whenever
        // step or restart moves index.
        return this.track.isReachable(id, this.index);
    }

    /* ===================== Inspectors ===================== */

    /**
     * @return link count of the group with the given id.
     */
    public final int
    countFor(final int id) {
        // These inspectors take a group id, not a position, and convert it with findGroup first.
        return track.getLinkCount(track.findGroup(id));
    }

    /**
     * @return linkA at cz in the group with the given id.
     */
    public final int stepAt(final int id,
                              final int cz) {
        return track.getLinkA(track.findGroup(id), cz);
    }

    /**
     * @return linkB at cz in the group with the given id.
     */
    public final int primaryAt(final int id,
                               final int cz) {
        return track.getLinkB(track.findGroup(id), cz);
    }

    /**
     * @return linkC at cz in the group with the given id.
     */
    public final int secondaryAt(final int id,
                             final int cz) {
        return track.getLinkC(track.findGroup(id), cz);
    }

    /**
     * @return the track's stage.
     */
    public final int getDepth() {
        return this.track.getStage();
    }

    /**
     * @return lastLinkA for the group with the given id.
     */
    public final int depthFor(int id) {
        return this.track.getLastLinkA(this.track.findGroup(id));
    }

    /**
     * @return id at position id inside group tc.
     */
    public final int getPageValue(int tc, int id) {
        // Unlike the inspectors above, tc is a position in groups, not a group id.
        return this.track.groups[tc].getId((int) id);
    }

    /**
     * Force the simulation to jump in a given group.
     */
    public final void setValue(int id) {
        // This goes straight to the track and leaves index unchanged.
        track.advance(id);
    }

    /**
     * @return the track cursor.
     */
    public final int getValue() {
        return track.getCursor();
    }

    /**
     * @return lookup of id against linkA of the first group.
     */
    public final int minSteps(int id) {
        int w = track.getLinkA((int) 0, (int) 0);
        return track.lookup(id, w);
    }

    /**
     * @return the amount of entries the current track has.
     */
    public final int getSlotValue() {
        return track.getEntryCount();
    }

    /**
     * @return the value of entry with given id.
     */
    public final int slotScoreAt(int id) {
        return this.track.getEntry(id);
    }

    /**
     * @return linkA of the first group, or -1 unless the slot is still playing.
     */
    public final int getRank() {
        // Once step has moved the slot out of STATE_PLAYING, this yields -1 even though the track
        // still holds links.
        if (this.state != STATE_PLAYING) {
            return -1;
        }
        return track.getLinkA((int) 0, (int) 0);
    }

    /**
     * write slot data
     */
    public final void
    writeTo(final DataOutputStream s) throws IOException {
        // state and pending are cut to 16-bit shorts, matching the stream constructor's readShort
        // calls; the active index is not written.
        s.writeShort((short) state);
        s.writeShort((short) pending);
        track.writeState(s);
        history.writeShapes(s);
    }

}
