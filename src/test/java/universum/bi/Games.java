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

    static int alive(String printed, String being) {
        return number(printed, being, ": (\\d+) alive");
    }

    private static int number(String printed, String being, String pattern) {
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(being) + pattern).matcher(printed);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }
}
