/*
 * Works out the keyboard height from the window insets and tells the activity when that height
 * changes. The insets are then passed on to the decor view's default handling.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final BaseActivity fragment;

    public WindowInsetsListener(BaseActivity activity) {
        fragment = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        final var act = fragment;
        int imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        int navHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        // keyboard height above the navigation bar
        int newCount = Math.max(0, imeHeight - navHeight);
        // Insets are dispatched repeatedly, so onScreenChanged is called only when the height
        // actually changes.
        if( act.pendingCount != newCount){
            act.pendingCount = newCount;
            act.onScreenChanged(newCount);
        }
        // spread window to status bar & navigation bars positions
        return ViewCompat.onApplyWindowInsets(act.getWindow().getDecorView(), insets);
    }
}
