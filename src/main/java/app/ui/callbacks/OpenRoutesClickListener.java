/*
 * Click listener on the user profile screen that opens route management filtered to routes waiting
 * for review. It launches through the activity's routes launcher so the activity receives the
 * result.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.UserProfileActivity;
import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.Route;

public final class OpenRoutesClickListener implements View.OnClickListener {
    public final UserProfileActivity activity;

    public final void onClick(View view) {
        UserProfileActivity userProfileActivity = this.activity;
        Intent intent = new Intent(userProfileActivity, UserRoutesManagementActivity.class);
        // The publication state travels as an enum extra for the route management screen to read.
        intent.putExtra("EXTRA_PUBLICATION_STATE", Route.PublicationState.WAITING_FOR_REVIEW);
        userProfileActivity.getRoutesLauncher().launch(intent, null);
    }

    public OpenRoutesClickListener(UserProfileActivity userProfileActivity) {
        this.activity = userProfileActivity;
    }
}
