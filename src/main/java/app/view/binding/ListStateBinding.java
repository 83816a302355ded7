/*
 * Binds the list_state layout: a FrameLayout root with a header row, title, icon, message,
 * progress bar and RecyclerView. The one-argument inflate() delegates to the three-argument form
 * with no parent. That form inflates the layout, attaches it only if asked, and hands the root to
 * bind(), which finds each child by id and passes it to the constructor.
 */
package app.view.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.at.prironor.R;

public final class ListStateBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView itemList;

  public ListStateBinding(@NonNull FrameLayout root, @NonNull LinearLayout headerRow,
      @NonNull TextView titleText, @NonNull ImageView iconImage, @NonNull TextView messageText,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView itemList) {
    this.root = root;
    this.headerRow = headerRow;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.messageText = messageText;
    this.progressBar = progressBar;
    this.itemList = itemList;
  }

  @NonNull
  public static ListStateBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater cannot build layout params for the inflated root, so the
    // layout params written on the root in XML are not applied. The caller supplies params when it
    // adds the view later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only shapes the root's layout params here. The root is added only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListStateBinding bind(@NonNull View rootView) {
    return new ListStateBinding(
        (FrameLayout) rootView,
        (LinearLayout) rootView.findViewById(R.id.headerRow),
        (TextView) rootView.findViewById(R.id.titleText),
        (ImageView) rootView.findViewById(R.id.iconImage),
        (TextView) rootView.findViewById(R.id.messageText),
        (ProgressBar) rootView.findViewById(R.id.progressBar),
        (RecyclerView) rootView.findViewById(R.id.itemList));
  }

}
