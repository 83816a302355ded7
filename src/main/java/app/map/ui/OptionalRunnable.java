/*
 * A Runnable wrapper that runs the given runnable when one was supplied and does nothing when it
 * is null.
 */
package app.map.ui;

public final class OptionalRunnable implements Runnable {
    public final Runnable runnable;

    public OptionalRunnable(Runnable runnable2) {
        this.runnable = runnable2;
    }

    @Override
    public final void run() {
        Runnable runnable2 = this.runnable;
        if (runnable2 != null) {
            runnable2.run();
        }
    }
}
