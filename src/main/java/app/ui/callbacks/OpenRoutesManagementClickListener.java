/*
 * Click handler that launches the routes management activity through the profile activity's routes
 * launcher, passing Route.PublicationState.PUBLISHED as EXTRA_PUBLICATION_STATE. The result goes
 * to whatever callback that launcher was registered with; no launch options are given.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.at.prironor.activity.UserProfileActivity;
import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.Route;

public final class OpenRoutesManagementClickListener implements View.OnClickListener
{
    @NonNull private final UserProfileActivity activity;

    public OpenRoutesManagementClickListener(@NonNull UserProfileActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        Intent intent = new Intent(activity, UserRoutesManagementActivity.class);
        intent.putExtra("EXTRA_PUBLICATION_STATE", Route.PublicationState.PUBLISHED);
        activity.getRoutesLauncher().launch(intent, null);
    }
}
