/*
 * Drives each piglet as a state machine over exploring, eating at a well, feeding on a cell
 * without growth, surviving and attacking, with knowledge shared through one static Herder. Each
 * turn makeTurn first lets the herder refresh the grid, then snapshots energy, position and
 * current cell, then runs state handlers. A handler either switches state and returns, so the next
 * handler runs in the same turn, or throws EventException carrying the action to return. Well
 * ownership and exploration reservations go into the shared grid under the write lock so other
 * piglets avoid the same target; searches run under the read lock.
 */
package velmemex.gamma;

import universum.bi.BeingInterface;
import universum.bi.BeingParams;
import universum.bi.Event;
import universum.bi.EventKind;
import universum.bi.Location;
import universum.bi.PointInfo;
import universum.bi.UserGameInfo;
import universum.util.Util;

//--------------------------------------------------------------------------------------------------
public class Piglet extends SuperPiglet {
    //--------------------------------------------------------------------------------------------------
    public static final float M0 = 5;
    public static final float S0 = 3;
    /**
     * Fractions of M: below C_crit energy a surviving piglet eats, and it eats up to C_norm.
     */
    public static final float C_crit = 0.155f;
    public static final float C_norm = 0.16f;
    /**
     * Weights in the well score: growth counts as five turns of food, and each unit of food is
     * worth 0.05 of distance.
     */
    public static final float C_growt_weight = 5f;
    public static final float C_energy_weight = 0.05f;
    /**
     * Turns over which a piglet expects to fill up to M. It divides both the energy shortfall and
     * a well's food forecast.
     */
    public static final float C_steps_to_born = 3f;
    public static final float C_max_steps_to_dw = 2f;
    /**
     * Herd size below which isGrowingPeriod holds and offspring get base parameters.
     */
    public static final int C_growth_barrier = 30;
    /**
     * Total herd mass below which no enemy is sought.
     */
    public static final int C_fight_barrier = 1000;
    /**
     * How many turns back an enemy sighting still counts.
     */
    public static final int C_enemy_history = 1;

    //---------------
    private PigletState state = PigletState.EXPLORE;
    //---------------
    private float E;
    /**
     * Read at the start of each makeTurn and unchanged for the rest of that turn.
     */
    private Location location;
    private PointInfo pointInfo;
    private BeingInterface beingInterface;
    private DrawWell eatingDrawWell;
    private Location feedingTarget;
    //---------------
    @Override
    public Event makeTurn(BeingInterface bi) {
        // Only the first piglet call in a round rescans the grid; see updateTurn.
        herder.updateTurn(bi);

        beingInterface = bi;

        E = bi.getEnergy(this);
        location = bi.getLocation(this);
        pointInfo = bi.getPointInfo(this);

        // Caps state changes per turn. The loop also stops as soon as a handler returns without
        // changing state, as SURVIVE does when energy suffices.
        final int MAX_STEPS = 100;
        for (int step = 0; step < MAX_STEPS; step++) {
            PigletState prevState = state;
            try {
                switch (state) {
                    case EXPLORE: onExplore(); break;
                    case EATING: onEating(); break;
                    case FEEDING: onFeeding(); break;
                    case SURVIVE: onSurvive(); break;
                    case ATTACK: onAttack(); break;
                }
            } catch (EventException event) {
                return event.event;
            }
            if (state == prevState)  //как только не удалось добиться изменения состояния => выходим до следующего хода
                break;
        }

        // No action this turn: reached when a handler neither changed state nor threw.
        return null;
    }

    //--------------------------------------------------------------------------------------------------
    private void onExplore() throws EventException {
        //проверить противника рядом
            Location enemyPos = findClosestEnemy();
        // INF when no enemy is tracked. This holds whenever herd mass is below C_fight_barrier,
        // because findClosestEnemy then returns null.
        float enemyDist = enemyPos != null ? distance(location, enemyPos) : SuperHerder.INF;
        if (enemyDist < S + SuperHerder.EPS) {
            log("EXPLORE: enemy found at " + enemyPos + "  -> ATTACK");
            state = PigletState.ATTACK;
            return;
        }
        //проверить родится ли
        if (herder.hasEatingDrawWells() && E > M * .8f) {
            // Gives birth only while the remaining turns times 0.1% of M exceed 14.5% of E.
            // Example: M 5, E 4.5, turn 50: 150 × 5 × 0.001 = 0.75 against 0.6525, so it gives
            // birth.
            if ((herder.MAX_TURNS - herder.getTurn()) * M * .001f > E * 0.14500001f) {
                log("EXPLORE: born " + getParams());
                throw new EventException(EventKind.ACTION_BORN, getParams());
            }
        }
        //смотреть можно ли идти к ближайшему колодцу
        DrawWell drawWell = findClosestDrawWell();
        // The claim is entered into owners and counted before the piglet moves, so other piglets
        // see the smaller share at once.
        if (drawWell != null) {
            eatingDrawWell = drawWell;
            herder.lockWrite();
            drawWell.owners.add(this);
            herder.addEatingDrawWells(true);
            herder.unlockWrite();
            log("EXPLORE: eat at " + drawWell.pos + " -> EATING");
            state = PigletState.EATING;
            return;
        }
        //смотреть можно ли идти к ближайшему месту для раздавания пищи
        Location next = findClosestFeeding();
        // Checked only when no well qualified.
        if (next != null) {
            feedingTarget = next;
            log("EXPLORE: feeding at " + feedingTarget + " -> FEEDING");
            state = PigletState.FEEDING;
            return;
        }
        //проверить на голодную смерть
        if (E - M * C_crit < 0.001f * M * (herder.MAX_TURNS - herder.getTurn())) {
            // Reached when energy above the C_crit reserve cannot cover 0.1% of M for each
            // remaining turn. Example: M 5, turn 100: this happens for E below 0.775 + 0.5 =
            // 1.275.
            state = PigletState.SURVIVE;
            log("EXPLORE: too few energy -> SURVIVE");
            return;
        }
        //смотреть можно ли идти в ближайщую неисследованную клетку (в пределах 3х3)
        next = findExploreStep();
        // findExploreStep has already reserved the cells around the returned block for this turn.
        if (next != null) {
            log("EXPLORE: move to " + next + " (near)");
            throw new EventException(EventKind.ACTION_MOVE_TO, next);
        }
        //смотреть можно ли идти в ближайщую неисследованную клетку
        next = findClosestUnexploredCell();
        // Long moves are taken only when the energy left on arrival still covers the remaining
        // turns; otherwise the piglet falls through to SURVIVE.
        if (next != null && checkDistanceConstraints(next)) {
            log("EXPLORE: move to " + next + " (long)");
            // Moves at most S cells per axis toward the target. The reservation made by
            // findClosestUnexploredCell lasts only this turn.
            throw new EventException(EventKind.ACTION_MOVE_TO, findStep(location, next));
        }
        //иначе выбираем SURVIVE
        log("EXPLORE: otherwise -> SURVIVE");
        state = PigletState.SURVIVE;
    }
    //--------------------------------------------------------------------------------------------------
    private void onEating() throws EventException {
        //если не на месте еды двигаемся к еде
        if (distance(location, eatingDrawWell.pos) > SuperHerder.EPS) {
            // Each step toward the well costs a turn, and the claim on the well is kept meanwhile.
            log("EATING: go to " + eatingDrawWell.pos);
            throw new EventException(EventKind.ACTION_MOVE_TO, findStep(location, eatingDrawWell.pos));
        }
        //если родится, то рожаем
        if (E > M * .8f) {
            log("EATING: born " + getParams());
            throw new EventException(EventKind.ACTION_BORN, getParams());
        }
        //если колодес не может кормить, то прекращаем жрать его
        float canEat = eatingDrawWell.getCell().count / eatingDrawWell.owners.size();
        // A sole owner never leaves. With other owners, it leaves when its share cannot fill the
        // gap to M within C_steps_to_born turns. Example: M 5, E 2, 2 owners, count 3: a share of
        // 1.5 against a need of 1, so it stays.
        if (eatingDrawWell.owners.size() > 1 && canEat < (M - E) / C_steps_to_born) {
            herder.lockWrite();
            eatingDrawWell.owners.remove(this);
            herder.unlockWrite();
            herder.addEatingDrawWells(false);
            eatingDrawWell = null;
            state = PigletState.SURVIVE;
            log("EATING: bad eating condition -> SURVIVE");
            return;
        }
        //иначе жрем сколько влезет
        log("EATING: eat " + (M - E) + "/" + canEat);
        // Asks for the smaller of its share and its missing energy.
        throw new EventException(EventKind.ACTION_EAT, Math.min(canEat, M - E));
    }
    //--------------------------------------------------------------------------------------------------
    private void onFeeding() throws EventException {
        //если не на месте кормления двигаемся к месту кормления
        if (distance(location, feedingTarget) > SuperHerder.EPS) {
            log("FEEDING: go to " + feedingTarget);
            throw new EventException(EventKind.ACTION_MOVE_TO, findStep(location, feedingTarget));
        }
        //если родится, то рожаем
        if (E > M * .8f) {
            log("FEEDING: born " + getParams());
            throw new EventException(EventKind.ACTION_BORN, getParams());
        }
        //если нет пищи на тек. клетке или нет смысла там ждать, то прекращаем кормиться
        float count = pointInfo.getCount(this);
        float growth = pointInfo.getGrowthRate(this);
        // Gives up on an empty cell. While the herd is growing, it also gives up on a cell that
        // cannot lift energy to 80% of M even with three turns of growth.
        if (count < SuperHerder.EPS || (isGrowingPeriod() && count + growth * 3 < M * .8f - E) ) {
            log("FEEDING: nothing to eat -> EXPLORE");
            state = PigletState.EXPLORE;
            return;
        }
        //иначе жрем сколько влезет
        log("FEEDING: eat " + (M - E));
        throw new EventException(EventKind.ACTION_EAT, M - E);
    }
    //--------------------------------------------------------------------------------------------------
    private boolean tryNoToSurvive = false;
    private void onSurvive() throws EventException {
        //на первой попытке переключаемся в EXPLORE
        if (!tryNoToSurvive) {
            tryNoToSurvive = true;
            log("SURVIVE: try to explore -> EXPLORE");
            state = PigletState.EXPLORE;
            return;
        } else {
            tryNoToSurvive = false;
        }
        //если есть энергия, то ничего не делаем
        if (E > M * C_crit) {
            // Above the critical reserve, the piglet stays idle and returns no action.
            log("SURVIVE: has energy");
            return;
        }
        //иначе едим до нормы
        float count = pointInfo.getCount(this);
        // Tops energy up to C_norm of M no matter what count is; count is only logged. Example: M
        // 5, E 0.7: asks for 0.8 - 0.7 = 0.1.
        float wantToEat = M * C_norm - E;
        log("SURVIVE: eat " + wantToEat + " / " + count);
        throw new EventException(EventKind.ACTION_EAT, wantToEat);
    }
    //--------------------------------------------------------------------------------------------------
    private void onAttack() throws EventException {
        // Searched again because the ATTACK state may have been set in an earlier turn.
        Location enemy = findClosestEnemy();
        float dist = enemy != null ? distance(location, enemy) : SuperHerder.INF;
        //если нашли противника и он в зоне нашей атаки, то бьем
        if (enemy != null && dist < S + SuperHerder.EPS) {
            //если мы в центре атаки, то аттакуем его
            if (dist < SuperHerder.EPS) {
                // On the enemy's own cell the piglet attacks directly; within S cells it moves and
                // attacks in one action.
                log("ATTACK: attack at " + enemy);
                throw new EventException(EventKind.ACTION_ATTACK, enemy);
            } else {
                log("ATTACK: move&attack at " + enemy);
                throw new EventException(EventKind.ACTION_MOVE_ATTACK, enemy);
            }
        }
        log("ATTACK: enemy position lost -> EXPLORE");
        // The sighting is too old or out of reach, so exploring resumes in the same turn.
        state = PigletState.EXPLORE;
    }
    //--------------------------------------------------------------------------------------------------
    private boolean isGrowingPeriod() {
        // True while fewer than C_growth_barrier piglets are registered.
        return herder.piglets.size() < C_growth_barrier;
    }
    //--------------------------------------------------------------------------------------------------
    private DrawWell findClosestDrawWell() {
        // The read lock is held for the whole scan, so owners sizes are read under it.
        herder.lockRead();
        DrawWell found = null;
        float minWeight = SuperHerder.INF;
        for (DrawWell dw : herder.drawWells) {
            GladeCell cell = dw.getCell();
            // Skips wells whose food plus C_steps_to_born turns of growth, shared with one more
            // owner, falls short of the per-turn need. Example: M 5, E 2 needs 1; count 1, growth
            // 0.5, one owner: (1 + 1.5) / 2 = 1.25, so the well is kept.
            if ((cell.count + cell.growth * C_steps_to_born) / (dw.owners.size() + 1) < (M - E) / C_steps_to_born)  //проверка - не съедим ли мы и другим не оставим
                continue;
            float dist = distance(location, dw.pos);
            // Wells farther than six cells in Chebyshev distance are ignored.
            if (dist > 6f)
                continue;
            // Lower is better: distance minus the food bonus shared by current owners and us.
            float weight = dist - (cell.count + cell.growth * C_growt_weight) * C_energy_weight / (dw.owners.size() + 1);
            // Example: distance 3, count 2, growth 0.4, one owner: 3 - (2 + 2) × 0.05 / 2 = 2.9.
            if (weight < minWeight) {
                minWeight = weight;
                found = dw;
            }
        }
        herder.unlockRead();
        return found;
    }
    //--------------------------------------------------------------------------------------------------
    private boolean checkDistanceConstraints(Location next) {
        float dist = distance(location, next);
        // Turns needed at up to S cells per turn. Example: S 3, distance 7: 3 turns.
        float turnCount = (float) Math.ceil(dist / S);
        float E_at_next = E - dist * .01f - turnCount * .001f * M;  //проверка - не окочуримся ли мы по пути и не доберемся ли до куда шли от голода
        // Energy on arrival must exceed 0.1% of M per turn left after arriving, plus the C_crit
        // reserve. Example: M 5, E 2, distance 7, S 3, turn 100: 2 - 0.07 - 0.015 = 1.915 against
        // 97 × 0.005 + 0.775 = 1.26, so true.
        return E_at_next > (herder.MAX_TURNS - herder.getTurn() - turnCount) * M * .001f + M * C_crit;
    }
    //--------------------------------------------------------------------------------------------------
    private Location findClosestUnexploredCell() {
        // Once set, this flag ends every later search; only Herder.init clears it.
        if (herder.everythingExplored)
            return null;

        herder.lockRead();
        Location found = null;
        float minDist = SuperHerder.INF;
        boolean hasUnexploredColumnt = false;
        for (int i = 0; i < herder.glade.length; i++) {
            // Columns already flagged as fully explored are skipped.
            if (!herder.exploredColumn[i]) {
                hasUnexploredColumnt = true;
                boolean hasUnexplored = false;
                for (int j = 0; j < herder.glade[i].length; j++) {
                    if (!herder.glade[i][j].explored)
                        hasUnexplored = true;
                    // A cell reserved this turn is skipped but still keeps its column open.
                    if (!herder.glade[i][j].explored && herder.glade[i][j].shouldBeExplored != herder.getTurn()) {
                        Location curPos = new Location(i, j);
                        float dist = distance(location, curPos);
                        if (dist < minDist) {
                            found = curPos;
                            minDist = dist;
                        }
                    }
                }
                // The read lock is released before the write lock is taken, because a
                // ReentrantReadWriteLock reader cannot upgrade to a writer and would block.
                if (!hasUnexplored) {
                    herder.unlockRead();
                    herder.lockWrite();
                    herder.exploredColumn[i] = true;
                    herder.unlockWrite();
                    herder.lockRead();
                }
            }
        }
        herder.unlockRead();

        // Reserves the chosen cell for this turn so other piglets pick different ones.
        if (found != null) {
            herder.lockWrite();
            herder.glade[found.getX()][found.getY()].shouldBeExplored = herder.getTurn();
            herder.unlockWrite();
        }

        // Set only when every column was already flagged at the moment it was checked. It
        // therefore lags one search behind the marking of the last column.
        if (!hasUnexploredColumnt) {
            herder.lockWrite();
            herder.everythingExplored = true;
            herder.unlockWrite();
        }

        return found;
    }
    //--------------------------------------------------------------------------------------------------
    private static final int[] EXPLORE_DELTA = new int[]{0, 1, -1, 2, -2, 3, -3};  //смотрим блиэайщие 3 блока в том порядке чтобы 3х3 умещалось в зону радиуса 1 блок
    /**
     * Scores the 3×3 block around each of the 49 centres within three cells of the piglet by
     * counting cells that are unexplored and not reserved this turn, then returns the best centre.
     * The first three EXPLORE_DELTA entries, 0, 1 and -1, serve as the block offsets.
     */
    private Location findExploreStep() {
        herder.lockRead();
        final int VARIATION_LENGTH = 3;
        int max = 0;
        Location best = null;
        for (int ED_i : EXPLORE_DELTA)
            for (int ED_j : EXPLORE_DELTA) {
                int unexplored = 0;
                for (int di = 0; di < VARIATION_LENGTH; di++)
                    for (int dj = 0; dj < VARIATION_LENGTH; dj++) {
                        int x = normalizeX(location.getX() + ED_i + EXPLORE_DELTA[di]);
                        int y = normalizeY(location.getY() + ED_j + EXPLORE_DELTA[dj]);
                        if (!herder.glade[x][y].explored && herder.glade[x][y].shouldBeExplored != herder.getTurn())
                            unexplored++;
                    }
                // Ties are broken at random with chance 0.2 so piglets spread out instead of all
                // picking the first candidate; a block with nothing unexplored is never picked.
                if (max < unexplored || max > 0 && max == unexplored && Util.frnd() < 0.2f) {
                    max = unexplored;
                    best = new Location(normalizeX(location.getX() + ED_i), normalizeY(location.getY() + ED_j));
                }
            }

        herder.unlockRead();

        if (best != null) {
            //пробуем отметить, что мы постараемся исследовать окружающие клетки
            herder.lockWrite();
            // All nine cells of the block are reserved for this turn, so searches by other piglets
            // this turn skip them.
            for (int di = 0; di < VARIATION_LENGTH; di++)
                for (int dj = 0; dj < VARIATION_LENGTH; dj++) {
                    int x = normalizeX(best.getX() + EXPLORE_DELTA[di]);
                    int y = normalizeY(best.getY() + EXPLORE_DELTA[dj]);
                    herder.glade[x][y].shouldBeExplored = herder.getTurn();
                }
            herder.unlockWrite();
        }

        return best;
    }
    //--------------------------------------------------------------------------------------------------
    private Location findClosestEnemy() {
        if (herder.totalMass < C_fight_barrier) //пока общая масса стада мала, не воюем
            return null;

        herder.lockRead();
        //поиск ближайшего противника в окрестности до 3 клеток, замеченного не раньше прошлого хода
        float minDist = SuperHerder.INF;
        Location found = null;
        // Scans the 49 cells within three cells on each axis. The comparison is strict, so among
        // equal distances the first one found wins.
        for (int ED_i : EXPLORE_DELTA)
            for (int ED_j : EXPLORE_DELTA) {
                int x = normalizeX(location.getX() + ED_i);
                int y = normalizeY(location.getY() + ED_j);
                Location pos = new Location(x, y);
                float dist = distance(location, pos);
                if (herder.glade[x][y].enemy >= herder.getTurn() - C_enemy_history && dist < minDist) {
                    minDist = dist;
                    found = pos;
                }
            }

        herder.unlockRead();

        return found;
    }
    //--------------------------------------------------------------------------------------------------
    private static final int[] FEEDING_DELTA = new int[]{0, 1, -1, 2, -2, 3, -3, 4, -4, 5, -5, 6, -6};
    /**
     * Scans the 13×13 square within six cells for cells without growth and returns the one with
     * the most food above the threshold; cells with growth are left to findClosestDrawWell.
     */
    private Location findClosestFeeding() {
        herder.lockRead();
        Location best = null;
        // While the herd is small, only a cell whose food reaches birth energy, as FEEDING asks.
        float maxCount = isGrowingPeriod() ? Math.max(SuperHerder.EPS, M * .8f - E) : SuperHerder.EPS;

        for (int FD_i : FEEDING_DELTA)
            for (int FD_j : FEEDING_DELTA) {
                int x = normalizeX(location.getX() + FD_i);
                int y = normalizeY(location.getY() + FD_j);
                GladeCell cell = herder.glade[x][y];
                // The threshold rises to each cell found, and ties keep the earlier cell. Example:
                // M 5, E 1 while growing: the threshold is 3, so a cell with 3.5 qualifies.
                if (cell.count > maxCount && cell.growth < SuperHerder.EPS) {
                    maxCount = cell.count;
                    best = new Location(x, y);
                }
            }

        herder.unlockRead();

        return best;
    }
    //--------------------------------------------------------------------------------------------------
    private boolean isCreated = false;
    //---------------
    @Override
    public BeingParams getParams() {
        // Before this piglet's own birth event, and while the herd is small, children get mass M0
        // and speed S0; otherwise they get 1.2 times this piglet's mass.
        if (!isCreated || isGrowingPeriod())
            return new BeingParams(M0, S0);
        else
            return new BeingParams(M * 1.2f, S0);
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    public void reinit(UserGameInfo userGameInfo) {
        super.reinit(userGameInfo);
    }
    //---------------
    //общий пастух на всех поросят!
    private static final Herder herder = new Herder();
    @Override
    protected SuperHerder getHerder() {
        return herder;
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    public void processEvent(BeingInterface bi, Event event) {
        super.processEvent(bi, event);
        switch (event.kind()) {
            // Birth parameters are now applied, so getParams may enlarge offspring once the herd
            // passes the growth barrier.
            case BEING_BORN: isCreated = true; break;
            case BEING_DEAD:
                //пока ничего не делаем
                break;
        }
    }
    //--------------------------------------------------------------------------------------------------
    public void log(String s) {
        // Logging stays silent until the first makeTurn stores the interface.
        if (beingInterface != null) {
            beingInterface.log(this, s);
        }
    }
    //--------------------------------------------------------------------------------------------------
}
/*&&&
 * Поросенок. Конечный автомат поведения особи, использующий общие данные пастуха.
 */
//--------------------------------------------------------------------------------------------------
