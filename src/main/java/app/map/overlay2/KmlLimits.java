/*
 * Plain mutable settings object: every field starts at -1, so a new instance imposes no cap until
 * a caller sets one.
 */
package app.map.overlay2;

/**
 * Caps applied when a KML is drawn: feature counts per kind and the largest size of ground overlay
 * images, each -1 for no limit.
 */
public class KmlLimits {

    public int maxPlacemarks = -1;
    public int maxPolylines = -1;
    public int maxPolygons = -1;
    public int maxGroundOverlays = -1;
    public int maxWidth = -1;
    public int maxHeight = -1;
}
