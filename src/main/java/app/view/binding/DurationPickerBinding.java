/*
 * Gives typed access to the duration picker layout's views. bind casts the given root to
 * LinearLayout, looks up each child by its id and passes the views in a fixed order to the
 * constructor, which only stores them. The fields are final, so a binding always refers to the
 * views it was built from, and nothing here reads or changes their state.
 */
package app.view.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.at.prironor.R;

/**
 * Holds the duration picker views: the days, hours and minutes read-out, the digit keys and the backspace key.
 */
public final class DurationPickerBinding {
  /**
   * The root passed to bind. If the layout's root is not a LinearLayout, bind throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton backspaceButton;

  @NonNull
  public final TextView daysTextView;

  @NonNull
  public final TextView hoursTextView;

  @NonNull
  public final TextView minutesTextView;

  /**
   * number0 and number00 are separate keys with their own ids and fields.
   */
  @NonNull
  public final Button number0;

  @NonNull
  public final Button number00;

  @NonNull
  public final Button number1;

  @NonNull
  public final Button number2;

  @NonNull
  public final Button number3;

  @NonNull
  public final Button number4;

  @NonNull
  public final Button number5;

  @NonNull
  public final Button number6;

  @NonNull
  public final Button number7;

  @NonNull
  public final Button number8;

  @NonNull
  public final Button number9;

  /**
   * The argument order must match the call in bind. Several neighbouring parameters share a type,
   * such as the eleven Buttons, so swapping two of them still compiles but binds the wrong view.
   */
  public DurationPickerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backspaceButton, @NonNull TextView daysTextView, @NonNull TextView hoursTextView, @NonNull TextView minutesTextView, @NonNull Button number0, @NonNull Button number00, @NonNull Button number1, @NonNull Button number2, @NonNull Button number3, @NonNull Button number4, @NonNull Button number5, @NonNull Button number6, @NonNull Button number7, @NonNull Button number8, @NonNull Button number9) {
    this.rootView = rootView;
    this.backspaceButton = backspaceButton;
    this.daysTextView = daysTextView;
    this.hoursTextView = hoursTextView;
    this.minutesTextView = minutesTextView;
    this.number0 = number0;
    this.number00 = number00;
    this.number1 = number1;
    this.number2 = number2;
    this.number3 = number3;
    this.number4 = number4;
    this.number5 = number5;
    this.number6 = number6;
    this.number7 = number7;
    this.number8 = number8;
    this.number9 = number9;
  }

  @NonNull
  public static DurationPickerBinding bind(@NonNull View rootView) {
    // Each cast fixes the view type the layout must use. For example, if backspaceButton were a
    // plain Button in the layout, the ImageButton cast would throw ClassCastException.
    return new DurationPickerBinding(
        (LinearLayout) rootView,
        (ImageButton) rootView.findViewById(R.id.backspaceButton),
        (TextView) rootView.findViewById(R.id.daysTextView),
        (TextView) rootView.findViewById(R.id.hoursTextView),
        (TextView) rootView.findViewById(R.id.minutesTextView),
        (Button) rootView.findViewById(R.id.number0),
        (Button) rootView.findViewById(R.id.number00),
        (Button) rootView.findViewById(R.id.number1),
        (Button) rootView.findViewById(R.id.number2),
        (Button) rootView.findViewById(R.id.number3),
        (Button) rootView.findViewById(R.id.number4),
        (Button) rootView.findViewById(R.id.number5),
        (Button) rootView.findViewById(R.id.number6),
        (Button) rootView.findViewById(R.id.number7),
        (Button) rootView.findViewById(R.id.number8),
        (Button) rootView.findViewById(R.id.number9));
  }

}
