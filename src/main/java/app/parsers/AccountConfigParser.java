/*
 * Reads a JSON account-config response into an EmailSignIn that is stored on an
 * AccountConfigModel. isJsonRequired returns true and handleElement returns false, so element
 * handling claims nothing and all data comes in through applyJson. applyJson reads the first entry
 * of the Signup array, then the first entry of the Login array, then the Environment object, each
 * only if present. It then marks the response successful.
 */
package app.parsers;

import app.domain.EmailSignIn;
import responses.AccountConfigModel;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountConfigParser extends AbstractResponseHandler<AccountConfigModel> {

    @Override
    protected void createResponse() {
        response = new AccountConfigModel();
    }

    @Override
    public boolean isJsonRequired() {
        return true;
    }

    @Override
    public boolean handleElement(final String element) {
        return false;
    }

    @Override
    public void applyJson(final JSONObject object) {
        // Each section only calls its own setters on this object, so a missing section leaves
        // those setters uncalled.
        final EmailSignIn mEmailSignIn = new EmailSignIn(false);
        final JSONArray mSignupArray = JsonHelper.getArray("Signup", object);

        // Only index 0 is read and further entries are ignored; an empty array is skipped the same
        // way as an absent one.
        if ((mSignupArray != null) && (mSignupArray.length() >= 1)) {
            final JSONObject mEmailSignInJson = JsonHelper.getObjectAt(0, mSignupArray);
            if (mEmailSignInJson != null) {
                mEmailSignIn.setDisplayName(mEmailSignInJson.optString("type"));
                mEmailSignIn.setEmail(mEmailSignInJson.optString("signupUrl"));
            }

        }

        final JSONArray mPhoneSignInArray = JsonHelper.getArray("Login", object);

        if ((mPhoneSignInArray != null) && (mPhoneSignInArray.length() >= 1)) {

            final JSONObject mPhoneSignInJson = JsonHelper.getObjectAt(0, mPhoneSignInArray);
            if (mPhoneSignInJson != null) {
                mEmailSignIn.setCountry(mPhoneSignInJson.optString("type"));
                mEmailSignIn.setCity(mPhoneSignInJson.optString("providerCode"));
                mEmailSignIn.setZipCode(mPhoneSignInJson.optString("loginUrl"));
                mEmailSignIn.setTimezone(mPhoneSignInJson.optString("logoUrl"));
            }


        }
        JSONObject mEnvironmentJson = object.optJSONObject("Environment");
        if (mEnvironmentJson != null) {
            mEmailSignIn.setLanguage(mEnvironmentJson.optString("mixpanelToken"));
            mEmailSignIn.setNotificationPreference(mEnvironmentJson.optString("portalEndpoint"));
        }
        // Success is set even when none of the three sections was found.
        response.setStatus("success");
        response.setAccountConfig(mEmailSignIn);
    }
}
