/*
 * Handles the return from an activity that may hand back a trek file. Only result code 2 is acted
 * on. The file is taken from the EXTRA_TREK_FILE serializable extra and passed to the main
 * activity to open.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.at.prironor.activity.MainActivity2;

import java.io.File;

public final class TrekFileResultListener implements ActivityResultCallback<ActivityResult>
{
    @NonNull private final MainActivity2 activity;

    public TrekFileResultListener(@NonNull MainActivity2 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result_)
    {
        MainActivity2 activity = this.activity;
        ActivityResult result = result_;

        if (result.getResultCode() == 2)
        {
            Intent resultIntent = result.getData();

            Object trekFileObject = resultIntent == null ? null : resultIntent.getSerializableExtra("EXTRA_TREK_FILE");
            // The instanceof check treats a missing or non-File extra like no data, so nothing is
            // opened and no ClassCastException is thrown.
            File trekFile = (trekFileObject instanceof File) ? (File)trekFileObject : null;

            if (trekFile != null)
                activity.openTrekFile(trekFile);
        }
    }
}
