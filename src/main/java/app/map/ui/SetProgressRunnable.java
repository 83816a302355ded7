/*
 * Sets the top bar's progress bar to a given value on the UI thread's schedule, switching it out
 * of indeterminate mode when needed.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

public final class SetProgressRunnable implements Runnable {
    public final /* synthetic */ MapController owner;
    public final /* synthetic */ int progress;

    public /* synthetic */ SetProgressRunnable(MapController mapEditDelegate, int progress) {
        this.owner = mapEditDelegate;
        this.progress = progress;
    }

    public final void run() {
        MapController mapEditDelegate = this.owner;
        int progress = this.progress;
        Intrinsics.checkNotNullParameter(mapEditDelegate, "this$0");
        // An indeterminate bar does not show its progress value, so it is switched to determinate
        // before the value is set. Later calls skip the switch.
        if (mapEditDelegate.activity.getUi().topBar.progressBar.isIndeterminate()) {
            mapEditDelegate.activity.getUi().topBar.progressBar.setIndeterminate(false);
        }
        mapEditDelegate.activity.getUi().topBar.progressBar.setProgress(progress);
    }
}
