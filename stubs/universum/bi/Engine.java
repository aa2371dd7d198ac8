package universum.bi;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import universum.util.Util;

/**
 * Stand-in for the game engine, which this repository lacks: a plain engine that plays the named
 * being classes on a torus world made from a seed, and prints what each class carried out.
 */
public class Engine implements BeingInterface {
    static final String USAGE =
        "usage: java -cp target/classes universum.bi.Engine <size, at least 10> <turns> <seed> <being class>...";
    static final int START_BEINGS = 5;

    /** A being as the engine sees it. */
    static class Body {
        final Being being;
        final Integer id;
        final float M, S;
        float energy;
        int x, y;

        Body(Being being, Integer id, BeingParams params, int x, int y, float energy) {
            this.being = being;
            this.id = id;
            this.M = params.M;
            this.S = params.S;
            this.x = x;
            this.y = y;
            this.energy = energy;
        }
    }

    final int width, height;
    final float[][] count, growth, maxCount;
    final Map<Being, Body> bodies = new LinkedHashMap<Being, Body>();
    final Map<Integer, Body> byId = new LinkedHashMap<Integer, Body>();
    /** The living beings on each cell. */
    final List<List<Body>> cells = new ArrayList<List<Body>>();
    /** The actions carried out, by being class. */
    final Map<Class<?>, Map<EventKind, Integer>> done = new LinkedHashMap<Class<?>, Map<EventKind, Integer>>();
    int turn, lastId;

    /**
     * Makes the world: one cell in twenty regrows food each turn up to a maximum, one in twenty holds
     * food that does not regrow, the rest are empty.
     */
    Engine(int size, long seed) {
        width = height = Constants.width = Constants.height = size;
        Util.RANDOM.setSeed(seed);
        count = new float[size][size];
        growth = new float[size][size];
        maxCount = new float[size][size];
        for (int i = 0; i < size * size; i++)
            cells.add(new ArrayList<Body>());
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++) {
                float r = Util.frnd();
                if (r < 0.05f) {
                    growth[x][y] = 0.1f + 0.5f * Util.frnd();
                    maxCount[x][y] = 5 + 20 * Util.frnd();
                    count[x][y] = maxCount[x][y] / 2;
                } else if (r < 0.1f) {
                    count[x][y] = maxCount[x][y] = 1 + 9 * Util.frnd();
                }
            }
    }

    /**
     * Reinits the class through one instance, prints the being's name and owner, then places a few
     * beings of it on random cells.
     */
    void add(Class<? extends Being> kind, GameKind gameKind) throws ReflectiveOperationException {
        Being first = kind.getDeclaredConstructor().newInstance();
        first.reinit(new UserGameInfo(gameKind));
        System.out.println(kind.getName() + " plays \"" + first.getName() + "\" of \""
            + first.getOwnerName() + "\"");
        for (int i = 0; i < START_BEINGS; i++) {
            Being being = kind.getDeclaredConstructor().newInstance();
            BeingParams params = being.getParams();
            born(being, params, Util.RANDOM.nextInt(width), Util.RANDOM.nextInt(height), params.M / 2);
        }
    }

    void born(Being being, BeingParams params, int x, int y, float energy) {
        Body body = new Body(being, ++lastId, params, x, y, energy);
        bodies.put(being, body);
        byId.put(body.id, body);
        at(x, y).add(body);
        done.computeIfAbsent(being.getClass(), kind -> new EnumMap<EventKind, Integer>(EventKind.class));
        being.processEvent(this, new Event(EventKind.BEING_BORN, params));
    }

    /**
     * Asks every living being for its action, then carries the actions out, takes the upkeep,
     * removes the beings with no energy left and regrows the cells.
     */
    void turn() throws ReflectiveOperationException {
        turn++;
        List<Body> living = new ArrayList<Body>(bodies.values());
        List<Event> actions = new ArrayList<Event>();
        for (Body body : living)
            actions.add(body.being.makeTurn(this));
        for (int i = 0; i < living.size(); i++)
            if (actions.get(i) != null && carryOut(living.get(i), actions.get(i)))
                done.get(living.get(i).being.getClass()).merge(actions.get(i).kind(), 1, Integer::sum);
        for (Body body : living) {
            body.energy -= 0.001f * body.M;
            if (body.energy <= 0)
                die(body);
        }
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                count[x][y] = Math.min(maxCount[x][y], count[x][y] + growth[x][y]);
    }

    void die(Body body) {
        bodies.remove(body.being);
        byId.remove(body.id);
        at(body.x, body.y).remove(body);
        body.being.processEvent(this, new Event(EventKind.BEING_DEAD, null));
    }

    /** Returns whether the action took effect. */
    private boolean carryOut(Body body, Event action) throws ReflectiveOperationException {
        switch (action.kind()) {
            case ACTION_MOVE_TO:
                return move(body, (Location) action.param());
            case ACTION_EAT: {
                float amount = Math.min(((Number) action.param()).floatValue(),
                    Math.min(count[body.x][body.y], body.M - body.energy));
                if (amount <= 0)
                    return false;
                count[body.x][body.y] -= amount;
                body.energy += amount;
                return true;
            }
            case ACTION_BORN: {
                BeingParams params = (BeingParams) action.param();
                body.energy /= 2;
                born(body.being.getClass().getDeclaredConstructor().newInstance(), params, body.x, body.y,
                    Math.min(body.energy, params.M));
                return true;
            }
            case ACTION_GIVE: {
                Body to = bodies.get(action.target);
                if (to == null)
                    return false;
                float amount = Math.min(((Number) action.param()).floatValue(),
                    Math.min(body.energy, to.M - to.energy));
                if (amount <= 0)
                    return false;
                body.energy -= amount;
                to.energy += amount;
                return true;
            }
            case ACTION_MOVE_ATTACK:
                if (!move(body, (Location) action.param()))
                    return false;
                // and attacks there
            case ACTION_ATTACK:
                // Takes energy from the beings of other classes on this cell until the attacker is
                // full.
                for (Body other : at(body.x, body.y))
                    if (other.being.getClass() != body.being.getClass()) {
                        float amount = Math.max(0, Math.min(other.energy, body.M - body.energy));
                        other.energy -= amount;
                        body.energy += amount;
                    }
                return true;
            default:
                return false;
        }
    }

    /** Moves to a cell within S, wrapped onto the board, for 0.01 energy per cell. */
    private boolean move(Body body, Location to) {
        if (to == null)
            return false;
        Location target = new Location(Math.floorMod(to.getX(), width), Math.floorMod(to.getY(), height));
        float d = distance(new Location(body.x, body.y), target);
        if (d > body.S + 1e-5f)
            return false;
        at(body.x, body.y).remove(body);
        body.x = target.getX();
        body.y = target.getY();
        at(body.x, body.y).add(body);
        body.energy -= 0.01f * d;
        return true;
    }

    List<Body> at(int x, int y) {
        return cells.get(x * height + y);
    }

    @Override
    public PointInfo getPointInfo(Being b) {
        return new PointInfo(this, getLocation(b));
    }

    @Override
    public PointInfo[] getNeighbourInfo(Being b) {
        Body body = bodies.get(b);
        PointInfo[] around = new PointInfo[8];
        int i = 0;
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                if (dx != 0 || dy != 0)
                    around[i++] = new PointInfo(this,
                        new Location(Math.floorMod(body.x + dx, width), Math.floorMod(body.y + dy, height)));
        return around;
    }

    @Override
    public Location getLocation(Being b) {
        Body body = bodies.get(b);
        return new Location(body.x, body.y);
    }

    @Override
    public float getEnergy(Being b) {
        return bodies.get(b).energy;
    }

    @Override
    public float getMass(Being b, Integer id) {
        return byId.get(id).M;
    }

    @Override
    public Integer getId(Being b) {
        return bodies.get(b).id;
    }

    /** The Chebyshev distance on the torus. */
    @Override
    public float distance(Location a, Location b) {
        int dx = Math.floorMod(a.getX() - b.getX(), width);
        int dy = Math.floorMod(a.getY() - b.getY(), height);
        return Math.max(Math.min(dx, width - dx), Math.min(dy, height - dy));
    }

    @Override
    public void log(Being b, String s) {
        System.out.println(turn + " #" + bodies.get(b).id + " " + s);
    }

    /** Prints, for each class, its living beings, their total mass and the actions carried out. */
    void printResult() {
        for (Map.Entry<Class<?>, Map<EventKind, Integer>> e : done.entrySet()) {
            int alive = 0;
            float mass = 0;
            for (Body body : bodies.values())
                if (body.being.getClass() == e.getKey()) {
                    alive++;
                    mass += body.M;
                }
            System.out.println(e.getKey().getName() + ": " + alive + " alive, total mass " + mass
                + ", carried out " + e.getValue());
        }
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        int size, turns;
        long seed;
        List<Class<? extends Being>> kinds = new ArrayList<Class<? extends Being>>();
        try {
            size = Integer.parseInt(args[0]);
            turns = Integer.parseInt(args[1]);
            seed = Long.parseLong(args[2]);
            for (int i = 3; i < args.length; i++)
                kinds.add(Class.forName(args[i]).asSubclass(Being.class));
            if (size < 10 || kinds.isEmpty())
                throw new IllegalArgumentException("a size under 10 or no being class");
        } catch (ClassNotFoundException | RuntimeException e) {
            System.err.println(USAGE);
            System.err.println(e);
            System.exit(2);
            return;
        }
        Engine engine = new Engine(size, seed);
        for (Class<? extends Being> kind : kinds)
            engine.add(kind, kinds.size() == 1 ? GameKind.SINGLE : GameKind.MULTI);
        for (int i = 0; i < turns; i++)
            engine.turn();
        engine.printResult();
    }
}
