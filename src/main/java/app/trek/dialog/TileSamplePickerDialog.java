/*
 * Lets the user pick z/x/y tile coordinates and previews the matching tile from a map source
 * passed as JSON in the arguments. Every text change reparses all three fields. When all of them
 * are integers, a TileSampleLoader thread fetches mapSource's tile URL; otherwise an error message
 * replaces the preview. A spinner either unlocks the fields for free entry or fills them with
 * values from EnumLookups and locks them. The OK button gets its handler after the dialog is
 * shown, through TileSampleShowListener.
 */
package app.trek.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.enums.EnumLookups;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource;
import app.map.layers.ZIndexedTileSet;

import com.at.prironor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TileSamplePickerDialog extends androidx.fragment.app.DialogFragment implements TextWatcher {

    public interface CoordinateChangedListener {
        void onCoordinateChanged(app.trek.dialog.TileSamplePickerDialog dialog, int z, int x, int y);
    }

    //////////////////////////////
    /// FRAGMENT FACTORY METHODS
    /////////////////////////////
     public static TileSamplePickerDialog newInstance(TileSource source) {
        TileSamplePickerDialog fragment = new TileSamplePickerDialog();
        // If toJson fails, no source string is stored, and onCreateDialog leaves mapSource null.
        Bundle bundle = new Bundle(2);

        try {
            // putSerializable stores the JSON text as a String, which onCreateDialog reads back
            // with getString.
            bundle.putSerializable("EXTRA_MAP_SOURCE", source.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sources of any other type get no type entry, and onCreateDialog then loads no source.
        if (source instanceof TileSetConfig) {
            bundle.putString("EXTRA_MAP_SOURCE_TYPE", "BASE_MAP_SOURCE");
        }
        else if (source instanceof ZIndexedTileSet) {
            bundle.putString("EXTRA_MAP_SOURCE_TYPE", "OVERLAY_MAP_SOURCE");
        }

        fragment.setArguments(bundle);
        return fragment;
    }


    //////////////////////////////
    /// MEMBERS
    /////////////////////////////
    public EditText zInput;
    public EditText xInput;
    public EditText yInput;
    public FrameLayout imageContainer;
    public ImageView sampleImageView;
    public TextView errorView;

    /**
     * Rebuilt from the arguments in onCreateDialog. It stays null if either argument is missing or
     * the JSON cannot be parsed.
     */
    public TileSource mapSource;
    /**
     * Full-size bitmap of the latest finished download, written by TileSampleLoader under its
     * class lock. It is reset to null whenever new coordinates are requested.
     */
    public Bitmap sampleBitmap = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // fetch arguments
        Bundle args = this.getArguments();
        if (args != null) {
            String mapSourceString = args.getString("EXTRA_MAP_SOURCE");
            String mapSourceType = this.getArguments().getString("EXTRA_MAP_SOURCE_TYPE");
            if (mapSourceString != null && mapSourceType != null) {
                // Any type other than BASE_MAP_SOURCE is parsed as a ZIndexedTileSet, so only the
                // two values written by newInstance are expected here.
                if (mapSourceType.equals("BASE_MAP_SOURCE")) {
                    try {
                        mapSource = TileSetConfig.fromJson(new JSONObject(mapSourceString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        mapSource = ZIndexedTileSet.fromJson(new JSONObject(mapSourceString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //  creating the dialog box
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity(), 0);
        builder.setTitle(R.string.alertdialog_tile_sample_picker_title);

        // create dialog
        LinearLayout dialogView = new LinearLayout(getActivity());
        getActivity().getLayoutInflater().inflate(R.layout.ui_dialog_tile_sample_picker, dialogView);
        builder.setView(dialogView);

        zInput = dialogView.findViewById(R.id.zEditText);
        xInput = dialogView.findViewById(R.id.xEditText);
        yInput = dialogView.findViewById(R.id.yEditText);
        imageContainer = dialogView.findViewById(R.id.tileSampleImageViewContainer);
        sampleImageView = dialogView.findViewById(R.id.tileSampleImageView);
        errorView = dialogView.findViewById(R.id.errorTextView);

        Spinner coordinateSpinner = dialogView.findViewById(R.id.tileSampleCoordinateSpinner);
        coordinateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mode 1 unlocks the fields for free entry. Any other mode locks them and fills
                // them with the EnumLookups values for that index.
                int coordinateIndex = EnumLookups.getTileSampleCoordinateValues()[position];
                if (coordinateIndex == 1) {
                    zInput.setEnabled(true);
                    xInput.setEnabled(true);
                    yInput.setEnabled(true);
                }
                else {
                    zInput.setEnabled(false);
                    xInput.setEnabled(false);
                    yInput.setEnabled(false);
                    // The watcher is removed while the three setText calls run, so they do not
                    // start three separate loads. The single onTextChanged call after it is
                    // reattached starts one load with all three new values.
                    zInput.removeTextChangedListener(TileSamplePickerDialog.this);
                    xInput.removeTextChangedListener(TileSamplePickerDialog.this);
                    yInput.removeTextChangedListener(TileSamplePickerDialog.this);
                    zInput.setText(String.valueOf(EnumLookups.bytesPerPixel(coordinateIndex)));
                    xInput.setText(String.valueOf(EnumLookups.internalFormatCode(coordinateIndex)));
                    yInput.setText(String.valueOf(EnumLookups.sourceFormatCode(coordinateIndex)));
                    zInput.addTextChangedListener(TileSamplePickerDialog.this);
                    xInput.addTextChangedListener(TileSamplePickerDialog.this);
                    yInput.addTextChangedListener(TileSamplePickerDialog.this);
                    onTextChanged(null, 0, 0, 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // initial tile coordinates
        zInput.setText("0");
        xInput.setText("0");
        yInput.setText("0");
        onTextChanged(null, 0, 0, 0);


        zInput.addTextChangedListener(this);
        xInput.addTextChangedListener(this);
        yInput.addTextChangedListener(this);

        // buttons
        builder.setNegativeButton(R.string.common_cancel, null);
        // The null listener is replaced in TileSampleShowListener once the button exists.
        builder.setPositiveButton(R.string.common_ok, null);

        // build dialog
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new TileSampleShowListener(this, alertDialog));
        return alertDialog;
    }

    /**
     * INVISIBLE hides the preview but keeps its space, so the dialog does not change size when the
     * error appears.
     */
    public final void showError(int errorMessage) {
        imageContainer.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(errorMessage);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Integer z;
        try {
            z = Integer.parseInt(zInput.getText().toString());
        } catch (NumberFormatException e) {
            z = null;
        }
        Integer x;
        try {
            x = Integer.parseInt(xInput.getText().toString());
        } catch (NumberFormatException e) {
            x = null;
        }
        Integer y;
        try {
            y = Integer.parseInt(yInput.getText().toString());
        } catch (NumberFormatException e) {
            y = null;
        }

        if (z != null && x != null && y != null) {
            imageContainer.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.INVISIBLE);

            // reset image
            sampleBitmap = null;
            sampleImageView.setImageBitmap(null);
            sampleImageView.setAlpha(0f);

            // update image
            String url = mapSource.getTileUrl(z, x, y);
            Log.i(this.getClass().getName(), "url: " + url);
            // A new thread starts on every valid change, and only the most recently created loader
            // updates the view.
            new Thread(new TileSampleLoader(this, url)).start();

        } else {
            showError(R.string.alertdialog_tile_sample_picker_number_format_error);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
