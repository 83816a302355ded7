/*
 * Shows the route carried in a fragment result in the additional info panel.
 */
package app.map.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.at.prironor.model.entity.RouteSearchResult;

/**
 * The route picked among several found at one place is shown in the details panel.
 */
public final class SearchResultListener implements FragmentResultListener {
    public final MapController owner;

    public SearchResultListener(MapController owner) {
        this.owner = owner;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // A missing key or a null parcel both leave result null, and then nothing is shown.
        RouteSearchResult result = bundle.getParcelable("RESULT_SEARCH_RESULT");
        if (result != null) {
            // The second argument is passed as null.
            owner.activity.getAdditionalInfoDelegate().showRoute(result, null);
        }
    }
}
