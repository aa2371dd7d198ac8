package universum.bi;

/**
 * Stand-in for the game engine's API, which this repository lacks: an event told to a being, or
 * the action a being returns from makeTurn. The target is the being an ACTION_GIVE gives to.
 */
public class Event {
    private final EventKind kind;
    private final Object param;
    final Being target;

    public Event(EventKind kind, Object param) {
        this(kind, param, null);
    }

    public Event(EventKind kind, Object param, Being target) {
        this.kind = kind;
        this.param = param;
        this.target = target;
    }

    public EventKind kind() {
        return kind;
    }

    public Object param() {
        return param;
    }
}
