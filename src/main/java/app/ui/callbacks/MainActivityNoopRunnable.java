package app.ui.callbacks;

import com.at.prironor.activity.MainActivity2;

/**
 * A shared, stateless instance for callers that need a Runnable that does nothing.
 */
public final class MainActivityNoopRunnable implements Runnable {
    public static final MainActivityNoopRunnable INSTANCE = new MainActivityNoopRunnable();

    @Override
    public final void run() {
        int i = MainActivity2.RESULT_MUST_RELOAD_MAPS;
        // no-op
    }
}
