package app.prironor.api;

/**
 * Holds a tracker. LocationTracker registers it as the success listener of its task.
 */
public final class LocationHolder {
    public final LocationTracker tracker;

    public LocationHolder(LocationTracker tracker) {
        this.tracker = tracker;
    }

}
