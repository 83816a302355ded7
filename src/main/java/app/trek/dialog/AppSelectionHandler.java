/*
 * Forwards a share intent chosen in the app list to the dialog's callback, when one was given. It
 * then dismisses the dialog either way, so a null callback still closes it.
 */
package app.trek.dialog;

import android.content.Intent;

public final class AppSelectionHandler implements AppListAdapter.OnAppSelectedListener {
    public final ShareTrekDialog host;
    public final ShareTrekDialog.ShareCallback listener;

    public AppSelectionHandler(ShareTrekDialog host, ShareTrekDialog.ShareCallback listener) {
        super();
        this.host = host;
        this.listener = listener;
    }

    @Override
    public final void onAppSelected(Intent intent) {
        ShareTrekDialog dialog = host;
        ShareTrekDialog.ShareCallback callback = this.listener;
        if (callback != null) {
            callback.onShareIntentChosen(dialog, intent);
        }

        dialog.dismiss();
    }

}
