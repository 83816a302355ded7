/*
 * Decodes the sign-in screen's background image at the cover image's current size, displays it,
 * then reveals the form frame with a 300 ms slide-in from the bottom.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.map.tile.AppUtils;
import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

public final class SignInBackgroundRunnable implements Runnable {
    private final SignInUpActivity activity;

    public SignInBackgroundRunnable(SignInUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SignInUpActivity activity=this.activity;
        // The decode size comes from the view's measured width and height, so this must run after
        // layout; before that both are 0.
        Bitmap bitmap=AppUtils.decodeRawResource(activity, R.drawable.activity_background_1, activity.getUi().coverImage.getWidth(),activity.getUi().coverImage.getHeight());
        activity.getUi().coverImage.setImageBitmap(bitmap);
        activity.getUi().headerSection.formFrame.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.view_slide_in_from_bottom);
        anim.setDuration(300);
        activity.getUi().headerSection.formFrame.startAnimation(anim);
    }
}
