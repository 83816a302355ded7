package com.at.prironor.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.at.prironor.R;

import app.ui.callbacks.BaseActivity;
import app.gallery.RoutePagerAdapter;

/**
 * Shows available plugins and installed plugins
 */
public class DeprecatedPluginsActivity extends BaseActivity implements ActionBar.TabListener {
    /**
     * The pager and the action bar tabs are kept in step both ways: a swipe selects the tab and a
     * tab selection moves the pager.
     */
    public ViewPager viewPager;
    public ActionBar actionBar;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deprecated_plugins);
        // Show the Up button in the action bar
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    
        // Initialize the ViewPager and set an adapter
        viewPager = findViewById(R.id.pager);
        // Set up the action bar to show tabs.
        actionBar = getSupportActionBar();
        // Page index and tab position are used as the same number, so the adapter's pages must
        // follow the order in which the tabs are added below.
        RoutePagerAdapter routePagerAdapter = new RoutePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(routePagerAdapter);
        
        // Set up the action bar to show tabs.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tab 0 is installed plugins and tab 1 is available plugins. This order must match the
        // adapter's pages.
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.deprecated_plugins_activity_installed_plugins_tab_title)).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.deprecated_plugins_activity_available_plugins_tab_title)).setTabListener(this));
    
        // Listen for changes to the ViewPager so that we can keep the correct tab selected
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted tab on the page reached by swiping.
                actionBar.setSelectedNavigationItem(position);
            }
        
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }
    
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the given tab is selected, show the tab contents in the container view.
        viewPager.setCurrentItem(tab.getPosition());
    }
    
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }
    
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up closes this screen without setting a result.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
