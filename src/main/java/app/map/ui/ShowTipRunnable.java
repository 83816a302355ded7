package app.map.ui;

import androidx.fragment.app.FragmentManager;

import com.at.prironor.R;

import app.mapdb.AppPreferences;
import app.ui.dialog.DidYouKnowDialog;
import app.core.main.widget.dialog.ShowDialogRunnable;

/**
 * Did you know display task
 */
public final class ShowTipRunnable implements Runnable {
  public final DrawerDelegate accountFragment;

  public ShowTipRunnable(DrawerDelegate accountFragment) {
    this.accountFragment = accountFragment;
  }

  @Override
  public final void run() {
    final DrawerDelegate accountFragment = this.accountFragment;
    // The main fragment is refreshed and the side menu closed before the tip is queued.
    accountFragment.activity.getMainFragment().refresh();
    accountFragment.activity.getSideMenu().close();
    // Show did you know tip
    DidYouKnowDialog dialog = DidYouKnowDialog.newInstance(accountFragment.activity,
        R.string.ui_alertdialog_did_you_know_message_you_can_change_favorite_maps,
        AppPreferences.DidYouKnowTip.THAT_YOU_CAN_CHANGE_FAVORITE_MAPS);

    // 1000 ms goes to the call below along with the show task.
    int defaultDelay = 1000;
    e.p.a.r activity = accountFragment.activity;
    FragmentManager fragmentManager = activity.i0();
    e.b0.s.N(defaultDelay, new ShowDialogRunnable(dialog, activity, fragmentManager));
  }
}
