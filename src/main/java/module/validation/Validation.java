/*
 * Checks the text of an EditText and, on failure, shows the given message as that field's error
 * and returns false. Every check clears the old error first and trims the text. The email and
 * phone checks share isValid, which runs the blank check only when the field is required and the
 * pattern only on non-empty text.
 */
package module.validation;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Field checks that show their message as the field's error.
 */
public class Validation {

    /**
     * An optional leading plus, then 10 to 13 digits: "+1234567890" passes, "12345" fails on
     * length.
     */
    static final String PHONE_REGEX = "^\\+?[0-9]{10,13}$";

    /**
     * Trimming makes whitespace-only input count as empty, so "   " fails.
     */
    public static boolean hasText(EditText editText, String errorMessage) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(errorMessage);
            return false;
        }
        return true;
    }

    public static boolean isEmailAddress(EditText editText, boolean required, String errorMessage) {
        return isValid(editText, Patterns.EMAIL_ADDRESS.pattern(), errorMessage, required);
    }

    public static boolean isValidPhoneNo(EditText editText, String errorMessage) {
        return isValid(editText, PHONE_REGEX, errorMessage, true);
    }

    /**
     * With required false, an empty field passes with no error set. With required true, a blank
     * field fails through hasText, which sets the message.
     */
    private static boolean isValid(EditText editText, String regex, String errorMessage, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (required && !hasText(editText, errorMessage)) {
            return false;
        }
        if (text.length() > 0 && !text.matches(regex)) {
            editText.setError(errorMessage);
            return false;
        }
        return true;
    }
}
