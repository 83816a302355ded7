/*
 * Runnable that hides the owner map fragment through MapFragment.hide$default, with no callback
 * passed.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

public final class CollapseMapTask implements Runnable {
    public final MapFragment owner;

    public CollapseMapTask(MapFragment owner) {
        this.owner = owner;
    }

    @Override public final void run() {
        MapFragment owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        MapFragment.hide$default(owner, 0L, null, 3);
    }
}
