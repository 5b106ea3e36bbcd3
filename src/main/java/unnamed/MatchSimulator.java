/*
 * Simulates a match between two squads turn by turn, drawing all chance from Randomizer and
 * reporting outcomes to an optional MatchScreen as numeric event codes. setUp prepares both squads
 * and their TrainingAi controllers, picks the starting side and fills the stage counter and clock.
 * playTurn, or playToEnd which repeats it until done, then runs one exchange at a time: it plays
 * owed attempts left by performAction, forces an action when the clock is nearly out, or picks a
 * slot and calls performAction or attack. attack, retreat and performAction decide who acts next
 * through nextActiveSide. After each turn units rest or tire, mode-0 squads are updated by their
 * controllers, and an empty clock ends the period, ending the match at stage zero unless both
 * squads' getSpent values are equal.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Randomizer;

public final class MatchSimulator {

  /**
   * Period clock: setUp and each new period set it to a LayoutTables minute count times 60, every
   * turn subtracts from it, and zero or below ends the period.
   */
  private int energy;

  /**
   * Periods still to play, starting at LayoutTables.periodCounts[difficulty]; zero after a period
   * ends the match unless the squads' getSpent values are equal.
   */
  private int stage;
  /**
   * Set once equal getSpent values at stage zero have added a period; it selects overtimeMinutes
   * for the clock and is passed to chooseStep.
   */
  private boolean overtime;
  /**
   * Drawn once in setUp from 60 to 90 and added into the chance of a normal turn calling
   * performAction.
   */
  private int bonus;

  /**
   * Index 0 and 1 are the two squads; activeSide, inactiveSide, targetSide and nextActiveSide all
   * index this array and sideControllers.
   */
  public Squad[] sides = new Squad[2];
  private TrainingAi[] sideControllers = new TrainingAi[2];
  /**
   * Copied from nextActiveSide at the start of each playTurn, so attack, performAction and retreat
   * read a fixed pair for the whole turn while they rewrite nextActiveSide.
   */
  private int activeSide;
  private int inactiveSide;
  /**
   * Lineup slot of the side that starts, picked in setUp and only reported with event 24.
   */
  private int chosenUnit;

  /**
   * Attempts still owed after performAction; while above zero each playTurn plays one of them
   * instead of normal play. It only drops by one while positive, so it never goes below zero.
   */
  private int actionDelay = 0;
  /**
   * Lineup slot on targetSide that takes the owed attempts; -1 until performAction first sets it.
   */
  private int targetIndex = -1;
  private int targetSide;
  /**
   * When true, a miss on the last owed attempt (actionDelay 1) calls retreat to choose the next
   * side; when false, the side performAction chose stands.
   */
  private boolean retreatReady;
  private int nextActiveSide;

  /**
   * Index into the LayoutTables arrays for period counts, minutes, offsets and foul limits, so it
   * must be within their length.
   */
  private int difficulty;

  private boolean roundOver;

  /**
   * Becomes true only when a period ends at stage zero with unequal getSpent values; playToEnd
   * loops until then.
   */
  private boolean done;

  /**
   * May be null; every event is sent behind a null check, so a null listener runs the match
   * silently.
   */
  private MatchScreen listener;

  private TrackSet battlefield;

  public MatchSimulator(
          MatchScreen listener,
          Squad first,
          Squad second,
          int difficulty,
          TrackSet battlefield
  ) {
    // Only stores the arguments; setUp must run before any turn, since it creates the controllers
    // and fills the stage and clock.
    this.listener = listener;
    sides[0] = first;
    sides[1] = second;
    this.difficulty = difficulty;
    this.battlefield = battlefield;
  }

  public final int getEnergy() {
    return energy;
  }

  public final int getStage() {
    return stage;
  }

  public final void playToEnd() {
    // setUp must have run first: otherwise stage starts at zero, drops below it at the first
    // period end and done is never set.
    while (!done) {
      playTurn();
    }
  }

  public final void setUp() {
    sideControllers[0] = new TrainingAi(this, 0);
    sideControllers[1] = new TrainingAi(this, 1);
    // Training and pair sorting for mode-0 squads run before resetState and before any ratings are
    // computed.
    if (sides[0].getMode() == 0) {
      sideControllers[0].applyTraining(this.battlefield);
    }
    if (sides[1].getMode() == 0) {
      sideControllers[1].applyTraining(this.battlefield);
    }
    if (sides[0].getMode() == 0) {
      sideControllers[0].sortPairs();
    }
    if (sides[1].getMode() == 0) {
      sideControllers[1].sortPairs();
    }
    sides[0].resetState();
    sides[1].resetState();
    Car[] units = sides[0].getUnits();
    Car[] units2 = sides[1].getUnits();
    // Every unit of both squads saves its exp here; the available ones save again after morale is
    // computed.
    for (int u = units.length; --u >= 0;) {
      units[u].saveExp();
    }
    for (int u = units2.length; --u >= 0;) {
      units2[u].saveExp();
    }
    int u;
    units = sides[0].getUnits();
    for (u = 0; u < units.length; ++u) {
      units[u].computeRating();
    }
    units = sides[1].getUnits();
    for (u = 0; u < units.length; ++u) {
      units[u].computeRating();
    }
    sides[0].computeMorale();
    sides[1].computeMorale();
    Squad s = sides[0];
    int[] av = s.findAvailable(battlefield);
    for (u = 0; u < av.length; ++u) {
      s.getUnitAt(av[u]).saveExp();
    }
    s = sides[1];
    av = s.findAvailable(battlefield);
    for (u = 0; u < av.length; ++u) {
      s.getUnitAt(av[u]).saveExp();
    }
    // Each squad proposes a slot, and the units in those slots contest which side starts.
    int ai0 = sides[0].pickTargetIndex();
    Car first = sides[0].getUnit(sides[0].getActiveIndices()[ai0]);
    int ai1 = sides[1].pickTargetIndex();
    Car second = sides[1].getUnit(sides[1].getActiveIndices()[ai1]);
    // The taller unit's side starts if a roll falls below its height, else the other side does.
    // Example: heights 70 and 50 give side 0 the start on a roll under 70. On equal heights the
    // else branch uses the second unit's height.
    if (first.getHeight() > second.getHeight()) {
      nextActiveSide = Randomizer.between(0, 100) < first.getHeight() ? 0 : 1;
      chosenUnit = nextActiveSide == 0 ? ai0 : ai1;
    } else {
      nextActiveSide = Randomizer.between(0, 100) < second.getHeight() ? 1 : 0;
      chosenUnit = nextActiveSide == 1 ? ai1 : ai0;
    }
    if (listener != null) {
      listener.onEvent(24, nextActiveSide, chosenUnit);
    }
    stage = LayoutTables.periodCounts[difficulty];
    overtime = false;
    energy = LayoutTables.periodMinutes[difficulty] * 60;
    bonus = Randomizer.between(60, 90);
    // Both squads get their first time step from chooseStep with overtime off and a previous value
    // of 0.
    sides[0].setTime(LayoutTables.chooseStep(difficulty, stage, false, 0));
    sides[1].setTime(LayoutTables.chooseStep(difficulty, stage, false, 0));
  }

  public final void playTurn() {
    // The side chosen by the previous turn acts now; inactiveSide is always the other index.
    activeSide = nextActiveSide;
    inactiveSide = activeSide == 0 ? 1 : 0;
    if (actionDelay > 0) {
      try {
        Squad s = sides[targetSide];
        // Owed attempts go to the slot performAction recorded, which may be on either side
        // whatever activeSide is.
        Car t = s.getUnit(s.getActiveIndices()[targetIndex]);
        // Success chance in percent: 80% of max mp plus 10% each of form and confidence. Example:
        // 80, 50 and 60 give 64 + 5 + 6 = 75.
        int res = t.getMaxMp() * 80 / 100 + t.getForm() * 10 / 100 + t.getConfidence() * 10 / 100;
        s.incHits();
        t.recordAttempt();
        if (listener != null) {
          listener.onEvent(20, targetSide, targetIndex);
        }
        if (Randomizer.between(0, 100) < res) {
          if (listener != null) {
            listener.onEvent(10, targetSide, targetIndex);
          }
          s.addSpeed();
          t.recordConversion();
        } else if (actionDelay == 1 && retreatReady) {
          retreat();
        }
      } catch (Exception exception) {
      }
      // Runs even when the attempt threw, since the catch discards the exception; each owed
      // attempt takes 2 to 5 off the clock.
      --actionDelay;
      energy -= Randomizer.between(2, 5);
    } else if (energy < 24) {
      // This local shadows the field targetIndex, which stays untouched; it holds the acting slot
      // and is passed as the first argument, with ai as the opposing slot.
      int targetIndex = pickTarget();
      int ai = jitterIndex(targetIndex);
      // Before the last stage: 10% performAction style 2, otherwise attack with rolls 0–44 giving
      // style 3, 45–64 style 2, 65–69 style 0 and 70 up style 4.
      if (stage > 1) {
        if (Randomizer.between(0, 100) < 10) {
          performAction(targetIndex, ai, 2);
        } else {
          int r;
          int action = (r = Randomizer.between(0, 100)) < 45 ? 3 : r >= 45 && r < 65 ? 2 : r >= 65 && r < 70 ? 0 : 4;
          attack(targetIndex, ai, action);
        }
      } else {
        // In the last stage the choice follows the acting squad's getSpent minus the other's.
        // Example: 50 against 47 gives es 3, so the 1-to-4 branch applies.
        int es = sides[activeSide].getSpent() - sides[inactiveSide].getSpent();
        if (es > 4) {
          if (Randomizer.between(0, 100) < 10) {
            performAction(targetIndex, ai, 2);
          } else {
            int r;
            int action = (r = Randomizer.between(0, 100)) < 45 ? 3 : r >= 45 && r < 65 ? 2 : r >= 65 && r < 70 ? 0 : 4;
            attack(targetIndex, ai, action);
          }
        } else if (es > 0 && es <= 4) {
          // Ahead by 1 to 4, performAction style 2 is forced only when the opposing squad is mode
          // 0.
          if (sides[inactiveSide].getMode() == 0) {
            performAction(targetIndex, ai, 2);
          } else {
            int r;
            int action = (r = Randomizer.between(0, 100)) < 45 ? 3 : r >= 45 && r < 65 ? 2 : r >= 65 && r < 70 ? 0 : 4;
            attack(targetIndex, ai, action);
          }
        } else if (es < -2) {
          if (Randomizer.between(0, 100) < 10) {
            performAction(targetIndex, ai, 2);
          } else {
            attack(targetIndex, ai, 4);
          }
        } else {
          // es from -2 to 0 weighs style 3 more: 0–54 style 3, 55–74 style 2, 75–79 style 0, the
          // rest style 4.
          int r;
          int action = (r = Randomizer.between(0, 100)) < 55 ? 3 : r >= 55 && r < 75 ? 2 : r >= 75 && r < 80 ? 0 : 4;
          attack(targetIndex, ai, action);
        }
      }
      drainEnergy();
    } else {
      Squad s = sides[activeSide];
      Squad tg = sides[inactiveSide];
      // pickTarget reads the acting squad, so activeIndex is one of its slots; jitterIndex usually
      // keeps the same slot on the opposing side.
      int activeIndex = pickTarget();
      Car u = s.getUnit(s.getActiveIndices()[activeIndex]);
      if (listener != null) {
        listener.onEvent(27, activeSide, activeIndex);
      }
      int targetIndex = jitterIndex(activeIndex);
      if (listener != null) {
        listener.onEvent(15, inactiveSide, targetIndex);
      }
      // Chance of performAction: the average of opponent rank, bonus and aggression, then 30% of
      // it, with integer division at each step. Example: 60 + 75 + 45 = 180, /3 = 60, *30/100 =
      // 18.
      if (Randomizer.between(0, 100) < (tg.getRank() + bonus + u.getAggression()) / 3 * 30 / 100) {
        if (Randomizer.between(0, 100) < 92) {
          performAction(activeIndex, targetIndex, 1);
        } else {
          performAction(activeIndex, targetIndex, 0);
        }
      } else {
        int tac = s.getCount() * 70 / 100;
        int rankPart = tg.getRank() * 20 / 100;
        int shieldPart = tg.getShield() * 10 / 100;
        tac = tac - tg.getCount() * ((rankPart + shieldPart) / 100);
        // Only in this 60% does an attack follow; otherwise nothing is played and, with
        // nextActiveSide unchanged, the same side acts again next turn.
        if (Randomizer.between(0, 100) < 60) {
          int rough = 0;
          int rpr = 0;
          int safety = 0;
          // The difficulty offset widens the style 4 band and, added to pick, narrows the style 2
          // band.
          int diffOff = LayoutTables.offsets[difficulty];
          int armor = s.getArmor();
          // Each slot has cumulative thresholds rough, rpr and safety, higher when the squad's
          // armor is 1; a slot outside 0–4 leaves all three at 0.
          switch (activeIndex) {
            case 0:
            case 2:
              if (armor == 1) {
                rough = 65;
                rpr = 95;
                safety = 100;
                break;
              }
              rough = 20;
              rpr = 60;
              safety = 100;
              break;
            case 1:
              if (armor == 1) {
                rough = 55;
                rpr = 85;
                safety = 95;
                break;
              }
              rough = 15;
              rpr = 50;
              safety = 85;
              break;
            case 3:
              if (armor == 1) {
                rough = 50;
                rpr = 70;
                safety = 80;
                break;
              }
              rough = 10;
              rpr = 35;
              safety = 70;
              break;
            case 4:
              if (armor == 1) {
                rough = 40;
                rpr = 60;
                safety = 80;
                break;
              }
              rough = 10;
              rpr = 30;
              safety = 70;
              break;
            default:
              break;
          }
          int pick;
          // Example: slot 1, armor 0 and offset 0 give 15, 50 and 85, so pick 12 yields style 4,
          // 40 style 3, 70 style 2 and 90 style 0.
          int action = (pick = Randomizer.between(1, 100)) <= rough + diffOff ? 4 : pick <= rpr ? 3 : pick + diffOff <= safety ? 2 : 0;
          attack(activeIndex, targetIndex, action);
        }
      }
      drainEnergy();
    }
    int test = 0;
    // One shared roll per turn: above 60, lineup units of both squads tire; bench units rest every
    // turn either way.
    if (Randomizer.between(1, 100) > 60) {
      test = 1;
    }
    Squad s = sides[activeSide];
    int[] av = s.findAvailable(battlefield);
    int[] ind = s.getActiveIndices();
    // This matches available units against the active index list. Rest and tire are applied
    // through getUnitAt(av[u]), the available unit itself.
    for (int u = 0; u < av.length; ++u) {
      int inside = 0;
      for (int v = 0;
              inside == 0 && v < ind.length; ++v) {
        if (av[u] == ind[v]) {
          inside = 1;
        }
      }
      if (inside == 0) {
        s.getUnitAt(av[u]).rest();
      } else if (test != 0) {
        s.getUnitAt(av[u]).tire();
      }
    }
    // Same rest-or-tire pass for the other squad, using the same test value.
    Squad tg = sides[inactiveSide];
    int[] ta = tg.findAvailable(battlefield);
    ind = tg.getActiveIndices();
    for (int u = 0; u < ta.length; ++u) {
      int inside = 0;
      for (int v = 0;
              inside == 0 && v < ind.length; ++v) {
        if (ta[u] == ind[v]) {
          inside = 1;
        }
      }
      if (inside == 0) {
        tg.getUnitAt(ta[u]).rest();
      } else if (test != 0) {
        tg.getUnitAt(ta[u]).tire();
      }
    }
    // Mode-0 squads are handed to their controllers after every turn.
    if (sides[0].getMode() == 0) {
      sideControllers[0].update();
    }
    if (sides[1].getMode() == 0) {
      sideControllers[1].update();
    }
    // The assignment stores the check in roundOver; the block runs once per period, when the clock
    // reaches zero or below.
    if (roundOver = energy <= 0) {
      --stage;
      Car[] units;
      int l = (units = sides[0].getUnits()).length;
      for (int u = 0; u < l; ++u) {
        int rv;
        // Saved values from -1 to -3 move one step down and stop at -4; zero, positive and lower
        // values are left alone. Example: -2 becomes -3.
        if ((rv = TrackSet.getSavedValue(units[u].getId())) < 0 &&
                rv > -4) {
          battlefield.setSavedValue(units[u].getId(), --rv, units[u].getTeamId());
        }
      }
      l = (units = sides[1].getUnits()).length;
      for (int u = 0; u < l; ++u) {
        int rv;
        if ((rv = TrackSet.getSavedValue(units[u].getId())) < 0 &&
                rv > -4) {
          battlefield.setSavedValue(units[u].getId(), --rv, units[u].getTeamId());
        }
      }
      // done is set from stage reaching zero; equal getSpent values then cancel it, put stage back
      // to 1 and switch to overtime, so every further tie at the end of an overtime period adds
      // another one.
      if ((done = stage == 0) && sides[0]
              .getSpent() == sides[1].getSpent()) {
        overtime = true;
        done = false;
        ++stage;
        if (listener != null) {
          listener.onSimpleEvent(31);
        }
      }
      // Event 25 follows every period end, after event 31 when overtime begins.
      if (listener != null) {
        listener.onSimpleEvent(25);
      }
      if (!done) {
        // For the next period: rounds reset, available units of both squads recover, each squad's
        // time steps on from its current value, and the clock refills from the overtime or regular
        // minutes.
        sides[0].resetRounds();
        sides[1].resetRounds();
        s = sides[activeSide];
        av = s.findAvailable(battlefield);
        for (int u = 0; u < av.length; ++u) {
          s.getUnitAt(av[u]).recoverRound();
        }
        tg = sides[inactiveSide];
        ta = tg.findAvailable(battlefield);
        for (int u = 0; u < ta.length; ++u) {
          tg.getUnitAt(ta[u]).recoverRound();
        }
        int x = sides[0].getTime();
        sides[0].setTime(
                LayoutTables.chooseStep(difficulty, stage, overtime, x));
        x = sides[1].getTime();
        sides[1].setTime(
                LayoutTables.chooseStep(difficulty, stage, overtime, x));
        if (overtime) {
          energy = LayoutTables.overtimeMinutes[difficulty] * 60;
        } else {
          energy = LayoutTables.periodMinutes[difficulty] * 60;
        }
      } else if (listener != null) {
        // Sent only when the match has finished.
        listener.onSimpleEvent(26);
      }
    }
  }

  public final void notifyPhase(int phase) {
    if (listener != null) {
      // Forwards phase as event 33 with -1 in the slot position.
      listener.onEvent(33, phase, -1);
    }
  }

  private void attack(int activeIndex, int targetIndex, int style) {
    // Resolves an attack by the active squad's activeIndex slot on the inactive squad's
    // targetIndex slot. style 2 and 3 use attack skill, 4 strong attack skill, 0 damage; style 1
    // and unknown values keep stat 0 and record nothing. A hit hands the turn to the defending
    // side, a miss calls retreat, and both units tire either way.
    int stat = 0;
    Squad s = sides[activeSide];
    Squad tg = sides[inactiveSide];
    Car u = s.getUnit(s.getActiveIndices()[activeIndex]);
    Car t = tg.getUnit(tg.getActiveIndices()[targetIndex]);
    switch (style) {
      case 1:
      default:
        break;
      case 2:
        if (listener != null) {
          listener.onEvent(17, activeSide, activeIndex);
        }
        stat = u.getAttackSkill();
        u.recordAttack();
        s.incMisses();
        break;
      case 3:
        if (listener != null) {
          listener.onEvent(17, activeSide, activeIndex);
        }
        stat = u.getAttackSkill();
        u.recordAttack();
        s.incMisses();
        break;
      case 4:
        if (listener != null) {
          listener.onEvent(18, activeSide, activeIndex);
        }
        stat = u.getStrongAttackSkill();
        u.recordStrongAttack();
        s.addThreePointAttempt();
        break;
      case 0:
        if (listener != null) {
          listener.onEvent(19, activeSide, activeIndex);
        }
        stat = u.getDamage();
        u.recordCharge();
        s.incPlayed();
    }
    boolean hit;
    // 60% of the time the attacker's own rating decides the outcome; otherwise a defence value
    // does.
    if (Randomizer.between(0, 100) < 60) {
      // Example: stat 70, form 60, technique 40 and confidence 50 give 56 + 6 + 2 + 2 = 66, so a
      // roll under 66 hits.
      int res = stat * 80 / 100 + u.getForm() *
              10 / 100 + u.getTechnique() * 5 / 100 + u.getConfidence() *
              5 / 100;
      hit = Randomizer.between(0, 100) < res;
    } else {
      // The attacker's stat is dropped and replaced by a defence value; hp records which kind was
      // drawn and so which miss event is sent.
      stat = 0;
      boolean hp = false;
      int roll = Randomizer.between(0, 100);
      // Without a squad shield: 90% the target's defense rating, else its strength. With one: 85%
      // the squad's average health, else its max range.
      if (tg.getShield() == 0) {
        if (roll < 90) {
          hp = true;
          stat = t.getDefenseRating();
        } else {
          stat = t.getStrength();
        }
      } else if (roll < 85) {
        stat = tg.getAverageHealth();
      } else {
        hp = true;
        stat = tg.getMaxRange();
      }
      if (listener != null) {
        listener.onEvent(22, inactiveSide, targetIndex);
      }
      // Here the attack hits only when the roll is above the defence value; a hit sends no event
      // in this block. Example: defence 55 and roll 56 hit.
      if ((hit = Randomizer.between(0, 100) > stat)) {
      } else if (hp) {
        if (listener != null) {
          listener.onEvent(14, inactiveSide, targetIndex);
        }
      } else if (listener != null) {
        listener.onEvent(15, inactiveSide, targetIndex);
      }
    }
    if (hit) {
      // Counters are credited only on a hit; a style 1 hit still passes the turn without any.
      switch (style) {
        case 0:
          if (listener != null) {
            listener.onEvent(13, activeSide, activeIndex);
          }
          s.addDunk();
          u.recordChargeHit();
          break;
        case 2:
        case 3:
          if (listener != null) {
            listener.onEvent(11, activeSide, activeIndex);
          }
          s.addTwoPointer();
          u.recordAttackHit();
          break;
        case 1:
        default:
          break;
        case 4:
          if (listener != null) {
            listener.onEvent(12, activeSide, activeIndex);
          }
          s.addThreePointer();
          u.recordStrongAttackHit();
      }
      nextActiveSide = inactiveSide;
    } else {
      // retreat then chooses nextActiveSide.
      retreat();
    }
    u.tire();
    t.tire();
  }

  private void performAction(int activeIndex, int targetIndex, int style) {
    // Resolves a contact action and sets up owed attempts. style 0 charges the acting unit, style
    // 1 mostly the opposing unit, style 2 always the opposing unit. code keeps the outcome's
    // weight (2, 5 or 10) for the later swap roll; sc flags that lineups need a replacement check.
    int code = 0;
    boolean sc = false;
    Squad s = sides[activeSide];
    Squad tg = sides[inactiveSide];
    Car u = s.getUnit(s.getActiveIndices()[activeIndex]);
    Car tv = tg.getUnit(tg.getActiveIndices()[targetIndex]);
    switch (style) {
      case 0: {
        if (listener != null) {
          listener.onEvent(0, inactiveSide, targetIndex);
        }
        s.nextRound();
        tg.tickCooldown();
        tv.countMiss();
        int res;
        // 95% addFoul on the actor, 4% addHardFoul, the rest a direct status 3. Example: a roll of
        // 96 takes the middle branch.
        if ((res = Randomizer.between(0, 100)) < 95) {
          code = 2;
          if (listener != null) {
            listener.onEvent(1, activeSide, activeIndex);
          }
          s.markAttacked();
          u.addFoul();
          // An equality test: status 3 is set when the count reaches the limit, not on later
          // counts past it.
          if (u.getHitCount() == LayoutTables.foulLimits[difficulty]) {
            u.setStatus(3);
            if (listener != null) {
              listener.onEvent(7, activeSide, activeIndex);
            }
          }
          // Owed attempts are granted only when under 120 is left on the clock or the opponent's
          // getRounds is positive; otherwise actionDelay stays 0, as performAction only runs when
          // it is 0.
          if (energy < 120 || tg.getRounds() > 0) {
            actionDelay = 2;
            retreatReady = true;
          }
          // After addFoul the actor keeps the turn; the two rarer outcomes hand it to the
          // opponent.
          nextActiveSide = activeSide;
        } else if (res >= 95 && res < 99) {
          code = 10;
          if (listener != null) {
            listener.onEvent(3, activeSide, activeIndex);
          }
          s.markMoved();
          u.addHardFoul();
          if (u.getHardFouls() == LayoutTables.hardFoulLimits[difficulty]) {
            u.setStatus(3);
            if (listener != null) {
              listener.onEvent(7, activeSide, activeIndex);
            }
          }
          actionDelay = 2;
          retreatReady = false;
          nextActiveSide = inactiveSide;
        } else {
          code = 5;
          if (listener != null) {
            listener.onEvent(4, activeSide, activeIndex);
          }
          s.markDefended();
          u.setStatus(3);
          if (listener != null) {
            listener.onEvent(7, activeSide, activeIndex);
          }
          actionDelay = 2;
          retreatReady = false;
          nextActiveSide = inactiveSide;
        }
        // Owed attempts from style 0 go to the opposing slot.
        this.targetIndex = targetIndex;
        targetSide = inactiveSide;
        break;
      }
      case 1: {
        if (listener != null) {
          listener.onEvent(0, activeSide, activeIndex);
        }
        tg.nextRound();
        int res;
        // 95% addFoul on the opposing unit, 3% addHardFoul on it, the rest markDefended only.
        if ((res = Randomizer.between(0, 100)) < 95) {
          code = 2;
          if (listener != null) {
            listener.onEvent(1, inactiveSide, targetIndex);
          }
          tg.markAttacked();
          tv.addFoul();
          if (tv.getHitCount() == LayoutTables.foulLimits[difficulty]) {
            tv.setStatus(3);
            if (listener != null) {
              listener.onEvent(7, inactiveSide, targetIndex);
            }
          }
          s.tickCooldown();
          u.countMiss();
          int roll = Randomizer.between(0, 100);
          int choice = 0;
          if (roll < 45) {
            choice = Randomizer.between(0, 1) == 0 ? 2 : 3;
          } else if (roll >= 45 && roll < 50) {
            choice = 4;
          }
          // Half the time the actor follows with an attack: rolls under 45 pick style 2 or 3 at
          // even odds, 45–49 style 4. Whatever attack and retreat write to nextActiveSide is
          // replaced below.
          if (roll < 50) {
            attack(activeIndex, targetIndex, choice);
          }
          // 5% escalation on the opposing unit: status 3 and two owed attempts; if its squad has
          // more than 5 available units, 10% of those add suspension and four attempts, and 1% of
          // these make it six.
          if (Randomizer.between(0, 100) < 5) {
            if (listener != null) {
              listener.onEvent(4, inactiveSide, targetIndex);
            }
            tg.markDefended();
            tv.countMiss();
            tv.setStatus(3);
            if (listener != null) {
              listener.onEvent(7, inactiveSide, targetIndex);
            }
            tg.nextRound();
            actionDelay = 2;
            if (Randomizer.between(0, 100) < 10 && tg.findAvailable(battlefield).length > 5) {
              if (listener != null) {
                listener.onEvent(5, inactiveSide, targetIndex);
              }
              tg.markDefended();
              tg.nextRound();
              if (listener != null) {
                listener.onEvent(7, inactiveSide, targetIndex);
              }
              tv.setSuspended(true);
              sc = true;
              actionDelay = 4;
              if (Randomizer.between(0, 100) < 1) {
                if (listener != null) {
                  listener.onEvent(6, inactiveSide, targetIndex);
                }
                tg.markDefended();
                tg.nextRound();
                actionDelay = 6;
              }
            }
            retreatReady = false;
            nextActiveSide = activeSide;
          } else {
            // Without escalation the usual late-clock or rounds rule grants owed attempts, and the
            // opponent acts next.
            if (energy < 120 || tg.getRounds() > 0) {
              actionDelay = 2;
              retreatReady = true;
            }
            nextActiveSide = inactiveSide;
          }
        } else if (res >= 95 && res < 98) {
          // The hard-foul branch always leaves at least two owed attempts with retreatReady off,
          // and the actor keeps the turn.
          code = 10;
          if (listener != null) {
            listener.onEvent(3, inactiveSide, targetIndex);
          }
          tg.markMoved();
          tv.addHardFoul();
          if (tv.getHardFouls() == LayoutTables.hardFoulLimits[difficulty]) {
            tv.setStatus(3);
            if (listener != null) {
              listener.onEvent(7, inactiveSide, targetIndex);
            }
          }
          u.countMiss();
          s.tickCooldown();
          // 7% escalation with the same steps and chances as the one above.
          if (Randomizer.between(0, 100) < 7) {
            if (listener != null) {
              listener.onEvent(4, inactiveSide, targetIndex);
            }
            tg.markDefended();
            tv.countMiss();
            tv.setStatus(3);
            if (listener != null) {
              listener.onEvent(7, inactiveSide, targetIndex);
            }
            actionDelay = 2;
            if (Randomizer.between(0, 100) < 10 && tg.findAvailable(battlefield).length > 5) {
              if (listener != null) {
                listener.onEvent(5, inactiveSide, targetIndex);
              }
              tg.markDefended();
              tv.countMiss();
              if (listener != null) {
                listener.onEvent(7, inactiveSide, targetIndex);
              }
              tv.setSuspended(true);
              sc = true;
              actionDelay = 4;
              if (Randomizer.between(0, 100) < 1) {
                if (listener != null) {
                  listener.onEvent(6, inactiveSide, targetIndex);
                }
                tg.markDefended();
                actionDelay = 6;
              }
            }
          } else {
            actionDelay = 2;
          }
          retreatReady = false;
          nextActiveSide = activeSide;
        } else {
          code = 5;
          if (listener != null) {
            listener.onEvent(4, inactiveSide, targetIndex);
          }
          tg.markDefended();
          actionDelay = 2;
          retreatReady = false;
          nextActiveSide = activeSide;
        }
        // Owed attempts from style 1 go to the actor's own slot.
        this.targetIndex = activeIndex;
        targetSide = activeSide;
        break;
      }
      case 2: {
        // Same as style 1's main branch without the escalation: the opposing unit is charged, a
        // follow-up attack may come, and the opponent acts next.
        code = 2;
        if (listener != null) {
          listener.onEvent(0, activeSide, activeIndex);
        }
        if (listener != null) {
          listener.onEvent(2, inactiveSide, targetIndex);
        }
        tg.markAttacked();
        tv.addFoul();
        if (tv.getHitCount() == LayoutTables.foulLimits[difficulty]) {
          tv.setStatus(3);
          if (listener != null) {
            listener.onEvent(7, inactiveSide, targetIndex);
          }
        }
        s.tickCooldown();
        u.countMiss();
        int roll = Randomizer.between(0, 100);
        int choice = 0;
        if (roll < 45) {
          choice = Randomizer.between(0, 1) == 0 ? 2 : 3;
        } else if (roll >= 45 && roll < 50) {
          choice = 4;
        }
        if (roll < 50) {
          attack(activeIndex, targetIndex, choice);
        }
        if (energy < 120 || tg.getRounds() > 0) {
          actionDelay = 2;
          retreatReady = true;
        }
        nextActiveSide = inactiveSide;
        this.targetIndex = activeIndex;
        targetSide = activeSide;
        break;
      }
      default:
        break;
    }
    // A 0–999 roll below code (so 2, 5 or 10 in a thousand), with both squads above 5 available
    // units, marks units with scheduleChange and status 2: 95% one unit (the opposing one for
    // style 0, else the actor), then 95% of the rest the other unit, and the remainder both.
    if (Randomizer.between(0, 999) < code && tg.findAvailable(battlefield).length > 5 &&
            s.findAvailable(battlefield).length > 5) {
      sc = true;
      if (Randomizer.between(0, 100) < 95) {
        if (style == 0) {
          battlefield.scheduleChange(tv.getId(), tv.getTeamId());
          tv.setStatus(2);
          if (listener != null) {
            listener.onEvent(30, inactiveSide, targetIndex);
          }
        } else {
          battlefield.scheduleChange(u.getId(), u.getTeamId());
          u.setStatus(2);
          if (listener != null) {
            listener.onEvent(30, activeSide, activeIndex);
          }
        }
      } else if (Randomizer.between(0, 100) < 95) {
        if (style == 0) {
          battlefield.scheduleChange(u.getId(), u.getTeamId());
          u.setStatus(2);
          if (listener != null) {
            listener.onEvent(30, activeSide, activeIndex);
          }
        } else {
          battlefield.scheduleChange(tv.getId(), tv.getTeamId());
          tv.setStatus(2);
          if (listener != null) {
            listener.onEvent(30, inactiveSide, targetIndex);
          }
        }
      } else {
        battlefield.scheduleChange(u.getId(), u.getTeamId());
        battlefield.scheduleChange(tv.getId(), tv.getTeamId());
        tv.setStatus(2);
        u.setStatus(2);
        if (listener != null) {
          listener.onEvent(30, activeSide, activeIndex);
          listener.onEvent(30, inactiveSide, targetIndex);
        }
      }
    }
    // A unit one short of the foul limit already triggers a lineup check; at the limit it is also
    // suspended. Example: limit 5 and count 4 set sc, count 5 also suspends.
    int lim = LayoutTables.foulLimits[difficulty];
    int total;
    if ((total = tv.getHitCount()) >= lim - 1) {
      if (total >= lim) {
        tv.setSuspended(true);
      }
      sc = true;
    }
    if ((total = u.getHitCount()) >= lim - 1) {
      if (total >= lim) {
        u.setSuspended(true);
      }
      sc = true;
    }
    if (sc) {
      // Mode-0 squads replace each lineup slot whose unit is suspended, has a TrackSet entry or is
      // within one of the foul limit, using pickByStat on the bench while it has units; other
      // squads get event 32 instead. Controllers then re-sort their pairs.
      int lim2 = LayoutTables.foulLimits[difficulty];
      if (this.sides[activeSide].getMode() == 0) {
        int[] units = bench(this.sides[activeSide]);
        int[] actives = this.sides[activeSide].getActiveIndices();
        for (int i = 0; i < actives.length; ++i) {
          if (units.length > 0 && (this.sides[activeSide].getUnitAt(actives[i]).isSuspended() ||
                  TrackSet.hasEntry(this.sides[activeSide].getUnitAt(actives[i]).getId()) ||
                  this.sides[activeSide].getUnitAt(actives[i]).getHitCount() >= lim2 - 1)) {
            actives[i] = this.sides[activeSide].pickByStat(units, i);
            // The chosen index is passed to Squad.removeIndex so later slots draw from what is
            // left of the bench.
            units = Squad.removeIndex(units, actives[i]);
          }
        }
      } else if (listener != null) {
        listener.onSimpleEvent(32);
      }
      if (this.sides[inactiveSide].getMode() == 0) {
        int[] units = bench(this.sides[inactiveSide]);
        int[] actives = this.sides[inactiveSide].getActiveIndices();
        for (int i = 0; i < actives.length; ++i) {
          if (units.length > 0 && (this.sides[inactiveSide].getUnitAt(actives[i]).isSuspended() ||
                  TrackSet.hasEntry(this.sides[inactiveSide].getUnitAt(actives[i]).getId()) ||
                  this.sides[inactiveSide].getUnitAt(actives[i]).getHitCount() >= lim2 - 1)) {
            actives[i] = this.sides[inactiveSide].pickByStat(units, i);
            units = Squad.removeIndex(units, actives[i]);
          }
        }
      } else if (listener != null) {
        listener.onSimpleEvent(32);
      }
      if (sides[0].getMode() == 0) {
        sideControllers[0].sortPairs();
      }
      if (sides[1].getMode() == 0) {
        sideControllers[1].sortPairs();
      }
    }
  }

  /**
   * The squad's available units outside its lineup, so that a replacement comes from the bench and
   * no unit holds two slots.
   */
  private int[] bench(Squad squad) {
    int[] units = squad.findAvailable(battlefield);
    int[] actives = squad.getActiveIndices();
    // Every lineup index found among the available ones is passed to Squad.removeIndex.
    for (int i = 0; i < actives.length; ++i) {
      for (int k = 0; k < units.length; ++k) {
        if (units[k] == actives[i]) {
          units = Squad.removeIndex(units, actives[i]);
        }
      }
    }
    return units;
  }

  private int pickTarget() {
    // Chooses the acting squad's slot; tg here is the active squad. 35% of the time its getTarget
    // is used unless it returns -1; otherwise a roll from 1 to 100 decides. With armor 0: 1–35
    // slot 4, 36–70 slot 3, 71–80 slot 0, 81–90 slot 1, 91–100 slot 2. With any other armor: 1–90
    // slot 4, 91–100 slot 3.
    Squad tg = sides[activeSide];
    int choice = 0;
    if ((choice = Randomizer.between(0, 100) < 35 ?
            tg.getTarget() : -1) == -1) {
      int roll = Randomizer.between(1, 100);
      if (tg.getArmor() == 0) {
        choice = roll <= 35 ? 4 : roll <= 70 ? 3 : roll <= 80 ?
                0 : roll <= 90 ? 1 : 2;
      }
      if (choice == -1) {
        choice = roll <= 90 ? 4 : 3;
      }
    }
    return choice;
  }

  private static int jitterIndex(int targetIndex) {
    // Keeps the slot 85% of the time, else draws one from between(0, 4), which may equal the
    // original.
    return Randomizer.between(0, 100) < 85 ?
            targetIndex : Randomizer.between(0, 4);
  }

  private void retreat() {
    // Decides who acts after a miss. 5% of the time a coin flip decides, with event 29 and no
    // rebound counted. Otherwise the active side keeps the turn with chance equal to its average
    // armor, and the rebound goes to slot 0 on rolls under 5, 1 for 5–14, 2 for 15–29 and 3 from
    // 30 up, never slot 4.
    int stat = 0;
    Squad s = sides[activeSide];
    Squad tg = sides[inactiveSide];
    if (Randomizer.between(0, 100) < 5) {
      if (listener != null) {
        listener.onEvent(29, -1, -1);
      }
      nextActiveSide = Randomizer.between(0, 1) ==
              0 ? inactiveSide : activeSide;
      return;
    }
    // The active side's chance is capped at 50%.
    stat = Math.min(s.getAverageArmor(), 50);
    int target = -1;
    int roll;
    target = (roll = Randomizer.between(0, 100)) < 5 ? 0 : roll >= 5 && roll < 15 ? 1 : roll >= 15 && roll < 30 ? 2 : roll >= 30 && roll < 65 ? 3 : roll >= 65 ? 3 : -1;
    // Example: average armor 70 is cut to 50, so a roll under 50 keeps the turn and the other side
    // takes it at least half the time.
    if (Randomizer.between(0, 100) < stat) {
      if (listener != null) {
        listener.onEvent(8, activeSide, target);
      }
      s.addRebound();
      s.getUnit(s.getActiveIndices()[target]).recordRebound();
      nextActiveSide = activeSide;
    } else {
      if (listener != null) {
        listener.onEvent(9, inactiveSide, target);
      }
      tg.addRebound();
      tg.getUnit(tg.getActiveIndices()[target]).recordRebound();
      nextActiveSide = inactiveSide;
    }
  }

  private void drainEnergy() {
    // Takes time off the clock by the acting squad's stance: 16–24 for stance 0, 10–16 for 1, 6–10
    // for 2. Any other stance takes nothing, so the clock stands still on that side's turns.
    int loss = 0;
    if (sides[activeSide].getStance() == 0) {
      loss = Randomizer.between(16, 24);
    } else if (sides[activeSide].getStance() == 1) {
      loss = Randomizer.between(10, 16);
    } else if (sides[activeSide].getStance() == 2) {
      loss = Randomizer.between(6, 10);
    }
    energy = energy - loss;
  }
}
