/*
 * When clicked, shows an informational dialog about drafts on the route upload page. Its title and
 * message strings are placed in the arguments bundle under EXTRA_TITLE and EXTRA_MESSAGE.
 */
package app.ui.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.at.prironor.R;

import app.ui.dialog.report.ButtonDialogFragment;

public final class DraftInfoClickListener implements View.OnClickListener {
   public final RouteUploadFragment fragment;

   @Override
   public final void onClick(View view) {
      androidx.fragment.app.Fragment fragment = this.fragment;
      Context context = fragment.requireContext();
      Bundle arguments = new Bundle();
      // The dialog is added to the manager that hosts the fragment and is shown with a null tag,
      // so it cannot be looked up by tag. requireContext throws if the fragment is detached when
      // the click happens.
      FragmentManager manager = fragment.getParentFragmentManager();
      arguments.putString("EXTRA_TITLE", context.getString(R.string.upload_route_activity_page_3_draft_info_popup_title));
      arguments.putString("EXTRA_MESSAGE", context.getResources().getString(R.string.upload_route_activity_page_3_draft_info_popup_description));
      ButtonDialogFragment dialog = new ButtonDialogFragment();
      dialog.setArguments(arguments);
      dialog.show(manager, null);
   }

   public DraftInfoClickListener(RouteUploadFragment fragment) {
      this.fragment = fragment;
   }
}
