/*
 * Routes a detail row's popup menu choice to the RouteDetailsAdapter listener, passing the
 * holder's itemPosition. Edit goes to onDetailMenuClick, delete goes to onDetailClick, and any
 * other item does nothing.
 */
package app.gallery;

import android.view.MenuItem;

import com.at.prironor.R;

/**
 * On menu item click listener
 */
public final class PopupMenuItemListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {

    public final RouteDetailsAdapter               owner;
    public final RouteDetailsAdapter.DetailViewHolder holder;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_action_edit) {
            owner.listener.onDetailMenuClick(holder.itemPosition);
        } else if (itemId == R.id.menu_action_delete) {
            owner.listener.onDetailClick(holder.itemPosition);
        }
        // Returns false for every item, including the two it handles.
        return false;
    }

    public PopupMenuItemListener(RouteDetailsAdapter owner, RouteDetailsAdapter.DetailViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }
}
