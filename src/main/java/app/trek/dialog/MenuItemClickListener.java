/*
 * Handles a choice in the overflow menu of a MapSourceAdapter row. It forwards the two known item
 * ids to the adapter's listener together with the row's layer and position.
 */
package app.trek.dialog;

import android.view.MenuItem;

import com.at.prironor.R;

import app.map.layers.MapLayerBase;

public final class MenuItemClickListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
{
    public final MapSourceAdapter owner;
    public final int position;

    public MenuItemClickListener(final MapSourceAdapter owner, final int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        final MapSourceAdapter owner = this.owner;
        final int position = this.position;
        final int itemId = menuItem.getItemId();
        MapLayerBase displayed;
        final MapSourceAdapter.ListItem listItem = owner.items.get(position);
        // Rows of viewType 1 carry no layer, so the click is reported as unhandled; every other
        // row is cast to MapSourceItem.
        if (listItem.viewType == 1) {
            return false;
        }
        displayed = ((MapSourceAdapter.MapSourceItem)listItem).source;
        // Each recognised id returns true even when no listener is set, which consumes the click;
        // unknown ids fall through to false.
        if (itemId == R.id.maps_activity_handle_map_action_edit) {
            if (owner.listener != null) {
                owner.listener.onItemMenuClicked(displayed, position);
            }
            return true;
        }
        if (itemId == R.id.maps_activity_handle_map_action_delete) {
            if (owner.listener != null) {
                owner.listener.onItemDownloadClicked(displayed, position);
            }
            return true;
        }
        return false;
    }
}
