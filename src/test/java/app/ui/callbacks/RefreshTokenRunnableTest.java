/*
 * Each test starts the API replacement server with one user, stores the onboarding answers and
 * signs in so the tokens land in the default preferences. It then launches MainActivity2 and polls
 * until the start-up refresh has had its effect. The server is stopped after every test.
 */
package app.ui.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.prironor.api.ApiTestServer;
import app.prironor.api.PrironorApi;
import server.ReplacementServer;

/** The map screen refreshes the stored session when it starts; an expired session signs out. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTokenRunnableTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private ReplacementServer server;

    @Before
    public void onboarded() {
        server = ApiTestServer.start(app);
        server.routeApi().addUser("Ann", "ann@example.org", "walk2024");
        MainActivity2Test.onboarded();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theMapScreenRefreshesTheSessionAtStart() throws Exception {
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        String refreshToken = preferences.getString("SIGNED_IN_USER.REFRESH_TOKEN", null);
        Robolectric.buildActivity(MainActivity2.class).setup();
        // Defaulting to the old token means a removed token never counts as a change: only a new,
        // different refresh token ends the wait.
        ApiTestServer.waitUntil(() -> !refreshToken.equals(preferences.getString("SIGNED_IN_USER.REFRESH_TOKEN", refreshToken)));
    }

    @Test
    public void anExpiredSessionSignsOutAtStart() throws Exception {
        // The zero lifetime leaves the signed-in session expired by the time the map screen
        // starts.
        server.routeApi().setTokenLifetimes(60_000, 0);
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        Robolectric.buildActivity(MainActivity2.class).setup();
        // The toast marks the sign-out as done; the cleared token and the toast text are checked
        // after it.
        ApiTestServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(preferences.getString("SIGNED_IN_USER.REFRESH_TOKEN", null));
        assertEquals(app.getString(R.string.main_activity_signed_out_toast), ShadowToast.getTextOfLatestToast());
    }
}
