package universum.bi;

/**
 * Stand-in for the game engine's API, which this repository lacks: what a being may ask of the
 * world.
 */
public interface BeingInterface {
    PointInfo getPointInfo(Being b);

    /** The 8 cells around the being. */
    PointInfo[] getNeighbourInfo(Being b);

    Location getLocation(Being b);

    float getEnergy(Being b);

    /** The mass M of the being with that id. */
    float getMass(Being b, Integer id);

    Integer getId(Being b);

    float distance(Location a, Location b);

    void log(Being b, String s);
}
