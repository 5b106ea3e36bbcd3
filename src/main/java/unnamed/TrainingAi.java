/*
 * Drives one side of a MatchSimulator automatically. update compares this squad's spending with
 * the opponent's and, depending on stage, energy and that margin, calls chooseAction. chooseAction
 * reads the squad's shield value into mode, adjusts tempo, volume, stance and intensity by writing
 * values back to the Squad, spends one unit of the squad's time and notifies the match. The rank,
 * rating, margin and mode fields are set in update and chooseAction and shared by the adjust
 * helpers, so those helpers depend on that call order. applyTraining works with a Squad alone and
 * fills five slots from the available units.
 */
package unnamed;

public final class TrainingAi
{
    private Squad game;
    private MatchSimulator match;
    private int side;
    private int turnsLeft;
    private int rank, rating, margin, mode;
    /**
     * Unit index pairs built by sortPairs, with this side's index in column 0 and the opponent's
     * index in column 1.
     */
    private int[][] pairs;

    /**
     * Takes this side's Squad from the match, so the methods that read the opponent or call the
     * match can run.
     */
    public TrainingAi(MatchSimulator match, int side)
    {
        this.side = side;
        this.match = match;
        this.game = this.match.sides[this.side];
    }

    /**
     * Leaves match unset. Of the methods here, only applyTraining does not use the match.
     */
    public TrainingAi(Squad game, int side)
    {
        this.game = game;
        this.side = side;
    }

    /**
     * Fills five slots, with the slot index doubling as the stat index passed to pickByStat. Each
     * picked unit has its status reset to 0 and is passed to removeIndex, so later picks work from
     * the reduced list. The same array becomes both the slots and the active indices.
     */
    public final void applyTraining(TrackSet squad)
    {
        int[] slots = new int[5];
        int[] available = this.game.findAvailable(squad);
        for (int index = 0; index < slots.length; ++index)
        {
            slots[index] = this.game.pickByStat(available, index);
            this.game.getUnitAt(slots[index]).setStatus(0);
            available = Squad.removeIndex(available, slots[index]);
        }
        this.game.setSlots(slots);
        this.game.setActiveIndices(slots);
    }

    public final void update()
    {
        // getTime gives the remaining actions. At zero or below nothing happens, and chooseAction
        // lowers the count by one per action.
        this.turnsLeft = this.game.getTime();

        if (this.turnsLeft > 0)
        {
            int theirs = side == 0 ? 1 : 0;
            // The margin is this side's spending minus the opponent's, so a negative margin means
            // this side is behind.
            this.margin = this.game.getSpent() - this.match.sides[theirs].getSpent();
            this.rank = this.match.getStage();
            this.rating = this.match.getEnergy();
            // Acts only while energy is below 500. Higher stages need a deeper deficit: at stage 3
            // a margin of -8 acts while -6 does not. At stage 1 it takes energy below 300 with
            // margin -10, or energy of at most 60 with margin -5. Stages outside 1 to 4 act when
            // level or behind with energy under 24, or when ahead by 6 or more.
            if (this.rating < 500)
            {
                if (this.rank == 4 && this.margin <= -9) 
                    this.chooseAction(); 
                else if (this.rank == 3 && this.margin <= -7)
                    this.chooseAction(); 
                else if (this.rank == 2 && this.margin <= -5)
                    this.chooseAction(); 
                else if (this.rank == 1)
                {
                    if (this.rating < 300 && this.margin <= -10) 
                        this.chooseAction(); 
                    else if (this.rating <= 60 && this.margin <= -5) 
                        this.chooseAction();
                }
                else if (this.rank < 1 || this.rank > 4)
                {
                    if (this.rating < 24 && this.margin <= 0)
                        this.chooseAction(); 
                    else if (this.margin >= 6)
                        this.chooseAction();                    
                }
            }
        }
    }

    private void chooseAction()  
    {  
        // mode starts from the squad's shield value; adjustIntensity may toggle it and writes it
        // back.
        this.mode = this.game.getShield();  

        // Bands by margin: above 6 adjusts tempo and volume; 0 to 6 adjusts tempo only; -5 to -1
        // adjusts intensity and then tempo; below -5 runs the full set including stance.
        if (this.margin > 6) 
        { 
            this.adjustTempo(); 
            this.adjustVolume(); 
        } 
        else if (this.margin >= 0) 
        { 
            this.adjustTempo(); 
        }
        else if (this.margin >= -5) 
        { 
            this.adjustIntensity(); 
            this.adjustTempo(); 
        }
        else if (this.margin < -5) 
        { 
            this.adjustTempo(); 
            int emphasis = this.game.getStance(); 
            // Within this band the margin is below -5, so the condition holds only at a stage
            // above 2 with energy of 300 or more. In that case margin <= 0 sets stance 2.
            if (this.rank > 2 && this.rating >= 300 || this.margin >= -5) 
            { 
                if (this.margin <= 0) 
                    emphasis = 2;
                else if (this.margin < 5) 
                    emphasis = 1; 
                else if (this.margin > 5)  
                    emphasis = 0;
            } 
            else 
            { 
                // Otherwise the stance moves away from its current value using Randomizer: 0
                // becomes between(1, 2), 1 becomes 0 or 2 depending on whether a between(0, 99)
                // draw is below 50, and 2 becomes between(0, 1). Any other stance is left as it
                // is.
                if (emphasis == 0) 
                   emphasis = com.norderio.framework.seed.v2r4.Randomizer.between(1, 2); 
                else if (emphasis == 1)
                { 
                    if (com.norderio.framework.seed.v2r4.Randomizer.between(0, 99) < 50) 
                        emphasis = 0; 
                    else 
                        emphasis = 2; 
                } 
                else if (emphasis == 2) 
                    emphasis = com.norderio.framework.seed.v2r4.Randomizer.between(0, 1); 
            } 
            this.game.setStance(emphasis); 
            // Volume runs before intensity, so adjustIntensity reads morale after this change and
            // may overwrite it.
            this.adjustVolume(); 
            this.adjustIntensity(); 
        }         
        // Each action spends one unit of time, stores the new count and notifies the match for
        // this side.
        this.turnsLeft--;
        this.game.setTime(this.turnsLeft); 
        this.match.notifyPhase(this.side); 
    }

    private void adjustTempo() 
    { 
        // Tempo is the squad value read by getRank and written by setRank, separate from the stage
        // held in the rank field. With energy of 300 or less, a stage below 1 raises tempo by 10
        // after at most one round. At stage 1 or higher, a deficit of 5 or more jumps tempo to
        // 100. In the remaining cases, eight or more rounds lower it by 10.
        int rounds = this.game.getRounds();
        int duration = this.game.getRank();
        
        if (this.rating <= 300) 
        {
            if (this.rank < 1) 
            {
                if (rounds <= 1) 
                    duration += 10;
                else if (rounds >= 8) 
                    duration -= 10; 
            } 
            else if (this.rank >= 1)  
            {
                if (this.margin <= -5)  
                    duration = 100; 
                else if (rounds >= 8) 
                    duration -= 10; 
            } 
            else 
            {
                if (rounds >= 8) 
                    duration -= 10; 
            } 
        } 
        else if (rounds >= 8) 
        {
            duration -= 10; 
        }
        // Clamped to 0..100. For example, tempo 5 after nine rounds gives -5, which is stored as
        // 0.
        if (duration < 0)
            duration = 0;
        else if (duration > 100)
            duration = 100;
        this.game.setRank(duration); 
    }

    /**
     * Copies this side's and the opponent's active indices side by side, then sorts each column on
     * its own, descending by unit rating, with an exchange sort. Afterwards row i pairs this
     * side's i-th strongest active unit with the opponent's i-th strongest. The opponent needs at
     * least as many active indices as this side.
     */
    public final void sortPairs()
    {
        int[] left = this.game.getActiveIndices();
        int count = left.length;
        Squad ref = this.match.sides[this.side == 0 ? 1 : 0];
        int[] right = ref.getActiveIndices();
        this.pairs = new int[count][2];
        for (int index = 0; index < count; ++index)
        {
            this.pairs[index][0] = left[index];
            this.pairs[index][1] = right[index];
        }
        for (int i = 0; i < count - 1; ++i)
        {
            for (int j = i + 1; j < count; ++j)
            {
                if (this.game.getUnitAt(this.pairs[j][0]).getRating() > this.game.getUnitAt(this.pairs[i][0]).getRating())
                {
                    int temp = this.pairs[i][0];
                    this.pairs[i][0] = this.pairs[j][0];
                    this.pairs[j][0] = temp;
                }
                if (ref.getUnitAt(this.pairs[j][1]).getRating() > ref.getUnitAt(this.pairs[i][1]).getRating())
                {
                    int temp = this.pairs[i][1];
                    this.pairs[i][1] = this.pairs[j][1];
                    this.pairs[j][1] = temp;
                }
            }
        }
    }

    private void adjustVolume()
    {
        // Morale moves up by 25 when behind and down by 25 when level or ahead, kept within
        // 25..100. For example, 90 becomes 65 when ahead, and 115, stored as 100, when behind.
        int volume = this.game.getMorale();
        if (this.margin < 0)
            volume += 25;
        else
            volume -= 25;
        if (volume < 25)
            volume = 25;
        else if (volume > 100)
            volume = 100;
        this.game.setMorale(volume);
    }

    private void adjustIntensity()
    {
        // brightness holds the squad's xp value and contrast its morale; both are written back at
        // the end together with mode.
        int brightness = this.game.getXp();
        int contrast = this.game.getMorale();
        // Depth is three-point points divided by 3, then compared to 5 or 8 depending on stage.
        int depth = this.game.getThreePointPoints() / 3;

        // At stage 3 or lower, a margin under -8 flips the mode. Going from 0 to 1 sets xp to
        // between(0, 1) when depth is under 5 and to 2 otherwise, then rebuilds the pairs. Going
        // from 1 to 0 sets morale to 25. For example, 14 three-point points give depth 4, so xp is
        // random.
        if (this.rank <= 3)
        {
            if (this.margin < -8)
            {
                if (this.mode == 0) 
                {
                    this.mode = 1;
                    if (depth < 5)
                        brightness = com.norderio.framework.seed.v2r4.Randomizer.between(0, 1);
                    else
                        brightness = 2;
                    this.sortPairs(); 
                }
                else if (this.mode == 1)
                {
                    this.mode = 0;
                    contrast = 25;
                }
            }
        }
        else if (this.rank <= 2 || this.rating < 300)
        {
            // Reached only at stage 4 or above with energy under 300. The same flip applies, but
            // with a depth limit of 8, no pair rebuild, and morale 50 on the way back to mode 0.
            if (this.margin < -8)
            {
                if (this.mode == 0) 
                {
                    this.mode = 1;
                    if (depth < 8)
                        brightness = com.norderio.framework.seed.v2r4.Randomizer.between(0, 1);
                    else
                        brightness = 2;
                }
                else if (this.mode == 1)
                {
                    this.mode = 0;
                    contrast = 50;
                }
            }
        }
        else
        {
            // At stage 4 or above with energy of 300 or more, mode resets to 0 and morale rises
            // with the deficit: 50 below -5, 75 below -8 and 100 below -10. Otherwise morale stays
            // as read.
            this.mode = 0; 
            if (this.margin < -10) 
                contrast = 100; 
            else if (this.margin < -8) 
                contrast = 75; 
            else if (this.margin < -5) 
                contrast = 50; 
        }
        
        this.game.setShield(this.mode); 
        this.game.setXp(brightness); 
        this.game.setMorale(contrast); 
    }
}
