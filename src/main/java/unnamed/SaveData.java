/*
 * Holds one shared, static economy state for a team: a balance, per-turn income and cost figures,
 * a level with its table-driven parameters, a hiding period, two timed bonus slots and a pair of
 * seeds. The constructor either sets a fresh state from a scenario's team value or loads one from
 * a stream, and writeState emits the same fields in the same order. Between turns, addRaidReward
 * and hire add into accumulated and hireCost. runTurn then resets the per-turn figures, may sell a
 * car, ticks slots, advances hiding and folds everything into netChange and balance.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Randomizer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData {

    /**
     * Per-turn figures from here to netChange; runTurn zeroes all of them except totalUpkeep's
     * inputs and hireCost before recomputing.
     */
    public static short incomeA;
    public static short incomeB;
    public static short bonusC;
    public static short bonusD;
    public static int totalGain;
    public static int totalUpkeep;
    public static short fineA;
    public static int hireCost;
    public static short fineB;
    public static int netChange;
    public static int balance;
    /**
     * Actual change applied to balance in the last turn, after the maxValue cap.
     */
    private static int balanceDelta;
    /**
     * Sum of raid rewards since the last turn; runTurn multiplies it into incomeA and then clears
     * it, so each reward is paid once.
     */
    private static short accumulated;

    /**
     * Highest index into the five-entry level tables; canAdvance compares level against it.
     */
    private static int maxLevel = 4;
    private static boolean inHiding;
    /**
     * Turns left in the current hiding period; when runTurn counts it down to zero, hiding ends
     * and level rises by one.
     */
    private static byte hidingTurns;

    public static byte level; 
    public static short levelCap;
    public static short levelStrength;
    public static short levelYield;
    public static short levelLimit;
    public static byte levelDuration;
    /**
     * The five tables are indexed by level 0 to 4 and copied into levelCap, levelStrength,
     * levelYield, levelLimit and levelDuration whenever level is set.
     */
    private static short[] levelMaxima = {2000, 3500, 6000, 10000, 25000};
    private static short[] levelStrengths = {100, 200, 350, 500, 800};
    private static short[] levelYields = {5, 10, 20, 30, 40};
    private static short[] levelLimits = {25, 65, 150, 300, 0};
    private static byte[] levelDurations = {4, 6, 9, 12, 0};

    private static int maxGroupSize = 20;
    private static int minGuards = 11;
    private static int retryCount = 5;
    private static int maxValue = 999999999;

    public static int slotCount = 2;
    /**
     * Each row is {turns remaining, amount per turn, type}, with -1 in every cell marking a free
     * row; activeSlots counts the rows in use.
     */
    public static short[][] slots = new short[slotCount][3];
    private static byte activeSlots;

    public static int seedA;
    public static int seedB;

    /**
     * Both paths write only static fields, so constructing an instance replaces the one shared
     * state rather than creating a separate one.
     */
    public SaveData(DataInputStream dis, int scenario) {
        if (dis == null) {
            initLevel(scenario);
        } else {
            readState(dis);
        }
    }

    private static void initLevel(int scenario) {
        incomeA = 0;
        incomeB = 0;
        bonusC = 0;
        bonusD = 0;
        totalGain = 0;
        totalUpkeep = 0;
        fineA = 0;
        hireCost = 0;
        fineB = 0;
        netChange = 0;
        balance = Catalog.teamValues[scenario];
        accumulated = 0;
        inHiding = false;
        hidingTurns = 0;
        // Splits the team-value range into thirds to pick a starting level of 0, 1 or 2; e.g. with
        // a minimum of 100 and a maximum of 400, third is 100, so a balance of 150 gives 0, 250
        // gives 1 and 350 gives 2.
        int range = Catalog.maxTeamValue - Catalog.minTeamValue;
        int third = range / 3;
        if (balance <= Catalog.minTeamValue + third) {
            level = 0;
        } else if (balance <= Catalog.minTeamValue + third * 2) {
            level = 1;
        } else {
            level = 2;
        }
        levelCap = levelMaxima[level];
        levelStrength = levelStrengths[level];
        levelYield = levelYields[level];
        levelLimit = levelLimits[level];
        levelDuration = levelDurations[level];
        for (int i = 0; i < slotCount; i++) {
            slots[i][0] = -1;
            slots[i][1] = -1;
            slots[i][2] = -1;
        }
        activeSlots = 0;
        seedA = Formatter.nextSeed();
        seedB = Formatter.nextSeed();
    }

    /**
     * Reads the fields in exactly the order writeState writes them; any change to one must be
     * mirrored in the other or later fields are misread.
     */
    private static void readState(DataInputStream dis) {
        try {
            incomeA = dis.readShort();
            incomeB = dis.readShort();
            bonusC = dis.readShort();
            bonusD = dis.readShort();
            totalGain = dis.readInt();
            totalUpkeep = dis.readInt();
            fineA = dis.readShort();
            hireCost = dis.readInt();
            fineB = dis.readShort();
            netChange = dis.readInt();
            balance = dis.readInt();
            accumulated = dis.readShort();
            inHiding = dis.readBoolean();
            hidingTurns = dis.readByte();
            level = dis.readByte();
            levelCap = dis.readShort();
            levelStrength = dis.readShort();
            levelYield = dis.readShort();
            levelLimit = dis.readShort();
            levelDuration = dis.readByte();
            for (int i = 0; i < slotCount; i++) {
                slots[i][0] = dis.readShort();
                slots[i][1] = dis.readShort();
                slots[i][2] = dis.readShort();
            }
            activeSlots = dis.readByte();
            seedA = dis.readShort();
            seedB = dis.readShort();
        } catch (Throwable t) {
            // sneakyThrow lets the stream's IOException leave a method that declares no checked
            // exception.
            throw sneakyThrow(t);
        }
    }

    public static void writeState(DataOutputStream dos) throws IOException {
        dos.writeShort(incomeA);
        dos.writeShort(incomeB);
        dos.writeShort(bonusC);
        dos.writeShort(bonusD);
        dos.writeInt(totalGain);
        dos.writeInt(totalUpkeep);
        dos.writeShort(fineA);
        dos.writeInt(hireCost);
        dos.writeShort(fineB);
        dos.writeInt(netChange);
        dos.writeInt(balance);
        dos.writeShort(accumulated);
        dos.writeBoolean(inHiding);
        dos.writeByte(hidingTurns);
        dos.writeByte(level);
        dos.writeShort(levelCap);
        dos.writeShort(levelStrength);
        dos.writeShort(levelYield);
        dos.writeShort(levelLimit);
        dos.writeByte(levelDuration);
        for (int i = 0; i < slotCount; i++) {
            dos.writeShort(slots[i][0]);
            dos.writeShort(slots[i][1]);
            dos.writeShort(slots[i][2]);
        }
        dos.writeByte(activeSlots);
        dos.writeShort(seedA);
        dos.writeShort(seedB);
    }

    /**
     * Each occupied row with turns left adds its per-turn amount to bonusC and loses one turn.
     * When the count reaches zero, the row is reset to -1s and activeSlots drops, freeing it for
     * tryAddSlot.
     */
    private static void tickSlots() {
        if (activeSlots > 0) {
            for (int i = 0; i < slotCount; i++) {
                short remaining = slots[i][0];
                short value;
                if (remaining > 0) {
                    value = slots[i][1];
                    remaining--;
                    bonusC += value;
                    slots[i][0] = remaining;
                    if (remaining == 0) {
                        slots[i][0] = -1;
                        slots[i][1] = -1;
                        slots[i][2] = -1;
                        activeSlots--;
                    }
                }
            }
        }
    }

    /**
     * Refuses when both rows are in use or a row already holds the same type; otherwise it asks
     * for confirmation, showing the per-turn amount times 1000, e.g. 5 shown as 5000. It then
     * fills the first row whose per-turn cell is -1.
     */
    public static boolean tryAddSlot(short turns, short perTurn, short type) {
        if (activeSlots == slotCount) {
            TextView.showWithLabel(null, Strings.slotsFull);
            return false;
        }
        boolean dup = false;
        for (int i = 0; i < slotCount; i++) {
            if (slots[i][2] == type) {
                dup = true;
            }
        }
        if (dup) {
            TextView.showWithLabel(null, Strings.slotTypeActive);
            return false;
        }
        if (TextView.showPage(turns + " " + Strings.turnsFor + " " + perTurn * 1000 + " " + Strings.costSuffix)) {
            activeSlots++;
            boolean placed = false;
            for (int i = 0; i < slotCount && !placed; i++) {
                if (slots[i][1] == -1) {
                    placed = true;
                    slots[i][0] = turns;
                    slots[i][1] = perTurn;
                    slots[i][2] = type;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isInHiding() {
        return inHiding;
    }

    public static boolean canAdvance() {
        return level != maxLevel && !inHiding;
    }

    public static boolean tryHide() {
        // The shown per-turn cost is levelLimit*1000/levelDuration; at level 0 that is 25000/4 =
        // 6250 for 4 turns.
        String msg = levelDuration + " " + Strings.turnsFor + " " + (levelLimit * 1000 / levelDuration) + " " + Strings.costSuffix;
        if (TextView.showPage(msg)) {
            inHiding = true;
            hidingTurns = levelDuration;
            return true;
        } else {
            return false;
        }
    }

    public static void addRaidReward(Slot slot, int strengthA, int strengthB) {
        // The row is chosen by strengthA; the loop then sums the column indexes where strengthA or
        // strengthB appear, stopping after two matches. If neither value is found, position stays
        // 0 and falls into the second band.
        int rowIdx = slot.valueFor(strengthA);
        int rowLen = slot.levelAt(rowIdx);
        int position = 0;
        // For a row of 20 entries, threshold is 19+18 = 37, so the third band covers positions up
        // to 12 and the fourth up to 18.
        int threshold = (rowLen - 1) + (rowLen - 2);
        int found = 0;
        for (int col = 0; col < rowLen; col++) {
            if (found >= 2) {
                break;
            }
            if (slot.getPageValue(rowIdx, col) == strengthA) {
                position = position + col;
                found++;
            }
            if (slot.getPageValue(rowIdx, col) == strengthB) {
                position = position + col;
                found++;
            }
        }
        // the closer both values sit to the start of the row, the higher the reward range
        int reward = 0;
        if (position == 1) {
            reward = reward + Randomizer.between(levelCap * 90 / 100, levelCap);
        } else if (position <= 5) {
            reward = reward + Randomizer.between(levelCap * 80 / 100, levelCap);
        } else if (position <= threshold / 3) {
            reward = reward + Randomizer.between(levelCap * 60 / 100, levelCap * 90 / 100);
        } else if (position <= threshold / 2) {
            reward = reward + Randomizer.between(levelCap * 40 / 100, levelCap * 80 / 100);
        } else {
            reward = reward + Randomizer.between(levelCap * 20 / 100, levelCap * 60 / 100);
        }
        // maxLevel/2 is 2, so level 4 adds 10% of levelCap and level 3 adds 5%; lower levels add
        // nothing. Hiding then quarters the total, and the result is capped at levelCap; e.g. at
        // level 0 (cap 2000), position 1 draws between 1800 and 2000.
        if (level == maxLevel) {
            reward = reward + levelCap * 10 / 100;
        } else if (level > maxLevel / 2) {
            reward = reward + levelCap * 5 / 100;
        }
        if (inHiding) {
            reward = reward / 4;
        }
        if (reward > levelCap) {
            reward = levelCap;
        }
        accumulated = (short) (accumulated + reward);
    }

    /**
     * Adds a tenth of each car's computePower(null) to totalUpkeep; runTurn zeroes totalUpkeep
     * before calling this.
     */
    private static void addUpkeep(Car[] cars) {
        for (int i = 0, n = cars.length; i < n; i++) {
            totalUpkeep += cars[i].computePower(null) / 10;
        }
    }

    /**
     * Moves itemId from one team's index list to another by rebuilding both arrays; e.g. moving 7
     * from [3,7,9] to [1] leaves [3,9] and [1,7]. The backups are taken first because both array
     * slots are replaced. The j < newSrcLen check keeps the copy within the shorter array.
     */
    private static void transferItem(int itemId, int fromIdx, int toIdx) {
        int srcLen = Catalog.teamIndexesCopy[fromIdx].length;
        int srcBackup[] = new int[srcLen];
        System.arraycopy(Catalog.teamIndexesCopy[fromIdx], 0, srcBackup, 0, srcLen);
        int dstLen = Catalog.teamIndexesCopy[toIdx].length;
        int dstBackup[] = new int[dstLen];
        System.arraycopy(Catalog.teamIndexesCopy[toIdx], 0, dstBackup, 0, dstLen);
        int newSrcLen = srcLen - 1;
        Catalog.teamIndexesCopy[fromIdx] = null;
        Catalog.teamIndexesCopy[fromIdx] = new int[newSrcLen];
        int j = 0;
        for (int i = 0; i < srcLen; i++) {
            if (srcBackup[i] != itemId && j < newSrcLen) {
                Catalog.teamIndexesCopy[fromIdx][j++] = srcBackup[i];
            }
        }
        Catalog.teamIndexesCopy[toIdx] = null;
        Catalog.teamIndexesCopy[toIdx] = new int[dstLen + 1];
        System.arraycopy(dstBackup, 0, Catalog.teamIndexesCopy[toIdx], 0, dstLen);
        Catalog.teamIndexesCopy[toIdx][dstLen] = itemId;
        System.gc();
    }

    public static void hire(Squad squad, Car car, int idx, TrackSet tracks) {
        int cost = car.computePower(tracks);
        if (cost <= balance) {
            // Besides affordability, the squad must have at least minGuards (11) units before a
            // hire goes through.
            if (squad.getUnits().length < minGuards) {
                TextView.showWithLabel(null, Strings.notEnoughUnits);
                return;
            }
            transferItem(car.getId(), squad.getGroupSize(), idx);
            car.setTeamId(idx);
            Car[] arr = TrackSet.getTracks();
            int len = arr.length;
            Car[] newArr = new Car[len + 1];
            for (int i = 0; i < len; i++) {
                newArr[i] = arr[i];
            }
            newArr[len] = car;
            tracks.setTracks(newArr);
            // The cost is not taken from balance here; it is subtracted through netChange in
            // runTurn.
            hireCost += cost;
            TextView.showWithLabel(null, Strings.hired + " " + car.getName());
        } else {
            TextView.showWithLabel(null, Strings.cannotAfford);
        }
    }

    public static void runTurn(int groupIdx, Car car, TrackSet tracks) {
        // seedA takes the previous turn's seedB and a fresh seedB is drawn, so each turn exposes
        // the current and the next seed.
        seedA = seedB;
        seedB = Formatter.nextSeed();
        incomeA = 0;
        incomeB = 0;
        bonusC = 0;
        bonusD = 0;
        totalGain = 0;
        totalUpkeep = 0;
        fineA = 0;
        fineB = 0;
        netChange = 0;
        if (car != null) {
            int value = car.computePower(tracks);
            int retries = retryCount;
            int buyer;
            // pick another group that has room and can afford the car
            do {
                buyer = Randomizer.between(0, Catalog.teamCount - 1);
                retries--;
            } while (buyer == groupIdx || Catalog.teamIndexesCopy[buyer].length > maxGroupSize
                    || Catalog.teamValues[buyer] / 10 < value && retries > 0);
            // A sale is offered only if the retries were not used up and a roll from 1 to 100
            // exceeds 70.
            if (retries > 0 && Randomizer.between(1, 100) > 70) {
                String name = car.getName();
                // The offer varies from 25% below to 20% above the car's value; e.g. a value of
                // 1000 yields an offer between 750 and 1200.
                int offer = value + Randomizer.between(-(value * 25 / 100), value / 5);
                if (TextView.showPage(Catalog.teamNames[buyer] + " " + Strings.offersFor + " " + name
                        + " " + offer + " " + Strings.offerSuffix)) {
                    transferItem(car.getId(), groupIdx, buyer);
                    Car[] current = TrackSet.getTracks();
                    int len = current.length;
                    // The car is dropped from the track list by matching ids, giving a list one
                    // entry shorter.
                    Car[] remaining = new Car[len - 1];
                    int kept = 0;
                    for (int i = 0; i < len; i++) {
                        if (car.getId() != current[i].getId()) {
                            remaining[kept] = current[i];
                            kept++;
                        }
                    }
                    tracks.setTracks(remaining);
                    totalGain += offer;
                    TextView.showWithLabel(null, name + " " + Strings.soldFor + " " + offer);
                } else {
                    TextView.showWithLabel(null,
                            Strings.offerRefusedPrefix + " " + offer + " " + Strings.offerRefusedMiddle
                            + " " + name + " " + Strings.offerRefusedSuffix);
                }
            }
        }
        tickSlots();
        if (inHiding) {
            // While hiding, no income is earned. fineB was zeroed above, so += acts as an
            // assignment; at level 0 it is 6250/1000 = 6 plus 15 to 20.
            fineA = (short) ((level + 1) * Randomizer.between(8, 12));
            fineB += levelLimit * 1000 / levelDuration / 1000 + Randomizer.between(15, 20);
            if (--hidingTurns == 0) {
                inHiding = false;
                // Leaving hiding is the only place level rises, and the level tables are reloaded
                // for the new index.
                level++;
                levelCap = levelMaxima[level];
                levelStrength = levelStrengths[level];
                levelYield = levelYields[level];
                levelLimit = levelLimits[level];
                levelDuration = levelDurations[level];
            }
        } else {
            // For example, level 1, a roll of 2 and 500 accumulated give incomeA = 2*2*500 = 2000.
            incomeA = (short) ((level + 1) * Randomizer.between(1, 3) * accumulated);
            incomeB = (short) ((level + 1) * Randomizer.between(1, 5) * levelYield);
            fineA = (short) ((level + 1) * Randomizer.between(8, 12));
            fineB = (short) ((level + 1) * Randomizer.between(20, 35));
        }
        accumulated = 0;
        addUpkeep(TrackSet.getTracks());
        balanceDelta = balance;
        netChange = incomeA + incomeB + bonusC + bonusD + totalGain - (totalUpkeep + fineA + hireCost + fineB);
        // The balance is capped at maxValue; e.g. a balance of 999,999,000 with a netChange of
        // 5000 becomes 999,999,999, and balanceDelta records 999.
        if (balance + netChange > maxValue) {
            balance = maxValue;
        } else {
            balance += netChange;
        }
        balanceDelta = balance - balanceDelta;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type lets callers write throw sneakyThrow(t), which tells
        // the compiler that the path ends there.
        throw (T) thrown;
    }
}
