package app.cursors;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * The phone rows of one device contact. The caller owns the cursor and must close it.
 */
public class ContactDetails extends CursorWrapper {

    /**
     * Adds no accessors; rows are read through the wrapped cursor's methods.
     */
    public ContactDetails(Cursor cursor) {
        super(cursor);
    }
}
