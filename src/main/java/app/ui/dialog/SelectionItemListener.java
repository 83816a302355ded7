/*
 * Stores a clicked grid position as the marker icon adapter's selectedIndex, which
 * SaveResultListener later reads to build the icon URL. It then calls notifyDataSetChanged so the
 * grid redraws the new selection.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

public final /* synthetic */ class SelectionItemListener implements AdapterView.OnItemClickListener {
    public final /* synthetic */ MarkerAttributesDialog owner;

    public /* synthetic */ SelectionItemListener(MarkerAttributesDialog markerAttributesDialog) {
        this.owner = markerAttributesDialog;
    }

    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        MarkerAttributesDialog.MarkerIconAdapter markerIconAdapter = this.owner.iconAdapter;
        markerIconAdapter.selectedIndex = position;
        markerIconAdapter.notifyDataSetChanged();
    }
}
