/*
 * Robolectric tests of the bulk tile download service, run against a local HTTP tile server that
 * answers each /z/x/y.png request with the text "z/x/y", so every stored tile can be checked
 * against its own coordinates. setUp registers that server as a custom XYZ base map source. The
 * tests either start the service directly through start(), or drive the map screen's bulk download
 * mode and dialog to start it. result() then waits for the final notification. The hold latch lets
 * a test keep requests hanging so that it can cancel a download while it is running.
 */
package com.at.prironor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.at.msa.utils.LatLng;
import com.at.msa.utils.Point;
import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.map.convert.GoogleMapAdapter;
import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;

@RunWith(RobolectricTestRunner.class)
public class BulkDownloadServiceTest {

    private Application app;
    private HttpServer server;
    /**
     * The HTTP handler threads add to this list while the test thread reads it, hence the
     * synchronized list; each entry is one requested z/x/y.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * With a count of 0 the handler never waits; the cancel test replaces it with a latch of count
     * 1 so that requests block until it is counted down.
     */
    private CountDownLatch hold = new CountDownLatch(0);
    private long sourceId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the user's own XYZ server: each tile's body is its z/x/y
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A path such as "/12/2126/1450.png" becomes "12/2126/1450".
            String tile = exchange.getRequestURI().getPath().replace(".png", "").substring(1);
            requests.add(tile);
            try {
                // The wait is capped at 10 s and its result is ignored, so a request still gets
                // its answer after the timeout.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = tile.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/{z}/{x}/{y}.png";
        // The URL template with {z}/{x}/{y} is stored as an XYZ custom source; its id is what the
        // intents and the base map preference refer to.
        sourceId = MapDatabase.getInstance(app).insertBaseMapSource(new TileSetConfig(null, "Local", "", new LatLng(256, 256),
                0, 18, true, true, 50, MapLayerBase.TileSetOrigin.NORTH_WEST, "EPSG:3857", null, TileSource.TileProtocol.XYZ,
                true, true, url, null, null, null, TileSetConfig.TileSetType.CUSTOM));
    }

    @After
    public void tearDown() {
        // Releases any handler still blocked on hold so that the server can stop.
        hold.countDown();
        server.stop(0);
        // The first test sets this property, so it is cleared here to keep it from reaching other
        // tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Starts the service with the extras BulkDownloadDelegate sends: tile (1,1) at zoom 1, down to zoom 2. */
    private ServiceController<BulkDownloadService> start() {
        // Tile (1,1) at zoom 1 down to zoom 2 makes 5 tiles: the tile itself plus its four
        // children, which is the TILE_COUNT sent.
        Intent intent = new Intent(app, BulkDownloadService.class)
                .putExtra("MAP_NAME", "Valley")
                .putExtra("BASE_MAP_SOURCE_ID", sourceId)
                .putExtra("BASE_MAP_SOURCE_PACKAGE", app.getPackageName())
                .putExtra("MIN_ZOOM_LEVEL", 1).putExtra("MAX_ZOOM_LEVEL", 2)
                .putExtra("TILE_WIDTH", 256).putExtra("TILE_HEIGHT", 256)
                .putExtra("TOP_LEFT_X", 1).putExtra("TOP_LEFT_Y", 1)
                .putExtra("BOTTOM_RIGHT_X", 1).putExtra("BOTTOM_RIGHT_Y", 1)
                .putExtra("TILE_COUNT", 5L);
        return Robolectric.buildService(BulkDownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the task's last act, the result notification, and gives its text. */
    private String result() throws InterruptedException {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Polls notification 2, the result notification, for up to 200 × 50 ms = 10 s;
        // notification 1 is the progress notification.
        for (int i = 0; i < 200 && shadowOf(notifications).getNotification(2) == null; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT);
    }

    /** The tile of a screen point at a zoom, worked out from the point's place on the map. */
    private static int[] tile(MainActivity2 activity, int x, int y, int zoom) {
        // The map converts the screen point to a position, and the standard Web Mercator tile
        // formula follows with n = 2^zoom tiles per side. For example, longitude 6.9 at zoom 12
        // gives floor(186.9/360 × 4096) = 2126.
        LatLng at = activity.getMapDelegate().msaMap.toLatLng(new Point(x, y));
        double n = 1 << zoom, lat = Math.toRadians(at.latitude);
        return new int[]{(int) Math.floor((at.longitude + 180) / 360 * n),
                (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n)};
    }

    @Test
    public void theAreaFramedOnTheMapScreenIsCountedAndDownloadedIntoANewMbtilesMap() throws Exception {
        new app.map.ui.MapControllerTest().onboarded();
        // Making the local source the base map means the framed area is downloaded from this
        // server.
        AppPreferences.setBaseMapSource(app, MapDatabase.getInstance(app).getBaseMapSource(sourceId), null);
        MainActivity2 activity = MainActivity2Test.startMapScreen().get();
        ((GoogleMapAdapter) activity.getMapDelegate().msaMap).map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(45.9, 6.9), 12));
        shadowOf(activity).clickMenuItem(R.id.main_activity_menu_action_enter_bulk_download_mode);
        shadowOf(Looper.getMainLooper()).idle();
        // the frame shows over the map; its right edge dragged 60 px left, its box is the area, worked out at zoom 12
        View box = activity.getBulkDownloadModeDelegate().getBulkDownloadUi().overlay;
        assertTrue(box.isShown());
        int right = box.getRight();
        View rightBar = activity.findViewById(R.id.bulkDownloadRightBarView);
        long down = SystemClock.uptimeMillis();
        // Down at x=10, then move and up at x=-50, drags the right bar 60 px to the left, which is
        // what the assertion checks.
        rightBar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 100, 0));
        rightBar.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, -50, 100, 0));
        rightBar.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, -50, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(right - 60, box.getRight());
        int[] topLeft = tile(activity, box.getLeft(), box.getTop(), 12);
        int[] bottomRight = tile(activity, box.getRight(), box.getBottom(), 12);
        // Tile rows and columns are both inclusive; for example, x 2126..2128 and y 1450..1451
        // give 3 × 2 = 6.
        int area = (bottomRight[0] - topLeft[0] + 1) * (bottomRight[1] - topLeft[1] + 1);

        activity.getAdditionalInfoDelegate().ui.secondButton.performClick();
        // idleFor advances the clock by 300 ms, so work posted with a delay up to then also runs,
        // which a plain idle() would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner zooms = dialog.findViewById(R.id.maxZoomLevelSpinner);
        TextView count = dialog.findViewById(R.id.number_of_tiles_textview);
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the selection reaches its listener with its row
        zooms.setSelection(0); // 12 only
        shadowOf(Looper.getMainLooper()).idle();
        String tiles = app.getString(R.string.main_activity_start_bulk_download_alert_number_of_tiles_textview_plural);
        // The string resource carries a literal "$1", which the screen replaces with the tile
        // count.
        assertEquals(tiles.replace("$1", String.valueOf(area)), count.getText().toString());
        zooms.setSelection(1); // 12 and 13: each tile and its four
        shadowOf(Looper.getMainLooper()).idle();
        // Adding zoom 13 counts each zoom-12 tile plus its four zoom-13 tiles, which makes 5 ×
        // area.
        assertEquals(tiles.replace("$1", String.valueOf(5 * area)), count.getText().toString());
        ((EditText) dialog.findViewById(R.id.create_new_map_edittext)).setText("Valley");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's confirm button only asks to start the service, so the test runs the service
        // from the intent the app recorded.
        Robolectric.buildService(BulkDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(app.getString(R.string.bulk_download_service_notification_done_message), result());

        List<MapSourceConfig> maps = MapDatabase.getInstance(app).getOfflineMapSources();
        assertEquals(1, maps.size());
        assertEquals("Valley", maps.get(0).title);
        TreeSet<String> stored = new TreeSet<>();
        // The new map is an MBTiles SQLite file, opened read-only here to check every row in its
        // TILES table.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(maps.get(0).sourceFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select zoom_level, tile_column, tile_row, tile_data from TILES", null)) {
            while (c.moveToNext()) {
                // rows are stored TMS (flipped): y = 2^z - 1 - row
                String tile = c.getInt(0) + "/" + c.getInt(1) + "/" + ((1 << c.getInt(0)) - 1 - c.getInt(2));
                // Each blob equals the tile's key, which shows that every response was stored
                // under the coordinates it was fetched for.
                assertEquals(tile, new String(c.getBlob(3), StandardCharsets.UTF_8));
                stored.add(tile);
            }
        }
        TreeSet<String> expected = new TreeSet<>();
        // Zoom-13 columns run from 2×left to 2×(right+1)−1, and halving gives the zoom-12 parent.
        // The TreeSet keeps each parent once even though it is added four times.
        for (int x = topLeft[0] * 2; x < (bottomRight[0] + 1) * 2; x++) {
            for (int y = topLeft[1] * 2; y < (bottomRight[1] + 1) * 2; y++) {
                expected.add("13/" + x + "/" + y);
                expected.add("12/" + x / 2 + "/" + y / 2);
            }
        }
        assertEquals(expected, stored);
        // One request per tile, so no tile was fetched twice.
        assertEquals(5 * area, requests.size());
    }

    @Test
    public void aBaseMapWithoutAProtocolEndsAsAFailedDownload() throws Exception {
        // A source with no protocol and a URL with no host; the service is expected to fail
        // without leaving a map behind.
        sourceId = MapDatabase.getInstance(app).insertBaseMapSource(new TileSetConfig(null, "Odd", "", new LatLng(256, 256),
                0, 18, true, true, 51, MapLayerBase.TileSetOrigin.NORTH_WEST, "EPSG:3857", null, null,
                true, true, "{z}/{x}/{y}.png", null, null, null, TileSetConfig.TileSetType.CUSTOM));
        ServiceController<BulkDownloadService> controller = start();
        assertEquals(app.getString(R.string.bulk_download_service_notification_failed_message), result());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(0, WorkspaceFiles.mapsDirectory(app).list().length);
    }

    @Test
    public void cancelFromTheNotificationStopsTheDownload() throws Exception {
        // The first request blocks on this latch, which keeps the download running while it is
        // cancelled.
        hold = new CountDownLatch(1);
        ServiceController<BulkDownloadService> controller = start();
        // Waits up to 10 s for that first request to reach the server.
        for (int i = 0; i < 200 && requests.isEmpty(); i++) Thread.sleep(50);

        Notification progress = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // The first action on the progress notification is the cancel action, and sending its
        // pending intent reaches the receiver.
        progress.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // the receiver asked the system to stop the service: the system destroys it
        assertEquals(BulkDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        // The blocked request is released only after the service is destroyed, so its answer
        // arrives at a service that has been cancelled.
        hold.countDown();

        assertEquals(app.getString(R.string.bulk_download_service_notification_cancelled_message), result());
        // No request beyond the first was made after the cancel.
        assertEquals(1, requests.size());
        assertTrue(MapDatabase.getInstance(app).getOfflineMapSources().isEmpty());
        // the unfinished map file is gone
        assertEquals(0, WorkspaceFiles.mapsDirectory(app).list().length);
    }
}
