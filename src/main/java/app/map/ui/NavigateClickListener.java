/*
 * Starts turn-by-turn navigation to the selected point or marker. It launches the user's saved
 * navigation app if there is one; otherwise it gathers candidate apps and launches the only one,
 * offers a sorted chooser, or shows a toast when none exist.
 */
package app.map.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.kml.icon.MarkerOverlay;
import app.mapdb.AppPreferences;
import app.map.tile.AppUtils;
import app.trek.dialog.AppListDialogFragment;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.msa.utils.LatLng;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

public final class NavigateClickListener implements View.OnClickListener {
    public final /* synthetic */ MapFragment owner;

    public /* synthetic */ NavigateClickListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    public final void onClick(View v) {
        MapFragment mapFragment = this.owner;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        // A selected point wins over a selected marker. If neither is set, latLng ends null and
        // the click does nothing.
        LatLng latLng = mapFragment.selectedLatLng;
        if (latLng == null) {
            MarkerOverlay markerOverlay = mapFragment.selectedMarker;
            latLng = null;
            if (markerOverlay != null) {
                latLng = markerOverlay.position;
            }
        }
        if (latLng != null) {
            Intent favoriteGpsApp = AppPreferences.getFavoriteGpsApp(mapFragment.activity);
            boolean hasGpsApps = true;
            // A saved favorite counts only if its intent carries data. One without data falls back
            // to the candidate search.
            if (favoriteGpsApp != null && favoriteGpsApp.getData() != null) {
                MainActivity2 launchingActivity = mapFragment.activity;
                // attachDestination adds the coordinates to the intent before it starts.
                mapFragment.attachDestination(favoriteGpsApp, latLng);
                launchingActivity.startActivity(favoriteGpsApp);
            } else {
                MainActivity2 hostActivity = mapFragment.activity;
                // This VIEW intent serves as the query for addResolvedIntents, together with a
                // one-element package list. The resolved apps land in arrayList.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:q=$1,$2"));
                ArrayList arrayList = new ArrayList();
                AppUtils.addResolvedIntents(hostActivity, arrayList, intent, Collections.singletonList("com.waze"));
                Intent wazeIntent = AppUtils.getWazeIntent(hostActivity);
                // The intent from getWazeIntent is added as a candidate only when non-null.
                if (wazeIntent != null) {
                    arrayList.add(wazeIntent);
                }
                // Exactly one candidate is launched directly, with no chooser.
                if (arrayList.size() == 1) {
                    MainActivity2 singleAppActivity = mapFragment.activity;
                    Object firstApp = arrayList.get(0);
                    Intrinsics.checkNotNullExpressionValue(firstApp, "gpsApps[0]");
                    Intent singleAppIntent = (Intent) firstApp;
                    mapFragment.attachDestination(singleAppIntent, latLng);
                    singleAppActivity.startActivity(singleAppIntent);
                } else {
                    Intrinsics.checkNotNullExpressionValue(arrayList, "gpsApps");
                    // Zero or several candidates reach here. Sorting by app name orders the
                    // chooser entries, and sorting an empty list does nothing.
                    java.util.Collections.sort(arrayList, IntentAppNameComparator.instance);
                    if (arrayList.isEmpty()) {
                        hasGpsApps = false;
                    }
                    if (hasGpsApps) {
                        // The dialog receives the intent list itself, and the destination is not
                        // attached here.
                        AppListDialogFragment.newInstance(mapFragment.activity, R.string.main_activity_go_there_dialog_title, arrayList, true).show(mapFragment.activity.getSupportFragmentManager(), "SHARE_GPS_POSITION_DIALOG");
                        return;
                    }
                    Toast.makeText(mapFragment.activity, R.string.main_activity_go_there_button_no_gps_apps, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
