/*
 * Replaces the drawer list's entries with a new item list, then refreshes the favorite-map views.
 */
package app.map.ui;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateItemsRunnable implements Runnable {
    public final /* synthetic */ DrawerDelegate owner;
    public final /* synthetic */ ArrayList items;

    public /* synthetic */ UpdateItemsRunnable(DrawerDelegate drawerDelegate, ArrayList items) {
        this.owner = drawerDelegate;
        this.items = items;
    }

    public final void run() {
        DrawerDelegate drawerDelegate = this.owner;
        ArrayList items = this.items;
        Intrinsics.checkNotNullParameter(drawerDelegate, "this$0");
        // The items list must be non-null; a null list throws before the adapter is touched.
        Intrinsics.checkNotNullParameter(items, "$items");
        // Clearing before adding means the drawer shows exactly the new items, with no leftovers.
        drawerDelegate.drawerAdapter.clear();
        drawerDelegate.drawerAdapter.addAll(items);
        drawerDelegate.drawerAdapter.notifyDataSetChanged();
        // Favorite views are updated after notifyDataSetChanged, once the adapter holds the new
        // items.
        drawerDelegate.updateFavoriteMapViews();
    }
}
