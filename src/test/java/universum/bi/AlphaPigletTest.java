/*
 * Checks the alpha Piglet three ways. A full game is read back from its printed result line. Four
 * piglets born on one cell of a foodless world must spread to four different cells in one turn. A
 * herd must still eat after one of its beings dies partway through a round.
 */
package universum.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import velmemex.alpha.Piglet;

public class AlphaPigletTest {
    private static final String ALPHA = "velmemex.alpha.Piglet";

    @Test
    public void pigletsBreedAtDrawWellsAndFeedTheHungry() throws Exception {
        // The arguments are world size, turns, seed and class; the seed 1 fixes the world's layout
        // for every run.
        String printed = Games.play("10", "400", "1", ALPHA);
        // Piglets eat and breed only on a DRAWWELL order.
        assertTrue(Games.carriedOut(printed, ALPHA, EventKind.ACTION_EAT) > 0);
        assertTrue(Games.carriedOut(printed, ALPHA, EventKind.ACTION_BORN) > 0);
        // A class starts with five beings, so more than 150 alive after 400 turns means births far
        // outnumbered deaths.
        assertTrue(Games.alive(printed, ALPHA) > 150);
        assertTrue(Games.carriedOut(printed, ALPHA, EventKind.ACTION_GIVE) > 0);
    }

    @Test
    public void pigletsExploringFromOneCellHeadForDifferentTargets() throws Exception {
        Engine engine = Games.bare(30, Piglet.class);
        Piglet[] piglets = new Piglet[4];
        for (int i = 0; i < piglets.length; i++)
            piglets[i] = Games.born(engine, new Piglet(), 15, 15);
        engine.turn();
        Set<Location> targets = new HashSet<Location>();
        for (Piglet p : piglets)
            targets.add(engine.getLocation(p));
        // Location compares by value, so the set reaches four only if no two piglets share a cell.
        assertEquals(piglets.length, targets.size());
    }

    @Test
    public void theHerdStillFindsWellsAfterAPigletDiesMidRound() throws Exception {
        assertTrue(Games.eatsAfterADeathMidRound(Piglet.class) > 0);
    }
}
