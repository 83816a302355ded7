/*
 * Dispatches an item click from a route preview's popup menu to the owning adapter's listener.
 * Each recognized menu id triggers exactly one listener callback, always with the row position
 * captured when the menu was built. Ids not listed do nothing.
 */
package app.gallery;

import android.view.MenuItem;

import com.at.prironor.R;
import kotlin.jvm.internal.Intrinsics;

public final class RouteMenuItemListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    public final RoutePreviewsAdapter owner;

    /**
     * Row index fixed at construction; it is the only argument passed to each listener callback.
     */
    public final int position;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        RoutePreviewsAdapter routePreviewsAdapter = this.owner;
        int position = this.position;
        Intrinsics.checkNotNullParameter(routePreviewsAdapter, "this$0");
        Intrinsics.checkNotNullParameter(menuItem, "menuItem");
        int itemId = menuItem.getItemId();
        // Ids are compared with an if-chain because R ids are not compile-time constants in every
        // build setup, so a switch cannot always use them.
        if (itemId == R.id.user_routes_management_activity_route_previews_adapter_menu_action_edit) {
            routePreviewsAdapter.listener.onPreviewOpen(position);
        } else if (itemId == R.id.user_routes_management_activity_route_previews_adapter_menu_action_delete) {
            routePreviewsAdapter.listener.onPreviewEdit(position);
        } else if (itemId == R.id.user_routes_management_activity_route_previews_adapter_menu_action_revert_to_draft) {
            routePreviewsAdapter.listener.onPreviewPublish(position);
        } else if (itemId == R.id.user_routes_management_activity_route_previews_adapter_menu_action_validate) {
            routePreviewsAdapter.listener.onPreviewDelete(position);
        } else if (itemId == R.id.user_routes_management_activity_route_previews_adapter_menu_action_refuse) {
            routePreviewsAdapter.listener.onPreviewSelect(position);
        } else if (itemId == R.id.user_routes_management_activity_route_previews_adapter_menu_action_show_on_map) {
            routePreviewsAdapter.listener.onPreviewShare(position);
        }
        // Returns false in every case, including after a callback has run, so the click is never
        // reported as handled.
        return false;
    }

    public RouteMenuItemListener(RoutePreviewsAdapter routePreviewsAdapter, int position) {
        this.owner = routePreviewsAdapter;
        this.position = position;
    }
}
