/*
 * Applies a change to the favorite maps and then teaches the user about it: it reloads the map
 * sources, closes the drawer and shows a one-time "did you know" tip.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import androidx.fragment.app.FragmentManager;

import com.at.prironor.R;

import app.mapdb.AppPreferences;
import app.ui.dialog.DidYouKnowDialog;
import app.ui.dialog.ShowDialogRunnable;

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
    accountFragment.activity.getMapDelegate().reloadMapSources();
    accountFragment.activity.getDrawerDelegate().closeDrawer();
    // Show did you know tip
    DidYouKnowDialog dialog = DidYouKnowDialog.newInstance(accountFragment.activity,
        R.string.ui_alertdialog_did_you_know_message_you_can_change_favorite_maps,
        AppPreferences.TutorialStep.THAT_YOU_CAN_CHANGE_FAVORITE_MAPS);

    int defaultDelay = 1000;
    androidx.fragment.app.FragmentActivity activity = accountFragment.activity;
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    // Showing the dialog 1000 ms later lets the drawer finish closing first. The fragment manager
    // is taken now and used by ShowDialogRunnable when the delay ends.
    CommonUtils.postDelayed2(defaultDelay, new ShowDialogRunnable(dialog, activity, fragmentManager));
  }
}
