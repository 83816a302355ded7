/*
 * Refreshes the drawer's favorite map views; RouteSaveTask posts it to the UI thread once the
 * preferences are saved.
 */
package app.map.ui;

public final class ReloadTask implements Runnable {
    public final DrawerDelegate delegate;

    public ReloadTask(DrawerDelegate drawerDelegate) {
        this.delegate = drawerDelegate;
    }

    @Override
    public final void run() {
        DrawerDelegate drawerDelegate = this.delegate;
        drawerDelegate.updateFavoriteMapViews();
    }
}
