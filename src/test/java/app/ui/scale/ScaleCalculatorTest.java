/*
 * Checks the scale bar's chosen label and length from zoom, latitude and unit system, with no map
 * involved.
 */
package app.ui.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ScaleCalculatorTest {

    /**
     * Sets the fields computeScale reads directly: a 100 px bar at the given zoom and latitude.
     */
    private static ScaleCalculator at(float zoom, double latitude) {
        ScaleCalculator calculator = new ScaleCalculator(1f);
        calculator.availableWidth = 100;
        calculator.lastZoom = zoom;
        calculator.lastLatitude = latitude;
        return calculator;
    }

    @Test
    public void longestStepThatFitsTheBar() {
        // zoom 10 on the equator: 152.9 m per pixel, so 100 px hold 15.3 km -> 10 km in 65.4 px
        ScaleResult metric = at(10, 0).computeScale(true);
        assertEquals("10 km", metric.text);
        assertEquals(65.4, metric.length, 0.1);
        // at 60° a pixel covers half as much ground: only 5 km fit in the bar
        assertEquals("5 km", at(10, 60).computeScale(true).text);
        // imperial: 501.6 ft per pixel -> 50,160 ft in 100 px -> 5 mi (26,400 ft)
        assertEquals("5 mi", at(10, 0).computeScale(false).text);
        // Zoom 16 on the equator gives about 7.8 ft per pixel, 783 ft in the bar, so 500 ft; zoom
        // 22 at 80° gives about 0.65 m in the bar, so 50 cm.
        assertEquals("500 ft", at(16, 0).computeScale(false).text);
        assertEquals("50 cm", at(22, 80).computeScale(true).text);
    }

    @Test
    public void noScaleUntilZoomAndLatitudeAreSet() {
        // A zoom of -1 or a latitude of -100 counts as unset, and computeScale returns null.
        assertNull(at(-1, 0).computeScale(true));
        assertNull(at(10, -100).computeScale(true));
    }
}
