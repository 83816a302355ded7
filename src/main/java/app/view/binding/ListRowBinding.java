/*
 * Binds one list_row layout rooted at a LinearLayout that holds a title, a subtitle and an image
 * button. inflate() builds the layout and passes its root to bind(), which looks up the three
 * children by id and stores them with the root.
 */
package app.view.binding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.at.prironor.R;

public final class ListRowBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageButton actionButton;

  @NonNull
  public final TextView subtitleText;

  public ListRowBinding(@NonNull LinearLayout container, @NonNull TextView titleText,
      @NonNull ImageButton actionButton, @NonNull TextView subtitleText) {
    this.container = container;
    this.titleText = titleText;
    this.actionButton = actionButton;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public static ListRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent without attaching gives the root matching layout params; it is
    // added only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowBinding bind(@NonNull View rootView) {
    // titleText and subtitleText are both TextView and are told apart only by their position in
    // the constructor call.
    return new ListRowBinding(
        (LinearLayout) rootView,
        (TextView) rootView.findViewById(R.id.titleText),
        (ImageButton) rootView.findViewById(R.id.actionButton),
        (TextView) rootView.findViewById(R.id.subtitleText));
  }

}
