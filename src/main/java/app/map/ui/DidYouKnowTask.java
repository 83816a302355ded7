/*
 * Builds a tutorial tip dialog saying the tracking polyline can be clicked, and passes it the
 * activity and its support fragment manager through showIfAllowed. The tutorial step given to
 * newInstance ties the dialog to that particular tip.
 */
package app.map.ui;

import app.mapdb.AppPreferences;
import app.ui.dialog.DidYouKnowDialog;
import com.at.prironor.R;

// Shows the "did you know" dialog telling that the tracking polyline can be clicked
public final class DidYouKnowTask implements Runnable {
    public final MapPresenter trackingFragment;

    public DidYouKnowTask(MapPresenter trackingFragment) {
        this.trackingFragment = trackingFragment;
    }

    @Override
    public final void run() {
        MapPresenter trackingFragment = this.trackingFragment;
        DidYouKnowDialog dialog = DidYouKnowDialog.newInstance(trackingFragment.activity, R.string.ui_alertdialog_did_you_know_message_you_can_click_on_tracking_polyline, AppPreferences.TutorialStep.THAT_YOU_CAN_CLICK_ON_TRACKING_POLYLINE);
        androidx.fragment.app.FragmentActivity activity = trackingFragment.activity;
        dialog.showIfAllowed(activity, activity.getSupportFragmentManager());
    }

}
