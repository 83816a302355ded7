/*
 * Deferred task that asks the did-you-know dialog to show itself, if allowed, using the stored
 * context and fragment manager.
 */
package app.ui.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

public final class ShowDialogRunnable
        implements Runnable
{
    private final DidYouKnowDialog fragment;
    private final Context          context;
    private final FragmentManager  fragmentManager;

    public ShowDialogRunnable(DidYouKnowDialog argFragment,
                              Context          argContext,
                              FragmentManager  argFragmentManager)
    {
        this.fragment        = argFragment;
        this.context         = argContext;
        this.fragmentManager = argFragmentManager;
    }


    @Override
    public final void run()
    {
        // An IllegalStateException from showIfAllowed is dropped, so the dialog simply isn't shown
        // instead of crashing the posted task.
        try { fragment.showIfAllowed(context,fragmentManager); }
        catch (IllegalStateException badIdea) { }
    }
}
