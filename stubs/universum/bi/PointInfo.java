package universum.bi;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's API, which this repository lacks: what a being sees of one cell,
 * read from the engine's world when asked.
 */
public class PointInfo {
    private final Engine engine;
    private final Location location;

    PointInfo(Engine engine, Location location) {
        this.engine = engine;
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public float getGrowthRate(Being b) {
        return engine.growth[location.getX()][location.getY()];
    }

    public float getCount(Being b) {
        return engine.count[location.getX()][location.getY()];
    }

    public float getMaxCount(Being b) {
        return engine.maxCount[location.getX()][location.getY()];
    }

    /** Adds the ids of the beings on this cell to ids, or to a new list when it is null. */
    public List<Integer> getEntities(Being b, List<Integer> ids) {
        if (ids == null)
            ids = new ArrayList<Integer>();
        for (Engine.Body body : engine.at(location.getX(), location.getY()))
            ids.add(body.id);
        return ids;
    }
}
