/*
 * Holds the contact list and hands back that same list through getContacts; it stays null until
 * setContacts runs.
 */
package app.models;

import app.domain.ContactItem;
import java.util.List;
import responses.ApiCallback;

/**
 * The company's contact list.
 */
public class ContactListModel extends ApiCallback {

    private List<ContactItem> contacts;

    public void setContacts(final List<ContactItem> contacts) {
        this.contacts = contacts;
    }

    public List<ContactItem> getContacts() {
        return contacts;
    }
}
