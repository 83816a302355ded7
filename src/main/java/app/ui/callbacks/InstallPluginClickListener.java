package app.ui.callbacks;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.at.prironor.model.entity.PluginInfos;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public final class InstallPluginClickListener implements DialogInterface.OnClickListener {
    public final PluginsAvailableFragment host;
    public final PluginInfos pluginInfos;

    public InstallPluginClickListener(PluginsAvailableFragment host, PluginInfos pluginInfos) {
        this.host = host;
        this.pluginInfos = pluginInfos;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Fragment host = this.host;
        PluginInfos pluginInfos = this.pluginInfos;
        // The host fragment must be non-null, or this throws a NullPointerException before any
        // intent is built.
        Objects.requireNonNull(host);
        Intent intent;
        try {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + pluginInfos.getPackageName()));
            host.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app installed: fall back to the web page
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + pluginInfos.getPackageName()));
            // An ActivityNotFoundException from this second launch is not caught and leaves
            // onClick.
            host.startActivity(intent);
        }
    }
}
