/*
 * Lets the user pick which kind of map source to add, XYZ or WMS, from two buttons, each given a
 * listener built with this activity. The "TYPE" extra sets the mode, and mode 2 swaps in the
 * overlay title. When a child screen returns result code 2 the activity passes that code on and
 * closes, and the up button closes it with a cancelled result.
 */
package com.at.prironor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import com.at.prironor.R;

import app.enums.EnumLookups;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.OpenWmsMapSourceClickListener;
import app.ui.callbacks.XyzMapSourceAddClickListener;

public class AddMapSourceActivity extends BaseActivity {
    /**
     * Stays 1 until onCreate replaces it with the value looked up from the "TYPE" extra.
     */
    public int mapSourceType = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only code 2 is passed on; any other result, cancel included, leaves this chooser open.
        if (resultCode != 0 && resultCode == 2) {
            setResult(2);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_map_source);
        androidx.appcompat.app.ActionBar o0 = getSupportActionBar();
        if (o0 != null) {
            o0.setDisplayHomeAsUpEnabled(true);
        }
        this.mapSourceType = EnumLookups.addMapSourceTypeValueOf(
getIntent().getStringExtra("TYPE"));
        if (mapSourceType == 2) {
            setTitle(R.string.choose_new_map_source_protocol_activity_title_new_overlay_map);
        }
        ((Button) findViewById(R.id.add_xyz_map_source_button)).setOnClickListener(new XyzMapSourceAddClickListener(this));
        ((Button) findViewById(R.id.add_wms_map_source_button)).setOnClickListener(new OpenWmsMapSourceClickListener(this));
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
}
