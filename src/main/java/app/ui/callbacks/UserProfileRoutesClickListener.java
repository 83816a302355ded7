/*
 * Click listener on the profile screen that opens the user routes management screen on draft
 * routes. It launches through the profile screen's routes launcher, so the outcome comes back to
 * the callback registered with it.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.UserProfileActivity;
import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.Route;

import kotlin.jvm.internal.Intrinsics;

public final class UserProfileRoutesClickListener implements View.OnClickListener {
  public final UserProfileActivity activity;
  
  public UserProfileRoutesClickListener(UserProfileActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View it) {
    UserProfileActivity activity = this.activity;
    Intrinsics.checkNotNullParameter(activity, "this$0");
    Intent intent = new Intent(activity, UserRoutesManagementActivity.class);
    // The draft state enum travels as a serializable extra.
    intent.putExtra("EXTRA_PUBLICATION_STATE", Route.PublicationState.DRAFT);
    activity.getRoutesLauncher().launch(intent, null);
  }
}
