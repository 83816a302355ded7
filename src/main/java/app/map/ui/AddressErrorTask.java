/*
 * Reports a failed address lookup by passing the callback a two-element array of localized error
 * texts, the title text first and the detail text second.
 */
package app.map.ui;

import com.at.prironor.R;

import app.prironor.api.ResultCallback;

public final class AddressErrorTask implements Runnable {
    public final ResultCallback callback;
    public final MapFragment fragment;

    public AddressErrorTask(ResultCallback resultCallback, MapFragment mapFragment) {
        this.callback = resultCallback;
        this.fragment = mapFragment;
    }

    @Override
    public final void run() {
        ResultCallback resultCallback = this.callback;
        MapFragment mapFragment = this.fragment;
        // Both strings are resolved when the task runs, so they follow the activity's current
        // resources.
        resultCallback.onResult(new String[]{mapFragment.activity.getString(R.string.main_activity_additional_infos_marker_address_title_address_loading_error_textview), mapFragment.activity.getString(R.string.main_activity_additional_infos_marker_address_detail_address_loading_error_textview)});
    }
}
