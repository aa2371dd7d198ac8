package universum.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaptorTest {
    private static final String RAPTOR = "raptor.Raptor";

    @Test
    public void raptorsMoveEatAndBreed() throws Exception {
        String printed = Games.play("20", "100", "1", RAPTOR);
        assertTrue(Games.carriedOut(printed, RAPTOR, EventKind.ACTION_MOVE_TO) > 0);
        assertTrue(Games.carriedOut(printed, RAPTOR, EventKind.ACTION_EAT) > 0);
        assertEquals(Games.alive(printed, RAPTOR) - Engine.START_BEINGS,
            Games.carriedOut(printed, RAPTOR, EventKind.ACTION_BORN));
        // Past CREATURE_THRESHOLD raptors, children are heavier than M0.
        assertTrue(Games.totalMass(printed, RAPTOR) / Games.alive(printed, RAPTOR) > 5.0f);
    }
}
