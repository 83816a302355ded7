/*
 * Returns the restore fragment to its starting state when clicked. It shows the default container,
 * clears the chosen file text and hides the progress and finished containers.
 */
package app.ui.callbacks;

import android.view.View;

public final class ResetClickListener implements View.OnClickListener {
    public final RestoreFragment host;

    public final void onClick(View view) {
        RestoreFragment restoreFragment = this.host;
        restoreFragment.defaultContainer.setVisibility(View.VISIBLE);
        restoreFragment.chooseFileEditText.setText("");
        restoreFragment.progressBarContainer.setVisibility(View.GONE);
        restoreFragment.restoreFinishedContainer.setVisibility(View.GONE);
    }

    public ResetClickListener(RestoreFragment restoreFragment) {
        this.host = restoreFragment;
    }
}
