/*
 * When run, resumes the enter transition that MainActivity2 postponed, so that restart can be
 * scheduled as a Runnable.
 */
package app.ui.callbacks;

import com.at.prironor.activity.MainActivity2;

public final class PostponedEnterTransitionRunnable implements Runnable {
    public final MainActivity2 activity;

    public PostponedEnterTransitionRunnable( MainActivity2 activity ) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.startPostponedEnterTransition();
    }
}
