/*
 * Holds the field knowledge shared by all piglets: a grid of cells sized to the field, the living
 * piglets, discovered wells and the IDs known to be ours. The first piglet call in each round
 * advances the turn and lets makeTurn fold each piglet's cell and its neighbour cells into the
 * grid. Each folded cell is marked explored, its food is recorded, a well is added if the cell
 * grows food, and the turn is stamped if an unknown entity is present. init must run first, since
 * it allocates the grid. The grid is guarded by a read-write lock, while turn and membership
 * bookkeeping use the object monitor.
 */
package velmemex.gamma;

import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import universum.bi.BeingInterface;
import universum.bi.Constants;
import universum.bi.GameKind;
import universum.bi.Location;
import universum.bi.PointInfo;
import universum.bi.UserGameInfo;

//--------------------------------------------------------------------------------------------------
public abstract class SuperHerder {
    //--------------------------------------------------------------------------------------------------
    public static final float INF = 1e6f;
    public static final float EPS = 1e-5f;
    //---------------
    public GladeCell[][] glade;
    /**
     * Living registered piglets ordered by ID. Its size marks the end of a round in updateTurn.
     */
    public final TreeSet<SuperPiglet> piglets = new TreeSet<SuperPiglet>();
    public final TreeSet<DrawWell> drawWells = new TreeSet<DrawWell>();
    //---------------
    private final TreeSet<Integer> knownIds = new TreeSet<Integer>();
    /**
     * Counts piglet calls within the current round and wraps to 0 once every registered piglet has
     * called.
     */
    private int turnCounter = 0;
    private int turn = 0;
    /**
     * Guards the grid and wells: updateWorld writes under it, and Piglet searches take read or
     * write locks on it.
     */
    private final ReentrantReadWriteLock locker = new ReentrantReadWriteLock();
    //---------------
    protected void makeTurn(BeingInterface bi) {
        for (SuperPiglet p : piglets) { //проход по всем поросятам
            PointInfo curInfo = bi.getPointInfo(p); //смотрим что в их клетке
            updateWorld(curInfo, p);
            for (PointInfo info : bi.getNeighbourInfo(p)) { //проход по соседям поросенка
                updateWorld(info, p);
            }
        }
    }
    //---------------
    public void init(UserGameInfo info) {
        turn = 0;
        turnCounter = 0;
        piglets.clear();
        knownIds.clear();
        drawWells.clear();
        gameKind = info.kind;

        //инициализируем информацию о поле
        glade = new GladeCell[Constants.getWidth()][Constants.getHeight()];
        for (int i = 0; i < glade.length; i++)
            for (int j = 0; j < glade[i].length; j++)
                glade[i][j] = new GladeCell();
    }
    //---------------
    public final synchronized void updateTurn(BeingInterface bi) {
        // Only the first call of a round advances the turn and rescans. Example with 3 piglets:
        // the counter goes 1, 2, 3; the first call triggers the rescan and the third resets the
        // counter to 0.
        if (turnCounter++ == 0) {
            turn++;
            makeTurn(bi);
        }
        if (turnCounter == piglets.size())
            turnCounter = 0;
    }
    //---------------
    public final synchronized int getTurn() {
        return turn;
    }
    //---------------
    public final synchronized void register(SuperPiglet p) {
        piglets.add(p);
        // unregister does not remove IDs from knownIds, so entities with these IDs are not flagged
        // as enemies.
        knownIds.add(p.ID);
    }
    //---------------
    public final synchronized void unregister(SuperPiglet p) {
        if (p.ownedWell != null) {
            p.ownedWell.owners.remove(p);
        }
        // A piglet dying mid-round has been counted in it already; at a round's end the counter
        // is 0 and stays.
        if (turnCounter > 0)
            turnCounter--;
        piglets.remove(p);
    }
    //---------------
    public final void updateWorld(PointInfo info, SuperPiglet p) {
        // The whole update runs under the write lock, so readers do not see a half-updated cell.
        lockWrite();

        Location pos = info.getLocation();
        GladeCell cell = glade[pos.getX()][pos.getY()];
        cell.explored = true; //отметить что это место мы посмотрели
        cell.growth = info.getGrowthRate(p);
        cell.count = info.getCount(p);

        // Any cell with positive growth becomes a well. The contains check uses DrawWell's
        // position ordering, so each location is added once and the first object is kept.
        if (cell.growth > 0) {  //проверить - это колодец или нет...
            DrawWell drawWell = new DrawWell(pos, this);
            if (!drawWells.contains(drawWell))
                drawWells.add(drawWell);
        }

        // The first entity whose ID is not ours stamps the cell with the current turn;
        // findClosestEnemy treats such stamps as recent.
        for (Integer id : info.getEntities(p, null)) {  //проверить есть ли тут кто-то кроме нас
            if (!knownIds.contains(id)) {
                cell.enemy = getTurn();
                break;
            }
        }

        unlockWrite();
    }
    //---------------
    public synchronized GladeCell gladeCellAt(Location pos) {
        return glade[pos.getX()][pos.getY()];  //тут и кладем/вытаскиваем информацию, связанную с клеткой
    }
    //--------------------------------------------------------------------------------------------------
    public GameKind gameKind;
    //--------------------------------------------------------------------------------------------------
    public final int MAX_TURNS = 200;
    //--------------------------------------------------------------------------------------------------
    //синхронизация для многопоточного исполнения
    public void lockRead() { locker.readLock().lock(); }
    public void unlockRead() { locker.readLock().unlock(); }
    public void lockWrite() { locker.writeLock().lock(); }
    public void unlockWrite() { locker.writeLock().unlock(); }
    //--------------------------------------------------------------------------------------------------
}
/*&&&
 * Пастух: хранит общие для всех поросят данные о поле.
 * Нужен затем, чтобы разные особи так или иначе общались друг с другом.
 */
//--------------------------------------------------------------------------------------------------
