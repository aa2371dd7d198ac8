/*
 * Checks the raptor strategy in a size-20 game and that two identical games print identically. It
 * also checks that turns still log after a raptor dies mid-round, and that a newcomer can eat on a
 * dead raptor's cell.
 */
package universum.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import raptor.Raptor;

public class RaptorTest {
    private static final String RAPTOR = "raptor.Raptor";

    @Test
    public void raptorsMoveEatAndBreed() throws Exception {
        String printed = Games.play("20", "100", "1", RAPTOR);
        assertTrue(Games.carriedOut(printed, RAPTOR, EventKind.ACTION_MOVE_TO) > 0);
        assertTrue(Games.carriedOut(printed, RAPTOR, EventKind.ACTION_EAT) > 0);
        // Each carried-out born action adds one living being and the five starters make up the
        // rest, so this equality holds only if no raptor died.
        assertEquals(Games.alive(printed, RAPTOR) - Engine.START_BEINGS,
            Games.carriedOut(printed, RAPTOR, EventKind.ACTION_BORN));
        // Past CREATURE_THRESHOLD raptors, children are heavier than M0.
        assertTrue(Games.totalMass(printed, RAPTOR) / Games.alive(printed, RAPTOR) > 5.0f);
    }

    @Test
    public void theSameGameTwicePlaysTheSame() throws Exception {
        // Both games reseed Util.RANDOM with 1 and build the same world, so the whole printed text
        // must match.
        assertEquals(Games.play("20", "50", "1", RAPTOR), Games.play("20", "50", "1", RAPTOR));
    }

    @Test
    public void turnsGoOnAfterARaptorDiesMidRound() throws Exception {
        Engine engine = Games.bare(20, Raptor.class);
        for (int i = 0; i < 3; i++)
            Games.born(engine, new Raptor(), 10, 10);
        Games.dieMidRound(engine);
        // The first raptor to act in a turn logs each raptor's info.
        assertTrue(Games.printed(() -> {
            engine.turn();
            engine.turn();
        }).contains("info="));
    }

    @Test
    public void aDeadRaptorsCellIsFreeToEat() throws Exception {
        Engine engine = Games.bare(20, Raptor.class);
        Games.well(engine, 5, 5);
        Raptor first = Games.born(engine, new Raptor(), 5, 5);
        engine.turn();
        engine.die(engine.bodies.get(first));
        Games.born(engine, new Raptor(), 5, 5);
        engine.turn();
        // One eat is expected from each of the two raptors; the class's count in engine.done
        // survives the first raptor's death.
        assertEquals(2, Games.carriedOut(engine, Raptor.class, EventKind.ACTION_EAT));
    }
}
