/*
 * Runnable that completes the held ResultCallback with null, so a caller can be answered without a
 * value.
 */
package app.map.ui;

import app.prironor.api.ResultCallback;

public final class NullCallbackTask implements Runnable {
    public final ResultCallback callback;

    public NullCallbackTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onResult(null);
    }
}
