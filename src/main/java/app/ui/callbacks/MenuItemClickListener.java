/*
 * Sends popup menu selections to the activity's onOptionsItemSelected handler. Returning false
 * reports the item as not consumed, whatever that handler returned.
 */
package app.ui.callbacks;

import android.view.MenuItem;

import com.at.prironor.activity.MainActivity2;

public final class MenuItemClickListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    public final MainActivity2 activity;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        activity.onOptionsItemSelected(item);
        return false;
    }

    public MenuItemClickListener(MainActivity2 activity) {
        super();
        this.activity = activity;
    }
}
