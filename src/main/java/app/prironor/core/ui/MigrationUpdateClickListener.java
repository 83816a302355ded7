/*
 * On click, tries the market link for the package id first and falls back to the store's web
 * address for the same listing.
 */
package app.prironor.core.ui;

import android.content.ActivityNotFoundException;
import android.view.View;

import com.at.prironor.activity.MigrationAssistantActivity;

import app.map.tile.AppUtils;

/**
 * Opens the store listing of the pro app, to update it, or the same listing as a web page when no store app
 * handles market links.
 */
public final class MigrationUpdateClickListener implements View.OnClickListener {
    public final MigrationAssistantActivity activity;

    public MigrationUpdateClickListener(MigrationAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            // startActivity throws ActivityNotFoundException when no installed app resolves the
            // market scheme.
            activity.startActivity(AppUtils.createViewIntent("market://details?id=com.at.prironor.pro"));
        } catch (ActivityNotFoundException e) {
            // Reached only through that exception, so a working store app never opens the web
            // page.
            activity.startActivity(AppUtils.createViewIntent("https://play.google.com/store/apps/details?id=com.at.prironor.pro"));
        }
    }
}
