/*
 * Binds one section layout rooted at a LinearLayout with a title and a RecyclerView. inflate()
 * builds the layout and passes its root to bind(), which finds both children by id and hands them
 * to the constructor.
 */
package app.view.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.at.prironor.R;

public final class SectionBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView itemList;

  public SectionBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull RecyclerView itemList) {
    this.titleText = titleText;
    this.itemList = itemList;
  }

  @NonNull
  public static SectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params without attaching the root. The root is added only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionBinding bind(@NonNull View rootView) {
    return new SectionBinding(
        (LinearLayout) rootView,
        (TextView) rootView.findViewById(R.id.titleText),
        (RecyclerView) rootView.findViewById(R.id.itemList));
  }

}
