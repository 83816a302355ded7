/*
 * Holds a box as four nullable edges, west, east, south and north, and prints it as its west-north
 * corner followed by its east-south corner.
 */
package app.geo;

public class Bounds {
    public Double west = null;
    public Double east = null;

    public Double south = null;
    public Double north = null;

    public Bounds(Double west, Double east, Double lat1, Double lat2) {
        this.west = west;
        this.east = east;
        // The fourth argument becomes south and the third becomes north, so callers pass the
        // northern value first.
        this.south = lat2;
        this.north = lat1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        sb.append(west).append(", ");
        sb.append(north).append("] [");
        sb.append(east).append(", ");
        sb.append(south).append("]");
        return sb.toString();
    }
}
