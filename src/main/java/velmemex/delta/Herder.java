/*
 * Extends the shared herder with three pieces of per-game state: the total mass of all piglets, a
 * per-column explored flag, and a count of piglets currently eating at draw wells. makeTurn
 * recomputes totalMass after the superclass turn. init resets the counter and sizes exploredColumn
 * to the world width.
 */
package velmemex.delta;

import velmemex.gamma.SuperHerder;
import velmemex.gamma.SuperPiglet;

import universum.bi.BeingInterface;
import universum.bi.Constants;
import universum.bi.UserGameInfo;

public class Herder extends SuperHerder {
    
	public boolean[] exploredColumn;
	public boolean everythingExplored;

	public float totalMass;

	@Override
	protected void makeTurn(BeingInterface bi) {
		super.makeTurn(bi);

		totalMass = 0;
		for (SuperPiglet p: piglets) {
			totalMass += bi.getMass(p, p.ID);
		}
	}
	
	@Override
	public void init(UserGameInfo ugi) {
		super.init(ugi);		

		eatingDrawWells = 0;

		exploredColumn = new boolean[Constants.getWidth()];
		everythingExplored = false;
	}

	private int eatingDrawWells = 0;

	/**
	 * Synchronized so that concurrent increments and decrements are not lost; true adds one and
	 * false removes one.
	 */
	public synchronized void addEatingDrawWells(boolean add) {
		eatingDrawWells += add ? 1 : -1;
	}

	public synchronized boolean hasEatingDrawWells() {
		return eatingDrawWells > 0;
	}
}
