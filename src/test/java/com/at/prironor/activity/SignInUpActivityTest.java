/*
 * Tests sign-up and sign-in against a local fake API that ApiTestServer starts before each test
 * and that is stopped after it, so accounts, confirmations and maintenance never carry over.
 * Helpers fill form fields by id and click the card buttons. Requests run off the main thread, so
 * waitForMessage and ApiTestServer.waitUntil poll until the expected message title or result code
 * appears. The tests cover the avatar upload with sign-up, the stored user and tokens after a
 * confirmed sign-in, each error message, the local password check, a cancelled Google sign-in and
 * the reset-password toast.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.at.prironor.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;
import app.prironor.api.ApiTestServer;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SignInUpActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = ApiTestServer.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new sign-in screen; tests reopen it between scenarios so each one starts from the
     * first card.
     */
    private SignInUpActivity open() {
        return Robolectric.buildActivity(SignInUpActivity.class, new Intent(app, SignInUpActivity.class)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitForMessage(Activity activity, int titleId) {
        String title = app.getString(titleId);
        // Checking the title as well as visibility tells one message from another, e.g. the
        // sign-up confirmation from an error.
        ApiTestServer.waitUntil(() -> activity.findViewById(R.id.messageContainer).getVisibility() == View.VISIBLE
                && shown(activity, R.id.messageTitleTextView).equals(title));
    }

    private void signUp(SignInUpActivity activity, String email, String password) {
        // Switches from the sign-in card to the sign-up card first. The same password goes into
        // both password fields, so only the password rule or the server can reject it.
        activity.findViewById(R.id.signInCardSignUpButton).performClick();
        type(activity, R.id.signUpCardUsernameEditText, "Ann");
        type(activity, R.id.signUpCardEmailEditText, email);
        type(activity, R.id.signUpCardPasswordEditText, password);
        type(activity, R.id.signUpCardPasswordConfirmationEditText, password);
        activity.findViewById(R.id.signUpCardSignUpButton).performClick();
    }

    private void signIn(SignInUpActivity activity, String email, String password) {
        type(activity, R.id.signInCardEmailEditText, email);
        type(activity, R.id.signInCardPasswordEditText, password);
        activity.findViewById(R.id.signInCardSignInButton).performClick();
    }

    @Test
    public void signUpWithAvatarThenSignInStoresTheUserAndTokens() throws Exception {
        ApiTestServer.installGallery(app);
        SignInUpActivity activity = open();
        activity.findViewById(R.id.avatarImageView).performClick();
        // The gallery is installed before the avatar click and the photo is delivered after it, so
        // the pick has an answer.
        ApiTestServer.pickPhoto(activity);
        signUp(activity, "ann@example.org", "walk2024");
        waitForMessage(activity, R.string.sign_in_up_activity_message_sign_up_done_title);
        // The account exists on the server right after sign-up; the message button then ends this
        // screen with result code 12.
        assertNotNull(server.routeApi().user("ann@example.org"));
        activity.findViewById(R.id.messageButton).performClick();
        assertEquals(12, shadowOf(activity).getResultCode());

        // Sign-in is tried only after the server marks the e-mail confirmed;
        // signInErrorsShowTheirMessage shows the unconfirmed case failing.
        server.routeApi().confirmEmail("ann@example.org"); // the link in the e-mail
        SignInUpActivity signIn = open();
        signIn(signIn, "ann@example.org", "walk2024");
        // After result code 10, the user, the access token, the refresh token and a non-empty
        // avatar file must all be stored.
        ApiTestServer.waitUntil(() -> shadowOf(signIn).getResultCode() == 10);
        assertEquals("ann@example.org", AppPreferences.getSignedInUser(app).getEmail());
        assertEquals("Ann", AppPreferences.getSignedInUser(app).getUsername());
        assertNotNull(AppPreferences.getAccessToken(app));
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("SIGNED_IN_USER.REFRESH_TOKEN", null));
        assertTrue(WorkspaceFiles.avatarFile(app).length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedFileThatIsNoImageIsIgnored() throws Exception {
        ApiTestServer.installGallery(app);
        SignInUpActivity activity = open();
        activity.findViewById(R.id.avatarImageView).performClick();
        File picked = new File(activity.getCacheDir(), "notes.txt");
        Files.write(picked.toPath(), "not a photo".getBytes());
        ShadowActivity shadow = shadowOf(activity);
        // Answers the pending pick request with RESULT_OK and the text file's URI; the activity
        // must then leave no temporary photo file behind.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertFalse(activity.tmpPhotoFile.exists());
    }

    @Test
    public void signInErrorsShowTheirMessage() {
        server.routeApi().addUser("Bob", "bob@example.org", "walk2024");
        SignInUpActivity activity = open();
        // A wrong password for an existing account shows the wrong-credentials text and leaves
        // nobody signed in.
        signIn(activity, "bob@example.org", "wrong1");
        waitForMessage(activity, R.string.sign_in_up_activity_message_error_title);
        assertEquals(app.getString(R.string.sign_in_up_activity_message_error_wrong_username_password),
                shown(activity, R.id.messageDescriptionTextView));
        assertNull(AppPreferences.getSignedInUser(app));

        // an account whose e-mail is not confirmed yet offers to send the e-mail again
        activity = open();
        signUp(activity, "cid@example.org", "walk2024");
        waitForMessage(activity, R.string.sign_in_up_activity_message_sign_up_done_title);
        // A resend interval of 0 lets the resend button work at once, just after sign-up already
        // sent the first confirmation e-mail.
        server.routeApi().setResendInterval(0);
        SignInUpActivity again = open();
        signIn(again, "cid@example.org", "walk2024");
        waitForMessage(again, R.string.sign_in_up_activity_message_error_title);
        assertEquals(app.getString(R.string.sign_in_up_activity_message_error_email_not_confirmed),
                shown(again, R.id.messageDescriptionTextView));
        again.findViewById(R.id.resendEmailButton).performClick();
        waitForMessage(again, R.string.sign_in_up_activity_sign_in_card_confirmation_email_sent_message_title);
        // Two e-mails: one from sign-up and one from the resend button.
        assertEquals(2, server.routeApi().confirmationEmailsSent("cid@example.org"));
    }

    @Test
    public void signUpErrors() {
        SignInUpActivity activity = open();
        // the app's own password rule: no request
        signUp(activity, "dan@example.org", "walking");
        TextInputLayout password = activity.findViewById(R.id.signUpCardPasswordTextInputLayout);
        assertEquals(app.getString(R.string.sign_in_up_activity_sign_up_card_sign_up_error_weak_password), password.getError().toString());
        assertNull(server.routeApi().user("dan@example.org"));

        server.routeApi().addUser("Eve", "eve@example.org", "walk2024");
        activity = open();
        signUp(activity, "eve@example.org", "walk2024");
        waitForMessage(activity, R.string.sign_in_up_activity_message_error_title);
        assertEquals(app.getString(R.string.sign_in_up_activity_message_error_email_already_exists),
                shown(activity, R.id.messageDescriptionTextView));

        // An API_UPDATE maintenance that starts at the epoch (Date(0)) is already in effect, so
        // the sign-up gets the maintenance message and no account is created.
        server.routeApi().setMaintenance("API_UPDATE", new Date(0), null);
        activity = open();
        signUp(activity, "fay@example.org", "walk2024");
        waitForMessage(activity, R.string.ui_message_maintenance_active_title);
        assertEquals(app.getString(R.string.ui_message_maintenance_active_message_api_update),
                shown(activity, R.id.messageDescriptionTextView));
        assertNull(server.routeApi().user("fay@example.org"));
    }

    @Test
    public void cancelledGoogleSignInHidesTheProgressLeavesTheEmailSignInAndResetPasswordTellsHow() {
        SignInUpActivity activity = open();
        activity.findViewById(R.id.signInCardResetPasswordButton).performClick();
        assertEquals(app.getString(R.string.sign_in_up_activity_sign_in_card_reset_password_toast), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.signInCardSignInWithGoogleButton).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Cancelling the Google result leaves the progress card visible at first. It hides once
        // the activity finishes handling the result, without signing anyone in or closing the
        // screen.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.secondaryCardView).getVisibility());
        ApiTestServer.waitUntil(() -> activity.findViewById(R.id.secondaryCardView).getVisibility() == View.GONE);
        assertNull(AppPreferences.getSignedInUser(app));
        assertFalse(activity.isFinishing());
        // the e-mail sign-in is still offered and signs in
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signInCardSignInButton).getVisibility());
        // The same activity instance then completes an e-mail sign-in, which shows the cancelled
        // flow left it usable.
        server.routeApi().addUser("Bob", "bob@example.org", "walk2024");
        signIn(activity, "bob@example.org", "walk2024");
        ApiTestServer.waitUntil(() -> shadowOf(activity).getResultCode() == 10);
        assertEquals("bob@example.org", AppPreferences.getSignedInUser(app).getEmail());
    }
}
