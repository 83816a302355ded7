/*
 * Saves parsed KML as KMZ through KmlWriter and reads the result back. The tests check that an
 * existing KMZ keeps its icon entry and its edits, and that a .kml file is replaced by a .kmz of
 * the same base name with the writer's source moved to it. They also check that other extensions
 * are refused. Inputs are parsed with KmlParser.parseFile, one read-back goes through UriSource as
 * a content stream, and the plain-KML text is KmlParserTest.TREK.
 */
package app.map.overlay2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.kml.source.UriSource;
import app.map.overlay3.Polyline;

@RunWith(RobolectricTestRunner.class)
public class KmlWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, passed both to parsing and to saveAsKmzWithAssets.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Content for the files/pin.png entry, compared byte for byte after the save to show that the
     * asset is carried over unchanged.
     */
    static final byte[] ICON = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    @Test
    public void savedTrekKeepsItsIconAndEdits() throws Exception {
        File kmz = tmp.newFile("trek.kmz");
        // Builds the KMZ by hand: first doc.kml with one placemark whose inline icon href names
        // files/pin.png, then that entry itself.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(("<kml><Document><Placemark><name>Hut</name><Style><IconStyle><Icon><href>files/pin.png</href></Icon>"
                    + "</IconStyle></Style><Point><coordinates>6.5,45.5</coordinates></Point></Placemark></Document></kml>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("files/pin.png"));
            zip.write(ICON);
        }
        KmlWriter kml = KmlParser.parseFile(context, kmz);
        // The title edit, the new polyline and the extended-data entry are all made in memory
        // before the single save.
        kml.placemarks.get(0).title = "Refuge";
        Polyline way = new Polyline();
        way.label = "Way";
        // LatLng takes latitude first, unlike KML's lon,lat order; the altitudes 1500 and 1600 are
        // expected to survive the round trip.
        way.points.add(new com.at.msa.utils.GeoPoint(new com.at.msa.utils.LatLng(45.5, 6.5), 1500.0, null));
        way.points.add(new com.at.msa.utils.GeoPoint(new com.at.msa.utils.LatLng(45.6, 6.6), 1600.0, null));
        kml.polylines.add(way);
        kml.extendedData.put("route-id", "42");

        // Rewrites the same trek.kmz that was parsed, as the ZipFile opened on it next shows.
        kml.saveAsKmzWithAssets(context);

        try (ZipFile zip = new ZipFile(kmz)) {
            // readAllBytes drains the whole entry, so equality shows the icon was copied complete.
            assertArrayEquals(ICON, zip.getInputStream(zip.getEntry("files/pin.png")).readAllBytes());
            assertTrue(zip.getEntry("doc.kml") != null);
        }
        // read back through a content stream, as a shared file arrives
        KmlWriter again = KmlParser.parse2(context, new UriSource(context, Uri.fromFile(kmz)));
        assertEquals("Refuge", again.placemarks.get(0).title);
        assertEquals("files/pin.png", again.placemarks.get(0).iconName);
        assertEquals("Way", again.polylines.get(0).label);
        // The second point's altitude, 1600, comes back from the written coordinates.
        assertEquals(1600.0, again.polylines.get(0).points.get(1).altitude, 1e-9);
        assertEquals("42", again.extendedData.get("route-id"));
    }

    @Test
    public void kmlBecomesKmzBesideIt() throws Exception {
        File kmlFile = tmp.newFile("walk.kml");
        Files.write(kmlFile.toPath(), KmlParserTest.TREK.getBytes(StandardCharsets.UTF_8));
        KmlWriter kml = KmlParser.parseFile(context, kmlFile);

        // Unlike saveAsKmzWithAssets, this save takes no context.
        kml.saveAsKmz();

        // Same directory and base name, with the extension swapped.
        File kmz = new File(tmp.getRoot(), "walk.kmz");
        assertFalse(kmlFile.exists());
        // The writer's source now points at the new file, so later saves go there.
        assertEquals(kmz, ((app.kml.source.FileSource) kml.source).file);
        try (ZipFile zip = new ZipFile(kmz)) {
            // With no edits, the entry, named after the .kml file rather than doc.kml, holds
            // exactly the original text.
            assertEquals(KmlParserTest.TREK, new String(zip.getInputStream(zip.getEntry("walk.kml")).readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(2, KmlParser.parseFile(context, kmz).placemarks.size());
    }

    @Test
    public void aPlainKmlOfAnyCaseIsSavedWithItsEditsIntoTheKmzBesideIt() throws Exception {
        // Mixed-case extension; the .kmz made beside it keeps the base name Walk but has a
        // lower-case extension.
        File kmlFile = tmp.newFile("Walk.Kml");
        Files.write(kmlFile.toPath(), KmlParserTest.TREK.getBytes(StandardCharsets.UTF_8));
        KmlWriter kml = KmlParser.parseFile(context, kmlFile);
        kml.placemarks.get(0).title = "Refuge";

        kml.saveAsKmzWithAssets(context);

        File kmz = new File(tmp.getRoot(), "Walk.kmz");
        assertEquals(kmz, ((app.kml.source.FileSource) kml.source).file);
        assertFalse(kmlFile.exists());
        // Parsing the new file shows that the edited title was written, not just the original text
        // copied.
        assertEquals("Refuge", KmlParser.parseFile(context, kmz).placemarks.get(0).title);
    }

    @Test
    public void onlyTrekFileNamesCanBeSaved() throws Exception {
        File other = tmp.newFile("walk.txt");
        Files.write(other.toPath(), KmlParserTest.TREK.getBytes(StandardCharsets.UTF_8));
        try {
            // The content is valid KML, so parsing succeeds and only the save is refused.
            KmlParser.parseFile(context, other).saveAsKmzWithAssets(context);
            fail();
        } catch (IllegalArgumentException expected) {
            // The refused save leaves the source file in place.
            assertTrue(other.exists());
        }
    }
}
