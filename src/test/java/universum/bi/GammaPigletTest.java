package universum.bi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GammaPigletTest {
    private static final String GAMMA = "velmemex.gamma.Piglet";

    @Test
    public void decisionsReachTheLog() throws Exception {
        String printed = Games.play("10", "200", "1", GAMMA);
        assertTrue(printed.matches("(?s).*EXPLORE: eat at \\(\\d+, \\d+\\) -> EATING.*"));
        assertTrue(printed.contains("EATING: born (M=5.0, S=3.0)"));
        assertTrue(Games.alive(printed, GAMMA) > Engine.START_BEINGS);
    }

    @Test
    public void aHeavyHerdAttacksAnotherClass() throws Exception {
        String printed = Games.play("20", "200", "1", GAMMA, "velmemex.alpha.Piglet");
        assertTrue(printed.contains("ATTACK: move&attack at"));
        assertTrue(Games.attacks(printed, GAMMA) > 0);
    }
}
