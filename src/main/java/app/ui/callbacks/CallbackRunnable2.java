/*
 * Wraps a Runnable so that running this object runs the wrapped callback once, unchanged.
 */
package app.ui.callbacks;

public final class CallbackRunnable2 implements Runnable {
    public final Runnable callback;

    public CallbackRunnable2(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.run();
    }
}
