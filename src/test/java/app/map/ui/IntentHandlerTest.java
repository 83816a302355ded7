/*
 * Opens MainActivity2 with ACTION_VIEW intents, as another app would, and checks what each kind of
 * link does. Geo links move the camera and fill the place panel. GPX content, files and web links
 * go through a save-as dialog and open as KMZ treks. KML opens as it is, and failures end with a
 * toast. The OnePlaceGeocoder shadow gives address look-ups a fixed answer, serve runs a loopback
 * web server that the @After method stops, and view waits for the map to load. Each view call
 * builds a new activity, so later checks always look at the latest one.
 */
package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;
import com.google.android.gms.maps.model.CameraPosition;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.kml.source.FileSource;
import app.kml.source.UriSource;
import app.kml.source.UrlSource;
import app.map.convert.GoogleMapAdapter;
import app.mapdb.WorkspaceFiles;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = IntentHandlerTest.OnePlaceGeocoder.class)
public class IntentHandlerTest {
    /**
     * Three track points from 45.90,6.85 to 45.94,6.89, whose bounds centre on 45.92,6.87, the
     * camera target that assertTrekOpened waits for.
     */
    static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\"><trk><name>Walk</name><trkseg>"
            + "<trkpt lat=\"45.90\" lon=\"6.85\"/><trkpt lat=\"45.92\" lon=\"6.87\"/><trkpt lat=\"45.94\" lon=\"6.89\"/></trkseg></trk></gpx>";
    private MainActivity2 activity;
    private HttpServer web;

    /** The platform geocoder knows one place, Chamonix; reverse look-ups find nothing. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.FRANCE);
            address.setAddressLine(0, "Chamonix-Mont-Blanc");
            address.setLatitude(45.9237);
            address.setLongitude(6.8694);
            // Only this exact text matches. The link's plus sign must arrive decoded as a space
            // for Chamonix to be found.
            return name.equals("Chamonix Mont-Blanc") ? Collections.singletonList(address) : new ArrayList<>();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // With nothing from reverse look-ups, the asserted panel titles can only come from the
            // link's label or the forward look-up.
            return new ArrayList<>();
        }
    }

    @Before
    public void onboarded() {
        MainActivity2Test.onboarded();
    }

    @After
    public void stopWeb() {
        if (web != null) {
            web.stop(0);
        }
    }

    /** Serves the body (null: not found) at the path of a local web server and gives its link. */
    private String serve(String path, String body) throws IOException {
        web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext(path, exchange -> {
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A null body gives 404 with a length of -1, meaning no body; the empty write that
            // follows sends nothing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange ends the response, so the client's read completes.
            exchange.close();
        });
        web.start();
        // Only this one path has a handler; any other path gets the server's own 404.
        return "http://127.0.0.1:" + web.getAddress().getPort() + path;
    }

    /** Opens the map screen with the intent another app sends, as the system starts it. */
    private void view(String uri) throws InterruptedException {
        // setup() takes the activity through create, start and resume with the intent, as the
        // system does at launch.
        activity = Robolectric.buildActivity(MainActivity2.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        // The intent's effects are checked on the map, so the test waits until the map reports it
        // is loaded.
        MapControllerTest.waitFor(() -> activity.mapLoaded);
    }

    private CameraPosition camera() {
        return ((GoogleMapAdapter) activity.getMapDelegate().msaMap).map.getCameraPosition();
    }

    /** Waits for the place's details panel, filled off the UI thread, and gives its title. */
    private String panelTitle() throws InterruptedException {
        // A non-empty GPS line is taken as the sign that the panel, title included, has been
        // filled.
        MapControllerTest.waitFor(() -> activity.getAdditionalInfoDelegate().ui.gpsTextView.getText().length() > 0);
        return activity.getAdditionalInfoDelegate().ui.addressTitleTextView.getText().toString();
    }

    @Test
    public void geoLinksMoveTheCamera() throws Exception {
        view("geo:45.8326,6.8652?z=12");
        panelTitle();
        assertEquals(45.8326, camera().target.latitude, 1e-4);
        assertEquals(6.8652, camera().target.longitude, 1e-4);
        assertEquals(12f, camera().zoom, 0f);

        view("geo:0,0?q=45.8785,6.8873(Aiguille du Midi)");
        // The label is kept with its parentheses as the title, and a q with coordinates but no z
        // is shown at zoom 14.
        assertEquals("(Aiguille du Midi)", panelTitle());
        assertEquals(45.8785, camera().target.latitude, 1e-4);
        assertEquals(14f, camera().zoom, 0f);

        // An address is looked up with the platform geocoder
        view("geo:0,0?q=Chamonix+Mont-Blanc");
        assertEquals("Chamonix-Mont-Blanc", panelTitle());
        assertEquals(45.9237, camera().target.latitude, 1e-4);
        assertEquals(6.8694, camera().target.longitude, 1e-4);
    }

    @Test
    public void aGeoLinkWithAZoomOfTenMovesTheCamera() throws Exception {
        view("geo:45.8326,6.8652?z=10");
        panelTitle();
        assertEquals(45.8326, camera().target.latitude, 1e-4);
        assertEquals(10f, camera().zoom, 0f);
    }

    @Test
    public void aGeoLinkThatLeadsNowhereOnlyTells() throws Exception {
        String failed = RuntimeEnvironment.getApplication().getString(R.string.main_activity_geo_intent_handling_loading_address_failed_toast_message);
        // Latitude 95 is out of range, so the failure toast is already there when the screen
        // opens.
        view("geo:95.0,6.8");
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // Cleared so that the next wait cannot be satisfied by the earlier toast.
        ShadowToast.reset();
        // An unknown name gets the geocoder's empty list, and that toast comes only after the
        // look-up, so it is waited for.
        view("geo:0,0?q=Atlantis");
        MapControllerTest.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers the save-as dialog the intent opened with its proposed name in the treks folder. */
    private void save(String dialogTag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void assertTrekOpened(File kmz) throws InterruptedException {
        // the camera goes to the trek's bounds once it is drawn
        MapControllerTest.waitFor(() -> Math.abs(camera().target.latitude - 45.92) < 0.01 && Math.abs(camera().target.longitude - 6.87) < 0.01);
        // The trek is shown from the saved KMZ file, not from the shared link.
        assertEquals(kmz, ((FileSource) activity.getMapDelegate().mapState().getKmlFile().source).file);
        // One polyline: the GPX track became a single line.
        assertEquals(1, activity.getMapDelegate().mapState().getKmlFile().polylines.size());
    }

    @Test
    public void aGpxSharedOrOpenedIsSavedAsKmzAndOpened() throws Exception {
        Uri shared = Uri.parse("content://com.example.files/walk.gpx");
        // The content resolver serves the GPX bytes for this URI, as another app's provider would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(shared,
                () -> new ByteArrayInputStream(GPX.getBytes(StandardCharsets.UTF_8)));
        view(shared.toString());
        save(MainActivity2.IMPORT_AND_CONVERT_GPX_FILE_DIALOG);
        assertTrekOpened(new File(WorkspaceFiles.treksDirectory(activity), "walk.kmz"));

        // A file path needs the storage permission first
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hike.gpx");
        Files.write(file.toPath(), GPX.getBytes(StandardCharsets.UTF_8));
        view(Uri.fromFile(file).toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 3 is the code the activity is then told was granted.
        assertEquals(3, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // After granting, the result is delivered by hand and the looper is idled so that the save
        // dialog appears.
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        save(MainActivity2.IMPORT_AND_CONVERT_GPX_FILE_DIALOG);
        assertTrekOpened(new File(WorkspaceFiles.treksDirectory(activity), "hike.kmz"));
    }

    @Test
    public void aGpxLinkIsDownloadedSavedAsKmzAndOpened() throws Exception {
        view(serve("/treks/lake.gpx", GPX));
        // A web link uses a different dialog tag from shared or opened files.
        save(MainActivity2.HTTP_INTENT_HANDLING_IMPORT_GPX_TREK_DIALOG);
        assertTrekOpened(new File(WorkspaceFiles.treksDirectory(activity), "lake.kmz"));
    }

    @Test
    public void kmlLinksOpenOnTheMapAsTheyAre() throws Exception {
        // The same three points as the GPX, written as a KML LineString with longitude first.
        String kml = "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name>Ridge</name>"
                + "<LineString><coordinates>6.85,45.90 6.87,45.92 6.89,45.94</coordinates></LineString></Placemark></Document></kml>";
        Uri shared = Uri.parse("content://com.example.files/ridge.kml");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(shared,
                () -> new ByteArrayInputStream(kml.getBytes(StandardCharsets.UTF_8)));
        view(shared.toString());
        MapControllerTest.waitFor(() -> Math.abs(camera().target.latitude - 45.92) < 0.01);
        // A shared content link stays a UriSource rather than being saved as a file.
        assertEquals(shared, ((UriSource) activity.getMapDelegate().mapState().getKmlFile().source).uri);

        String link = serve("/treks/ridge.kml", kml);
        view(link);
        MapControllerTest.waitFor(() -> Math.abs(camera().target.latitude - 45.92) < 0.01);
        // A web KML is kept as a UrlSource holding its link.
        assertEquals(link, ((UrlSource) activity.getMapDelegate().mapState().getKmlFile().source).url.toString());
    }

    @Test
    public void aLinkToNoTrekOrAFailedDownloadOnlyTells() throws Exception {
        view("content://com.example.files/notes.txt");
        // A file that is not a trek gives the load failure toast straight away.
        assertEquals(activity.getString(R.string.main_activity_intent_handling_loading_file_failed_toast_message), ShadowToast.getTextOfLatestToast());

        // The save dialog is offered before the download, so the 404 shows only after the dialog
        // is answered.
        view(serve("/treks/gone.gpx", null));
        save(MainActivity2.HTTP_INTENT_HANDLING_IMPORT_GPX_TREK_DIALOG);
        String failed = activity.getString(R.string.main_activity_gpx_file_handling_import_and_convert_trek_error);
        MapControllerTest.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }
}
