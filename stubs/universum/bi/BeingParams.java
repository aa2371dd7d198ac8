package universum.bi;

/**
 * Stand-in for the game engine's API, which this repository lacks: a being's mass M (the most
 * energy it holds) and step S (the farthest it moves in a turn).
 */
public class BeingParams {
    public final float M;
    public final float S;

    public BeingParams(float M, float S) {
        this.M = M;
        this.S = S;
    }

    @Override
    public String toString() {
        return "(M=" + M + ", S=" + S + ")";
    }
}
