/*
 * Marks the upload view model's route as loaded and then runs the given callback; the flag is set
 * first so the callback already sees it.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UploadRouteActivity;

public final class RunCallbackRunnable implements Runnable {
    public final UploadRouteActivity activity;

    public final Runnable callback;

    public RunCallbackRunnable( UploadRouteActivity activity,
                                Runnable callback ) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        activity.getUploadViewModel().setRouteLoaded(true);
        callback.run();
    }
}
