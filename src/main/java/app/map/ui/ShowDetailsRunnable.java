/*
 * Fills the info panel with a place's photo, GPS text, UTM coordinates, address, title and
 * subtitle. It picks the panel state by whether a subtitle exists, swaps the progress view for the
 * details and actions, and then runs an optional completion action.
 */
package app.map.ui;

import android.view.View;
import kotlin.text.StringsKt;

import android.graphics.Bitmap;

import app.cache.tile.Coordinate;

import kotlin.jvm.internal.Intrinsics;

public final class ShowDetailsRunnable implements Runnable {
    public final /* synthetic */ MapFragment owner;
    public final /* synthetic */ Bitmap bitmap;
    /**
     * Must be non-null, like coordinates; both are checked when the task runs.
     */
    public final /* synthetic */ String gpsValue;
    public final /* synthetic */ Coordinate coordinates;
    public final /* synthetic */ String address;
    public final /* synthetic */ String[] addressParts;
    public final /* synthetic */ String title;
    public final /* synthetic */ String subtitle;
    public final /* synthetic */ Runnable onDone;

    public /* synthetic */ ShowDetailsRunnable(MapFragment mapFragment, Bitmap bitmap, String gpsValue, Coordinate coordinates, String address, String[] addressParts, String title, String subtitle, Runnable onDone) {
        this.owner = mapFragment;
        this.bitmap = bitmap;
        this.gpsValue = gpsValue;
        this.coordinates = coordinates;
        this.address = address;
        this.addressParts = addressParts;
        this.title = title;
        this.subtitle = subtitle;
        this.onDone = onDone;
    }

    public final void run() {
        MapFragment mapFragment = this.owner;
        Bitmap bitmap = this.bitmap;
        String gpsValue = this.gpsValue;
        Coordinate coordinates = this.coordinates;
        String address = this.address;
        String[] addressParts = this.addressParts;
        String title = this.title;
        String subtitle = this.subtitle;
        Runnable onDone = this.onDone;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        Intrinsics.checkNotNullParameter(gpsValue, "$gpsValue");
        Intrinsics.checkNotNullParameter(coordinates, "$coordinates");
        mapFragment.binding.photoImageView.setImageBitmap(bitmap);
        mapFragment.binding.photoImageView.setVisibility(View.VISIBLE);
        mapFragment.binding.gpsValueTextView.setText(gpsValue);
        // Coordinates are always shown in UTM form through toUtm.
        mapFragment.binding.coordinatesTextView.setText(coordinates.toUtm());
        if (address == null) {
            // A missing address is shown as "-" so the field is never left empty.
            address = "-";
        }
        mapFragment.binding.addressTextView.setText(address);
        // When addressParts is present, its first two elements replace title and subtitle, so the
        // array needs at least two entries. Example: {"Main St", "Springfield"} shows Main St
        // above Springfield.
        if (addressParts != null) {
            title = addressParts[0];
            subtitle = addressParts[1];
        } else {
            // Without addressParts, the title is required and throws if null. A null subtitle
            // becomes an empty string.
            Intrinsics.checkNotNull(title);
            if (subtitle == null) {
                subtitle = "";
            }
        }
        mapFragment.binding.titleTextView.setText(title);
        mapFragment.binding.subtitleTextView.setText(subtitle);
        CharSequence text = mapFragment.binding.subtitleTextView.getText();
        Intrinsics.checkNotNullExpressionValue(text, "ui.subtitleTextView.text");
        // Blank includes whitespace only. A subtitle of "  " selects panel state 2 and hides the
        // view; any visible text selects state 1 and shows it.
        if (StringsKt.isBlank(text)) {
            mapFragment.setInfoPanelState(2);
            mapFragment.binding.subtitleTextView.setVisibility(View.GONE);
        } else {
            mapFragment.setInfoPanelState(1);
            mapFragment.binding.subtitleTextView.setVisibility(View.VISIBLE);
        }
        mapFragment.binding.progressLayout.setVisibility(View.GONE);
        mapFragment.binding.detailsLayout.setVisibility(View.VISIBLE);
        mapFragment.binding.actionsLayout.setVisibility(View.VISIBLE);
        // onDone runs only after every view is updated and visible.
        if (onDone != null) {
            onDone.run();
        }
    }
}
