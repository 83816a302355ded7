/*
 * Lists the plugins known to PluginRepository in a ListView under a fixed header and launches a
 * plugin's app when it is selected. The header is added once in onCreate. The adapter is rebuilt
 * in every onResume, so the list is read again each time the screen returns to the foreground.
 * Selections arrive through the PluginSelectionListener callback, which is registered on each new
 * adapter.
 */
package com.at.prironor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.at.prironor.R;
import com.at.prironor.model.entity.PluginInfos;

import app.gallery.PluginsAdapter;
import app.mapdb.PluginRepository;
import app.ui.callbacks.BaseActivity;

import java.util.ArrayList;

/**
 * Displays all of the user's installed plugins.
 */
public class InstalledPluginsActivity extends BaseActivity implements PluginsAdapter.PluginSelectionListener
{
	public ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installed_plugins);
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = findViewById(R.id.listview);
		View listHeaderView = getLayoutInflater().inflate(R.layout.activity_installed_plugins_list_header, null);
		// The header is attached in onCreate, before onResume sets any adapter.
		listView.addHeaderView(listHeaderView);
	}

	/**
	 * Handles item selections.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPluginSelected(PluginInfos plugin)
	{
		// This is null when the package has no launcher activity or is not installed, and then
		// nothing happens.
		Intent intent = getPackageManager().getLaunchIntentForPackage(plugin.getPackageName());
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// This boolean extra travels with the launch intent; the receiving app must use the
			// same key to read it.
			intent.putExtra("started-from-prironor", true);
			startActivity(intent);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		/* Get all installed plugins & display them */
		final ArrayList<PluginInfos> installedPlugins = PluginRepository.getInstance(this)
				.getPluginInfos();
		final PluginsAdapter pluginsAdapter = new PluginsAdapter(this, listView, installedPlugins, 2);
		// The listener is set before setAdapter, so a selection made on the first display already
		// reaches onPluginSelected.
		pluginsAdapter.listener = this;
		listView.setAdapter(pluginsAdapter);
		listView.setVisibility(View.VISIBLE);
	}
}
