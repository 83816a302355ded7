package app.ui.callbacks;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.at.prironor.activity.AvailablePluginsActivity;
import com.at.prironor.model.entity.PluginInfos;

/**
 * Opens the plugin's store page, keyed by its package name.
 */
public final class PluginStoreClickListener implements DialogInterface.OnClickListener
{
    @NonNull private final AvailablePluginsActivity activity;
    @NonNull private final PluginInfos pluginInfos;

    public PluginStoreClickListener(@NonNull AvailablePluginsActivity activity, @NonNull PluginInfos pluginInfos)
    {
        super();
        this.activity = activity;
        this.pluginInfos = pluginInfos;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        try
        {
            // The market: scheme is tried first; the https page is used only if
            // ActivityNotFoundException reports that nothing handles it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pluginInfos.getPackageName())));
        }
        catch (ActivityNotFoundException e)
        {
            // No store app installed: open the store page in a browser
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pluginInfos.getPackageName())));
        }
    }
}
