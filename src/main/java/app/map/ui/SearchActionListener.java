/*
 * Starts a search when the keyboard's search action is pressed and reports it as handled; any
 * other action returns false so its default handling still applies.
 */
package app.map.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final SearchDelegate host;

    public SearchActionListener(SearchDelegate host) {
        this.host = host;
    }

    @Override public final boolean onEditorAction(TextView textView, int actionId,
                                   KeyEvent keyEvent) {
        SearchDelegate receiver = this.host;
        boolean handled;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            receiver.runSearch();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
