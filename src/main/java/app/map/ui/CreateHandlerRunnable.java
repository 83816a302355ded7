/*
 * Creates the search delegate's Handler on whichever thread runs this task.
 */
package app.map.ui;

import android.os.Handler;

import java.util.Objects;

public final class CreateHandlerRunnable implements Runnable {
    public final /* synthetic */ SearchDelegate owner;

    public /* synthetic */ CreateHandlerRunnable(SearchDelegate searchDelegate) {
        this.owner = searchDelegate;
    }

    public final void run() {
        SearchDelegate searchDelegate = this.owner;
        Objects.requireNonNull(searchDelegate);
        // new Handler() binds to the current thread's Looper and throws on a thread that has none,
        // so this must run on a looper thread.
        searchDelegate.handler = new Handler();
    }
}
