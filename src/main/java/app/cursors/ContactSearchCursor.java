package app.cursors;

import android.database.Cursor;

/**
 * The recent SMS rows of one contact, as returned by a contact search.
 */
public class ContactSearchCursor extends MessageCursor {

    /**
     * Inherits MessageCursor, so absent columns read as null or 0.
     */
    public ContactSearchCursor(Cursor cursor) {
        super(cursor);
    }
}
