/*
 * Marks the owning fragment's sheet as VISIBLE_COLLAPSED and then runs the optional follow-up
 * Runnable, so the follow-up always sees the new state.
 */
package app.map.ui;

/**
 * Sets the sheet state to VISIBLE_COLLAPSED, then runs the optional next Runnable.
 */
public final class CollapseThenRunRunnable implements Runnable {
    public final MapFragment owner;
    public final Runnable next;

    public CollapseThenRunRunnable(MapFragment fragment, Runnable onNext) {
        this.owner = fragment;
        this.next = onNext;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.owner;
        Runnable runnable = this.next;
        // The state is written before the follow-up runs so that any code in it reading sheetState
        // already sees VISIBLE_COLLAPSED; a null follow-up leaves only this assignment.
        mapFragment.sheetState = MapFragment.SheetState.VISIBLE_COLLAPSED;
        if (runnable != null) {
            runnable.run();
        }
    }
}
