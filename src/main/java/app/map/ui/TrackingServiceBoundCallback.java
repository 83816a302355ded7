/*
 * Tracking service listener used once per button press, reading the latest fix and releasing the
 * binding straight away.
 */
package app.map.ui;

import android.content.ServiceConnection;
import android.location.Location;

import com.at.msa.utils.GeoPoint;
import com.at.prironor.R;
import com.at.prironor.service.TrackingService;

import java.util.ArrayList;

import app.mapdb.WorkspaceFiles;
import app.ui.dialog.MarkerAttributesDialog;

/**
 * Bound from the tracking "add a marker" button: takes the running service's current fix, unbinds
 * and opens the marker dialog at that position. Its result (MarkerResultListener) adds the marker
 * to the recording.
 */
public final class TrackingServiceBoundCallback implements TrackingService.Listener {
    public final MapPresenter host;

    public TrackingServiceBoundCallback(MapPresenter host) {
        this.host = host;
    }

    @Override
    public final void onServiceBound(TrackingService service, ServiceConnection connection) {
        // The location is read while the service is still bound.
        Location location = service.locationTracker.lastLocation;
        // Unbinding comes before the null check, so the connection is released whether or not a
        // fix exists.
        host.activity.getApplicationContext().unbindService(connection);
        // Before the first fix there is no position to put the marker at.
        if (location != null) {
            // The dialog opens at the fix with the photos directory and an empty list; the tag
            // lets the result be matched to this dialog.
            MarkerAttributesDialog.newInstance(host.activity.getString(R.string.main_activity_marker_attributes_edition_dialog_title),
                    WorkspaceFiles.photosDirectory(host.activity), new GeoPoint(location), null, null, new ArrayList<>())
                    .show(host.activity.getSupportFragmentManager(), "UserLocationDelegate.MARKER_ATTRIBUTES_EDITION_DIALOG");
        }
    }
}
