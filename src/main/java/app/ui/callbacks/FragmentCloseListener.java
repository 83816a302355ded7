/*
 * Close button for the restore fragment. While the fragment is attached, it sets result code 2 on
 * the host activity and finishes it; a detached fragment ignores the click.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class FragmentCloseListener implements View.OnClickListener {
  public final RestoreFragment fragment;
  
  public FragmentCloseListener(RestoreFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void onClick(View v) {
    Fragment fragment = this.fragment;
    if (fragment.getActivity() != null) {
      fragment.getActivity().setResult(2);
      fragment.getActivity().finish();
    } 
  }
}
