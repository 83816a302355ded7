/*
 * Handles the confirm click of the tile sample picker. It parses the zoom, x and y fields and
 * shows an error through the dialog fragment when a field is not an integer or no sample bitmap is
 * present. Otherwise it reports the three values to the host and dismisses the dialog.
 */
package app.trek.dialog;

import android.view.View;

import com.at.prironor.R;

/**
 * Validates the zoom/x/y values and reports them to the host.
 */
public final class TileSamplePickerClickListener implements View.OnClickListener {

    public final TileSamplePickerDialog fragment;
    public final androidx.appcompat.app.AlertDialog dialog;

    public TileSamplePickerClickListener(TileSamplePickerDialog fragment, androidx.appcompat.app.AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {

        // Resets the error state on every click before validation may set it again.
        fragment.errorView.setVisibility(View.GONE);
        fragment.imageContainer.setVisibility(View.VISIBLE);

        Integer z = null;
        Integer x = null;
        Integer y = null;

        try {
            z = Integer.parseInt(fragment.zInput.getText().toString());
        } catch (NumberFormatException ex) {
            // Ignore; error is handled below
        }

        try {
            x = Integer.parseInt(fragment.xInput.getText().toString());
        } catch (NumberFormatException ex) {
            // Ignore; error is handled below
        }

        try {
            y = Integer.parseInt(fragment.yInput.getText().toString());
        } catch (NumberFormatException ex) {
            // Ignore; error is handled below
        }

        // Example: z "12", x "" and y "7" leave x null, so the number format error shows and the
        // dialog stays open; parseInt accepts negative values such as "-3".
        if (z == null || x == null || y == null) {
            fragment.showError(R.string.alertdialog_tile_sample_picker_number_format_error);
        } else if (fragment.sampleBitmap == null) {
            fragment.showError(R.string.alertdialog_tile_sample_picker_tile_download_error);

        } else {
            // Check if parent implements the listener needed to handle the update event
            if (fragment.getActivity() instanceof TileSamplePickerDialog.CoordinateChangedListener) {
                TileSamplePickerDialog.CoordinateChangedListener activity = (TileSamplePickerDialog.CoordinateChangedListener) fragment.getActivity();
                activity.onCoordinateChanged(fragment, z, x, y);
            } else if (fragment.getParentFragment() instanceof TileSamplePickerDialog.CoordinateChangedListener) {
                TileSamplePickerDialog.CoordinateChangedListener activity = (TileSamplePickerDialog.CoordinateChangedListener) fragment.getParentFragment();
                activity.onCoordinateChanged(fragment, z, x, y);
            }

            dialog.dismiss();
        }
    }
}
