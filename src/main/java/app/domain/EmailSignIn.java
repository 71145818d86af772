/*
 * Mirrors a group of sign-up and login settings kept by SessionManager2. It loads them on
 * construction unless told not to, and writes them back through saveAll. Setter names and field
 * names do not line up: for example, setCity stores loginProviderCode and setDisplayName stores
 * signupType. loadFromStore and the save methods go through these setters and getters, so most
 * stored values land in the field of the same name. It also offers static name validation that
 * returns a string resource id.
 */
package app.domain;

import android.content.Context;
import android.text.TextUtils;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import app.ui.SessionManager2;
import app.util.AnalyticsTracker;
import app.validation.NameValidator;

public final class EmailSignIn {
    private String signupType;
    private String signupUrl;
    private String loginType; // aka login type
    private String loginProviderCode;
    private String loginUrl;
    private String loginLogoUrl;
    private String mixpanelToken;
    private String portalEndpoint;

    /**
     * Starts as PENDING, is replaced by the stored status on load, and is set to DONE by
     * finishSync.
     */
    private SessionManager2.SyncStatus syncStatus = SessionManager2.SyncStatus.PENDING;

    /**
     * The no-argument form loads from the store right away.
     */
    public EmailSignIn() {
        this(true);
    }
    /**
     * Passing false leaves every text field null and syncStatus PENDING until the setters fill
     * them.
     */
    public EmailSignIn(boolean prime) {
        if (prime) {
            loadFromStore();
        }
    }

    private Context getContext() {
        return VoxoxApp.getInstance();
    }
    public static int getSignInErrorResId() {
        return R.string.error_email_sign_in;
    }

    private static int getEnterEmailErrorResId() {
        return R.string.error_enter_email;
    }

    public static int getForgotPasswordPromptResId() {
        return R.string.prompt_forgot_password_email;
    }

    /**
     * Only trims; a null input throws NullPointerException.
     */
    static String normalizeName(String in) {
        return in.trim();
    }

    // Returns an error string resource id, or -1 when the name is valid
    public static int validateName(String thisDisplayName) {
        // Trimming comes first, so "  a " counts as length 1 and is rejected as too short. A name
        // that is empty after trimming gets the enter-email message id.
        thisDisplayName = normalizeName(thisDisplayName);
        int result;
        if (TextUtils.isEmpty(thisDisplayName)) {
            result = getEnterEmailErrorResId();
        } else if (thisDisplayName.length() < 2) {
            result = R.string.error_invalid_user_name_too_short;
        } else if (thisDisplayName.length() > 50) {
            result = R.string.error_invalid_user_name_too_long;
        } else {
            result = -1;
        }
        // Only names of 2 to 50 characters after trimming reach NameValidator, and its result is
        // returned unchanged.
        if (result == -1) {
            result = NameValidator.validate(thisDisplayName);
        }
        return result;
    }

    private void setSyncStatus(SessionManager2.SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }
    /**
     * Reads each stored value through the setters as named: the signup config type goes to
     * signupType, the signup URL to signupUrl, the login config type to loginType, and so on.
     * getLoginUrl is the only getter called without a Context.
     */
    private void loadFromStore() {
        final SessionManager2 store = SessionManager2.INSTANCE;
        setDisplayName(store.getSignupConfigType(getContext()));
        setEmail(store.getSignupUrl(getContext()));

        setCountry(store.getLoginConfigType(getContext()));
        setCity(store.getLoginProviderCode(getContext()));
        setZipCode(store.getLoginUrl());
        setTimezone(store.getLoginLogoUrl(getContext()));

        setLanguage(store.getMixpanelToken(getContext()));
        // The value read here lands in portalEndpoint, and saveFlags writes portalEndpoint back
        // with setPortalEndpoint.
        setNotificationPreference(store.getPreference551(getContext()));
        setSyncStatus(store.getSyncStatus(getContext()));
    }

    private void saveFlags() {
        final SessionManager2 store = SessionManager2.INSTANCE;
        store.setMixpanelToken(getContext(), mixpanelToken);
        store.setPortalEndpoint(getContext(), portalEndpoint);
    }

    private void saveLocation() {
        final SessionManager2 store = SessionManager2.INSTANCE;
        store.setLoginConfigType(getContext(), loginType);
        store.setLoginProviderCode(getContext(), loginProviderCode);
        store.setLoginUrl(getContext(), loginUrl);
        store.setLoginLogoUrl(getContext(), loginLogoUrl);
    }

    private void saveIdentity() {
        final SessionManager2 store = SessionManager2.INSTANCE;
        store.setSignupConfigType(getContext(), getDisplayName());
        store.setSignupUrl(getContext(), getEmail());
    }

    /**
     * Writes identity, then login fields, then flags, and only then marks the sync DONE. This way
     * the DONE status is stored after the values it covers.
     */
    public void saveAll() {
        saveIdentity();
        saveLocation();
        saveFlags();
        finishSync();
    }
    /**
     * Sets DONE both in memory and in the store. It can be called on its own without saving the
     * other fields.
     */
    public void finishSync() {
        syncStatus = SessionManager2.SyncStatus.DONE;
        SessionManager2.INSTANCE.setSyncStatus(getContext(), syncStatus);
    }
    /**
     * Always returns EMAIL, whatever loginType holds; isEmailLogin is the method that checks the
     * stored login type.
     */
    public AnalyticsTracker.LoginMethod getLoginType() {
        return AnalyticsTracker.LoginMethod.EMAIL;
    }
    public String getDisplayName() {
        return signupType;
    }
    public String getEmail() {
        return signupUrl;
    }
    /**
     * True only for the exact, case-sensitive value "nativeLogin-email"; a null loginType gives
     * false.
     */
    public boolean isEmailLogin() {
        return "nativeLogin-email".equals(loginType);
    }
    public void setCity(String loginProviderCode) {
        this.loginProviderCode = loginProviderCode;
    }

    public void setCountry(String loginType) {
        this.loginType = loginType;
    }

    public void setZipCode(String loginUrl) {
        this.loginUrl = loginUrl;
    }
    public void setTimezone(String loginLogoUrl) {
        this.loginLogoUrl = loginLogoUrl;
    }

    public void setLanguage(String mixpanelToken) {
        this.mixpanelToken = mixpanelToken;
    }

    public void setNotificationPreference(String portalEndpoint) {
        this.portalEndpoint = portalEndpoint;
    }

    public void setDisplayName(String signupType) {
        this.signupType = signupType;
    }

    public void setEmail(String signupUrl) {
        this.signupUrl = signupUrl;
    }

}
