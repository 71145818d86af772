package app.validation;

import com.belrorix.cloudphone.R;

/**
 * Checks the characters of a user name whose length was already checked by the caller.
 */
public final class NameValidator {
    private static final String ALLOWED_PUNCTUATION = " .'-_@+";

    private NameValidator() {
    }

    // Returns an error string resource id, or -1 when every character is allowed
    public static int validate(String name) {
        // An empty name has no characters to reject and returns -1.
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            // isLetterOrDigit accepts letters and digits of any script. For example, "José_1"
            // passes and "a#b" fails.
            if (!Character.isLetterOrDigit(c) && ALLOWED_PUNCTUATION.indexOf(c) < 0) {
                return R.string.error_invalid_user_name_characters;
            }
        }
        return -1;
    }
}
