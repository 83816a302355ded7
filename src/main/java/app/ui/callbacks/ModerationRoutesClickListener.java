/*
 * Opens the route management screen from the user profile, set up to moderate the routes that are
 * waiting for review. The launch goes through the profile activity's routes launcher, so that
 * launcher's callback handles what the screen returns.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.UserProfileActivity;
import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.Route;

public final class ModerationRoutesClickListener implements View.OnClickListener {
    public final UserProfileActivity activity;

    public ModerationRoutesClickListener(UserProfileActivity activity){
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        Intent intent = new Intent(activity, UserRoutesManagementActivity.class);
        // Opens route management in moderation mode for the routes waiting for review.
        intent.putExtra("EXTRA_PUBLICATION_STATE", Route.PublicationState.WAITING_FOR_REVIEW);
        intent.putExtra("EXTRA_IS_MODERATING", true);
        // The null second argument passes no launch options.
        activity.getRoutesLauncher().launch(intent, null);
    }
}
