/*
 * Runs an action once, just before the view's next draw. The listener removes itself on its first
 * call, the done flag stops a repeat, and returning true lets that draw go ahead.
 */
package app.predraw;

import android.view.View;
import android.view.ViewTreeObserver;

public class PreDrawRunner implements ViewTreeObserver.OnPreDrawListener {
    public final View view;
    public final Runnable action;
    public boolean done;

    public PreDrawRunner(View view, Runnable action) {
        this.view = view;
        this.action = action;
        done = false;
    }

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        if (!done) action.run();
        done = true;
        return true;
    }
}
