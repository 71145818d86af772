/*
 * Reads a contact list answer into ContactItem objects, one per element whose name contains
 * "key_". startElement creates the item, handleElement copies each closing child element's text
 * into it as a string, and the closing entry element appends it to the list. Elements outside an
 * entry go to the base handler. endDocument passes the list to the response.
 */
package parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import app.domain.ContactItem;
import app.parsers.AbstractResponseHandler;
import app.models.ContactListModel;

/**
 * Parser for the company's contact list: one key_N entry per user with id, extension, firstName,
 * lastName, email, mobileNumber, companyId and statusId.
 */
public final class ContactListParser extends AbstractResponseHandler<ContactListModel> {

    /**
     * Contacts in document order. It stays empty when the answer has no entries.
     */
    private final List<ContactItem> contacts = new ArrayList<>();
    /**
     * Item being filled. It is null outside an entry, which decides whether the base handler sees
     * an element.
     */
    private ContactItem contact;

    @Override
    protected void createResponse() {
        response = new ContactListModel();
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // A second "key_" opening before the first closes replaces the unfinished item.
        if (localName.contains("key_")) {
            contact = new ContactItem();
        }
    }

    @Override
    public boolean handleElement(final String localName) {
        boolean handled = true;
        if (null == contact) {
            handled = super.handleElement(localName);
        } else if (localName.contains("key_")) {
            // The item object itself is stored, so it must not be reused after this point. The
            // null that follows makes the next entry start a new one.
            contacts.add(contact);
            contact = null;
        } else if ("id".equalsIgnoreCase(localName)) {
            // Values are kept as raw text, with no number parsing, so empty or non-numeric ids
            // cannot fail here.
            contact.setId(getBuffer().toString());
        } else if ("extension".equalsIgnoreCase(localName)) {
            contact.setExtension(getBuffer().toString());
        } else if ("firstName".equalsIgnoreCase(localName)) {
            contact.setFirstName(getBuffer().toString());
        } else if ("lastName".equalsIgnoreCase(localName)) {
            contact.setLastName(getBuffer().toString());
        } else if ("email".equalsIgnoreCase(localName)) {
            contact.setEmail(getBuffer().toString());
        } else if ("mobileNumber".equalsIgnoreCase(localName)) {
            contact.setMobileNumber(getBuffer().toString());
        } else if ("companyId".equalsIgnoreCase(localName)) {
            contact.setCompanyId(getBuffer().toString());
        } else if ("statusId".equalsIgnoreCase(localName)) {
            contact.setStatusId(getBuffer().toString());
        } else {
            // An unknown field inside an entry returns false, and the buffer is still reset.
            handled = false;
        }
        reset();
        return handled;
    }

    @Override
    public void endDocument() {
        response.setContacts(contacts);
    }
}
