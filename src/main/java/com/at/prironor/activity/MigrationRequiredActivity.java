/*
 * Shows a screen with an install button and three radio buttons, each given a click listener built
 * with this activity; errorTextView and installButton are public so code holding the activity can
 * reach them.
 */
package com.at.prironor.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.at.prironor.R;

import app.ui.callbacks.BaseActivity;
import app.prironor.core.ui.MigrationInstallClickListener;
import app.ui.callbacks.MigrationRadioClickListener;
import app.ui.callbacks.MigrationRadioOneClickListener;
import app.ui.callbacks.MigrationRadioTwoClickListener;

public class MigrationRequiredActivity extends BaseActivity {

    public TextView errorTextView;
    public Button installButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration_required);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        installButton = this.findViewById(R.id.installNewVersionButton);
        errorTextView = this.findViewById(R.id.errorTextView);

        // Each listener receives this activity, and the three radio buttons get different listener
        // classes.
        installButton.setOnClickListener(new MigrationInstallClickListener(this));
        this.findViewById(R.id.radioButton1).setOnClickListener(new MigrationRadioOneClickListener(this));
        this.findViewById(R.id.radioButton2).setOnClickListener(new MigrationRadioTwoClickListener(this));
        this.findViewById(R.id.radioButton3).setOnClickListener(new MigrationRadioClickListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, closes this screen instead of navigating
        // to a parent.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
