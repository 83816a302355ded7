/*
 * Forwards every check change of a compound button to the restore fragment, which recomputes its
 * restore button state; the new checked value itself is not used.
 */
package app.ui.callbacks;

import android.widget.CompoundButton;

public final class BackupOptionChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final RestoreFragment fragment;

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      this.fragment.updateRestoreButton();
   }

   public BackupOptionChangeListener(RestoreFragment fragment) {
      this.fragment = fragment;
   }
}
