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
        MapFragment this$0 = this.owner;
        Bundle bundle = this.values;
        Runnable runnable = this.onDone;
        InfoPagerAdapter infoPagerAdapter = this$0.polylineInfoAdapter;
        // The arguments are replaced before refresh so the pages rebuild from the new bundle.
        infoPagerAdapter.fragmentArgs = bundle;
        infoPagerAdapter.refresh();
        // Animates the sheet to height 114 (converted), then collapses it and runs onDone.
        MapFragment.animateSheet(this$0, CommonUtils.dpToPx(this$0.activity, 114), 0L, new CollapseThenRunRunnable(this$0, runnable), 2);
    }
}
