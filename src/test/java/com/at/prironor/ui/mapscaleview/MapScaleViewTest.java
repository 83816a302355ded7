/*
 * Checks that the map scale text follows the unit setting and the zoom and latitude put into its
 * scaleBuilder. view builds the view from an attribute set whose scale_miles flag picks miles as
 * the only bar. layout measures the view with a 1000 px AT_MOST limit on both sides. The
 * assertions read scale only after that measure, so every change to zoom, latitude or unitMode is
 * followed by layout before it is checked.
 */
package com.at.prironor.ui.mapscaleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View.MeasureSpec;

import com.at.prironor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapScaleViewTest {

    static MapScaleView view(boolean miles) {
        return new MapScaleView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.scale_miles, "" + miles).build());
    }

    static void layout(MapScaleView scale) {
        // AT_MOST lets the view choose its own width up to 1000 px, and the width assertion reads
        // that choice back through getMeasuredWidth.
        scale.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
    }

    @Test
    public void barsForTheUnitSystemAndCamera() {
        MapScaleView scale = view(false);
        // the map screen hands the camera's zoom and latitude over, and the bar is laid out again
        scale.scaleBuilder.lastZoom = 10;
        scale.scaleBuilder.lastLatitude = 0;
        layout(scale);
        // metric above imperial, in a 100 dp bar; the view is as wide as the longer bar plus the stroke
        assertEquals("10 km", scale.scale.primary.text);
        assertEquals("5 mi", scale.scale.secondary.text);
        assertEquals(Math.round(1.5f + scale.scale.primary.length), scale.getMeasuredWidth());

        scale.unitMode = 1; // metric only, as the length-units setting sets it
        layout(scale);
        assertEquals("10 km", scale.scale.primary.text);
        assertNull(scale.scale.secondary);

        // At the same camera, a view made with scale_miles true shows a single miles bar with no
        // metric one, while the default view shows both.
        MapScaleView miles = view(true);
        miles.scaleBuilder.lastZoom = 10;
        miles.scaleBuilder.lastLatitude = 0;
        layout(miles);
        assertEquals("5 mi", miles.scale.primary.text);
        assertNull(miles.scale.secondary);
    }
}
