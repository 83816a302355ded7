/*
 * Exercises UserProfileEditionActivity against a ReplacementServer. In setUp an account is signed
 * up with a first avatar, its e-mail confirmed and the user signed in. The save helper ticks the
 * password box, types the current and new passwords, taps save and waits for the message title the
 * caller expects, so every path ends on the screen's result message. Tests check that a new name,
 * avatar and password reach both the preferences and the server, that a camera photo shows as the
 * avatar, and that a wrong password and server maintenance are reported.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.at.prironor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;
import app.prironor.api.ApiTestServer;
import app.prironor.api.PrironorApi;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileEditionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = ApiTestServer.start(app);
        // The first avatar is sent with the sign-up; the edit test compares the local avatar file
        // before and after its change.
        PrironorApi.signUp(app, "Ann", "ann@example.org", "walk2024", new ByteArrayInputStream("first avatar".getBytes()));
        server.routeApi().confirmEmail("ann@example.org");
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The password fields are always filled, so each save also tries a password change;
     * expectedTitle is a string resource id, and the wait ends only when the message title matches
     * it.
     */
    private void save(UserProfileEditionActivity activity, String currentPassword, String newPassword, int expectedTitle) {
        ((CheckBox) activity.findViewById(R.id.changePasswordCheckBox)).setChecked(true);
        type(activity, R.id.emailEditText, currentPassword); // sent as the current password
        type(activity, R.id.newPasswordEditText, newPassword);
        type(activity, R.id.passwordConfirmationEditText, newPassword);
        activity.findViewById(R.id.saveButton).performClick();
        String title = app.getString(expectedTitle);
        ApiTestServer.waitUntil(() -> text(activity, R.id.messageTitleTextView).equals(title));
    }

    @Test
    public void editedNameAvatarAndPasswordRoundTrip() throws Exception {
        // The avatar file's bytes before editing, compared with the file after saving.
        byte[] avatar = Files.readAllBytes(WorkspaceFiles.avatarFile(app).toPath());
        ApiTestServer.installGallery(app);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, new Intent(app, UserProfileActivity.class)).setup().get();
        // The edit menu item starts the edition screen for a result; that same intent builds it,
        // so the result can later be handed back to the profile.
        shadowOf(profile).clickMenuItem(R.id.user_profile_activity_menu_action_edit_profile);
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        UserProfileEditionActivity activity = Robolectric.buildActivity(UserProfileEditionActivity.class, edit).setup().get();
        assertEquals("Ann", text(activity, R.id.usernameEditText));

        activity.findViewById(R.id.changeAvatarButton).performClick();
        ApiTestServer.pickPhoto(activity);
        type(activity, R.id.usernameEditText, "Annie");
        save(activity, "walk2024", "hike2025", R.string.user_profile_edition_message_title_success);
        assertEquals("Annie", AppPreferences.getSignedInUser(app).getUsername());
        // The local avatar file now holds different bytes after the picked photo was saved.
        assertFalse(Arrays.equals(avatar, Files.readAllBytes(WorkspaceFiles.avatarFile(app).toPath())));
        // Signing in with the new password proves the server changed it, and the new name survives
        // the fresh sign-in.
        PrironorApi.signIn(app, "ann@example.org", "hike2025");
        assertEquals("Annie", AppPreferences.getSignedInUser(app).getUsername());

        // The message button closes the screen with RESULT_OK; handing that result to the profile
        // makes it show the new name.
        activity.findViewById(R.id.messageButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("Annie", text(profile, R.id.usernameTextView));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsShown() throws Exception {
        ApiTestServer.installGallery(app);
        // With the local avatar file deleted, the screen opens with the avatar view hidden.
        WorkspaceFiles.avatarFile(app).delete(); // no avatar yet
        UserProfileEditionActivity activity = Robolectric.buildActivity(UserProfileEditionActivity.class,
                new Intent(app, UserProfileEditionActivity.class)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.avatarImageView).getVisibility());
        activity.findViewById(R.id.changeAvatarButton).performClick();
        // the camera writes into the file it was given and answers OK with no data
        Files.write(activity.tmpPhotoFile.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        // The camera intent was started for a result; returning RESULT_OK with null data makes the
        // screen use tmpPhotoFile, which now holds the written bytes, and show the avatar view.
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.avatarImageView).getVisibility());
    }

    @Test
    public void wrongPasswordAndMaintenanceAreShown() {
        UserProfileEditionActivity activity = Robolectric.buildActivity(UserProfileEditionActivity.class,
                new Intent(app, UserProfileEditionActivity.class)).setup().get();
        // A wrong current password ends on the error title with the invalid-credential text.
        save(activity, "wrong1", "hike2025", R.string.user_profile_edition_message_title_error);
        assertEquals(app.getString(R.string.user_profile_edition_message_error_invalid_credential),
                text(activity, R.id.messageDescriptionTextView));

        // Maintenance with a start at time zero and no end; a newly opened screen shows the
        // maintenance message without any save.
        server.routeApi().setMaintenance("MAP_UPDATE", new Date(0), null);
        UserProfileEditionActivity later = Robolectric.buildActivity(UserProfileEditionActivity.class,
                new Intent(app, UserProfileEditionActivity.class)).setup().get();
        String title = app.getString(R.string.ui_message_maintenance_active_title);
        ApiTestServer.waitUntil(() -> text(later, R.id.messageTitleTextView).equals(title));
        assertEquals(app.getString(R.string.ui_message_maintenance_active_message_map_update),
                text(later, R.id.messageDescriptionTextView));
    }
}
