/*
 * Binds one photo_item layout rooted at a FrameLayout with two images, a progress bar, a label and
 * a caption. inflate() builds the layout and passes its root to bind(), which finds each child by
 * id and hands it to the constructor for its final field.
 */
package app.view.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.at.prironor.R;

public final class PhotoItemBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ImageView primaryImage;

  @NonNull
  public final ImageView secondaryImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView label;

  @NonNull
  public final AppCompatTextView caption;

  public PhotoItemBinding(@NonNull FrameLayout root, @NonNull ImageView primaryImage,
      @NonNull ImageView secondaryImage, @NonNull ProgressBar progressBar, @NonNull TextView label,
      @NonNull AppCompatTextView caption) {
    this.root = root;
    this.primaryImage = primaryImage;
    this.secondaryImage = secondaryImage;
    this.progressBar = progressBar;
    this.label = label;
    this.caption = caption;
  }

  @NonNull
  public static PhotoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params without attaching the root. The root is added only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.photo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoItemBinding bind(@NonNull View rootView) {
    // primaryImage and secondaryImage are both ImageView, so only the order of these lookups keeps
    // them apart. The caption lookup must find an AppCompatTextView, or its cast throws
    // ClassCastException.
    return new PhotoItemBinding(
        (FrameLayout) rootView,
        (ImageView) rootView.findViewById(R.id.primaryImage),
        (ImageView) rootView.findViewById(R.id.secondaryImage),
        (ProgressBar) rootView.findViewById(R.id.progressBar),
        (TextView) rootView.findViewById(R.id.label),
        (AppCompatTextView) rootView.findViewById(R.id.caption));
  }

}
