/*
 * States of the per-turn decision automaton each piglet runs in makeTurn.
 */
package velmemex.delta;

enum PigletState {
	EXPLORE,
	EATING,
	FEEDING,
	SURVIVE,
	ATTACK
}
