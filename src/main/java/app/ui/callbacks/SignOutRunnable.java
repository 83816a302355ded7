/*
 * Updates MainActivity2 after a sign out by passing null to the drawer delegate's
 * updateLoggedInUserUi and showing a long toast. It touches views and shows a toast, so it has to
 * run on the UI thread.
 */
package app.ui.callbacks;

import android.widget.Toast;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

/**
 * A task that runs after sign out
 */
public final class SignOutRunnable implements Runnable {
    /**
     * The main view
     */
    public final MainActivity2 activity;

    /**
     * The default constructor
     *
     * @param activity The main view
     */
    public SignOutRunnable(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.getDrawerDelegate().updateLoggedInUserUi(null);
        Toast.makeText(activity, R.string.main_activity_signed_out_toast, Toast.LENGTH_LONG).show();
    }
}
