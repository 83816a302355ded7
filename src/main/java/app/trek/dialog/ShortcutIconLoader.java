/*
 * Picks a bitmap for a share-target intent. It uses bundled drawables for a few fixed custom
 * actions, an icon stored by PluginRepository for the plugin share action, two bundled icons for
 * particular map URIs, and otherwise the target package's application icon. Any bitmap found is
 * scaled to a 24 dp square and handed to ThumbnailImageSetter on the UI thread through the
 * adapter's activity. When none is found, the holder is left untouched.
 */
package app.trek.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.at.prironor.R;

import app.mapdb.PluginRepository;

// Loads the icon of a share target in the background and shows it in the holder
public final class ShortcutIconLoader implements Runnable {
    public final AppListAdapter host;
    public final Intent intent;
    public final AppListAdapter.AppViewHolder holder;
    
    public ShortcutIconLoader(AppListAdapter host, Intent intent, AppListAdapter.AppViewHolder holder) {
        this.host = host;
        this.intent = intent;
        this.holder = holder;
    }

    @Override
    public final void run() {
        final AppListAdapter host = this.host;
        final Intent intent = this.intent;
        final AppListAdapter.AppViewHolder holder = this.holder;
        final Context context = host.activity;
        Bitmap bitmap;
        // Intents with no explicit package get no icon, even when they carry one of the custom
        // actions handled below.
        if (intent != null && intent.getPackage() != null) {
            final String packageName = intent.getPackage();
            // The action checks come first, so an intent with one of these actions never falls
            // through to the package icon lookup.
            if (intent.getAction() != null && intent.getAction().equals("com.at.prironor.SAF_SAVE_AS")) {
                bitmap = shared.utils.CommonUtils.drawableToBitmap(shared.utils.CommonUtils.getDrawableCompat(context, R.drawable.ic_save_dark));
            } else if (intent.getAction() != null && intent.getAction().equals("com.at.prironor.PUBLISH_TO_PRIRONOR")) {
                bitmap = shared.utils.CommonUtils.drawableToBitmap(shared.utils.CommonUtils.getDrawableCompat(context, R.drawable.ic_routes_dark));
            } else if (intent.getAction() != null && intent.getAction().equals("com.at.prironor.PUBLISH_TO_IGN_RANDO")) {
                bitmap = shared.utils.CommonUtils.drawableToBitmap(shared.utils.CommonUtils.getDrawableCompat(context, R.drawable.ic_logo_ign_rando));
            } else if (intent.getAction() != null && intent.getAction().equals("com.at.prironor.SHARE_TREK")) {
                // Expected content: { name, icon bytes }
                final Object[] target = PluginRepository.getInstance(context).getPickTrekMenuItem(packageName);
                // Anything other than a two-element array holding a String and a byte[] leaves no
                // icon. Bytes that BitmapFactory cannot decode also give null.
                if (target != null && target.length == 2 && target[0] instanceof String && target[1] instanceof byte[]) {
                    final byte[] iconBytes = (byte[]) target[1];
                    bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                } else {
                    bitmap = null;
                }
            } else {
                // Only the remaining intents look at their data URI. Without data, uri stays null
                // and the package icon is used.
                String uri = null;
                if (intent.getData() != null) {
                    uri = intent.getData().toString();
                }
                // Both special icons need the package to match and the URI to start with the given
                // prefix. Any other URI for that package falls back to the package icon.
                if (uri != null && packageName.equals("com.google.android.apps.maps") && uri.startsWith("google.streetview")) {
                    bitmap = shared.utils.CommonUtils.drawableToBitmap(shared.utils.CommonUtils.getDrawableCompat(context, R.drawable.google_street_view_icon));
                } else if (uri != null && packageName.equals("com.google.android.apps.maps") && uri.startsWith("google.navigation")) {
                    bitmap = shared.utils.CommonUtils.drawableToBitmap(shared.utils.CommonUtils.getDrawableCompat(context, R.drawable.google_navigation_icon));
                } else {
                    // A package that is not installed throws NameNotFoundException, which is
                    // printed and leaves no icon.
                    try {
                        bitmap = shared.utils.CommonUtils.drawableToBitmap(context.getPackageManager().getApplicationIcon(packageName));
                    } catch (PackageManager.NameNotFoundException ex) {
                        ex.printStackTrace();
                        bitmap = null;
                    }
                }
            }
        } else {
            bitmap = null;
        }
        if (bitmap != null) {
            // Width and height come from the same CommonUtils.dpToPx call with 24, so the icon is
            // square. False turns off filtering.
            final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, shared.utils.CommonUtils.dpToPx(host.activity, 24), shared.utils.CommonUtils.dpToPx(host.activity, 24), false);
            // Only the scaled bitmap is posted; the view itself is changed inside
            // ThumbnailImageSetter on the UI thread.
            host.activity.runOnUiThread(new ThumbnailImageSetter(holder, scaled));
        }
    }
}
