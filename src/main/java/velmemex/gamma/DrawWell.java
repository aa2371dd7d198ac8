/*
 * Records a glade cell whose food grows, together with the piglets currently eating there. Wells
 * are ordered by x and then y, so a TreeSet keeps one well per location. getCell looks the cell up
 * in the herder's shared grid on each call, so it shows the latest observation.
 */
package velmemex.gamma;

import java.util.TreeSet;

import universum.bi.Location;

//--------------------------------------------------------------------------------------------------
public class DrawWell implements Comparable<DrawWell> {
    //--------------------------------------------------------------------------------------------------
    public Location pos;
    public final SuperHerder herder;
    /**
     * Piglets eating at this well, ordered by ID. Its size divides the well's food among them.
     */
    public final TreeSet<SuperPiglet> owners = new TreeSet<SuperPiglet>();

    //---------------
    public DrawWell(Location pos, SuperHerder herder) {
        this.pos = pos;
        this.herder = herder;
    }
    //---------------
    public GladeCell getCell() {
        return herder.gladeCellAt(pos);
    }
    //---------------
    @Override
    public int compareTo(DrawWell o) {
        int x_cmp = Float.compare(pos.getX(), o.pos.getX());
        if (x_cmp != 0)
            return x_cmp;
        return Float.compare(pos.getY(), o.pos.getY());
    }
    //---------------
}
/*&&&
 * Класс колодез - сам для себя и используется как ключ в TreeSet
 */
//--------------------------------------------------------------------------------------------------
