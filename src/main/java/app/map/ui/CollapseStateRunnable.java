package app.map.ui;

/**
 * Only records the collapsed state; no view is touched here.
 */
public final class CollapseStateRunnable implements Runnable {
    public final MapFragment owner;

    public CollapseStateRunnable(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MapFragment this$0 = this.owner;
        this$0.sheetState = MapFragment.SheetState.VISIBLE_COLLAPSED;
    }
}
