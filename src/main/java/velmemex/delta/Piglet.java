/*
 * Decides each piglet's move per turn with a five-state automaton (explore, eat at a draw well,
 * feed on a cell, survive, attack). makeTurn refreshes energy, location and cell info, then
 * evaluates the current state: a guard either switches state and loops, or calls an action method.
 * Each action method throws an EventException, and makeTurn returns that exception's Event as the
 * move. Every piglet uses the one static Herder, whose glade, draw wells and explored flags are
 * read and marked under its read/write locks. Cells claimed with the current turn are skipped by
 * other piglets' searches, so explorers spread out. The thresholds scale with M and with the
 * number of turns remaining.
 */
package velmemex.delta;

import velmemex.gamma.DrawWell;
import velmemex.gamma.GladeCell;
import velmemex.gamma.SuperHerder;
import velmemex.gamma.SuperPiglet;

import universum.bi.BeingInterface;
import universum.bi.BeingParams;
import universum.bi.Event;
import universum.bi.EventKind;
import universum.bi.Location;
import universum.bi.PointInfo;
import universum.bi.UserGameInfo;
import universum.util.Util;

public class Piglet extends SuperPiglet {
	public static final float
	M0 = 5, // начальное значение M
	S0 = 3, // начальное значение S
	C_crit = 0.155f, // граничное значение расхода энергии за ход, определяющее критическое состояние
	C_norm = 0.16f, // граничное значение расхода энергии за ход, определяющее нормальное состояние
	C_growt_weight = 5, // значение для учета роста количества еды в точке
	C_energy_weight = 0.05f, // значение для учета энергии в показе привлекательности цели
	C_steps_to_born = 3f, // число шагов, достаточное для набора нужного количества энергии для размножения
	C_max_steps_to_dw = 2f; // число шагов, максимальное для похода к колодцу
	/**
	 * C_growth_barrier is the herd size below which the herd counts as growing. C_fight_barrier is
	 * the total herd mass needed before enemies are looked for. An enemy mark stays valid for
	 * C_enemy_history turns back.
	 */
	public static final int
	C_growth_barrier=30,
	C_fight_barrier=1000,
	C_enemy_history=1;

	/**
	 * Persists across turns, so a piglet resumes in whatever state its last move left it; new
	 * piglets start exploring.
	 */
	private PigletState state = PigletState.EXPLORE;

	/*
	 * state variables that gets updated at the beginning of a move
	 */
	private float energy;
	private Location location;
	private PointInfo pointInfo;
	private BeingInterface beingInterface;
	/**
	 * The target set by the last guard that found one (a well, feeding cell, explore block or
	 * enemy); the move and attack actions, and the arrival check in EATING and FEEDING, read it.
	 */
	private Location foundDestination;

	public Event makeTurn(BeingInterface bi) {
		herder.updateTurn(bi);

		beingInterface = bi;

		energy = bi.getEnergy(this);
		location = bi.getLocation(this);
		pointInfo = bi.getPointInfo(this);

		// Lets several state changes happen within one turn; the cap stops the loop if states keep
		// switching, and the turn then returns null.
		int MAX_STEPS = 100;
		for (int step = 0; step < MAX_STEPS; step++) {
			PigletState prevState = state;
			try {
				switch (state) {
				case EXPLORE:
					if (isEnemyNear()) {             // x1_1
						log("EXPLORE: x1_1 -> ATTACK");
						state = PigletState.ATTACK;
					} else if (canGiveBirth()) {     // x1_2
						log("EXPLORE: x1_2 : z1");
						throwBorn();
					} else if (tryStartEatingDrawWell()) {         // x1_3
						log("EXPLORE: x1_3 -> EATING");
						state = PigletState.EATING;
					} else if (hasFeedingCell()) {   // x1_4
						log("EXPLORE: x1_4 -> FEEDING");
						state = PigletState.FEEDING;
					} else if (isEnergyLow()) {      // x1_5
						log("EXPLORE: x1_5 -> SURVIVE");
						state = PigletState.SURVIVE;
					} else if (canExploreStep() ||   // x1_6
							canExploreUnexplored()) {// x1_7
						log("EXPLORE: x1_6 | x1_7 : z2");
						moveTowardDestination();
					} else {
						log("EXPLORE: otherwise -> SURVIVE");
						state = PigletState.SURVIVE;
					}
					break;

				case EATING:
					// Walks to the well first; once there, the piglet breeds, leaves a crowded
					// well, or eats.
					if (isFarFromDestination()) { // x2_1
						log("EATING: x2_1 : z2");
						moveTowardDestination();
					} else {
						if (isWellFed()) {           // x2_2
							log("EATING: x2_2 : z1");
							throwBorn();
						} else if (shouldLeaveDrawWell()) { // x2_3
							log("EATING: x2_3 -> SURVIVE");
							state = PigletState.SURVIVE;
						} else {
							log("EATING: otherwise : z3");
							eatAvailable();
						}
					}
					break;

				case FEEDING:
					if (isFarFromDestination()) {   // x2_1
						log("FEEDING: x2_1 : z2");
						moveTowardDestination();
					} else {
						if (isWellFed()) { // x2_2
							log("FEEDING: x2_2 : z1");
							throwBorn();
						} else if (shouldRelocate()) { // x3_1
							log("FEEDING: x3_1 -> EXPLORE");
							state = PigletState.EXPLORE; 
						} else {
							log("FEEDING: otherwise : z3");
							eatAvailable();
						}
					}
					break;

				case SURVIVE: // Если решил не выживать, выходит. Дальше есть если голодный, спинится если сытый.
					// Because the flag flips on each visit, a piglet entering SURVIVE from EXPLORE
					// first bounces back to EXPLORE; if EXPLORE sends it here again in the same
					// turn, it stays to rest or eat.
					if (toggleTryNotToSurvive()) { // x4_1 - переключить
						log("SURVIVE: x4_1 -> EXPLORE");
						state = PigletState.EXPLORE;
					} else if (hasMinEnergy()) {   // x4_2
						log("SURVIVE: x4_2 : z4");
						doNothing();
					} else {                       // если не наелся то ест
						log("SURVIVE: otherwise : z5");
						eatToSurvive();
					}
					break;

				case ATTACK: // Если принял решение атаковать, то или приближаться или атаковать, но если дождался вокруг никого нет, то эксплорит
					if (isEnemyOnSameCell()) {
						log("ATTACK: x5_2 : z7");
						attack();
					} else if (isEnemyAtDistance()) {
						log("ATTACK: x5_1 : z6");
						moveToAttack();
					} else {
						log("ATTACK: otherwise -> EXPLORE");
						state = PigletState.EXPLORE;
					}
					break;
				}
			} catch (EventException event) {
				return event.event;
			}

			if (state == prevState) { // Управление было возвращено тому же элементу автомата 
				break;
			}
		}

		return null;
	}

	/**
	 * With no enemy found, including while herd mass is under C_fight_barrier, the distance is INF
	 * and the answer is false.
	 */
	private boolean isEnemyNear() {
		Location enemyPos = findClosestEnemy();

		float enemyDist = enemyPos != null ? distance(location, enemyPos) : SuperHerder.INF;
		return enemyDist < S + SuperHerder.EPS;
	}

	/**
	 * Breeds from EXPLORE only while some piglet eats at a draw well and energy exceeds 0.8·M, and
	 * only if 0.001·M per remaining turn exceeds 0.145 of energy. E.g. M 5, energy 4.5, 200 turns
	 * left: 1.0 > 0.6525, so it breeds; with 100 turns left 0.5 < 0.6525, so it doesn't.
	 */
	private boolean canGiveBirth() {
		if (herder.hasEatingDrawWells() && energy > 0.8f * M) {
			if ((herder.MAX_TURNS - herder.getTurn()) * M * 0.001f > energy * 0.14500001f) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The well this piglet is registered at; while non-null, eatAvailable caps eating at an equal
	 * share of the well's food.
	 */
	private DrawWell eatingDrawWell;

	/**
	 * Points the piglet at the best acceptable well, registers it as an owner under the write lock
	 * and bumps the herder's eating count; with no well found, nothing changes.
	 */
	private boolean tryStartEatingDrawWell() {
		DrawWell drawWell = findClosestDrawWell();
		if (drawWell == null) {
			return false;
		}

		eatingDrawWell = drawWell;
		foundDestination = drawWell.pos;

		herder.lockWrite();
		{
			drawWell.owners.add(this);
			herder.addEatingDrawWells(true);
		}
		herder.unlockWrite();

		return true;
	}

	private boolean hasFeedingCell() {
		Location next = findClosestFeeding();

		if (next != null) {
			foundDestination = next;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when energy above the critical floor C_crit·M can't cover 0.001·M for each remaining
	 * turn. E.g. M 5, energy 1.5, 200 turns left: 1.5 − 0.775 = 0.725 < 1.0, so the piglet goes to
	 * SURVIVE.
	 */
	private boolean isEnergyLow() {
		return energy - C_crit * M < 0.001f * M * (herder.MAX_TURNS - herder.getTurn());
	}

	private boolean canExploreStep() {
		foundDestination = findExploreStep();
		return foundDestination != null;
	}

	private boolean canExploreUnexplored() {
		foundDestination = findClosestUnexploredCell();
		return foundDestination != null && checkDistanceConstraints(foundDestination);
	}

	/**
	 * Arrival is judged within EPS; foundDestination comes from the guard that entered EATING or
	 * FEEDING.
	 */
	private boolean isFarFromDestination() {
		return distance(location, foundDestination) > SuperHerder.EPS;
	}

	private boolean isWellFed() {
		return energy > 0.8f * M;
	}

	/**
	 * Only a shared well can be left, when its per-owner share is below (M −
	 * energy)/C_steps_to_born. The piglet then deregisters and decrements the eating count. E.g.
	 * count 6, two owners, M 5, energy 2: share 3 ≥ 1, so it stays.
	 */
	private boolean shouldLeaveDrawWell() {
		float canEat = eatingDrawWell.getCell().count / eatingDrawWell.owners.size();
		if (eatingDrawWell.owners.size() > 1 && canEat < (M - energy) / C_steps_to_born) {
			herder.lockWrite();
			{
				eatingDrawWell.owners.remove(this);
			}
			herder.unlockWrite();

			herder.addEatingDrawWells(false);

			eatingDrawWell = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Leaves an empty cell. While the herd grows, it also leaves a cell whose food plus three
	 * turns of growth falls short of 0.8·M − energy. E.g. M 5, energy 1, count 1, growth 0.5: 2.5
	 * < 3, so it relocates.
	 */
	private boolean shouldRelocate() {
		float count = pointInfo.getCount(this), growth = pointInfo.getGrowthRate(this);
		return count < SuperHerder.EPS || (isGrowingPeriod() && count + growth * 3 < 0.8f * M - energy);
	}

	private boolean tryNotToSurvive = false;

	private boolean toggleTryNotToSurvive() {
		return tryNotToSurvive = !tryNotToSurvive;
	}

	private boolean hasMinEnergy() {
		return energy > C_crit * M;
	}

	/**
	 * Both enemy checks re-find the closest enemy into foundDestination for the attack actions:
	 * within EPS counts as the same cell, farther but within S counts as at distance.
	 */
	private boolean isEnemyAtDistance() {
		foundDestination = findClosestEnemy();
		float dist = foundDestination != null ? distance(location, foundDestination) : SuperHerder.INF;
		return foundDestination != null && dist < S + SuperHerder.EPS && dist > SuperHerder.EPS;
	}

	private boolean isEnemyOnSameCell() {
		foundDestination = findClosestEnemy();

		float dist = foundDestination != null ? distance(location, foundDestination) : SuperHerder.INF;
		return foundDestination != null && dist < S + SuperHerder.EPS && dist < SuperHerder.EPS;

	}

	/**
	 * Breeds using getParams for the child's parameters.
	 */
	private void throwBorn() throws EventException {
		throw new EventException(EventKind.ACTION_BORN, getParams());
	}

	private void moveTowardDestination() throws EventException {
		throw new EventException(EventKind.ACTION_MOVE_TO, findStep(location, foundDestination));
	}

	/**
	 * Asks for enough to reach M; at a draw well this is capped by the owner's share, e.g. count 4
	 * with two owners caps it at 2.
	 */
	private void eatAvailable() throws EventException {
		if (eatingDrawWell == null) {
			throw new EventException(EventKind.ACTION_EAT, M - energy);
		} else {
			float canEat = eatingDrawWell.getCell().count / eatingDrawWell.owners.size();

			throw new EventException(EventKind.ACTION_EAT, Math.min(canEat, M - energy));
		}
	}

	private void doNothing() throws EventException {
		throw new EventException();
	}

	/**
	 * Eats only up to C_norm·M, just above the critical C_crit·M; e.g. M 5 and energy 0.5 asks for
	 * 0.3.
	 */
	private void eatToSurvive() throws EventException {
		float neededToEat = C_norm * M - energy;
		throw new EventException(EventKind.ACTION_EAT, neededToEat);
	}

	private void moveToAttack() throws EventException {
		throw new EventException(EventKind.ACTION_MOVE_ATTACK, foundDestination);
	}

	private void attack() throws EventException {
		throw new EventException(EventKind.ACTION_ATTACK, foundDestination);
	}

	private boolean isGrowingPeriod() {
		return herder.piglets.size() < C_growth_barrier;
	}

	/**
	 * Under the read lock, skips two kinds of well: those whose food plus C_steps_to_born turns of
	 * growth, split among current owners plus this piglet, falls below (M −
	 * energy)/C_steps_to_born, and those farther than C_max_steps_to_dw·S0. It then returns the
	 * well with the lowest weight. E.g. M 5, energy 2 needs 1: count 2, growth 0.5 and one owner
	 * give (2 + 1.5)/2 = 1.75, so the well is accepted.
	 */
	private DrawWell findClosestDrawWell() {
		herder.lockRead();

		DrawWell found = null;
		float minWeight = SuperHerder.INF;
		for (DrawWell dw : herder.drawWells) {
			GladeCell cell = dw.getCell();
			if (((cell.count + C_steps_to_born * cell.growth) / (dw.owners.size() + 1) < (M - energy) / C_steps_to_born)) {
				continue;
			}

			float dist = distance(location, dw.pos);
			if (dist > C_max_steps_to_dw * S0) { 
				continue;
			}

			// Lower weight is better: nearer and richer wells win; dividing by the owners and this
			// piglet favours uncrowded wells.
			float weight = dist - C_energy_weight * (cell.count + cell.growth * C_growt_weight) / (dw.owners.size() + 1);
			if (weight < minWeight) {
				minWeight = weight;
				found = dw;
			}
		}

		herder.unlockRead();
		return found;
	}

	/**
	 * Arrival energy is energy minus 0.01 per unit of distance and 0.001·M for each of
	 * ceil(dist/S) turns. It must still cover 0.001·M for each turn left after arriving plus
	 * C_crit·M. E.g. dist 6, S 3, M 5, energy 3, 100 turns left: 2.93 > 1.265, so it passes.
	 */
	private boolean checkDistanceConstraints(Location next) { // Проверка что дойду и не надо будет метаться
		float dist = distance(location, next);
		float turnCount = (float) Math.ceil(dist / S);
		float energyAtNext = energy - dist * 0.01f - turnCount * 0.001f * M;
		return energyAtNext > (herder.MAX_TURNS - herder.getTurn() - turnCount) * M * 0.001f + C_crit * M;
	}

	/**
	 * Scans the columns not yet marked explored for the nearest cell that is unexplored and
	 * unclaimed this turn. The chosen cell is claimed for the current turn so other piglets skip
	 * it. Once no column remains, everythingExplored ends later calls at once.
	 */
	private Location findClosestUnexploredCell() {
		if (herder.everythingExplored) {
			return null;
		}

		herder.lockRead();

		Location found = null;
		float minDist = SuperHerder.INF;

		boolean hasUnexploredColumnt = false;

		for (int i = 0; i < herder.glade.length; i++) {
			if (!herder.exploredColumn[i]) {
				hasUnexploredColumnt = true;
				boolean hasUnexplored = false;

				for (int j = 0; j < herder.glade[i].length; j++) {
					if (!herder.glade[i][j].explored) {
						hasUnexplored = true;
					}

					if (!herder.glade[i][j].explored && herder.glade[i][j].shouldBeExplored != herder.getTurn()) {
						Location curPos = new Location(i, j);

						float dist = distance(location, curPos);
						if (dist < minDist) {
							found = curPos;
							minDist = dist;
						}
					}
				}

				// The fully explored column is marked, so later scans drop it.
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

		if (found != null) {
			herder.lockWrite();
			herder.glade[found.getX()][found.getY()].shouldBeExplored = herder.getTurn();
			herder.unlockWrite();
		}

		if (!hasUnexploredColumnt) {
			herder.lockWrite();
			herder.everythingExplored = true;
			herder.unlockWrite();
		}

		return found;
	}

	/**
	 * Offsets 0, ±1, ±2, ±3 span a 7×7 neighbourhood; the first three entries also form the 3×3
	 * block around a candidate centre.
	 */
	private static final int[] EXPLORE_DELTA = { 0, 1,-1, 2,-2, 3,-3 };


	/**
	 * Scores each centre within three cells by the unexplored, unclaimed cells in its 3×3 block,
	 * picks the highest, then claims the whole block for this turn under the write lock. E.g. a
	 * block with 9 such cells beats one with 5.
	 */
	private Location findExploreStep() {
		herder.lockRead();

		int VARIATION_LENGTH = 3;
		int max = 0;
		Location best = null;

		for (int ED_i : EXPLORE_DELTA) {
			for (int ED_j : EXPLORE_DELTA) {
				int unexplored = 0;
				for (int di = 0; di < VARIATION_LENGTH; di++) {
					for (int dj = 0; dj < VARIATION_LENGTH; dj++) {
						int x = normalizeX(location.getX()+ED_i+EXPLORE_DELTA[di]);
						int y = normalizeY(location.getY()+ED_j+EXPLORE_DELTA[dj]);

						if (!herder.glade[x][y].explored && herder.glade[x][y].shouldBeExplored != herder.getTurn()) {
							unexplored++;
						}
					}
				}

				// Ties replace the current best with probability 0.2 to vary exploration
				// direction; a block with nothing unexplored is never picked.
				if (max < unexplored || (max > 0 && max == unexplored && Util.frnd() < 0.2f)) {
					max = unexplored;
					best = new Location(normalizeX(location.getX() + ED_i), normalizeY(location.getY() + ED_j));
				}
			}
		}

		herder.unlockRead();

		if (best != null) {
			herder.lockWrite();

			for (int di = 0; di < VARIATION_LENGTH; di++) {
				for (int dj = 0; dj < VARIATION_LENGTH; dj++) {
					int x = normalizeX(best.getX() + EXPLORE_DELTA[di]);
					int y = normalizeY(best.getY() + EXPLORE_DELTA[dj]);

					herder.glade[x][y].shouldBeExplored = herder.getTurn();
				}
			}

			herder.unlockWrite();
		}

		return best;
	}

	/**
	 * Returns null until herd mass reaches C_fight_barrier. Otherwise it returns the nearest of
	 * the 49 cells within three on each axis whose enemy mark is at least the current turn minus
	 * C_enemy_history; ties keep the first found.
	 */
	private Location findClosestEnemy() {
		if (herder.totalMass < C_fight_barrier) {
			return null;
		}

		herder.lockRead();

		float minDist = SuperHerder.INF;
		Location found = null;

		for (int ED_i : EXPLORE_DELTA) {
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
		}

		herder.unlockRead();
		return found;
	}

	/**
	 * Offsets up to ±6, a 13×13 neighbourhood for feeding search.
	 */
	private static final int[] FEEDING_DELTA = { 0, 1,-1, 2,-2, 3,-3, 4,-4, 5,-5, 6,-6};


	/**
	 * Picks the cell with the most food among non-growing cells (growth below EPS), counting only
	 * cells above the maxCount floor; strict comparison keeps the first found on ties.
	 */
	private Location findClosestFeeding() {
		herder.lockRead();

		Location best = null;
		// While the herd is small, only a cell whose food reaches birth energy, as shouldRelocate
		// asks.
		float maxCount = isGrowingPeriod() ? Math.max(SuperHerder.EPS, 0.8f * M - energy) : SuperHerder.EPS;

		for (int FD_i : FEEDING_DELTA) {
			for (int FD_j : FEEDING_DELTA) {
				int x = normalizeX(location.getX() + FD_i);
				int y = normalizeY(location.getY() + FD_j);

				GladeCell cell = herder.glade[x][y];
				if (cell.count > maxCount && cell.growth < SuperHerder.EPS) {
					maxCount = cell.count;
					best = new Location(x, y);
				}
			}
		}

		herder.unlockRead();
		return best;
	}

	private boolean isCreated = false;

	/**
	 * While the herd is still growing, or before this piglet has seen its BEING_BORN event, it
	 * requests M0 and S0. Otherwise it asks for 1.2·M, e.g. 6 when M is 5.
	 */
	public BeingParams getParams() {
		if (isCreated && !isGrowingPeriod()) {
			return new BeingParams(M * 1.2f, S0);			
		} else
			return new BeingParams(M0, S0);
	}

	@Override
	public void reinit(UserGameInfo userGameInfo) {
		super.reinit(userGameInfo);
	}

	/**
	 * A single herder for all Piglet instances; getHerder hands it to the superclass.
	 */
	private static final Herder herder = new Herder();

	@Override
	protected SuperHerder getHerder() {
		return herder;
	}

	/**
	 * Отвечаем когда события говорят о том что этот поросенок создан.
	 */
	@Override
	public void processEvent(BeingInterface bi, Event event) {
		super.processEvent(bi, event);

		switch (event.kind()) {
		case BEING_BORN:
			isCreated = true;
			break;
		default:
			break;
		}
	}

	/*
	 * log func (it call beingInterface.log)
	 */
	public void log(String s) {
		if (ID > 30) return;

		// Nothing is logged before the first makeTurn, which sets beingInterface.
		if (beingInterface != null) {
			beingInterface.log(this, "("+energy+"/"+M+") " + s);
		}
	}
}
