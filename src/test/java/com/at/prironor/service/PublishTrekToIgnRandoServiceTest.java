/*
 * Checks that publishing a trek to IGN Rando through the treks screen's share flow uploads it to
 * the account, against a local replacement server. Setup signs into the app, links IGN Rando with
 * tok1 through IgnRandoSyncServiceTest.link and writes one small KML trek. It also gives the
 * device free space and registers an app that accepts ACTION_SEND. publish walks from the trek row
 * to the share dialog's IGN Rando option and runs the started service by hand. It returns the
 * message of the last dialog shown, which each test compares with the done or error string.
 */
package com.at.prironor.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;
import com.at.prironor.activity.TreksActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.mapdb.WorkspaceFiles;
import app.prironor.api.ApiTestServer;
import app.prironor.api.IgnRandoClient;
import app.prironor.api.PrironorApi;
import app.trek.dialog.ShareTrekDialog;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PublishTrekToIgnRandoServiceTest {
    /**
     * These exact bytes are what the server must hold after a successful publish, compared byte
     * for byte in the first test.
     */
    private static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name>Ridge</name>"
            + "<LineString><coordinates>6.2,45.2 6.3,45.3</coordinates></LineString></Placemark></Document></kml>";

    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;
    private File trek;

    @Before
    public void setUp() throws Exception {
        server = ApiTestServer.start(app);
        server.routeApi().addUser("Ann", "ann@example.org", "walk2024");
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        server.ignRando().addCustomer("tok1", "ign-ann");
        // link builds its own profile activity, so the treks screen in publish starts from an
        // already linked account.
        IgnRandoSyncServiceTest.link("tok1");
        trek = new File(WorkspaceFiles.treksDirectory(app), "walk.kml");
        Files.write(trek.toPath(), KML.getBytes(StandardCharsets.UTF_8));
        // the device has free space (sharing copies the trek first) and an app that receives files
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // A dummy activity with a default-category ACTION_SEND filter for any MIME type, so an app
        // that receives files exists on the device.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Publishes the trek through its share dialog and returns the message the screen shows at the end. */
    private String publish() throws Exception {
        TreksActivity treks = Robolectric.buildActivity(TreksActivity.class, new Intent(app, TreksActivity.class)).setup().get();
        int row = treks.explorerAdapter.getPosition(trek);
        // Tapping the trek row opens its info dialog; its negative button leads to the share
        // dialog, each step shown only after idling the looper.
        treks.trekFilesListView.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment infos = (DialogFragment) treks.getSupportFragmentManager().findFragmentByTag("TREK_INFOS_DIALOG");
        ((AlertDialog) infos.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShareTrekDialog share = (ShareTrekDialog) treks.getSupportFragmentManager().findFragmentByTag("SHARE_TREK_DIALOG");
        // The share options are filled in while the progress bar shows, so the rows are read only
        // once it is no longer visible.
        ApiTestServer.waitUntil(() -> share.progressBar.getVisibility() != View.VISIBLE);
        RecyclerView list = share.recyclerView;
        // A RecyclerView in a test has no child views until it is measured and laid out, so it
        // gets an exact 480 by 800 size before its rows are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View option = list.getChildAt(i);
            // The IGN Rando option is found by its label rather than its position, so the order of
            // the share options does not matter.
            if (((TextView) option.findViewById(R.id.textView)).getText().toString().equals(treks.getString(R.string.common_publish_to_ign_rando))) {
                option.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The option must have started PublishTrekToIgnRandoService; the test runs it with the
        // same intent.
        Intent intent = shadowOf(treks).getNextStartedService();
        assertEquals(PublishTrekToIgnRandoService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(PublishTrekToIgnRandoService.class, intent).create().startCommand(0, 1);
        // publishProgressDialog becomes null when publishing ends, and the result dialog is then
        // the last fragment in the manager.
        ApiTestServer.waitUntil(() -> treks.publishProgressDialog == null);
        List<Fragment> shown = treks.getSupportFragmentManager().getFragments();
        // The message is read from the EXTRA_MESSAGE argument of the last fragment, so any
        // fragment added after the result dialog would break this lookup.
        return shown.get(shown.size() - 1).requireArguments().getString("EXTRA_MESSAGE");
    }

    @Test
    public void publishingStoresTheTrekOnTheAccount() throws Exception {
        assertEquals(app.getString(R.string.treks_activity_publish_trek_to_ign_rando_dialog_message_done), publish());
        // The account's traces are keyed by file name, so the upload is looked up as walk.kml.
        assertArrayEquals(KML.getBytes(StandardCharsets.UTF_8), server.ignRando().traces("ign-ann").get("walk.kml"));
    }

    @Test
    public void aRevokedTokenPublishesNothing() throws Exception {
        // signed out of IGN Rando on another device
        assertTrue(IgnRandoClient.revokeToken(app, "tok1"));
        // The app still holds tok1, which the server has revoked, so publishing ends with the
        // error message.
        assertEquals(app.getString(R.string.treks_activity_publish_trek_to_ign_rando_dialog_message_error), publish());
        // Nothing was stored on the account.
        assertTrue(server.ignRando().traces("ign-ann").isEmpty());
    }
}
