package universum.bi;

/**
 * Stand-in for the game engine's API, which this repository lacks: what reinit is told of the
 * game.
 */
public class UserGameInfo {
    public final GameKind kind;

    UserGameInfo(GameKind kind) {
        this.kind = kind;
    }
}
