/*
 * Stores the current date as the map fragment's timestamp. The time is taken when the task runs,
 * not when it is created.
 */
package app.map.ui;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class SetTimestampRunnable implements Runnable {
    public final /* synthetic */ MapFragment owner;

    public /* synthetic */ SetTimestampRunnable(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    public final void run() {
        MapFragment mapFragment = this.owner;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        mapFragment.timestamp = new Date();
    }
}
