package app.ui.callbacks;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.at.prironor.activity.MainActivity2;

import java.io.File;

public final class TrekFileResultListener implements e.a.e.b_2
{
    @NonNull private final MainActivity2 activity;

    public TrekFileResultListener(@NonNull MainActivity2 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void a(Object result_)
    {
        MainActivity2 activity = this.activity;
        e.a.e.a result = (e.a.e.a)result_;

        // Only result code 2 is handled; any other code is ignored.
        if (result.i == 2)
        {
            Intent resultIntent = result.j;

            Object trekFileObject = resultIntent == null ? null : resultIntent.getSerializableExtra("EXTRA_TREK_FILE");
            // A missing intent, a missing extra or a value that is not a File all give null, and
            // then nothing is opened.
            File trekFile = (trekFileObject instanceof File) ? (File)trekFileObject : null;

            if (trekFile != null)
                activity.openTrekFile(trekFile);
        }
    }
}
