package universum.bi;

/**
 * Stand-in for the game engine's API, which this repository lacks: one being class alone, or
 * several.
 */
public enum GameKind {
    SINGLE,
    MULTI
}
