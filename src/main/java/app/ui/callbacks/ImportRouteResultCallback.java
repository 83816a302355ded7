package app.ui.callbacks;

import android.net.Uri;

import b.v.d.j;

import com.at.prironor.activity.MainActivity2;

import app.kml.source.UriSource;
import app.map.ui.FragmentGroup;
import app.map.ui.MapEditDelegate;

/**
 * Loads the KML from the activity's intent data when the result carries data. It refreshes all
 * delegates in every case.
 */
public final class ImportRouteResultCallback implements e.a.e.b_2 {
    public final MainActivity2 activity;

    public ImportRouteResultCallback(MainActivity2 mainActivity2) {
        this.activity = mainActivity2;
    }

    @Override
    public final void a(Object obj) {
        MainActivity2 activity = this.activity;
        e.a.e.a activityResult = (e.a.e.a) obj;
        int reloadMapsResult = MainActivity2.RESULT_MUST_RELOAD_MAPS;
        j.f(activity, "this$0");
        j.f(activityResult, "result");
        // Nothing is loaded when activityResult.j is null.
        if (activityResult.j != null) {
            // The URI is read from the activity's own intent, not from the result.
            Uri data = activity.getIntent().getData();
            if (data != null) {
                FragmentGroup.close$default(activity.getAdditionalInfoDelegate(), 0L, null, 3);
                MapEditDelegate mapDelegate = activity.getMapDelegate();
                j.f(data, "uri");
                mapDelegate.loadKmlSource(new UriSource(mapDelegate.activity, data), true, null);
            }
        }
        // Runs even when nothing was loaded.
        activity.refreshAllDelegates();
    }
}
