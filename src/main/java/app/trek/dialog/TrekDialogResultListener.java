package app.trek.dialog;

import android.content.Intent;

public final class TrekDialogResultListener implements AppListAdapter.OnAppSelectedListener
{
    public final AppListDialogFragment dialog;
    public final boolean checked;
    
    public TrekDialogResultListener(AppListDialogFragment dialog, boolean checked) {
        this.dialog = dialog;
        this.checked = checked;
    }

    @Override
    public final void onAppSelected(final Intent intent) {
        final AppListDialogFragment dialog = this.dialog;
        final boolean checked = this.checked;
        AppListDialogFragment.OnAppChosenListener onAppChosenListener = null;
        // P0() is tried before s0(). The first one that implements OnAppChosenListener receives
        // the choice.
        if (dialog.P0() instanceof AppListDialogFragment.OnAppChosenListener) {
            onAppChosenListener = ((AppListDialogFragment.OnAppChosenListener)dialog.P0());
        }
        else if (dialog.s0() instanceof AppListDialogFragment.OnAppChosenListener) {
            onAppChosenListener = ((AppListDialogFragment.OnAppChosenListener)dialog.s0());
        }
        if (onAppChosenListener != null) {
            // When checked is false, null is passed instead of the remember-choice checkbox state.
            onAppChosenListener.onAppChosen(dialog, intent, checked ? dialog.rememberChoiceCheckBox.isChecked() : null);
        }
        // Runs whether or not a listener was found.
        dialog.V1(false, false);
    }
}
