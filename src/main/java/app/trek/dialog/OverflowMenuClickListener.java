/*
 * Opens the per-row overflow menu for a MapSourceAdapter item, anchored on the tapped view, with
 * MenuItemClickListener bound to the same row position.
 */
package app.trek.dialog;

import android.view.View;

import com.at.prironor.R;

public final class OverflowMenuClickListener implements View.OnClickListener
{
    public final MapSourceAdapter owner;
    public final int position;

    public OverflowMenuClickListener(final MapSourceAdapter owner, final int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        final MapSourceAdapter owner = this.owner;
        final int position = this.position;
        final androidx.appcompat.widget.PopupMenu popupMenu = new androidx.appcompat.widget.PopupMenu(view.getContext(), view);
        popupMenu.inflate(R.menu.maps_activity_handle_map_menu);
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(owner, position));
        // The menu is shown through a separate popup helper built on the popup's menu
        final androidx.appcompat.view.menu.MenuPopupHelper menuHelper = new androidx.appcompat.view.menu.MenuPopupHelper(view.getContext(), (androidx.appcompat.view.menu.MenuBuilder) popupMenu.getMenu(), view);
        // The helper lets icons be forced on. Item taps still reach the listener set on popupMenu,
        // because the helper displays that same menu.
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
    }
}
