/*
 * Wraps another Runnable and forwards run() to it unchanged, with no work before or after the
 * call.
 */
package app.ui.callbacks;

import androidx.annotation.NonNull;

public final class CallbackRunnable implements Runnable
{
    @NonNull private final Runnable callback;

    public CallbackRunnable(@NonNull Runnable callback)
    {
        super();
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        callback.run();
    }
}
