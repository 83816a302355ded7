/*
 * Drives the map screen in Robolectric the way a user would, through menu items, dialogs and touch
 * events on the map's touch layer, and checks that treks open, are edited with undo and redo, are
 * saved and are closed. Each test writes a KMZ or KML into the treks folder, either with trek or
 * by hand, starts the screen, opens the file with open, and then acts through menu, dialog, touch
 * and longPress. The main looper only runs when a helper idles it, and waitFor also sleeps in real
 * time so that work on other threads can finish. MapFragmentInfoPanelTest reuses the static
 * helpers and the HUT, WALK and FIELD fixtures.
 */
package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import com.at.msa.utils.LatLng;
import com.at.msa.utils.Point;
import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.kml.icon.MarkerOverlay;
import app.kml.icon.PolygonOverlay;
import app.kml.icon.PolylineOverlay;
import app.kml.source.FileSource;
import app.map.overlay2.KmlParser;
import app.map.overlay2.KmlWriter;
import app.mapdb.WorkspaceFiles;

@RunWith(RobolectricTestRunner.class)
public class MapControllerTest {
    /**
     * Each test sets this to the screen it starts. The static helpers take the activity as a
     * parameter instead, so other test classes can call them.
     */
    MainActivity2 activity;

    @Before
    public void onboarded() {
        // Runs before every test: first the shared onboarding setup, then the remote routes
        // preference is turned off. commit writes synchronously, so the value is in place before
        // the test starts the activity.
        MainActivity2Test.onboarded();
        // no remote routes fetched around the trek
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ROUTES.MUST_SHOW_ROUTES", false).commit();
    }

    /** Lengths in metres and kilometres, speeds in km/h. */
    static void internationalUnits() {
        // Called before the activity starts, so that expected strings such as "1.36 km" and "4.1
        // km/h" do not depend on the default units.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("MAP.LENGTH_SYSTEM_OF_UNITS", "INTERNATIONAL").putString("MAP.SPEED_SYSTEM_OF_UNITS", "INTERNATIONAL").commit();
    }

    /** A KMZ in the treks folder whose doc.kml holds the given features. */
    static File trek(String name, String features) throws Exception {
        File file = new File(WorkspaceFiles.treksDirectory(RuntimeEnvironment.getApplication()), name);
        // The folder may not exist yet in a fresh app, hence mkdirs. FileOutputStream truncates,
        // so a file that already has the name is replaced.
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            // The gx namespace is declared so that gx:Track features such as WALK parse. doc.kml
            // is the only entry, so the KMZ holds no images.
            zip.write(("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document>" + features + "</Document></kml>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * A single placemark at longitude 6.5, latitude 45.5 and altitude 1800, since KML lists
     * longitude first.
     */
    static final String HUT = "<Placemark><name>Hut</name><description>Open in summer</description>"
            + "<Point><coordinates>6.5,45.5,1800</coordinates></Point></Placemark>";

    /**
     * Polls up to 250 times. Each round sleeps 20 ms of real time, which lets background threads
     * progress, then advances the main looper by 20 ms so that posted and delayed tasks run. The
     * wait is therefore bounded at about 5 s of real time plus 5 s of looper time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checks once more after the loop, so a condition that is still false after the last round
        // fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    static void menu(MainActivity2 activity, int id) {
        // clickMenuItem only delivers the click. The idle then runs whatever the handler posted,
        // such as showing a dialog fragment.
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog(MainActivity2 activity, String tag) {
        // Idles first so that a DialogFragment committed by the preceding action is attached. If
        // no fragment has the tag, getDialog is called on null and throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Opens the trek through the menu's file picker, as the user does, and waits till it is drawn. */
    static void open(MainActivity2 activity, File trek) throws InterruptedException {
        menu(activity, R.id.main_activity_menu_action_load_trek);
        // The picker lists File items, and matching uses File.equals, so the path must be the same
        // one the test wrote.
        ListView files = dialog(activity, "MainActivity2.OPEN_TREK_DIALOG").findViewById(R.id.listView);
        for (int i = 0; i < files.getCount(); i++) {
            if (trek.equals(files.getItemAtPosition(i))) {
                // If the trek is not in the list, nothing is clicked and the waitFor below fails
                // once it times out.
                files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
            }
        }
        // Loading counts as done when the controller holds a KML file and the top bar's progress
        // bar is no longer visible.
        waitFor(() -> activity.getMapDelegate().getKmlFile() != null
                && activity.getUi().topBar.progressBar.getVisibility() != View.VISIBLE);
    }

    /** A finger put on the map's touch layer at a place, moved by dy pixels and lifted. */
    static void touch(MainActivity2 activity, LatLng at, double dy) throws InterruptedException {
        Thread.sleep(300); // a new touch, not the second of a double tap
        // The place is converted to a pixel under the current camera, so the touch hits it at any
        // zoom. A positive dy moves the finger down the screen, toward lower latitudes, which is
        // what the line-drag assertion relies on.
        Point p = activity.getMapDelegate().msaMap.toScreenPoint(at);
        View view = activity.getUi().mapTouchView;
        long down = SystemClock.uptimeMillis();
        // Down, move and up are 10 ms apart and share one down time. With dy 0 the move stays in
        // place, so the gesture is a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, (float) p.x, (float) p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (float) p.x, (float) (p.y + dy), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, (float) p.x, (float) (p.y + dy), 0));
        // Advances the looper by 600 ms so that callbacks the gesture posted with a delay run
        // before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A finger held 600 ms on the map at a place: a long press. */
    static void longPress(MainActivity2 activity, LatLng at) throws InterruptedException {
        // The same pause as in touch, so this press is not read as part of an earlier tap.
        Thread.sleep(300);
        Point p = activity.getMapDelegate().msaMap.toScreenPoint(at);
        View view = activity.getUi().mapTouchView;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, (float) p.x, (float) p.y, 0));
        // The finger stays down while 600 ms of looper time pass, so any delayed callback posted
        // on ACTION_DOWN, such as a long-press check, fires before the lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The lift is stamped 600 ms after the down, matching the time the finger was held.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, (float) p.x, (float) p.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void aKmlWithAMixedCaseExtensionIsConvertedToAKmzBesideIt() throws Exception {
        // A plain KML written straight into the treks folder. Its extension is in mixed case,
        // .Kml, and it still has to be handled as a KML.
        File file = new File(WorkspaceFiles.treksDirectory(RuntimeEnvironment.getApplication()), "Hike.Kml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>" + HUT + "</Document></kml>")
                .getBytes(StandardCharsets.UTF_8));
        activity = MainActivity2Test.startMapScreen().get();
        open(activity, file);
        // Asking to edit a plain KML brings up the conversion dialog instead of entering edit
        // mode.
        menu(activity, R.id.main_activity_menu_action_edit_trek);
        ((AlertDialog) dialog(activity, "MainActivity2.KML_TO_KMZ_CONVERSION_DIALOG")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The KMZ is written beside the source with the base name and a lower-case .kmz, and the
        // KML is stored inside it under its own file name, Hike.Kml.
        try (ZipFile kmz = new ZipFile(new File(file.getParentFile(), "Hike.kmz"))) {
            assertNotNull(kmz.getEntry("Hike.Kml"));
        }
    }

    @Test
    public void aTrekOpenedFromTheTreksFolderIsEditedUndoneAndSavedBack() throws Exception {
        File file = trek("hike.kmz", HUT);
        activity = MainActivity2Test.startMapScreen().get();
        open(activity, file);
        MapController map = activity.getMapDelegate();
        // HUT is the only feature, so the first parsed placemark is the hut.
        MarkerOverlay hut = map.getKmlFile().placemarks.get(0);
        assertEquals("Hut", hut.title);

        menu(activity, R.id.main_activity_menu_action_edit_trek);
        assertTrue(map.isEditing);
        // a marker added in the middle of the map, undone and redone
        menu(activity, R.id.main_activity_menu_action_add_marker);
        // Adding a marker is asynchronous, so the wait needs both the new placemark and its undo
        // action. One placemark already exists, so the new one is at index 1.
        waitFor(() -> map.getKmlFile().placemarks.size() == 2 && map.undoActions.size() == 1);
        MarkerOverlay added = map.getKmlFile().placemarks.get(1);
        menu(activity, R.id.main_activity_menu_action_undo);
        // Undo hides the added marker instead of dropping it, so the same object is checked for
        // visibility after undo and again after redo.
        assertFalse(added.visible);
        menu(activity, R.id.main_activity_menu_action_redo);
        assertTrue(added.visible);
        // the hut tapped and deleted; undo brings it back, redo deletes it again
        map.deselectAll();
        touch(activity, hut.position, 0);
        assertEquals(hut, map.selectedMarker);
        menu(activity, R.id.main_activity_menu_action_delete_marker);
        // Deleting also only hides the marker. The object stays, and undo makes it visible again.
        assertFalse(hut.visible);
        menu(activity, R.id.main_activity_menu_action_undo);
        assertTrue(hut.visible);
        menu(activity, R.id.main_activity_menu_action_redo);
        assertFalse(hut.visible);

        // a line added, its middle point dragged down by the finger (engine edit) and the drag undone
        menu(activity, R.id.main_activity_menu_action_add_polyline);
        waitFor(() -> map.selectedPolyline != null);
        PolylineOverlay line = map.selectedPolyline;
        LatLng middle = line.points.get(1).latLng;
        // Drags the line's middle vertex 150 pixels down the screen, so it lands at a lower
        // latitude. Undo must then restore the exact LatLng, which is compared with equals.
        touch(activity, middle, 150);
        assertTrue(line.points.get(1).latLng.latitude < middle.latitude);
        menu(activity, R.id.main_activity_menu_action_undo);
        assertEquals(middle, line.points.get(1).latLng);
        // a polygon added and deleted; the delete undone
        menu(activity, R.id.main_activity_menu_action_add_polygon);
        waitFor(() -> map.selectedPolygon != null);
        PolygonOverlay area = map.selectedPolygon;
        // A newly added polygon's Polygon handle is drawn with a blue fill and a red stroke.
        assertEquals(Color.BLUE, ((Polygon) area.handle).getFillColor());
        assertEquals(Color.RED, ((Polygon) area.handle).getStrokeColor());
        menu(activity, R.id.main_activity_menu_action_delete_polygon);
        assertFalse(area.visible);
        menu(activity, R.id.main_activity_menu_action_undo);
        assertTrue(area.visible);

        // done: the trek is written back
        menu(activity, android.R.id.home);
        assertFalse(map.isEditing);
        // Holds back the parse below until no MessageDialogFragment is attached, so the file is
        // read only after the dialogs raised on leaving edit mode are gone.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof app.trek.dialog.MessageDialogFragment));
        KmlWriter saved = KmlParser.parseFile(activity, file);
        // Worked count: the hut's delete was redone, so only the added marker is saved. The
        // polyline is saved with its drag undone, so vertex 1 keeps its original latitude. The
        // added polygon is read back with four vertices.
        assertEquals(1, saved.placemarks.size());
        assertEquals(added.position.latitude, saved.placemarks.get(0).position.latitude, 1e-6);
        assertEquals(1, saved.polylines.size());
        assertEquals(middle.latitude, saved.polylines.get(0).points.get(1).latLng.latitude, 1e-6);
        assertEquals(1, saved.polygons.size());
        assertEquals(4, saved.polygons.get(0).vertices.size());
    }

    @Test
    public void aTrekThatCanNotBeWrittenIsNotSavedAndTheMapGoesOn() throws Exception {
        // Named gone.kmz because its file is removed below, before the save runs.
        File file = trek("gone.kmz", HUT);
        activity = MainActivity2Test.startMapScreen().get();
        open(activity, file);
        menu(activity, R.id.main_activity_menu_action_edit_trek);
        menu(activity, R.id.main_activity_menu_action_add_marker);
        waitFor(() -> activity.getMapDelegate().undoActions.size() == 1);
        // a folder takes the open trek's place: the save can't write there
        file.delete();
        // mkdirs creates both a directory at the trek's path and a child inside it, so the path is
        // a non-empty directory when the save runs.
        new File(file, "photos").mkdirs();
        menu(activity, android.R.id.home);
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof app.trek.dialog.MessageDialogFragment));
        // After the failed save, edit mode has still been left, the directory is untouched, and
        // the activity keeps running instead of finishing.
        assertFalse(activity.getMapDelegate().isEditing);
        assertTrue(file.isDirectory());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewTrekGetsAMarkerWithItsAttributesAndIsClosed() throws Exception {
        activity = MainActivity2Test.startMapScreen().get();
        MapController map = activity.getMapDelegate();
        menu(activity, R.id.main_activity_menu_action_new_trek);
        AlertDialog saveAs = (AlertDialog) dialog(activity, "MainActivity2.NEW_TREK_DIALOG");
        // no name: the dialog says so and stays
        saveAs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView error = saveAs.findViewById(R.id.errorTextView);
        // With an empty name, the positive button puts the empty-filename error into the dialog's
        // error text view and leaves the dialog open.
        assertEquals(activity.getString(R.string.ui_alertdialog_save_as_empty_filename_error), error.getText().toString());
        assertTrue(saveAs.isShowing());
        ((EditText) saveAs.findViewById(R.id.fileNameEditText)).setText("walk");
        saveAs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the name walk, the trek is created in the treks folder as walk.kmz and opened, so
        // its source is a FileSource on that file.
        File file = new File(WorkspaceFiles.treksDirectory(activity), "walk.kmz");
        waitFor(() -> map.getKmlFile() != null && activity.getUi().topBar.progressBar.getVisibility() != View.VISIBLE);
        assertEquals(file, ((FileSource) map.getKmlFile().source).file);

        menu(activity, R.id.main_activity_menu_action_edit_trek);
        menu(activity, R.id.main_activity_menu_action_add_marker);
        // The added marker is left selected, and the attributes menu item then acts on it.
        waitFor(() -> map.selectedMarker != null);
        MarkerOverlay marker = map.selectedMarker;
        menu(activity, R.id.main_activity_menu_action_edit_marker_attributes);
        AlertDialog attributes = (AlertDialog) dialog(activity, "EDITION_MODE_EDIT_MARKER_ATTRIBUTES_DIALOG");
        ((EditText) attributes.findViewById(R.id.titleEditText)).setText("Spring");
        ((EditText) attributes.findViewById(R.id.descriptionEditText)).setText("Fresh water\nall year");
        ((CheckBox) attributes.findViewById(R.id.changeIconCheckBox)).setChecked(true);
        GridView icons = attributes.findViewById(R.id.iconsGridView);
        // Grid position 10 is the icon that the save stores as the activity_hiking.png path
        // asserted below.
        icons.performItemClick(icons.getAdapter().getView(10, null, icons), 10, 10);
        attributes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Spring", marker.title);

        menu(activity, android.R.id.home);
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof app.trek.dialog.MessageDialogFragment));
        KmlWriter saved = KmlParser.parseFile(activity, file);
        assertEquals("Spring", saved.placemarks.get(0).title);
        // The newline typed into the description is saved as <br/>, and the icon image is copied
        // into the KMZ under its icon path.
        assertEquals("Fresh water<br/>all year", saved.placemarks.get(0).snippet);
        assertEquals("marker_icons/set_2/activity/activity_hiking.png", saved.placemarks.get(0).iconName);
        try (ZipFile zip = new ZipFile(file)) {
            assertNotNull(zip.getEntry("marker_icons/set_2/activity/activity_hiking.png"));
        }

        // closed: the trek's features leave the map
        menu(activity, R.id.main_activity_menu_action_close_trek);
        // Closing clears the controller's KML file and removes the marker from the map engine,
        // which looks it up by its id.
        assertNull(map.getKmlFile());
        assertNull(map.msaMap.findMarker(marker.id));
    }

    /** A walk with altitudes and times, a field with a pond and a scanned map. */
    static final String WALK = "<Placemark><name>Walk</name><Style><LineStyle><color>ff0000ff</color><width>3</width></LineStyle></Style>"
            + "<gx:Track><when>2020-06-01T10:00:00Z</when><when>2020-06-01T10:10:00Z</when><when>2020-06-01T10:20:00Z</when>"
            + "<gx:coord>6.500 45.500 1000</gx:coord><gx:coord>6.505 45.505 1100</gx:coord><gx:coord>6.510 45.500 1050</gx:coord></gx:Track></Placemark>";
    /**
     * An outer ring 0.02° on each side around a pond 0.01° square. The pond's west edge is at
     * 6.525, so a tap at 6.522 hits the field and not the hole. KML colours are aabbggrr, so the
     * line's ff0000ff is opaque red and the fill's 80ff0000 is half-transparent blue, which is
     * 0x800000ff in Android's ARGB.
     */
    static final String FIELD = "<Placemark><name>Field</name><Style><LineStyle><color>ff0000ff</color><width>2</width></LineStyle>"
            + "<PolyStyle><color>80ff0000</color></PolyStyle></Style><Polygon>"
            + "<outerBoundaryIs><LinearRing><coordinates>6.52,45.50 6.54,45.50 6.54,45.52 6.52,45.52 6.52,45.50</coordinates></LinearRing></outerBoundaryIs>"
            + "<innerBoundaryIs><LinearRing><coordinates>6.525,45.505 6.535,45.505 6.535,45.515 6.525,45.515 6.525,45.505</coordinates></LinearRing></innerBoundaryIs>"
            + "</Polygon></Placemark>";

    @Test
    public void lineFieldAndScanAttributesAreEditedAndSaved() throws Exception {
        File file = trek("field.kmz", WALK + FIELD);
        // trek writes only doc.kml, so the file is rewritten here with the same features plus a
        // GroundOverlay and its scan.png image.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document>"
                    + WALK + FIELD + "<GroundOverlay><name>Scan</name><Icon><href>scan.png</href></Icon>"
                    + "<LatLonBox><north>45.53</north><south>45.525</south><east>6.51</east><west>6.50</west></LatLonBox></GroundOverlay>"
                    + "</Document></kml>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("scan.png"));
            // A blank 20×10 PNG becomes scan.png. The overlay's box spans latitudes 45.525 to
            // 45.53 and longitudes 6.50 to 6.51.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
        }
        activity = MainActivity2Test.startMapScreen().get();
        open(activity, file);
        MapController map = activity.getMapDelegate();
        menu(activity, R.id.main_activity_menu_action_edit_trek);

        // the walk: green, 7 wide
        touch(activity, new LatLng(45.505, 6.505), 0);
        // The tap above hit WALK's middle track point, which selects the walk.
        assertNotNull(map.selectedPolyline);
        menu(activity, R.id.main_activity_menu_action_edit_polyline_attributes);
        AlertDialog line = (AlertDialog) dialog(activity, "EDITION_MODE_EDIT_POLYLINE_ATTRIBUTES_DIALOG");
        // The dialog starts with the width from WALK's LineStyle, 3.
        assertEquals("3", ((EditText) line.findViewById(R.id.edittext_width)).getText().toString());
        ((EditText) line.findViewById(R.id.edittext_hexadecimal_color)).setText("#ff00ff00");
        ((EditText) line.findViewById(R.id.edittext_width)).setText("7");
        // The colour is entered in #AARRGGBB form, so #ff00ff00 is opaque green.
        line.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, ((Polyline) map.selectedPolyline.handle).getColor());

        // the field: its fill shown as its fill, a 5 wide outline
        map.deselectAll();
        // This point lies inside the field's outer ring but west of the pond, which starts at
        // 6.525.
        touch(activity, new LatLng(45.51, 6.522), 0);
        PolygonOverlay field = map.selectedPolygon;
        assertNotNull(field);
        // The PolyStyle colour 80ff0000 is drawn as 0x800000ff.
        assertEquals(0x800000ff, ((Polygon) field.handle).getFillColor());
        menu(activity, R.id.main_activity_menu_action_edit_polygon_attributes);
        AlertDialog polygon = (AlertDialog) dialog(activity, "EDITION_MODE_EDIT_POLYGON_ATTRIBUTES_DIALOG");
        // The colour field shows the fill as #AARRGGBB. Upper-casing the text makes the comparison
        // ignore its case.
        assertEquals("#800000FF", ((EditText) polygon.findViewById(R.id.edittext_hexadecimal_color)).getText().toString().toUpperCase());
        ((EditText) polygon.findViewById(R.id.edittext_stroke_width)).setText("5");
        polygon.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0x800000ff, ((Polygon) field.handle).getFillColor());
        // Only the stroke width was changed, so the stroke keeps the LineStyle's opaque red.
        assertEquals(Color.RED, ((Polygon) field.handle).getStrokeColor());

        // the scan: 40 % opaque
        map.deselectAll();
        // The centre of the scan's LatLonBox, which selects the ground overlay.
        touch(activity, new LatLng(45.5275, 6.505), 0);
        assertNotNull(map.selectedGroundOverlay);
        menu(activity, R.id.main_activity_menu_action_edit_ground_overlay_attributes);
        AlertDialog scan = (AlertDialog) dialog(activity, "EDITION_MODE_EDIT_GROUND_OVERLAY_ATTRIBUTES_DIALOG");
        ((EditText) scan.findViewById(R.id.edittext_opacity)).setText("40");
        scan.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Leaving edit mode saves the trek, and the assertions below read the saved KMZ back.
        menu(activity, android.R.id.home);
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof app.trek.dialog.MessageDialogFragment));
        KmlWriter saved = KmlParser.parseFile(activity, file);
        assertEquals(Color.GREEN, (int) saved.polylines.get(0).width);
        assertEquals(7.0, saved.polylines.get(0).opacity, 1e-9);
        assertEquals(0x800000ff, (int) saved.polygons.get(0).strokeColor); // the fill
        assertEquals(5.0, saved.polygons.get(0).opacity, 1e-9);
        assertEquals(0.6, saved.groundOverlays.get(0).opacity, 0.01);
    }

    @Test
    public void anExternalTrekIsImportedIntoTheTreksAndAKmlBecomesAKmzToBeEdited() throws Exception {
        String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>" + HUT + "</Document></kml>";
        // A Download folder under the parent of the app's external files folder.
        File external = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile(), "Download/hut.kml");
        external.getParentFile().mkdirs();
        Files.write(external.toPath(), kml.getBytes(StandardCharsets.UTF_8));
        // Reading the file Uri needs the storage permission, so it is granted before the activity
        // starts with the view intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = MainActivity2Test.startMapScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(external))).get();
        MapController map = activity.getMapDelegate();
        waitFor(() -> map.getKmlFile() != null && activity.getUi().topBar.progressBar.getVisibility() != View.VISIBLE);
        // A trek opened from an external Uri is read-only until it is imported.
        assertTrue(map.isKmlReadOnly());

        // imported under the name it came with: the plain KML is stored as a KMZ, the original stays
        menu(activity, R.id.main_activity_menu_action_import_trek);
        AlertDialog saveAs = (AlertDialog) dialog(activity, "MainActivity2.IMPORT_EXTERNAL_TREK_DIALOG");
        // The dialog is prefilled with the file's name without its .kml extension.
        assertEquals("hut", ((EditText) saveAs.findViewById(R.id.fileNameEditText)).getText().toString());
        saveAs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File imported = new File(WorkspaceFiles.treksDirectory(activity), "hut.kmz");
        // the import's dialog may not be up yet when the file first shows, so the map's source is waited for too
        waitFor(() -> imported.exists() && imported.equals(((FileSource) map.getKmlFile().source).file)
                && activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof app.trek.dialog.MessageDialogFragment));
        // The imported copy becomes the map's source, the external original is kept, and no .kml
        // copy is left in the treks folder.
        assertEquals(imported, ((FileSource) map.getKmlFile().source).file);
        assertTrue(external.exists());
        assertFalse(new File(imported.getParentFile(), "hut.kml").exists());
        // The imported KMZ still holds the HUT placemark.
        assertEquals("Hut", KmlParser.parseFile(activity, imported).placemarks.get(0).title);

        // a plain KML in the treks folder, beside a KMZ of its name: editing asks for the KMZ's name first
        File lake = new File(WorkspaceFiles.treksDirectory(activity), "lake.kml");
        Files.write(lake.toPath(), kml.getBytes(StandardCharsets.UTF_8));
        trek("lake.kmz", HUT);
        open(activity, lake);
        menu(activity, R.id.main_activity_menu_action_edit_trek);
        // Edit mode stays off while the conversion dialog is up.
        assertFalse(map.isEditing);
        AlertDialog convert = (AlertDialog) dialog(activity, "MainActivity2.KML_TO_KMZ_CONVERSION_DIALOG");
        EditText name = convert.findViewById(R.id.edittext_filename);
        // Clearing the name triggers the empty-filename error, and the dialog stays up for a
        // second try.
        name.setText("");
        convert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.ui_alertdialog_kml_to_kmz_file_conversion_empty_filename_error),
                ((TextView) convert.findViewById(R.id.textview_error)).getText().toString());
        name.setText("lake2");
        convert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The conversion writes lake2.kmz, switches the map's source to it and deletes lake.kml. A
        // second edit request then enters edit mode directly.
        File lake2 = new File(lake.getParentFile(), "lake2.kmz");
        assertEquals(lake2, ((FileSource) map.getKmlFile().source).file);
        assertFalse(lake.exists());
        menu(activity, R.id.main_activity_menu_action_edit_trek);
        assertTrue(map.isEditing);
    }

    @Test
    public void aVertexOfALineWithNoTimesIsAddedAndDeletedWithUndoAndRedo() throws Exception {
        // A LineString carries no timestamps, unlike WALK's gx:Track.
        File file = trek("plain.kmz", "<Placemark><name>Plain</name><LineString><coordinates>"
                + "6.500,45.500 6.505,45.505 6.510,45.500</coordinates></LineString></Placemark>");
        activity = MainActivity2Test.startMapScreen().get();
        open(activity, file);
        MapController map = activity.getMapDelegate();
        menu(activity, R.id.main_activity_menu_action_edit_trek);
        // The tap on the middle vertex selects the line, which the long presses below then edit.
        touch(activity, new LatLng(45.505, 6.505), 0);
        PolylineOverlay line = map.selectedPolyline;
        assertNotNull(line);
        // a vertex added past the east end by a long press on bare map
        LatLng east = new LatLng(45.500, 6.520);
        // While the line is selected, a long press on bare map appends a vertex after the east
        // end, taking the line from 3 points to 4. The 1e-4 tolerance allows for the press passing
        // through a screen pixel.
        longPress(activity, east);
        assertEquals(4, line.points.size());
        menu(activity, R.id.main_activity_menu_action_undo);
        assertEquals(3, line.points.size());
        menu(activity, R.id.main_activity_menu_action_redo);
        assertEquals(4, line.points.size());
        assertEquals(east.longitude, line.points.get(3).latLng.longitude, 1e-4);
        // the middle vertex deleted by a long press on it
        LatLng middle = line.points.get(1).latLng;
        // A long press on an existing vertex deletes it. Worked: longitudes [6.500, 6.505, 6.510,
        // 6.520] lose index 1 and become [6.500, 6.510, 6.520], so after redo index 1 is 6.510.
        longPress(activity, middle);
        assertEquals(3, line.points.size());
        menu(activity, R.id.main_activity_menu_action_undo);
        assertEquals(4, line.points.size());
        // Undo puts the same LatLng back at index 1.
        assertEquals(middle, line.points.get(1).latLng);
        menu(activity, R.id.main_activity_menu_action_redo);
        assertEquals(3, line.points.size());
        assertEquals(6.510, line.points.get(1).latLng.longitude, 1e-6);
    }

    @Test
    public void aSecondTapOnTheShownLineShowsThePointsInfoTillTheMapIsTappedAndOnTheShownMarkerKeepsItsPanel() throws Exception {
        // Set first, so the point details use km, m and km/h.
        internationalUnits();
        activity = MainActivity2Test.startMapScreen().get();
        open(activity, trek("walk.kmz", WALK + "<Placemark><name>Spring</name><Point><coordinates>6.52,45.49</coordinates></Point></Placemark>"));
        MapFragment panel = activity.additionalInfoDelegate;
        MapController map = activity.getMapDelegate();
        // The controller keeps one marker for a line point's details. It is fetched once here, and
        // its visibility and snippet are checked later.
        MarkerOverlay info = map.polylineAdditionalInfoMarker;
        touch(activity, new LatLng(45.505, 6.505), 0);
        // The first tap selects the walk and opens its panel. The second tap, at the walk's last
        // point, shows that point's details.
        waitFor(() -> panel.isShown() && panel.selectedPolyline != null);
        touch(activity, new LatLng(45.500, 6.510), 0);
        assertTrue(panel.isShown() && info.visible);
        Date time = Date.from(Instant.parse("2020-06-01T10:20:00Z"));
        // The expected snippet fills the string resource's $1 to $5 with date, time, distance,
        // altitude and speed, and turns newlines into <br/>. Worked: the last point is 1.36 km
        // along the track (two legs of about 0.68 km each) at 1050 m, reached 20 min after the
        // start, and 1.36 km over 20 min is about 4.08 km/h, shown as 4.1.
        assertEquals(activity.getString(R.string.main_activity_additional_info_polyline_point_info_window).replace("\n", "<br/>")
                .replace("$1", new SimpleDateFormat(activity.getString(R.string.common_date_format)).format(time))
                .replace("$2", new SimpleDateFormat(activity.getString(R.string.common_time_format)).format(time))
                .replace("$3", "1.36 km").replace("$4", "1,050 m").replace("$5", "4.1 km/h"), info.snippet);
        // A tap on bare map hides the point details but leaves the panel open.
        touch(activity, new LatLng(45.49, 6.49), 0);
        assertFalse(info.visible);
        assertTrue(panel.isShown());

        // the marker tapped twice: its panel stays, centred on it
        touch(activity, new LatLng(45.49, 6.52), 0);
        // The first tap on Spring opens its panel.
        waitFor(() -> panel.selectedMarker != null && "Spring".equals(panel.selectedMarker.title));
        // The camera is moved off the marker so that the second tap's recentring can be observed.
        map.moveCameraTo(45.49, 6.517, map.getCurrentZoom());
        shadowOf(Looper.getMainLooper()).idle();
        touch(activity, new LatLng(45.49, 6.52), 0);
        assertTrue(panel.isShown());
        assertEquals("Spring", panel.selectedMarker.title);
        // After the second tap the panel still shows Spring, and the camera target is back at its
        // longitude, 6.52.
        assertEquals(6.52, map.msaMap.getCameraPosition().target.longitude, 1e-4);
    }
}
