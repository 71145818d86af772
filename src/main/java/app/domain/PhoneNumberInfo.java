/*
 * Works out the region, calling code and country name for one number at construction. PhoneNumbers
 * parses the number and libphonenumber looks up its region.
 */
package app.domain;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

import app.util.PhoneNumbers;

public final class PhoneNumberInfo {
    private final String number;
    private String regionCode; // e.g. "US", or null
    private String callingCode; // e.g. "+1"
    private String countryName; // e.g. "United States", or null

    /**
     * If parsing fails or no region is found, all three derived fields stay null. For example, a
     * number with country code 1 and region "US" gives callingCode "+1".
     */
    public PhoneNumberInfo(String phoneNumber) {
        number = phoneNumber;
        Phonenumber.PhoneNumber pn = PhoneNumbers.getPhoneNumberObject(phoneNumber);
        if (pn != null) {
            regionCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(pn);
            if (!TextUtils.isEmpty(regionCode)) {
                // getDisplayCountry uses the default locale, so the name's language follows the
                // device setting.
                countryName = new Locale("", regionCode).getDisplayCountry();
                callingCode = "+" + pn.getCountryCode();
            }
        }
    }
    /**
     * countryName has no getter; this check is the only way to read it.
     */
    public boolean hasCountryName() {
        return !TextUtils.isEmpty(countryName);
    }

    public String getRegionCode() {
        return regionCode;
    }
    public String getCallingCode() {
        return callingCode;
    }
}
