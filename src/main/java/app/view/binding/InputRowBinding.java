/*
 * Binds one input_row layout rooted at a LinearLayout that holds two edit texts, a label and the
 * TextInputLayout around the second input. inflate() builds the layout and passes its root to
 * bind(), which finds these views by id and hands them to the constructor.
 */
package app.view.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.at.prironor.R;

public final class InputRowBinding {
  @NonNull
  public final TextInputEditText firstInput;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextInputEditText secondInput;

  @NonNull
  public final TextInputLayout secondLayout;

  public InputRowBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText firstInput,
      @NonNull TextView labelText, @NonNull TextInputEditText secondInput,
      @NonNull TextInputLayout secondLayout) {
    this.firstInput = firstInput;
    this.labelText = labelText;
    this.secondInput = secondInput;
    this.secondLayout = secondLayout;
  }

  @NonNull
  public static InputRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params without attaching the root; the root is added only when
    // attachToParent is true, so that case needs a non-null parent.
    View root = inflater.inflate(R.layout.input_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputRowBinding bind(@NonNull View rootView) {
    // firstInput and secondInput are both TextInputEditText, so these two lookups must stay in the
    // same order as the constructor parameters. A missing id passes null into the matching field.
    return new InputRowBinding(
        (LinearLayout) rootView,
        (TextInputEditText) rootView.findViewById(R.id.firstInput),
        (TextView) rootView.findViewById(R.id.labelText),
        (TextInputEditText) rootView.findViewById(R.id.secondInput),
        (TextInputLayout) rootView.findViewById(R.id.secondLayout));
  }

}
