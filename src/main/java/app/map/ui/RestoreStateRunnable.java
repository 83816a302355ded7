package app.map.ui;

import android.os.Bundle;

/**
 * Restores the editing flag from a saved state and refreshes the options menu.
 */
public final class RestoreStateRunnable implements Runnable {
    public final MapController owner;
    public final Bundle state;

    public RestoreStateRunnable(MapController mapEditDelegate, Bundle bundle) {
        this.owner = mapEditDelegate;
        this.state = bundle;
    }

    @Override
    public final void run() {
        MapController mapEditDelegate = this.owner;
        Bundle bundle = this.state;
        // A missing "isEditing" key reads as false. The menu is invalidated after the flag is set,
        // so it is rebuilt with the new value.
        mapEditDelegate.isEditing = bundle.getBoolean("isEditing");
        mapEditDelegate.activity.invalidateOptionsMenu();
    }
}
