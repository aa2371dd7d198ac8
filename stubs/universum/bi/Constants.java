package universum.bi;

/**
 * Stand-in for the game engine's API, which this repository lacks: the size of the world, set by
 * the engine.
 */
public class Constants {
    static int width, height;

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }
}
