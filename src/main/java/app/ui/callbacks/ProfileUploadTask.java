/*
 * Background job that sends the edited profile to the API, with the temporary photo file when it
 * exists. It then posts one of three runnables to the activity's UI thread: success, an API error
 * carrying the exception, or a generic error.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UserProfileEditionActivity;

import java.io.FileInputStream;

import app.prironor.api.PrironorApi;

public final class ProfileUploadTask implements Runnable {
    public final UserProfileEditionActivity activity;

    public final String username;

    public final String email;

    public final String password;

    @Override
    public final void run() {
        try {
            // A null stream means no new photo. updateUser is called either way.
            FileInputStream stream = null;
            if (activity.tmpPhotoFile.exists()) {
                stream = new FileInputStream(activity.tmpPhotoFile);
            }
            PrironorApi.updateUser(activity, username, email, password, stream);
            // Reached only if updateUser returned without throwing.
            activity.runOnUiThread(new ProfileSaveSuccessRunnable(activity));
        } catch (PrironorApi.ApiException e) {
            activity.runOnUiThread(new ProfileUpdateResultRunnable(e, activity));
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new UserProfileErrorRunnable(activity));
        }
    }

    public ProfileUploadTask(UserProfileEditionActivity activity, String username, String email, String password) {
        super();
        this.activity = activity;
        this.username = username;
        this.email = email;
        this.password = password;
    }
}
