/*
 * Edits one XYZ tile map source, either a new one or one loaded from the map database. onCreate
 * reads the "ACTION" extra: index 0 builds a source with default settings, and index 1 loads the
 * stored source named by "MAP_SOURCE_ID" and copies its fields into the form. A "TYPE" of 2
 * selects an overlay, held as a ZIndexedTileSet with an alpha, and any other type selects a
 * TileSetConfig. validateAndReadInputs checks the form and only then writes it back into
 * mapSource, while runWithValidation wraps that check around a follow-up action and turns each
 * failure into a visible error. Picking a new sample coordinate reloads the preview tile on a
 * background thread.
 */
package com.at.prironor.activity;

import android.view.View;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.at.prironor.R;

import app.enums.EnumLookups;

import com.at.msa.utils.LatLng;
import app.map.layers.MapLayerBase;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource;
import app.map.layers.ZIndexedTileSet;
import app.map.tile.AppUtils;
import app.mapdb.MapDatabase;
import app.trek.dialog.TileSamplePickerDialog;
import app.ui.callbacks.AddOrHandleCancelListener;
import app.ui.callbacks.AddOrHandleSaveListener;
import app.ui.callbacks.AddXYZMapSourceClickListener;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.MapSourceProbeTask;
import app.ui.callbacks.SaveXyzSourceClickListener;
import app.ui.callbacks.TileSampleLoaderRunnable;
import app.ui.callbacks.XyzMapSourceClickListener;

public class AddOrHandleXYZMapSourceActivity extends BaseActivity implements TileSamplePickerDialog.CoordinateChangedListener {
    public CheckBox bulkDownloadAllowedCheckBox;
    public CheckBox cachingAllowedCheckBox;
    public Button detectTilesSizeButton;
    public Button detectZoomLevelsButton;
    public EditText descriptionEditText;
    public EditText titleEditText;
    public TextView titleErrorTextView;
    public EditText urlSchemaEditText;
    public TextView urlSchemaErrorTextView;
    public EditText attributionEditText;
    public EditText alphaEditText;
    public Spinner minZoomLevelSpinner;
    public Spinner maxZoomLevelSpinner;
    public TextView zoomLevelsErrorTextView;
    public Spinner tilesSizeSpinner;
    public ImageView tileSampleImageView;
    public Spinner tileSetOriginSpinner;

    /**
     * Holds the value looked up from the "ACTION" extra; EnumLookups.toIndex of it chooses create
     * (0) or edit (1) in onCreate.
     */
    public int action = 1;
    /**
     * The source the form edits; set in onCreate and updated in place by validateAndReadInputs, so
     * later callers see the accepted form values.
     */
    public TileSource mapSource;
    /**
     * 2 means overlay and any other value means a base source; it picks the concrete mapSource
     * class and which fields are shown.
     */
    public int sourceType = 1;

    public final boolean isValidUrlTemplate(String urlTemplate) {
        return (urlTemplate.startsWith("http://") || urlTemplate.startsWith("https://")) && urlTemplate.contains("{x}") && urlTemplate.contains("{y}") && urlTemplate.contains("{z}");
    }

    @Override
    public void onCoordinateChanged(TileSamplePickerDialog tileSamplePickerDialog, int x, int y, int z) {
        // The URL comes from mapSource, so it reflects what mapSource holds at this moment rather
        // than unsaved text in the form.
        String tileUrl = this.mapSource.getTileUrl(x, y, z);
        // Clears and hides the old preview first so a stale tile is not shown while the new one
        // loads.
        this.tileSampleImageView.setImageBitmap(null);
        this.tileSampleImageView.setAlpha(0.0f);
        // Each coordinate change starts its own thread, keeping the tile fetch off the UI thread.
        Thread thread = new Thread(new TileSampleLoaderRunnable(this, tileUrl));
        thread.start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_or_handle_xyz_map_source);
        androidx.appcompat.app.ActionBar o0 = getSupportActionBar();
        if (o0 != null) {
            o0.setDisplayHomeAsUpEnabled(true);
        }
        this.titleEditText = findViewById(R.id.titleEditText);
        this.titleErrorTextView = findViewById(R.id.titleErrorTextView);
        this.descriptionEditText = findViewById(R.id.descriptionEditText);
        this.tileSetOriginSpinner = findViewById(R.id.tileSetOriginSpinner);
        this.urlSchemaEditText = findViewById(R.id.urlSchemaEditText);
        this.urlSchemaErrorTextView = findViewById(R.id.urlSchemaErrorTextView);
        this.attributionEditText = findViewById(R.id.attributionEditText);
        this.alphaEditText = findViewById(R.id.alphaEditText);
        this.bulkDownloadAllowedCheckBox = findViewById(R.id.bulkDownloadAllowedCheckBox);
        this.cachingAllowedCheckBox = findViewById(R.id.cachingAllowedCheckBox);
        this.minZoomLevelSpinner = findViewById(R.id.minZoomLevelSpinner);
        this.maxZoomLevelSpinner = findViewById(R.id.maxZoomLevelSpinner);
        this.zoomLevelsErrorTextView = findViewById(R.id.zoomLevelsErrorTextView);
        this.detectZoomLevelsButton = findViewById(R.id.detectZoomLevelsButton);
        this.tilesSizeSpinner = findViewById(R.id.tilesSizeSpinner);
        this.detectTilesSizeButton = findViewById(R.id.detectTilesSizeButton);
        this.tileSampleImageView = findViewById(R.id.tileSampleImageView);
        Intent intent = getIntent();
        this.action = EnumLookups.xyzMapSourceActionValueOf(intent.getStringExtra("ACTION"));
        int i = EnumLookups.toIndex(this.action);
        if (i == 0) {
            this.sourceType = EnumLookups.xyzMapSourceTypeValueOf(intent.getStringExtra("TYPE"));
            if (this.sourceType == 2) {
                // New overlay defaults: tiles 256 by 256, zoom 0 to 21, north-west origin,
                // EPSG:3857 and the XYZ protocol. These match the spinner positions set just
                // below.
                this.mapSource = new ZIndexedTileSet(null, null, null, new LatLng(256.0d, 256.0d), 0, 21, false, true, -1, MapLayerBase.TileSetOrigin.NORTH_WEST, "EPSG:3857", null, TileSource.TileProtocol.XYZ, false, true, null, null, null, null, 0, 1.0f);
            } else {
                this.mapSource = new TileSetConfig(null, null, null, new LatLng(256.0d, 256.0d), 0, 21, false, true, -1, MapLayerBase.TileSetOrigin.NORTH_WEST, "EPSG:3857", null, TileSource.TileProtocol.XYZ, false, true, null, null, null, null, TileSetConfig.TileSetType.CUSTOM);
            }
            // Spinner positions stand for zoom values in this class, so position 0 is zoom 0 and
            // position 21 is zoom 21; tile size position 0 means 256.
            this.minZoomLevelSpinner.setSelection(0);
            this.maxZoomLevelSpinner.setSelection(21);
            this.tilesSizeSpinner.setSelection(0);
        } else if (i == 1) {
            this.sourceType = EnumLookups.xyzMapSourceTypeValueOf(intent.getStringExtra("TYPE"));
            // Falls back to -1 when the intent carries no id.
            long longExtra = intent.getLongExtra("MAP_SOURCE_ID", -1);
            if (this.sourceType == 2) {
                this.mapSource = MapDatabase.getInstance(this).getOverlayMapSource(longExtra);
            } else {
                this.mapSource = MapDatabase.getInstance(this).getBaseMapSource(longExtra);
            }
            setTitle(getString(R.string.add_or_handle_xyz_map_source_activity_title_editing));
            this.titleEditText.setText(this.mapSource.title);
            this.descriptionEditText.setText(this.mapSource.description);
            this.urlSchemaEditText.setText(this.mapSource.urlSchema);
            this.attributionEditText.setText(this.mapSource.attribution);
            this.bulkDownloadAllowedCheckBox.setChecked(this.mapSource.bulkDownloadAllowed);
            this.cachingAllowedCheckBox.setChecked(this.mapSource.cachingAllowed);
            // Any origin other than NORTH_WEST shows as position 1.
            this.tileSetOriginSpinner.setSelection(this.mapSource.origin == MapLayerBase.TileSetOrigin.NORTH_WEST ? 0 : 1);
            LatLng geoPoint2 = this.mapSource.tileSize;
            // Only a size of exactly 512 by 512 selects position 1; any other size, such as 256 by
            // 256 or 512 by 256, shows as position 0, which saving turns into 256 by 256.
            this.tilesSizeSpinner.setSelection((geoPoint2.latitude != 512.0d || geoPoint2.longitude != 512.0d) ? 0 : 1);
            // A stored minZoom of 3 selects position 3, and the same holds for maxZoom.
            this.minZoomLevelSpinner.setSelection(this.mapSource.minZoom);
            this.maxZoomLevelSpinner.setSelection(this.mapSource.maxZoom);
            // The sample may be null, in which case the preview stays empty; otherwise it is
            // shrunk to 128 by 128 pixels without filtering.
            Bitmap loadMapTile = AppUtils.downloadMapTileSample(this, this.mapSource, null)
;
            if (loadMapTile != null) {
                Bitmap createScaledBitmap = Bitmap.createScaledBitmap(loadMapTile, 128, 128, false);
                this.tileSampleImageView.setImageBitmap(createScaledBitmap);
            }
        }
        // Overlays show the alpha field and hide the bulk-download checkbox, while base sources
        // hide alpha. Alpha is prefilled only when action is 2.
        if (this.sourceType == 2) {
            if (this.action == 2) {
                this.alphaEditText.setText(String.valueOf(((ZIndexedTileSet) this.mapSource).alpha));
            }
            this.bulkDownloadAllowedCheckBox.setVisibility(View.GONE);
        } else {
            findViewById(R.id.alphaTextView).setVisibility(View.GONE);
            this.alphaEditText.setVisibility(View.GONE);
        }
        findViewById(R.id.cancelButton).setOnClickListener(new AddOrHandleCancelListener(this));
        findViewById(R.id.saveButton).setOnClickListener(new AddXYZMapSourceClickListener(this));
        findViewById(R.id.changeTileSampleButton).setOnClickListener(new XyzMapSourceClickListener(this));
        this.detectZoomLevelsButton.setOnClickListener(new AddOrHandleSaveListener(this));
        this.detectTilesSizeButton.setOnClickListener(new SaveXyzSourceClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_or_handle_xyz_map_source_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Runs the runnable only after validateAndReadInputs succeeds, so it sees mapSource updated
     * from the form. On failure the runnable is skipped and only the error for the first failed
     * check is shown, with focus moved to the title or URL field; the zoom error moves no focus.
     */
    public final void runWithValidation(Runnable runnable) {
        try {
            validateAndReadInputs();
            runnable.run();
        } catch (TitleEmptyException e) {
            this.titleErrorTextView.setVisibility(View.VISIBLE);
            this.titleEditText.requestFocus();
        } catch (UrlSchemaException e) {
            this.urlSchemaErrorTextView.setVisibility(View.VISIBLE);
            this.urlSchemaEditText.requestFocus();
        } catch (ZoomRangeException e) {
            this.zoomLevelsErrorTextView.setVisibility(View.VISIBLE);
        }
    }

    public final void validateAndReadInputs() throws TitleEmptyException, UrlSchemaException, ZoomRangeException {
        // Hides all three error labels first so a message from an earlier attempt disappears once
        // that field is fixed.
        this.titleErrorTextView.setVisibility(View.GONE);
        this.urlSchemaErrorTextView.setVisibility(View.GONE);
        this.zoomLevelsErrorTextView.setVisibility(View.GONE);
        String title = this.titleEditText.getText().toString();
        String description = this.descriptionEditText.getText().toString();
        String urlSchema = this.urlSchemaEditText.getText().toString();
        String attribution = this.attributionEditText.getText().toString();
        // Spinner position 0 means 256 by 256 tiles; any other position means 512 by 512.
        LatLng geoPoint2 = this.tilesSizeSpinner.getSelectedItemPosition() == 0 ? new LatLng(256.0d, 256.0d) : new LatLng(512.0d, 512.0d);
        // Zoom bounds come from the text of the selected items, not from their positions.
        int parseInt = Integer.parseInt((String) this.minZoomLevelSpinner.getSelectedItem());
        int parseInt2 = Integer.parseInt((String) this.maxZoomLevelSpinner.getSelectedItem());
        boolean isChecked = this.bulkDownloadAllowedCheckBox.isChecked();
        boolean isChecked2 = this.cachingAllowedCheckBox.isChecked();
        // The selected origin position indexes the tile_set_origins_values array, whose entry must
        // name a TileSetOrigin constant.
        MapLayerBase.TileSetOrigin valueOf = MapLayerBase.TileSetOrigin.valueOf(getResources().getStringArray(R.array.tile_set_origins_values)[this.tileSetOriginSpinner.getSelectedItemPosition()]);
        // Checks run in a fixed order, title, URL template, then zoom range, and stop at the first
        // failure. Every value is read before any check but written only after all pass, so a
        // failed call leaves mapSource unchanged.
        if (title.isEmpty()) {
            throw new TitleEmptyException(null);
        } else if (!isValidUrlTemplate(urlSchema)) {
            throw new UrlSchemaException(null);
        } else if (parseInt < parseInt2) {
            TileSource tileSource = this.mapSource;
            tileSource.title = title;
            tileSource.description = description;
            tileSource.urlSchema = urlSchema;
            // Called right after the new urlSchema is assigned and before the remaining fields are
            // written.
            tileSource.parseUrlTemplate();
            this.mapSource.origin = valueOf;
            TileSource tileSource2 = this.mapSource;
            tileSource2.attribution = attribution;
            tileSource2.tileSize = geoPoint2;
            tileSource2.minZoom = parseInt;
            tileSource2.maxZoom = parseInt2;
            tileSource2.bulkDownloadAllowed = isChecked;
            tileSource2.cachingAllowed = isChecked2;
            if (tileSource2 instanceof ZIndexedTileSet) {
                // Alpha defaults to 1.0 when the text does not parse and is then clamped to 0..1:
                // "0.4" stays 0.4, "1.7" becomes 1.0, "-0.3" becomes 0.0, and "abc" or an empty
                // field gives 1.0.
                float f2 = 1.0f;
                try {
                    f2 = Float.parseFloat(this.alphaEditText.getText().toString());
                } catch (NumberFormatException e) {
                }
                if (f2 < 0.0f) {
                    f2 = 0.0f;
                }
                float f3 = f2 > 1.0f ? 1.0f : f2;
                ((ZIndexedTileSet) this.mapSource).alpha = f3;
            }
            TileSource tileSource3 = this.mapSource;
            // Any saved TileSetConfig is marked CUSTOM, whatever type it had when loaded.
            if (tileSource3 instanceof TileSetConfig) {
                ((TileSetConfig) tileSource3).type = TileSetConfig.TileSetType.CUSTOM;
            }
        } else {
            throw new ZoomRangeException(null);
        }
    }

    /**
     * Signals an empty title; the constructor argument is ignored and callers here pass null.
     */
    public static class TitleEmptyException extends Exception {
        public TitleEmptyException(MapSourceProbeTask mapSourceProbeTask) {
        }
    }

    /**
     * Signals a URL template rejected by isValidUrlTemplate; the argument is ignored.
     */
    public static class UrlSchemaException extends Exception {
        public UrlSchemaException(MapSourceProbeTask mapSourceProbeTask) {
        }
    }

    /**
     * Signals a minimum zoom not below the maximum; the argument is ignored.
     */
    public static class ZoomRangeException extends Exception {
        public ZoomRangeException(MapSourceProbeTask mapSourceProbeTask) {
        }
    }
}
