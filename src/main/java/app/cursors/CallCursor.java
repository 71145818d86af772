/*
 * Wraps a call-log cursor and turns named columns of the current row into typed values. Callers
 * move the cursor with the usual Cursor methods, then read fields through the getters. Each getter
 * looks up its column by name on every call through getColumnIndexOrThrow, so a column the query
 * did not select throws IllegalArgumentException instead of reading as a default.
 */
package app.cursors;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Reads the current row of a call table cursor.
 */
public class CallCursor extends CursorWrapper {

    public CallCursor(Cursor cursor) {
        super(cursor);
    }

    private String text(String column) {
        return getString(getColumnIndexOrThrow(column));
    }

    private long number(String column) {
        return getLong(getColumnIndexOrThrow(column));
    }

    /**
     * The long _id is narrowed to int; a value above Integer.MAX_VALUE does not fit and wraps.
     */
    public int getDbId() {
        return (int) number("_id");
    }

    public String getUid() {
        return text("uid");
    }

    /**
     * The call type column, one of the CallLog.Calls types.
     */
    public int getCallType() {
        return (int) number("type");
    }

    public String getSipAddress() {
        return text("number");
    }

    public long getTimestamp() {
        return number("date");
    }

    /**
     * Reads the same date column as getTimestamp, since this table keeps no separate server time
     * column.
     */
    public long getServerTimestamp() {
        return getTimestamp();
    }

    public long getDuration() {
        return number("duration");
    }

    /**
     * Any nonzero value in new counts as new, and isSeen is exactly its negation.
     */
    public boolean isNew() {
        return number("new") != 0;
    }

    public boolean isSeen() {
        return !isNew();
    }

    /**
     * These flags are stored as integers: 0 means false and any other value means true.
     */
    public boolean isBlocked() {
        return number("blocked") != 0;
    }

    public boolean isExtension() {
        return number("is_extension") != 0;
    }

    public String getFromName() {
        return text("from_name");
    }

    public String getDialedName() {
        return text("dialed_name");
    }

    public String getDialedNumber() {
        return text("dialed_number");
    }
}
