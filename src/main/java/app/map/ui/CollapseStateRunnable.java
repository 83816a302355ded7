/*
 * Marks the owning MapFragment's sheet as visible and collapsed; it changes only the stored state,
 * not any view.
 */
package app.map.ui;

public final class CollapseStateRunnable implements Runnable {
    public final MapFragment owner;

    public CollapseStateRunnable(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MapFragment owner = this.owner;
        owner.sheetState = MapFragment.SheetState.VISIBLE_COLLAPSED;
    }
}
