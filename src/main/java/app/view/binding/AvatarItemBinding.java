/*
 * Gives typed access to the views of one avatar item. inflate() builds the avatar_item layout and
 * hands its root to bind(), which looks up the image, progress bar and name text by id and stores
 * them, together with the root LinearLayout, in final fields.
 */
package app.view.binding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.imageview.ShapeableImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.at.prironor.R;

public final class AvatarItemBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ShapeableImageView avatarImage;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final AppCompatTextView nameText;

  public AvatarItemBinding(@NonNull LinearLayout container,
      @NonNull ShapeableImageView avatarImage, @NonNull ProgressBar loadingBar,
      @NonNull AppCompatTextView nameText) {
    this.container = container;
    this.avatarImage = avatarImage;
    this.loadingBar = loadingBar;
    this.nameText = nameText;
  }

  @NonNull
  public static AvatarItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with the parent but without attaching lets LayoutInflater build the root's layout
    // params for that parent. The root is then added in a separate step only when asked, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.avatar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvatarItemBinding bind(@NonNull View rootView) {
    return new AvatarItemBinding(
        (LinearLayout) rootView,
        (ShapeableImageView) rootView.findViewById(R.id.avatarImage),
        (ProgressBar) rootView.findViewById(R.id.loadingBar),
        (AppCompatTextView) rootView.findViewById(R.id.nameText));
  }

}
