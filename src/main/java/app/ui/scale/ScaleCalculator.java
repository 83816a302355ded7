/*
 * Chooses a round length for a map scale bar from the stored zoom, latitude and available width in
 * pixels. The caller sets lastZoom, lastLatitude and availableWidth first. computeScale then works
 * out ground distance per screen pixel, picks the largest step that fits, and labels it.
 */
package app.ui.scale;

public class ScaleCalculator {

    // Step lengths
    public static final float[] metricSteps = new float[] {
            0.2f, 0.5f, 1f, 2f, 5f, 10f, 20f, 50f, 100f, 200f, 500f, 1000f, 2000f, 5000f, 10000f,
            20000f, 50000f, 100000f, 200000f, 500000f, 1000000f, 2000000f };

    /**
     * Imperial steps are in feet, as the labels show: 5280 and its multiples become whole miles.
     */
    public static final float[] imperialSteps = new float[] {
            1f, 2f, 5f, 10f, 20f, 50f, 100f, 200f, 500f, 1000f, 2000f, 5280f, 10560f, 26400f, 52800f,
            105600f, 264000f, 528000f, 1056000f, 2640000f, 5280000f, 10560000f};

    public final float density;
    /**
     * Both start outside their valid ranges, so computeScale returns null until both are set.
     */
    public float lastZoom = -1;
    public double lastLatitude = -100.0;
    public int availableWidth;

    public ScaleCalculator(float density) {
        this.density = density;
    }

    public ScaleResult computeScale(boolean metric) {
        final float zoom = lastZoom;
        final double latitude = lastLatitude;
        ScaleResult scaleResult = null;

        if (zoom < 0 || (Math.abs(latitude) > 90)) {
            return null;
        }

        // Each base is the ground length per pixel at zoom 0 on the equator, in meters or in the
        // feet used by imperialSteps. It is divided by density, scaled by the cosine of latitude
        // and halved for each zoom level.
        final double metersPerPixel = (metric) ? 156543.03 : 513592.62;
        final float[] steps = (metric) ? metricSteps : imperialSteps;

        final double scaledMetersPerPixel = metersPerPixel / density;
        final double lat = latitude;
        final double metersPerPixelAdjusted = Math.cos(Math.PI * lat / 180.0) * scaledMetersPerPixel / (Math.pow(2.0, zoom));
        double pixels;
        float actualStepLength = 0f;
        int i = steps.length;
        // take the largest step that fits into the given pixel length
        for (pixels = availableWidth + 1; (pixels > availableWidth) && (i > 0); pixels = Math.abs(actualStepLength / metersPerPixelAdjusted)) {
            actualStepLength = steps[--i];
        }

        // computed, now store the computed values
        lastZoom = zoom;
        lastLatitude = latitude;

        // prepare the text
        String text;
        if (metric) {
            // Labels truncate to whole units: 0.2 becomes 20 cm, 2000 becomes 2 km, and 10560 ft
            // becomes 2 mi.
            if (actualStepLength < 1) {
                text = (int)(actualStepLength * 100) + " cm";
            } else if (actualStepLength < 1000) {
                text = (int)actualStepLength + " m";
            } else {
                text = ((int)actualStepLength)/1000 + " km";
            }
        } else {
            if (actualStepLength < 5280) {
                text = ((int)actualStepLength) + " ft";
            } else {
                text = (((int)actualStepLength)/5280) + " mi";
            }
        }

        // The length is the chosen step's exact pixel width, not the available width.
        scaleResult = new ScaleResult(text, (float)pixels);
        return scaleResult;
    }

}
