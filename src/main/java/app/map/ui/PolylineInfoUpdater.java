/*
 * Loads new values into the polyline info pager, resizes the bottom sheet to 114 dp and then hands
 * off to CollapseThenRunRunnable. That runnable receives the caller's completion callback. The
 * adapter's arguments are replaced and refreshed before the animation starts, so the resized sheet
 * shows the new content.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.os.Bundle;

import app.gallery.InfoPagerAdapter;

public final class PolylineInfoUpdater implements Runnable {
    public final MapFragment owner;
    public final Bundle values;
    public final Runnable onDone;
    public PolylineInfoUpdater(MapFragment owner, Bundle values, Runnable onDone) {
        this.owner = owner;
        this.values = values;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MapFragment owner = this.owner;
        Bundle bundle = this.values;
        Runnable runnable = this.onDone;
        InfoPagerAdapter infoPagerAdapter = owner.polylineInfoAdapter;
        infoPagerAdapter.fragmentArgs = bundle;
        infoPagerAdapter.refresh();
        MapFragment.animateSheet(owner, CommonUtils.dpToPx(owner.activity, 114), 0L, new CollapseThenRunRunnable(owner, runnable), 2);
    }
}
