package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import android.net.Uri;


import com.at.prironor.activity.MainActivity2;

import app.kml.source.UriSource;
import app.map.ui.MapController;

/**
 * Loads the KML from the result's intent data when the result carries data. It refreshes all
 * delegates in every case.
 */
public final class ImportRouteResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity2 activity;

    public ImportRouteResultCallback(MainActivity2 mainActivity2) {
        this.activity = mainActivity2;
    }

    @Override
    public final void onActivityResult(ActivityResult obj) {
        MainActivity2 activity = this.activity;
        ActivityResult activityResult = obj;
        // Nothing is loaded when activityResult.getData() is null.
        if (activityResult.getData() != null) {
            // The URI is read from the result's intent.
            Uri data = activityResult.getData().getData();
            if (data != null) {
                activity.getAdditionalInfoDelegate().hide();
                MapController mapDelegate = activity.getMapDelegate();
                mapDelegate.loadKmlSource(new UriSource(activity, data), true, null);
            }
        }
        // Runs even when nothing was loaded.
        activity.refreshAllDelegates();
    }
}
