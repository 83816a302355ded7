/*
 * Runs the app under Robolectric against a local replacement server that serves the message list.
 * It checks which messages become notifications, and that both the "don't show again" choice and
 * an unreachable server end with none shown.
 */
package app.cache.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.CheckBox;

import com.at.prironor.R;
import com.at.prironor.commons.activity.ServerMessageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import server.ReplacementServer;

/**
 * LazyApplication delays making the app until getApplication, so each test can write the settings
 * file first and the app reads it when it starts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageCheckerTest {
    /**
     * JUnit makes a new test object for each test method, so each test gets its own server,
     * stopped after it.
     */
    private final ReplacementServer server = ReplacementServer.start();

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the app with its messages URL set to the given one, as a user's settings would be. */
    private static Application startAppWithMessagesAt(String url) throws Exception {
        // The app's default shared preferences file is <package>_preferences.xml under
        // shared_prefs in the data directory; writing it sets the messages URL before the app
        // starts.
        Path settings = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.at.prironor-dataDir").resolve("shared_prefs");
        Files.createDirectories(settings);
        Files.write(settings.resolve("com.at.prironor_preferences.xml"),
                ("<map><string name=\"SERVER_MESSAGES_URL\">" + url + "</string></map>").getBytes(StandardCharsets.UTF_8));
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications(Application app) {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void aLiveMessageBecomesANotificationUntilTheUserSaysDontShowAgain() throws Exception {
        // Of the four messages only this one is live, for this package and without the 999 the
        // last one carries; the draft, the other app's message and that last one must stay hidden.
        int id = server.serverMessages().add("com.at.prironor", null, null, true, "WARNING", "Maintenance", "<p>Tonight</p>");
        server.serverMessages().add("com.at.prironor", null, null, false, "NORMAL", "Draft", "<p>Not yet</p>");
        server.serverMessages().add("com.other.app", null, null, true, "NORMAL", "Other", "<p>Not ours</p>");
        server.serverMessages().add("com.at.prironor", 999, null, true, "NORMAL", "Later", "<p>Newer versions</p>");
        Application app = startAppWithMessagesAt(server.baseUrl() + "/messages/messages.json");
        // Waits up to 250 × 20 ms = 5 s for the check the app starts by itself to post a
        // notification.
        for (int i = 0; i < 250 && notifications(app).getActiveNotifications().length == 0; i++) Thread.sleep(20);

        assertEquals(1, shadowOf(notifications(app)).getAllNotifications().size());
        Notification notification = shadowOf(notifications(app)).getAllNotifications().get(0);
        assertEquals("Maintenance", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent may hold several intents; the last one opens the message screen.
        Intent message = opened[opened.length - 1];
        assertEquals(ServerMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(id, message.getIntExtra("EXTRA_ID", -1));

        ServerMessageActivity screen = Robolectric.buildActivity(ServerMessageActivity.class, message).setup().get();
        ((CheckBox) screen.findViewById(R.id.dont_show_again_checkbox)).setChecked(true);
        screen.findViewById(R.id.ok_button).performClick();
        // Clearing the notifications first means that any notification seen after the next run can
        // only come from that run.
        notifications(app).cancelAll();
        new MessageChecker(app).run();
        assertEquals(0, notifications(app).getActiveNotifications().length);
    }

    @Test
    public void withoutTheServerNoNotificationIsShown() throws Exception {
        String url = server.baseUrl() + "/messages/messages.json";
        server.serverMessages().add("com.at.prironor", null, null, true, "NORMAL", "News", "<p>Hello</p>");
        server.stop();
        Application app = startAppWithMessagesAt(url);
        // Run directly and synchronously; an unreachable server has to end quietly, since an
        // exception here would fail the test.
        new MessageChecker(app).run();
        assertEquals(0, notifications(app).getActiveNotifications().length);
    }
}
