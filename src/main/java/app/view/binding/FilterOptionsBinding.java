/*
 * Stores three check boxes and a label from a LinearLayout-rooted layout; the constructor receives
 * them ready-made and keeps them in final fields.
 */
package app.view.binding;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class FilterOptionsBinding {
  @NonNull
  public final CheckBox checkFirst;

  @NonNull
  public final CheckBox checkSecond;

  @NonNull
  public final CheckBox checkThird;

  @NonNull
  public final TextView labelText;

  /**
   * The three CheckBox arguments are told apart only by their position.
   */
  public FilterOptionsBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkFirst,
      @NonNull CheckBox checkSecond, @NonNull CheckBox checkThird, @NonNull TextView labelText) {
    this.checkFirst = checkFirst;
    this.checkSecond = checkSecond;
    this.checkThird = checkThird;
    this.labelText = labelText;
  }

}
