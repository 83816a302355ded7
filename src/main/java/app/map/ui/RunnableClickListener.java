/*
 * A click listener that runs its Runnable when one was given and ignores the clicked view.
 */
package app.map.ui;

import android.view.View;

/**
 * A View.OnClickListener that runs an optional Runnable on click.
 */
public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable action;

    public RunnableClickListener(Runnable runnable) {
        this.action = runnable;
    }

    @Override
    public final void onClick(View view) {
        Runnable runnable = this.action;
        // A null action makes the click do nothing instead of throwing.
        if (runnable != null) {
            runnable.run();
        }
    }
}
