/*
 * Holds one character's stats, per-period action counters with running totals, an experience pool
 * capped by morale, and derived scores. Counter methods bump a count and its total together, and
 * some also add experience through addExp; most reset methods clear only the per-period count.
 * computeRating and computePower turn the stats into integer scores by weighted percentages, with
 * each term rounded down. read and write carry a fixed subset of fields as 16-bit shorts and two
 * booleans in one shared order. The id is written first and handed to Catalog.buildPlayer when
 * reading.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Player character with stats, action counters and their serialization.
 */
public final class Car {
    /**
     * Written first by write and passed, with kind, to Catalog.buildPlayer when reading, so the
     * rest of the stream follows it.
     */
    private int id;
    /**
     * kind, name, turn, status, level, luck, evade, block, damage, mp, savedExp and exp
     * are not written by write, so after read they hold whatever the Car returned by
     * Catalog.buildPlayer has.
     */
    private byte kind = 0;
    private String name = "";
    private int wisdom = 0;

    private int turn = 0;
    private byte status = (byte) 0;
    private int level = 0;
    private int luck = 0;
    private int evade = 0;
    private int block = 0;
    private int damage = 0;
    private int mp = 0;
    private int strength = 0;
    private int speed = 0;
    private int defenseRating = 0;
    private int gold = 0;
    private int intellect = 0;
    private int vitality = 0;
    private int morale = 0;
    /**
     * gainSmallExp and gainLargeExp cap it at morale, loseExp floors it at 1, and saveExp copies
     * morale into it.
     */
    private int savedExp = 0;
    private int maxMp;

    /* ====================== HP / CORE ====================== */
    private int attack = 0;
    private int defense = 0;
    private int maxHp = 0;
    private int hp = 0;

    /**
     * Grows only through addExp and is cleared by resetExp; unlike totalExp, it is not serialized.
     */
    private int exp;

    /**
     * Running sum of everything addExp has added; resetExp does not touch it, and write stores it.
     */
    private int totalExp;

    /* ====================== COUNTERS ====================== */

    private int hitCount;
    /**
     * Each xCount field counts since its last reset, while its xTotal twin keeps the running sum;
     * only the totals, critScore and goldMark reach the stream.
     */
    private int hitTotal;
    private int healCount;
    private int critTotal;
    private int critCount;
    private int critScore;
    private int killCount;
    private int killTotal;
    private int missCount;
    private int missTotal;
    private int runCount;
    private int runTotal;
    private int deathCount;
    /**
     * Only read and write touch this value.
     */
    private int goldMark;
    /**
     * Set to true by activate and otherwise changed only by read.
     */
    private boolean active;

    private int attackCount;
    private int attackTotal;
    private int defenseCount;
    private int defenseTotal;
    private int guardCount;
    private int guardTotal;
    /**
     * Per-period count for countSkillUse; its running total is skillUseTotal.
     */
    private int skillPoints;
    private int skillUseTotal;
    private int magicCount;
    private int magicTotal;
    private int itemCount;
    private int itemTotal;
    private int winCount;
    private int winTotal;
    private int fleeCount;
    private int fleeTotal;
    private int record;
    /* ====================== FORMATION / STATUS ====================== */
    private int formation = 1;
    /**
     * Holds the last computeRating result and is not serialized.
     */
    private int rating;
    /**
     * Flipped only by toggleFlag and restored by read.
     */
    private boolean flagged;

    /**
     * Set internal unique id.
     *
     * @param v new player id
     */
    public final void setId(int v) {
        this.id = v;
    }

    /**
     * Get internal unique id.
     *
     * @return player id
     */
    public final int getId() {
        return this.id;
    }

    /**
     * Set kind.
     *
     * @param v new kind
     */
    public final void setTeamId(int v) {
        this.kind = (byte) v;
    }

    /**
     * Get kind.
     *
     * @return kind
     */
    public final byte getTeamId() {
        return this.kind;
    }

    /**
     * Get player name.
     *
     * @return name string
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Set player name.
     *
     * @param v new display name
     */
    public final void setName(final String v) {
        this.name = v;
    }

    /**
     * Get character level.
     *
     * @return level value
     */
    public final int getCrit() {
        return this.level;
    }

    /**
     * Set character level.
     *
     * @param v new level
     */
    public final void setPace(final int v) {
        this.level = v;
    }

    /* --------------------- COUNTERS --------------------- */

    /**
     * Get special skill usage counter.
     *
     * @return count
     */
    public final int getThreePointAttempts() {
        return this.skillPoints;
    }

    /**
     * Reset special skill usage counter.
     */
    public final void setThreePointAttempts(final int r) {
        this.skillPoints = 0;
    }

    /**
     * Increment special skill usage counter.
     */
    public final void recordStrongAttack() {
        this.skillPoints++;
        this.skillUseTotal++;
    }

    /**
     * Get attack action counter.
     *
     * @return count
     */
    public final int getFreeThrowAttempts() {
        return this.attackCount;
    }

    /**
     * Reset attack counter.
     */
    public final void setFreeThrowAttempts(final int r) {
        this.attackCount = 0;
    }

    /**
     * Increment attack counter.
     */
    public final void recordAttempt() {
        this.attackCount++;
        this.attackTotal++;
    }

    /**
     * Get defend action counter.
     *
     * @return count
     */
    public final int getTwoPointAttempts() {
        return this.defenseCount;
    }

    /**
     * Reset defend counter.
     */
    public final void setTwoPointAttempts(final int r) {
        this.defenseCount = 0;
    }

    /**
     * Increment defend counter.
     */
    public final void recordAttack() {
        this.defenseCount++;
        this.defenseTotal++;
    }

    /**
     * Get guard/parry counter.
     *
     * @return count
     */
    public final int getHardFouls() {
        return this.guardCount;
    }

    /**
     * Reset guard/parry counter.
     */
    public final void setMinutesPlayed(final int r) {
        this.guardCount = 0;
    }

    /**
     * Increment guard/parry counter.
     */
    public final void addHardFoul() {
        this.guardCount++;
        this.guardTotal++;
    }

    /**
     * Get magic casting counter.
     *
     * @return count
     */
    public final int getFreeThrowPoints() {
        return this.magicCount;
    }

    /**
     * Reset magic casting counter.
     */
    public final void setFreeThrowPoints(final int r) {
        this.magicCount = 0;
    }

    /**
     * Increment magic casting counter and add exp.
     */
    public final void recordConversion() {
        // Adds 1 to magicCount, to magicTotal and, through addExp, to exp and totalExp.
        this.magicCount++;
        this.magicTotal++;
        this.addExp(1);
    }

    /**
     * Get item usage counter.
     *
     * @return count
     */
    public final int getTwoPointPoints() {
        return this.itemCount;
    }

    /**
     * Reset item usage counter.
     */
    public final void setTwoPointPoints(final int x) {
        this.itemCount = 0;
    }

    /**
     * Increment item usage counter and add exp.
     */
    public final void recordAttackHit() {
        // The step here is 2: itemCount, itemTotal, exp and totalExp all grow by 2 per call.
        this.itemCount += 2;
        this.itemTotal += 2;
        this.addExp(2);
    }

    /**
     * Get win counter.
     *
     * @return count
     */
    public final int getThreePointPoints() {
        return this.winCount;
    }

    /**
     * Increment win counter and add exp.
     */
    public final void recordStrongAttackHit() {
        // The step here is 3: one call takes winCount from 0 to 3 and adds 3 experience.
        this.winCount += 3;
        this.winTotal += 3;
        this.addExp(3);
    }

    /**
     * Reset win counter.
     */
    public final void setThreePointPoints(final int v) {
        this.winCount = 0;
    }

    /**
     * Get flee success counter.
     *
     * @return count
     */
    public final int getDunkPoints() {
        return this.fleeCount;
    }

    /**
     * Increment flee success counter.
     */
    public final void recordChargeHit() {
        // Fleeing moves the count and the total by 2 but adds no experience.
        this.fleeCount += 2;
        this.fleeTotal += 2;
    }

    /**
     * Reset flee success counter.
     */
    public final void setDunkPoints(final int v) {
        this.fleeCount = 0;
    }

    /**
     * Get heal ability counter.
     *
     * @return count
     */
    public final int getHealCount() {
        return this.healCount;
    }

    /**
     * Reset heal ability counter.
     */
    public final void setAssists(final int v) {
        this.healCount = 0;
    }

    /**
     * Get critical hits counter.
     *
     * @return count
     */
    public final int getCritCount() {
        return this.critCount;
    }

    /**
     * Reset critical hits counter.
     */
    public final void setSteals(final int v) {
        this.critCount = 0;
    }

    /**
     * Increment critical hits counter and score and count as heal.
     */
    public final void countCrit() {
        // critCount and healCount are per-period and not saved, while critTotal and critScore are
        // both written by write.
        this.critCount++;
        this.healCount++;
        this.critTotal++;
        this.critScore++;
    }

    /**
     * Get hit success counter.
     *
     * @return count
     */
    public final int getHitCount() {
        return this.hitCount;
    }

    /**
     * Reset hit success counter.
     */
    public final void setFouls(final int v) {
        this.hitCount = 0;
    }

    /**
     * Increment hit success counter.
     */
    public final void addFoul() {
        this.hitCount++;
        this.hitTotal++;
    }

    /**
     * Reset miss counter.
     */
    public final void setTurnovers(final int v) {
        this.missCount = 0;
    }

    /**
     * Increment miss counter.
     */
    public final void countMiss() {
        this.missCount++;
        this.missTotal++;
    }

    /**
     * Get kill counter.
     *
     * @return count
     */
    public final int getRebounds() {
        return this.killCount;
    }

    /**
     * Reset kill counter.
     */
    public final void setRebounds(final int v) {
        this.killCount = 0;
    }

    /**
     * Increment kill counter.
     */
    public final void recordRebound() {
        this.killCount++;
        this.killTotal++;
    }

    /**
     * Get death counter.
     *
     * @return count
     */
    public final int getDeathCount() {
        return this.deathCount;
    }

    /**
     * Reset death counter.
     */
    public final void setBlocks(final int v) {
        this.deathCount = 0;
    }

    /**
     * Get run success counter.
     *
     * @return count
     */
    public final int getDunkAttempts() {
        return this.runCount;
    }

    /**
     * Reset run success counter.
     */
    public final void setDunkAttempts(final int v) {
        this.runCount = 0;
    }

    /**
     * Increment run success counter.
     */
    public final void recordCharge() {
        this.runCount++;
        this.runTotal++;
    }

    /* --------------------- EXPERIENCE --------------------- */

    /**
     * Get current experience points.
     *
     * @return exp value
     */
    public final int getFirstStat() {
        return this.exp;
    }

    /**
     * Reset experience to zero.
     *
     * @param p unused
     */
    public final void setPoints(final int p) {
        this.exp = 0;
    }

    /**
     * Add experience amount (also updates totalExp).
     *
     * @param p amount to add
     */
    private void addExp(final int p) {
        // exp is the resettable pool and totalExp the lifetime sum; both take the same amount.
        this.exp += p;
        this.totalExp += (int) p;
    }

    /* --------------------- STATS --------------------- */

    /**
     * Get maximum HP capacity.
     *
     * @return max HP
     */
    public final int getMaxHp() {
        return this.maxHp;
    }

    /**
     * Set maximum HP capacity.
     *
     * @param v new max HP
     */
    public final void setMaxHp(final int v) {
        this.maxHp = v;
    }

    /**
     * Get maximum MP capacity.
     *
     * @return max MP
     */
    public final int getMaxMp() {
        return this.maxMp;
    }

    /**
     * Set maximum MP capacity.
     *
     * @param v new max MP
     */
    public final void setMaxMp(final int v) {
        this.maxMp = v;
    }

    /**
     * Get attack stat.
     *
     * @return attack value
     */
    public final int getAttackSkill() {
        return this.attack;
    }

    /**
     * Set attack stat.
     *
     * @param v new attack value
     */
    public final void setShooting(final int v) {
        this.attack = v;
    }

    /**
     * Get defense stat.
     *
     * @return defense value
     */
    public final int getStrongAttackSkill() {
        return this.defense;
    }

    /**
     * Set defense stat.
     *
     * @param v new defense value
     */
    public final void setAccuracy(final int v) {
        this.defense = v;
    }

    /**
     * Get current HP.
     *
     * @return current HP value
     */
    public final int getHp() {
        return this.hp;
    }

    /**
     * Get Speed stat.
     *
     * @return Speed value
     */
    public final int getSpeed() {
        return this.speed;
    }

    /**
     * Set Speed stat.
     *
     * @param v new Speed value
     */
    public final void setSpeed(final int v) {
        this.speed = v;
    }

    /**
     * Get current MP.
     *
     * @return current MP value
     */
    public final int getMp() {
        return this.mp;
    }

    /**
     * Set current MP.
     *
     * @param v new MP value
     */
    public final void setMp(final int v) {
        this.mp = v;
    }

    /**
     * Get strength stat.
     *
     * @return strength value
     */
    public final int getStrength() {
        return this.strength;
    }

    /**
     * Set strength stat.
     *
     * @param v new strength value
     */
    public final void setStrength(final int v) {
        this.strength = v;
    }

    /**
     * Get rating.
     *
     * @return rating
     */
    public final int getRating() {
        return this.rating;
    }

    /**
     * Get intellect stat.
     *
     * @return intellect value
     */
    public final int getIntellect() {
        return this.intellect;
    }

    /**
     * Set intellect stat.
     *
     * @param v new intellect value
     */
    public final void setIntellect(final int v) {
        this.intellect = v;
    }

    /**
     * Get wisdom stat.
     *
     * @return wisdom value
     */
    public final int getWisdom() {
        return this.wisdom;
    }

    /**
     * Set wisdom stat.
     *
     * @param v new wisdom value
     */
    public final void setWisdom(final int v) {
        this.wisdom = v;
    }

    /**
     * Get vitality stat.
     *
     * @return vitality value
     */
    public final int getVitality() {
        return this.vitality;
    }

    /**
     * Set vitality stat.
     *
     * @param v new vitality value
     */
    public final void setVitality(final int v) {
        this.vitality = v;
    }

    /**
     * Get luck stat.
     *
     * @return luck value
     */
    public final int getConfidence() {
        return this.luck;
    }

    /**
     * Set luck stat.
     *
     * @param v new luck value
     */
    public final void setLuck(final int v) {
        this.luck = v;
    }

    /* --------------------- DERIVED / COMBAT --------------------- */

    /**
     * Get status code.
     *
     * @return status byte
     */
    public final byte getStatus() {
        return this.status;
    }

    /**
     * Set status code.
     *
     * @param v new status byte
     */
    public final void setStatus(final int v) {
        this.status = (byte) v;
    }

    /**
     * Get offensive power.
     *
     * @return damage value
     */
    public final int getDamage() {
        return this.damage;
    }

    /**
     * Set offensive power.
     *
     * @param v new damage value
     */
    public final void setPower(final int v) {
        this.damage = v;
    }

    /**
     * Get defensive power.
     *
     * @return defense rating
     */
    public final int getDefenseRating() {
        return this.defenseRating;
    }

    /**
     * Set defensive power.
     *
     * @param v new defense rating
     */
    public final void setDefenseRating(final int v) {
        this.defenseRating = v;
    }

    /**
     * Get evade value.
     *
     * @return evade value
     */
    public final int getTechnique() {
        return this.evade;
    }

    /**
     * Set evade value.
     *
     * @param v new evade value
     */
    public final void setHandling(final int v) {
        this.evade = v;
    }

    /**
     * Get block value.
     *
     * @return block value
     */
    public final int getAggression() {
        return this.block;
    }

    /**
     * Set block value.
     *
     * @param v new block value
     */
    public final void setCourage(final int v) {
        this.block = v;
    }

    /* --------------------- FORMATION --------------------- */

    /**
     * Get formation index.
     *
     * @return formation code
     */
    public final int getFormation() {
        return this.formation;
    }

    /**
     * Set formation index.
     *
     * @param v new formation code
     */
    public final void setSkill(final int v) {
        this.formation = v;
    }

    /* --------------------- MORALE / EXP POOLS --------------------- */

    /**
     * Get morale stat (also max of saved exp pool).
     *
     * @return morale value
     */
    public final int getMorale() {
        return this.morale;
    }

    /**
     * Set morale stat (also max of saved exp pool).
     *
     * @param v new morale value
     */
    public final void setMorale(final int v) {
        this.morale = v;
    }

    /**
     * Save current morale as the “saved exp” pool.
     */
    public final void saveExp() {
        // Fills the pool to its cap, since the gain methods never let savedExp exceed morale.
        this.savedExp = this.morale;
    }

    /**
     * Get saved exp pool.
     *
     * @return saved exp value
     */
    public final int getForm() {
        return this.savedExp;
    }

    /**
     * Gain a small exp chunk (capped by morale).
     */
    public final void rest() {
        // Example: with morale 5 and savedExp 4, the sum 6 is cut back to 5.
        this.savedExp += 2;
        if (this.savedExp > this.morale) {
            this.savedExp = this.morale;
        }
    }

    /**
     * Gain a large exp chunk (capped by morale).
     */
    public final void recoverRound() {
        // The gain is 15% of morale rounded down: morale 40 adds 6, while morale 6 adds 0 because
        // 6*15/100 truncates to 0.
        this.savedExp += this.morale * 15 / 100;
        if (this.savedExp > this.morale) {
            this.savedExp = this.morale;
        }
    }

    /**
     * Lose exp (down to minimum of 1).
     */
    public final void tire() {
        // The decrement happens before the test: savedExp 1 becomes 0 and is reset to 1, so this
        // never leaves the pool below 1.
        if (--this.savedExp < 1) {
            this.savedExp = 1;
        }
    }

    /**
     * Get gold amount.
     *
     * @return gold value
     */
    public final int getGold() {
        return this.gold;
    }

    /**
     * Set gold amount.
     *
     * @param v new gold value
     */
    public final void setGold(final int v) {
        this.gold = v;
    }

    /**
     * Get height in cm.
     *
     * @return height
     */
    public final int getHeight() {
        return this.turn;
    }

    /**
     * Set height in cm.
     *
     * @param v new height
     */
    public final void setHeight(final int v) {
        this.turn = v;
    }

    /**
     * Check whether player is active/selected.
     *
     * @return active flag
     */
    public final boolean isSuspended() {
        return this.active;
    }

    /**
     * Set active/selected state (note: always sets to true).
     *
     * @param b ignored param; set true
     */
    public final void setSuspended(final boolean b) {
        this.active = true;
    }

    /**
     * Get record value.
     *
     * @return record value
     */
    public final int getScore() {
        return this.record;
    }

    /**
     * Set record value.
     *
     * @param v new record value
     */
    public final void setScore(final int v) {
        this.record = v;
    }

    /**
     * Get the flag toggled by {@link #toggleFlag()}.
     *
     * @return flagged flag
     */
    public final boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Toggle the flag.
     */
    public final void toggleFlag() {
        this.flagged = !this.flagged;
    }

    /* ====================== UTIL ====================== */

    /**
     * Compute hp from the average of gold and intellect, with 100 as bound.
     */
    public final void computeHitRate() {
        // Integer averaging truncates: gold 30 and intellect 51 give 40 before MathUtil.clamp
        // applies the bound of 100. The result overwrites hp, the current-HP field.
        this.hp = Math.min((this.gold + this.intellect) / 2, 100);
    }

    /**
     * Compute overall rating (weighted sum of key stats / 2).
     */
    public final void computeRating() {
        // Every percentage term is truncated on its own, so small stats can vanish: strength 6
        // contributes 6*15/100 = 0.
        final int primary = (this.attack + this.maxHp) / (int) 2;
        // Example: attack 100 and maxHp 200 give primary 150; with defense 40 this is 150*45/100 =
        // 67 plus 40*35/100 = 14, so 81.
        final int defense = (primary * 45 / 100) + this.defense * 35 / 100;
        final int magic = this.maxMp * 20 / 100;
        final int support = this.strength * 15 / 100 + this.speed * 15 / 100 +
                this.defenseRating * 15 / 100;
        final int utility = this.gold * 10 / 100 + this.intellect * 20 / 100 +
                this.vitality * 10 / 100 + this.morale * 15 / 100;
        // The four parts are summed and halved: magic 10, defense 81, support 9 and utility 20
        // give a rating of 120/2 = 60.
        this.rating = (magic + defense + (support + utility)) / 2;
    }

    /**
     * Deserialize a Car from a DataInputStream (simple 16-bit fields).
     *
     * @param s    input stream
     * @param kind passed to Catalog.buildPlayer together with the stored id
     * @return reconstructed Car
     * @throws IOException stream errors
     */
    public static Car
    readFrom(final DataInputStream s, final int kind) throws IOException {
        // The first short is the id that Catalog.buildPlayer builds the Car from. Every later read
        // must follow write's order exactly, including the two booleans at their positions.
        final Car car = Catalog.buildPlayer((int) s.readShort(), kind);
        // readShort sign-extends, so a value above 32767 when written comes back negative; for
        // example, 40000 returns as -25536.
        car.strength = (int) s.readShort();
        car.speed = (int) s.readShort();
        car.defenseRating = (int) s.readShort();
        car.gold = (int) s.readShort();
        car.intellect = (int) s.readShort();
        car.vitality = (int) s.readShort();
        car.morale = (int) s.readShort();
        car.maxMp = (int) s.readShort();
        car.attack = (int) s.readShort();
        car.defense = (int) s.readShort();
        car.maxHp = (int) s.readShort();
        car.hp = (int) s.readShort();
        car.critTotal = (int) s.readShort();
        car.hitTotal = (int) s.readShort();
        car.critScore = (int) s.readShort();
        car.killTotal = (int) s.readShort();
        car.missTotal = (int) s.readShort();
        car.runTotal = (int) s.readShort();
        car.goldMark = (int) s.readShort();
        // active sits between goldMark and attackTotal as a single byte, not a short.
        car.active = s.readBoolean();
        car.attackTotal = (int) s.readShort();
        car.defenseTotal = (int) s.readShort();
        car.guardTotal = (int) s.readShort();
        car.skillUseTotal = (int) s.readShort();
        car.magicTotal = (int) s.readShort();
        car.itemTotal = (int) s.readShort();
        car.winTotal = (int) s.readShort();
        car.fleeTotal = (int) s.readShort();
        car.totalExp = (int) s.readShort();
        car.formation = (int) s.readShort();
        car.flagged = s.readBoolean();
        car.wisdom = (int) s.readShort();
        return car;
    }

    /**
     * Serialize this Car into a DataOutputStream.
     *
     * @param s output stream
     * @throws IOException stream errors
     */
    public final void writeTo(final DataOutputStream s) throws IOException {
        // Each int is cut to 16 bits by the cast, so only values from -32768 to 32767 survive a
        // write and read round trip.
        s.writeShort((short) id);
        s.writeShort((short) strength);
        s.writeShort((short) speed);
        s.writeShort((short) defenseRating);
        s.writeShort((short) gold);
        s.writeShort((short) intellect);
        s.writeShort((short) vitality);
        s.writeShort((short) morale);
        s.writeShort((short) maxMp);
        s.writeShort((short) attack);
        s.writeShort((short) defense);
        s.writeShort((short) maxHp);
        s.writeShort((short) hp);
        s.writeShort((short) critTotal);
        s.writeShort((short) hitTotal);
        s.writeShort((short) critScore);
        s.writeShort((short) killTotal);
        s.writeShort((short) missTotal);
        s.writeShort((short) runTotal);
        s.writeShort((short) goldMark);
        s.writeBoolean(this.active);
        s.writeShort((short) attackTotal);
        s.writeShort((short) defenseTotal);
        s.writeShort((short) guardTotal);
        s.writeShort((short) skillUseTotal);
        s.writeShort((short) magicTotal);
        s.writeShort((short) itemTotal);
        s.writeShort((short) winTotal);
        s.writeShort((short) fleeTotal);
        s.writeShort((short) totalExp);
        s.writeShort((short) formation);
        s.writeBoolean(this.flagged);
        s.writeShort((short) wisdom);
    }

    /* ====================== UTIL ====================== */

    /**
     * Compute a weighted sum of stats, scaled down by 100, reduced by 5%
     * when the battlefield's saved value for this id exceeds 30.
     *
     * @param bf battlefield context
     * @return power value
     */
    public final int computePower(TrackSet bf) {
        // A shift by 1 doubles a stat: maxHp, defenseRating and turn weigh 2, attack and wisdom
        // weigh 3, and the rest weigh 1.
        int sum = this.morale + this.vitality + (this.maxHp << (int) 1) +
                (this.maxMp + this.defense + this.attack * (int) 3) +
                (this.strength + this.speed + (this.defenseRating << (int) 1)) +
                (this.turn << (int) 1) + this.wisdom * (int) 3;
        // Example: a sum of 2599 gives pc 25.
        int pc = sum / 100;
        if (TrackSet.getSavedValue(this.id) > 30) {
            // The 5% cut is rounded down: pc 25 loses 25*5/100 = 1 and becomes 24, while any pc
            // below 20 loses nothing.
            pc -= pc * 5 / 100;
        }
        return (pc);
    }
}
