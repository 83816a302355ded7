/*
 * Gathers the edited marker into a fragment result under the dialog's tag when the positive button
 * is clicked. It reads the title and converts the description's newlines with
 * AppUtils.convertNewlinesToHtml. It also takes an optional icon URL, the photo adapter's URL list
 * and the dialog's location.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import app.map.tile.AppUtils;

import java.util.ArrayList;

public final /* synthetic */ class SaveResultListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ MarkerAttributesDialog owner;

    public /* synthetic */ SaveResultListener(MarkerAttributesDialog markerAttributesDialog) {
        this.owner = markerAttributesDialog;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        MarkerAttributesDialog markerAttributesDialog = this.owner;
        // Nothing is read or sent while getTag() is null.
        if (markerAttributesDialog.getTag() != null) {
            String title = markerAttributesDialog.titleEditText.getText().toString();
            String description = AppUtils.convertNewlinesToHtml(markerAttributesDialog.descriptionEditText.getText().toString());
            String iconUrl = null;
            if (markerAttributesDialog.changeIconCheckBox.isChecked()) {
                MarkerAttributesDialog.MarkerIconAdapter markerIconAdapter = markerAttributesDialog.iconAdapter;
                if (markerIconAdapter.selectedIndex != -1) {
                    StringBuilder builder = new StringBuilder("assets://");
                    builder.append(markerIconAdapter.iconPaths[markerIconAdapter.selectedIndex]);
                    iconUrl = builder.toString();
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("RESULT_TITLE", title);
            // A null description or icon leaves its key out of the bundle, so the receiver finds
            // the key missing.
            if (description != null) {
                bundle.putString("RESULT_DESCRIPTION", description);
            }
            if (iconUrl != null) {
                bundle.putString("RESULT_ICON_URL", iconUrl);
            }
            // photoUrls is cast to ArrayList because putStringArrayList takes that type; any other
            // list type here throws ClassCastException.
            ArrayList arrayList = (ArrayList) markerAttributesDialog.photoAdapter.photoUrls;
            bundle.putStringArrayList("RESULT_IMAGES_URLS", arrayList);
            bundle.putParcelable("RESULT_POSITION", markerAttributesDialog.location);
            markerAttributesDialog.getParentFragmentManager().setFragmentResult(markerAttributesDialog.getTag(), bundle);
        }
    }
}
