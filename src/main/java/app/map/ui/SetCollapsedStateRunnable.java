/*
 * Sets the owning fragment's sheet state to VISIBLE_COLLAPSED, for callers that need the state
 * change without a follow-up action.
 */
package app.map.ui;

/**
 * Sets the fragment's sheet state to VISIBLE_COLLAPSED.
 */
public final class SetCollapsedStateRunnable implements Runnable {
    public final MapFragment owner;

    public SetCollapsedStateRunnable(MapFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.owner;
        mapFragment.sheetState = MapFragment.SheetState.VISIBLE_COLLAPSED;
    }
}
