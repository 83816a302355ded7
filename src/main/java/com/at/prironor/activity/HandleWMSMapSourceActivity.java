/*
 * Edits an existing WMS map source loaded from MapDatabase, either an overlay or a base source as
 * chosen by the TYPE extra, and shows a scaled sample tile from it. updateMapSource reads the
 * form, requires a title and a URL template that looks like a WMS 1.1.1 or 1.3.0 GetMap request,
 * then writes the values back into the in-memory mapSource. validateAndRun wraps that call,
 * running a given action only on success and otherwise showing the matching error and focusing its
 * field. When the tile sample picker dialog reports a new tile coordinate, onCoordinateChanged
 * clears the preview and starts a download on a new thread through OfflineMapTileDownloadRunnable.
 */
package com.at.prironor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.at.prironor.R;

import app.enums.EnumLookups;

import app.map.layers.TileSetConfig;
import app.map.layers.TileSource;
import app.map.layers.ZIndexedTileSet;
import app.map.tile.AppUtils;
import app.mapdb.MapDatabase;
import app.trek.dialog.TileSamplePickerDialog;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.HandleWMSCancelClickListener;
import app.ui.callbacks.OfflineMapTileDownloadRunnable;
import app.ui.callbacks.WmsMapSourceClickListener;
import app.ui.callbacks.WmsMapSourceTileClickListener;

public class HandleWMSMapSourceActivity extends BaseActivity implements TileSamplePickerDialog.CoordinateChangedListener {

    public EditText titleEditText;
    public EditText descriptionEditText;
    public EditText urlSchemaEditText;
    public EditText attributionEditText;
    public EditText alphaEditText;
    public CheckBox bulkDownloadAllowedCheckBox;
    public CheckBox cachingAllowedCheckBox;
    public TextView titleErrorTextView;
    public TextView urlSchemaErrorTextView;
    public ImageView tileSampleImageView;

    public TileSource mapSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_wms_map_source);

        // Show the Up button in the action bar
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        titleEditText = findViewById(R.id.titleEditText);
        titleErrorTextView = findViewById(R.id.titleErrorTextView);
        descriptionEditText = findViewById(R.id.descriptionEditText);
        urlSchemaEditText = findViewById(R.id.urlSchemaEditText);
        urlSchemaErrorTextView = findViewById(R.id.urlSchemaErrorTextView);
        attributionEditText = findViewById(R.id.attributionEditText);
        alphaEditText = findViewById(R.id.alphaEditText);
        bulkDownloadAllowedCheckBox = findViewById(R.id.bulkDownloadAllowedCheckBox);
        cachingAllowedCheckBox = findViewById(R.id.cachingAllowedCheckBox);
        tileSampleImageView = findViewById(R.id.tileSampleImageView);


        Intent intent = getIntent();
        String typeString = intent.getStringExtra("TYPE");
        int type = EnumLookups.parseWmsMapSourceType(typeString);

        long mapSourceId = intent.getLongExtra("MAP_SOURCE_ID", -1);

        MapDatabase db = MapDatabase.getInstance(this);
        // Only type 2 loads an overlay source; any other parsed type loads a base source.
        this.mapSource = (type==2 ? db.getOverlayMapSource(mapSourceId) : db.getBaseMapSource(mapSourceId));

        setTitle(getString(R.string.add_or_handle_xyz_map_source_activity_title_editing));
        titleEditText.setText(mapSource.title);
        descriptionEditText.setText(mapSource.description);
        urlSchemaEditText.setText(mapSource.urlSchema);
        attributionEditText.setText(mapSource.attribution);
        bulkDownloadAllowedCheckBox.setChecked(mapSource.bulkDownloadAllowed);
        cachingAllowedCheckBox.setChecked(mapSource.cachingAllowed);

        // A returned tile is scaled to 128 by 128 pixels without filtering; a null result leaves
        // the preview empty.
        Bitmap tile = AppUtils.downloadMapTileSample(this, mapSource, null)
;
        if (tile != null) {
            Bitmap scaled = Bitmap.createScaledBitmap(tile, 128, 128, false);
            tileSampleImageView.setImageBitmap(scaled);
        }

        // Hide inapplicable fields
        if (type==2) {
            // For overlays the source is cast to ZIndexedTileSet to show its alpha, which throws
            // ClassCastException if the overlay source is of another class.
            alphaEditText.setText(String.valueOf(((ZIndexedTileSet) mapSource).alpha));
            bulkDownloadAllowedCheckBox.setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.alphaTextView).setVisibility(View.GONE);
            alphaEditText.setVisibility(View.GONE);
        }

        // Bind the buttons
        View cancelButton = findViewById(R.id.cancelButton);
        View saveButton = findViewById(R.id.saveButton);
        View changeTileSampleButton = findViewById(R.id.changeTileSampleButton);

        cancelButton.setOnClickListener(new HandleWMSCancelClickListener(this));
        saveButton.setOnClickListener(new WmsMapSourceTileClickListener(this));
        changeTileSampleButton.setOnClickListener(new WmsMapSourceClickListener(this));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_or_handle_xyz_map_source_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Get values and update the current map source
     */
    public final void updateMapSource() throws EmptyTitleException, InvalidUrlException {
        
        // Hide errors
        titleErrorTextView.setVisibility(View.GONE);
        urlSchemaErrorTextView.setVisibility(View.GONE);
        
        // Extract values
        String title = titleEditText.getText().toString();
        String description = descriptionEditText.getText().toString();
        String urlSchema = urlSchemaEditText.getText().toString();
        String attribution = attributionEditText.getText().toString();
        boolean bulkDownloadAllowed = bulkDownloadAllowedCheckBox.isChecked();
        boolean cachingAllowed = cachingAllowedCheckBox.isChecked();
        
        if (title.isEmpty()) {
            throw new EmptyTitleException();
        }
        // Checks run on a lowercase copy so they ignore case, while the text exactly as typed is
        // what gets stored.
        String urlSchemaLowercase = urlSchema.toLowerCase();
        boolean urlSchemaIsValidWms_1_3_0;
        boolean urlSchemaIsValidWms_1_1_1;
        // The 1.1.1 branch is tested first, so a template naming both versions is judged by the
        // 1.1.1 rules only. The two rule sets differ only in the projection placeholder: 1.1.1
        // needs srs={srs} and 1.3.0 needs crs={crs}.
        if (urlSchemaLowercase.contains("version=1.1.1")) {
            urlSchemaIsValidWms_1_1_1 =
                (urlSchemaLowercase.startsWith("http://") || urlSchemaLowercase.startsWith("https://"))
                && urlSchemaLowercase.contains("request=getmap")
                && urlSchemaLowercase.contains("layers=")
                && urlSchemaLowercase.contains("srs={srs}")
                && urlSchemaLowercase.contains("bbox={bbox}")
                && urlSchemaLowercase.contains("width=")
                && urlSchemaLowercase.contains("height=")
                && urlSchemaLowercase.contains("format=");
            urlSchemaIsValidWms_1_3_0 = false;
        } else if (urlSchemaLowercase.contains("version=1.3.0")) {
            urlSchemaIsValidWms_1_3_0 =
                (urlSchemaLowercase.startsWith("http://") || urlSchemaLowercase.startsWith("https://"))
                && urlSchemaLowercase.contains("request=getmap")
                && urlSchemaLowercase.contains("layers=")
                && urlSchemaLowercase.contains("crs={crs}")
                && urlSchemaLowercase.contains("bbox={bbox}")
                && urlSchemaLowercase.contains("width=")
                && urlSchemaLowercase.contains("height=")
                && urlSchemaLowercase.contains("format=");
            urlSchemaIsValidWms_1_1_1 = false;
        } else {
            urlSchemaIsValidWms_1_3_0 = false;
            urlSchemaIsValidWms_1_1_1 = false;
        }
        // A template with no recognised version, or one missing any required part such as
        // bbox={bbox}, ends up here with both flags false.
        if (!urlSchemaIsValidWms_1_1_1 && !urlSchemaIsValidWms_1_3_0) {
            throw new InvalidUrlException();
        }
        // Apply to map source
        this.mapSource.title = title;
        this.mapSource.description = description;
        this.mapSource.urlSchema = urlSchema;
        // parseUrlTemplate runs right after urlSchema is replaced, so whatever it derives from the
        // template matches the new text.
        this.mapSource.parseUrlTemplate();
        this.mapSource.attribution = attribution;
        this.mapSource.bulkDownloadAllowed =bulkDownloadAllowed;
        this.mapSource.cachingAllowed = cachingAllowed;
        if (this.mapSource instanceof ZIndexedTileSet) {
            // Alpha defaults to 1 when the text does not parse and is clamped to the range 0 to 1:
            // "0.4" stays 0.4, "1.5" becomes 1.0, "-0.2" becomes 0.0 and "x" becomes 1.0.
            float alpha = 1.0f;
            try {
                alpha = Float.parseFloat(alphaEditText.getText().toString());
            } catch (NumberFormatException nfe) {
                // Alpha stays at 1
            }
            if (alpha < 0.0f) {
                alpha = 0.0f;
            }
            if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            ((ZIndexedTileSet) this.mapSource).alpha = alpha;
        }
        // Sources that are TileSetConfig instances are marked CUSTOM whenever they are edited
        // here.
        if (this.mapSource instanceof TileSetConfig) {
            ((TileSetConfig) mapSource).type = TileSetConfig.TileSetType.CUSTOM;
        }
    }

    @Override
    public void onCoordinateChanged(TileSamplePickerDialog dialog, int x, int y, int zoom) {
        // The tile URL is built on the calling thread; the preview is then cleared and made fully
        // transparent before the download starts on a separate thread.
        String tileUrl = mapSource.getTileUrl(x, y, zoom);
        tileSampleImageView.setImageBitmap(null);
        tileSampleImageView.setAlpha(0f);
        new Thread(new OfflineMapTileDownloadRunnable(this, tileUrl)).start();
    }

    /**
     * The runnable runs on the calling thread and only after updateMapSource has applied every
     * value; any other exception from either call propagates to the caller.
     */
    public final void validateAndRun(Runnable runnable) {
        try {
            updateMapSource();
            runnable.run();
        } catch (EmptyTitleException ete) {
            // Show empty title error
            titleErrorTextView.setVisibility(View.VISIBLE);
            titleEditText.requestFocus();
        } catch (InvalidUrlException iue) {
            // Show invalid URL schema error
            urlSchemaErrorTextView.setVisibility(View.VISIBLE);
            urlSchemaEditText.requestFocus();
        }
    }
    
    /**
     * These are inner classes, not static ones, so they can only be created through an instance of
     * this activity, as updateMapSource does.
     */
    public class EmptyTitleException extends Exception { }
    public class InvalidUrlException extends Exception { }
}
