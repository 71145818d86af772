package app.cursors;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Reads the current row of a find_me_number cursor.
 */
public class FindMeCursor extends CursorWrapper {

    public FindMeCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Every getter here throws IllegalArgumentException for a column the query did not select.
     */
    public long getId() {
        return getLong(getColumnIndexOrThrow("_id"));
    }

    public String getNumber() {
        return getString(getColumnIndexOrThrow("offnetNumber"));
    }

    public String getDescription() {
        return getString(getColumnIndexOrThrow("label"));
    }

    public long getPriority() {
        return getLong(getColumnIndexOrThrow("priority"));
    }

    /**
     * The enable column is TEXT and holds "1" for an enabled number.
     */
    public boolean getStatus() {
        // NULL or any text other than "1", such as "0" or "true", reads as disabled.
        return "1".equals(getString(getColumnIndexOrThrow("enable")));
    }
}
