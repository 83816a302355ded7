package app.ui.callbacks;

import com.at.prironor.activity.MainActivity2;

import app.prironor.api.PrironorApi;
import app.prironor.api.PrironorApiError;
import app.prironor.api.PrironorApiException;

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
        } catch (PrironorApiException e) {
            // Only an expired refresh token signs out and shows the expired-session UI, posted to
            // the UI thread. Other API errors are just printed.
            if (e.errorCode == PrironorApiError.EXPIRED_REFRESH_TOKEN) {
                PrironorApi.signOut(act, false, false);
                act.runOnUiThread(new ExpiredSessionRunnable(act));
            } else {
                e.printStackTrace();
            }
        }
    }
}
