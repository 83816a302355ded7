/*
 * Starts a photo capture into the sign-in/up screen's temporary photo file. It deletes any
 * existing file first, then builds an intent for the file with AppUtils.createShareChooser and
 * launches it through the activity's photo launcher. If createShareChooser returns null, it shows
 * a long toast instead. tmpPhotoFile must be set before any click, because every read of it throws
 * UninitializedPropertyAccessException when it is null.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;


import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

import app.map.tile.AppUtils;

import java.io.File;

public final class PhotoCaptureClickListener implements View.OnClickListener {
    public final SignInUpActivity activity;

    public PhotoCaptureClickListener(SignInUpActivity signInUpActivity) {
        this.activity = signInUpActivity;
    }

    @Override
    public final void onClick(View view) {
        SignInUpActivity activity = this.activity;
        File file = activity.tmpPhotoFile;
        if (file == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("tmpPhotoFile");
            throw null;
        } else if (file.exists()) {
            File existingFile = activity.tmpPhotoFile;
            if (existingFile == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("tmpPhotoFile");
                throw null;
            } else if (!existingFile.delete()) {
                Log.e(SignInUpActivity.class.getName(), "Unable to delete photo");
            }
        }
        File photoFile = activity.tmpPhotoFile;
        if (photoFile != null) {
            Intent takePictureIntent = AppUtils.createShareChooser(activity, photoFile);
            if (takePictureIntent == null) {
                Toast.makeText(activity, R.string.main_activity_marker_attributes_edition_dialog_no_photo_intent_found, Toast.LENGTH_LONG).show();
                return;
            }
            // The null options argument launches without ActivityOptionsCompat. The photo is then
            // handled by whatever callback the launcher was registered with.
            activity.getPhotoLauncher().launch(takePictureIntent, null);
            return;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("tmpPhotoFile");
        throw null;
    }
}
