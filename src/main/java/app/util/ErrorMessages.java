/*
 * Turns an error string resource id into the text of its paired untranslated resource, resolved
 * through the application instance. Each supported id has its own case returning getString of the
 * matching untranslated_ resource. Any other id gets a fixed English message that embeds the
 * number, so the method returns a non-null string for every input and throws nothing for unknown
 * ids.
 */
package app.util;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

public class ErrorMessages {
    /**
     * Needs VoxoxApp.getInstance() to return the application, since every case resolves through
     * it. For example, R.string.error_signup returns the text of
     * R.string.untranslated_error_signup in the application's current resources.
     */
    public static String getErrorMessage(int resId) {
        switch (resId) {
            // The first cases cover missing sign-in fields and failures sending SMS or voice
            // codes.
            case R.string.error_enter_username:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_enter_username);

            case R.string.error_enter_password:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_enter_password);

            case R.string.error_enter_email:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_enter_email);

            case R.string.error_enter_mobile:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_enter_mobile);

            case R.string.error_send_sms_code:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_send_sms_code);

            case R.string.error_send_voice_code:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_send_voice_code);

            // Sign-in failures by username, email and mobile each have their own text.
            case R.string.error_username_sign_in:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_username_sign_in);

            case R.string.error_email_sign_in:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_email_sign_in);

            case R.string.error_mobile_sign_in:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_mobile_sign_in);

            // Verification code errors: invalid code, attempt limit and resend limit.
            case R.string.error_verification_code_invalid:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_verification_code_invalid);

            case R.string.error_verification_limit_reached:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_verification_limit_reached);

            case R.string.error_resend_limit_reached:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_resend_limit_reached);

            // One-time-code errors for mobile sign-in.
            case R.string.error_mobile_otp_sign_in_code_verification:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_mobile_otp_sign_in_code_verification);

            // Here the target name is not the input name with an untranslated_ prefix: it drops
            // the word request, so renaming either resource means checking this line by hand.
            case R.string.error_mobile_otp_request_exceeded_number_of_codes_allowed:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_mobile_otp_exceeded_number_of_codes_allowed);

            // Purchase failures, including insufficient credits.
            case R.string.error_general_purchase_fail:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_general_purchase_fail);

            case R.string.error_insufficient_credits_to_purchase:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_insufficient_credits_to_purchase);

            // Account and request errors: bad phone number, wrong password, unknown email, failed
            // signup and an invalid request.
            case R.string.error_invalid_phone_number:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_invalid_phone_number);

            case R.string.error_password_not_matched:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_password_not_matched);

            case R.string.error_email_account_not_found:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_email_account_not_found);

            case R.string.error_signup:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_signup);

            case R.string.error_invalid_request:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_invalid_request);

            // Password and username validation rules on characters and length.
            case R.string.error_invalid_password_characters:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_invalid_password_characters);

            case R.string.error_invalid_password_too_short:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_invalid_password_too_short);

            case R.string.error_invalid_password_too_long:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_invalid_password_too_long);

            case R.string.error_invalid_user_name_too_short:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_invalid_user_name_too_short);

            case R.string.error_invalid_user_name_too_long:
                return VoxoxApp.getInstance().getString(R.string.untranslated_error_invalid_user_name_too_long);

            default:
                // Fallback for ids without a case: resId 42 returns "String was not found for
                // resource id = 42", which is neither localized nor drawn from resources.
                return "String was not found for resource id = " + resId;
        }
    }
}
