package app.search;

/**
 * One device contact offered in the contacts list: its id, display name, thumbnail photo and the
 * phone book section label it sorts under.
 */
public final class ContactSuggestion {

    private final String contactId;
    private final String displayName;
    private final String photoUri;
    private final String phonebookLabel;

    /**
     * The four values are stored as given and none is checked, so any of them may be null.
     */
    public ContactSuggestion(String contactId, String displayName, String photoUri, String phonebookLabel) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.photoUri = photoUri;
        this.phonebookLabel = phonebookLabel;
    }

    public String getContactId() {
        return contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    /** A row of the contacts list is built from a contact, not a number, so it has none. */
    public String getNumber() {
        // Callers must handle this null, as no row here ever carries a number.
        return null;
    }
}
