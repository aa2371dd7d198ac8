/*
 * Extends the gamma herder with exploration planning: the map is split into one SearchPath per
 * column. Each round, a piglet in UNKNOWN state gets three adjacent columns near its own x and
 * switches to EXPLORE. freePath releases a piglet's columns and marks fully explored ones. Once
 * every column is explored, each piglet not yet gobbling is sent to the drawing well with the best
 * weight of growth, crowding and distance.
 */
package velmemex.beta;

import velmemex.gamma.DrawWell;
import velmemex.gamma.SuperHerder;
import velmemex.gamma.SuperPiglet;

import universum.bi.BeingInterface;
import universum.bi.Constants;
import universum.bi.Location;
import universum.bi.UserGameInfo;

public class Herder extends SuperHerder {

    private SearchPath[] pathes;

    /**
     * Set by checkPathExplored once every column is done; until then no piglet is assigned a well.
     */
    private boolean everythingExplored;

    @Override
    public void init(UserGameInfo info) {
        super.init(info);
        pathes = new SearchPath[Constants.getWidth()];
        for (int i = 0; i < Constants.getWidth(); i++)
            pathes[i] = new SearchPath(i);
        everythingExplored = false;
    }

    @Override
    protected void makeTurn(BeingInterface bi) {
        super.makeTurn(bi);

        for (SuperPiglet p : piglets) {
            Piglet piglet = (Piglet) p;
            Location pos = bi.getLocation(p);
            if (piglet.getState() == Piglet.State.UNKNOWN) {
                // Выдаём свинье путь для разведки
                int posLeft = pos.getX();
                int posRight = Piglet.normalizeX(pos.getX() + 1);
                int foundPos = 0;
                int foundNext = 0;
                int foundPrev = 0;
                int counter;
                for (counter = Constants.getWidth() / 2 + 1; counter > 0; counter--) {
                    if (pathes[posLeft].owner == null && !pathes[posLeft].explored) {
                        foundPos = posLeft;
                        // foundNext is the neighbour further along the search direction, foundPrev
                        // the one back toward the piglet.
                        foundNext = Piglet.normalizeX(foundPos - 1);
                        foundPrev = Piglet.normalizeX(foundPos + 1);
                        break;
                    } else if (pathes[posRight].owner == null && !pathes[posRight].explored) {
                        foundPos = posRight;
                        foundNext = Piglet.normalizeX(foundPos + 1);
                        foundPrev = Piglet.normalizeX(foundPos - 1);
                        break;
                    } else {
                        posLeft = Piglet.normalizeX(posLeft - 1);
                        posRight = Piglet.normalizeX(posRight + 1);
                    }
                }
                // counter is 0 only when no free column was found; the piglet then stays UNKNOWN
                // and is tried again next round.
                if (counter > 0) {
                    // Moves one column outward when the outer neighbour is free and the inner one
                    // is taken, e.g. found 5 going left with 6 taken shifts to 4, claiming 3 to 5
                    // instead of 4 to 6.
                    if (pathes[foundNext].owner == null && !pathes[foundNext].explored
                            && (pathes[foundPrev].owner != null || pathes[foundPrev].explored)) {
                        foundPos = foundNext;
                    }
                    // Claims the centre and both neighbours whatever their current owner or
                    // explored flag.
                    pathes[foundPos].owner = piglet;
                    pathes[Piglet.normalizeX(foundPos + 1)].owner = piglet;
                    pathes[Piglet.normalizeX(foundPos - 1)].owner = piglet;
                    piglet.setStateExplore();
                }
            } else {
                if (everythingExplored && piglet.getState() != Piglet.State.GOBBLE) {
                    // Выбираем для свиньи лучшую черпалку исходя из скорости прирастания и востребованности
                    DrawWell bestDrawWell = null;
                    float maxWeight = -INF;
                    for (DrawWell dw : drawWells) {
                        // Favours fast growth shared by few owners and penalises distance scaled
                        // by mass, e.g. growth 2, one owner, distance 10, mass 5: 7*2/2 -
                        // 10*5*0.01 = 6.5.
                        float weight = 7 * dw.getCell().growth / (dw.owners.size() + 1) -
                                Piglet.distance(pos, dw.pos) * piglet.getM() * 0.01f;
                        if (weight > maxWeight) {
                            maxWeight = weight;
                            bestDrawWell = dw;
                        }
                    }
                    if (bestDrawWell != null) {
                        bestDrawWell.owners.add(piglet);
                        piglet.setStateGobble(bestDrawWell);
                    }
                }
            }
        }
    }

    /**
     * Synchronized because piglets call it from their own turns; releases every column this piglet
     * owns and rechecks each one.
     */
    public synchronized void freePath(Piglet piglet) {
        for (int i = 0; i < pathes.length; i++)
            if (pathes[i].owner == piglet) {
                pathes[i].owner = null;
                checkPathExplored(i);
            }
    }

    /**
     * A column is explored only when each of its cells is; the all-columns check stops at the
     * first unexplored one.
     */
    private void checkPathExplored(int i) {
        for (int j = 0; j < Constants.getHeight(); j++)
            if (!glade[i][j].explored) return;
        pathes[i].explored = true;
        for (SearchPath p : pathes) {
            if (!p.explored) return;
        }
        everythingExplored = true;
    }

}
