/*
 * Checks the conversion between GPX and KMZ both ways: a GPX fixture is turned into a KMZ, read
 * back with KmlParser, then written out again as GPX and parsed with the JDK's DOM parser. A
 * second test covers the two error paths, a missing KMZ and a waypoint without a longitude. Files
 * go to a temporary folder that JUnit makes fresh for each test.
 */
package app.prironor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import app.map.overlay2.KmlParser;
import app.map.overlay2.KmlWriter;

@RunWith(RobolectricTestRunner.class)
public class KmzImporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Summit carries a desc and Spring only a cmt; Walk has one segment of two timed points, and
     * Days has two segments of one point on different days.
     */
    static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\">"
            + "<metadata><name>Day</name><time>2020-01-01T09:00:00Z</time></metadata>"
            + "<wpt lat=\"45.5\" lon=\"6.5\"><ele>2000</ele><name>Summit</name><desc>Top</desc></wpt>"
            + "<wpt lat=\"45.6\" lon=\"6.6\"><name>Spring</name><cmt>Water</cmt></wpt>"
            + "<rte><name>Plan</name><rtept lat=\"45.0\" lon=\"6.0\"/><rtept lat=\"45.1\" lon=\"6.1\"/></rte>"
            + "<trk><name>Walk</name><trkseg><trkpt lat=\"45.2\" lon=\"6.2\"><ele>100</ele><time>2020-01-01T10:00:00Z</time></trkpt>"
            + "<trkpt lat=\"45.3\" lon=\"6.3\"><ele>110</ele><time>2020-01-01T10:01:00Z</time></trkpt></trkseg></trk>"
            + "<trk><name>Days</name><trkseg><trkpt lat=\"46.0\" lon=\"7.0\"><time>2020-01-02T10:00:00Z</time></trkpt></trkseg>"
            + "<trkseg><trkpt lat=\"46.1\" lon=\"7.1\"><time>2020-01-03T10:00:00Z</time></trkpt></trkseg></trk></gpx>";

    @Test
    public void gpxBecomesKmzAndKmzBecomesGpx() throws Exception {
        File kmz = new File(tmp.getRoot(), "day.kmz");
        KmzImporter.gpxToKmz(new ByteArrayInputStream(GPX.getBytes(StandardCharsets.UTF_8)), kmz);

        KmlWriter kml = KmlParser.parseFile(context, kmz);
        // Both the desc and the cmt end up as the placemark snippet.
        assertEquals(2, kml.placemarks.size());
        assertEquals("Top", kml.placemarks.get(0).snippet);
        assertEquals("Water", kml.placemarks.get(1).snippet);
        // The one-segment track and the route become the two polylines, Walk first; the
        // two-segment track is kept apart as a multi-polyline with one path per segment.
        assertEquals(2, kml.polylines.size());
        assertEquals("Walk", kml.polylines.get(0).label);
        assertEquals(Color.RED, (int) kml.polylines.get(0).width);
        assertEquals(5.0, kml.polylines.get(0).opacity, 1e-9);
        // Altitudes carry over: Walk's second point keeps 110.
        assertEquals(110.0, kml.polylines.get(0).points.get(1).altitude, 1e-9);
        assertEquals("Plan", kml.polylines.get(1).label);
        assertEquals(Color.BLUE, (int) kml.polylines.get(1).width);
        assertEquals(2, kml.multiPolylines.get(0).paths.size());

        File gpx = new File(tmp.getRoot(), "day.gpx");
        // Converts the KMZ just written back into GPX.
        KmzImporter.convertToGpx(context, kmz, gpx);

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(gpx).getDocumentElement();
        // The written GPX declares version 1.1.
        assertEquals("1.1", root.getAttribute("version"));
        assertEquals(2, root.getElementsByTagName("wpt").getLength());
        Element summit = (Element) root.getElementsByTagName("wpt").item(0);
        assertEquals("45.5", summit.getAttribute("lat"));
        assertEquals("Summit", summit.getElementsByTagName("name").item(0).getTextContent());
        assertEquals(1, root.getElementsByTagName("rte").getLength());
        // The route keeps its two points as rtept, apart from the three track segments, one from
        // Walk and two from Days.
        assertEquals(2, root.getElementsByTagName("rtept").getLength());
        assertEquals(2, root.getElementsByTagName("trk").getLength());
        assertEquals(3, root.getElementsByTagName("trkseg").getLength());
        // Days has trkpt 0 and 1, so Walk's points are 2 and 3, and item 3 is its second point, at
        // 10:01 with elevation 110.
        Element walk = (Element) root.getElementsByTagName("trkpt").item(3); // the multi-track comes first
        assertEquals("2020-01-01T10:01:00Z", walk.getElementsByTagName("time").item(0).getTextContent());
        // The elevation is written as a decimal, 110.0, although the input said 110.
        assertEquals("110.0", walk.getElementsByTagName("ele").item(0).getTextContent());
    }

    @Test
    public void missingTrekOrWaypointWithoutPositionIsAnError() throws Exception {
        try {
            // A KMZ that does not exist fails with an IllegalArgumentException whose message names
            // the missing KML file.
            KmzImporter.convertToGpx(context, new File(tmp.getRoot(), "none.kmz"), new File(tmp.getRoot(), "none.gpx"));
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("The KML file does not exist"));
        }
        try {
            KmzImporter.gpxToKmz(new ByteArrayInputStream("<gpx><wpt lat=\"1\"/></gpx>".getBytes(StandardCharsets.UTF_8)),
                    new File(tmp.getRoot(), "bad.kmz"));
            fail();
        } catch (NullPointerException expected) {
            // a waypoint without lon ends the whole import before anything is written
            assertTrue(!new File(tmp.getRoot(), "bad.kmz").exists());
        }
    }
}
