/*
 * Receives a fragment result naming a route position and a string. It then starts a background
 * call with that route's id. The nested "RESULT_EXTRA_ARGUMENTS" bundle carries the position and
 * "RESULT_STRING" carries the text. If either is missing, nothing happens.
 */
package app.ui.callbacks;

import androidx.fragment.app.FragmentResultListener;

import android.os.Bundle;

import app.gallery.RoutePreviewsAdapter;

import com.at.prironor.activity.UserRoutesManagementActivity;

public final class RoutePositionResultListener implements FragmentResultListener {
    public final UserRoutesManagementActivity activity;

    public RoutePositionResultListener(UserRoutesManagementActivity userRoutesManagementActivity) {
        this.activity = userRoutesManagementActivity;
    }

    public final void onFragmentResult(String requestKey, Bundle bundle) {
        UserRoutesManagementActivity userRoutesManagementActivity = this.activity;
        Bundle bundle2 = bundle.getBundle("RESULT_EXTRA_ARGUMENTS");
        Integer num = null;
        if (bundle2 != null) {
            // getInt returns 0 when the key is absent, so a nested bundle without "position"
            // selects the first route.
            num = Integer.valueOf(bundle2.getInt("position"));
        }
        String string = bundle.getString("RESULT_STRING");
        // The position indexes the adapter's routePreviews list. A null adapter throws an
        // UninitializedPropertyAccessException, and a route without an id is skipped silently.
        if (num != null && string != null) {
            int intValue = num.intValue();
            RoutePreviewsAdapter routePreviewsAdapter = userRoutesManagementActivity.routePreviewsAdapter;
            if (routePreviewsAdapter != null) {
                String id = routePreviewsAdapter.routePreviews.get(intValue).getId();
                if (id != null) {
                    userRoutesManagementActivity.showLoadingState();
                    // The loading state is shown before the worker thread starts, and the call for
                    // this route id and text runs off the UI thread.
                    new Thread(new RouteReasonRunnable(userRoutesManagementActivity, id, string)).start();
                    return;
                }
                return;
            }
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("routePreviewsAdapter");
            throw null;
        }
    }
}
