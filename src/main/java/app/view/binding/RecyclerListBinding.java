/*
 * Holds the views of a list section rooted at a ConstraintLayout: a header text, a menu button, a
 * RecyclerView, three plain dividing views and a footer panel with its text. The constructor
 * receives them ready-made and stores them in final fields.
 */
package app.view.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerListBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final View separator;

  @NonNull
  public final LinearLayout footerPanel;

  @NonNull
  public final TextView footerText;

  /**
   * topDivider, bottomDivider and separator are all plain View, and headerText and footerText are
   * both TextView, so only argument order tells each pair apart.
   */
  public RecyclerListBinding(@NonNull ConstraintLayout root, @NonNull TextView headerText,
      @NonNull View topDivider, @NonNull View bottomDivider, @NonNull ImageButton menuButton,
      @NonNull RecyclerView itemList, @NonNull View separator, @NonNull LinearLayout footerPanel,
      @NonNull TextView footerText) {
    this.root = root;
    this.headerText = headerText;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.menuButton = menuButton;
    this.itemList = itemList;
    this.separator = separator;
    this.footerPanel = footerPanel;
    this.footerText = footerText;
  }

}
