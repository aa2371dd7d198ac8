package universum.bi;

/**
 * Stand-in for the game engine's API, which this repository lacks: a being's strategy. The engine
 * calls reinit once per class, tells each being BEING_BORN and BEING_DEAD and asks makeTurn every
 * turn.
 */
public interface Being {
    Event makeTurn(BeingInterface bi);

    void processEvent(BeingInterface bi, Event e);

    String getName();

    String getOwnerName();

    void reinit(UserGameInfo info);

    BeingParams getParams();
}
