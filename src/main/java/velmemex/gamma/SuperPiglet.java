/*
 * Base behaviour shared by piglets: mass M and step size S come from the birth parameters, a
 * piglet registers with the shared herder on birth and leaves it on death, and piglets are ordered
 * by game ID so they can live in TreeSets. It also supplies geometry for a wrap-around field.
 * distance measures Chebyshev distance to the nearest copy of the target, and findStep moves at
 * most S cells per axis toward that copy.
 */
package velmemex.gamma;

import universum.bi.Being;
import universum.bi.BeingInterface;
import universum.bi.BeingParams;
import universum.bi.Constants;
import universum.bi.Event;
import universum.bi.Location;
import universum.bi.UserGameInfo;

//--------------------------------------------------------------------------------------------------
public abstract class SuperPiglet implements Being, Comparable<SuperPiglet> {
    //--------------------------------------------------------------------------------------------------
    protected float M;
    protected float S;
    //---------------
    public Integer ID;
    protected DrawWell ownedWell;
    //---------------
    public float getM() { return M; }
    //---------------
    abstract protected SuperHerder getHerder();
    //---------------
    @Override
    public String getName() {
        return "Piglet";
    }
    //---------------
    @Override
    public String getOwnerName() {
        return "herdsman";
    }
    //--------------------------------------------------------------------------------------------------
    private static final float[] search_dx = new float[]{0, 1, 0, 1, 0, -1, -1, 1, -1};
    private static final float[] search_dy = new float[]{0, 0, 1, 1, -1, 0, -1, -1, 1};
    //---------------
    //находим расстояние с учетом тора
    public static float distance(Location from, Location to) {
        assert (SuperPiglet.search_dx.length == SuperPiglet.search_dy.length);
        float x0 = from.getX();
        float y0 = from.getY();
        float x1 = to.getX();
        float y1 = to.getY();
        float minDistance = SuperHerder.INF;
        for (int i = 0; i < SuperPiglet.search_dx.length; i++) {
            float x = x1 + Constants.getWidth() * SuperPiglet.search_dx[i];
            float y = y1 + Constants.getHeight() * SuperPiglet.search_dy[i];
            // Chebyshev distance, so a diagonal move counts as one cell. Example on a field 10
            // wide: from x 1 to x 9, the copy at 9 - 10 = -1 gives 2 instead of 8.
            float dist = Math.max(Math.abs(x - x0), Math.abs(y - y0));
            minDistance = Math.min(minDistance, dist);
        }
        return minDistance;
    }
    //---------------
    //находим ближайщую доступную клетку, учитывая что целяя может быть через правый край
    public Location findStep(Location from, Location to) {
        float dist = distance(from, to);
        // Null when the piglet is already on the target.
        if (dist < SuperHerder.EPS)
            return null;
        // Within one step the target itself is returned as given.
        if (dist < S + SuperHerder.EPS)
            return to;

        float x0 = from.getX();
        float y0 = from.getY();
        float x1 = to.getX();
        float y1 = to.getY();
        int minIndex = -1;

        float minDistance = SuperHerder.INF;
        for (int i = 0; i < SuperPiglet.search_dx.length; i++) {
            float x = x1 + Constants.getWidth() * SuperPiglet.search_dx[i];
            float y = y1 + Constants.getHeight() * SuperPiglet.search_dy[i];
            dist = Math.max(Math.abs(x - x0), Math.abs(y - y0));
            if (dist < minDistance) {
                minDistance = dist;
                minIndex = i;
            }
        }
        assert minIndex != -1;
        x1 = x1 + Constants.getWidth() * SuperPiglet.search_dx[minIndex];
        y1 = y1 + Constants.getHeight() * SuperPiglet.search_dy[minIndex];
        // Each axis is clamped to S separately, so the move stays diagonal until one axis is
        // closed. Example with S 3: an offset of (5, -1) becomes (3, -1).
        float x_ar = x1 - x0;
        float y_ar = y1 - y0;
            if (Math.abs(x_ar) > S)
                x_ar = S * Math.signum(x_ar);
            if (Math.abs(y_ar) > S)
                y_ar = S * Math.signum(y_ar);
        return new Location(from.getX() + (int)x_ar, from.getY() + (int)y_ar);
    }
    //---------------
    @Override
    public void processEvent(BeingInterface bi, Event event) {
        switch (event.kind()) {
            case BEING_BORN:
                // Birth parameters fix this piglet's mass and speed. Registering adds it to the
                // herder's piglets and known IDs, so its own ID is not taken for an enemy.
                BeingParams bp = (BeingParams) event.param();
                M = bp.M;
                S = bp.S;
                ID = bi.getId(this);
                getHerder().register(this);
                break;
            case BEING_DEAD:
                getHerder().unregister(this);
                break;
        }
    }
    //--------------------------------------------------------------------------------------------------
    public static int normalizeY(int y) {
        // Adding the size first keeps results non-negative for inputs down to minus the size.
        // Example: -1 on height 10 becomes 9.
        return (y + Constants.getHeight()) % Constants.getHeight();
    }
    //---------------
    public static int normalizeX(int x) {
        return (x + Constants.getWidth()) % Constants.getWidth();
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    public int compareTo(SuperPiglet o) {
        // Relies on ID, which is set at birth before the piglet is registered in any herder set.
        return ID.compareTo(o.ID);
    }
    //--------------------------------------------------------------------------------------------------
    public void reinit(UserGameInfo ugi) {
        // Piglet's herder is static, so the reinit of every piglet resets the same shared state.
        getHerder().init(ugi);
    }
    //--------------------------------------------------------------------------------------------------
}
/*&&&
 * Базовый класс поросенка: параметры особи, расстояния и шаги на торе, регистрация у пастуха.
 */
//--------------------------------------------------------------------------------------------------
