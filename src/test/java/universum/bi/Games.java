package universum.bi;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plays games through the stand-in engine's start and reads what it printed. */
class Games {
    static String play(String... args) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Engine.main(args);
        } finally {
            System.setOut(stdout);
        }
        return printed.toString();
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
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(being) + pattern).matcher(printed);
        return m.find() ? m.group(1) : "0";
    }
}
