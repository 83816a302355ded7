/*
 * Receives a fragment result carrying a tapped position and adds a KML item there through the map
 * controller, choosing the kind from the clicked item index.
 */
package app.map.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.at.msa.utils.LatLng;

import kotlin.jvm.internal.Intrinsics;

public final class MapResultListener implements FragmentResultListener {
    public final MapController owner;

    public MapResultListener(MapController owner) {
        this.owner = owner;
    }

    @Override public final void onFragmentResult(String requestKey, Bundle bundle) {
        MapController owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(requestKey, "$noName_0");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        // Nothing happens when the result has no RESULT_EXTRA_ARGUMENTS bundle, or when that
        // bundle has no latLng.
        Bundle arguments = bundle.getBundle("RESULT_EXTRA_ARGUMENTS");
        if (arguments != null) {
            LatLng latLng = arguments.getParcelable("latLng");
            if (latLng != null) {
                // 0: marker, 1: polyline, 2: polygon
                int clicked = bundle.getInt("RESULT_CLICKED_ITEM_INDEX");
                // If the index key is missing, getInt returns 0, so such a result adds a marker;
                // an index other than 0, 1 or 2 adds nothing.
                if (clicked != 0) {
                    if (clicked != 1) {
                        if (clicked == 2)
                            owner.addKmlPolygon(latLng);
                    }
                    else
                        owner.addKmlPolyline(latLng);
                }
                else {
                    owner.addKmlMarker(latLng);
                }
            }
        }
    }
}
