/*
 * Per-cell map state: explored flag, turn claimed for exploring, found well.
 */
package velmemex.alpha;

class WorldCell {
    public boolean explored;
    public int toBeExplored;
    public DrawWell drawWell;
}
