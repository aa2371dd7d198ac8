/*
 * Decides each creature's turn using the shared Manager map. It counts calls to detect a new turn,
 * records what it sees at its own point and its neighbours, then picks the first action that
 * applies. The order is: move into an unclaimed neighbour with growth, give birth above 80% of M,
 * eat where unclaimed or self-owned, step toward the 9x9 block with most unknown cells, else head
 * for the nearest known unclaimed growing cell. Cell claims and exploration marks are read and
 * written under the manager lock, so two creatures cannot claim the same cell.
 */
package raptor;

import universum.bi.Being;
import universum.bi.BeingInterface;
import universum.bi.BeingParams;
import universum.bi.Constants;
import universum.bi.Event;
import universum.bi.EventKind;
import universum.bi.Location;
import universum.bi.PointInfo;
import universum.bi.UserGameInfo;
import universum.util.Util;

public class Raptor implements Being {
	/**
	 * Shared by all Raptor instances. reinit resets it for a new game.
	 */
	static final Manager manager = new Manager();
    static final float M0 = 5.0f;
    static final float S0 = 3.0f;
    /**
     * Above this many registered creatures, offspring are born with a larger M.
     */
    static final int CREATURE_THRESHOLD = 20;
    /**
     * Both are set from the birth params in init. M bounds eating and the birth threshold, and S
     * bounds the step toward a distant cell.
     */
    private float M;
    private float S;
    /**
     * Counts consecutive full scans that found no unclaimed growing cell. Once it exceeds 10, a
     * turn where findNextTurn also finds nothing returns null without scanning again.
     */
    private int failCounter = 0;

    public Event makeTurn(BeingInterface bi) {
    	// prepare for new turn
    	synchronized(manager) {
    		int turnCounter = manager.getTurnCounter();
    		if (turnCounter == 0) {
    			// The first caller of a turn advances the turn number that toBeExplored
    			// reservations are compared against.
    			manager.setTurn(manager.getTurn()+1);
    			manager.logMaxCounts(bi);
    		}
    		// Counts calls within a turn; once every registered creature has called, it wraps to 0
    		// so the next call starts a new turn, also when a death mid-turn left it past the count.
    		manager.setTurnCounter(turnCounter+1 >= manager.getCreatureCount()?
    				0: turnCounter+1);
    	}
    	// update knowledges of the world after being came here
    	PointInfo curInfo = bi.getPointInfo(this);
    	manager.updateWorld(curInfo, this);

    	//sniff in neighbour cells. If find good probable grass - go into it
    	for (PointInfo pointInfo: bi.getNeighbourInfo(this)) {
    		manager.updateWorld(pointInfo, this);
    		if (pointInfo.getGrowthRate(this) > 0) { // is that place open?
    			synchronized(manager) {
    				Location pos = pointInfo.getLocation();
    				WorldCell cell = manager.world[pos.getX()][pos.getY()];
    				if (cell.owner == null) {
    					cell.owner = this;
    					// The cell is claimed before moving, so creatures acting later in the same
    					// turn skip it.
    					return new Event(EventKind.ACTION_MOVE_TO, pos);
    				}
    			}
    		}
    	}
    	
    	// look at actual state of me and environment
        final Location curPos = bi.getLocation(this);
        final float energy = bi.getEnergy(this);
        // if want to be born - do it 
        if (energy > 0.8f * M) {
            return new Event(EventKind.ACTION_BORN, getParams());
        }
        // if can eat - eat
        final float canEat = M - energy;
        if (curInfo.getCount(this) > 0) {
        	synchronized(manager) {
        		WorldCell cell = manager.world[curPos.getX()][curPos.getY()];
        		if (cell.growth > 0
        				&& (cell.owner == null || cell.owner == this)) {
        			cell.owner = this;
        			return new Event(EventKind.ACTION_EAT, canEat);
        		}
        	}
        }
    	synchronized(manager) {
    		Location next = findNextTurn(curPos);
    		if (next != null) {
    			// Stamping the target with the current turn makes calcUnknownCellCount of other
    			// creatures this turn stop counting that cell.
    			manager.world[next.getX()][next.getY()].toBeExplored
    				= manager.getTurn();
    			return new Event(EventKind.ACTION_MOVE_TO, next);
    		} else if (failCounter > 10) {
    			return null;
    		}
    	}
        // looking for not empty and not exploring cells and find nearest
        WorldCell closestCell = null;
        Location closestLocation = null;
        // The search starts at width*height, so any nearer candidate replaces it.
        float minDist = Constants.getWidth() * Constants.getHeight();
        for (int i = 0; i < Constants.getWidth(); i++) {
        	for (int j = 0; j < Constants.getHeight(); j++) {
        		Location location = new Location(i, j);
        		WorldCell cell = manager.world[i][j];
        		// The whole grid is scanned, costing width*height distance calls per turn.
        		float distance = Math.abs(bi.distance(curPos, location));
        		if (cell.growth > 0 && cell.owner == null 
        				&& distance < minDist ) {
        			minDist = distance;
        			closestCell = cell;
        			closestLocation = location;
        		}
        	}
        }
        if  (closestCell == null) { //peacefull night
        	// If nothing is known to grow, the creature idles this turn and the failure is
        	// counted.
        	failCounter++;
        	return null;
        }
    	failCounter = 0;
        // Each axis is clamped to S. From (10,10) toward (20,12) with S=3, dx=10 becomes 3 and dy
        // stays 2, giving a move to (13,12). No wrap is applied here.
        if (minDist > S) { // go there
        	float dx = closestLocation.getX()-curPos.getX();
        	if (Math.abs(dx) > S) dx = Math.signum(dx)*S;
            float dy = closestLocation.getY()-curPos.getY();
        	if (Math.abs(dy) > S) dy = Math.signum(dy)*S;
            return new Event(EventKind.ACTION_MOVE_TO, new Location(
                    (int)(curPos.getX() + dx), (int)(curPos.getY() + dy)));
        } else { // can eat something valuable
            return new Event(EventKind.ACTION_MOVE_TO, closestLocation);
        }
    }
    
    /**
     * Holds one of eight candidate steps of 3 cells, plus the top-left corner of the 9x9 window
     * scanned in that direction.
     */
    private class NextTurnInfo { 
    	public int nextLeft, nextTop, left, top, unknownCells;
    	public NextTurnInfo(int nextLeft, int nextTop, int left, int top) {
			this.nextLeft = nextLeft;
			this.nextTop = nextTop;
			this.left = left;
			this.top = top;
			this.unknownCells = 0;
		} } 
    private Location findNextTurn(Location curPos) {
    	
    	// For example, (3,0) with left=2 and top=-4 scans x+2..x+10 and y-4..y+4, the block lying
    	// to the right.
    	NextTurnInfo infoList[] = new NextTurnInfo[] {
   			new NextTurnInfo(-3,-3,-10,-10),
   			new NextTurnInfo( 0,-3,-4,-10),
   			new NextTurnInfo( 3,-3, 2,-10),
   			new NextTurnInfo( 3, 0, 2, -4),
   			new NextTurnInfo( 3, 3, 2,  2),
   			new NextTurnInfo( 0, 3,-4,  2),
   			new NextTurnInfo(-3, 3,-10, 2),
   			new NextTurnInfo(-3, 0,-10,-4),
    	}
    	;
    	NextTurnInfo maxTurn = null;
    	for (NextTurnInfo ti: infoList) {
    		ti.unknownCells = calcUnknownCellCount(
    				curPos.getX()+ti.left, curPos.getY()+ti.top, 9, 9);
    		if (maxTurn == null) {
    			maxTurn = ti;
    		} else if (maxTurn.unknownCells < ti.unknownCells
    				|| maxTurn.unknownCells == ti.unknownCells 
    				   && Util.frnd() > 0.5f) {
    			maxTurn = ti;
    		}
    	}
    	assert(maxTurn != null);
    	// If every window is fully known or reserved, the caller falls back to the nearest-cell
    	// scan.
    	if (maxTurn.unknownCells == 0) return null;
    	// Adding the width before % wraps negative coordinates. With x=1, nextLeft=-3 and width
    	// 100, (1-3+100)%100 gives 98.
    	return new Location(
    			(curPos.getX()+maxTurn.nextLeft+Constants.getWidth())
    				%Constants.getWidth(), 
    			(curPos.getY()+maxTurn.nextTop+Constants.getHeight())
        			%Constants.getHeight()
    			);
    }
    
    private int calcUnknownCellCount(int x, int y, int dx, int dy) {
    	int count = 0;
    	for (int i = 0; i < dx; i++) {
        	for (int j = 0; j < dy; j++) {
        		int x0=(x+i+Constants.getWidth())%Constants.getWidth(),
        			y0=(y+j+Constants.getHeight())%Constants.getHeight();
        		WorldCell cell = manager.world[x0][y0];
        		// A cell counts as unknown only if it was never seen and is not already targeted
        		// this turn.
        		if (!cell.explored && cell.toBeExplored != manager.getTurn())
        			count++;
        	}
    	}
		return count;
	}
    
	public void processEvent(BeingInterface bi, Event e) {
    	switch (e.kind()) {
    	case BEING_BORN:  // newly born baby Raptor
            // Birth registers the creature and sets its M and S.
            init(bi,bi.getId(this),(BeingParams)e.param());
            break;
    	case BEING_DEAD:
    		synchronized(manager) {
				// Death frees every cell this creature claimed.
				manager.unregister(this);
    		}
    		break;
    	}
    }

    public String getName() {
        return "Raptor";
    }

    public void reinit(UserGameInfo info) {
    	manager.init();
    }
    
    public BeingParams getParams() {
    	// With 21 creatures and M=900, the child gets min(1080,1000)=1000. Otherwise it gets M0. S
    	// is always S0.
    	if (manager.getCreatureCount()> Raptor.CREATURE_THRESHOLD) {
    		return new BeingParams(Math.min(M*1.2f, 1000f), S0);
    	} else  {
    		return new BeingParams(M0, S0);
    	}
    }
    @Override
    public String getOwnerName() {
        return "E13";
    }

    private void init(BeingInterface bi,Integer id,BeingParams bp) {
    	synchronized(manager) {
    		// Registration counts toward getCreatureCount, which sets when the turn counter wraps.
    		manager.register(this);
    	}
        this.M = bp.M;
        this.S = bp.S;
    }
}
