package app.map.ui;

// Asks the activity to update its bottom offset
public final class ReloadMapTask implements Runnable {
    public final MapFragment mapFragment;

    public ReloadMapTask(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        // Only the activity's bottom offset is updated here.
        mapFragment.activity.updateBottomOffset();
    }
}
