/*
 * Loads a raw drawable into the header image view of the profile edition screen, decoded at that
 * view's current width and height. It depends on the view having been laid out, since getWidth and
 * getHeight return zero before layout.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;

import app.map.tile.AppUtils;
import com.at.prironor.R;
import com.at.prironor.activity.UserProfileEditionActivity;

/**
 * Sets the header image of the profile edition activity
 */
public final class HeaderImageRunnable implements Runnable {
    /**
     * Activity instance
     */
    public final UserProfileEditionActivity activity;

    /**
     * The default constructor
     *
     * @param activity Profile edition activity
     */
    public HeaderImageRunnable(UserProfileEditionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Bitmap bitmap = AppUtils.decodeRawResource(activity, R.drawable.activity_background_1,
                activity.ui.headerImageView.getWidth(), activity.ui.headerImageView.getHeight());
        activity.ui.headerImageView.setImageBitmap(bitmap);
    }
}
