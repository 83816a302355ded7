/*
 * Receives the result of the profile photo launch for UserProfileEditionActivity. It decodes the
 * photo with AppUtils.loadPhotoBitmap from the activity's temporary photo file and the returned
 * Intent, then shows the photo in the avatar image view. The activity's tmpPhotoFile and ui fields
 * must be set before a successful result arrives; otherwise the Kotlin uninitialized-property
 * exception is thrown.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.at.prironor.activity.UserProfileEditionActivity;

import app.map.tile.AppUtils;
import app.view.binding.UserProfileEditionBinding;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class ProfilePhotoResultCallback implements ActivityResultCallback<ActivityResult> {
    public final UserProfileEditionActivity activity;
    public ProfilePhotoResultCallback(UserProfileEditionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult obj) {
        UserProfileEditionActivity this$0 = activity;
        ActivityResult result = (ActivityResult) obj;

        int resultCode = result.getResultCode();
        Intent data = result.getData();
        // A result other than OK means no change; the camera may return no Intent.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // tmpPhotoFile is read only after RESULT_OK, so a cancelled or failed result never touches
        // the temporary file.
        File tmpPhotoFile = this$0.tmpPhotoFile;
        if (tmpPhotoFile == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tmpPhotoFile");
            throw null;
        }
        final Bitmap bitmap = AppUtils.loadPhotoBitmap(this$0, resultCode, tmpPhotoFile, data);
        // A null bitmap leaves the avatar image and its related views unchanged.
        if (bitmap != null) {
            UserProfileEditionBinding userProfileEditionBinding = this$0.ui;
            if (userProfileEditionBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            userProfileEditionBinding.avatarImageView.setImageBitmap(bitmap);
            // updateAvatarViews(true) is called only on this path, after the new image is in
            // place.
            this$0.updateAvatarViews(true);
        }
    }
}
