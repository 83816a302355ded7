/*
 * Each time an EditTextPreference binds its text field, switches the field to signed number input,
 * so it takes digits and a leading minus sign.
 */
package app.preferences.callbacks;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

/**
 * Restricts the text edited through an {@link EditTextPreference} to signed numbers.
 */
public final class PasswordInputTypeInitializer implements EditTextPreference.OnBindEditTextListener {

    /**
     * A single stateless instance that any number of preferences can share.
     */
    public static final PasswordInputTypeInitializer INSTANCE = new PasswordInputTypeInitializer();
    @Override
    public void onBindEditText(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }
}
