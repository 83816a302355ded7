/*
 * Dismisses the given message dialog, sets result code 2 on the fragment's host activity and then
 * has the fragment reload its map sources; getActivity is used without a null check, so the
 * fragment must still be attached when this runs.
 */
package app.ui.callbacks;

import app.trek.dialog.MessageDialogFragment;

public final class ActivityFinishRunnable implements Runnable {
   public final OfflineMapSourcesFragment presenter;
   public final MessageDialogFragment dialog;

   @Override
   public final void run() {
      OfflineMapSourcesFragment presenter = this.presenter;
      androidx.fragment.app.DialogFragment dialog = this.dialog;
      dialog.dismiss();
      presenter.getActivity().setResult(2);
      presenter.reloadMapSources();
   }

   public ActivityFinishRunnable(OfflineMapSourcesFragment presenter, MessageDialogFragment dialog) {
      this.presenter = presenter;
      this.dialog = dialog;
   }
}
