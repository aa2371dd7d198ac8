/*
 * Every Piglet shares one static Manager, and each turn it first calls updateTurn so the manager
 * rebuilds orders once per round. The piglet then acts on its own order. SHARE gives energy to a
 * target once and falls back to exploring. DRAWWELL walks to the assigned well, then breeds or
 * eats. Any other order heads toward the area with most unexplored cells. Paths take the shortest
 * way across the wrapping map, and exploring stamps its target cell so other piglets that turn
 * choose other areas.
 */
package velmemex.alpha;

import universum.bi.Being;
import universum.bi.BeingInterface;
import universum.bi.BeingParams;
import universum.bi.Constants;
import universum.bi.Event;
import universum.bi.EventKind;
import universum.bi.Location;
import universum.bi.UserGameInfo;
import universum.util.Util;

/** -------------------------------------------------------
 * Общий принцип работы
 *
 * Основной задачей является поиск ближайшей черпалки
 * Когда её находим мы проверяем -
 *     1) Не нужно ли увеличить размер стаи из-за маленького размера
 *     2) Хватит ли доступных мест и текущих запасов, чтобы обеспечить работой хотябы одну свинью
 * Если да, то находим ближайшую свободную свинью и организуем черпание
 *
 * Если никаких приказов "свыше" нет, то свинка бесцельно изучает мир
 --------------------------------------------------------- */

public class Piglet implements Being, Comparable<Piglet> {

    /**
     * Shared by every Piglet, so all of them read and write one world map, one well set and one
     * order round; reinit resets it.
     */
    private static final Manager manager = new Manager();

    public Integer id;         // id на сервере
    public float M;            // текущая масса
    public float S;            // разрешенная длина шага

    /**
     * Set by the manager together with DRAWWELL and cleared when the piglet is switched to SHARE.
     */
    public DrawWell ownedWell; // Назначенная черпалка
    public Order order;        // Приказ, полученный от менеджера
    public Piglet shareTarget; // Цель, чтобы поделиться с ней едой
    /**
     * Energy the target lacks, computed by the manager; sent as an int, so fractions are dropped.
     */
    public float shareAmount;  // Кол-во единиц еды

    public void reinit(UserGameInfo userGameInfo) {
        manager.init(userGameInfo);
    }

    @Override
    public String getName() {
        return "Piglet";
    }

    @Override
    public String getOwnerName() {
        return "E13";
    }

    @Override
    public BeingParams getParams() {
        // Once the herd reaches MASS_GROW_THRESHOLD, offspring get 1.2 times this piglet's mass,
        // e.g. M 5 gives 6; below it they get the default M0.
        if (manager.piglets.size() >= Manager.MASS_GROW_THRESHOLD)
            return new BeingParams(M * 1.2f, Manager.S0);
        return new BeingParams(Manager.M0, Manager.S0);
    }

    @Override
    public void processEvent(BeingInterface bi, Event event) {
        switch (event.kind()) {
            case BEING_BORN:
                manager.register(this);
                // The birth event carries the params this piglet was created with; mass and step
                // are copied so later turns can use M and S.
                BeingParams bp = (BeingParams) event.param();
                M = bp.M;
                S = bp.S;
                id = bi.getId(this);
                break;
            case BEING_DEAD:
                manager.unregister(this);
                break;
        }
    }

    @Override
    public Event makeTurn(BeingInterface bi) {
        // Called first: the first piglet to move in a round makes the manager rebuild orders
        // before this one reads its order below.
        manager.updateTurn(bi, this);

        Location curPos = bi.getLocation(this);

        // Добываем еду
        if (order == Order.SHARE) {
            // Gives shareAmount truncated to an int, e.g. 3.7 becomes 3; the order is then reset
            // to EXPLORE so the gift happens only once.
            Event e = new Event(EventKind.ACTION_GIVE, (int) shareAmount, shareTarget);
            shareTarget = null;
            order = Order.EXPLORE;
            return e;
        } else if (order == Order.DRAWWELL) {
            // Gets null when already on the well, the well itself when within one step, otherwise
            // an intermediate cell.
            Location next = findNextOnPath(curPos, ownedWell.pos, bi);

            // Если не дошли до черпалки, то продолжаем путь
            if (next != null)
                return new Event(EventKind.ACTION_MOVE_TO, next);

            // Если же дошли, то либо размножаемся, либо закусываем
            if (bi.getEnergy(this) > M * 0.8f) {
                // Above 80% energy, e.g. more than 4 for mass 5, the piglet breeds; otherwise it
                // asks to eat up to its full mass M.
                return new Event(EventKind.ACTION_BORN, getParams());
            } else {
                return new Event(EventKind.ACTION_EAT, M);
            }

        } else {
            Location nextUnexplored = findUnexploredTurn(curPos);
            if (nextUnexplored != null) {
                // Stamps the chosen cell with the current turn so getUnexploredCellsCount skips it
                // for other piglets this turn.
                manager.world[nextUnexplored.getX()][nextUnexplored.getY()].toBeExplored = manager.getTurn();
                return new Event(EventKind.ACTION_MOVE_TO, nextUnexplored);
            }
        }
        // Also reached when none of the eight areas holds an unexplored, unclaimed cell.
        return null;
    }

    private Location findNextOnPath(Location curPos, Location pos, BeingInterface bi) {
        float dist = Math.abs(bi.distance(curPos, pos));
        if (dist < Manager.EPS) return null;
        if (dist < S + Manager.EPS) return pos;
        // Offsets for the target and its eight copies shifted by a full map width or height, so
        // the closest copy across the wrapping edges is found.
        float dx[] = {0, 1, 0, 1, 0, -1, -1, 1, -1};
        float dy[] = {0, 0, 1, 1, -1, 0, -1, -1, 1};

        float x0 = curPos.getX();
        float y0 = curPos.getY();
        float x1 = pos.getX();
        float y1 = pos.getY();

        int minIndex = -1;
        float minDistance = Manager.INF;
        for (int i = 0; i < dx.length; i++) {
            float x = x1 + Constants.getWidth() * dx[i];
            float y = y1 + Constants.getHeight() * dy[i];
            // Chebyshev distance, the larger axis gap; e.g. on width 100 from x 2 to x 98, the
            // copy at -2 gives 4 and beats 96.
            dist = Math.max(Math.abs(x - x0), Math.abs(y - y0));
            if (dist < minDistance) {
                minDistance = dist;
                minIndex = i;
            }
        }

        assert (minIndex != -1);

        x1 += Constants.getWidth() * dx[minIndex];
        y1 += Constants.getHeight() * dy[minIndex];

        float x_ar = x1 - x0;
        float y_ar = y1 - y0;

        // Each axis is clamped to S on its own, e.g. S 3 and gap (7, -2) gives a step of (3, -2).
        if (Math.abs(x_ar) > S)
            x_ar = S * Math.signum(x_ar);
        if (Math.abs(y_ar) > S)
            y_ar = S * Math.signum(y_ar);

        return new Location(curPos.getX() + (int) x_ar, curPos.getY() + (int) y_ar);
    }

    /** -------------------------------------------------------
     * Поиск неисследованных ячеек
     --------------------------------------------------------- */

    @Override
    public int compareTo(Piglet o) {
        // Orders by server id, which the TreeSet of owners in DrawWell uses to tell piglets apart;
        // id is set at birth.
        return id.compareTo(o.id);
    }

    /**
     * One candidate move: nextLeft/nextTop is the 3-cell step, left/top the corner offset of the
     * 9x9 area scanned for it, unexplored its count.
     */
    private class NextTurnInfo {
        public int nextLeft, nextTop;
        public int left, top;
        public int unexplored;

        public NextTurnInfo(int nextLeft, int nextTop, int left, int top) {
            this.nextLeft = nextLeft;
            this.nextTop = nextTop;
            this.left = left;
            this.top = top;
            this.unexplored = 0;
        }
    }

    private Location findUnexploredTurn(Location curPos) {

        // Eight directions around the piglet, each area lying beyond it that way; e.g. the first
        // steps (-3,-3) and scans from -10 to -2 on both axes.
        NextTurnInfo infoList[] = new NextTurnInfo[] {
                new NextTurnInfo(-3,-3,-10,-10),
                new NextTurnInfo(0,-3,-4,-10),
                new NextTurnInfo(3,-3,2,-10),
                new NextTurnInfo(3,0,2,-4),
                new NextTurnInfo(3,3,2,2),
                new NextTurnInfo(0,3,-4,2),
                new NextTurnInfo(-3,3,-10,2),
                new NextTurnInfo(-3,0,-10,-4)
        };

        NextTurnInfo maxTurn = null;

        for (NextTurnInfo ti : infoList) {
            ti.unexplored = getUnexploredCellsCount(
                curPos.getX() + ti.left, curPos.getY() + ti.top,
                9, 9
            );
            // More unexplored cells wins; on a tie the later direction replaces the best only when
            // Util.frnd() exceeds 0.9.
            if (maxTurn == null)
                maxTurn = ti;
            else if (maxTurn.unexplored < ti.unexplored ||
                    maxTurn.unexplored == ti.unexplored && Util.frnd() > 0.9f)
                maxTurn = ti;
        }

        assert maxTurn != null;
        // Zero means every area is explored or claimed this turn, so no move is made.
        if (maxTurn.unexplored == 0) {
            return null;
        } else
            return new Location(
                (curPos.getX() + maxTurn.nextLeft + Constants.getWidth()) % Constants.getWidth(),
                (curPos.getY() + maxTurn.nextTop + Constants.getHeight()) % Constants.getHeight()
            );
    }

    /**
     * Counts cells of a dx-by-dy block from (x, y) with wrapping; adding the width before the
     * modulo keeps negatives in range, e.g. -3 on width 100 gives 97.
     */
    private int getUnexploredCellsCount(int x, int y, int dx, int dy) {
        int count = 0;
        for (int i = 0; i < dx; i++)
        for (int j = 0; j < dy; j++) {
            int x0 = (x + i + Constants.getWidth()) % Constants.getWidth();
            int y0 = (y + j + Constants.getHeight()) % Constants.getHeight();
            WorldCell cell = manager.world[x0][y0];
            // Cells claimed by any piglet this turn count as explored, which spreads explorers
            // apart.
            if (!cell.explored && cell.toBeExplored != manager.getTurn())
                count++;
        }
        return count;
    }

}
