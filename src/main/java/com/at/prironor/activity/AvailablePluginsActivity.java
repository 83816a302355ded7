/*
 * Lists the plugins described in a bundled JSON asset that are not yet installed, and offers to
 * install the one the user taps. The list is rebuilt in onResume, while the header view is added
 * once in onCreate. When nothing is left to show, a message replaces the list.
 */
package com.at.prironor.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.at.prironor.R;
import com.at.prironor.model.entity.PluginInfos;

import shared.utils.CommonUtils;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.PluginStoreClickListener;
import app.gallery.PluginsAdapter;
import app.mapdb.PluginRepository;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailablePluginsActivity extends BaseActivity implements PluginsAdapter.PluginSelectionListener {
	public ListView listView;
	public TextView allPluginsInstalledTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available_plugins);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		listView = findViewById(R.id.listView);
		allPluginsInstalledTextView = findViewById(R.id.allPluginsInstalledTextView);
		View header = getLayoutInflater().inflate(R.layout.activity_available_plugins_list_header, null);
		// The header is added here and not in onResume, so returning to the screen does not add it
		// again.
		listView.addHeaderView(header);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) { // Respond to the action bar's Up/Home button
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuilt on every resume, so a plugin installed while the user was away drops out of the
		// list.
		ArrayList<String> pluginPackages = PluginRepository.getInstance(this).getPluginPackages();
		ArrayList<PluginInfos> list = new ArrayList<>();
		try {
			// The localized asset is tried first. With language "fr", that is
			// plugins_infos-fr/plugins_infos.json, and the unsuffixed folder is used if it is
			// absent.
			String locale = CommonUtils.currentLanguage();
			String pluginsInfosFolder = "plugins_infos-" + locale;
			String pluginsInfosFilePath = pluginsInfosFolder + "/plugins_infos.json";
			if(!CommonUtils.assetExists(this, pluginsInfosFilePath)) {
				pluginsInfosFolder = "plugins_infos";
				pluginsInfosFilePath = pluginsInfosFolder + "/plugins_infos.json";
			}
			InputStream inputStream = getAssets().open(pluginsInfosFilePath);
			byte[] buffer = CommonUtils.readStreamToBytes(inputStream);
			String json = new String(buffer);

			JSONArray array = new JSONArray(json);
			for(int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				try {
					String packageName = object.getString("packageName");
					// Installed packages are skipped. An entry missing any of the required keys
					// throws, so only that entry is lost and the rest still load.
					if(!pluginPackages.contains(packageName)) {
						String title = object.getString("title");
						String shortDescription = object.getString("shortDescription");
						String description = object.getString("description");
						String author = object.getString("author");
						String contact = object.getString("contact");
						String price = object.getString("price");
						list.add(new PluginInfos(packageName, title, shortDescription, description, author, contact, price, true));
					}
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}catch(IOException | JSONException e) {
			e.printStackTrace();
		}
	
		// An empty list hides the ListView and shows the text saying all plugins are installed.
		if(list.size() > 0) {
			PluginsAdapter adapter = new PluginsAdapter(this, listView, list, 1);
			adapter.listener = this;
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			allPluginsInstalledTextView.setVisibility(View.GONE);
		}else {
			listView.setVisibility(View.GONE);
			allPluginsInstalledTextView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPluginSelected(PluginInfos pluginInfos) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, 0);
		String title = pluginInfos.getTitle();
		builder.setTitle(title);
		String message = pluginInfos.getDescription();
		builder.setMessage(message);
		builder.setNegativeButton(R.string.common_cancel, null);
		builder.setPositiveButton(R.string.deprecated_plugins_activity_available_plugins_tab_install_button, new PluginStoreClickListener(this, pluginInfos));
		builder.show();
	}
}
