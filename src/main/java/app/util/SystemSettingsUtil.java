package app.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belrorix.voxox.internal.VoxoxApp;

import app.ui.AppFeatures;
import app.ui.SessionManager2;

import java.util.Locale;

public final class SystemSettingsUtil {

    /**
     * Returns the country code based on the current product flavor and values currently set
     * on the device.
     *
     * @return The country code
     */
    public static String getCountryCode() {
        // Flavor checks take precedence: Malaysia and Costa Rica builds return a fixed code
        // without consulting the device.
        AppFeatures features = AppFeatures.INSTANCE;

        return features.isMalaysia() ? "my" : (
                features.isCostaRica() ? "cr" : getDefaultUserCountryIsoCode()
                );
    }

    /**
     * Overlay permission only needs a runtime grant from Marshmallow on; earlier versions grant it
     * at install.
     */
    public static boolean hasOverlayPermission(Context context) {
        if (BuildVersion.isAtLeastMarshmallow()) {
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }


    /**
     * Falls back in order: SIM country, network country (non-CDMA only), display locale country,
     * then the SIP username.
     */
    private static String getDefaultUserCountryIsoCode() {

        String CATEGORY = "SystemSettingsUtil";
        String countryCode = null;

        try {
            TelephonyManager tm =
                    (TelephonyManager) VoxoxApp.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

            // First try looking at SIM card info
            String simCountry = tm.getSimCountryIso();
            // Example: a SIM reporting "US" yields "us".
            if (simCountry != null && simCountry.length() == 2) { // ISO country codes are 2 letters long
                // SIM card available
                countryCode = simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // Unless this is a CDMA phone, use the network country instead of the SIM card
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // ISO country codes are 2 letters long
                    countryCode = networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception ex) {
            AppLog.logDebug(CATEGORY, "getDefaultUserCountryIsoCode: Unable to find location based on network");
        }

        if (countryCode == null) {
            AppLog.logNoOp(CATEGORY, "getDefaultUserCountryIsoCode: Using current locale");
            // Fall back on current locale
            countryCode = LocaleUtils.getDisplayLocale().getCountry().toLowerCase();

            // If the locale gives no two-letter code, use the SIP username
            if (TextUtils.isEmpty(countryCode) || countryCode.length() != 2) {
                // The SIP username is used as is, with no check that it is two letters.
                countryCode = SessionManager2.INSTANCE.getSipUsername().toLowerCase();
            }
        }
        return countryCode;
    }

}
