/*
 * Wraps an extensions cursor and reads the current row's columns by name as strings, leaving
 * cursor movement to the caller.
 */
package app.cursors;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Reads the current row of an extensions cursor.
 */
public class ExtensionCursor extends CursorWrapper {

    public ExtensionCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Looks up the column on every call; a column missing from the query throws
     * IllegalArgumentException.
     */
    private String text(String column) {
        return getString(getColumnIndexOrThrow(column));
    }

    public String getExtension() {
        return text("extension");
    }

    public String getFirstName() {
        return text("first_name");
    }

    public String getLastName() {
        return text("last_name");
    }

    public String getEmail() {
        return text("email");
    }

    public String getMobileNumber() {
        return text("mobile_number");
    }

    public String getCompanyId() {
        return text("company_id");
    }

    public String getStatusId() {
        return text("status_id");
    }
}
