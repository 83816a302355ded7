/*
 * Click handler on the route list that opens the title and description dialog for a new route. The
 * dialog starts with an empty title and description and a 70-character title limit.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.ui.dialog.TitleDescriptionDialogFragment;
import com.at.prironor.R;

import kotlin.jvm.internal.Intrinsics;

public final class NewRouteDetailClickListener implements View.OnClickListener {
  public final RouteListFragment fragment;
  
  public NewRouteDetailClickListener(RouteListFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void onClick(View it) {
    RouteListFragment this$0 = this.fragment;
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    // Focus is cleared first, when the fragment is attached and some view holds focus, so no field
    // stays in editing while the dialog opens.
    Activity activity2 = this$0.getActivity();
    if (activity2 != null) {
      View view = activity2.getCurrentFocus();
      if (view != null)
        view.clearFocus(); 
    } 
    String title = this$0.getString(R.string.upload_route_activity_detail_edition_dialog_title);
    Integer extraTitleMaxLength2 = 70;
    TitleDescriptionDialogFragment dialogFragment = new TitleDescriptionDialogFragment();
    Bundle bundle = new Bundle(5);
    bundle.putString("EXTRA_DIALOG_TITLE", title);
    bundle.putString("EXTRA_DIALOG_MESSAGE", null);
    bundle.putString("EXTRA_TITLE", null);
    // A null limit would be stored as -1; here it is always 70.
    bundle.putInt("EXTRA_TITLE_MAX_LENGTH", extraTitleMaxLength2 == null ? -1 : extraTitleMaxLength2.intValue());
    bundle.putString("EXTRA_DESCRIPTION", null);
    bundle.putBundle("EXTRA_EXTRA_ARGUMENTS", null);
    dialogFragment.setArguments(bundle);
    // Shown through the child fragment manager, so the dialog belongs to this fragment rather than
    // to the activity.
    dialogFragment.show(this$0.getChildFragmentManager(), "NEW_ROUTE_DETAIL_DIALOG");
  }
}
