/*
 * Handles a tap on a MapSourceAdapter row. It updates the displayed flag of the row's layer,
 * refreshes the whole list and then tells the adapter's listener.
 */
package app.trek.dialog;

import android.view.View;

import app.map.layers.MapLayerBase;

public final class ToggleItemClickListener implements View.OnClickListener
{
    public final MapSourceAdapter owner;
    public final int position;

    public ToggleItemClickListener(final MapSourceAdapter owner, final int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        final MapSourceAdapter owner = this.owner;
        final int position = this.position;
        final MapSourceAdapter.ListItem listItem = owner.items.get(position);
        if (listItem.viewType == 1) {
            return;
        }
        final MapLayerBase source = ((MapSourceAdapter.MapSourceItem)listItem).source;
        // Tapping an already shown viewType 2 item keeps it shown, because all of them are cleared
        // and the tapped one is set again. Example: types [1, 2, 2, 0], tap position 2: position 1
        // goes off and position 2 goes on. Other types simply flip their flag.
        if (listItem.viewType == 2) {
            // Only one item of this type can be displayed at a time
            for (int i = 0; i < owner.items.size(); ++i) {
                if (owner.items.get(i).viewType == 2) {
                    ((MapSourceAdapter.OverlayMapSourceItem)owner.items.get(i)).source.displayed = false;
                }
            }
            source.displayed = true;
        }
        else {
            source.displayed = !source.displayed;
        }
        owner.notifyDataSetChanged();
        if (owner.listener != null) {
            owner.listener.onItemSelected(source, position);
        }
    }
}
