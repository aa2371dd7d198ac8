/*
 * Keeps one shared map of the world grid and a list of live creatures, used by every Raptor
 * through a single static instance. init clears the list and counters and builds a fresh grid
 * sized from Constants, so it must run before updateWorld or unregister index into the grid.
 * updateWorld marks a cell explored and stores its growth rate. unregister drops a creature and
 * releases every cell it claimed. Callers advance turn and turnCounter.
 */
package raptor;

import java.util.Iterator;
import java.util.Vector;

import universum.bi.Being;
import universum.bi.BeingInterface;
import universum.bi.Constants;
import universum.bi.Location;
import universum.bi.PointInfo;

public class Manager {
	private final Vector<Raptor> creatureList = new Vector<Raptor>();
	private int turn = 0;
	private int turnCounter = 0;
	
	public WorldCell world[][];

	public void register(Raptor r) {
		creatureList.add(r);
	}
	public void unregister(Raptor r) {
		creatureList.remove(r);
		// Frees the cells the dead creature claimed.
		for (WorldCell[] column : world)
			for (WorldCell cell : column)
				if (cell.owner == r)
					cell.owner = null;
	}
	public int getCreatureCount() {
		return creatureList.size();
	}
	public synchronized int getTurn() {
		return turn;
	}
	public void setTurn(int turn) {
		this.turn = turn;
	}
	
	public int getTurnCounter() {
		return turnCounter;
	}
	
	public void setTurnCounter(int turnCounter) {
		this.turnCounter = turnCounter;
	}
	public void init() {
		creatureList.clear();
		turn = 0;
		turnCounter = 0;
		// The grid is indexed [x][y], with width as the first dimension.
		world = new WorldCell[Constants.getWidth()][Constants.getHeight()];
		for (int i = 0; i < world.length; i++) {
			for (int j = 0; j < world[i].length; j++) {
				world[i][j] = new WorldCell();
			}
		}
	}
	 public synchronized void updateWorld(PointInfo info, Being being) {
	    	Location pos = info.getLocation();
	    	WorldCell cell = world[pos.getX()][pos.getY()];
	    	cell.explored = true;
	    	// The growth rate is the one seen by the given being, and it overwrites any earlier
	    	// reading for the cell.
	    	cell.growth = info.getGrowthRate(being);
	}
	    
	public void logMaxCounts(BeingInterface bi) {
		Iterator<Raptor> iterator = creatureList.iterator();
		while (iterator.hasNext()) {
			Being b = iterator.next();
			PointInfo pi = bi.getPointInfo(b);
			bi.log(b, "info="+pi.getMaxCount(b));
		}
	}
}
