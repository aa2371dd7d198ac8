package universum.bi;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plays games through the stand-in engine's start and reads what it printed. */
class Games {
    interface Play {
        void run() throws Exception;
    }

    /**
     * Bad arguments make Engine.main call System.exit(2), which ends the test run rather than
     * throwing.
     */
    static String play(String... args) throws Exception {
        return printed(() -> Engine.main(args));
    }

    /**
     * System.out is put back even when the play throws, so later tests print normally.
     */
    static String printed(Play play) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            play.run();
        } finally {
            System.setOut(stdout);
        }
        return printed.toString();
    }

    /** A world with no food, the class reinited on it. */
    static Engine bare(int size, Class<? extends Being> kind) throws Exception {
        Engine engine = new Engine(size, 1);
        // Seed 1 still lays out maxCount, but with growth and count zeroed no cell ever holds
        // food.
        for (float[] column : engine.growth)
            Arrays.fill(column, 0);
        for (float[] column : engine.count)
            Arrays.fill(column, 0);
        // Engine.born never calls reinit, so the class is reinited here once, as Engine.add does.
        kind.getDeclaredConstructor().newInstance().reinit(new UserGameInfo(GameKind.SINGLE));
        return engine;
    }

    /** A cell that regrows 0.5 a turn up to 10. */
    static void well(Engine engine, int x, int y) {
        engine.growth[x][y] = 0.5f;
        // The well starts full at 10.
        engine.count[x][y] = engine.maxCount[x][y] = 10;
    }

    static <B extends Being> B born(Engine engine, B being, int x, int y) {
        // Each being starts with energy 2.5.
        engine.born(being, being.getParams(), x, y, 2.5f);
        return being;
    }

    /**
     * The host asks all but the last of the class's beings for their turn, and the first of them
     * dies before the round ends.
     */
    static void dieMidRound(Engine engine) {
        // bodies is a LinkedHashMap, so this list is in birth order. It needs at least two beings:
        // with one, no being is asked for its turn.
        List<Engine.Body> herd = new ArrayList<Engine.Body>(engine.bodies.values());
        for (Engine.Body body : herd.subList(0, herd.size() - 1))
            body.being.makeTurn(engine);
        engine.die(herd.get(0));
    }

    /** Eats after 30 turns of three beings 3 cells from a well, one of which died mid-round. */
    static int eatsAfterADeathMidRound(Class<? extends Being> kind) throws Exception {
        // The beings stand at a Chebyshev distance of 3 from the well.
        Engine engine = bare(20, kind);
        well(engine, 10, 10);
        for (int i = 0; i < 3; i++)
            born(engine, kind.getDeclaredConstructor().newInstance(), 10, 13);
        dieMidRound(engine);
        for (int i = 0; i < 30; i++)
            engine.turn();
        return carriedOut(engine, kind, EventKind.ACTION_EAT);
    }

    /** Moves in a turn of beings on every third cell of a 10x10 world: between them they see all of it. */
    static int movesOnceAllIsSeen(Class<? extends Being> kind) throws Exception {
        Engine engine = bare(10, kind);
        // x and y take 0, 3, 6 and 9, which makes 16 beings. Each one sees its 8 neighbours; the
        // ones at 9 see 8, 9 and 0 across the wrap, so every cell of the 10x10 world is seen.
        for (int x = 0; x < 10; x += 3)
            for (int y = 0; y < 10; y += 3)
                born(engine, kind.getDeclaredConstructor().newInstance(), x, y);
        engine.turn();
        return carriedOut(engine, kind, EventKind.ACTION_MOVE_TO);
    }

    /** Moves in a turn of a being with energy 2 of 5 on a cell that holds 1 food and never regrows. */
    static int movesFromAPoorCell(Class<? extends Being> kind) throws Exception {
        Engine engine = bare(30, kind);
        // Growth stays 0, so the single unit of food never comes back once eaten.
        engine.count[15][15] = engine.maxCount[15][15] = 1;
        Being being = kind.getDeclaredConstructor().newInstance();
        engine.born(being, being.getParams(), 15, 15, 2);
        engine.turn();
        return carriedOut(engine, kind, EventKind.ACTION_MOVE_TO);
    }

    static int carriedOut(Engine engine, Class<? extends Being> kind, EventKind action) {
        // The class needs at least one being born in this engine; otherwise done has no entry for
        // it and this throws.
        return engine.done.get(kind).getOrDefault(action, 0);
    }

    /** How many times the class carried out the action, from the result line. */
    static int carriedOut(String printed, String being, EventKind action) {
        return number(printed, being, ": .*\\b" + action + "=(\\d+)");
    }

    /** ACTION_ATTACK and ACTION_MOVE_ATTACK together. */
    static int attacks(String printed, String being) {
        return carriedOut(printed, being, EventKind.ACTION_ATTACK)
            + carriedOut(printed, being, EventKind.ACTION_MOVE_ATTACK);
    }

    static int alive(String printed, String being) {
        return number(printed, being, ": (\\d+) alive");
    }

    static float totalMass(String printed, String being) {
        return Float.parseFloat(field(printed, being, ": .* total mass ([0-9.]+)"));
    }

    private static int number(String printed, String being, String pattern) {
        return Integer.parseInt(field(printed, being, pattern));
    }

    private static String field(String printed, String being, String pattern) {
        // The line start is anchored and the class name quoted, so its dots are literal. Log lines
        // begin with a turn number and never match. With no match the field reads "0".
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(being) + pattern).matcher(printed);
        return m.find() ? m.group(1) : "0";
    }
}
