/*
 * Checks the delta Piglet: its logged state changes and feeding in a lone game, and attacks only
 * when another class shares the world. It also checks that spread piglets make no moves once they
 * see the whole world, and that a piglet makes exactly one move away from a cell holding one unit
 * of food that never regrows.
 */
package universum.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import velmemex.delta.Piglet;

public class DeltaPigletTest {
    private static final String DELTA = "velmemex.delta.Piglet";

    @Test
    public void pigletsEatBreedAndLogTheirDecisions() throws Exception {
        String printed = Games.play("10", "200", "1", DELTA);
        assertTrue(printed.contains("EXPLORE: x1_3 -> EATING"));
        assertTrue(printed.contains("EATING: x2_2 : z1"));
        assertTrue(Games.carriedOut(printed, DELTA, EventKind.ACTION_EAT) > 0);
        assertTrue(Games.alive(printed, DELTA) > Engine.START_BEINGS);
        // Alone, the herd sees no enemy however heavy it grows.
        assertEquals(0, Games.attacks(printed, DELTA));
    }

    @Test
    public void aHeavyHerdAttacksAnotherClass() throws Exception {
        // Adding raptor.Raptor to a size-20 world gives the herd another class on the board to
        // attack.
        String printed = Games.play("20", "200", "1", DELTA, "raptor.Raptor");
        assertTrue(Games.attacks(printed, DELTA) > 0);
    }

    @Test
    public void pigletsRestOnceTheWorldIsExplored() throws Exception {
        assertEquals(0, Games.movesOnceAllIsSeen(Piglet.class));
    }

    @Test
    public void aPigletMovesOnFromTooPoorAFeedingCell() throws Exception {
        assertEquals(1, Games.movesFromAPoorCell(Piglet.class));
    }
}
