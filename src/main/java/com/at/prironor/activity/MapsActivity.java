/*
 * Shows three tabs of map sources (base, overlay and offline), each backed by its own fragment in
 * a ViewPager. The menu starts AddMapSourceActivity, with a TYPE extra, or
 * ImportOfflineMapSourceActivity, using request codes 0, 1 and 2. These codes match the tab
 * indexes. When a result comes back that is not cancelled, onActivityResult uses the code to fetch
 * that tab's fragment from the adapter, sets result code 2 for this activity's caller, reloads the
 * fragment and switches to its tab.
 */
package com.at.prironor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.at.prironor.R;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;

import app.ui.callbacks.MapSourcesFragment;
import app.ui.callbacks.OfflineMapSourcesFragment;
import app.ui.callbacks.OverlayMapSourcesFragment;
import app.ui.callbacks.MapsCloseClickListener;
import app.ui.callbacks.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity lets users manage base, overlay and offline map sources.
 */
@SuppressWarnings("deprecation")
public class MapsActivity extends BaseActivity
{
	/** Used to display different fragments in tabs. **/
	public class FragmentTabsAdapter extends FragmentPagerAdapter
	{
		/**
		 * fragments and titles are parallel lists, and the same index means the same tab. Add them
		 * in pairs, or getPageTitle() returns the wrong title or throws.
		 */
		public final List<Fragment> fragments = new ArrayList<>();
		public final List<String> titles = new ArrayList<>();

		public FragmentTabsAdapter(FragmentManager manager)
		{
			super(manager);
		}

		@Override
		public int getCount()
		{
			// The page count comes only from fragments, so titles must hold the same number of
			// entries.
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			// This returns the instance stored at setup time; FragmentPagerAdapter calls it when
			// it needs to create the fragment for a page.
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles.get(position);
		}
	}

	/**
	 * Kept as a field because onActivityResult reaches the fragments through this pager's adapter.
	 */
	public ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_maps);

		Toolbar toolbar = findViewById(R.id.toolBar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		viewPager = findViewById(R.id.viewPager);
		FragmentTabsAdapter pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager());
		/* 1st tab: base maps */
		MapSourcesFragment fragment0 = new MapSourcesFragment();
		String title0 = getString(R.string.maps_activity_basemap_tab_title);
		// Each fragment is added together with its title, so index 0 of both lists belongs to the
		// base maps tab.
		pagerAdapter.fragments.add(fragment0);
		pagerAdapter.titles.add(title0);
		/* 2nd tab: overlay maps */
		OverlayMapSourcesFragment fragment1 = new OverlayMapSourcesFragment();
		String title1 = getString(R.string.maps_activity_overlay_maps_tab_title);
		pagerAdapter.fragments.add(fragment1);
		pagerAdapter.titles.add(title1);
		/* 3rd tab: offline maps */
		OfflineMapSourcesFragment fragment2 = new OfflineMapSourcesFragment();
		String title2 = getString(R.string.maps_activity_offline_maps_tab_title);
		pagerAdapter.fragments.add(fragment2);
		pagerAdapter.titles.add(title2);
		/* Set adapter & bind tabs view */
		viewPager.setAdapter(pagerAdapter);
		TabLayout tabLayout = findViewById(R.id.tabLayout);
		// The adapter was already set, so setupWithViewPager creates one tab per page from the
		// three titles right away.
		tabLayout.setupWithViewPager(viewPager);
		// getTabAt returns null for an index that has no tab; indexes 0 to 2 exist only because
		// three pages were added above, so adding or removing a tab means updating these calls.
		tabLayout.getTabAt(0).setIcon(R.drawable.ic_action_map_alt_light);
		tabLayout.getTabAt(1).setIcon(R.drawable.ic_action_map_light);
		tabLayout.getTabAt(2).setIcon(R.drawable.ic_action_airplane_light);

		/* Close button special onClick */
		findViewById(R.id.validateButton).setOnClickListener(new MapsCloseClickListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child activity leaves the tabs and this activity's result unchanged.
		if (resultCode == RESULT_CANCELED)
			return;

		// Each request code is also the index of the tab it refreshes: 0 is base, 1 is overlay, 2
		// is offline.
		switch (requestCode)
		{
			case 0: /* add base map source */
			{
				// getItem(0) returns the fragment0 instance that onCreate stored in the adapter's
				// list.
				MapSourcesFragment fragment = (MapSourcesFragment) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(0);
				// Result code 2 is returned to whatever activity started this one.
				setResult(2);
				fragment.reloadMapSources();
				// The view switches to the refreshed tab so the user sees the source that was just
				// added.
				viewPager.setCurrentItem(0);
				break;
			}
			case 1: /* add overlay source */
			{
				OverlayMapSourcesFragment fragment = (OverlayMapSourcesFragment) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(1);
				setResult(2);
				fragment.loadMapSources();
				viewPager.setCurrentItem(1);
				break;
			}
			case 2: /* reload offline maps */
			{
				OfflineMapSourcesFragment fragment = (OfflineMapSourcesFragment) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(2);
				setResult(2);
				fragment.reloadMapSources();
				viewPager.setCurrentItem(2);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.maps_activity_menu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		int id = item.getItemId();

		/* Back button */
		if (id == android.R.id.home) {
			finish();

			return true;
		}

		/* Add online map source */
		else if (id == R.id.maps_activity_action_new_base_map) {
			intent = new Intent(this, AddMapSourceActivity.class);
			// The same activity handles both base and overlay sources; the TYPE value and the
			// request code are the only differences between the two.
			intent.putExtra("TYPE", "BASE_MAP_SOURCE");
			// Request code 0 sends the result to the base maps branch in onActivityResult.
			startActivityForResult(intent, 0);

			return true;
		}

		/* Add overlay map source */
		else if (id == R.id.maps_activity_action_new_overlay_map) {
			intent = new Intent(this, AddMapSourceActivity.class);
			intent.putExtra("TYPE", "OVERLAY_MAP_SOURCE");
			startActivityForResult(intent, 1);

			return true;
		}

		/* Import offline map source */
		else if (id == R.id.maps_activity_action_import_offline_map) {
			intent = new Intent(this, ImportOfflineMapSourceActivity.class);
			// No TYPE extra is needed here; request code 2 reloads the offline tab when the import
			// returns.
			startActivityForResult(intent, 2);

			return true;
		}

		// Items not handled above, including any the base class adds, go to the base class.
		return super.onOptionsItemSelected(item);
	}
}
