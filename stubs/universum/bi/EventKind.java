package universum.bi;

/**
 * Stand-in for the game engine's API, which this repository lacks: what an event tells or asks
 * for.
 */
public enum EventKind {
    BEING_BORN,
    BEING_DEAD,
    ACTION_MOVE_TO,
    ACTION_EAT,
    ACTION_BORN,
    ACTION_GIVE,
    ACTION_ATTACK,
    ACTION_MOVE_ATTACK
}
