/*
 * Takes a fragment result, writes its "RESULT_DURATION" value into the route held by the
 * activity's upload view model, and then has the fragment redisplay the duration. Both targets are
 * fixed at construction.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.at.prironor.activity.UploadRouteActivity;

public final class DurationResultListener implements FragmentResultListener {
    public final UploadRouteActivity routeActivity;
    public final RouteListFragment fragment;

    public DurationResultListener(UploadRouteActivity ac, RouteListFragment fr) {
        routeActivity = ac;
        fragment = fr;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
       final UploadRouteActivity tab2Activity = this.routeActivity;
       final RouteListFragment fr = this.fragment;
       // A missing key yields 0, and 0 is stored as the duration like any other value.
       int duration = bundle.getInt("RESULT_DURATION", 0);
       tab2Activity.getUploadViewModel().getRoute().setDuration(duration);
       // This runs after the model is updated, so the fragment shows the new value.
       fr.showDuration(tab2Activity);
   }
}
