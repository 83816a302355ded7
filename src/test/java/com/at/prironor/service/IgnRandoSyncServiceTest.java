/*
 * Drives IGN Rando linking and sync the way a user does, under Robolectric, against a local
 * replacement server. Each test gets a fresh server holding one signed-in app account, one IGN
 * Rando customer and two routes. Tests link through the profile screen's login dialog, mark routes
 * on the account, and open the IGN Rando folder in the treks screen. They then tap sync and run
 * the started service by hand, because Robolectric records started services but does not run them.
 * Checks cover the files written in the folder, the account state on the server and the dialogs
 * shown. The static link and signInToIgnRando helpers are also used by the publish test.
 */
package com.at.prironor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.at.prironor.R;
import com.at.prironor.activity.TreksActivity;
import com.at.prironor.activity.UserProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.map.overlay2.KmlParser;
import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;
import app.prironor.api.ApiTestServer;
import app.prironor.api.IgnRandoClient;
import app.prironor.api.PrironorApi;
import app.ui.dialog.IgnLoginDialog;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class IgnRandoSyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is started before every test and stopped after it, so each test begins from
        // exactly the account, customer and routes set up here.
        server = ApiTestServer.start(app);
        server.routeApi().addUser("Ann", "ann@example.org", "walk2024");
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        // tok1 belongs to the IGN Rando id ign-ann; the first test checks that linking stored this
        // id in the app preferences.
        server.ignRando().addCustomer("tok1", "ign-ann");
        // Each route has an id, a name, an edit time and two points given as latitude, longitude
        // and altitude; r1's second altitude, 2350, is what the first test reads back from the
        // written file.
        server.ignRando().addRoute("r1", "Lac Blanc", "2024-05-01T10:00:00Z", 45.97, 6.89, 1400, 45.98, 6.88, 2350);
        server.ignRando().addRoute("r2", "Col de Balme", "2024-06-01T10:00:00Z", 46.02, 6.95, 1460, 46.03, 6.96, 2200);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The IGN Rando login page redirects to its callback URL with the customer token once the user has signed in. */
    static void signInToIgnRando(IgnLoginDialog login, String token) {
        WebView web = login.binding.webView;
        assertEquals("https://ignrando.fr/fr/customer/mobileApi/login?callback=https%3A%2F%2Fexample.com%3Ftoken%3D", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/?token=" + token);
        // The dialog closing is the sign that the token was taken, so callers can read the stored
        // token and id right after this returns.
        ApiTestServer.waitUntil(() -> login.getDialog() == null);
    }

    /** Links IGN Rando from the profile screen, as the user does. */
    static void link(String token) {
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)).setup().get();
        shadowOf(profile).clickMenuItem(R.id.user_profile_activity_menu_action_ign_rando_sign_in);
        // Showing a dialog fragment commits a pending transaction, so without this idle,
        // findFragmentByTag would not find the login dialog yet.
        shadowOf(Looper.getMainLooper()).idle();
        signInToIgnRando((IgnLoginDialog) profile.getSupportFragmentManager().findFragmentByTag("IGN_RANDO_LOGIN_DIALOG"), token);
    }

    /**
     * Builds the treks screen and taps the row of the IGN Rando folder, found by its directory
     * through the adapter.
     */
    private TreksActivity openIgnFolder() {
        TreksActivity treks = Robolectric.buildActivity(TreksActivity.class, new Intent(app, TreksActivity.class)).setup().get();
        // a user linked to IGN Rando has its folder at the top of the treks
        int row = treks.explorerAdapter.getPosition(WorkspaceFiles.ignRandoDirectory(app));
        treks.trekFilesListView.performItemClick(null, row, row);
        assertTrue(treks.explorerAdapter.isAtStorageRoot());
        return treks;
    }

    /** Runs the service the activity started, as the system does, until it has stopped itself. */
    private static void runService(TreksActivity treks, Class<? extends android.app.Service> type) {
        // The intent is the one the activity actually started, checked against the expected class,
        // so the service sees the same extras the app put in it.
        Intent intent = shadowOf(treks).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<? extends android.app.Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // The wait ends only when the service has stopped itself, which the tests treat as the end
        // of the sync; destroy then runs its onDestroy.
        ApiTestServer.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /**
     * Sorted because File.list gives names in no fixed order; a missing folder makes list return
     * null and the sort throw NullPointerException.
     */
    private static String[] files(File folder) {
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void syncDownloadsTheEmbarkedRoutesAndDisembarkingRemovesThem() throws Exception {
        link("tok1");
        // Linking must have saved the token on the app account, checked here in the user's JSON on
        // the route API side.
        assertTrue(server.routeApi().user("ann@example.org").contains("\"ignRandoCustomerToken\":\"tok1\""));
        assertEquals("ign-ann", AppPreferences.getIgnRandoId(app));
        // Routes are marked on the IGN Rando account directly, without going through the UI.
        IgnRandoClient.helper.embarkRoute(app, "tok1", "r1");
        IgnRandoClient.helper.embarkRoute(app, "tok1", "r2");

        TreksActivity treks = openIgnFolder();
        shadowOf(treks).clickMenuItem(R.id.treks_activity_menu_action_ign_rando_sync);
        // The running panel is already visible after the menu tap, before the service has run at
        // all.
        assertEquals(View.VISIBLE, treks.ignRandoSyncRunningContainer.getVisibility());
        runService(treks, IgnRandoSyncService.class);
        assertEquals(View.VISIBLE, treks.ignRandoSyncFinishedContainer.getVisibility());
        assertEquals(treks.getString(R.string.treks_activity_ign_rando_sync_success_title), treks.ignRandoSyncFinishedTitleTextView.getText().toString());
        // A successful sync leaves the progress bar at 100.
        assertEquals(100, treks.ignRandoSyncRunningProgressBar.getProgress());

        File folder = WorkspaceFiles.ignRandoDirectory(app);
        // Each file is named after its route title with the .rte extension.
        assertEquals(Arrays.asList("Col de Balme.rte", "Lac Blanc.rte"), Arrays.asList(files(folder)));
        app.map.overlay2.KmlWriter trek = KmlParser.parseFile(app, new File(folder, "Lac Blanc.rte"));
        // The written file keeps its route id under route-id in its extended data.
        assertEquals("r1", trek.extendedData.get("route-id"));
        // Point 1 of the first path is r1's second point, whose altitude 2350 was set in setUp.
        assertEquals(2350, trek.multiPolylines.get(0).paths.get(0).get(1).altitude, 1e-9);

        // disembark one route: deleted here and on the account, the other stays listed
        treks = openIgnFolder();
        int row = treks.explorerAdapter.getPosition(new File(folder, "Lac Blanc.rte"));
        // A long click puts the row in selection mode; the delete action then asks for
        // confirmation in a dialog fragment, shown after the idle.
        treks.trekFilesListView.getOnItemLongClickListener().onItemLongClick(treks.trekFilesListView, null, row, row);
        treks.explorerAdapter.menu.performIdentifierAction(R.id.ui_file_system_explorer_list_adapter_menu_action_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) treks.getSupportFragmentManager().findFragmentByTag("DELETE_TREKS_CONFIRMATION_DIALOG");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // treks is reassigned above, so it is copied into an effectively final local that the
        // lambda can capture.
        TreksActivity shown = treks;
        // The deletion finishes asynchronously, so the test waits for both the file to be gone and
        // selection mode to end.
        ApiTestServer.waitUntil(() -> !new File(folder, "Lac Blanc.rte").exists() && !shown.explorerAdapter.selectionMode);
        // The deletion also took r1 off the account, so only r2 is still marked.
        assertEquals(Collections.singletonList("r2"), server.ignRando().embarked("ign-ann"));
        assertEquals(-1, treks.explorerAdapter.getPosition(new File(folder, "Lac Blanc.rte")));
        assertTrue(treks.explorerAdapter.getPosition(new File(folder, "Col de Balme.rte")) >= 0);
    }

    @Test
    public void aNewSyncFollowsTheAccount() throws Exception {
        link("tok1");
        server.ignRando().addRoute("r3", "Aiguillette", "2024-07-01T10:00:00Z", 45.99, 6.90, 1300, 46.00, 6.91, 2300);
        for (String route : new String[]{"r1", "r2", "r3"}) {
            IgnRandoClient.helper.embarkRoute(app, "tok1", route);
        }
        TreksActivity treks = openIgnFolder();
        shadowOf(treks).clickMenuItem(R.id.treks_activity_menu_action_ign_rando_sync);
        runService(treks, IgnRandoSyncService.class);
        File folder = WorkspaceFiles.ignRandoDirectory(app);
        for (File file : folder.listFiles()) {
            // Zeroing lastModified marks which files the second sync rewrites: r2's file still at
            // 0 afterwards shows it was left alone.
            assertTrue(file.setLastModified(0));
        }

        // on the IGN Rando site: Lac Blanc taken off the account, Aiguillette edited
        IgnRandoClient.disembark(app, "tok1", "r1");
        // r3 is added again under the same id with a newer edit time and a second altitude of 2400
        // instead of 2300.
        server.ignRando().addRoute("r3", "Aiguillette", "2024-08-01T10:00:00Z", 45.99, 6.90, 1300, 46.00, 6.91, 2400);
        shadowOf(treks).clickMenuItem(R.id.treks_activity_menu_action_ign_rando_sync);
        runService(treks, IgnRandoSyncService.class);
        assertEquals(Arrays.asList("Aiguillette.rte", "Col de Balme.rte"), Arrays.asList(files(folder)));
        // r2's edit time did not change, so its file was not rewritten.
        assertEquals(0, new File(folder, "Col de Balme.rte").lastModified());
        assertEquals(2400, KmlParser.parseFile(app, new File(folder, "Aiguillette.rte")).multiPolylines.get(0).paths.get(0).get(1).altitude, 1e-9);
    }

    @Test
    public void anExpiredTokenAsksToSignInAgainThenSyncs() throws Exception {
        link("tok1");
        IgnRandoClient.helper.embarkRoute(app, "tok1", "r2");
        server.ignRando().expireToken("tok1");
        TreksActivity treks = openIgnFolder();
        shadowOf(treks).clickMenuItem(R.id.treks_activity_menu_action_ign_rando_sync);
        runService(treks, IgnRandoSyncService.class);
        assertEquals(0, files(WorkspaceFiles.ignRandoDirectory(app)).length);

        DialogFragment expired = (DialogFragment) treks.getSupportFragmentManager().findFragmentByTag("IGN_RANDO_SESSION_EXPIRED_DIALOG");
        assertNotNull(expired);
        assertEquals(View.GONE, treks.ignRandoSyncRunningContainer.getVisibility());
        ((AlertDialog) expired.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // tok2 belongs to the same IGN Rando id, so r2, which was marked under tok1, is still on
        // the account.
        server.ignRando().addCustomer("tok2", "ign-ann");
        signInToIgnRando((IgnLoginDialog) treks.getSupportFragmentManager().findFragmentByTag("IGN_RANDO_LOGIN_DIALOG"), "tok2");
        assertEquals("tok2", AppPreferences.getSignedInUser(app).getIgnRandoCustomerToken());
        // There is no menu tap here: the service run is the one started after the new sign-in.
        runService(treks, IgnRandoSyncService.class);
        assertEquals(Collections.singletonList("Col de Balme.rte"), Arrays.asList(files(WorkspaceFiles.ignRandoDirectory(app))));
    }

    @Test
    public void withoutIgnRandoTheSyncReportsNotSignedIn() {
        ServiceController<IgnRandoSyncService> service = Robolectric.buildService(IgnRandoSyncService.class).create().startCommand(0, 1);
        ApiTestServer.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(IgnRandoSyncService.SyncError.NOT_SIGNED_IN, service.get().lastError);
        service.destroy();
    }
}
