package app.view.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a section's title and its item list, both final once the constructor has run.
 */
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

}
