/*
 * Fills an image view with a background drawable decoded at the view's own size, as a task that
 * can be posted and run later.
 */
package app.map.ui;

import android.widget.ImageView;

import com.at.prironor.R;

import java.io.IOException;

import app.map.tile.AppUtils;

/**
 * Image read task
 */
public final class AccountImageRunnable implements Runnable {
  public final DrawerDelegate accountFragment;
  public final ImageView accountImageView;

  public AccountImageRunnable(DrawerDelegate accountFragment, ImageView accountImageView) {
    this.accountFragment = accountFragment;
    this.accountImageView = accountImageView;
  }

  @Override
  public final void run() {
    DrawerDelegate accountFragment = this.accountFragment;
    ImageView imageView = this.accountImageView;

    try {
      // getWidth and getHeight return 0 until the view has been laid out, so the decoder gets the
      // real target size only when this runs after layout. Any exception is printed and the view
      // keeps its previous image.
      imageView.setImageBitmap(AppUtils.decodeRawResource(accountFragment.activity,
          R.drawable.activity_background_1,
          imageView.getWidth(),
          imageView.getHeight()));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
