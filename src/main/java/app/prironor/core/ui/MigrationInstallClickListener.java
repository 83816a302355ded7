/*
 * On click, opens the market link for the package id; if no app handles that scheme, the web
 * address of the same listing is opened instead.
 */
package app.prironor.core.ui;

import android.content.ActivityNotFoundException;
import android.view.View;

import com.at.prironor.activity.MigrationRequiredActivity;

import app.map.tile.AppUtils;

/**
 * Opens the store listing of the new app, or the same listing as a web page when no store app
 * handles market links.
 */
public final class MigrationInstallClickListener implements View.OnClickListener {
    public final MigrationRequiredActivity activity;

    public MigrationInstallClickListener(MigrationRequiredActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The intent comes from AppUtils.createViewIntent; startActivity throws
            // ActivityNotFoundException when nothing can open it.
            activity.startActivity(AppUtils.createViewIntent("market://details?id=com.at.prironor.free"));
        } catch (ActivityNotFoundException e) {
            // Fallback that runs only after that exception.
            activity.startActivity(AppUtils.createViewIntent("https://play.google.com/store/apps/details?id=com.at.prironor.free"));
        }
    }
}
