/*
 * Fragment result listener that refreshes the routes shown on the map when a route filter result
 * arrives.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.at.prironor.activity.MainActivity2;

public final class FilterRoutesResultListener implements FragmentResultListener {
    public final MainActivity2 activity;
    public FilterRoutesResultListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        MainActivity2 activity = this.activity;

        // The request key and bundle are not read, so any result triggers the same refresh.
        activity.getMapDelegate().refreshRoutesInBox();
    }
}
