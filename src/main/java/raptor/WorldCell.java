/*
 * Per-cell map entry: growth, exploration marks, and the claiming creature.
 */
package raptor;

import universum.bi.Being;

public class WorldCell {
    public float growth = 0.0f;
    public boolean explored = false;
    public int toBeExplored = 0;
    public Being owner = null;
}
