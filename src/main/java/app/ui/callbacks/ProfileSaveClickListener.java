/*
 * Saves the profile on click by handing the click to a fresh ProfileSaveClickListener2 built for
 * the same activity, so each click uses a new instance.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.UserProfileEditionActivity;

public final class ProfileSaveClickListener implements View.OnClickListener {
    public final UserProfileEditionActivity activity;

    public ProfileSaveClickListener( UserProfileEditionActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( View view ) {
        new ProfileSaveClickListener2(activity).onClick(view);
    }
}
