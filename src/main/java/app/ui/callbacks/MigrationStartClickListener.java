package app.ui.callbacks;

import android.Manifest;
import android.view.View;

import com.at.prironor.activity.MigrationAssistantActivity;

/**
 * Listener for the migration assistant's main button. On the welcome screen it starts the
 * import once the write permission is held, requesting it otherwise; on the final screen it
 * closes the activity.
 */
public final class MigrationStartClickListener implements View.OnClickListener {

    public final MigrationAssistantActivity activity;

    public MigrationStartClickListener(MigrationAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // screenState 0 is the welcome screen and 1 the final screen. Clicks in any other state do
        // nothing.
        switch (activity.screenState) {
            case 0:
                // Check that we already have the right to do the migration import
                if (shared.utils.CommonUtils.checkAndRequestPermissions(
                        activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0
                )) {
                    // Migrate data
                    activity.startImport();
                }
                break;
            case 1:
                // Close activity
                activity.finish();
                break;
            default:
                break;
        }
    }
}
