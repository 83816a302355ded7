/*
 * Saves a favorite base map source setting and, if that succeeds, posts a ReloadTask to the UI
 * thread so the drawer refreshes its favorite views.
 */
package app.map.ui;

import app.mapdb.AppPreferences;

public final class RouteSaveTask implements Runnable {
    public final int position;
    public final long categoryId;
    public final String colour;
    public final DrawerDelegate delegate;

    public RouteSaveTask(DrawerDelegate drawerDelegate, int position, long categoryId, String colour) {
        this.delegate = drawerDelegate;
        this.position = position;
        this.categoryId = categoryId;
        this.colour = colour;
    }

    @Override
    public final void run() {
        DrawerDelegate drawerDelegate = this.delegate;
        int position = this.position;
        long categoryId = this.categoryId;
        String colour = this.colour;
        // A NumberFormatException from the save is printed and swallowed, and in that case no
        // reload is posted.
        try {
            AppPreferences.setFavoriteBaseMapSources(drawerDelegate.activity, position, categoryId, colour);
            drawerDelegate.activity.runOnUiThread(new ReloadTask(drawerDelegate));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
