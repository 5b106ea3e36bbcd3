/*
 * Keeps a squad's scoring and action counters, its lineup and its settings, and picks units from
 * its Car array. Each scoring method raises a per-match counter, its running total and spent
 * together. resetState clears the per-match side and each unit's match statistics, while totals,
 * level, morale, rank and rounds stay. The lineup is activeIndices, a set of positions into units;
 * pickTargetIndex and the average methods read units through it, so both arrays must be set first.
 * findAvailable feeds pickBestUnit and gives status 2 to units that already have a TrackSet entry.
 */
package unnamed;

/**
 * A group of units with its lineup, settings and per-match counters.
 * Counters that have a matching total keep the total across resetState().
 */
public final class Squad {

    private String label = "";
    private int strength = 0, supply = 0;
    /**
     * Each of these pairs holds a per-match value and its running total; resetState clears only
     * the first of each pair.
     */
    private int attack, attackBonus;
    private int power, powerBonus;
    private int singles, singlesTotal;
    private int doubles, doublesTotal;
    private int level = 1;
    private int moveBonus = 0;
    private int attackOffset, defenseOffset, offsetSteps;
    private int actions, actionsTotal;
    private int rallyCounter;
    private int doubleStrikes;

    public final int getDunkPoints() {
        return attack;
    }

    /**
     * The bonus field grows along with attack but is never cleared by resetState, so it keeps the
     * running total.
     * Like a double, this basket adds 2 to spent.
     */
    public final void addDunk() {
        attack += 2;
        attackBonus += 2;
        spend(2);
    }

    public final int getThreePointPoints() {
        return power;
    }

    public final void addThreePointer() {
        // Adds 3 to the three-point counter, its total and spent. Attempts are counted separately,
        // by addThreePointAttempt.
        power += 3;
        powerBonus += 3;
        spend(3);
    }

    public final int getSpeed() {
        return singles;
    }

    public final void addSpeed() {
        // Counts one and adds 1 to spent. Across the four scoring methods, spent is the sum of
        // their points: a dunk, a three and a single give 2 + 3 + 1 = 6.
        singles++;
        singlesTotal++;
        spend(1);
    }

    public final int getTwoPointPoints() {
        return doubles;
    }

    public final void addTwoPointer() {
        doubles += 2;
        doublesTotal += 2;
        spend(2);
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int v) {
        level = v;
    }

    public final int getStance() {
        return moveBonus;
    }

    public final void setStance(int v) {
        moveBonus = v;
    }

    public final void markAttacked() {
        // Attacks, defends and moves each add one to the counter that getFouls reports, and to its
        // total.
        ++attackOffset;
        countAction();
    }

    public final void markDefended() {
        ++defenseOffset;
        countAction();
    }

    public final void markMoved() {
        ++offsetSteps;
        countAction();
    }

    public final int getRallyCounter() {
        return rallyCounter;
    }

    public final int getFouls() {
        return actions;
    }

    private void countAction() {
        actions++;
        actionsTotal++;
    }

    public final int getRebounds() {
        return doubleStrikes;
    }

    public final void addRebound() {
        doubleStrikes++;
    }

    /**
     * Sum of the points added by the scoring methods; resetState sets it back to 0.
     */
    private int spent;

    public final int getSpent() {
        return spent;
    }

    private void spend(int amount) {
        spent += amount;
    }

    private int armor;

    public final int getArmor() {
        return armor;
    }

    public final void setArmor(int v) {
        armor = v;
    }

    public final int getShield() {
        return supply;
    }

    public final void setShield(int v) {
        supply = v;
    }

    public final int getMode() {
        return strength;
    }

    public final void setMode(int v) {
        strength = v;
    }

    private int morale = 25;

    public final int getMorale() {
        return morale;
    }

    public final void setMorale(int v) {
        morale = v;
    }

    private int xp = 0;

    public final int getXp() {
        return xp;
    }

    public final void setXp(int v) {
        xp = v;
    }

    private int group = 0;

    public final int getGroupSize() {
        return group;
    }

    public final void setGroupSize(int v) {
        group = v;
    }

    /**
     * Unit indices for five slots, with -1 for an empty slot. setSlots stores a copy, while
     * getSlots hands out the live array.
     */
    private int[] slotIndices = {-1, -1, -1, -1, -1};

    public final int[] getSlots() {
        return slotIndices;
    }

    public final void setSlots(int[] slots) {
        slotIndices = new int[slots.length];
        System.arraycopy(slots, 0, slotIndices, 0, slots.length);
    }

    private int time = 0, cooldown;

    public final int getTarget() {
        return target;
    }

    public final int getTime() {
        return time;
    }

    public final void setTime(int v) {
        time = v;
    }

    public final int getCount() {
        return count;
    }

    public final void addThreePointAttempt() {
        count++;
    }

    public final int getCooldown() {
        return cooldown;
    }

    public final void tickCooldown() {
        cooldown++;
    }

    private Car[] units;

    public final Car getUnit(int idx) {
        return units[idx];
    }

    public final Car getUnitAt(int idx) {
        return units[idx];
    }

    public final Car[] getUnits() {
        return units;
    }

    public final void setUnits(Car[] v) {
        units = v;
    }

    /**
     * Positions into units for the current lineup. setActiveIndices keeps the caller's array
     * itself. The -1 defaults must be replaced before any method that indexes units through this
     * array, or the lookup goes out of range.
     */
    private int[] activeIndices = {-1, -1, -1, -1, -1};

    public final int[] getActiveIndices() {
        return activeIndices;
    }

    public final void setActiveIndices(int[] v) {
        activeIndices = v;
    }

    private int rank = 10;

    public final int getRank() {
        return rank;
    }

    public final void setRank(int v) {
        rank = v;
    }

    public final String getName() {
        return label;
    }

    public final void setName(String v) {
        label = v;
    }

    private int target = -1;

    /**
     * Picks a lineup position by unit priority, then seniority, else at random.
     */
    public final int pickTargetIndex() {
        // The result is a position in activeIndices, not a unit index. The strict > means ties
        // keep the earlier position and a unit at 0 never wins: heights 0, 5, 5 pick position 1.
        int bestScore = 0;
        int targetIndex = -1;
        for (int i = 0; i < activeIndices.length; i++) {
            if (units[activeIndices[i]].getHeight() > bestScore) {
                bestScore = units[activeIndices[i]].getHeight();
                targetIndex = i;
            }
        }
        // Speed decides only when every lineup height is 0. If all speeds are 0 as well, a random
        // position is drawn instead.
        if (targetIndex == -1) {
            int maxDmg = 0;
            for (int i = 0; i < activeIndices.length; i++) {
                if (units[activeIndices[i]].getSpeed() > maxDmg) {
                    maxDmg = units[activeIndices[i]].getSpeed();
                    targetIndex = i;
                }
            }
        }
        if (targetIndex == -1) {
            targetIndex = com.norderio.framework.seed.v2r4.Randomizer.between(0, activeIndices.length - 1);
        }
        return targetIndex;
    }

    private int count;
    private int averageMorale;

    public final int getAverageMorale() {
        return averageMorale;
    }

    /**
     * The sum walks the units of the lineup through activeIndices.
     * The lineup must not be empty, since its length is the divisor.
     */
    public final int getAverageHealth() {
        int total = 0;
        for (int i = 0; i < activeIndices.length; i++) {
            total += units[activeIndices[i]].getVitality();
        }
        // Integer division truncates: 50, 61 and 70 over three units give 181 / 3 = 60.
        return total / activeIndices.length;
    }

    public final int getAverageArmor() {
        int total = 0;
        for (int i = 0; i < activeIndices.length; i++) {
            total += units[activeIndices[i]].getStrength();
        }
        return total / activeIndices.length;
    }

    public final int getMaxRange() {
        int max = 0;
        for (int i = 0; i < activeIndices.length; i++) {
            max = Math.max(units[activeIndices[i]].getDefenseRating(), max);
        }
        // 0 when the lineup is empty.
        return max;
    }

    /**
     * Rates units and stores each rating on the unit; returns the unit index of the best one.
     */
    public final int pickBestUnit(TrackSet bf) {
        // Unit index 0 is returned when no available unit scores above 0, which includes the case
        // where none is available.
        int best = 0;
        int bestScore = 0;
        int[] unitIdxList = findAvailable(bf);
        int length = unitIdxList.length;
        for (int j = 0; j < length; j++) {
            Car unit = units[unitIdxList[j]];
            int score = 0;
            // The four death-count lines add up to twice the death count.
            score += unit.getRebounds();
            score += unit.getDeathCount();
            score += unit.getDeathCount();
            score += unit.getDeathCount();
            score -= unit.getDeathCount();
            // Each ratio term uses integer division, and the *100 on both sides cancels, so it is
            // made shots over attempts rounded down. 6 two-point points on 3 attempts give 3 * 100
            // / 300 = 1, while 4 points on 3 attempts give 200 / 300 = 0. The free-throw term
            // divides points, not made shots, by attempts.
            score += (unit.getFreeThrowAttempts() == 0 ? 0 : unit.getFreeThrowPoints() * 100 / (unit.getFreeThrowAttempts() * 100))
                    + (unit.getTwoPointAttempts() == 0 ? 0 : unit.getTwoPointPoints() / 2 * 100 / (unit.getTwoPointAttempts() * 100))
                    + (unit.getThreePointAttempts() == 0 ? 0 : unit.getThreePointPoints() / 3 * 100 / (unit.getThreePointAttempts() * 100))
                    + (unit.getDunkAttempts() == 0 ? 0 : unit.getDunkPoints() / 2 * 100 / (unit.getDunkAttempts() * 100));
            // Every rated unit keeps its score on the Car, not only the winner.
            unit.setScore(score);
            if (score > bestScore) {
                best = unitIdxList[j];
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Indices of units that are neither out (status 3) nor taken on the battlefield;
     * taken ones get status 2. Empty when there are none.
     */
    public final int[] findAvailable(TrackSet bf) {
        // Starts as an empty array and is copied one element longer for each unit that passes. The
        // bf argument is not read: availability is checked by unit id through the static
        // TrackSet.hasEntry.
        int[] result = new int[0];
        for (int i = 0; i < units.length; i++) {
            if (units[i].getStatus() != 3) {
                if (!TrackSet.hasEntry(units[i].getId())) {
                    int unitIdx = i;
                    int[] dest = result;
                    if (result != null) {
                        int[] arr = new int[dest.length + 1];
                        for (int j = 0; j < dest.length; j++) {
                            arr[j] = dest[j];
                        }
                        arr[dest.length] = unitIdx;
                        dest = arr;
                    } else {
                        dest = new int[1];
                        dest[0] = unitIdx;
                    }
                    result = dest;
                } else {
                    // Side effect: a unit that already has a TrackSet entry is marked status 2 and
                    // left out of the result.
                    units[i].setStatus(2);
                }
            }
        }
        return result;
    }

    /**
     * Puts units with status 3 back to status 1.
     */
    public final void reviveUnits() {
        for (int i = 0, size = units.length; i < size; i++) {
            if (units[i].getStatus() == 3) {
                units[i].setStatus(1);
            }
        }
    }

    /**
     * Copy of the array without the given value; the value is expected to be present.
     */
    public static int[] removeIndex(int[] arr, int idx) {
        // Removes by value, not by position: [4, 7, 9] without 7 gives [4, 9]. If the value is
        // absent, the copy overruns the shorter array and throws ArrayIndexOutOfBoundsException.
        // If the value appears twice, the result ends with a 0: [7, 7, 9] gives [9, 0].
        int[] result = arr;
        if (result != null) {
            int[] newArr = new int[result.length - 1];
            int write = 0;
            for (int j = 0; j < result.length; j++) {
                if (result[j] != idx) {
                    newArr[write] = result[j];
                    write++;
                }
            }
            result = newArr;
        }
        return result;
    }

    private int round = 0;

    public final int getRounds() {
        return round;
    }

    public final void nextRound() {
        // resetState leaves rounds alone; only resetRounds sets them back to 0.
        round++;
    }

    public final void resetRounds() {
        round = 0;
    }

    private int hits, hitsTotal, misses, missesTotal;

    public final int getMisses() {
        return misses;
    }

    public final int getHits() {
        return hits;
    }

    public final void incHits() {
        hits++;
        hitsTotal++;
    }

    public final void incMisses() {
        misses++;
        missesTotal++;
    }

    private int played, playedTotal;

    public final int getPlayed() {
        return played;
    }

    public final void incPlayed() {
        played++;
        playedTotal++;
    }

    public final void addUnit(Car unit) {
        if (units != null) {
            // Grows the array by one per call. The first call creates it, so units may start out
            // null.
            Car[] newUnits = new Car[units.length + 1];
            for (int i = 0; i < units.length; i++) {
                newUnits[i] = units[i];
            }
            newUnits[units.length] = unit;
            units = newUnits;
        } else {
            units = new Car[1];
            units[0] = unit;
        }
    }

    public final void computeMorale() {
        // Averages over all units, not just the lineup, and truncates: 20, 25 and 31 give 76 / 3 =
        // 25. An empty units array makes this divide by zero.
        averageMorale = 0;
        for (int i = 0; i < units.length; i++) {
            averageMorale += units[i].getMorale();
        }
        averageMorale /= units.length;
    }

    /**
     * Candidate with the highest stat: 0 load, 1 attack skill, 2 crit, 3 damage, 4 speed.
     */
    public final int pickByStat(int[] candidates, int stat) {
        // Returns a unit index taken from candidates. It is -1 when stat is not 0 to 4 or when no
        // candidate's stat exceeds 0. Ties keep the earlier candidate.
        int bestScore = 0;
        int bestUnit = -1;
        for (int i = 0; i < candidates.length; i++) {
            Car unit = units[candidates[i]];
            switch (stat) {
                case 0:
                    if (unit.getGold() > bestScore) {
                        bestScore = unit.getGold();
                        bestUnit = candidates[i];
                    }
                    break;
                case 1:
                    if (unit.getAttackSkill() > bestScore) {
                        bestScore = unit.getAttackSkill();
                        bestUnit = candidates[i];
                    }
                    break;
                case 2:
                    if (unit.getCrit() > bestScore) {
                        bestScore = unit.getCrit();
                        bestUnit = candidates[i];
                    }
                    break;
                case 3:
                    if (unit.getDamage() > bestScore) {
                        bestScore = unit.getDamage();
                        bestUnit = candidates[i];
                    }
                    break;
                case 4:
                    if (unit.getSpeed() > bestScore) {
                        bestScore = unit.getSpeed();
                        bestUnit = candidates[i];
                    }
                    break;
                default:
                    break;
            }
        }
        return bestUnit;
    }

    /**
     * Clears the per-match counters of the squad and of every unit.
     */
    public final void resetState() {
        actions = 0;
        attackOffset = 0;
        doubleStrikes = 0;
        defenseOffset = 0;
        offsetSteps = 0;
        played = 0;
        rallyCounter = 0;
        cooldown = 0;
        spent = 0;
        singles = 0;
        doubles = 0;
        power = 0;
        attack = 0;
        hits = 0;
        misses = 0;
        count = 0;
        armor = 0;
        // units must be set, since its length is read here. Each Car's match statistics are zeroed
        // through its own setters.
        int N = units.length;
        for (int i = 0; i < N; i++) {
            units[i].setTurnovers(0);
            units[i].setFouls(0);
            units[i].setBlocks(0);
            units[i].setMinutesPlayed(0);
            units[i].setAssists(0);
            units[i].setDunkAttempts(0);
            units[i].setSteals(0);
            units[i].setRebounds(0);
            units[i].setPoints(0);
            units[i].setFreeThrowPoints(0);
            units[i].setTwoPointPoints(0);
            units[i].setThreePointPoints(0);
            units[i].setDunkPoints(0);
            units[i].setFreeThrowAttempts(0);
            units[i].setTwoPointAttempts(0);
            units[i].setThreePointAttempts(0);
        }
    }

}
