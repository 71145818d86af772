/*
 * Immutable phone number joined with optional device-contact and account data, built through
 * PhoneNumberBuilder and passed around as a Parcelable. Getters work out what to show:
 * getBestNumber prefers the international form over the formatted raw number, getPhotoUri turns
 * the contact id into a ContactsContract photo URI, and matchesNormalizedNumber compares the last
 * nine digits of the normalized and international forms. build() reports a null normalized number
 * to analytics but still returns the object. writeToParcel and CREATOR must list their values in
 * the same order.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.util.AnalyticsTracker;
import app.util.PhoneNumbers;

public class PhoneNumber implements Parcelable {

    /**
     * Used as a device contacts row id; the builder default of -1, or any value of 0 or less,
     * means no contact.
     */
    private final int androidId;

    private final String normalizedNumber;

    /**
     * Filled from the builder's displayNumber and only exposed after
     * PhoneNumbers.formatForDisplay.
     */
    private final String rawNumber;

    private final String name;

    private final String label;

    private final String thumbnailUri;

    private final String contactKey;

    /**
     * Defaults to -1 when the builder never sets it.
     */
    private final int voxoxUserId;

    /**
     * The builder's own list, not a copy. It starts empty and must not be null, or
     * hasMultipleContacts throws NullPointerException.
     */
    private final List<Integer> contactIds;

    private final int numberType;

    private final String internationalNumber;

    private final String lookupSource;

    /**
     * Never null after a build, since the builder starts it at false and setVerified takes a
     * primitive; writeToParcel unboxes it.
     */
    private final Boolean verified;
    private final boolean mobileRegistration;
    private final boolean extension;

    private PhoneNumber(PhoneNumberBuilder builder) {
        androidId = builder.androidId;
        voxoxUserId = builder.voxoxUserId;
        normalizedNumber = builder.normalizedNumber;
        rawNumber = builder.displayNumber;
        name = builder.name;
        internationalNumber = builder.internationalNumber;
        label = builder.label;
        contactKey = builder.contactKey;
        thumbnailUri = builder.thumbnailUri;
        numberType = builder.numberType;
        extension = builder.extension;
        mobileRegistration = builder.mobileRegistration;
        verified = builder.verified;
        contactIds = builder.contactIds;
        lookupSource = builder.lookupSource;
    }

    public int getAndroidId() {
        return androidId;
    }

    /**
     * Example: an international form of "+15551234567" is returned as is; with a null or ""
     * international form the formatted raw number is used instead.
     */
    public String getBestNumber() {
        String num = getInternationalNumber();
        if (TextUtils.isEmpty(num)) {
            num = getDisplayNumber();
        }
        return num;
    }

    public String getInternationalNumber() {
        return internationalNumber;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayNumber() {
        return PhoneNumbers.formatForDisplay(rawNumber);
    }

    public String getLookupSource() {
        return lookupSource;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    /** The device contact's full-size photo, or null for a number with no contact. */
    public String getPhotoUri() {
        // Appends the id to the contacts content URI, then adds the display-photo path segment;
        // ids of 0 or less give null.
        return androidId > 0 ? Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, androidId),
                ContactsContract.Contacts.Photo.DISPLAY_PHOTO).toString() : null;
    }

    public int getVoxoxUserId() {
        return voxoxUserId;
    }

    public boolean hasMultipleContacts() {
        // True only for two or more ids; the default empty list gives false.
        return contactIds.size() > 1;
    }

    public boolean hasValidAndroidId() {
        return getAndroidId() > 0;
    }

    public String getContactKey() {
        return contactKey;
    }

    public boolean isExtension() {
        // Returns the extension flag set through the builder.
        return extension;
    }

    public boolean isMobileRegistration() {
        return mobileRegistration;
    }

    public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel in) {
            // Reads in writeToParcel's order through the builder, so build() runs again, and a
            // null normalized number read here is reported as for a fresh build.
            return new PhoneNumberBuilder()
                    .setAndroidId(in.readInt())
                    .setVoxoxUserId(in.readInt())
                    .setNormalizedNumber(in.readString())
                    .setDisplayNumber(in.readString())
                    .setName(in.readString())
                    .setLabel(in.readString())
                    .setInternationalNumber(in.readString())
                    .setThumbnailUri(in.readString())
                    .setNumberType(in.readInt())
                    .setExtension(in.readInt() != 0)
                    .setMobileRegistration(in.readInt() != 0)
                    .setVerified(in.readInt() != 0)
                    .build();
        }

        @Override
        public PhoneNumber[] newArray(int size) {
            return new PhoneNumber[size];
        }
    };

    @Override
    public String toString() {
        return " { PhoneNumber { androidId: " + getAndroidId() + "}" +
                "  { voxoxUserId: " + getVoxoxUserId() + "}" +
                "  { number: " + getNormalizedNumber() + "}" +
                "  { displayNumber: " + getDisplayNumber() + "}" +
                "  { name: " + getName() + "}" +
                "  { mobileRegistration: " + isMobileRegistration() + "}" +
                "  { isExtension: " + isExtension() + "}" +
                "  { hasMultipleContacts: " + hasMultipleContacts() + "}" +
                "  { hasValidAndroidId: " + hasValidAndroidId() + "} ";

    }

    /**
     * Returns false for a null or empty normalized number before getLast9Digits is reached.
     * Otherwise the two forms match when PhoneNumbers.getLast9Digits gives equal strings for both,
     * e.g. 15551234567 and 5551234567 share 551234567. CallRecord.getDisplayName uses a match to
     * decide to show the formatted number.
     */
    public boolean matchesNormalizedNumber() {
        if (TextUtils.isEmpty(normalizedNumber)) {
            return false;
        }

        String number1 = PhoneNumbers.getLast9Digits(normalizedNumber);
        String number2 = PhoneNumbers.getLast9Digits(internationalNumber);

        return number1.equals(number2);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0 and each is read back as true when non-zero; CREATOR
        // reads these values in this order.
        dest.writeInt(androidId);
        dest.writeInt(voxoxUserId);
        dest.writeString(normalizedNumber);
        dest.writeString(rawNumber);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(internationalNumber);
        dest.writeString(thumbnailUri);
        dest.writeInt(numberType);
        dest.writeInt(extension ? 1 : 0);
        dest.writeInt(mobileRegistration ? 1 : 0);
        dest.writeInt(verified ? 1 : 0);
    }

    /**
     * Ids and numberType start at -1, strings at null, flags at false and contactIds at a fresh
     * empty list, so every unset field has a fixed default.
     */
    public static class PhoneNumberBuilder {

        private int androidId = -1;
        private int voxoxUserId = -1;
        private int numberType = -1;
        private String normalizedNumber, displayNumber, name, label, contactKey, internationalNumber, thumbnailUri, lookupSource;
        private boolean extension, mobileRegistration;
        private List<Integer> contactIds = new ArrayList<>();
        private Boolean verified = false;

        public PhoneNumberBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public PhoneNumberBuilder setNormalizedNumber(String normalizedNumber) {
            this.normalizedNumber = normalizedNumber;
            return this;
        }

        public PhoneNumberBuilder setThumbnailUri(String thumbnailUri) {
            this.thumbnailUri = thumbnailUri;
            return this;
        }

        public PhoneNumberBuilder setContactKey(String contactKey) {
            this.contactKey = contactKey;
            return this;
        }

        public PhoneNumberBuilder setVoxoxUserId(int voxoxUserId) {
            this.voxoxUserId = voxoxUserId;
            return this;
        }

        public PhoneNumberBuilder setAndroidId(int androidId) {
            this.androidId = androidId;
            return this;
        }

        public PhoneNumberBuilder setContactIds(List<Integer> contactIds) {
            this.contactIds = contactIds;
            return this;
        }

        public PhoneNumberBuilder setNumberType(int numberType) {
            this.numberType = numberType;
            return this;
        }

        public PhoneNumberBuilder setInternationalNumber(String internationalNumber) {
            this.internationalNumber = internationalNumber;
            return this;
        }

        public PhoneNumberBuilder setDisplayNumber(String displayNumber) {
            this.displayNumber = displayNumber;
            return this;
        }

        public PhoneNumberBuilder setLookupSource(String lookupSource) {
            this.lookupSource = lookupSource;
            return this;
        }

        public PhoneNumberBuilder setVerified(boolean verified) {
            this.verified = verified;
            return this;
        }

        public PhoneNumberBuilder setMobileRegistration(boolean mobileRegistration) {
            this.mobileRegistration = mobileRegistration;
            return this;
        }

        public PhoneNumberBuilder setExtension(boolean extension) {
            this.extension = extension;
            return this;
        }

        public PhoneNumberBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * The null check only reports and does not throw, so callers can still get a number with
         * no normalized form; for such a number matchesNormalizedNumber returns false.
         */
        public PhoneNumber build() {
            PhoneNumber pn = new PhoneNumber(this);
            if (pn.getNormalizedNumber() == null) {
                AnalyticsTracker.getInstance().trackInvalidDevice("PhoneNumber", "PhoneNumber", "mNormalizedNumber = null,  mDisplayNumber = " + this.displayNumber);
            }
            return pn;
        }

    }

}
