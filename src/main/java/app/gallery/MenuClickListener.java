/*
 * Opens the route details action menu for one detail row when its action button is clicked. The
 * menu is inflated from a fixed resource and anchored to that button. Item selections are handed
 * to a PopupMenuItemListener that keeps both the adapter and the holder, so it can act on that
 * specific row.
 */
package app.gallery;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import app.map.tile.AppUtils;
import com.at.prironor.R;
import kotlin.jvm.internal.Intrinsics;

public final class MenuClickListener implements View.OnClickListener {
    public final RouteDetailsAdapter adapter;

    public final RouteDetailsAdapter.DetailViewHolder holder;

    public MenuClickListener(RouteDetailsAdapter adapter, RouteDetailsAdapter.DetailViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        RouteDetailsAdapter adapter = this.adapter;
        RouteDetailsAdapter.DetailViewHolder detailViewHolder = this.holder;
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(detailViewHolder, "$holder");
        Activity activity = adapter.activity;
        int menuRes = R.menu.ui_route_details_adapter_menu;
        ImageButton menuButton = detailViewHolder.ui.actionButton;
        Intrinsics.checkNotNullExpressionValue(menuButton, "holder.ui.menuButton");
        // Display and wiring are delegated to AppUtils.showPopupMenu, using the adapter's activity
        // as the context.
        AppUtils.showPopupMenu(activity, menuRes, menuButton, new PopupMenuItemListener(adapter, detailViewHolder));
    }
}
