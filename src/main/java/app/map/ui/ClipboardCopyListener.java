/*
 * Copies one of the info card's coordinate texts to the system clipboard when a dialog list item
 * is clicked, then confirms with a short toast. The item index picks the source view: 0 takes the
 * GPS text, 1 the UTM text and 2 the third address line. Any other index copies nothing and shows
 * no toast.
 */
package app.map.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.widget.Toast;

import com.at.prironor.R;

// Copies GPS coordinates, UTM coordinates or the what3words address to the clipboard depending on the selected item
// Displays a confirmation toast after copying
public final class ClipboardCopyListener implements DialogInterface.OnClickListener {
    public final MapFragment mapFragment;

    public ClipboardCopyListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MapFragment mapFragment = this.mapFragment;
        // The clipboard service is looked up by its string name and cast only when it really is a
        // ClipboardManager, so a missing or unexpected service skips both the copy and the toast.
        Object systemService = mapFragment.activity.getSystemService("clipboard");
        ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
        if (clipboardManager != null) {
            ClipData clipData;
            if (which == 0) {
                // The copied text is whatever the view currently displays, so it matches what the
                // info panel last filled in.
                clipData = ClipData.newPlainText("E-walk", mapFragment.ui.gpsCoordinatesTextView.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(mapFragment.activity, R.string.main_activity_additional_infos_gps_coordinates_copied_in_clipboard, Toast.LENGTH_SHORT).show();
            } else if (which == 1) {
                clipData = ClipData.newPlainText("E-walk", mapFragment.ui.utmCoordinatesTextView.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(mapFragment.activity, R.string.main_activity_additional_infos_utm_coordinates_copied_in_clipboard, Toast.LENGTH_SHORT).show();
            } else if (which == 2) {
                clipData = ClipData.newPlainText("E-walk", mapFragment.ui.what3wordsTextView.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(mapFragment.activity, R.string.main_activity_additional_infos_what3words_copied_in_clipboard, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
