/*
 * Shared stateless Runnable whose run does nothing, for places that need a callback but no action.
 */
package app.ui.callbacks;

public final class MainActivityNoopRunnable implements Runnable {
    public static final MainActivityNoopRunnable INSTANCE = new MainActivityNoopRunnable();

    @Override
    public final void run() {
        // no-op
    }
}
