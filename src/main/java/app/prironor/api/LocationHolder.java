package app.prironor.api;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Holds a tracker. LocationTracker registers it as the success listener of its task.
 */
public final class LocationHolder implements OnSuccessListener<Location> {
    public final LocationTracker tracker;

    public LocationHolder(LocationTracker tracker) {
        this.tracker = tracker;
    }

    /** The last known location, if any, goes through the tracker's filter like any other fix. */
    @Override
    public void onSuccess(Location location) {
        if (location != null) {
            tracker.onNewLocation(location);
        }
    }

}
