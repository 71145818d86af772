/*
 * Holds an immutable contact record built through ContactBuilder. The builder's build fills in a
 * display-formatted phone, then copies every builder field into the new object. The fields are
 * Strings copied by reference, so changing the builder after build does not change a built
 * Contact2.
 */
package app.domain;

import android.text.TextUtils;

import app.util.PhoneNumbers;

public final class Contact2 {
    private final String name;
    private final String phone;
    private final String normalizedPhone;
    private final String email;
    private final String address;

    /**
     * Public and takes a builder, so a Contact2 can be made without build(). In that case
     * normalizedPhone is copied as it stands, without the fallback that build applies.
     */
    public Contact2(ContactBuilder builder) {
        name = builder.name;
        phone = builder.phone;
        normalizedPhone = builder.normalizedPhone;
        email = builder.email;
        address = builder.address;
    }

    public String getAddress() {
        return address;
    }

    public String getNormalizedPhone() {
        return normalizedPhone;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public final static class ContactBuilder {
        private String name;
        private String phone;
        private String normalizedPhone;
        private String email;
        private String address;

        public Contact2 build() {
            // Fills normalizedPhone only when it is null or empty. The builder has no setter for
            // it, so it starts null. A second build on the same builder keeps the value from the
            // first build, even if setPhone was called in between.
            if (TextUtils.isEmpty(this.normalizedPhone)) {
                if (!TextUtils.isEmpty(this.phone)) {
                    this.normalizedPhone = PhoneNumbers.formatForDisplay(this.phone);
                } else if (!TextUtils.isEmpty(this.name)) {
                    // With no phone set, the name is passed to the same formatter. Phone wins over
                    // name, and when both are empty normalizedPhone stays null.
                    this.normalizedPhone = PhoneNumbers.formatForDisplay(this.name);
                }
            }
            return new Contact2(this);
        }

        public ContactBuilder setAddress(String address) {
            this.address = address;
            return this;
        }

        public ContactBuilder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public ContactBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        public ContactBuilder setName(String name) {
            this.name = name;
            return this;
        }
    }
}
