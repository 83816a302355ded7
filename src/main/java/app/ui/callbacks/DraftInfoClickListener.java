package app.ui.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.at.prironor.R;

import app.ui.dialog.report.ButtonDialogFragment;
import app.util.Strings;

/**
 * Shows the draft information popup with only a title and a description. No button titles are
 * passed and no tag is set. Both strings come from the same context's resources.
 */
public final class DraftInfoClickListener implements View.OnClickListener {
   public final RouteUploadFragment fragment;

   @Override
   public final void onClick(View view) {
      e.p.a.m fragment = this.fragment;
      Context context = fragment.F1();
      Bundle arguments = new Bundle();
      FragmentManager manager = fragment.F0();
      Strings.putResourceString(context, R.string.upload_route_activity_page_3_draft_info_popup_title, arguments, "EXTRA_TITLE");
      arguments.putString("EXTRA_MESSAGE", context.getResources().getString(R.string.upload_route_activity_page_3_draft_info_popup_description));
      ButtonDialogFragment dialog = new ButtonDialogFragment();
      dialog.K1(arguments);
      dialog.Z1(manager, null);
   }

   public DraftInfoClickListener(RouteUploadFragment fragment) {
      this.fragment = fragment;
   }
}
