/*
 * Fetches a JSON array of server messages from the URL in the "SERVER_MESSAGES_URL" preference,
 * which falls back to a built-in default, and shows a notification for each entry that passes the
 * filters. An entry is skipped when it is not live, names another application id, has an id the
 * user already dismissed, or lies outside its version range. Text is taken in French when the
 * current language is "fr" and in English otherwise. A JSONException inside one entry skips only
 * that entry. A failed fetch or a parse error in the array ends the run.
 */
package app.cache.tile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import app.dismissed.DismissedMessageStore;
import app.enums.EnumLookups;
import shared.utils.CommonUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageChecker implements Runnable {

    public final Context context;

    public MessageChecker(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String packageName = context.getApplicationContext().getPackageName();
        int versionCode;
        try {
            // If the package lookup fails, versionCode becomes -1, and the version filters below
            // are then not applied.
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = -1;
        }

        try {
            JSONArray jsonArray = CommonUtils.fetchJsonArray(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("SERVER_MESSAGES_URL", "https://www.app-server.example/messages/messages.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataJson = jsonArray.getJSONObject(i);
                try {
                    String applicationId = dataJson.getString("application");
                    // A missing bound becomes -1, which means that side is unbounded.
                    int minVersionCode = dataJson.has("min-version-code") ? dataJson.getInt("min-version-code") : -1;
                    int maxVersionCode = dataJson.has("max-version-code") ? dataJson.getInt("max-version-code") : -1;
                    int id = dataJson.getInt("id");
                    boolean live = dataJson.getBoolean("live");

                    if (!live) {
                        continue;
                    }
                    if (!applicationId.equals(context.getApplicationContext().getPackageName())) {
                        continue;
                    }
                    // The dismissed ids are read again for every entry.
                    if (DismissedMessageStore.getDismissedMessageIds(context).contains(id)) {
                        continue;
                    }
                    if (versionCode != -1) {
                        // For example, with versionCode 50, min 40 and max 45, the check below
                        // skips the entry because 45 < 50.
                        if (minVersionCode != -1 && minVersionCode > versionCode) {
                            continue;
                        }
                        if (maxVersionCode != -1 && maxVersionCode < versionCode) {
                            continue;
                        }
                    }

                    // "icon-type" is required, since getString throws for a missing key. An
                    // unrecognised value keeps the default 1.
                    String iconTypeString = dataJson.getString("icon-type");
                    int iconType = 1;
                    try {
                        iconType = EnumLookups.parseServerMessageIconType(iconTypeString);
                    } catch (IllegalArgumentException e) {
                    }
                    String language = "en";
                    if (CommonUtils.currentLanguage().equals("fr")) {
                        language = "fr";
                    }

                    // Each of the four objects must have the chosen language key, or the entry is
                    // skipped.
                    String notificationTitle = dataJson.getJSONObject("notification-title").getString(language);
                    String notificationMessage = dataJson.getJSONObject("notification-message").getString(language);
                    String activityTitle = dataJson.getJSONObject("activity-title").getString(language);
                    String activityMessage = dataJson.getJSONObject("activity-message").getString(language);

                    CommonUtils.showServerMessageNotification(context, id, notificationTitle, notificationMessage, activityTitle, activityMessage, iconType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
