/*
 * Parses KML through KmlParser and checks where each element lands in the resulting KmlWriter's
 * lists, styles and bounds, then checks that non-KML input reaches a ParseTask callback as an
 * error. Each test writes its input into a JUnit temporary folder through write, and Robolectric
 * supplies the application context the parser takes. KmlWriterTest saves the TREK document as KMZ
 * and compares the stored text with it, so any change to TREK changes that test too.
 */
package app.map.overlay2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import org.junit.Rule;
import org.xml.sax.SAXException;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.doc.KmlParser.InvalidKmlException;
import app.kml.icon.MarkerOverlay;
import app.kml.source.FileSource;
import app.kml.icon.PolygonOverlay;
import app.kml.icon.PolylineOverlay;

@RunWith(RobolectricTestRunner.class)
public class KmlParserTest {

    /**
     * Gives every test a fresh directory that JUnit deletes afterwards, so file names can repeat
     * across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One document covering a style reached directly and through a StyleMap, two folders, points,
     * lines, a polygon with a hole, a gx:Track, a gx:MultiTrack, a MultiGeometry and a ground
     * overlay; its colours follow KML's aabbggrr order.
     */
    static final String TREK = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document>\n"
            + "<name>Trek</name><ExtendedData><Data name=\"author\"><value>Ann</value></Data></ExtendedData>\n"
            + "<Style id=\"red\"><IconStyle><color>ff0000ff</color><scale>1.5</scale><Icon><href>files/pin.png</href></Icon>"
            + "<hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/></IconStyle>"
            + "<LineStyle><color>ff00ff00</color><width>4</width></LineStyle><PolyStyle><color>80ff0000</color><outline>1</outline></PolyStyle></Style>\n"
            + "<StyleMap id=\"map\"><Pair><key>normal</key><styleUrl>#red</styleUrl></Pair></StyleMap>\n"
            + "<Folder><name>Points</name><Placemark><name>Summit</name><description>Top</description><styleUrl>#map</styleUrl>"
            + "<Point><coordinates>6.5,45.5,2000</coordinates></Point></Placemark></Folder>\n"
            + "<Folder><name>Ways</name>"
            + "<Placemark><name>Path</name><styleUrl>#red</styleUrl><LineString><coordinates>6.0,45.0,100 6.1,45.1,200</coordinates></LineString></Placemark>"
            + "<Placemark><name>Lake</name><styleUrl>#red</styleUrl><Polygon><outerBoundaryIs><LinearRing><coordinates>6,45 6.2,45 6.2,45.2</coordinates></LinearRing></outerBoundaryIs>"
            + "<innerBoundaryIs><LinearRing><coordinates>6.05,45.05 6.1,45.05 6.1,45.1</coordinates></LinearRing></innerBoundaryIs></Polygon></Placemark>"
            + "<Placemark><name>Walk</name><gx:Track><when>2020-01-01T10:00:00Z</when><when>2020-01-01T10:01:00Z</when>"
            + "<gx:coord>6.3 45.3 10</gx:coord><gx:coord>6.4 45.4 20</gx:coord></gx:Track></Placemark>"
            + "<Placemark><name>Days</name><gx:MultiTrack><gx:Track><when>2020-01-02T10:00:00Z</when><gx:coord>6.6 45.6 5</gx:coord></gx:Track>"
            + "<gx:Track><when>2020-01-03T10:00:00Z</when><gx:coord>6.7 45.7 6</gx:coord></gx:Track></gx:MultiTrack></Placemark>"
            + "<Placemark><name>Both</name><MultiGeometry><Point><coordinates>5.5,44.5</coordinates></Point>"
            + "<LineString><coordinates>5.5,44.5 5.6,44.6</coordinates></LineString></MultiGeometry></Placemark></Folder>\n"
            + "<GroundOverlay><name>Scan</name><color>80ffffff</color><Icon><href>files/scan.png</href></Icon>"
            + "<LatLonBox><north>46</north><south>44</south><east>7</east><west>5</west></LatLonBox></GroundOverlay>\n"
            + "</Document></kml>\n";

    /**
     * Writes the text as UTF-8 bytes to a new file of that name; newFile fails if the same test
     * already used that name.
     */
    File write(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void kmlBecomesOverlayListsWithStylesAndBounds() throws Exception {
        KmlWriter kml = KmlParser.parseFile(RuntimeEnvironment.getApplication(), write("trek.kml", TREK));

        assertEquals("Ann", kml.extendedData.get("author"));
        // Summit and the Point inside Both's MultiGeometry are the two placemarks expected; Both's
        // LineString goes to the polylines instead.
        assertEquals(2, kml.placemarks.size());
        MarkerOverlay summit = kml.placemarks.get(0);
        assertEquals("Summit", summit.title);
        assertEquals("Top", summit.snippet);
        assertEquals(45.5, summit.position.latitude, 1e-9);
        // Summit's styleUrl is #map, whose normal pair points at #red, so the icon href is reached
        // through the StyleMap.
        assertEquals("files/pin.png", summit.iconName);
        // The icon colour ff0000ff read as aabbggrr is alpha ff, blue 00, green 00 and red ff,
        // which equals Color.RED; the test reads it from sortOrder.
        assertEquals(Color.RED, (int) summit.sortOrder);
        // The hotSpot's y of 0 in fraction units becomes the anchor's y.
        assertEquals(0.0, summit.anchor.y, 1e-9);

        // Path, Walk and Both's LineString make three; Days, which holds two tracks, is expected
        // in multiPolylines instead.
        assertEquals(3, kml.polylines.size());
        PolylineOverlay path = kml.polylines.get(0);
        assertEquals("Path", path.label);
        // LineStyle colour ff00ff00 is alpha ff, blue 00, green ff and red 00, so Color.GREEN,
        // read from width; the LineStyle width of 4 is read from opacity.
        assertEquals(Color.GREEN, (int) path.width);
        assertEquals(4.0, path.opacity, 1e-9);
        // The altitude is the third value of the second coordinate, 6.1,45.1,200.
        assertEquals(200.0, path.points.get(1).altitude, 1e-9);
        PolylineOverlay walk = kml.polylines.get(1);
        assertEquals(2, walk.points.size());
        // Each when is paired with the gx:coord at the same position, and the two whens are one
        // minute apart, so the times differ by 60000 ms.
        assertEquals(60000L, walk.points.get(1).timeStamp.getTime() - walk.points.get(0).timeStamp.getTime());
        // The first time must equal the instant parsed as UTC, so the trailing Z is honoured
        // rather than the device's time zone.
        assertEquals(java.time.Instant.parse("2020-01-01T10:00:00Z").toEpochMilli(), walk.points.get(0).timeStamp.getTime());

        assertEquals(1, kml.multiPolylines.size());
        // Each gx:Track inside the MultiTrack becomes one path.
        assertEquals(2, kml.multiPolylines.get(0).paths.size());

        PolygonOverlay lake = kml.polygons.get(0);
        // The outer ring lists three coordinates, yet four vertices are expected; the inner ring
        // becomes the single hole.
        assertEquals(4, lake.vertices.size());
        // The PolyStyle colour 80ff0000 in aabbggrr order is alpha 80, blue ff, green 00 and red
        // 00, which as an Android ARGB int is the 0x800000FF checked next.
        assertEquals(1, lake.holes.size());
        // the PolyStyle colour is kept in strokeColor, the LineStyle colour in fillColor (KmlWriter writes them back so)
        assertEquals(0x800000FF, (int) lake.strokeColor);
        assertEquals(Color.GREEN, (int) lake.fillColor);

        assertEquals(1, kml.groundOverlays.size());
        // The ground overlay's icon href is read from its title field.
        assertEquals("files/scan.png", kml.groundOverlays.get(0).title);
        // The LatLonBox's north of 46 becomes the north-east latitude.
        assertEquals(46.0, kml.groundOverlays.get(0).bounds.northEast.latitude, 1e-9);

        // the bounds cover every coordinate and the ground overlay's box
        assertEquals(44.0, kml.bounds.southWest.latitude, 1e-9);
        // Both south-west values come from the box's south of 44 and west of 5; the lowest
        // placemark coordinate, in Both, is only 44.5 north and 5.5 east.
        assertEquals(5.0, kml.bounds.southWest.longitude, 1e-9);
        // Likewise 46 and 7 come from the box, since the highest coordinates are 45.7 north and
        // 6.7 east.
        assertEquals(46.0, kml.bounds.northEast.latitude, 1e-9);
        assertEquals(7.0, kml.bounds.northEast.longitude, 1e-9);
    }

    @Test
    public void anIndentedLatLonQuadGivesTheOverlayItsCorners() throws Exception {
        // The indented, line-broken markup checks that whitespace around gx:LatLonQuad and its
        // coordinates does not stop the corners being read; the four corners span 44 to 46 north
        // and 5 to 7 east.
        KmlWriter kml = KmlParser.parseFile(RuntimeEnvironment.getApplication(), write("quad.kml",
                "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n<GroundOverlay>\n"
                + "  <name>Scan</name>\n  <Icon><href>files/scan.png</href></Icon>\n"
                + "  <gx:LatLonQuad>\n    <coordinates>5,44 7,44 7,46 5,46</coordinates>\n  </gx:LatLonQuad>\n</GroundOverlay>\n</kml>\n"));
        // The largest corner latitude, 46, becomes the north-east, and the smallest longitude, 5,
        // the south-west.
        assertEquals(46.0, kml.groundOverlays.get(0).bounds.northEast.latitude, 1e-9);
        assertEquals(5.0, kml.groundOverlays.get(0).bounds.southWest.longitude, 1e-9);
    }

    @Test
    public void documentsThatAreNotKmlReachTheLoadersErrorCallback() throws Exception {
        // Filled by onError; the polling loop below reads its size after each idle of the main
        // looper.
        final List<Exception> errors = new ArrayList<>();
        KmlParser.ParseCallback callback = new KmlParser.ParseCallback() {
            public void onStart() {}
            // Any success fails the test, since neither input is KML.
            public void onSuccess(KmlWriter result) { fail(); }
            public void onError(Exception error) { errors.add(error); }
        };
        // Well-formed XML whose root is gpx rather than kml.
        new ParseTask(callback, RuntimeEnvironment.getApplication(), new FileSource(write("a.kml", "<gpx><wpt/></gpx>"))).execute();
        // A .kmz name whose bytes are not a zip archive; the error expected for it is a
        // SAXException.
        new ParseTask(callback, RuntimeEnvironment.getApplication(), new FileSource(write("b.kmz", "PK but no zip"))).execute();
        // Polls for up to 250 rounds of 20 ms, about five seconds, idling the main looper each
        // round so callbacks posted there can run; it stops as soon as both errors have arrived.
        for (int i = 0; i < 250 && errors.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The gpx file's error is expected first, with a message naming the missing <kml> root.
        assertTrue(errors.get(0) instanceof InvalidKmlException);
        assertTrue(errors.get(0).getMessage().contains("<kml>"));
        assertTrue(errors.get(1) instanceof SAXException);
    }
}
