/*
 * Checks UserProfileActivity against a ReplacementServer started and stopped around each test,
 * with one account registered in setUp. Routes are seeded through PrironorApi.addRoute followed by
 * markRouteUploadDone. The tests cover three things: the route counts and admin statistics reached
 * from the map drawer, a silent token refresh after the access token expires, and the two forms of
 * the sign-out dialog.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.at.prironor.R;
import com.at.prironor.model.entity.Route;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.mapdb.AppPreferences;
import app.prironor.api.ApiTestServer;
import app.prironor.api.PrironorApi;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The refresh token is read straight from default shared preferences under
     * SIGNED_IN_USER.REFRESH_TOKEN, so the tests can see it change.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = ApiTestServer.start(app);
        server.routeApi().addUser("Ann", "ann@example.org", "walk2024");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UserProfileActivity open() {
        return Robolectric.buildActivity(UserProfileActivity.class, new Intent(app, UserProfileActivity.class)).setup().get();
    }

    private static String text(UserProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Adds an otherwise empty route carrying only a publication state for the signed-in user, then
     * marks its upload done.
     */
    private void upload(Route.PublicationState state) throws Exception {
        Route route = new Route();
        route.setPublicationState(state);
        PrironorApi.markRouteUploadDone(app, PrironorApi.addRoute(app, route).getId());
    }

    @Test
    public void showsRouteCountsAndAdminStats() throws Exception {
        // The ADMIN role is what makes the profile show the review button and the statistics block
        // checked below.
        server.routeApi().addUser("Adam", "adam@example.org", "walk2024");
        server.routeApi().setRole("adam@example.org", "ADMIN");
        PrironorApi.signUp(app, "Zoe", "zoe@example.org", "walk2024", null); // not confirmed yet
        // Routes are added while signed in as the admin, so the counts below are the admin's own.
        PrironorApi.signIn(app, "adam@example.org", "walk2024");
        upload(Route.PublicationState.DRAFT);
        upload(Route.PublicationState.WAITING_FOR_REVIEW);
        upload(Route.PublicationState.WAITING_FOR_REVIEW);
        // Seeds one draft, two routes waiting for review and one published route.
        upload(Route.PublicationState.PUBLISHED);

        // opened from the map screen's drawer header
        MainActivity2Test.onboarded();
        MainActivity2 map = MainActivity2Test.startMapScreen().get();
        // The account row in the map drawer starts the profile, and the recorded intent is used to
        // build it.
        map.getUi().drawer.listView.findViewById(R.id.accountContainer).performClick();
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        assertEquals("Adam", text(activity, R.id.usernameTextView));
        assertTrue(activity.findViewById(R.id.manageDraftRoutesButton).isShown());
        assertTrue(activity.findViewById(R.id.reviewUsersRoutesButton).isShown());
        assertTrue(activity.findViewById(R.id.firstValueTextView).isShown());
        // Counts and statistics load asynchronously; waiting for a route count and a statistic
        // together keeps the other asserts from reading half-filled views.
        ApiTestServer.waitUntil(() -> text(activity, R.id.count4View).equals("2") && text(activity, R.id.thirdValueTextView).equals("1"));
        assertEquals("1", text(activity, R.id.count1View));
        assertEquals("2", text(activity, R.id.count2View));
        assertEquals("1", text(activity, R.id.count3View));
        // Three accounts: the one from setUp, the admin and the unconfirmed sign-up; the two added
        // with addUser are the confirmed ones.
        assertEquals("3", text(activity, R.id.firstValueTextView)); // users
        assertEquals("2", text(activity, R.id.secondValueTextView)); // with a confirmed e-mail
        // the drafts button lists the drafts
        activity.findViewById(R.id.manageDraftRoutesButton).performClick();
        Intent drafts = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserRoutesManagementActivity.class.getName(), drafts.getComponent().getClassName());
        assertEquals(Route.PublicationState.DRAFT, drafts.getSerializableExtra("EXTRA_PUBLICATION_STATE"));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheRequestReplayed() throws Exception {
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        upload(Route.PublicationState.DRAFT);
        String accessToken = AppPreferences.getAccessToken(app);
        String refreshToken = preferences.getString("SIGNED_IN_USER.REFRESH_TOKEN", null);
        // The server now rejects the stored access token, so the profile's first request has to
        // refresh it.
        server.routeApi().expireAccessTokens();

        UserProfileActivity activity = open();
        // A count of 1 appears only once the request succeeded after the refresh; both stored
        // tokens then differ, so the refresh also returned a new refresh token.
        ApiTestServer.waitUntil(() -> text(activity, R.id.count1View).equals("1"));
        assertNotEquals(accessToken, AppPreferences.getAccessToken(app));
        assertNotEquals(refreshToken, preferences.getString("SIGNED_IN_USER.REFRESH_TOKEN", null));
    }

    @Test
    public void signOutOptions() throws Exception {
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        // Stores a linked customer token so the sign-out dialog offers its extra box.
        PrironorApi.linkIgnRando(app, "ign-token");
        // with an IGN Rando link: the first box signs out from IGN Rando only
        UserProfileActivity activity = open();
        // The menu item opens the sign-out dialog; idle lets it show before it is fetched.
        shadowOf(activity).clickMenuItem(R.id.user_profile_activity_menu_action_sign_out);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkBox1)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the linked token is cleared; the session's access token stays.
        assertNull(AppPreferences.getSignedInUser(app).getIgnRandoCustomerToken());
        assertNotNull(AppPreferences.getAccessToken(app));

        // without: the only box signs out from all devices
        String refreshToken = preferences.getString("SIGNED_IN_USER.REFRESH_TOKEN", null);
        // The refresh token was saved just before, so it can be replayed against the server after
        // this sign-out.
        UserProfileActivity again = open();
        shadowOf(again).clickMenuItem(R.id.user_profile_activity_menu_action_sign_out);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.checkBox2).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.checkBox1)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes with result code 10 once the sign-out call returns, after which the
        // local user and access token are both gone.
        ApiTestServer.waitUntil(() -> shadowOf(again).getResultCode() == 10);
        assertNull(AppPreferences.getSignedInUser(app));
        assertNull(AppPreferences.getAccessToken(app));
        // the server no longer knows the session's tokens
        AppPreferences.setRefreshToken(app, refreshToken);
        PrironorApi.ApiException e = assertThrows(PrironorApi.ApiException.class, () -> PrironorApi.refreshAccessToken(app));
        assertEquals(PrironorApi.ErrorCode.INVALID_REFRESH_TOKEN, e.errorCode);
    }
}
