/*
 * Wraps a Runnable and runs it when run is called; a null callback throws NullPointerException
 * there.
 */
package app.map.ui;

public final class CallbackRunnable implements Runnable {
    public final Runnable callback;
    public CallbackRunnable(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Runnable callback = this.callback;
        callback.run();
    }
}
