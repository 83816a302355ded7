package com.at.prironor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.at.prironor.R;

import e.b.a.z;
import e.p.a.o0;

import app.gallery.TabsPagerAdapter;
import app.ui.callbacks.BackupRestoreFragment;
import app.core.main.screens.ToolbarActivity;

import java.io.FileNotFoundException;

/**
 * Two-tab backup/restore screen. Tabs and pager pages are kept in sync in both directions.
 */
public class BackupRestoreActivity extends ToolbarActivity implements e.b.a.a.d_2 {
	public ViewPager pager;
	public TabsPagerAdapter pagerAdapter;
	public e.b.a.a actionBar;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_backup_restore);
		if(o0() != null) {
			o0().q(true);
		}
		
		setTitle(R.string.backup_activity_title);
		
		pager = findViewById(R.id.pager);
		actionBar = o0();
		
		pagerAdapter = new TabsPagerAdapter(this, i0());
		pager.setAdapter(pagerAdapter);
		
		// Specify that we will be displaying tabs in the action bar.
		actionBar.v(2);
		
		// Add tabs
		actionBar.a(actionBar.i().h(getString(R.string.backup_activity_backup_tab_title)).g(this));
		// Tabs are added in page order, so tab index 0 is the backup page and index 1 is the
		// restore page.
		actionBar.a(actionBar.i().h(getString(R.string.backup_activity_restore_tab_title)).g(this));
		
		pager.setOnPageChangeListener(new ViewPager.i() {
			@Override
			public void s(int position) {
				// When swiping between pages, select corresponding tab.
				actionBar.w(position);
			}
			
			@Override
			public void g(int i, float v, int i1) {
			}
			
			@Override
			public void k(int i) {
			}
		});
	}
	
	@Override
	public void P(e.b.a.a.c tab, o0 ft) {
		// Selecting a tab shows the page at the same index.
		pager.setCurrentItem(((z.e_2) tab).c);
	}
	
	@Override
	public void I(e.b.a.a.c tab, o0 ft) {
	}
	
	@Override
	public void t(e.b.a.a.c tab, o0 ft) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Leaving the screen after a destination was picked but before the backup service started
	 * deletes that document, so no unused file is left behind.
	 */
	@Override
	public void finish() {
		super.finish();
		
		BackupRestoreFragment backupFragment = (BackupRestoreFragment) pagerAdapter.k(0);
		if(backupFragment.v0() != null && !backupFragment.didStartBackupService && backupFragment.destinationUri != null) {
			try {
				DocumentsContract.deleteDocument(backupFragment.v0().getContentResolver(), backupFragment.destinationUri);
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
