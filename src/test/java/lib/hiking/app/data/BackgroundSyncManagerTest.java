/*
 * Checks that a user who signed in while the app started offline is fetched again from the test
 * server once the network returns, and that the new role is stored. setUp starts a fresh
 * ApiTestServer with one account and calls MainActivity2Test.onboarded before each test. tearDown
 * stops that server again. The test signs in, removes the active network and starts MainActivity2,
 * then changes the role on the server. Finally it restores Wi-Fi and calls every registered
 * network callback by hand.
 */
package lib.hiking.app.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;
import com.at.prironor.model.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.mapdb.AppPreferences;
import app.prironor.api.ApiTestServer;
import app.prironor.api.PrironorApi;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = ApiTestServer.start(app);
        server.routeApi().addUser("Ann", "ann@example.org", "walk2024");
        MainActivity2Test.onboarded();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSignedInUserIsFetchedAgainWhenTheNetworkComesBack() throws Exception {
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network, the activity starts offline, so the role change made afterwards
        // can only arrive through the later refetch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity2.class).setup();
        // meanwhile the account changed on the server
        server.routeApi().setRole("ann@example.org", "MODERATOR");

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Each network callback that was registered with the shadowed ConnectivityManager is
        // called directly, as if a network had become available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
            callback.onAvailable(ShadowNetwork.newInstance(1));
        // Idling the main looper runs whatever the callbacks posted to it. waitUntil then polls
        // until the stored user's role reads MODERATOR, a value that only a fetch after the role
        // change can have brought.
        shadowOf(Looper.getMainLooper()).idle();
        ApiTestServer.waitUntil(() -> AppPreferences.getSignedInUser(app).getRole() == User.Role.MODERATOR);
        // The refetched user still has the name registered in setUp.
        assertEquals("Ann", AppPreferences.getSignedInUser(app).getUsername());
    }
}
