/*
 * Hosts the backup and restore screens as two action-bar tabs over a ViewPager, kept in sync both
 * ways: picking a tab moves the pager, and swiping selects the tab. Tab order must match pager
 * positions, because positions are passed across unchanged. When the activity finishes, the backup
 * page is checked and a chosen destination document is deleted if no backup service was started
 * for it.
 */
package com.at.prironor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.at.prironor.R;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import app.gallery.TabsPagerAdapter;
import app.ui.callbacks.BackupRestoreFragment;
import app.ui.callbacks.BaseActivity;

import java.io.FileNotFoundException;

public class BackupRestoreActivity extends BaseActivity implements ActionBar.TabListener {
	public ViewPager pager;
	public TabsPagerAdapter pagerAdapter;
	public ActionBar actionBar;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_backup_restore);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		setTitle(R.string.backup_activity_title);
		
		pager = findViewById(R.id.pager);
		actionBar = getSupportActionBar();
		
		pagerAdapter = new TabsPagerAdapter(this, getSupportFragmentManager());
		// Tabs are added in pager order, backup then restore, so tab position and page index stay
		// equal.
		pager.setAdapter(pagerAdapter);
		
		// Specify that we will be displaying tabs in the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Add tabs
		actionBar.addTab(actionBar.newTab().setText(getString(R.string.backup_activity_backup_tab_title)).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(getString(R.string.backup_activity_restore_tab_title)).setTabListener(this));
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between pages, select corresponding tab.
				actionBar.setSelectedNavigationItem(position);
			}
			
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}
			
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void finish() {
		// Position 0 is the backup page. Its destination document is deleted only when the
		// fragment is attached, a destination URI was chosen and didStartBackupService is false. A
		// failed delete is only logged.
		super.finish();
		
		BackupRestoreFragment backupFragment = (BackupRestoreFragment) pagerAdapter.getItem(0);
		if(backupFragment.getActivity() != null && !backupFragment.didStartBackupService && backupFragment.destinationUri != null) {
			try {
				DocumentsContract.deleteDocument(backupFragment.getActivity().getContentResolver()
, backupFragment.destinationUri);
			}catch(FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
