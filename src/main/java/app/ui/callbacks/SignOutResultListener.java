/*
 * Handles the sign-out dialog result. It reads the checkbox flags from the bundle and maps them
 * according to whether the signed-in user has an IgnRando customer token. If the second flag is
 * set, it starts UserProfileSyncRunnable on a new thread. Otherwise it signs out directly and
 * finishes the activity with result code 10.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.at.prironor.activity.UserProfileActivity;
import com.at.prironor.model.entity.User;

import app.prironor.api.PrironorApi;
import app.mapdb.AppPreferences;

public final class SignOutResultListener implements FragmentResultListener {
    public final UserProfileActivity activity;

    public SignOutResultListener(UserProfileActivity act) {
        activity = act;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        final UserProfileActivity activity = this.activity;
        User signedInUser = AppPreferences.getSignedInUser(activity);
        boolean isCheckBox1Selected, isCheckBox2Selected;
        // With no user or no token, the dialog's first checkbox holds the second flag. For
        // example, a missing token and CHECKBOX_1 true gives (false, true). A missing key reads as
        // false.
        if ((signedInUser == null ? null : signedInUser.getIgnRandoCustomerToken()) == null) {
            isCheckBox1Selected = false;
            isCheckBox2Selected = bundle.getBoolean("RESULT_IS_CHECKBOX_1_CHECKED");
        } else {
            isCheckBox1Selected = bundle.getBoolean("RESULT_IS_CHECKBOX_1_CHECKED");
            isCheckBox2Selected = bundle.getBoolean("RESULT_IS_CHECKBOX_2_CHECKED");
        }
        String tmp = "signOutFromIgnRandoOnly: " + isCheckBox1Selected;
        System.out.println(tmp);
        tmp = "signOutFromAllDevices: " + isCheckBox2Selected;
        System.out.println(tmp);
        // This path does its work on a worker thread, so the activity is not finished here.
        if (isCheckBox2Selected) {
            Runnable myRunnable = new UserProfileSyncRunnable(activity, isCheckBox1Selected, isCheckBox2Selected);
            Thread myThread = new Thread(myRunnable);
            myThread.start();
        } else {
            PrironorApi.signOut(activity, isCheckBox1Selected, isCheckBox2Selected);
            // Finishes with result code 10 and an empty Intent once the sign-out call has
            // returned.
            activity.setResultAndFinish(10, new android.content.Intent());
        }
    }
}
