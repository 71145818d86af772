package account;

import android.Manifest;

/**
 * The runtime permissions the account's features need: contacts for lookups, and the set a call
 * needs before it is placed.
 */
public final class AccountManager {

    private static final String[] CALL_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS
    };

    private AccountManager() {
    }

    /** The permission that reading the account's device contacts needs. */
    public static String getCurrentAccount() {
        return getContactsPermission();
    }

    public static String getContactsPermission() {
        return Manifest.permission.READ_CONTACTS;
    }

    /** The permission that showing a caller's contact name needs. */
    public static String getRequiredPermission() {
        return Manifest.permission.READ_CONTACTS;
    }

    public static String[] getRequiredPermissions() {
        return CALL_PERMISSIONS.clone();
    }
}
