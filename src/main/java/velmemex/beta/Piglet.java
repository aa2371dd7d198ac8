/*
 * Piglet behaviour for the beta strategy, driven by one static Herder shared by every instance.
 * Each turn it lets the herder update, breeds if energy is above 80% of mass, and otherwise acts
 * on its state. EXPLORE walks toward the densest unexplored 3x3 patch and, when none is left,
 * frees its columns and stays near food. GOBBLE walks to the assigned well and eats there. An
 * UNKNOWN piglet does nothing until the herder hands it columns.
 */
package velmemex.beta;

import velmemex.gamma.DrawWell;
import velmemex.gamma.SuperHerder;
import velmemex.gamma.SuperPiglet;

import universum.bi.BeingInterface;
import universum.bi.BeingParams;
import universum.bi.Event;
import universum.bi.EventKind;
import universum.bi.Location;
import universum.bi.PointInfo;
import universum.bi.UserGameInfo;

public class Piglet extends SuperPiglet {

    public static final float M0 = 5.0f;    // Масса поросёнка по умолчанию
    public static final float S0 = 3.0f;    // Шаг поросёнка
    /**
     * R_crit is the share of mass below which a gobbling piglet eats even at a poor cell; R_wait
     * is the turns of growth counted as future food when judging a cell.
     */
    public static final float R_crit = 0.2f;
    public static final float R_wait = 7.0f;

    public enum State {
        UNKNOWN,
        EXPLORE,
        GOBBLE,
        SURVIVE
    }

    /**
     * Starts UNKNOWN so the herder assigns exploration columns in a following round.
     */
    private State state = State.UNKNOWN;
    private DrawWell drawWell;

    public State getState() {
        return state;
    }

    public void setStateExplore() {
        this.state = State.EXPLORE;
    }

    public void setStateGobble(DrawWell drawWell) {
        this.state = State.GOBBLE;
        this.drawWell = drawWell;
    }

    /**
     * Static, so every beta piglet shares one herder, map and well list.
     */
    private static final Herder herder = new Herder();

    @Override
    protected SuperHerder getHerder() {
        return herder;
    }

    @Override
    public void reinit(UserGameInfo info) {
        herder.init(info);
    }

    @Override
    public Event makeTurn(BeingInterface bi) {
        // Lets the herder run its round logic before this piglet reads its state.
        herder.updateTurn(bi);

        Location pos = bi.getLocation(this);
        float E = bi.getEnergy(this);
        PointInfo pointInfo = bi.getPointInfo(this);

        // E above 0.8*M, e.g. over 4 for mass 5, breeds whatever the state.
        if (E > M * 0.8f) { // Размножаемся, если энергии >80%
            return new Event(EventKind.ACTION_BORN, getParams());
        }

        switch (state) {
            case EXPLORE:
                Location next = findExploreStep(pos, bi);
                if (next != null) {
                    return new Event(EventKind.ACTION_MOVE_TO, next);
                } else {
                    // Nothing left nearby to explore, so the piglet's columns are released and can
                    // be marked explored.
                    herder.freePath(this);
                    // Как кемперы - если на текущей клетке еды хватает,
                    // то сидим, есть и ничего не делаем
                    if (pointInfo.getCount(this) + pointInfo.getGrowthRate(this) * R_wait > M * 0.8f - E)
                        return new Event(EventKind.ACTION_EAT, M - E);
                    // ...а если нет, то перемещаемся в клетку с жирком
                    for (PointInfo pi : bi.getNeighbourInfo(this))
                        if (pi.getCount(this) + pi.getGrowthRate(this) * R_wait > M * 0.8f - E)
                            return new Event(EventKind.ACTION_MOVE_TO, pi.getLocation());
                    // Ну а если вообще такого нет, то запрашиваем помощь у координатора
                    state = State.UNKNOWN;
                }
                // After falling back to UNKNOWN, no action is taken this turn.
                break;
            case GOBBLE:
                // When findStep gives no move, the piglet eats where it stands.
                next = findStep(pos, drawWell.pos);
                if (next != null) {
                    return new Event(EventKind.ACTION_MOVE_TO, next);
                }
                else {
                    // Fills up (M - E) when the cell's count plus R_wait turns of growth exceeds
                    // the energy still missing to the 0.8*M breeding level, e.g. more than 3 for M
                    // 5, E 1; otherwise, below R_crit of mass (1 for M 5), it takes a small bite
                    // of 2*M*0.001 = 0.01.
                    if (pointInfo.getCount(this) + pointInfo.getGrowthRate(this) * R_wait > M * 0.8f - E)
                        return new Event(EventKind.ACTION_EAT, M - E);
                    else if (E < M * R_crit)
                        return new Event(EventKind.ACTION_EAT, 2 * M * 0.001f);
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Offsets searched around the piglet, nearest first; the first three (0, 1, -1) also form each
     * 3x3 patch.
     */
    private static final int EXPLORE_DELTA[] = { 0, 1, -1, 2, -2, 3, -3 };

    /**
     * Scores 49 cells within 3 of the piglet by the unexplored, unclaimed cells in the 3x3 patch
     * around each; only a strictly larger count replaces best, so ties keep the earlier, nearer
     * offset.
     */
    private Location findExploreStep(Location pos, BeingInterface bi) {
        final int VARIATION_LENGTH = 3;
        int max = 0;
        Location best = null;
        for (int ED_i : EXPLORE_DELTA) {
            for (int ED_j : EXPLORE_DELTA) {
                int unexplored = 0;
                // Можно было бы не терять производительность, а выделять данные для каждой свиньи отдельно
                synchronized (herder) {
                    for (int di = 0; di < VARIATION_LENGTH; di++)
                        for (int dj = 0; dj < VARIATION_LENGTH; dj++) {
                            int x = normalizeX(pos.getX() + ED_i + EXPLORE_DELTA[di]);
                            int y = normalizeY(pos.getY() + ED_j + EXPLORE_DELTA[dj]);
                            if (!herder.glade[x][y].explored && herder.glade[x][y].shouldBeExplored != herder.getTurn()) {
                                unexplored++;
                            }
                        }
                }
                if (max < unexplored) {
                    max = unexplored;
                    best = new Location(
                        normalizeX(pos.getX() + ED_i),
                        normalizeY(pos.getY() + ED_j)
                    );
                }
            }
        }
        // Marks the whole chosen patch with this turn so other piglets scoring this turn look
        // elsewhere.
        if (best != null) {
            synchronized (herder) {
                for (int di = 0; di < VARIATION_LENGTH; di++)
                    for (int dj = 0; dj < VARIATION_LENGTH; dj++) {
                        int x = normalizeX(best.getX() + EXPLORE_DELTA[di]);
                        int y = normalizeY(best.getY() + EXPLORE_DELTA[dj]);
                        herder.glade[x][y].shouldBeExplored = herder.getTurn();
                    }
            }
        }
        // Null when no patch in reach has an unexplored, unclaimed cell.
        return best;
    }

    /**
     * Offspring always get the default mass M0 and step S0.
     */
    @Override
    public BeingParams getParams() {
        return new BeingParams(M0, S0);
    }

}
