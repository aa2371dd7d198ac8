package velmemex.alpha;

import java.util.TreeSet;
import java.util.Vector;

import universum.bi.BeingInterface;
import universum.bi.Constants;
import universum.bi.Location;
import universum.bi.PointInfo;
import universum.bi.UserGameInfo;

/**
 * One instance is shared by all piglets; its public methods synchronize on it because piglets call
 * in concurrently.
 */
public class Manager {

    public static final float S0 = 3.0f;     // Шаг поросёнка
    public static final float M0 = 5.0f;     // Масса порося

    // Коэффициенты безопасности при планировании действий
    public static final float R_avial = 3.0f;
    public static final float R_emin = 1.2f;
    public static final int MASS_GROW_THRESHOLD = 20;

    public static final int SHARE_THRESHOLD = 150; // Нужно неплохое количество поросей для обмена

    public static final float INF = 1000000.0f; // Достаточно большое число, но не слишком
    public static final float EPS = 0.00001f;

    private int turnCounter = 0;
    private int turn = 0;

    public WorldCell[][] world;

    public final Vector<Piglet> piglets = new Vector<Piglet>();
    public final TreeSet<DrawWell> drawWells = new TreeSet<DrawWell>();

    /** -------------------------------------------------------
     * Внутренние методы
     --------------------------------------------------------- */

    private void makeTurn(BeingInterface bi) {

        // Обновляем информацию о мире
        for (Piglet p : piglets) {
            PointInfo curInfo = bi.getPointInfo(p);
            updateWorld(curInfo, p);
            for (PointInfo info : bi.getNeighbourInfo(p)) {
                updateWorld(info, p);
            }
        }

        // Если наша стая насчитывает много поросей, то организуем обмен,
        // чтобы недоедающие свиньи могли выжить
        if (piglets.size() > SHARE_THRESHOLD) {
            for (Piglet p : piglets) {
                float energy = bi.getEnergy(p);
                // A piglet is short on food when its energy is below 15% of its mass times R_emin;
                // with M=5 that is 0.9.
                if (energy < p.M * 0.15f * R_emin) {
                    // Request tops it up to a margin of R_emin squared: with M=5, 5*0.15*1.44=1.08
                    // minus current energy.
                    float wantsTo = p.M * 0.15f * R_emin * R_emin - energy;
                    for (Piglet p2 : piglets) {
                        float energy2 = bi.getEnergy(p2);
                        // A donor needs energy above R_emin cubed times 15% of mass (about 1.30
                        // for M=5) and must not already be sharing this turn.
                        if (p2.order != Order.SHARE && energy2 > p2.M * 0.15f * R_emin * R_emin * R_emin) {
                            // Если нашли порося, который отдаст еды, то назначаем его SHARE
                            p2.order = Order.SHARE;
                            p2.shareTarget = p;
                            p2.shareAmount = wantsTo;
                            // A sharing piglet gives up its well so the well can be reassigned to
                            // another piglet below.
                            if (p2.ownedWell != null) {
                                p2.ownedWell.owner.remove(p2);
                                p2.ownedWell = null;
                            }
                            // Only one donor per hungry piglet.
                            break;
                        }
                    }
                }
            }
        }

        // Wells are visited fastest-growing first, so free piglets go to the best wells first.
        main: for (DrawWell dw : drawWells) {

            // Проверка на то, что имеет смысл тратить время на выдачу приказа на черпание

            // Если скорость роста меньше большого порося
            // и не пора увеличивать стаю - переходим к следующей черпалке
            if (dw.lastCount + dw.growth * 10 < M0 && piglets.size() < MASS_GROW_THRESHOLD) continue;
            if (!dw.owner.isEmpty()) {
                // avail stays negative unless some owner already stands on the well, so a well
                // whose owners are still walking gets no extra piglet.
                float toEat = 0, avail = -INF;
                for (Piglet p : dw.owner) {
                    toEat += p.M - bi.getEnergy(p);
                    if (bi.getLocation(p).equals(dw.pos)) {
                        PointInfo pi = bi.getPointInfo(p);
                        avail = pi.getCount(p);
                    }
                }
                // Если количество доступной еды меньше R_avial от необходимого количества для еды 
                // - переходим к следующей черпалке
                if (avail < 0 || avail < R_avial * toEat) continue;
            }

            // Пока запасы черпалки в принципе позволяют покормить все набегающие свиньи
            // обеспечиваем ей постоянную работу силами самой близлежащей свиньи
            
            // Находим ближайшее свободное порося
            float minDistance = INF;
            Piglet minPiglet = null;
            for (Piglet p : piglets) {
                // Only piglets without a well are candidates; sharers were released above and
                // qualify.
                if (p.ownedWell != null) continue;
                Location pos = bi.getLocation(p);
                float distance = bi.distance(pos, dw.pos);
                if (distance < minDistance) {
                    minPiglet = p;
                    minDistance = distance;
                }
            }

            // Если нашли порося, то назначаем его черпать
            if (minPiglet != null) {
                minPiglet.order = Order.DRAWWELL;
                minPiglet.ownedWell = dw;
                dw.owner.add(minPiglet);
            } else {
                // Если ни одной свиньи не нашли, то заканчиваем обработку черпалок
                break main;
            }

        }

    }

    /** -------------------------------------------------------
     * Внешние методы
     --------------------------------------------------------- */

    public void init(UserGameInfo info) {
        this.turn = 0;
        this.turnCounter = 0;
        this.piglets.clear();
        this.drawWells.clear();
        world = new WorldCell[Constants.getWidth()][Constants.getHeight()];
        for (int i = 0; i < world.length; i++) {
            for (int j = 0; j < world[i].length; j++) {
                world[i][j] = new WorldCell();
            }
        }
    }

    /**
     * Called by every piglet each turn; only the first call in a round runs makeTurn, and the
     * counter resets after one call per registered piglet.
     */
    public synchronized void updateTurn(BeingInterface bi, Piglet pig) {
        // Это сделали, чтобы получить полностью актуальную информаци о положении-состоянии
        // мира на начало хода. Так как ходы синхронизированы, операции внутри makeTurn не будут
        // конфликтовать с другими вызовами getPointInfo()
        if (turnCounter++ == 0) {
            turn++;
            makeTurn(bi);
        }
        if (turnCounter == piglets.size()) {
            turnCounter = 0;
        }
    }

    public synchronized int getTurn() {
        return turn;
    }

    public synchronized void register(Piglet p) {
        piglets.add(p);
    }

    public synchronized void unregister(Piglet p) {
        if (p.ownedWell != null) {
            p.ownedWell.owner.remove(p);
        }
        // A piglet dying mid-round has been counted in it already; at a round's end the counter
        // is 0 and stays.
        if (turnCounter > 0)
            turnCounter--;
        piglets.remove(p);
    }

    private void updateWorld(PointInfo info, Piglet p) {
        Location pos = info.getLocation();
        // Location coordinates are used directly as indices, so they must lie within the world
        // size set in init.
        WorldCell cell = world[pos.getX()][pos.getY()];

        // Each cell is read once; later growth or count changes are not picked up.
        if (cell.explored)
            return;

        cell.explored = true;

        float growth = info.getGrowthRate(p);
        // Only cells with positive growth become wells.
        if (growth > 0) {
            cell.drawWell = new DrawWell(growth, info.getCount(p), pos);
            drawWells.add(cell.drawWell);
        }
    }

}
