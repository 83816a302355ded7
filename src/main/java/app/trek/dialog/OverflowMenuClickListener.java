package app.trek.dialog;

import android.view.View;

import com.at.prironor.R;

public final class OverflowMenuClickListener implements View.OnClickListener
{
    public final MapSourceAdapter owner;
    public final int position;

    public OverflowMenuClickListener(final MapSourceAdapter owner, final int position) {
        this.owner = owner;
        this.position = position;
    }

    /**
     * Builds a fresh popup on every click, anchored to the clicked view.
     */
    @Override
    public final void onClick(final View view) {
        final MapSourceAdapter owner = this.owner;
        final int position = this.position;
        final e.b.f.s0 popupMenu = new e.b.f.s0(view.getContext(), view);
        popupMenu.a(R.menu.maps_activity_handle_map_menu);
        // The item listener is bound to the row position fixed when this listener was created.
        popupMenu.e = new MenuItemClickListener(owner, position);
        // The menu is shown through a separate popup helper built on the popup's menu
        final e.b.e.i.l menuHelper = new e.b.e.i.l(view.getContext(), popupMenu.b, view);
        menuHelper.d(true);
        menuHelper.f();
    }
}
