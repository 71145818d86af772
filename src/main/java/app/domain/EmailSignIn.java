package app.domain;

import android.content.Context;
import android.text.TextUtils;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import app.ui.SessionManager2;
import app.util.AnalyticsTracker;
import app.validation.NameValidator;

/**
 * Email sign-in profile kept in SessionManager2 preferences. The no-arg constructor loads the
 * stored values, and saveAll writes them back.
 */
public final class EmailSignIn {
    private String displayName;
    private String email;
    /**
     * The stored value is compared against "nativeLogin-email" in isEmailLogin, so this field
     * holds a login type rather than a country name.
     */
    private String country; // aka login type
    private String city;
    private String zipCode;
    private String timezone;
    private String language;
    private String notificationPreference;

    private SessionManager2.SyncStatus syncStatus = SessionManager2.SyncStatus.PENDING;

    public EmailSignIn() {
        this(true);
    }
    /**
     * Pass false to get an empty object that does not read the store, for example before saving
     * new values.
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
     * Throws NullPointerException on a null name. validateName passes its argument straight
     * through, so callers must not pass null.
     */
    static String normalizeName(String in) {
        return in.trim();
    }

    // Returns an error string resource id, or -1 when the name is valid
    public static int validateName(String thisDisplayName) {
        thisDisplayName = normalizeName(thisDisplayName);
        int result;
        if (TextUtils.isEmpty(thisDisplayName)) {
            // An empty name is reported with the enter-email message, not a name-specific one.
            result = getEnterEmailErrorResId();
        } else if (thisDisplayName.length() < 2) {
            result = R.string.error_invalid_user_name_too_short;
        } else if (thisDisplayName.length() > 50) {
            result = R.string.error_invalid_user_name_too_long;
        } else {
            result = -1;
        }
        if (result == -1) {
            result = NameValidator.validate(thisDisplayName);
        }
        return result;
    }

    private void setSyncStatus(SessionManager2.SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }
    private void loadFromStore() {
        final SessionManager2 store = SessionManager2.INSTANCE;
        setDisplayName(store.getSignupConfigType(getContext()));
        setEmail(store.getSignupUrl(getContext()));

        setCountry(store.getLoginConfigType(getContext()));
        setCity(store.getLoginProviderCode(getContext()));
        // Unlike the other getters, this one takes no Context.
        setZipCode(store.getLoginUrl());
        setTimezone(store.getLoginLogoUrl(getContext()));

        setLanguage(store.getMixpanelToken(getContext()));
        setNotificationPreference(store.getPreference551(getContext()));
        setSyncStatus(store.getSyncStatus(getContext()));
    }

    private void saveFlags() {
        final SessionManager2 store = SessionManager2.INSTANCE;
        store.setMixpanelToken(getContext(), language);
        store.setPortalEndpoint(getContext(), notificationPreference);
    }

    private void saveLocation() {
        final SessionManager2 store = SessionManager2.INSTANCE;
        store.setLoginConfigType(getContext(), country);
        store.setLoginProviderCode(getContext(), city);
        store.setLoginUrl(getContext(), zipCode);
        store.setLoginLogoUrl(getContext(), timezone);
    }

    private void saveIdentity() {
        final SessionManager2 store = SessionManager2.INSTANCE;
        store.setSignupConfigType(getContext(), getDisplayName());
        store.setSignupUrl(getContext(), getEmail());
    }

    /**
     * finishSync runs last, so the status becomes DONE only after every field has been handed to
     * the store.
     */
    public void saveAll() {
        saveIdentity();
        saveLocation();
        saveFlags();
        finishSync();
    }
    /**
     * Marks sync DONE both in memory and in the store, whether or not anything was saved first.
     */
    public void finishSync() {
        syncStatus = SessionManager2.SyncStatus.DONE;
        SessionManager2.INSTANCE.setSyncStatus(getContext(), syncStatus);
    }
    public AnalyticsTracker.LoginMethod getLoginType() {
        return AnalyticsTracker.LoginMethod.EMAIL;
    }
    public String getDisplayName() {
        return displayName;
    }
    public String getEmail() {
        return email;
    }
    public boolean isEmailLogin() {
        return "nativeLogin-email".equals(country);
    }
    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNotificationPreference(String notificationPreference) {
        this.notificationPreference = notificationPreference;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
