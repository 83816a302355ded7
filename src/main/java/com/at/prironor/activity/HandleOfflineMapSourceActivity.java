/*
 * Loads one offline map source, either from the app's own MapDatabase or from a plugin through
 * PluginRepository depending on whether the starting intent names a plugin package, and fills the
 * edit form from it. Plugin sources get a reduced form with the origin, format and type pickers
 * hidden. updateMapSource reads the form, checks the title and writes every value back into the
 * same in-memory mapSource object; it stores nothing and reports a bad title through two checked
 * exceptions, leaving saving and error display to its caller. The cancel and save buttons are
 * handed to listener objects that receive this activity.
 */
package com.at.prironor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.at.prironor.R;

import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;
import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.CancelActivityClickListener;
import app.ui.callbacks.HandleOfflineMapSaveClickListener;

import java.util.Arrays;

public class HandleOfflineMapSourceActivity extends BaseActivity {

    public EditText titleEditText;
    public EditText descriptionEditText;
    public Spinner formatSpinner;
    public Spinner typeSpinner;
    public Spinner tileSetOriginSpinner;
    public EditText zindexEditText;
    public TextView titleErrorTextView;
    public String pluginPackageName;

    public MapSourceConfig mapSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_offline_map_source);
        // Show the Up button in the action bar
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        titleEditText = findViewById(R.id.titleEditText);
        titleErrorTextView = findViewById(R.id.titleErrorTextView);
        descriptionEditText = findViewById(R.id.descriptionEditText);
        formatSpinner = findViewById(R.id.format_spinner);
        typeSpinner = findViewById(R.id.type_spinner);
        tileSetOriginSpinner = findViewById(R.id.tileSetOriginSpinner);
        zindexEditText = findViewById(R.id.zindex_edittext);


        Intent intent = getIntent();
        // A missing extra falls back to -1, which goes to the lookup unchanged; if no source is
        // found, mapSource stays null and onCreate throws below.
        long mapSourceId = intent.getLongExtra("MAP_SOURCE_ID", -1);
        pluginPackageName = intent.getStringExtra("MAP_SOURCE_PLUGIN_PACKAGE_NAME");

        // Find the map source by its id, in E-walk or in the given plugin, else result = null
        if (pluginPackageName==null) {
            mapSource = MapDatabase.getInstance(this).getOfflineMapSource(mapSourceId);
        }
        else {
            // Those fields are hidden for plugin map sources
            findViewById(R.id.tile_set_origin_textview).setVisibility(View.GONE);
            tileSetOriginSpinner.setVisibility(View.GONE);

            findViewById(R.id.format_textview).setVisibility(View.GONE);
            formatSpinner.setVisibility(View.GONE);

            findViewById(R.id.type_textview).setVisibility(View.GONE);
            typeSpinner.setVisibility(View.GONE);

            mapSource = PluginRepository.getInstance(this).getOfflineMapSource(mapSourceId, pluginPackageName);

        }

        // Not finding the source ends onCreate with an unchecked exception, so the intent must
        // carry an id that exists in the chosen store.
        if (mapSource==null) {
            throw new IllegalArgumentException("Offline map source not found, neither in E-walk nor in plugins.");
        }

        titleEditText.setText(mapSource.title);
        descriptionEditText.setText(mapSource.description);
        if (mapSource.imageFormat !=null) {
            String[] formatValues = getResources().getStringArray(R.array.mbtiles_format_values);
            // The spinner position is found by matching the enum constant's name against the value
            // array, so that array must list names in the same order as the spinner entries; if
            // the name is the third entry, the position is 2.
            int spinnerPosition = Arrays.asList(formatValues).indexOf(mapSource.imageFormat.name());

            formatSpinner.setSelection(spinnerPosition);
        }
        if (mapSource.type!=null) {
            String[] typeValues = getResources().getStringArray(R.array.mbtiles_type_values);
            int spinnerPosition = Arrays.asList(typeValues).indexOf(mapSource.type.name());

            typeSpinner.setSelection(spinnerPosition);
        }
        String zIndex = ""+mapSource.zIndex;
        zindexEditText.setText(zIndex);
        // NORTH_WEST maps to position 0 and any other origin to 1; updateMapSource turns the
        // position back into an origin through tile_set_origins_values, so this relies on that
        // array's order.
        tileSetOriginSpinner.setSelection(mapSource.origin== MapLayerBase.TileSetOrigin.NORTH_WEST ? 0 : 1);

        // Bind the cancel and save buttons
        Button cancelButton = findViewById(R.id.cancelButton);
        Button saveButton = findViewById(R.id.saveButton);

        cancelButton.setOnClickListener(new CancelActivityClickListener(this));
        saveButton.setOnClickListener(new HandleOfflineMapSaveClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.handle_offline_map_source_menu, menu);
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
    public final void updateMapSource() throws EmptyNameException, NameTooLongException {

        // Hide error
        titleErrorTextView.setVisibility(View.GONE);

        // Extract values
        String title = titleEditText.getText().toString();
        String description = descriptionEditText.getText().toString();
        // Hidden spinners are still read, so for plugin sources origin, type and format come from
        // the selections made in onCreate. valueOf throws IllegalArgumentException if an array
        // entry is not a constant name.
        MapLayerBase.TileSetOrigin tileSourceOrigin = MapLayerBase.TileSetOrigin.valueOf(getResources().getStringArray(R.array.tile_set_origins_values)[tileSetOriginSpinner.getSelectedItemPosition()]);
        MapSourceConfig.LayerKind type = MapSourceConfig.LayerKind.valueOf(getResources().getStringArray(R.array.mbtiles_type_values)[typeSpinner.getSelectedItemPosition()]);
        MapSourceConfig.ImageFormat format = MapSourceConfig.ImageFormat.valueOf(getResources().getStringArray(R.array.mbtiles_format_values)[formatSpinner.getSelectedItemPosition()]);
        // An empty or non-numeric entry leaves the z-index at 0, e.g. "abc" gives 0 and "12" gives
        // 12.
        int zIndex = 0;
        try {
            zIndex = Integer.parseInt(zindexEditText.getText().toString());
        }
        catch (NumberFormatException nfe) {
            // Zindex stays 0
        }


        int MAX_NAME_LENGTH = getResources().getInteger(R.integer.max_offline_map_name_length);


        // Both title checks run before any field is assigned, so a rejected title leaves mapSource
        // entirely unchanged.
        if (title.isEmpty()) {
            throw new EmptyNameException();
        }
        if (title.length()> MAX_NAME_LENGTH) {
            throw new NameTooLongException();
        }

        // Apply to map source ; all mandatory values are non-null/non-empty
        this.mapSource.title =title;


        // Other values are optional, thus may be empty
        this.mapSource.description = description;
        this.mapSource.origin = tileSourceOrigin;
        this.mapSource.zIndex =zIndex;
        this.mapSource.type = type;
        this.mapSource.imageFormat = format;

    }

    /**
     * Both exceptions carry no message; the caller tells the two title errors apart by type alone.
     */
    public static class EmptyNameException extends Exception { }
    public static class NameTooLongException extends Exception { }
}
