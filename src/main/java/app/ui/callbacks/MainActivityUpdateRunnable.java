/*
 * When run, calls onInternetConnected on the main activity. It holds no state beyond that activity
 * reference.
 */
package app.ui.callbacks;

import com.at.prironor.activity.MainActivity2;

public final class MainActivityUpdateRunnable implements Runnable {
    public final MainActivity2 activity;

    public MainActivityUpdateRunnable(MainActivity2 activity){
        this.activity = activity;
    }

    @Override public final void run() {
        activity.onInternetConnected();
    }
}
