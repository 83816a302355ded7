/*
 * Follows one crash from ACRA's handler to the report server. The preference file is written
 * before the application loads, so ACRA can take the report URL from it. The handled exception
 * starts the report dialog activity, and the user's comment is typed and sent. The job ACRA
 * schedules is then run by hand, so its POST reaches the ReplacementServer. The server is started
 * with each test instance and stopped after each test. Each stage finishes on another thread, so
 * the test polls with short sleeps instead of waiting once.
 */
package com.at.prironor.commons.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.at.prironor.R;

import org.acra.ACRA;
import org.acra.sender.JobSenderService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;

/**
 * Lazy loading holds back creating the application until `getApplication` is first called, which
 * lets the test put the preferences file in place first.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CustomAcraReportDialogTest {
    private final ReplacementServer server = ReplacementServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aCrashReportWithTheUsersCommentReachesTheReportServer() throws Exception {
        // The user's settings name the report server before the app starts
        Path settings = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.at.prironor-dataDir").resolve("shared_prefs");
        // The data directory and file name follow Android's layout for a package's default
        // preferences, so the default SharedPreferences load this map.
        Files.createDirectories(settings);
        Files.write(settings.resolve("com.at.prironor_preferences.xml"), ("<map><string name=\"CRASH_REPORTS_URL\">" + server.baseUrl()
                + "/__autres/E-walk/ACRA/post_report.php</string></map>").getBytes(StandardCharsets.UTF_8));
        // This first call creates the application, after the file exists.
        Application app = RuntimeEnvironment.getApplication();

        ACRA.getErrorReporter().handleException(new IllegalStateException("the map broke"));
        Intent ask = null;
        // Up to 250 polls of 20 ms, about five seconds, for the activity start requested from the
        // reporting thread.
        for (int i = 0; i < 250 && ask == null; i++) {
            Thread.sleep(20);
            ask = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(CustomAcraReportDialog.class.getName(), ask.getComponent().getClassName());
        // Building the activity from the captured intent shows its dialog, which is then reached
        // through ShadowDialog.
        CustomAcraReportDialog screen = Robolectric.buildActivity(CustomAcraReportDialog.class, ask).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_comment)).setText("It happened while zooming");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click queued, including finishing the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // The system runs the sending job ACRA scheduled
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // The sending job is only scheduled and not run, so the test waits until it is pending.
        for (int i = 0; i < 250 && jobs.getAllPendingJobs().isEmpty(); i++) Thread.sleep(20);
        JobInfo job = jobs.getAllPendingJobs().get(0);
        // `onStartJob` is called directly, with JobParameters carrying the pending job's id and
        // extras, so ACRA's sender runs as the system would run it.
        Robolectric.buildService(JobSenderService.class).create().get().onStartJob(
                new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // The sender posts from a background thread, so the report arrives later and is polled
        // for.
        for (int i = 0; i < 250 && server.crashReports().reports().isEmpty(); i++) Thread.sleep(20);

        List<Map<String, String>> reports = server.crashReports().reports();
        assertEquals(1, reports.size());
        assertEquals("It happened while zooming", reports.get(0).get("USER_COMMENT"));
        assertTrue(reports.get(0).get("STACK_TRACE").contains("the map broke"));
    }
}
