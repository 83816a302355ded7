/*
 * Handles the result of a photo request. It loads a bitmap through AppUtils.loadPhotoBitmap from
 * the returned Intent or the activity's temporary photo file, and shows it in the footer avatar
 * view.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.at.prironor.activity.SignInUpActivity;

import java.io.File;

import app.map.tile.AppUtils;

public final class SignInPhotoResultCallback implements ActivityResultCallback<ActivityResult> {
    public final SignInUpActivity activity;

    public SignInPhotoResultCallback(SignInUpActivity signInActivity) {
        this.activity = signInActivity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        SignInUpActivity ac = this.activity;
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        // A null result Intent is ignored unless the result code reports success, as a camera
        // capture into the temporary file returns no Intent.
        if (data != null || resultCode == Activity.RESULT_OK) {
            // The temporary file is read when the result arrives, so the activity must have set it
            // before the request was launched.
            File photoFile = ac.tmpPhotoFile;
            // The result code, file and Intent all go to loadPhotoBitmap, which decides which
            // source to use; a null return means nothing could be loaded.
            Bitmap bitmap = AppUtils.loadPhotoBitmap(ac, resultCode, photoFile, data);
            if (bitmap != null) {
                ac.getUi().footerSection.avatarView.setImageBitmap(bitmap);
                // The border is removed only when a photo was loaded, so a failed load keeps the
                // avatar as it was.
                ac.getUi().footerSection.avatarView.setBorderWidth(0);
            }
        }
    }
}
