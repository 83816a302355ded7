/*
 * Marks the fragment's sheet as visible and collapsed, calls collapseSheetPanel only when asked
 * to, then runs an optional callback.
 */
package app.map.ui;

public final class CollapseSheetTask implements Runnable {
    public final boolean collapse;
    public final Runnable onDone;
    public final MapFragment fragment;

    public CollapseSheetTask(MapFragment mapFragment, boolean collapse, Runnable onDone) {
        this.fragment = mapFragment;
        this.collapse = collapse;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.fragment;
        boolean collapse = this.collapse;
        Runnable runnable = this.onDone;
        // The state is recorded even when collapse is false, so a caller can update it without
        // calling collapseSheetPanel.
        mapFragment.sheetState = MapFragment.SheetState.VISIBLE_COLLAPSED;
        if (collapse) {
            mapFragment.collapseSheetPanel();
        }
        if (runnable != null) {
            runnable.run();
        }
    }
}
