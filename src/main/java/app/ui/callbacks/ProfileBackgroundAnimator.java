/*
 * Fills and reveals the profile screen background. run decodes a raw drawable sized to the account
 * image view and sets it there. It then makes the background view visible and slides it in from
 * the bottom over 300 ms.
 */
package app.ui.callbacks;

import android.view.View;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.map.tile.AppUtils;

import com.at.prironor.R;
import com.at.prironor.activity.UserProfileActivity;

public final class ProfileBackgroundAnimator implements Runnable {
    public final UserProfileActivity activity;

    public final void run() {
        UserProfileActivity userProfileActivity = this.activity;
        // The view's width and height set the decode size, so the view must already be laid out;
        // before layout both read as 0.
        Bitmap decodeRawResource = AppUtils.decodeRawResource(userProfileActivity, R.drawable.activity_background_1, userProfileActivity.getUi().accountImageView.getWidth(), userProfileActivity.getUi().accountImageView.getHeight());
        userProfileActivity.getUi().accountImageView.setImageBitmap(decodeRawResource);
        // The view is shown before its 300 ms animation starts.
        userProfileActivity.getUi().backgroundView.setVisibility(View.VISIBLE);
        Animation loadAnimation = AnimationUtils.loadAnimation(userProfileActivity, R.anim.view_slide_in_from_bottom);
        loadAnimation.setDuration(300);
        userProfileActivity.getUi().backgroundView.startAnimation(loadAnimation);
    }

    public ProfileBackgroundAnimator(UserProfileActivity userProfileActivity) {
        this.activity = userProfileActivity;
    }
}
