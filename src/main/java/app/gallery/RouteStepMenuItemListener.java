/*
 * Maps the step popup menu's choices to the adapter listener: edit calls onStepEdited and delete
 * calls onStepSelected, each with the position fixed at construction; other items do nothing.
 */
package app.gallery;

import android.view.MenuItem;

import com.at.prironor.R;

public final class RouteStepMenuItemListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    public final RouteStepsAdapter adapter;
    public final int position;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        RouteStepsAdapter routeStepsAdapter = this.adapter;
        int position = this.position;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_action_edit) {
            routeStepsAdapter.listener.onStepEdited(position);
        } else if (itemId == R.id.menu_action_delete) {
            routeStepsAdapter.listener.onStepSelected(position);
        }
        // Returns false to PopupMenu whichever item was chosen, so the click is reported as not
        // consumed.
        return false;
    }

    public RouteStepMenuItemListener(RouteStepsAdapter routeStepsAdapter, int position) {
        this.adapter = routeStepsAdapter;
        this.position = position;
    }
}
