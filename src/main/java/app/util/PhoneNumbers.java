package app.util;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;

import app.domain.Contact2;
import app.format.PhoneFormatsParser;
import app.ui.ContactManager;
import app.ui.SessionManager2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class which handles phone number manipulation
 */
public final class PhoneNumbers {
    // Records to retrieve for a phone number or even a contact.
    private static final String[] PHONE_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
    /**
     * Converts a given dial-able string representing a phone number as
     * characters into one with only keypad digits.
     *
     * @param phoneWord String of any kind that might be a phone word.
     * @return String containing only numbers (and a leading plus sign if given).
     */
    public static String phoneWordToDigits(String phoneWord) {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(phoneWord)) {
            phoneWord = phoneWord.trim();

            // A leading "call" word (any case) is dropped, so "Call 1-800-FLOWERS" yields the
            // digits only.
            if (phoneWord.toLowerCase().startsWith("call")) {
                phoneWord = phoneWord.substring(4);
            }
            
            // The plus is only kept when it is the very first character after trimming; any later
            // '+' is ignored by the switch, like every other character without a keypad key.
            if (phoneWord.startsWith("+")) {
                result.append("+");
            }

            // Letters map to the standard telephone keypad, so "FLOWERS" becomes "3569377".
            // Separators, spaces and other symbols are dropped silently.
            for (char c : phoneWord.toLowerCase().toCharArray()) {
                switch (c) {
                    case '0':
                        result.append("0");
                        break;
                    case '1':
                        result.append("1");
                        break;
                    case '2':
                    case 'a':
                    case 'b':
                    case 'c':
                        result.append("2");
                        break;
                    case '3':
                    case 'd':
                    case 'e':
                    case 'f':
                        result.append("3");
                        break;
                    case '4':
                    case 'g':
                    case 'h':
                    case 'i':
                        // Splits the input on the first ',' or '#' so that DTMF or extension
                        // suffixes are not parsed; only the part before them is formatted, and the
                        // suffix is appended again unchanged.
                        result.append("4");
                        break;
                    case '5':
                    case 'j':
                    case 'k':
                    case 'l':
                        result.append("5");
                        break;
                    case '6':
                    case 'm':
                    case 'n':
                    case 'o':
                        result.append("6");
                        break;
                    case '7':
                    case 'p':
                    case 'q':
                    case 'r':
                    case 's':
                        result.append("7");
                        break;
                    case '8':
                    case 't':
                    case 'u':
                    case 'v':
                        result.append("8");
                        break;
                    case '9':
                    case 'w':
                    case 'x':
                    case 'y':
                    case 'z':
                        result.append("9");
                        break;
                }
            }
        }
        // An empty or null input yields an empty string, never null.
        return result.toString();
    }

    /**
     * Shortcut to parse phone number avoiding exception throwing
     *
     * @param phoneUtil Phone utility instance
     * @param number Number to be parsed
     * @return PhoneNumber object, or null if not a valid number
     */
    private static Phonenumber.PhoneNumber parseNumber(PhoneNumberUtil phoneUtil, String number) {
        // The number is first tried as international, with '+' added if it is missing; the session
        // region is used only when that does not give a valid number.
        Phonenumber.PhoneNumber phoneNumber = parseWithPlusPrefix(phoneUtil, number);
        if (phoneNumber == null) {
            phoneNumber = parseWithDefaultCountry(phoneUtil, number);
        }

        return phoneNumber;
    }

    /**
     * Check a third party number from being the same with a user number.
     *
     * @param account    First number to compare.
     * @param destNumber Second number to compare.
     * @return true if the last 9 digits of the given numbers match, otherwise false.
     */
    public static boolean isSameNumber(String account, String destNumber) {
        // Only the last 9 digits are compared, so numbers that differ just in country or trunk
        // prefix count as equal. A null account always gives false, and a null destNumber also
        // gives false.
        String last9Digit = getLast9Digits(account);
        if (last9Digit != null)
            return last9Digit.equals(getLast9Digits(destNumber));
        else
            return false;
    }

    /**
     * Converts number into display friendly format
     *
     * @param number Number to be formatted
     * @return Number in display friendly format
     */
    public static String formatForDisplay(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }

        String result = null;
        // Example: "5551234567,,9#" splits into "5551234567" and ",9#"; at most two parts, so
        // everything after the first separator stays together.
        String[] queryParts = number.split("[,#]", 2);// split to first , or #
        String phoneNumber = queryParts[0];
        if (isValidPhoneFormat(phoneNumber)) {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String dialNumber = removeNonDialChars(phoneNumber);
            // The guess treats the digits as if they began with a country code. The result is
            // compared below with the code parsed in the session region, to tell a number that
            // already carries its country code from a national one.
            int countryCode = guessCountryCode(phoneUtil, dialNumber);
            Phonenumber.PhoneNumber phoneNumberObject = parseWithDefaultCountry(phoneUtil, dialNumber);

            if (phoneNumberObject != null) {
                Phonenumber.PhoneNumber.CountryCodeSource countrySource = phoneNumberObject.getCountryCodeSource();

                switch (countrySource) {
                    case FROM_NUMBER_WITH_PLUS_SIGN:
                        // Number has a plus sign
                        result = phoneUtil.format(phoneNumberObject, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        break;
                    case FROM_NUMBER_WITHOUT_PLUS_SIGN:
                    case FROM_DEFAULT_COUNTRY:
                        // Both parses agreeing on the same country code means the leading digits
                        // really are a country code, so the international form is shown; otherwise
                        // the national form for the session region is used.
                        if (phoneNumberObject.getCountryCode() == countryCode) {
                            // Number already carries its own country code
                            result = phoneUtil.format(phoneNumberObject, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        } else {
                            // Number is in national form
                            result = phoneUtil.format(phoneNumberObject, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                        }
                        break;
                    case FROM_NUMBER_WITH_IDD:
                        // Number has an international dialing prefix, keep it as given
                        result = phoneNumber;
                        break;
                    default:
                        break;
                }
            } else {
                // Number could not be parsed using the default country
                if (countryCode > 0) {
                    try {
                        result = phoneUtil.format(phoneUtil.parse("+" + dialNumber, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    } catch (final NumberParseException e) {
                        AppLog.logDebug("PhoneNumberUtils", "formatNumberForDisplay() : " + result + " could not be parsed");
                    }
                }
            }
        }


        // return original number if is not valid format
        if (TextUtils.isEmpty(result)) {
            result = number;
        } else {
            // append the extra information
            // number came in the format phoneNumber,extra or phoneNumber#extra
            if (queryParts.length > 1) {
                // The suffix is taken from the original string, starting at the end of the number
                // part, so the separator character itself is kept.
                result += number.substring(phoneNumber.length());
            }
        }

        AppLog.logDebug("PhoneNumberUtils", "formatNumberForDisplay(): converted " + number + " to " + result);

        return result;
    }

    /**
     * Gets the format pattern for the value stored in the session.
     *
     * @return Format pattern.
     */
    public static String getDefaultFormatPattern() {
        return getFormatPattern(SessionManager2.INSTANCE.getLastPhoneNumber());
    }

    /**
     * Gets the format pattern for the value presented.
     *
     * @param phoneNumber Value to look up a format pattern for.
     * @return Format pattern.
     */
    public static String getFormatPattern(String phoneNumber) {
        // The formats XML is parsed again on every call; nothing is cached.
        return new PhoneFormatsParser(VoxoxApp.getInstance().getResources().getXml(R.xml.phoneformats)).findPattern(phoneNumber);
    }

    /**
     * Gets dialing code corresponding to the passed number or empty string.
     *
     * @param number to get its dialing code.
     * @return The dialing code or empty string.
     */
    public static String getDialingPrefix(final String number) {
        String countryPrefix = "";
        Phonenumber.PhoneNumber phoneNumberObject = getPhoneNumberObject(number);
        if (phoneNumberObject != null) {
            countryPrefix = "+" + phoneNumberObject.getCountryCode();
        }
        return countryPrefix;
    }

    /**
     * Obtains the number without its country prefix.
     *
     * @param number given to extract the national number.
     * @return National number for the given number or empty string.
     */
    public static String getNationalNumber(final String number) {
        String nationalNumber = "";
        Phonenumber.PhoneNumber phoneNumberObject = getPhoneNumberObject(number);
        if (phoneNumberObject != null) {
            // libphonenumber stores the national number as a long, which drops leading zeros. They
            // are added back here; for example, a national number with one leading zero and the
            // value 612345678 becomes "0612345678".
            if (phoneNumberObject.isItalianLeadingZero()) {
                final int zeroCount = phoneNumberObject.getNumberOfLeadingZeros();
                for (int i = 0; i < zeroCount; i++) {
                    nationalNumber += "0";
                }
            }
            nationalNumber += phoneNumberObject.getNationalNumber();
        }
        return nationalNumber;
    }

    /**
     * Normalizes number, preferring the contact's phone record when available
     *
     * @param number Number to normalize
     * @return Normalized number, or the given number if no contact record is found
     */
    public static String normalizeNumber(String number) {
        // The number is formatted for display only when a contact record matches; otherwise the
        // input comes back exactly as given, which may be null.
        PhoneNumber contactNumber = ContactManager.INSTANCE.lookupPhoneNumber(number);
        if (contactNumber != null) {
            String normalizedNumber = contactNumber.getBestNumber();
            if (TextUtils.isEmpty(normalizedNumber)) {
                normalizedNumber = number;
            }
            number = normalizedNumber;

            if (number != null) {
                number = PhoneNumbers.formatForDisplay(number);
            }
        }

        return number;
    }

    /**
     * Returns a phone number with the following format "+(country code)(national number)". Returns null otherwise.
     *
     * @param phoneNumberPlusCountryCode e164.
     * @param countryCode                ISO 3166-1 two-letter country code.
     * @return The phone number in E.164 format, or null if non valid as E.164.
     */
    public static String getE164Number(String phoneNumberPlusCountryCode, String countryCode) {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String phoneNumberResult = null;
        Phonenumber.PhoneNumber phoneNumber;
        try {
            // Throws NullPointerException when countryCode is null; only NumberParseException is
            // caught here.
            phoneNumber = phoneUtil.parse(phoneNumberPlusCountryCode, countryCode.toUpperCase());
            if (phoneUtil.isValidNumber(phoneNumber)) {
                phoneNumberResult = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                AppLog.logDebug("PhoneNumberUtils", "getE164PhoneNumber() : phone number = " + phoneNumberResult + " is a valid E.164 format. region = " + phoneUtil.getRegionCodeForNumber(phoneNumber));
            }
        } catch (final NumberParseException ignored) {

        }

        return phoneNumberResult;
    }

    /**
     * Gets the region code for a phone number
     *
     * @param phoneNumberPlusCountryCode e164 phone number.
     * @param countryCode                ISO 3166-1 two-letter country code.
     * @return The region code, or null if the number is not a valid number.
     */
    public static String getRegionForNumber(String phoneNumberPlusCountryCode, String countryCode) {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String country = null;
        Phonenumber.PhoneNumber phoneNumber;
        try {
            phoneNumber = phoneUtil.parse(phoneNumberPlusCountryCode, countryCode.toUpperCase());
            if (phoneUtil.isValidNumber(phoneNumber)) {
                country = phoneUtil.getRegionCodeForNumber(phoneNumber);
            }
        } catch (final NumberParseException ignored) {
            /* Phone number is not valid */
        }

        return country;
    }

    /**
     * Trims the given phone number string to last 15 digits
     *
     * @param number Number to be trimmed
     * @return Trimmed number
     */
    public static String trimToLast15Digits(String number) {
        if (number == null) {
            return null;
        }

        // Strip non-numeric characters
        number = number.replaceAll("[^0-9]", "");
        // Example: "+1 (555) 123-4567-8901234567" has 21 digits, so the first 6 are dropped and
        // the last 15 are kept. Shorter inputs are returned as digits only.
        int count = number.length();
        int maxDigits = 15;
        if (count > maxDigits) {
            number = number.substring(count - maxDigits);
        }

        return number;
    }

    /**
     * Trims the given phone number string to last 9 digits
     *
     * @param number Number to be trimmed
     * @return Trimmed number
     */
    public static String getLast9Digits(String number) {
        if (number == null) {
            return null;
        }

        // Strip non-numeric characters
        number = number.replaceAll("[^0-9]", "");
        int count = number.length();
        int maxDigits = 9;
        if (count > maxDigits) {
            // A number with 9 digits or fewer is returned whole, so "12345" compares equal only to
            // another number whose digits are exactly "12345".
            number = number.substring(count - maxDigits);
        }
        return number;
    }

    /**
     * Convert a phone number to E.164 format, using the region stored in the session
     *
     * @param phoneNumber Phone number
     * @return Number in E.164 format, or as described in {@link #toE164(String, String)}
     */
    public static String toE164Default(String phoneNumber) {
        // The value returned by getLastPhoneNumber() is used directly as a region code, and it
        // must not be null.
        return toE164(phoneNumber, SessionManager2.INSTANCE.getLastPhoneNumber().toUpperCase());
    }

    /**
     * Convert a phone number to E.164 format, using the region corresponding to the given
     * ISO 3166-1 two-letter country code. If the number has no valid format, returns it unchanged;
     * if it cannot be parsed, returns it with only dialable characters
     *
     * @param phoneNumber      Phone number
     * @param defaultCountryCode ISO 3166-1 two-letter country code.
     * @return Number in E.164 format
     */
    public static String toE164(String phoneNumber, String defaultCountryCode) {
        // Throws NullPointerException on null input. The check for a valid format ignores any
        // suffix after ',' or '#', and that suffix is lost in the results below.
        String[] queryParts = phoneNumber.split("[,#]", 2); // split to first , or #
        String numberPart = queryParts[0];
        if (!PhoneNumbers.isValidPhoneFormat(numberPart)) {
            return phoneNumber;
        }

        numberPart = PhoneNumbers.removeNonDialChars(numberPart);
        // Any number that starts with '+' is returned without checking that it is valid.
        if (numberPart.startsWith("+", 0)) {
            // return if number is already in E164 format
            return numberPart;
        }

        Phonenumber.PhoneNumber phoneNumberObject = null;
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        phoneNumberObject = parseWithRegion(phoneUtil, numberPart, defaultCountryCode);
        if (phoneNumberObject == null) {
            // As fallback, add + sign and try to parse the number
            phoneNumberObject = parseWithPlusPrefix(phoneUtil, numberPart);
        }

        if (phoneNumberObject == null) {
            // number cannot be parsed, return unmodified
            return numberPart;
        } else {
            return phoneUtil.format(phoneNumberObject, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
    }

    /**
     * Prepends a +-sign to the to-be-parsed number and then parses it.
     *
     * @param phoneUtil   Phone utility instance
     * @param phoneNumber Number to be parsed
     * @return A parsed PhoneNumber, or null if it cannot be parsed.
     */
    private static Phonenumber.PhoneNumber parseWithPlusPrefix(final PhoneNumberUtil phoneUtil, String phoneNumber) {
        Phonenumber.PhoneNumber phoneNumberObject;

        try {
            String numberToParse = phoneNumber;
            if (!numberToParse.startsWith("+", 0)) {
                numberToParse = "+" + numberToParse;
            }

            phoneNumberObject = phoneUtil.parse(numberToParse, null);
            if (!phoneUtil.isValidNumber(phoneNumberObject)) {
                AppLog.logDebug("PhoneNumberUtils", "getPhoneNumberForUnknownCountry() : " + phoneNumber + " could not be parsed into valid number");
                return null;
            }
        } catch (final NumberParseException e) {
            AppLog.logDebug("PhoneNumberUtils", "getPhoneNumberForUnknownCountry() : " + phoneNumber + " could not be parsed");
            return null;
        }

        // Set by hand because parse() without keeping raw input does not record the source;
        // formatForDisplay and other callers branch on this value.
        phoneNumberObject.setCountryCodeSource(Phonenumber.PhoneNumber.CountryCodeSource.FROM_NUMBER_WITH_PLUS_SIGN);
        return phoneNumberObject;
    }

    /**
     * Creates a new instance of PhoneNumber from a given phone number string representation.
     *
     * @param phoneNumber Number to be formatted
     * @return A PhoneNumber object, or null if it is not valid
     */
    public static Phonenumber.PhoneNumber getPhoneNumberObject(final String phoneNumber) {
        // Example: "555-1234 ext 9" is cut at 'e', leaving "555-1234 ". Dots, brackets, dashes and
        // spaces survive the cut and are then stripped.
        String[] separated = phoneNumber.split("[^+.()0-9- ]", 2); // cut off anything after the first non-dial character

        String trimmedPhoneNumber = removeNonDialChars(separated[0]);

        // do not attempt parsing numbers without a phone format
        if (!isValidPhoneFormat(trimmedPhoneNumber)) {
            AppLog.logDebug("PhoneNumberUtils", "getPhoneNumberObjectFromString(): " + phoneNumber + " is not a valid phone number");
            return null;
        }

        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return parseNumber(phoneUtil, trimmedPhoneNumber);
    }

    /**
     * Shortcut to parse phone number avoiding exception throwing, and using default country code
     *
     * @param phoneUtil Phone utility instance
     * @param number    Number to be parsed
     * @return PhoneNumber object, or null if not a valid number
     */
    private static Phonenumber.PhoneNumber parseWithDefaultCountry(final PhoneNumberUtil phoneUtil, String number) {
        return parseWithRegion(phoneUtil, number, SessionManager2.INSTANCE.getLastPhoneNumber().toUpperCase());
    }

    /**
     * Shortcut to parse phone number avoiding exception throwing, and using specific
     * country code
     *
     * @param phoneUtil Phone utility instance
     * @param number    Number to be parsed
     * @param region    Region code
     * @return PhoneNumber object, or null if not a valid number
     */
    private static Phonenumber.PhoneNumber parseWithRegion(final PhoneNumberUtil phoneUtil, String number, String region) {
        AppLog.logDebug("PhoneNumberUtils", "getPhoneNumberUsingDefaultCountry() : default country = " + region);
        try {
            // parseAndKeepRawInput is used so that the country code source is filled in;
            // formatForDisplay switches on it. Numbers that parse but are invalid give null, just
            // like parse errors.
            Phonenumber.PhoneNumber result = phoneUtil.parseAndKeepRawInput(number, region);
            if (phoneUtil.isValidNumber(result)) {
                return result;
            }
        } catch (final NumberParseException e) {
            // Not a parsable number
        }

        return null;
    }

    /**
     * Returns list of phone numbers for a contact
     *
     * @param contactId Contact id to query for
     * @return List of contact phone objects
     */
    public static ArrayList<Contact2> getContactPhones(String contactId) {
        HashMap<String, Contact2> contacts = new HashMap<String, Contact2>();
        if (!TextUtils.isEmpty(contactId)) {
            Cursor c = VoxoxApp.getInstance().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PHONE_PROJECTION,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        do {
                            String formattedPhoneNumber = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String normalizedPhoneNumber = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                            int phoneType = c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                            String phoneLabel = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));
                            String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                            // Unify phone label if empty
                            if (TextUtils.isEmpty(phoneLabel)) {
                                phoneLabel = VoxoxApp.getInstance().getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneType));
                            }

                            // Rows are deduplicated on their last 9 digits, and the first row
                            // wins. A row with a null NUMBER gets a null key, which HashMap
                            // accepts once.
                            String key = PhoneNumbers.getLast9Digits(formattedPhoneNumber);
                            if (!contacts.containsKey(key)) {
                                // The builder fields are reused for other data: name holds the
                                // number as formatted, phone the normalized number, email the
                                // label and address the display name.
                                Contact2 contact = new Contact2.ContactBuilder()
                                        .setName(formattedPhoneNumber)
                                        .setPhone(normalizedPhoneNumber)
                                        .setEmail(phoneLabel)
                                        .setAddress(name)
                                        .build();
                                contacts.put(key, contact);
                            }
                        }
                        while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }
        }

        // The result comes from a HashMap, so its order does not follow the cursor order.
        return new ArrayList<Contact2>(contacts.values());
    }

    /**
     * Tries to get a country code by number parsing
     *
     * @param phoneUtil   Phone number utility
     * @param phoneNumber Number to parse
     * @return the countrycode if found, or -1 if not
     */
    private static int guessCountryCode(final PhoneNumberUtil phoneUtil, String phoneNumber) {
        Phonenumber.PhoneNumber phoneNumberObject = null;
        boolean isParsable = false;
        try {
            String numberToParse = phoneNumber;
            if (!numberToParse.startsWith("+")) {
                numberToParse = "+" + numberToParse;
            }

            phoneNumberObject = phoneUtil.parse(numberToParse, null);
            isParsable = phoneUtil.isValidNumber(phoneNumberObject);
        } catch (final NumberParseException e) {
            AppLog.logDebug("PhoneNumberUtils", "guessCountryCodeForNumber() : " + phoneNumber + " could not be parsed: " + e.getMessage());
        }

        // -1 is returned both for parse errors and for numbers that parse but are invalid, so
        // callers test for a value greater than 0.
        return isParsable ? phoneNumberObject.getCountryCode() : -1;
    }

    /**
     * Cuts off the leading part of the number that is as long as the default format pattern,
     * but only when exactly 3 characters remain; otherwise the number is left intact.
     *
     * @param phoneNumber to strip the country prefix.
     * @return the stripped phone number or the non modified depending on the circumstances.
     */
    public static String stripCountryPrefix(final String phoneNumber) {
        final String formatPattern = PhoneNumbers.getDefaultFormatPattern();

        // The format pattern is used only for its length. Example: a pattern of length 2 with the
        // input "12345" leaves "345", exactly 3 characters, so "345" is returned.
        if (phoneNumber.length() <= formatPattern.length()) {
            return phoneNumber;
        }

        final String countryPrefixToTest = phoneNumber.substring(formatPattern.length());

        if (3 == countryPrefixToTest.length()) {
            return countryPrefixToTest;
        }

        return phoneNumber;
    }

    /**
     * Checks if the given phone number is a valid E.164 number
     *
     * @param phoneNumber Number to be checked
     * @param countryCode ISO 3166-1 two-letter country code for phone number - use if phone number is not in formal international format
     * @return True is phone is valid E.164 format, false otherwise
     */
    public static boolean isValidE164(String phoneNumber, String countryCode) {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        boolean isValidE164 = false;
        try {
            final Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, countryCode);
            isValidE164 = phoneUtil.isValidNumber(number);
            if (isValidE164) {
                AppLog.logDebug("PhoneNumberUtils", "isValidE164PhoneNumber() : phone number = " + phoneNumber + " is a valid E.164 format. region = " + phoneUtil.getRegionCodeForNumber(number));
            }
        } catch (final NumberParseException e) {
            return false;
        }

        return isValidE164;
    }

    /**
     * Determines whether given phone number is a valid number
     *
     * @param phoneNumber Number to be validated
     * @return True if valid number, or false otherwise
     */
    public static boolean isValidNumber(String phoneNumber) {
        boolean valid = false;
        String countryCode = SessionManager2.INSTANCE.getLastPhoneNumber().toUpperCase();
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Separators are stripped before parsing, so "(555) 123-4567" is checked as "5551234567"
        // in the session region.
        phoneNumber = removeNonDialChars(phoneNumber);
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parseAndKeepRawInput(phoneNumber, countryCode);
            if (phoneUtil.isValidNumber(number)) {
                valid = true;
            }
        } catch (NumberParseException e) {
        }

        return valid;
    }

    /**
     * Determines whether given phone number has valid format, using Android's pattern
     * for determining it
     *
     * @param phoneNumber Number to be validated
     * @return True if valid, or false otherwise
     */
    public static boolean isValidPhoneFormat(String phoneNumber) {
        return Patterns.PHONE.matcher(phoneNumber).matches();
    }

    /**
     * Returns format type for given phone number
     *
     * @param number Number to determine type for
     * @return Format type available for given number
     */
    public static PhoneFormatsParser.FormatType getNumberFormatType(String number) {
        return new PhoneFormatsParser(VoxoxApp.getInstance().getApplicationContext().getResources().getXml(R.xml.phoneformats)).findFormatType(number);
    }

    /**
     * Removes all non-dialable characters
     *
     * @param number Number to remove characters from
     * @return Number with only dialable characters
     */
    public static String removeNonDialChars(String number) {
        if (number == null) {
            return null;
        }

        return number.replaceAll("[^+0-9]", "");
    }

    /**
     * Removes all non-numeric characters
     *
     * @param number Number to remove characters from
     * @return Number with only numeric characters
     */
    public static String keepDigits(String number) {
        if (number == null) {
            return null;
        }

        return number.replaceAll("[^0-9]", "");
    }

    /**
     * Checks for minimum number length
     */
    public static boolean isValidLength(String number) {
        // Throws NullPointerException on null input.
        return number.length() >= 5;
    }

}
