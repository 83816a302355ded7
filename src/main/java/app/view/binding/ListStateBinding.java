package app.view.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views for a list with a header, a message and a progress bar. The references are
 * final.
 */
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

  /**
   * titleText and messageText are both TextView, so swapping them compiles but shows the message
   * as the title.
   */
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

}
