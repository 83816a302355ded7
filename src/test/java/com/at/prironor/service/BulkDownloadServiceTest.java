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

import com.at.prironor.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.at.msa.utils.LatLng;
import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource;
import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;

@RunWith(RobolectricTestRunner.class)
public class BulkDownloadServiceTest {

    private Application app;
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private CountDownLatch hold = new CountDownLatch(0);
    private long sourceId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the user's own XYZ server: each tile's body is its z/x/y
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String tile = exchange.getRequestURI().getPath().replace(".png", "").substring(1);
            requests.add(tile);
            try {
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
        sourceId = MapDatabase.getInstance(app).insertBaseMapSource(new TileSetConfig(null, "Local", "", new LatLng(256, 256),
                0, 18, true, true, 50, MapLayerBase.TileSetOrigin.NORTH_WEST, "EPSG:3857", null, TileSource.TileProtocol.XYZ,
                true, true, url, null, null, null, TileSetConfig.TileSetType.NONE));
    }

    @After
    public void tearDown() {
        hold.countDown();
        server.stop(0);
    }

    /** Starts the service with the extras BulkDownloadDelegate sends: tile (1,1) at zoom 1, down to zoom 2. */
    private ServiceController<BulkDownloadService> start() {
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
        for (int i = 0; i < 200 && shadowOf(notifications).getNotification(2) == null; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void downloadsTheAreaIntoANewMbtilesMap() throws Exception {
        start();
        assertEquals(app.getString(R.string.bulk_download_service_notification_done_message), result());

        List<MapSourceConfig> maps = MapDatabase.getInstance(app).getOfflineMapSources();
        assertEquals(1, maps.size());
        assertEquals("Valley", maps.get(0).title);
        TreeSet<String> tiles = new TreeSet<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(maps.get(0).sourceFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select zoom_level, tile_column, tile_row, tile_data from TILES", null)) {
            while (c.moveToNext()) {
                // rows are stored TMS (flipped): y = 2^z - 1 - row
                String tile = c.getInt(0) + "/" + c.getInt(1) + "/" + ((1 << c.getInt(0)) - 1 - c.getInt(2));
                assertEquals(tile, new String(c.getBlob(3), StandardCharsets.UTF_8));
                tiles.add(tile);
            }
        }
        assertEquals(new TreeSet<>(Arrays.asList("1/1/1", "2/2/2", "2/2/3", "2/3/2", "2/3/3")), tiles);
        assertEquals(5, requests.size());
    }

    @Test
    public void cancelFromTheNotificationStopsTheDownload() throws Exception {
        hold = new CountDownLatch(1);
        ServiceController<BulkDownloadService> controller = start();
        for (int i = 0; i < 200 && requests.isEmpty(); i++) Thread.sleep(50);

        Notification progress = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        progress.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // the receiver asked the system to stop the service: the system destroys it
        assertEquals(BulkDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        hold.countDown();

        assertEquals(app.getString(R.string.bulk_download_service_notification_cancelled_message), result());
        assertEquals(1, requests.size());
        assertTrue(MapDatabase.getInstance(app).getOfflineMapSources().isEmpty());
        // the unfinished map file is gone
        assertEquals(0, WorkspaceFiles.mapsDirectory(app).list().length);
    }
}
