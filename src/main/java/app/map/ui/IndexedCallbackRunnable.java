package app.map.ui;

import app.prironor.api.ResultCallback;

/**
 * Reports a stored zero-based index to a ResultCallback as a one-based number, so index 0 arrives
 * as 1.
 */
public final class IndexedCallbackRunnable implements Runnable {
    public final ResultCallback listener;
    public final int index;
    public IndexedCallbackRunnable(ResultCallback listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    @Override
    public final void run() {
        ResultCallback listener = this.listener;
        int index = this.index;
        // A null listener makes the task a no-op instead of throwing.
        if (listener != null) {
            listener.onResult(index + 1);
        }
    }
}
