/*
 * Click listener that opens the photo picker of the profile edition screen. The activity reference
 * is checked for null on every click and throws if missing.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.UserProfileEditionActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UserProfileEditionClickListener implements View.OnClickListener {
    public final UserProfileEditionActivity activity;

    public UserProfileEditionClickListener(UserProfileEditionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UserProfileEditionActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.launchPhotoPicker();
    }
}
