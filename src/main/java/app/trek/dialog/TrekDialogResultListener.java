/*
 * Delivers an app chosen in AppListDialogFragment to its parent fragment or activity, then
 * dismisses the dialog.
 */
package app.trek.dialog;

import android.content.Intent;

public final class TrekDialogResultListener implements AppListAdapter.OnAppSelectedListener
{
    public final AppListDialogFragment dialog;
    /**
     * When false, the receiver gets null instead of the remember-choice checkbox state.
     */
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
        // getParentFragment() is tried before getActivity(). The first one that implements
        // OnAppChosenListener receives the choice.
        if (dialog.getParentFragment() instanceof AppListDialogFragment.OnAppChosenListener) {
            onAppChosenListener = ((AppListDialogFragment.OnAppChosenListener)dialog.getParentFragment());
        }
        else if (dialog.getActivity() instanceof AppListDialogFragment.OnAppChosenListener) {
            onAppChosenListener = ((AppListDialogFragment.OnAppChosenListener)dialog.getActivity());
        }
        if (onAppChosenListener != null) {
            onAppChosenListener.onAppChosen(dialog, intent, checked ? dialog.rememberChoiceCheckBox.isChecked() : null);
        }
        // dismiss() runs even when no receiver was found, and in that case the choice is dropped.
        dialog.dismiss();
    }
}
