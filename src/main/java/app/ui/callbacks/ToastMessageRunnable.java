/*
 * Wraps one long toast of a fixed message string so it can go wherever a Runnable is expected.
 * run() must be called on a thread that can show toasts, normally the UI thread.
 */
package app.ui.callbacks;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.at.prironor.activity.UserRoutesManagementActivity;

public final class ToastMessageRunnable implements Runnable
{
    @NonNull private final UserRoutesManagementActivity activity;
    @NonNull private final String message;

    public ToastMessageRunnable(@NonNull UserRoutesManagementActivity activity, @NonNull String message)
    {
        super();
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run()
    {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
