/*
 * Runs the map-selection screen and checks that each row click is written to AppPreferences at
 * once. Choosing a base map stores its id and sets result code 2. Clicking an overlay row twice
 * adds its id to this package's visibility set, then removes it. Rows fill in asynchronously, so
 * the test waits for both titles with TileServer.await before clicking. The tall h2000dp
 * configuration gives the pager's lists room for the rows being looked up.
 */
package com.at.prironor.activity;

import static com.at.prironor.activity.TileServer.await;
import static com.at.prironor.activity.TileServer.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.map.layers.MapLayerBase;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MapsActivityTest {

    private static void clickRow(View pager, String title) {
        View view = findText(pager, title);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
    }

    private static long idOf(Iterable<? extends MapLayerBase> sources, String title) {
        for (MapLayerBase source : sources) if (source.title.equals(title)) return source.id;
        // Fails the test with the missing title rather than returning a default id.
        throw new AssertionError(title);
    }

    @Test
    public void choosingTheBaseMapAndTogglingAnOverlayIsStoredAndAsksTheMapToReload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // started as the drawer's option 1 starts it
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, new Intent(context, MapsActivity.class)).setup().get();
        View pager = maps.findViewById(R.id.viewPager);
        await(() -> findText(pager, "Google Maps - Terrain") != null && findText(pager, "Open Sea Map") != null);
        // Before any choice, the result stays cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(maps).getResultCode());

        clickRow(pager, "Google Maps - Terrain");
        long terrain = idOf(MapDatabase.getInstance(context).getCachedBaseMapSources(), "Google Maps - Terrain");
        assertEquals(terrain, (long) AppPreferences.getBaseMapSource(context).first);
        assertEquals(2, shadowOf(maps).getResultCode());

        // The overlay id is looked up before the first click, so it does not depend on what the
        // clicks change.
        long seaMap = idOf(MapDatabase.getInstance(context).overlayMapSourceCache, "Open Sea Map");
        clickRow(pager, "Open Sea Map");
        assertTrue(AppPreferences.getOverlayMapVisibility(context).get(context.getPackageName()).contains(seaMap));
        clickRow(pager, "Open Sea Map");
        // getOrDefault keeps the check valid whether the package entry is left empty or removed
        // once its last overlay is off.
        assertFalse(AppPreferences.getOverlayMapVisibility(context).getOrDefault(context.getPackageName(), Collections.emptySet()).contains(seaMap));

        maps.findViewById(R.id.validateButton).performClick();
        assertTrue(maps.isFinishing());
        assertEquals(2, shadowOf(maps).getResultCode());
    }
}
