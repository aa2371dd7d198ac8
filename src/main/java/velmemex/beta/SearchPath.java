/*
 * One map column a beta herder hands out for exploring, with owner.
 */
package velmemex.beta;

class SearchPath {

    public int path_x;
    public boolean explored;
    public Piglet owner;

    public SearchPath(int path_x) {
        this.path_x = path_x;
    }

}
