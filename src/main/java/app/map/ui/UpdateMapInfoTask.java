/*
 * Fills the map fragment's details sheet with a map bitmap, GPS text, UTM coordinates and address
 * lines, then shows the details and sheet containers in place of the address card and runs onDone.
 * It touches views directly, so it must run on the UI thread.
 */
package app.map.ui;

import android.view.View;
import kotlin.text.StringsKt;

import android.graphics.Bitmap;
import android.widget.TextView;

import app.cache.tile.Coordinate;

public final class UpdateMapInfoTask implements Runnable {
    public final Bitmap bitmap;
    public final Coordinate coordinates;
    public final String addressLine;
    public final String addressTitle;
    public final Runnable onDone;
    public final String gpsValue;
    public final String addressDescription;
    public final MapFragment mapFragment;

    @Override // java.lang.Runnable
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        Bitmap bitmap = this.bitmap;
        String gpsValue = this.gpsValue;
        Coordinate coordinate = this.coordinates;
        String addressLine = this.addressLine;
        String addressTitle = this.addressTitle;
        String addressDescription = this.addressDescription;
        Runnable runnable = this.onDone;
        mapFragment.ui.mapImageView.setImageBitmap(bitmap);
        mapFragment.ui.mapImageView.setVisibility(View.VISIBLE);
        mapFragment.ui.gpsTextView.setText(gpsValue);
        mapFragment.ui.coordinatesTextView.setText(coordinate.toUtm());
        TextView textView = mapFragment.ui.addressLineTextView;
        // A null address line is shown as "-"; addressTitle gets no such fallback.
        if (addressLine == null) {
            addressLine = "-";
        }
        textView.setText(addressLine);
        mapFragment.ui.addressTitleTextView.setText(addressTitle);
        mapFragment.ui.subtitleTextView.setText(addressDescription);
        // The subtitle is read back from the view, so a null description, which TextView stores as
        // empty text, also counts as blank.
        CharSequence text = mapFragment.ui.subtitleTextView.getText();
        // isBlank is true for empty or whitespace-only text, so a subtitle of "  " is hidden and
        // the title may use two lines.
        if (StringsKt.isBlank(text)) {
            mapFragment.setTitleMaxLines(2);
            mapFragment.ui.subtitleTextView.setVisibility(View.GONE);
        } else {
            mapFragment.setTitleMaxLines(1);
            mapFragment.ui.subtitleTextView.setVisibility(View.VISIBLE);
        }
        mapFragment.ui.addressCard.setVisibility(View.GONE);
        mapFragment.ui.detailsContainer.setVisibility(View.VISIBLE);
        mapFragment.ui.sheetContainer.setVisibility(View.VISIBLE);
        // onDone runs after every view change, so it sees the sheet already visible.
        if (runnable != null) {
            runnable.run();
        }
    }

    public UpdateMapInfoTask(MapFragment mapFragment, Bitmap bitmap, String gpsValue, Coordinate coordinates, String addressLine, String addressTitle, String addressDescription, Runnable runnable) {
        this.mapFragment = mapFragment;
        this.bitmap = bitmap;
        this.gpsValue = gpsValue;
        this.coordinates = coordinates;
        this.addressLine = addressLine;
        this.addressTitle = addressTitle;
        this.addressDescription = addressDescription;
        this.onDone = runnable;
    }
}
