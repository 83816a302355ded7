/*
 * Exercises the trek file browser end to end. Each test writes files into the workspace treks
 * folder and starts TreksActivity, then drives its options menu, list rows, long-press menu and
 * dialog fragments. Afterwards it checks the files on disk and the rows in explorerAdapter.
 * Dialogs are found by fragment tag after the main looper is idled. Results from document pickers,
 * save targets and permission requests are handed to the activity directly, since nothing else
 * answers them under Robolectric. The share tests register one app that accepts ACTION_SEND, open
 * ShareTrekDialog from a trek's info dialog and pick its rows once loading ends.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;
import com.at.prironor.model.entity.User;
import com.at.prironor.service.PublishTrekToIgnRandoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;

import app.kml.source.FileSource;
import app.map.overlay2.KmlWriter;
import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;
import app.ui.dialog.FilePickerDialog;
import app.trek.dialog.ShareTrekDialog;
import app.trek.dialog.TrekFileCopyTask;

@RunWith(RobolectricTestRunner.class)
public class TreksActivityTest {

    /**
     * One waypoint and one track of two points; the import test expects them to come back as one
     * placemark and one two-point polyline.
     */
    private static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"t\">"
            + "<wpt lat=\"45.1\" lon=\"6.1\"><name>Hut</name></wpt>"
            + "<trk><name>Ridge</name><trkseg><trkpt lat=\"45.2\" lon=\"6.2\"/><trkpt lat=\"45.3\" lon=\"6.3\"/></trkseg></trk></gpx>";

    /**
     * The same two points as KML, where coordinates are longitude,latitude, so "6.2,45.2" is
     * latitude 45.2 and longitude 6.2, the pair the GPX export test looks for.
     */
    private static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name>Ridge</name>"
            + "<LineString><coordinates>6.2,45.2 6.3,45.3</coordinates></LineString></Placemark></Document></kml>";

    /**
     * Set again in setUp for each test; every path in the tests is built relative to it.
     */
    private File treks;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // FileProvider keeps each authority's roots in a static map; each test has its own files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it is opened by reflection; without clearing, a URI built in
        // this test could resolve against an earlier test's folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the device has free space (copies check it first)
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // This is the folder the activity lists at its root, so files written here show up as root
        // rows.
        treks = WorkspaceFiles.treksDirectory(RuntimeEnvironment.getApplication());
    }

    /** Started the way MainMenuRunnable (option 2) starts it. */
    private TreksActivity start() {
        // setup() takes the activity through resume, so the list is already filled when a test
        // begins.
        return Robolectric.buildActivity(TreksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TreksActivity.class)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog(TreksActivity activity, String tag) {
        idle();
        // Idling first lets the fragment transaction commit; before that the tag lookup returns
        // null and the cast throws.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void enterName(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.file_name_edittext)).setText(name);
        // The positive button submits the name, and idling lets the file operation and the list
        // refresh finish before the test checks them.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Linear search by file name over the adapter, returning -1 when absent, which tests also use
     * to assert a row is gone.
     */
    private static int row(TreksActivity activity, String name) {
        for (int i = 0; i < activity.explorerAdapter.getCount(); i++)
            if (activity.explorerAdapter.getItem(i).getName().equals(name)) return i;
        return -1;
    }

    private static void click(TreksActivity activity, String name) {
        ListView list = activity.trekFilesListView;
        // The view is null, and the row index is passed as both position and id to the list's item
        // click listener.
        list.performItemClick(null, row(activity, name), row(activity, name));
        idle();
    }

    private static void longClick(TreksActivity activity, String name) {
        ListView list = activity.trekFilesListView;
        // The long-click listener is called directly with a null view; it prepares the adapter's
        // menu that action then uses.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(activity, name), row(activity, name));
        idle();
    }

    private static void action(TreksActivity activity, int id) {
        // Runs the menu item with this id as if the user chose it, with no flags.
        activity.explorerAdapter.menu.performIdentifierAction(id, 0);
        idle();
    }

    /**
     * FileWriter uses the platform default charset, which does not matter for the ASCII contents
     * written here.
     */
    private static File write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    @Test
    public void foldersAreCreatedRenamedMovedAndDeleted() throws IOException {
        // A file beside the folder about to be created; it is later cut into that folder.
        write(new File(treks, "walk.kml"), "<kml/>");
        TreksActivity activity = start();

        // clickMenuItem runs the options item, which shows the dialog tagged NEW_FOLDER_DIALOG.
        shadowOf(activity).clickMenuItem(R.id.treks_activity_menu_action_create_new_folder);
        enterName(dialog(activity, "NEW_FOLDER_DIALOG"), "hikes");
        assertTrue(new File(treks, "hikes").isDirectory());
        assertTrue(row(activity, "hikes") >= 0);

        longClick(activity, "hikes");
        action(activity, R.id.ui_file_system_explorer_list_adapter_menu_action_rename);
        AlertDialog rename = dialog(activity, "RENAME_FILE_DIALOG");
        // The rename dialog opens pre-filled with the current name.
        assertEquals("hikes", ((EditText) rename.findViewById(R.id.file_name_edittext)).getText().toString());
        enterName(rename, "alps");
        assertTrue(new File(treks, "alps").isDirectory());
        assertFalse(new File(treks, "hikes").exists());

        // cut a trek, open the folder, paste it there; the breadcrumb names the folder
        longClick(activity, "walk.kml");
        action(activity, R.id.ui_file_system_explorer_list_adapter_menu_action_cut);
        click(activity, "alps");
        // Child 1 of the breadcrumb is the first folder below the root, here the one just opened.
        assertEquals("alps", ((TextView) activity.breadcrumbContainer.getChildAt(1)).getText().toString());
        // Paste targets the folder currently open, so the cut file moves from the root into alps.
        action(activity, R.id.ui_file_system_explorer_list_adapter_menu_action_paste);
        assertTrue(new File(treks, "alps/walk.kml").isFile());
        assertFalse(new File(treks, "walk.kml").exists());

        // back to the root through the breadcrumb, then delete the folder with its contents
        activity.findViewById(R.id.breadcrumbRootImageView).performClick();
        longClick(activity, "alps");
        action(activity, R.id.ui_file_system_explorer_list_adapter_menu_action_delete);
        // Deletion waits for confirmation; the folder still holds walk.kml and is removed with it.
        dialog(activity, "DELETE_TREKS_CONFIRMATION_DIALOG").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(treks, "alps").exists());
        assertEquals(-1, row(activity, "alps"));
    }

    @Test
    public void existingAndInvalidNamesAreRefused() throws IOException {
        assertTrue(new File(treks, "hikes").mkdir());
        write(new File(treks, "route.kmz"), "old");
        TreksActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.treks_activity_menu_action_create_new_folder);
        // The name collides with an existing folder, so creation fails with a toast rather than an
        // error inside the dialog.
        enterName(dialog(activity, "NEW_FOLDER_DIALOG"), "hikes");
        assertEquals(activity.getString(R.string.treks_activity_unable_to_create_folder_error), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.treks_activity_menu_action_create_new_folder);
        AlertDialog create = dialog(activity, "NEW_FOLDER_DIALOG");
        // A dot in a folder name is refused inside the dialog itself: it stays open, shows the
        // error, and nothing is created.
        enterName(create, "a.b");
        assertTrue(create.isShowing());
        TextView error = create.findViewById(R.id.errorTextView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.ui_alertdialog_create_new_folder_invalid_name_error), error.getText().toString());
        assertFalse(new File(treks, "a.b").exists());

        // a GPX whose KMZ exists already is not imported over it
        shadowOf(activity).clickMenuItem(R.id.treks_activity_menu_action_import_new_kmz_file);
        // The picker is answered with a file URI to route.gpx, whose import target route.kmz
        // already exists.
        File gpx = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "route.gpx"), GPX);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        assertEquals(activity.getString(R.string.treks_activity_import_new_kmz_file_file_already_exists_message), ShadowToast.getTextOfLatestToast());
        // The existing file keeps its content.
        assertEquals("old", new String(Files.readAllBytes(new File(treks, "route.kmz").toPath())));

        // only KML, KMZ and GPX files are imported
        shadowOf(activity).clickMenuItem(R.id.treks_activity_menu_action_import_new_kmz_file);
        File notes = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt"), "x");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // The extension decides: a .txt file is refused and nothing is copied.
        assertEquals(activity.getString(R.string.treks_activity_import_new_kmz_file_unsupported_type_message), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(treks, "notes.txt").exists());
    }

    @Test
    public void importedGpxBecomesAKmzTheParserReads() throws Exception {
        TreksActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.treks_activity_menu_action_import_new_kmz_file);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The result below is delivered with this same intent, so it reaches the import handling.
        assertEquals(1, picker.requestCode);

        File gpx = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "route.gpx"), GPX);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        idle();

        File kmz = new File(treks, "route.kmz");
        assertTrue(row(activity, "route.kmz") >= 0);
        // Reading the new KMZ back with the app's parser shows the GPX track became one polyline
        // with both points, ending at latitude 45.3, and the waypoint became a placemark.
        KmlWriter trek = app.map.overlay2.KmlParser.parseFile(activity, kmz);
        assertEquals(1, trek.polylines.size());
        assertEquals(2, trek.polylines.get(0).points.size());
        // A tolerance of 1e-9 allows for rounding in the conversion.
        assertEquals(45.3, trek.polylines.get(0).points.get(1).latLng.latitude, 1e-9);
        assertEquals(1, trek.placemarks.size());
    }

    @Test
    public void openReturnsTheTrekToTheCaller() throws IOException {
        File trek = write(new File(treks, "walk.kml"), "<kml/>");
        TreksActivity activity = start();
        // a single trek at the root is listed, not taken for an empty folder
        assertEquals(View.VISIBLE, activity.trekFilesListView.getVisibility());
        assertEquals(View.GONE, activity.emptyFolderMessageContainer.getVisibility());
        // Clicking a trek opens its info dialog instead of returning at once.
        click(activity, "walk.kml");
        AlertDialog infos = dialog(activity, "TREK_INFOS_DIALOG");
        // The location line ends with a space followed by the trek's absolute path.
        assertTrue(((TextView) infos.findViewById(R.id.file_location_textview)).getText().toString().endsWith(" " + trek.getAbsolutePath()));
        infos.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        // The caller gets result code 2 and the trek's File as a serializable extra.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(trek, shadowOf(activity).getResultIntent().getSerializableExtra("EXTRA_TREK_FILE"));
    }

    /** Opens the share dialog of a trek from its info dialog, with one app on the device that receives files. */
    private static ShareTrekDialog share(TreksActivity activity, String name) throws InterruptedException {
        // A component for a test app with the label "Mail" that accepts any MIME type for
        // ACTION_SEND, so the share dialog lists it.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = mail.getPackageName();
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = mail.getPackageName();
        app.applicationInfo.nonLocalizedLabel = "Mail";
        // Both the package and the activity with its filter must be registered for the package
        // manager to resolve the send intent to it.
        packages.installPackage(app);
        packages.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception; rethrowing it as AssertionError keeps it out
            // of the method signature.
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        packages.addIntentFilterForActivity(mail, filter);

        click(activity, name);
        // The info dialog's negative button opens the share dialog.
        dialog(activity, "TREK_INFOS_DIALOG").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShareTrekDialog share = (ShareTrekDialog) activity.getSupportFragmentManager().findFragmentByTag("SHARE_TREK_DIALOG");
        awaitRows(share);
        return share;
    }

    private static void awaitRows(ShareTrekDialog share) throws InterruptedException {
        // The dialog loads its rows in the background and hides its progress bar when done; this
        // waits up to 100 × 50 ms, about 5 s, then returns even if loading has not ended.
        for (int i = 0; i < 100 && share.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void choose(ShareTrekDialog share, String label) {
        RecyclerView list = share.recyclerView;
        // Nothing lays out the RecyclerView here, so measuring and laying it out at 480 × 800
        // makes it create the child rows that are searched below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched on their R.id.textView text; if no row matches, an AssertionError
            // names the missing label.
            if (((TextView) row.findViewById(R.id.textView)).getText().toString().equals(label)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void exportAsGpxSavesTheTrekPointsWhereTheUserChooses() throws Exception {
        write(new File(treks, "walk.kml"), KML);
        TreksActivity activity = start();
        ShareTrekDialog share = share(activity, "walk.kml");
        // Ticking convert reloads the targets, so the rows are awaited again before Save as is
        // picked.
        share.convertCheckbox.performClick();
        awaitRows(share);
        choose(share, activity.getString(R.string.common_save_as));

        ShadowActivity.IntentForResult saveAs = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, saveAs.intent.getAction());
        // The suggested name keeps the trek's base name with a .gpx extension.
        assertEquals("walk.gpx", saveAs.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri document = Uri.parse("content://org.example.documents/document/walk.gpx");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Writes to this content URI are captured in memory through the shadow content resolver,
        // so the saved bytes can be read back.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, saved);
        shadowOf(activity).receiveResult(saveAs.intent, Activity.RESULT_OK, new Intent().setData(document));

        String gpx = saved.toString("UTF-8");
        // Both points must appear with latitude and longitude as attributes, turned from KML's
        // longitude,latitude order.
        assertTrue(gpx, gpx.contains("lat=\"45.2\" lon=\"6.2\"") && gpx.contains("lat=\"45.3\" lon=\"6.3\""));
        assertEquals(activity.getString(R.string.treks_activity_file_saved_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheShareDialogBeforeItsCopyEndsIsHarmless() throws Exception {
        File trek = write(new File(treks, "walk.kml"), KML);
        TreksActivity activity = start();
        ShareTrekDialog share = share(activity, "walk.kml");
        // The dialog is dismissed before the copy is run by hand.
        share.dismiss();
        idle();
        // a copy still running when the user closed the dialog ends on its worker thread
        new TrekFileCopyTask(share, trek).run();
        assertEquals(KML, new String(Files.readAllBytes(share.sharedFile.toPath())));
    }

    @Test
    public void shareAndPublishStartTheirScreens() throws Exception {
        write(new File(treks, "walk.kml"), KML);
        TreksActivity activity = start();
        // A new share dialog is opened for each target below.
        choose(share(activity, "walk.kml"), activity.getString(R.string.common_publish_to_prironor));
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadRouteActivity.class.getName(), upload.getComponent().getClassName());
        // The upload screen receives the trek as a FileSource parcelable.
        assertEquals("walk.kml", ((FileSource) upload.getParcelableExtra("EXTRA_KML_FILE_SOURCE")).file.getName());

        choose(share(activity, "walk.kml"), "Mail");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("org.example.mail", send.getPackage());
        // The target receives a copy of the trek whose path travels in an extra; its content must
        // match the original.
        assertEquals(KML, new String(Files.readAllBytes(new File(send.getStringExtra("EXTRA_INTENT_SHARE_TREK_FILE_PATH")).toPath())));

        // IGN Rando is offered to a user linked to it; choosing it starts the publishing service
        AppPreferences.setSignedInUser(activity, new User("u1", User.Role.USER, "ann", "ann@example.org", new Date(), "ign-token", null, null, null));
        // This row is only expected after the sign-in above; choose throws if it is missing.
        choose(share(activity, "walk.kml"), activity.getString(R.string.common_publish_to_ign_rando));
        Intent publish = shadowOf(activity).getNextStartedService();
        assertEquals(PublishTrekToIgnRandoService.class.getName(), publish.getComponent().getClassName());
        assertEquals("walk.kml", ((File) publish.getSerializableExtra("EXTRA_TREK_FILE")).getName());
        // The publishing progress dialog is shown while the service runs.
        assertTrue(activity.publishProgressDialog.getShowsDialog());
    }

    @Test
    public void filePickerImportCopiesTheChosenTrek() throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        // The external storage folder may not exist yet; mkdirs creates it so the file can be
        // written.
        storage.mkdirs();
        write(new File(storage, "lake.kml"), KML);
        TreksActivity activity = start();
        // what the system answers once the storage permission (request 0) is granted
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant for request 0 delivered just above makes the activity show the picker tagged
        // IMPORT_NEW_KMZ_FILE_DIALOG, and idling commits it.
        idle();
        FilePickerDialog picker = (FilePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("IMPORT_NEW_KMZ_FILE_DIALOG");
        int row = -1;
        // The last match wins; if nothing matches, row stays -1 and the click below selects no
        // file.
        for (int i = 0; i < picker.fileAdapter.getCount(); i++)
            if (picker.fileAdapter.getItem(i).getName().equals("lake.kml")) row = i;
        ListView list = picker.getDialog().findViewById(R.id.listView);
        list.performItemClick(null, row, row);
        idle();

        // The chosen file is copied unchanged, under its own name, into the treks root, and
        // appears in the list.
        assertEquals(KML, new String(Files.readAllBytes(new File(treks, "lake.kml").toPath())));
        assertTrue(row(activity, "lake.kml") >= 0);
    }
}
