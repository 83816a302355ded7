package app.view.binding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holds an avatar item's container, image, loading bar and name text. Each reference is final once
 * the constructor has run.
 */
public final class AvatarItemBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ShapeableImageView avatarImage;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final AppCompatTextView nameText;

  /**
   * Every parameter here has a distinct type, so a misordered call fails to compile.
   */
  public AvatarItemBinding(@NonNull LinearLayout container,
      @NonNull ShapeableImageView avatarImage, @NonNull ProgressBar loadingBar,
      @NonNull AppCompatTextView nameText) {
    this.container = container;
    this.avatarImage = avatarImage;
    this.loadingBar = loadingBar;
    this.nameText = nameText;
  }

}
