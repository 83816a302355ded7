/*
 * Drives the map screen of MainActivity2 in Robolectric against a local API test server to check
 * route markers and the route detail panel. setUp marks onboarding done, starts the server,
 * registers one user and signs in, so every route made through route() belongs to that signed-in
 * author; tearDown stops the server after each test. openMap builds the activity, waits for the
 * map, centres the camera and hands over to awaitMarkers, which polls the map controller until the
 * marker count matches and no route load is running. One test narrows the markers with the filter
 * dialog; the other taps a marker, reads the detail panel and follows the download through
 * DownloadRouteService into the written archive.
 */
package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.Point;
import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;
import com.at.prironor.activity.UploadRouteActivity;
import com.at.prironor.activity.UploadRouteActivityTest;
import com.at.prironor.model.entity.Route;
import com.at.prironor.service.DownloadRouteService;
import com.google.android.gms.maps.CameraUpdateFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipFile;

import app.kml.icon.MarkerOverlay;
import app.map.convert.GoogleMapAdapter;
import app.prironor.api.ApiTestServer;
import app.prironor.api.PrironorApi;
import app.ui.dialog.FilterRoutesDialogFragment;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;
    private MainActivity2 activity;

    @Before
    public void setUp() throws Exception {
        MainActivity2Test.onboarded();
        // The server has to be up before signIn, which goes through it; this same instance is
        // stopped in tearDown.
        server = ApiTestServer.start(app);
        server.routeApi().addUser("Ann", "ann@example.org", "walk2024");
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A route of the signed-in author, waiting for review, starting at lat, lon with one photo. */
    private String route(String title, double lat, double lon, int length, int climb) throws Exception {
        Route route = new Route();
        route.setTitle(title);
        route.setLength(length);
        route.setPositiveHeightDifference(climb);
        route.setActivityCategory(Route.ActivityCategory.PEDESTRIAN);
        route.setPublicationState(Route.PublicationState.WAITING_FOR_REVIEW);
        // The track is one segment of two points: the start at lat, lon at 300 m and a second 0.01
        // degrees further north and east at 300 + climb, so the track's own gain equals climb. For
        // example, Summit runs from 45.88, 6.84 at 300 m to 45.89, 6.85 at 1800 m.
        route.getPoints().add(new ArrayList<>(Arrays.asList(new GeoPoint(new LatLng(lat, lon), 300.0),
                new GeoPoint(new LatLng(lat + 0.01, lon + 0.01), 300.0 + climb))));
        // The server assigns the id, and the photo and the done mark are attached by that id, so
        // the route has to be added first.
        String id = PrironorApi.addRoute(app, route).getId();
        // The decoded bytes are uploaded as the route's photo at index 0.
        PrironorApi.addRoutePhoto(app, id, 0, new ByteArrayInputStream(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")));
        PrironorApi.markRouteUploadDone(app, id);
        return id;
    }

    /** Opens the map screen on the Mont-Blanc area and waits for that many route markers. */
    private MapController openMap(int markers) {
        activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The camera move reaches straight into the GoogleMap held by the adapter, so it waits
        // until the activity reports mapLoaded.
        ApiTestServer.waitUntil(() -> activity.mapLoaded);
        ((GoogleMapAdapter) activity.getMapDelegate().msaMap).map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(45.85, 6.85), 11));
        return awaitMarkers(markers);
    }

    private MapController awaitMarkers(int markers) {
        MapController map = activity.getMapDelegate();
        // A matching count alone can be seen while a load is still running, so isLoadingRoutes
        // must also be false before the marker set is taken as final.
        ApiTestServer.waitUntil(() -> map.visibilityMarkers.size() == markers && !map.isLoadingRoutes);
        return map;
    }

    private static boolean shows(MapController map, String routeId) {
        // Route ids sit between '#' characters in a marker id; matching with both delimiters keeps
        // one id from matching inside a longer one.
        return map.visibilityMarkers.stream().anyMatch(marker -> marker.id.contains("#" + routeId + "#"));
    }

    @Test
    public void routesInTheVisibleBoxShowAsMarkersAndTheFilterHidesThoseOutsideTheRanges() throws Exception {
        // Lake, Ridge and Summit start inside the box seen at zoom 11 around 45.85, 6.85, while
        // Far starts at 44, 5, well outside it, so openMap waits for three markers.
        String lake = route("Lake", 45.80, 6.80, 5000, 300);
        String ridge = route("Ridge", 45.85, 6.90, 20000, 300);
        String summit = route("Summit", 45.88, 6.84, 8000, 1500);
        String far = route("Far", 44.00, 5.00, 5000, 300);
        MapController map = openMap(3);
        assertTrue(shows(map, lake) && shows(map, ridge) && shows(map, summit));
        // Held so that the same object can be checked for identity after the filter runs.
        MarkerOverlay lakeMarker = map.visibilityMarkers.stream().filter(m -> m.id.contains(lake)).findFirst().get();

        // the routes row of the drawer has a filter button
        ListView drawer = activity.getUi().drawer.listView;
        // The drawer list is measured and laid out by hand at 800 by 4000 pixels so that its rows
        // exist as child views to click.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 800, 4000);
        // getDrawerActionIds maps a list position to an action id; the button is found on the row
        // whose action id is 3, and the header count is added because getChildAt counts header
        // views too.
        for (Map.Entry<Integer, Integer> row : activity.getDrawerDelegate().getDrawerActionIds().entrySet()) {
            if (row.getValue() == 3) {
                drawer.getChildAt(row.getKey() + drawer.getHeaderViewsCount()).findViewById(R.id.imageButton).performClick();
            }
        }
        // Advances the main looper 400 ms so the dialog fragment is committed and can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        FilterRoutesDialogFragment filter = (FilterRoutesDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity2.FILTER_ROUTES_DIALOG);
        // Lake (5000 m, 300 m) passes both ranges, Ridge fails on its 20000 m distance and Summit
        // on its 1500 m climb, so one marker should remain.
        filter.ui.distanceRangeSlider.setValues(0f, 10000f);
        filter.ui.heightDifferenceCheckBox.setChecked(true);
        filter.ui.heightDifferenceRangeSlider.setValues(0f, 1000f);
        ((AlertDialog) filter.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMarkers(1);
        assertTrue(shows(map, lake));
        // the marker of a route still found is kept, not drawn again
        assertSame(lakeMarker, map.visibilityMarkers.get(0));
        // Far was never in the visible box, so filtering must not bring it in.
        assertTrue(!shows(map, far));
    }

    @Test
    public void anUploadedRouteTappedOnTheMapShowsItsDetailsAndDownloadsAsAKmzWithItsStepsAndPhotos() throws Exception {
        ApiTestServer.installGallery(app);
        // The value given to fillIn comes back later as a name in the exported KML, next to the
        // route title checked in the panel.
        UploadRouteActivity upload = UploadRouteActivityTest.open(app);
        UploadRouteActivityTest.fillIn(upload, "Col");
        UploadRouteActivityTest.send(upload);
        // Only the route just uploaded exists, so one marker is awaited.
        MapController map = openMap(1);

        // The marker's map position is turned into screen pixels so the tap lands on it.
        Point at = map.msaMap.toScreenPoint(map.visibilityMarkers.get(0).position);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 20 ms apart and sharing the down time now, make one
        // tap.
        activity.getUi().mapTouchView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) at.x, (float) at.y, 0));
        activity.getUi().mapTouchView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, (float) at.x, (float) at.y, 0));
        MapFragment panel = activity.additionalInfoDelegate;
        // the description page's script reports its height through the "Android" bridge once drawn
        ApiTestServer.waitUntil(() -> panel.descriptionWebView != null && shadowOf(panel.descriptionWebView).getLastLoadDataWithBaseURL() != null);
        ((SizeFetchBridge) shadowOf(panel.descriptionWebView).getJavascriptInterface("Android")).onSizeFetched(0, 40);
        // Both the title and the height profile data arrive later, so both are awaited before the
        // panel is checked.
        ApiTestServer.waitUntil(() -> panel.binding.routeTitle.getText().toString().equals("Ridge walk")
                && panel.binding.heightProfileChart.getBinding().chart.getData() != null);
        assertEquals(1, panel.binding.stepsList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, panel.binding.photosList.getVisibility());
        assertEquals(3, panel.binding.heightProfileChart.getBinding().chart.getData().getDataSetByIndex(0).getValues().size());

        panel.binding.downloadButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up only after the looper has idled, so the dialog fragment transaction has
        // already run.
        AlertDialog saveAs = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DOWNLOAD_ROUTE_DIALOG")).getDialog();
        ((EditText) saveAs.findViewById(R.id.fileNameEditText)).setText("ridge walk");
        saveAs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the service start instead of running it; the intent is replayed into
        // a built service with start id 1, and the download counts as finished once the service
        // has stopped itself.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadRouteService.class.getName(), intent.getComponent().getClassName());
        ServiceController<DownloadRouteService> service = Robolectric.buildService(DownloadRouteService.class, intent).create().startCommand(0, 1);
        ApiTestServer.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());

        // The target file travels in the intent extra, and its name is the typed text with .rte
        // added.
        File kmz = (File) intent.getSerializableExtra("EXTRA_KMZ_FILE_SOURCE");
        assertEquals("ridge walk.rte", kmz.getName());
        try (ZipFile zip = new ZipFile(kmz)) {
            // Both the route photo and the step photo must be in the archive and not empty.
            assertTrue(zip.getEntry("photos/photo_0.png").getSize() > 0);
            assertTrue(zip.getEntry("step_photos/0/photo_0.png").getSize() > 0);
            String kml = new String(zip.getInputStream(zip.getEntry("doc.kml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(kml, kml.contains("Ridge walk") && kml.contains("<name>Col</name>"));
        }
    }
}
