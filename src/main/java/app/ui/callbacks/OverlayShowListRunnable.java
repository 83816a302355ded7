/*
 * Hands a loaded overlay source list on for display. run passes the owner fragment and the items
 * to a ListUpdateRunnable, which it schedules through CommonUtils.postDelayed2.
 */
package app.ui.callbacks;

import java.util.ArrayList;

public final class OverlayShowListRunnable implements Runnable
{
    public final OverlayMapSourcesFragment owner;
    /**
     * A raw ArrayList that is passed unchanged to ListUpdateRunnable.
     */
    public final ArrayList items;

    public OverlayShowListRunnable(OverlayMapSourcesFragment owner, ArrayList items)
    {
        this.owner = owner;
        this.items = items;
    }

    @Override // Runnable
    public final void run()
    {
        // The list update is not run here; it is passed to CommonUtils.postDelayed2
        // together with 50.
        shared.utils.CommonUtils.postDelayed2(50, new ListUpdateRunnable(owner, items));
    }
}
