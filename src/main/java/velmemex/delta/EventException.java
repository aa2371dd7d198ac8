/*
 * Carries a game Event out of a decision method as an exception; the no-argument form carries
 * null.
 */
package velmemex.delta;

import universum.bi.Event;
import universum.bi.EventKind;

class EventException extends Exception {
    public final Event event;

    EventException(EventKind kind, Object arg) {
        this.event = new Event(kind, arg);
    }

    public EventException() {
        this.event = null;
    }
}
