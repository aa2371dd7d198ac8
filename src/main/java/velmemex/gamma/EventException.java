package velmemex.gamma;

import universum.bi.Event;
import universum.bi.EventKind;

//--------------------------------------------------------------------------------------------------
class EventException extends Exception {
    //--------------------------------------------------------------------------------------------------
    public final Event event;

    /**
     * Wraps an action so a state handler can end the turn at once; makeTurn catches it and returns
     * the wrapped event.
     */
    EventException(EventKind kind, Object arg) {
        event = new Event(kind, arg);
    }
    //---------------
}
/*&&&
Вспомогательное исключение, которое порождают другие методы, а метод makeTurn ловит его и преобразует в возвращаемый из makeTurn объект
 */
//--------------------------------------------------------------------------------------------------
