/*
 * Shows the recap container and hides the loading progress bar of the route upload fragment,
 * swapping the loading state for the results.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public final class RecapVisibilityRunnable implements Runnable {
    private final RouteUploadFragment activity;

    public RecapVisibilityRunnable(RouteUploadFragment activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RouteUploadFragment activity=this.activity;
        LinearLayout linearLayout=activity.recapContainer;
        // A null field raises Kotlin's UninitializedPropertyAccessException naming it, so both
        // views must be bound before this runs.
        if(linearLayout==null)
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recapContainer");
        linearLayout.setVisibility(View.VISIBLE);
        ProgressBar progressBar = activity.loadingProgressBar;
        if(progressBar==null)
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("loadingProgressBar");
        progressBar.setVisibility(View.GONE);
    }
}
