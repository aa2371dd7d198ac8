package universum.util;

import java.util.Random;

/**
 * Stand-in for the game engine's API, which this repository lacks: the game's random numbers,
 * seeded by the engine.
 */
public class Util {
    public static final Random RANDOM = new Random();

    /** A random float in [0, 1). */
    public static float frnd() {
        return RANDOM.nextFloat();
    }
}
