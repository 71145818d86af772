package errors;

import com.belrorix.cloudphone.R;

/**
 * Maps an error code the server gave to the string resource that tells it to the user.
 */
public final class ErrorCodeMapper {

    private ErrorCodeMapper() {
    }

    public static int mapError(final int code) {
        switch (code) {
            case -32035:
                return R.string.error_max_auth_attempts;
            case -32037:
                return R.string.error_invalid_password_characters;
            // Any other code, including unknown ones, gets the account-not-found message.
            default:
                return R.string.error_email_account_not_found;
        }
    }
}
