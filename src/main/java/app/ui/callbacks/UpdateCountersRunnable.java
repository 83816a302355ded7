/*
 * Writes four integer counters as decimal text into the four counter text views of the profile
 * activity. As a Runnable, it lets counts computed on a worker thread be applied on the UI thread.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UserProfileActivity;

public final class UpdateCountersRunnable implements Runnable {
    public final UserProfileActivity activity;
    public final int count1;
    public final int count2;
    public final int count3;
    public final int count4;

    public UpdateCountersRunnable(UserProfileActivity a, int v1, int v2, int v3, int v4) {
        activity = a;
        count1 = v1;
        count2 = v2;
        count3 = v3;
        count4 = v4;
    }

    @Override
    public final void run() {
        final UserProfileActivity ac = activity;
        // String.valueOf is needed because setText(int) would treat the number as a string
        // resource id.
        ac.getUi().count1View.setText(String.valueOf(count1));
        ac.getUi().count2View.setText(String.valueOf(count2));
        ac.getUi().count3View.setText(String.valueOf(count3));
        ac.getUi().count4View.setText(String.valueOf(count4));
    }
}
