/*
 * Holds a food cell's growth rate, last seen count, location and assigned piglets; compareTo sorts
 * by descending growth, so wells of equal growth count as duplicates in a TreeSet.
 */
package velmemex.alpha;

import java.util.TreeSet;

import universum.bi.Location;

class DrawWell implements Comparable<DrawWell> {

    public float growth;
    public float lastCount;
    public Location pos;

    public final TreeSet<Piglet> owner = new TreeSet<Piglet>();

    public DrawWell(float growth, float lastCount, Location pos) {
        this.growth = growth;
        this.lastCount = lastCount;
        this.pos = pos;
    }

    @Override
    public int compareTo(DrawWell o) {
        if (growth > o.growth) return -1;
        if (growth < o.growth) return 1;
        return 0;
    }

}
