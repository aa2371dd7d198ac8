/*
 * Extends the shared herder state with a herd-wide mass total, per-column exploration flags and a
 * count of piglets eating at wells. After the base turn update refreshes the grid, makeTurn sums
 * the mass of every registered piglet. init resets the counter and flags and sizes the column
 * array to the field width, so it must run before piglets read them.
 */
package velmemex.gamma;

import universum.bi.BeingInterface;
import universum.bi.Constants;
import universum.bi.UserGameInfo;

//--------------------------------------------------------------------------------------------------
public class Herder extends SuperHerder {
    //--------------------------------------------------------------------------------------------------

    //---------------
    @Override
    protected void makeTurn(BeingInterface bi) {
        super.makeTurn(bi);
        // Reset before summing because the total is rebuilt once per turn. Piglet compares it with
        // its fight threshold.
        totalMass = 0;
        for (SuperPiglet p : piglets) {
            totalMass += bi.getMass(p, p.ID);
        }
    }
    //---------------
    @Override
    public void init(UserGameInfo ugi) {
        super.init(ugi);
        eatingDrawWells = 0;
        exploredColumn = new boolean[Constants.getWidth()];
        everythingExplored = false;
    }
    //---------------
    public boolean[] exploredColumn;
    public boolean everythingExplored;

    public float totalMass;
    //--------------------------------------------------------------------------------------------------
    private int eatingDrawWells = 0;
    /**
     * Called with true when a piglet claims a well and with false when it leaves one. Synchronized
     * so that concurrent piglet calls do not lose updates.
     */
    public synchronized void addEatingDrawWells(boolean add) {
        eatingDrawWells += add ? 1 : -1;
    }
    public synchronized boolean hasEatingDrawWells() {
        return eatingDrawWells > 0;
    }
    //--------------------------------------------------------------------------------------------------
}
/*&&&
 * Пастух: общие для всех поросят данные о поле, через которые особи обмениваются информацией.
 * Дополнительно считает общую массу стада и исследованные столбцы поля.
 */
//--------------------------------------------------------------------------------------------------
