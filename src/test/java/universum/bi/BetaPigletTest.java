/*
 * Plays the beta Piglet alone on a ten-by-ten world for up to 50 turns. It passes once any piglet
 * that starts a turn in GOBBLE state on a growing cell ends that turn with more energy.
 */
package universum.bi;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import velmemex.beta.Piglet;

public class BetaPigletTest {

    @Test
    public void pigletsGobbleAtTheirWellsOnceTheMapIsExplored() throws Exception {
        Engine engine = new Engine(10, 1);
        engine.add(Piglet.class, GameKind.SINGLE);
        boolean ateAtWell = false;
        for (int turn = 0; turn < 50 && !ateAtWell; turn++) {
            // A piglet in GOBBLE on a growing cell has reached its well; only eating raises energy.
            Map<Engine.Body, Float> atWell = new HashMap<Engine.Body, Float>();
            // Energy is read before turn() because turn() also charges upkeep and move costs, so a
            // rise means eating outweighed them.
            for (Engine.Body body : engine.bodies.values())
                if (((Piglet) body.being).getState() == Piglet.State.GOBBLE && engine.growth[body.x][body.y] > 0)
                    atWell.put(body, body.energy);
            engine.turn();
            for (Map.Entry<Engine.Body, Float> e : atWell.entrySet())
                ateAtWell |= e.getKey().energy > e.getValue();
        }
        assertTrue(ateAtWell);
    }
}
