/*
 * Refreshes the API access token. If the refresh token has expired, it signs out and posts
 * SignOutRunnable to the UI thread. Other API errors are only logged.
 */
package app.ui.callbacks;

import com.at.prironor.activity.MainActivity2;

import app.prironor.api.PrironorApi;

public final class RefreshTokenRunnable implements Runnable {
    public final MainActivity2 activity;

    public RefreshTokenRunnable(MainActivity2 mainActivity2) {
        this.activity = mainActivity2;
    }

    @Override
    public final void run() {
        MainActivity2 act = this.activity;
        try {
            PrironorApi.refreshAccessToken(act);
        } catch (PrironorApi.ApiException e) {
            if (e.errorCode == PrironorApi.ErrorCode.EXPIRED_REFRESH_TOKEN) {
                // The sign-out call returns before the UI step is posted.
                PrironorApi.signOut(act, false, false);
                act.runOnUiThread(new SignOutRunnable(act));
            } else {
                e.printStackTrace();
            }
        }
    }
}
