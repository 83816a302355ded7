/*
 * Builds and shows a confirm-upload dialog for the route being uploaded, with cancel and upload
 * button titles, under the tag DIALOG_UPLOAD_CONFIRMATION.
 */
package app.ui.callbacks;

import android.os.Bundle;

import com.at.prironor.R;
import com.at.prironor.activity.UploadRouteActivity;
import com.at.prironor.model.entity.Route;

import app.ui.dialog.report.ButtonDialogFragment;

public final class UploadConfirmationRunnable implements Runnable {
   public final UploadRouteActivity activity;

   @Override
   public final void run() {
      UploadRouteActivity activity = this.activity;
      Bundle arguments = new Bundle();
      activity.getSupportFragmentManager();
      arguments.putString("EXTRA_TITLE", activity.getResources().getString(R.string.upload_route_activity_upload_confirmation_popup_title));
      // The message depends on the route's publication state: a DRAFT route gets the draft
      // wording, and every other state gets the waiting-for-review wording.
      int messageId = activity.getViewModel().getRoute().getPublicationState() == Route.PublicationState.DRAFT
            ? R.string.upload_route_activity_upload_confirmation_popup_message_draft
            : R.string.upload_route_activity_upload_confirmation_popup_message_waiting_for_review;
      arguments.putString("EXTRA_MESSAGE", activity.getResources().getString(messageId));
      arguments.putString("EXTRA_NEGATIVE_BUTTON_TITLE", activity.getResources().getString(R.string.common_cancel));
      arguments.putString("EXTRA_POSITIVE_BUTTON_TITLE", activity.getResources().getString(R.string.upload_route_activity_upload_confirmation_popup_upload_button));
      ButtonDialogFragment dialog = new ButtonDialogFragment();
      // Arguments are attached before show, because a fragment's arguments cannot be replaced once
      // its state has been saved.
      dialog.setArguments(arguments);
      dialog.show(activity.getSupportFragmentManager(), "DIALOG_UPLOAD_CONFIRMATION");
   }

   public UploadConfirmationRunnable(UploadRouteActivity activity) {
      this.activity = activity;
   }
}
