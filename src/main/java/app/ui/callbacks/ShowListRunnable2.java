package app.ui.callbacks;

import java.util.ArrayList;

public final class ShowListRunnable2 implements Runnable
{
    public final MapSourcesFragment3 owner;
    public final ArrayList items;

    public ShowListRunnable2(MapSourcesFragment3 owner, ArrayList items)
    {
        this.owner = owner;
        this.items = items;
    }

    @Override // Runnable
    public final void run()
    {
        // The list update is not run here; it is passed to e.b0.s.N together with 50.
        shared.utils.CommonUtils.postDelayed2(50, new ListUpdateRunnable(owner, items));
    }
}
