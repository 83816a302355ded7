/*
 * Shows a popup of route actions when a route preview's action view is clicked. The menu resource
 * depends on the owning adapter's read-only flag and publication state. Item clicks go to a
 * RouteMenuItemListener that carries the same adapter and row position. The menu is displayed
 * through a MenuPopupHelper so that its icons appear.
 */
package app.gallery;

import android.view.View;
import android.widget.ImageView;

import com.at.prironor.R;
import com.at.prironor.model.entity.Route;
import kotlin.jvm.internal.Intrinsics;

public final class ActionsClickListener implements View.OnClickListener {
    public final RoutePreviewsAdapter owner;

    public final RoutePreviewsAdapter.PreviewViewHolder holder;

    /**
     * Row index captured when the listener is created; it is forwarded unchanged to the menu item
     * listener, so it must still match the row when the click happens.
     */
    public final int position;

    public ActionsClickListener(RoutePreviewsAdapter routePreviewsAdapter, RoutePreviewsAdapter.PreviewViewHolder previewViewHolder, int position) {
        this.owner = routePreviewsAdapter;
        this.holder = previewViewHolder;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        RoutePreviewsAdapter routePreviewsAdapter = this.owner;
        RoutePreviewsAdapter.PreviewViewHolder previewViewHolder = this.holder;
        int position = this.position;
        Intrinsics.checkNotNullParameter(routePreviewsAdapter, "this$0");
        Intrinsics.checkNotNullParameter(previewViewHolder, "$holder");
        // The popup is anchored to the holder's primaryImage view, so the menu opens next to that
        // view.
        ImageView actionsButton = previewViewHolder.ui.primaryImage;
        Intrinsics.checkNotNullExpressionValue(actionsButton, "holder.ui.actionsButton");
        androidx.appcompat.widget.PopupMenu popupMenu = new androidx.appcompat.widget.PopupMenu(routePreviewsAdapter.activity, actionsButton);
        // A read-only adapter always gets the moderating menu, whatever the state. Otherwise a
        // DRAFT publication state gets the draft menu, and every other state shares the
        // waiting-for-review or published menu.
        popupMenu.inflate(routePreviewsAdapter.isReadOnly ? R.menu.user_routes_management_activity_route_previews_adapter_menu_moderating : routePreviewsAdapter.publicationState == Route.PublicationState.DRAFT ? R.menu.user_routes_management_activity_route_previews_adapter_menu_draft : R.menu.user_routes_management_activity_route_previews_adapter_menu_waiting_for_review_or_published);
        popupMenu.setOnMenuItemClickListener(new RouteMenuItemListener(routePreviewsAdapter, position));
        // The helper shows the same MenuBuilder that the PopupMenu inflated; popupMenu.show() is
        // never called.
        androidx.appcompat.view.menu.MenuPopupHelper popupHelper = new androidx.appcompat.view.menu.MenuPopupHelper(routePreviewsAdapter.activity, (androidx.appcompat.view.menu.MenuBuilder) popupMenu.getMenu(), actionsButton);
        popupHelper.setForceShowIcon(true);
        popupHelper.show();
    }
}
