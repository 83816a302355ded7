/*
 * Serves map tiles and WMS answers over HTTP on a free local port, so map tests can give the app a
 * real server URL, and holds static helpers for driving Robolectric screens. The constructor binds
 * and starts the server at once. Every request goes through handle, which picks a body by path and
 * query, and tests build addresses from url() and call stop() when done. minZoom, maxZoom and
 * tileSize are read on every tile request, so a test can change them while the server runs. The
 * helpers idle the main looper between steps and search the view tree for text, row buttons and
 * popup lists.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The user's own tile / WMS server for the tests, on 127.0.0.1: XYZ tiles under /tiles/{z}/{x}/{y}.png for
 * zoom levels minZoom..maxZoom (404 elsewhere), and under /wms a WMS 1.3.0 GetCapabilities document, GetMap
 * images and a legend image. Plus small helpers to drive the screens.
 */
final class TileServer {
    final HttpServer server;
    /**
     * Defaults give 512-pixel tiles for zooms 3 to 12; handle reads these fields on each request.
     */
    int minZoom = 3, maxZoom = 12, tileSize = 512;

    TileServer() throws IOException {
        // Port 0 lets the system pick a free port, so parallel servers don't clash; backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at "/" sends every path to handle, which answers 404 for anything it does
        // not recognise.
        server.createContext("/", this::handle);
        server.start();
    }

    String url() {
        // The port is read from the bound address because it is only known after binding to port
        // 0.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // getQuery returns null for a URL without a query; String.valueOf turns that into "null",
        // so the contains checks below cannot throw.
        String path = exchange.getRequestURI().getPath(), query = String.valueOf(exchange.getRequestURI().getQuery());
        byte[] body = null;
        String type = "image/png";
        if (path.startsWith("/tiles/")) {
            // Splitting "/tiles/5/10/12.png" on "/" gives "", "tiles", "5", "10", "12.png", so
            // index 2 is the zoom; x and y are never read, and every tile in range gets the same
            // image.
            int z = Integer.parseInt(path.split("/")[2]);
            // With the defaults, z = 12 gets a tile and z = 13 keeps body null, which becomes a
            // 404.
            if (z >= minZoom && z <= maxZoom) body = png(tileSize);
        } else if (path.equals("/wms") && query.contains("request=GetCapabilities")) {
            type = "text/xml";
            // The document names one GetMap address, built from url() with a map parameter, and
            // three named layers under a root layer that has only a title, each declaring a
            // different CRS. Only roads has an abstract and a legend URL, which points back at
            // /wms/legend.
            body = ("<WMS_Capabilities version=\"1.3.0\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"><Capability>"
                    + "<Request><GetMap><Format>image/png</Format><Format>image/jpeg</Format><DCPType><HTTP><Get>"
                    + "<OnlineResource xlink:href=\"" + url() + "/wms?map=demo\"/></Get></HTTP></DCPType></GetMap></Request>"
                    + "<Layer><Title>Root</Title>"
                    + "<Layer><Name>roads</Name><Title>Roads</Title><Abstract>Road network</Abstract><CRS>EPSG:3857</CRS>"
                    + "<Style><LegendURL><OnlineResource xlink:href=\"" + url() + "/wms/legend\"/></LegendURL></Style></Layer>"
                    + "<Layer><Name>lidar</Name><Title>Lidar</Title><CRS>EPSG:900913</CRS></Layer>"
                    + "<Layer><Name>cadastre</Name><Title>Cadastre</Title><CRS>EPSG:2154</CRS></Layer>"
                    + "</Layer></Capability></WMS_Capabilities>").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/wms") && query.contains("request=GetMap")) {
            // Every GetMap gets the same blank 256-pixel PNG, whatever layer, box or format was
            // asked for.
            body = png(256);
        } else if (path.equals("/wms/legend")) {
            body = png(32);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows, which is used for the 404; a 200
        // sends exactly body.length bytes.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        // Closing the response stream ends the exchange, and this runs for the 404 too.
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    static byte[] png(int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A freshly allocated TYPE_INT_RGB image is all black, so every PNG is a plain square of
        // the given size.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper (delayed posts too) until the condition holds; background threads keep going. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second wall-clock deadline. Each round advances the paused looper clock by 100 ms so
        // delayed posts fire, then sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the first round, so one that already holds returns
            // without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A view with this id in the list row that shows the text. */
    static View rowButton(View root, String text, int id) {
        // The search climbs from the text view through its parents until one contains a view with
        // this id, so the returned view is the one in the same row as the text. If findText finds
        // nothing, the null view throws here.
        View view = findText(root, text);
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view.findViewById(id);
    }

    /** Clicks the anchor that opens a popup menu, then the popup's item at this position. */
    static void clickPopupItem(View anchor, int position) {
        anchor.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's content view is searched for its ListView, since the list may sit inside
        // other views.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // getChildAt(position) treats the position as a child index, so it only works while that
        // item is among the laid-out children.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        // The type check is part of the loop condition, so a leaf view ends the loop at once; the
        // search is depth first and returns the first ListView found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** The first shown view under root that is a TextView with this text, or null. */
    static View findText(View root, String text) {
        // contentEquals compares the CharSequence, so styled text matches too, and isShown skips
        // views that are hidden themselves or under a hidden ancestor.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
