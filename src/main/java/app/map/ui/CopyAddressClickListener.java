/*
 * Copies the info panel's title, and its subtitle when shown, to the system clipboard, then tells
 * the user what was copied. A marker title and an address get different confirmation messages.
 */
package app.map.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import app.kml.icon.BaseOverlay;

import com.at.prironor.R;

import kotlin.jvm.internal.Intrinsics;

public final class CopyAddressClickListener implements View.OnClickListener {
    public final /* synthetic */ MapFragment owner;

    public /* synthetic */ CopyAddressClickListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    public final void onClick(View v) {
        MapFragment mapFragment = this.owner;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        Object systemService = mapFragment.activity.getSystemService("clipboard");
        ClipboardManager clipboardManager = null;
        // If getSystemService returns null or an unexpected type, clipboardManager stays null and
        // the click does nothing, not even a toast.
        if (systemService instanceof ClipboardManager) {
            clipboardManager = (ClipboardManager) systemService;
        }
        if (clipboardManager != null) {
            // i works as a flag. It stays 1 only if the subtitle is visible and non-empty.
            int i = 1;
            String copiedText = mapFragment.binding.titleTextView.getText().toString();
            // 0 is View.VISIBLE. A hidden or gone subtitle is never copied, even if it still holds
            // text.
            if (mapFragment.binding.subtitleTextView.getVisibility() == 0) {
                CharSequence text = mapFragment.binding.subtitleTextView.getText();
                Intrinsics.checkNotNullExpressionValue(text, "ui.subtitleTextView.text");
                if (text.length() <= 0) {
                    i = 0;
                }
                if (i != 0) {
                    // Example: title "Main St" and subtitle "Springfield" are copied as "Main
                    // St\nSpringfield".
                    copiedText = copiedText + "\n" + mapFragment.binding.subtitleTextView.getText();
                }
            }
            clipboardManager.setPrimaryClip(ClipData.newPlainText("E-walk", copiedText));
            // The marker message is shown only for a selected marker that is not the user-location
            // marker. The user's own position falls through to the address message.
            if (mapFragment.selectedMarker != null) {
                BaseOverlay baseOverlay = mapFragment.activity.getMapDelegate().userLocationMarker;
                if (baseOverlay == null) {
                    // An uninitialized userLocationMarker throws here. By this point the text is
                    // already on the clipboard.
                    Intrinsics.throwUninitializedPropertyAccessException("userLocationMarker");
                    throw null;
                } else if (!Intrinsics.areEqual(baseOverlay.id, mapFragment.selectedMarker.id)) {
                    Toast.makeText(mapFragment.activity, R.string.main_activity_additional_infos_marker_title_copied_in_clipboard, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(mapFragment.activity, R.string.main_activity_additional_infos_address_copied_in_clipboard, Toast.LENGTH_SHORT).show();
        }
    }
}
