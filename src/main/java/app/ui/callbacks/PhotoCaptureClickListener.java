package app.ui.callbacks;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import b.v.d.j;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

import app.map.tile.AppUtils;

import java.io.File;

/**
 * Starts photo capture into tmpPhotoFile and removes any leftover file first.
 */
public final class PhotoCaptureClickListener implements View.OnClickListener {
    public final SignInUpActivity activity;

    public PhotoCaptureClickListener(SignInUpActivity signInUpActivity) {
        this.activity = signInUpActivity;
    }

    @Override
    public final void onClick(View view) {
        SignInUpActivity activity = this.activity;
        int requestNone = SignInUpActivity.REQUEST_NONE;
        j.f(activity, "this$0");
        File file = activity.tmpPhotoFile;
        // tmpPhotoFile must be set before this listener fires. When it is null, each branch ends
        // by throwing.
        if (file == null) {
            j.m("tmpPhotoFile");
            throw null;
        } else if (file.exists()) {
            File existingFile = activity.tmpPhotoFile;
            if (existingFile == null) {
                j.m("tmpPhotoFile");
                throw null;
            } else if (!existingFile.delete()) {
                Log.e(SignInUpActivity.class.getName(), "Unable to delete photo");
            }
        }
        File photoFile = activity.tmpPhotoFile;
        if (photoFile != null) {
            Intent takePictureIntent = AppUtils.createShareChooser(activity, photoFile);
            // A null intent ends with a long toast and nothing is launched.
            if (takePictureIntent == null) {
                Toast.makeText(activity, R.string.main_activity_marker_attributes_edition_dialog_no_photo_intent_found, 1).show();
                return;
            }
            activity.photoCaptureLauncher.a(takePictureIntent, null);
            return;
        }
        j.m("tmpPhotoFile");
        throw null;
    }
}
