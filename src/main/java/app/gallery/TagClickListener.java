/*
 * Forwards a click on a row view to the owning adapter's listener as onRowLongClicked, using the
 * view's Integer tag as the position.
 */
package app.gallery;

import android.view.View;

public final class TagClickListener implements View.OnClickListener {
    public final IconButtonCheckBoxListAdapter owner;

    public TagClickListener(IconButtonCheckBoxListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        int position = (Integer) v.getTag();
        this.owner.listener.onRowLongClicked(position);
    }
}
