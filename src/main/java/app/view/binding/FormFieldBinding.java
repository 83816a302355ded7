/*
 * Binds one form_field layout rooted at a LinearLayout. inflate() creates the views and passes the
 * root to bind(), which finds the label, the edit text and its TextInputLayout by id and hands
 * them to the constructor.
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

public final class FormFieldBinding {
  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextInputEditText inputField;

  @NonNull
  public final TextInputLayout inputLayout;

  public FormFieldBinding(@NonNull LinearLayout rootView, @NonNull TextView labelText,
      @NonNull TextInputEditText inputField, @NonNull TextInputLayout inputLayout) {
    this.labelText = labelText;
    this.inputField = inputField;
    this.inputLayout = inputLayout;
  }

  @NonNull
  public static FormFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params that fit that parent.
    // addView then attaches the root only when attachToParent is true, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.form_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormFieldBinding bind(@NonNull View rootView) {
    // A missing id yields null from findViewById, and a view of another type throws
    // ClassCastException at its cast.
    return new FormFieldBinding(
        (LinearLayout) rootView,
        (TextView) rootView.findViewById(R.id.labelText),
        (TextInputEditText) rootView.findViewById(R.id.inputField),
        (TextInputLayout) rootView.findViewById(R.id.inputLayout));
  }

}
