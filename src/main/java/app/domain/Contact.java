/*
 * Holds one device contact in final fields that are set once through the nested ContactBuilder.
 * Callers set the values they have on the builder and call build, and the new Contact copies each
 * builder field. The two lists are passed by reference, so a contact and its builder share the
 * same list objects. The display name is not stored; it is derived from the first phone entry.
 */
package app.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable device contact built through ContactBuilder: its phone entries, emails, postal
 * address, organization, birthday and starred state.
 */
public final class Contact {
    private final String id;
    private final List<Contact2> phoneNumbers;
    private final List<String> emails;
    private final String postalAddress;
    private final String organization;
    private final String eventDate;
    private final boolean starred;

    private Contact(ContactBuilder builder) {
        id = builder.id;
        phoneNumbers = builder.phoneNumbers;
        emails = builder.emails;
        postalAddress = builder.postalAddress;
        organization = builder.organization;
        eventDate = builder.eventDate;
        starred = builder.starred;
    }

    public String getId() {
        return id;
    }

    public List<Contact2> getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * The phone entries carry the contact's display name in their address field.
     */
    public String getDisplayName() {
        // An empty list gives null. Otherwise only the first entry is used, so the order of the
        // list decides the name.
        return phoneNumbers.isEmpty() ? null : phoneNumbers.get(0).getAddress();
    }

    public List<String> getEmails() {
        return emails;
    }

    public String getAddress() {
        return postalAddress;
    }

    public String getCompany() {
        return organization;
    }

    public String getBirthday() {
        return eventDate;
    }

    public boolean isFavorite() {
        return starred;
    }

    /**
     * Unset strings stay null and starred stays false. Each builder creates its own empty
     * ArrayLists, so a contact built without phone entries has an empty list and a null display
     * name. Two contacts built from the same builder share those lists.
     */
    public static final class ContactBuilder {
        private String id;
        private List<Contact2> phoneNumbers = new ArrayList<>();
        private List<String> emails = new ArrayList<>();
        private String postalAddress;
        private String organization;
        private String eventDate;
        private boolean starred;

        public ContactBuilder setId(String id) {
            this.id = id;
            return this;
        }

        /**
         * The list is stored as given, not copied; passing null makes getDisplayName throw
         * NullPointerException.
         */
        public ContactBuilder setPhoneNumbers(List<Contact2> phoneNumbers) {
            this.phoneNumbers = phoneNumbers;
            return this;
        }

        public ContactBuilder setEmails(List<String> emails) {
            this.emails = emails;
            return this;
        }

        public ContactBuilder setPostalAddress(String postalAddress) {
            this.postalAddress = postalAddress;
            return this;
        }

        public ContactBuilder setOrganization(String organization) {
            this.organization = organization;
            return this;
        }

        public ContactBuilder setEventDate(String eventDate) {
            this.eventDate = eventDate;
            return this;
        }

        public ContactBuilder setStarred(boolean starred) {
            this.starred = starred;
            return this;
        }

        public Contact build() {
            return new Contact(this);
        }
    }
}
