/*
 * Loads KMZ treks as the map screen does and checks the Google Maps objects that SizeClampTask
 * draws: sized and tinted marker icons, lines, polygons, ground overlays, a circle and the camera
 * fit. load runs ParseTask and waits for its result. It then runs SizeClampTask on its own thread
 * and pumps the main looper until onFinish, collecting the progress values. Native graphics mode
 * makes Bitmap pixels real, so icon sizes and colours can be read back. Icons come from the KMZ,
 * from the app's assets and from a local HTTP server whose requests are counted.
 */
package app.map.overlay2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.LatLng;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.kml.icon.CircleShape;
import app.kml.icon.MarkerData;
import app.kml.source.FileSource;
import app.map.convert.GoogleMapAdapter;
import app.map.convert.GoogleMapAdapterTest;
import app.map.tile.OnlineTileProviderTest;
import shared.utils.CommonUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SizeClampTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Makes a solid white PNG of the given size, so tinting can be judged by reading a pixel back.
     */
    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static String placemark(String name, String style, String geometry) {
        return "<Placemark><name>" + name + "</name>" + style + geometry + "</Placemark>";
    }

    static String icon(String color, double scale, String href) {
        return "<Style><IconStyle><color>" + color + "</color><scale>" + scale + "</scale><Icon><href>" + href
                + "</href></Icon></IconStyle></Style>";
    }

    /**
     * doc.kml is the first entry and wraps the features in a Document declaring the gx namespace,
     * so tracks parse. Extra entries such as icons follow in map order.
     */
    static File kmz(File file, String features, Map<String, byte[]> entries) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document>"
                    + features + "</Document></kml>").getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        }
        return file;
    }

    /** Loads the trek as the map screen does (ParseTask, then SizeClampTask on its own thread) and waits for the end. */
    static KmlWriter load(GoogleMapAdapter map, File file, KmlLimits limits, List<Integer> progress) throws Exception {
        // Single-element arrays let the anonymous callbacks set a result that the waiting loop can
        // see.
        final KmlWriter[] parsed = {null};
        new ParseTask(new KmlParser.ParseCallback() {
            public void onStart() {}
            public void onSuccess(KmlWriter result) { parsed[0] = result; }
            // Any parse error fails the test at once.
            public void onError(Exception error) { throw new AssertionError(error); }
        }, map.appContext, new FileSource(file)).execute();
        // Up to 250 polls of 20 ms each, idling the main looper where ParseTask delivers its
        // result.
        for (int i = 0; i < 250 && parsed[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        KmlWriter kml = parsed[0];
        final boolean[] finished = {false};
        // The map is given the trek's source before clamping starts.
        map.tileProvider = kml.source;
        new Thread(new SizeClampTask(kml, limits, new KmlWriter.ExportListener() {
            public void onFinish(KmlWriter result) { finished[0] = true; }
            public void onProgress(int i) { progress.add(i); }
            public void onStart() {}
        }, map.mapFragment.requireActivity(), map)).start();
        for (int i = 0; i < 250 && !finished[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if SizeClampTask has not finished within the wait of roughly five seconds.
        assertTrue(finished[0]);
        return kml;
    }

    static KmlLimits noLimits() {
        KmlLimits limits = new KmlLimits();
        // Sets -1 for every count; the first test relies on this to draw every feature.
        limits.maxPlacemarks = limits.maxPolylines = limits.maxPolygons = limits.maxGroundOverlays = -1;
        // Width and height stay capped at 256, which forces the 600-pixel scan image to shrink.
        limits.maxWidth = limits.maxHeight = 256;
        return limits;
    }

    static <T> List<T> drawn(GoogleMapAdapter map, Class<T> kind) {
        List<T> found = new ArrayList<>();
        // Filters by type because getObjects returns every drawn object together.
        for (Object o : map.map.getObjects()) if (kind.isInstance(o)) found.add(kind.cast(o));
        return found;
    }

    @Test
    public void eachKmlFeatureKindEndsAsItsMapObjectWithTheKmlsLook() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        Map<String, byte[]> images = new HashMap<>();
        // Served over HTTP at 20 by 40, so the scaled width of 24 gives a height of 48.
        images.put("/flag.png", png(20, 40));
        HttpServer server = OnlineTileProviderTest.tileServer(requests, images);
        try {
            Map<String, byte[]> entries = new HashMap<>();
            // At 32 by 16 and KML scale 2, the icon is 24 × 2 = 48 wide and, keeping the 2:1
            // ratio, 24 high, as asserted below.
            entries.put("files/pin.png", png(32, 16));
            entries.put("files/scan.png", png(600, 300));
            String line = "<Style><LineStyle><color>ff00ff00</color><width>4</width></LineStyle>"
                    + "<PolyStyle><color>80ff0000</color></PolyStyle></Style>";
            File file = kmz(tmp.newFile("trek.kmz"),
                    placemark("Hut", icon("ff0000ff", 2, "files/pin.png"), "<Point><coordinates>6.5,45.5</coordinates></Point>")
                    + placemark("Camp", icon("ffffffff", 1, "assets://marker_icons/set_1/pins/pin_green.png"), "<Point><coordinates>6.6,45.6</coordinates></Point>")
                    + placemark("Flag", icon("ffffffff", 1, OnlineTileProviderTest.url(server) + "/flag.png"), "<Point><coordinates>6.7,45.7</coordinates></Point>")
                    + placemark("Path", line, "<LineString><coordinates>6.0,45.0 6.1,45.1 6.2,45.0</coordinates></LineString>")
                    + placemark("Days", line, "<gx:MultiTrack><gx:Track><when>2020-01-02T10:00:00Z</when><gx:coord>6.3 45.3 5</gx:coord></gx:Track>"
                            + "<gx:Track><when>2020-01-03T10:00:00Z</when><gx:coord>6.5 45.2 6</gx:coord></gx:Track></gx:MultiTrack>")
                    + placemark("Lake", line, "<Polygon><outerBoundaryIs><LinearRing><coordinates>6,44 6.4,44 6.4,44.4 6,44</coordinates></LinearRing></outerBoundaryIs>"
                            + "<innerBoundaryIs><LinearRing><coordinates>6.1,44.1 6.2,44.1 6.2,44.2 6.1,44.1</coordinates></LinearRing></innerBoundaryIs></Polygon>")
                    + "<GroundOverlay><name>Scan</name><color>80ffffff</color><Icon><href>files/scan.png</href></Icon>"
                    + "<LatLonBox><north>46</north><south>44</south><east>7</east><west>5</west></LatLonBox></GroundOverlay>",
                    entries);
            GoogleMapAdapter map = GoogleMapAdapterTest.openMap(() -> {});
            List<Integer> progress = new ArrayList<>();
            KmlWriter kml = load(map, file, noLimits(), progress);
            // 3 markers, 1 polyline, 1 multi-polyline, 1 polygon, 1 ground overlay: 0 % then one step each
            assertEquals(7, progress.size());
            // Seven features with seven values starting at 0 means one report comes before each
            // feature.
            assertEquals(0, (int) progress.get(0));

            // markers, 24 dp wide times the KML scale, tinted with its colour; the ground overlay's 4 hidden corners
            List<Marker> markers = drawn(map, Marker.class);
            assertEquals(7, markers.size());
            Marker hut = markers.stream().filter(m -> "Hut".equals(m.getTitle())).findFirst().get();
            assertEquals(45.5, hut.getPosition().latitude, 1e-9);
            Bitmap pin = hut.getIcon().getBitmap();
            assertEquals(48, pin.getWidth());
            assertEquals(24, pin.getHeight());
            // ff0000ff is opaque red in KML order, and the white source pixel takes on that tint
            // fully.
            assertEquals(Color.RED, pin.getPixel(10, 10));
            Marker camp = markers.stream().filter(m -> "Camp".equals(m.getTitle())).findFirst().get();
            assertEquals(24, camp.getIcon().getBitmap().getWidth());
            // Camp's white tint is expected to leave this asset pixel at the given value.
            assertEquals(0xFF43A047, camp.getIcon().getBitmap().getPixel(12, 12));
            Marker flag = markers.stream().filter(m -> "Flag".equals(m.getTitle())).findFirst().get();
            assertEquals(48, flag.getIcon().getBitmap().getHeight());
            assertEquals(2, requests.size()); // measured, then decoded
            assertEquals(4, markers.stream().filter(m -> !m.isVisible()).count());

            // lines and the polygon with the KML's colours and width
            List<Polyline> lines = drawn(map, Polyline.class);
            assertEquals(3, lines.size());
            // Path comes first, with the LineStyle's green, a width of 4 and its three points.
            assertEquals(Color.GREEN, lines.get(0).getColor());
            assertEquals(4f, lines.get(0).getWidth(), 0);
            assertEquals(3, lines.get(0).getPoints().size());
            // Both Days tracks share one tag, which marks them as parts of the same
            // multi-polyline.
            assertEquals(lines.get(1).getTag(), lines.get(2).getTag());
            // The second track's single gx:coord is 6.5 45.2, in longitude-then-latitude order.
            assertEquals(45.2, lines.get(2).getPoints().get(0).latitude, 1e-9);
            List<Polygon> polygons = drawn(map, Polygon.class);
            Polygon lake = polygons.get(0);
            // The fill comes from the PolyStyle, and the stroke colour and width from the
            // LineStyle.
            assertEquals(0x800000FF, lake.getFillColor());
            assertEquals(Color.GREEN, lake.getStrokeColor());
            assertEquals(4f, lake.getStrokeWidth(), 0);
            assertEquals(1, lake.getHoles().size());
            assertFalse(polygons.get(1).isVisible()); // the ground overlay's border

            // the ground overlay: its box, half transparent, its image no larger than the limit
            GroundOverlay scan = drawn(map, GroundOverlay.class).get(0);
            assertEquals(46.0, scan.getBounds().northeast.latitude, 1e-9);
            assertEquals(5.0, scan.getBounds().southwest.longitude, 1e-9);
            // The colour's alpha of 0x80 is 128 of 255, so the transparency is 1 − 128/255 ≈
            // 0.498.
            assertEquals(0.498f, scan.getTransparency(), 0.001);
            // The 600 by 300 image must have shrunk under the 256 limit; the assertion allows up
            // to 300.
            assertTrue(scan.getImage().getBitmap().getWidth() <= 300);

            // a circle, as the map screen adds its own (accuracy, home circle)
            CircleShape circle = app.map.overlay2.SharedHolder.getInstance().createCircle();
            circle.setCenter(new LatLng(45.5, 6.5));
            circle.setRadius(500.0);
            circle.setFillColor(0x7782beda);
            circle.setStrokeColor(0x771b5c7a);
            circle.setStrokeWidth(2.0);
            // Added after the trek, through the same adapter path the screen uses for its own
            // circles.
            map.addOverlay("accuracy", circle);
            shadowOf(Looper.getMainLooper()).idle();
            Circle drawnCircle = drawn(map, Circle.class).get(0);
            assertEquals(500.0, drawnCircle.getRadius(), 0);
            assertEquals(0x7782beda, drawnCircle.getFillColor());
            assertEquals(0x771b5c7a, drawnCircle.getStrokeColor());

            // zoom to the trek as the map screen does when it has loaded
            map.moveTo(new MarkerData(kml.bounds, CommonUtils.dpToPx(map.appContext, 70)), null);
            shadowOf(Looper.getMainLooper()).idle();
            BoundingBox visible = map.getVisibleBounds();
            // The bounds' corners come from the ground overlay's box, 44–46 by 5–7.
            assertTrue(visible.contains(new LatLng(44.0, 5.0)) && visible.contains(new LatLng(46.0, 7.0)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void countLimitsCapEachKindAndAnEmptyTrekEndsAtOnce() throws Exception {
        String point = "<Point><coordinates>6.5,45.5</coordinates></Point>";
        String way = "<LineString><coordinates>6.0,45.0 6.1,45.1</coordinates></LineString>";
        String track = "<gx:MultiTrack><gx:Track><when>2020-01-02T10:00:00Z</when><gx:coord>6.3 45.3 5</gx:coord></gx:Track></gx:MultiTrack>";
        File file = kmz(tmp.newFile("many.kmz"), placemark("A", "", point) + placemark("B", "", point) + placemark("C", "", way)
                + placemark("D", "", way) + placemark("E", "", track) + placemark("F", "", track), new HashMap<>());
        GoogleMapAdapter map = GoogleMapAdapterTest.openMap(() -> {});
        KmlLimits limits = noLimits();
        limits.maxPlacemarks = 1;
        limits.maxPolylines = 1; // for lines and multi-lines alike
        List<Integer> progress = new ArrayList<>();
        load(map, file, limits, progress);
        // Three features survive the caps, and the values match integer i × 100 / 3 for i = 0, 1,
        // 2.
        assertEquals(Arrays.asList(0, 33, 66), progress);
        assertEquals(1, map.markers.size());
        assertEquals(1, map.polylines.size());
        assertEquals(1, map.multiPolylines.size());
        // One LineString plus the one-track multi-polyline give two native polylines.
        assertEquals(2, drawn(map, Polyline.class).size());

        progress.clear();
        // The same map is reused, and a trek with no features reports 100 once and finishes.
        load(map, kmz(tmp.newFile("empty.kmz"), "<Folder><name>Nothing</name></Folder>", new HashMap<>()), noLimits(), progress);
        assertEquals(Arrays.asList(100), progress);
    }
}
