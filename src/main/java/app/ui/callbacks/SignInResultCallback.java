/*
 * Activity result callback for sign-in. It shows a signing-in progress label and hides the details
 * panel. It then waits 300 ms before running StartSignInThreadTask with the received result.
 */
package app.ui.callbacks;

import android.view.View;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

public final class SignInResultCallback implements ActivityResultCallback<ActivityResult> {
    public final SignInUpActivity activity;

    public final void onActivityResult(ActivityResult obj) {
        SignInUpActivity signInUpActivity = this.activity;
        ActivityResult activityResult = obj;
        signInUpActivity.showProgress(R.string.sign_in_up_activity_sign_in_card_signing_in_label);
        signInUpActivity.getUi().detailsPanel.setVisibility(View.INVISIBLE);
        // The received ActivityResult is handed to the delayed task unchanged. This callback reads
        // nothing from it.
        shared.utils.CommonUtils.postDelayed2(300, new StartSignInThreadTask(activityResult, signInUpActivity));
    }

    public SignInResultCallback(SignInUpActivity signInUpActivity) {
        this.activity = signInUpActivity;
    }
}
