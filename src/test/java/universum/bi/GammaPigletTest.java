/*
 * Checks the gamma Piglet's logged decisions and its attacks on alpha piglets. It also checks that
 * the herd rests once it sees the whole world, leaves a poor cell, reaches a well across the
 * wrapping corner and still feeds after a mid-round death.
 */
package universum.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import velmemex.gamma.Piglet;

public class GammaPigletTest {
    private static final String GAMMA = "velmemex.gamma.Piglet";

    @Test
    public void decisionsReachTheLog() throws Exception {
        String printed = Games.play("10", "200", "1", GAMMA);
        assertTrue(printed.matches("(?s).*EXPLORE: eat at \\(\\d+, \\d+\\) -> EATING.*"));
        // The parameters print through BeingParams.toString, so a child with mass 5 and step 3
        // logs exactly this text.
        assertTrue(printed.contains("EATING: born (M=5.0, S=3.0)"));
        assertTrue(Games.alive(printed, GAMMA) > Engine.START_BEINGS);
    }

    @Test
    public void aHeavyHerdAttacksAnotherClass() throws Exception {
        String printed = Games.play("20", "200", "1", GAMMA, "velmemex.alpha.Piglet");
        assertTrue(printed.contains("ATTACK: move&attack at"));
        assertTrue(Games.attacks(printed, GAMMA) > 0);
    }

    @Test
    public void pigletsRestOnceTheWorldIsExplored() throws Exception {
        assertEquals(0, Games.movesOnceAllIsSeen(Piglet.class));
    }

    @Test
    public void aPigletMovesOnFromTooPoorAFeedingCell() throws Exception {
        assertEquals(1, Games.movesFromAPoorCell(Piglet.class));
    }

    @Test
    public void aPigletSeesAWellAcrossTheCorner() throws Exception {
        Engine engine = Games.bare(10, Piglet.class);
        Games.well(engine, 9, 0);
        Piglet piglet = Games.born(engine, new Piglet(), 0, 9);
        engine.turn();
        // On the 10-wide torus, (0, 9) and (9, 0) differ by 1 on each axis after wrapping, so the
        // well is one Chebyshev step away and the piglet is expected on it after one turn.
        assertEquals(new Location(9, 0), engine.getLocation(piglet));
    }

    @Test
    public void theHerdStillFindsWellsAfterAPigletDiesMidRound() throws Exception {
        assertTrue(Games.eatsAfterADeathMidRound(Piglet.class) > 0);
    }
}
