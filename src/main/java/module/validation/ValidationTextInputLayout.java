/*
 * Runs the same three checks as Validation, but shows the message through the TextInputLayout that
 * wraps the field, not on the EditText. Each check clears the layout's error first and trims the
 * text. The email and phone checks share isValid, which checks for blank text only when the field
 * is required and tests the pattern only on non-empty text.
 */
package module.validation;

import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.widget.EditText;

/**
 * The same checks as Validation, showing the message on the field's TextInputLayout.
 */
public class ValidationTextInputLayout {

    /**
     * The error is cleared before the test, so a field that now has text loses an older message.
     */
    public static boolean hasText(EditText editText, TextInputLayout layout, String errorMessage) {
        layout.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            layout.setError(errorMessage);
            return false;
        }
        return true;
    }

    public static boolean isEmailAddress(EditText editText, TextInputLayout layout, boolean required, String errorMessage) {
        return isValid(editText, layout, Patterns.EMAIL_ADDRESS.pattern(), errorMessage, required);
    }

    public static boolean isValidPhoneNo(EditText editText, TextInputLayout layout, String errorMessage) {
        // Reads Validation's package-private PHONE_REGEX, which only works because both classes
        // share a package. Both phone checks therefore accept the same numbers.
        return isValid(editText, layout, Validation.PHONE_REGEX, errorMessage, true);
    }

    /**
     * An empty optional field returns true with the layout error cleared. A required blank field
     * fails inside hasText, which has already set the message.
     */
    private static boolean isValid(EditText editText, TextInputLayout layout, String regex, String errorMessage, boolean required) {
        String text = editText.getText().toString().trim();
        layout.setError(null);
        if (required && !hasText(editText, layout, errorMessage)) {
            return false;
        }
        if (text.length() > 0 && !text.matches(regex)) {
            layout.setError(errorMessage);
            return false;
        }
        return true;
    }
}
