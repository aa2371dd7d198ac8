package universum.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import velmemex.alpha.Piglet;

public class AlphaPigletTest {
    private static final String ALPHA = "velmemex.alpha.Piglet";

    @Test
    public void pigletsBreedAtDrawWellsAndFeedTheHungry() throws Exception {
        String printed = Games.play("10", "400", "1", ALPHA);
        // Piglets eat and breed only on a DRAWWELL order.
        assertTrue(Games.carriedOut(printed, ALPHA, EventKind.ACTION_EAT) > 0);
        assertTrue(Games.carriedOut(printed, ALPHA, EventKind.ACTION_BORN) > 0);
        assertTrue(Games.alive(printed, ALPHA) > 150);
        assertTrue(Games.carriedOut(printed, ALPHA, EventKind.ACTION_GIVE) > 0);
    }

    @Test
    public void pigletsExploringFromOneCellHeadForDifferentTargets() throws Exception {
        Engine engine = new Engine(30, 1);
        for (float[] column : engine.growth)
            Arrays.fill(column, 0);
        for (float[] column : engine.count)
            Arrays.fill(column, 0);
        new Piglet().reinit(new UserGameInfo(GameKind.SINGLE));
        Piglet[] piglets = new Piglet[4];
        for (int i = 0; i < piglets.length; i++) {
            piglets[i] = new Piglet();
            engine.born(piglets[i], piglets[i].getParams(), 15, 15, 2.5f);
        }
        engine.turn();
        Set<Location> targets = new HashSet<Location>();
        for (Piglet p : piglets)
            targets.add(engine.getLocation(p));
        assertEquals(piglets.length, targets.size());
    }
}
