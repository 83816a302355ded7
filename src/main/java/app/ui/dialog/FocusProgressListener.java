/*
 * Whenever the opacity text field gains or loses focus, rewrites it with the seek bar's progress
 * formatted to one decimal place.
 */
package app.ui.dialog;

import android.view.View;

import shared.utils.CommonUtils;

public final class FocusProgressListener
        implements
        View.OnFocusChangeListener
{
    private final OpacityDialog fragment;

    public FocusProgressListener(OpacityDialog fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        // The watcher is detached during setText so this programmatic change is not handled as
        // user input, then it is reattached.
        fragment.opacityEditText.removeTextChangedListener(fragment.textWatcher);
        fragment.opacityEditText.setText(CommonUtils.formatDecimal(fragment.opacitySeekBar.getProgress(),1));
        fragment.opacityEditText.addTextChangedListener(fragment.textWatcher);
    }
}
