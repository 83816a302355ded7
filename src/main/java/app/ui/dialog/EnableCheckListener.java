/*
 * Enables or disables the marker dialog's icon grid to match the checkbox's checked state. It then
 * calls notifyDataSetChanged on the icon adapter so the grid's items are redrawn.
 */
package app.ui.dialog;

import android.widget.CompoundButton;

public final /* synthetic */ class EnableCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final /* synthetic */ MarkerAttributesDialog owner;

    public /* synthetic */ EnableCheckListener(MarkerAttributesDialog markerAttributesDialog) {
        this.owner = markerAttributesDialog;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MarkerAttributesDialog markerAttributesDialog = this.owner;
        markerAttributesDialog.iconsGridView.setEnabled(isChecked);
        markerAttributesDialog.iconAdapter.notifyDataSetChanged();
    }
}
