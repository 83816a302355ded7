/*
 * Tests UserRoutesManagementActivity, a route list opened from the profile, both for a moderator
 * reviewing routes waiting for review and for an author managing their own routes. Routes are
 * seeded through PrironorApi as the signed-in author, and each list is opened from the intent
 * started by a profile button. Row actions go through the row's popup menu and its confirmation
 * dialog. After each action the tests wait for the progress bar to hide, then check the row count
 * and the publication state the server stored.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;
import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RouteSearchResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.prironor.api.ApiTestServer;
import app.prironor.api.PrironorApi;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UserRoutesManagementActivityTest {
    /**
     * The refusal reason typed into the dialog; the moderator test expects the server to store it
     * unchanged.
     */
    private static final String REASON = "The steps have no description, please add some.";
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiTestServer.start(app);
        server.routeApi().addUser("Ann", "ann@example.org", "walk2024");
        // A second account with the MODERATOR role, who reviews the author's routes.
        server.routeApi().addUser("Mod", "mod@example.org", "walk2024");
        server.routeApi().setRole("mod@example.org", "MODERATOR");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Adds an uploaded route as the upload service leaves it. */
    private String upload(String title, Route.PublicationState state) throws Exception {
        Route route = new Route();
        route.setTitle(title);
        // One segment holding a single point at 45.1, 5.7; the show-on-map check expects that
        // point as the route's center.
        route.getPoints().add(new ArrayList<>(Collections.singletonList(new GeoPoint(new LatLng(45.1, 5.7), 300.0))));
        route.setPublicationState(state);
        String id = PrironorApi.addRoute(app, route).getId();
        PrironorApi.markRouteUploadDone(app, id);
        return id;
    }

    private static String state(ReplacementServer server, String id) {
        // Pulls the publicationState value out of the stored JSON with a greedy regex; because .
        // does not match line breaks this needs the JSON on one line, and when nothing matches the
        // whole string comes back unchanged.
        return server.routeApi().route(id).replaceAll(".*\"publicationState\":\"(\\w+)\".*", "$1");
    }

    /** Opens the list the way the profile screen does, from the given button. */
    private UserRoutesManagementActivity openFromProfile(int buttonId) {
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(app, UserProfileActivity.class)).setup().get();
        // The profile's button starts the list with its own extras, and the list is built from
        // that intent.
        profile.findViewById(buttonId).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        UserRoutesManagementActivity activity = Robolectric.buildActivity(UserRoutesManagementActivity.class, intent).setup().get();
        waitForList(activity);
        return activity;
    }

    private static void waitForList(UserRoutesManagementActivity activity) {
        // The progress bar hides once a load or an action has finished, so every read of the list
        // waits on it.
        ApiTestServer.waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * A hidden list counts as 0 rows, which the tests expect once the last row is gone.
     */
    private static int rows(UserRoutesManagementActivity activity) {
        return activity.findViewById(R.id.itemList).getVisibility() == View.VISIBLE
                ? ((RecyclerView) activity.findViewById(R.id.itemList)).getAdapter().getItemCount() : 0;
    }

    /** Picks an action in a row's menu. */
    private void choose(UserRoutesManagementActivity activity, int row, int action) {
        // Measured and laid out at a fixed size so row holders exist; without that the holder
        // lookup returns null.
        RecyclerView list = activity.findViewById(R.id.itemList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Tapping the row's primaryImage opens the popup menu, fetched as the application's latest
        // popup window.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.primaryImage).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        String title = app.getString(action);
        // Every entry whose text equals the action's string is clicked; if none matches nothing is
        // clicked, and a caller's later dialog lookup then gets an older dialog.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an action and confirms the dialog it opens (with a reason, if it asks one). */
    private void act(UserRoutesManagementActivity activity, int row, int action, String reason) {
        choose(activity, row, action);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only actions that ask for a reason need one; null leaves the field as it is.
        if (reason != null) {
            ((EditText) dialog.findViewById(R.id.inputField)).setText(reason);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle lets the confirmed request start before the wait for the list to reload.
        shadowOf(Looper.getMainLooper()).idle();
        waitForList(activity);
    }

    @Test
    public void moderatorPublishesOrRefusesWithAReason() throws Exception {
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        String lake = upload("Lake loop", Route.PublicationState.WAITING_FOR_REVIEW);
        String ridge = upload("Ridge walk", Route.PublicationState.WAITING_FOR_REVIEW);

        PrironorApi.signIn(app, "mod@example.org", "walk2024");
        // The moderator's review list shows both waiting routes.
        UserRoutesManagementActivity activity = openFromProfile(R.id.reviewUsersRoutesButton);
        assertEquals(2, rows(activity));
        // Show on map finishes with RESULT_SHOW_ON_MAP and returns a RouteSearchResult under
        // RESULT_EXTRA_ROUTE_ID; row 1 is the second upload, and its one-point center is that
        // point.
        choose(activity, 1, R.string.ui_menu_action_show_on_map);
        assertEquals(UserRoutesManagementActivity.RESULT_SHOW_ON_MAP, shadowOf(activity).getResultCode());
        RouteSearchResult shown = shadowOf(activity).getResultIntent().getParcelableExtra("RESULT_EXTRA_ROUTE_ID");
        assertEquals(ridge, shown.getId());
        assertEquals(new LatLng(45.1, 5.7), shown.getCenter());

        // Validating the first row publishes it and drops it from the list.
        act(activity, 0, R.string.ui_menu_action_validate, null);
        assertEquals("PUBLISHED", state(server, lake));
        assertEquals(1, rows(activity));

        // Refusing the remaining row stores the reason and sends the route back to DRAFT, leaving
        // the list empty.
        act(activity, 0, R.string.ui_menu_action_refuse, REASON);
        assertEquals(REASON, server.routeApi().refusalReason(ridge));
        assertEquals("DRAFT", state(server, ridge));
        assertEquals(0, rows(activity));
    }

    @Test
    public void authorRevertsToDraftAndDeletes() throws Exception {
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        String lake = upload("Lake loop", Route.PublicationState.WAITING_FOR_REVIEW);
        String ridge = upload("Ridge walk", Route.PublicationState.DRAFT);

        UserRoutesManagementActivity waiting = openFromProfile(R.id.manageWaitingForReviewRoutesButton);
        // Reverting from the waiting list turns the route back into a draft.
        act(waiting, 0, R.string.ui_menu_action_revert_to_draft, null);
        assertEquals("DRAFT", state(server, lake));

        UserRoutesManagementActivity drafts = openFromProfile(R.id.manageDraftRoutesButton);
        // Both routes are now drafts, and row 0 is the reverted one, so deleting it removes it
        // from the server.
        assertEquals(2, rows(drafts));
        act(drafts, 0, R.string.common_delete, null);
        assertNull(server.routeApi().route(lake));
        assertEquals(1, rows(drafts));

        // maintenance: the app tells so and keeps the route
        server.routeApi().setMaintenance("MAP_UPDATE", new Date(0), null);
        act(drafts, 0, R.string.common_delete, null);
        assertEquals(app.getString(R.string.ui_message_maintenance_active_message_map_update), ShadowToast.getTextOfLatestToast());
        server.routeApi().clearMaintenance();
        assertEquals("DRAFT", state(server, ridge));
    }
}
