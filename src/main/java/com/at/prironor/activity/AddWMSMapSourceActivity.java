/*
 * Lets the user build a new map source from a WMS server's capabilities. A capabilities load and a
 * legend load run through RouteFragment holders known by task tags, and their callbacks come back
 * into onPreExecute2, onProgress and onPostExecute2. When capabilities arrive, a checkable layer
 * dialog opens. onItemSelected2 keeps only CRS-compatible layers enabled, and onItemsChosen
 * records the choice, fills the form, starts the legend load and asks for a sample tile.
 * createMapSource turns the capabilities, the chosen layers and the form into a TileSetConfig or,
 * for overlays, a ZIndexedTileSet. Form state, capabilities, selection and legend bitmaps survive
 * recreation through the instance state bundle.
 */
package com.at.prironor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.at.prironor.R;

import shared.utils.CommonUtils;
import app.enums.EnumLookups;

import app.ui.callbacks.BitmapLoadingTask;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.AddWmsSourceClickListener;
import app.ui.callbacks.TileSampleClickListener;
import app.ui.callbacks.AddWMSCancelClickListener;
import app.ui.callbacks.WmsLayersClickListener;
import app.ui.callbacks.StartSearchClickListener;
import app.ui.callbacks.AddWmsSampleTileRunnable;
import app.map.layers.TileSetConfig;
import app.map.layers.MapLayerBase;
import app.map.layers.ZIndexedTileSet;
import app.map.layers.TileSource;
import com.at.msa.utils.LatLng;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;
import app.trek.dialog.TileSamplePickerDialog;
import app.trek.dialog.CheckableListDialogFragment;
import app.trek.dialog.CheckableListAdapter;
import app.prironor.api.RouteFragment;
import app.prironor.api.WmsCapabilitiesParser;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class AddWMSMapSourceActivity extends BaseActivity implements CheckableListDialogFragment.CheckableListDialogCallback, RouteFragment.FragmentListener, TileSamplePickerDialog.CoordinateChangedListener {
	public RouteFragment capabilitiesFragment;
	public EditText urlEditText;
	public ProgressBar progressBar;
	public LinearLayout resultsContainer;
	public TextView layersNamesTextView;
	public EditText mapNameEditText;
	public EditText mapDescriptionEditText;
	public EditText attributionEditText;
	public CheckBox bulkDownloadAllowedCheckBox;
	public CheckBox cachingAllowedCheckBox;
	public TextView legendsTextView;
	public LinearLayout legendsContainer;
	public ImageView tileSampleImageView;
	public Button saveButton;
	
	/**
	 * Read from the TYPE extra: 1 is a main map source and 2 an overlay. It picks the visible
	 * checkboxes, the image format, the transparent flag and which tile set class createMapSource
	 * returns.
	 */
	public int mapSourceType;
	public EditText alphaEditText;
	
	/**
	 * Set by a successful capabilities load or by restored state. Dialog positions, checkedItems
	 * and enabledItems all index straight into capabilities.layers.
	 */
	public WmsCapabilitiesParser.WmsCapabilities capabilities;
	/**
	 * Rebuilt in onItemsChosen from the checked flags, in capabilities.layers order.
	 * createMapSource uses it for the CRS set, but it takes the layer names from
	 * layersNamesTextView.
	 */
	public ArrayList<WmsCapabilitiesParser.WmsLayer> selectedLayers = new ArrayList<>();
	
	/**
	 * Checked and enabled flags last returned by the layer dialog, one per capabilities layer.
	 * They are saved and restored with the instance state.
	 */
	public boolean[] checkedItems;
	public boolean[] enabledItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wms_map_source);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		Intent intent = getIntent();
		mapSourceType = EnumLookups.parseWmsMapSourceType(intent.getStringExtra("TYPE"));
		
		urlEditText = findViewById(R.id.urlEditText);
		progressBar = findViewById(R.id.progressBar);
		resultsContainer = findViewById(R.id.resultsContainer);
		layersNamesTextView = findViewById(R.id.layersNamesTextView);
		mapNameEditText = findViewById(R.id.mapNameEditText);
		mapDescriptionEditText = findViewById(R.id.mapDescriptionEditText);
		attributionEditText = findViewById(R.id.attributionEditText);
		alphaEditText = findViewById(R.id.alphaEditText);
		bulkDownloadAllowedCheckBox = findViewById(R.id.bulkDownloadAllowedCheckBox);
		cachingAllowedCheckBox = findViewById(R.id.cachingAllowedCheckBox);
		legendsTextView = findViewById(R.id.legendsTextView);
		legendsContainer = findViewById(R.id.legendsContainer);
		tileSampleImageView = findViewById(R.id.tileSampleImageView);
		saveButton = findViewById(R.id.saveButton);
		
		// Overlays get no bulk-download option. createMapSource still reads the hidden checkbox's
		// state.
		if(mapSourceType == 2) { // overlay map source
			bulkDownloadAllowedCheckBox.setVisibility(View.GONE);
		}
		
		// The holder is looked up by tag, so a capabilities load started before a configuration
		// change is found again rather than duplicated.
		capabilitiesFragment = RouteFragment.findOrAdd(this, "LOAD_CAPABILITIES_ASYNC_TASK_FRAGMENT");
		// A load that survived recreation is still in progress, so the spinner state is restored
		// here and its completion later arrives through onPostExecute2.
		if(capabilitiesFragment.running) {
			progressBar.setVisibility(View.VISIBLE);
			resultsContainer.setVisibility(View.GONE);
		}
	
		findViewById(R.id.loadButton).setOnClickListener(new StartSearchClickListener(this));
	
		findViewById(R.id.selectLayersButton).setOnClickListener(new WmsLayersClickListener(this));
		findViewById(R.id.changeTileSampleButton).setOnClickListener(new AddWmsSourceClickListener(this));
		findViewById(R.id.cancelButton).setOnClickListener(new AddWMSCancelClickListener(this));
		saveButton.setOnClickListener(new TileSampleClickListener(this));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Runs after onCreate, so every view field is already bound. Missing keys give false or
		// null, so a bundle without these entries leaves empty fields and a hidden results panel.
		resultsContainer.setVisibility(savedInstanceState.getBoolean("results_container_visible") ? View.VISIBLE : View.GONE);
		urlEditText.setText(savedInstanceState.getString("url"));
		layersNamesTextView.setText(savedInstanceState.getString("selected_layers_names"));
		mapNameEditText.setText(savedInstanceState.getString("map_name"));
		mapDescriptionEditText.setText(savedInstanceState.getString("map_description"));
		attributionEditText.setText(savedInstanceState.getString("attribution"));
		bulkDownloadAllowedCheckBox.setChecked(savedInstanceState.getBoolean("bulk_download_allowed"));
		cachingAllowedCheckBox.setChecked(savedInstanceState.getBoolean("caching_allowed"));
		capabilities = savedInstanceState.getParcelable("wms_capabilities");
		// This replaces the list created by the field initialiser with the saved one.
		selectedLayers = savedInstanceState.getParcelableArrayList("selected_layers");
		
		// Rebuilds the legend views exactly as onProgress does, so the saved order is kept and
		// onSaveInstanceState can read them back the same way.
		ArrayList<Bitmap> legendsBitmaps = savedInstanceState.getParcelableArrayList("legends");
		if(legendsBitmaps != null) {
			for(Bitmap legendBitmap : legendsBitmaps) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				imageView.setImageBitmap(legendBitmap);
				legendsContainer.addView(imageView);
			}
		}
		
		checkedItems = savedInstanceState.getBooleanArray("layers_dialog_checked_items");
		enabledItems = savedInstanceState.getBooleanArray("layers_dialog_enabled_items");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here must match those read in onRestoreInstanceState one for one.
		outState.putBoolean("results_container_visible", resultsContainer.getVisibility() == View.VISIBLE);
		outState.putString("url", urlEditText.getText().toString());
		outState.putString("selected_layers_names", layersNamesTextView.getText().toString());
		outState.putString("map_name", mapNameEditText.getText().toString());
		outState.putString("map_description", mapDescriptionEditText.getText().toString());
		outState.putString("attribution", attributionEditText.getText().toString());
		outState.putBoolean("bulk_download_allowed", bulkDownloadAllowedCheckBox.isChecked());
		outState.putBoolean("caching_allowed", cachingAllowedCheckBox.isChecked());
		outState.putParcelable("wms_capabilities", capabilities);
		outState.putParcelableArrayList("selected_layers", selectedLayers);
		
		// The legend bitmaps are recovered from the views themselves. Each ImageView in
		// legendsContainer was filled with setImageBitmap, which is why the BitmapDrawable cast
		// holds.
		ArrayList<Bitmap> legendsBitmaps = new ArrayList<>();
		for(int i = 0; i < legendsContainer.getChildCount(); i++) {
			View v = legendsContainer.getChildAt(i);
			if(v instanceof ImageView) {
				legendsBitmaps.add(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
			}
		}
		outState.putParcelableArrayList("legends", legendsBitmaps);
		
		outState.putBooleanArray("layers_dialog_checked_items", checkedItems);
		outState.putBooleanArray("layers_dialog_enabled_items", enabledItems);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPreExecute2(String taskTag) {
		// Dispatches on the tag given to each RouteFragment. Any other tag is ignored.
		switch(taskTag) {
			case "LOAD_CAPABILITIES_ASYNC_TASK_FRAGMENT":
				progressBar.setVisibility(View.VISIBLE);
				resultsContainer.setVisibility(View.GONE);
				break;
			case "LOAD_LEGENDS_ASYNC_TASK_FRAGMENT":
				// Old legends are cleared before a new load, because onProgress only appends.
				legendsContainer.removeAllViews();
				legendsContainer.setVisibility(View.GONE);
				legendsTextView.setVisibility(View.GONE);
				break;
		}
	}
	
	@Override
	public void onCancelled2(String taskTag) {}
	
	@Override
	public void onPostExecute2(String taskTag, Object result) {
		switch(taskTag) {
			case "LOAD_CAPABILITIES_ASYNC_TASK_FRAGMENT":
				progressBar.setVisibility(View.GONE);
				resultsContainer.setVisibility(View.GONE);
				// The task hands back either the parsed capabilities or the failure object, so the
				// result's type picks between the layer dialog and an error dialog.
				if(result instanceof WmsCapabilitiesParser.WmsCapabilities) {
					capabilities = (WmsCapabilitiesParser.WmsCapabilities) result;
					if(capabilities.layers.isEmpty()) {
						MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this, 0);
						alertDialogBuilder.setTitle(R.string.detect_wms_layers_activity_no_compatible_layer_dialog_title);
						alertDialogBuilder.setMessage(R.string.detect_wms_layers_activity_no_compatible_layer_dialog_message);
						alertDialogBuilder.setNegativeButton(R.string.common_ok, null);
						alertDialogBuilder.show();
					}else {
						try {
							// Items are added in capabilities.layers order, so the positions later
							// passed to onItemSelected2 and onItemsChosen index the same layers.
							ArrayList<CheckableListAdapter.CheckableItem> items = new ArrayList<>();
							for(WmsCapabilitiesParser.WmsLayer layer : capabilities.layers) {
								items.add(new CheckableListAdapter.CheckableItem(layer.title, layer.abstractText, layer.name));
							}
							
							String title = getString(R.string.detect_wms_layers_activity_select_layers_dialog_title);
							CheckableListDialogFragment dialog = new CheckableListDialogFragment();
							Bundle args = new Bundle(4);
							args.putString("title", title);
							args.putParcelableArrayList("items", items);
							args.putBoolean("is_multi_choice", true);
							// The dialog is multi-choice and asks for at least one checked layer
							// before it returns.
							args.putBoolean("must_select_at_least_one_item", true);
							dialog.setArguments(args);
							dialog.show(getSupportFragmentManager(), "first_load");
						}catch(IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}else {
					MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this, 0);
					alertDialogBuilder.setNegativeButton(R.string.common_ok, null);
					// UnknownHostException and MalformedURLException are subclasses of
					// IOException, so they must be tested before the IOException branch or they
					// would get its generic message.
					if(result instanceof UnknownHostException) {
						alertDialogBuilder.setTitle(R.string.detect_wms_layers_activity_unknown_host_dialog_title);
						alertDialogBuilder.setMessage(R.string.detect_wms_layers_activity_unknown_host_dialog_message);
					}else if(result instanceof MalformedURLException) {
						alertDialogBuilder.setTitle(R.string.detect_wms_layers_activity_wrong_url_dialog_title);
						alertDialogBuilder.setMessage(R.string.detect_wms_layers_activity_wrong_url_dialog_message);
					}else if(result instanceof ParserConfigurationException || result instanceof XPathExpressionException || result instanceof SAXException) {
						alertDialogBuilder.setTitle(R.string.detect_wms_layers_activity_invalid_xml_file_dialog_title);
						alertDialogBuilder.setMessage(R.string.detect_wms_layers_activity_invalid_xml_file_dialog_message);
					}else if(result instanceof WmsCapabilitiesParser.UnsupportedFormatException) {
						alertDialogBuilder.setTitle(R.string.detect_wms_layers_activity_no_supported_image_format_dialog_title);
						alertDialogBuilder.setMessage(R.string.detect_wms_layers_activity_no_supported_image_format_file_dialog_message);
					}else if(result instanceof IOException) {
						alertDialogBuilder.setTitle(R.string.detect_wms_layers_activity_unknown_io_error_dialog_title);
						alertDialogBuilder.setMessage(R.string.detect_wms_layers_activity_unknown_io_error_dialog_message);
					}else {
						alertDialogBuilder.setTitle(R.string.detect_wms_layers_activity_unknown_io_error_dialog_title);
						alertDialogBuilder.setMessage(R.string.detect_wms_layers_activity_unknown_io_error_dialog_message);
					}
					alertDialogBuilder.show();
				}
				break;
			case "LOAD_LEGENDS_ASYNC_TASK_FRAGMENT":
				// The legend task's result is the number of legends it delivered. With zero, the
				// section stays hidden, since onPreExecute2 already hid it.
				int legendsCount = (Integer) result;
				if(legendsCount > 0) {
					legendsContainer.setVisibility(View.VISIBLE);
					legendsTextView.setVisibility(View.VISIBLE);
				}else {
					legendsContainer.setVisibility(View.GONE);
					legendsTextView.setVisibility(View.GONE);
				}
				break;
		}
	}
	
	@Override
	public void onProgress(String taskTag, Object... values) {
		if("LOAD_LEGENDS_ASYNC_TASK_FRAGMENT".equals(taskTag)) {
			// Each progress update carries one legend bitmap, appended in arrival order.
			Bitmap bitmap = (Bitmap) values[0];
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_START);
			imageView.setImageBitmap(bitmap);
			legendsContainer.addView(imageView);
		}
	}
	
	@Override
	public void onDialogCancelled(CheckableListDialogFragment dialog) {}
	
	@Override
	public void onItemsChosen(CheckableListDialogFragment dialog, boolean[] checkedStates, boolean[] enabledStates) {
		enabledItems = enabledStates;
		checkedItems = checkedStates;
	
		// Selection is rebuilt from scratch. For example, checked flags {true,false,true} pick
		// layers 0 and 2.
		selectedLayers.clear();
		for(int i = 0; i < checkedStates.length; i++) {
			if(checkedStates[i]) {
				selectedLayers.add(capabilities.layers.get(i));
			}
		}
	
		progressBar.setVisibility(View.GONE);
		resultsContainer.setVisibility(View.VISIBLE);
	
		// With one layer, its title and abstract fill the name and description only when those are
		// empty, so text the user typed is kept.
		if(selectedLayers.size() == 1) {
			WmsCapabilitiesParser.WmsLayer layer = selectedLayers.get(0);
			if(mapNameEditText.getText().toString().isEmpty()) {
				mapNameEditText.setText(layer.title);
			}
			if(mapDescriptionEditText.getText().toString().isEmpty()) {
				mapDescriptionEditText.setText(layer.abstractText);
			}
			layersNamesTextView.setText(layer.name);
		}else {
			// Several names are joined with newlines and no trailing one. For example, a and b
			// give "a\nb", which createMapSource later turns into "a,b" for the layers parameter.
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < selectedLayers.size(); i++) {
				sb.append(selectedLayers.get(i).name);
				if(i < selectedLayers.size() - 1)
					sb.append("\n");
			}
			layersNamesTextView.setText(sb);
		}
	
		// Load Legends
		ArrayList<WmsCapabilitiesParser.WmsLayer> layers = selectedLayers;
		// Any legend load still running for an earlier selection is cancelled before a task for
		// the new selection is attached to the same holder.
		RouteFragment legendsFragment = RouteFragment.findOrAdd(this, "LOAD_LEGENDS_ASYNC_TASK_FRAGMENT");
		if(legendsFragment.running) {
			legendsFragment.task.cancel(true);
		}
		BitmapLoadingTask task = new BitmapLoadingTask(this, layers);
		legendsFragment.task = task;
		task.owner = legendsFragment;
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// Refreshes the sample tile with tile 0/0/0, using the source built from the new
		// selection.
		onCoordinateChanged(null, 0, 0, 0);
		
		saveButton.setEnabled(true);
	}
	
	@Override
	public void onItemSelected2(CheckableListDialogFragment dialog, int position) {
		ArrayList<String> crsList = capabilities.layers.get(position).crsList;
		// Checking a layer disables every enabled layer that shares no supported CRS with it. The
		// checked row compares with itself, so it stays enabled if it has any supported CRS.
		// Example: checking a layer with {EPSG:3857} disables one listing only EPSG:4326.
		if(dialog.listAdapter.checkedStates[position]) { // We check an item, so we disable every other items that would be incompatible
			boolean forceRedraw = false;
			for(int i = 0; i < capabilities.layers.size(); i++) {
				if(dialog.listAdapter.enabledStates[i]) {
					boolean incompatible = true;
					for(String crs : capabilities.layers.get(i).crsList) {
						if(WmsCapabilitiesParser.SUPPORTED_CRS.contains(crs) && crsList.contains(crs)) {
							incompatible = false;
							break;
						}
					}
					
					if(incompatible) {
						dialog.listAdapter.enabledStates[i] = false;
						forceRedraw = true;
					}
				}
			}
		
			if(forceRedraw) {
				dialog.listAdapter.notifyDataSetChanged();
			}
		}else { // We uncheck an item, we should enable other items
			boolean forceRedraw = false;
			for(int i = 0; i < capabilities.layers.size(); i++) {
				// Unchecking a layer re-enables each disabled layer that shares a supported CRS
				// with every still-checked layer. When nothing is left checked, the inner loop
				// finds no conflict and every disabled layer comes back.
				if(!dialog.listAdapter.enabledStates[i]) {
					boolean incompatibleFound = false;
					for(int j = 0; j < capabilities.layers.size() && !incompatibleFound; j++) {
						if(dialog.listAdapter.checkedStates[j]) {
							boolean incompatible = true;
							for(String crs : capabilities.layers.get(i).crsList) {
								if(WmsCapabilitiesParser.SUPPORTED_CRS.contains(crs) && capabilities.layers.get(j).crsList.contains(crs)) {
									incompatible = false;
									break;
								}
							}
							
							if(incompatible) {
								incompatibleFound = true;
							}
						}
					}
					
					if(!incompatibleFound) {
						dialog.listAdapter.enabledStates[i] = true;
						forceRedraw = true;
					}
				}
			}
		
			if(forceRedraw) {
				dialog.listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Builds the GetMap URL template from the capabilities, the layer names shown in
	 * layersNamesTextView and the form fields. The {SRS}/{CRS}, {BBOX}, {WIDTH} and {HEIGHT}
	 * placeholders are left for the tile source to fill.
	 */
	public final TileSource createMapSource() {
		StringBuilder url = new StringBuilder(capabilities.getMapUrl);
		// Joins parameters correctly whatever the base looks like. A base with no "?" gets "?",
		// one with "?map=x" gets "&", and one already ending in "&" gets nothing.
		if(capabilities.getMapUrl.contains("?")) {
			if(!capabilities.getMapUrl.endsWith("&"))
				url.append("&");
		}else
			url.append("?");
		url.append("version=");
		url.append(capabilities.version).append("&request=GetMap").append("&layers=");
		url.append(layersNamesTextView.getText().toString().replace("\n", ","));
		url.append("&styles=");
		// WMS 1.1.1 names the projection parameter srs, while other versions here use crs.
		if(capabilities.version.equals("1.1.1"))
			url.append("&srs={SRS}");
		else
			url.append("&crs={CRS}");
		url.append("&bbox={BBOX}").append("&width={WIDTH}").append("&height={HEIGHT}");
		String format;
		// Main sources prefer image/jpg, then image/jpeg. Overlays ask for transparency and prefer
		// image/png. Both fall back to the first advertised format.
		if(mapSourceType == 1) { // main map source
			if(capabilities.formats.contains("image/jpg"))
				format = "image/jpg";
			else if(capabilities.formats.contains("image/jpeg"))
				format = "image/jpeg";
			else
				format = capabilities.formats.get(0);
		}else {
			url.append("&transparent=true");
			if(capabilities.formats.contains("image/png"))
				format = "image/png";
			else
				format = capabilities.formats.get(0);
		}
		url.append("&format=").append(format);

		// Ends up as the supported CRSs common to every selected layer. Example: A {EPSG:3857,
		// EPSG:4326} and B {EPSG:4326}, both codes supported, give union {3857, 4326}, then {4326}
		// after B, so EPSG:4326 is used below.
		HashSet<String> completeCrsList = new HashSet<>();
		for (WmsCapabilitiesParser.WmsLayer layer : selectedLayers) {
			completeCrsList.addAll(layer.crsList);
		}
		
		completeCrsList.retainAll(WmsCapabilitiesParser.SUPPORTED_CRS);

		for (WmsCapabilitiesParser.WmsLayer layer : selectedLayers) {
			completeCrsList.retainAll(layer.crsList);
		}
		
		String name = mapNameEditText.getText().toString();
		String description = mapDescriptionEditText.getText().toString();
		
		boolean isOverlay = (mapSourceType == 2);
		// Places the new source after the highest base map position already stored.
		int position = MapDatabase.getInstance(this).maxBaseMapPosition() + 1;
		MapLayerBase.TileSetOrigin upperLeftCornerLatLon = MapLayerBase.TileSetOrigin.NORTH_WEST;
		String mapProjection = "EPSG:3857";
		// EPSG:3857 is preferred. Otherwise the first element the HashSet iterator yields is used,
		// and that order is not defined.
		if(!completeCrsList.contains(mapProjection))
			mapProjection = completeCrsList.iterator().next();
		TileSource.TileProtocol strategy = TileSource.TileProtocol.WMS;
		boolean bulkDownloadAllowed = bulkDownloadAllowedCheckBox.isChecked();
		boolean cachingAllowed = cachingAllowedCheckBox.isChecked();
		String urlTemplate = url.toString();
		TileSetConfig.TileSetType type = TileSetConfig.TileSetType.CUSTOM;
		CommonUtils.isHighDensity(this);
		AppPreferences.isOptimiseMapForHighResolutionDevices(this);
		LatLng tileSize = new LatLng(256.0, 256.0);
	
		if(mapSourceType == 1) {
			return new TileSetConfig(null, name, description, tileSize, 0, 21, isOverlay, true, position, upperLeftCornerLatLon, mapProjection, null, strategy, bulkDownloadAllowed, cachingAllowed, urlTemplate, null, null, null, type);
		}else{
			// Opacity defaults to 1 when the text is not a number and is clamped to [0,1]. For
			// example, "1.5" becomes 1, "-0.2" becomes 0 and "abc" stays 1.
			float alpha = 1;
			try {
				alpha = Float.parseFloat(alphaEditText.getText().toString());
			}catch(NumberFormatException ignore) {
			
			}
			if(alpha < 0)
				alpha = 0;
			else if(alpha > 1)
				alpha = 1;
			return new ZIndexedTileSet(null, name, description, tileSize, 0, 21, isOverlay, true, position, upperLeftCornerLatLon, mapProjection, null, strategy, bulkDownloadAllowed, cachingAllowed, urlTemplate, null, null, null, 0, alpha);
		}
	}
	
	@Override
	public void onCoordinateChanged(TileSamplePickerDialog dialog, int z, int x, int y) {
		// The source is rebuilt from the current form on every call, so the sample shows the
		// latest layers and format. The image is cleared and made transparent before the
		// background fetch starts.
		TileSource mapSource = createMapSource();
		String tileUrl = mapSource.getTileUrl(z, x, y);
		tileSampleImageView.setImageBitmap(null);
		tileSampleImageView.setAlpha(0f);
		Thread loadSampleTileThread = new Thread(new AddWmsSampleTileRunnable(this, tileUrl));
		loadSampleTileThread.start();
	}
}
