/*
 * Wraps a message-table cursor and maps the current row's columns to strings, numbers and enums;
 * several getters are aliases that return the same column under another name. The enum getters
 * turn a stored integer into a constant by its position in the enum's values() array.
 * getRemoteNumber uses the direction to choose between the sender and recipient columns.
 */
package app.cursors;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belrorix.voxox.internal.datatypes.Message2;

/**
 * Reads the current row of a message table cursor. A column the query did not select reads as
 * null or 0.
 */
public class MessageCursor extends CursorWrapper {

    public MessageCursor(Cursor cursor) {
        super(cursor);
    }

    private String text(String column) {
        // getColumnIndex returns -1 for an absent column, and this check turns that into null
        // instead of an exception.
        final int index = getColumnIndex(column);
        return index < 0 ? null : getString(index);
    }

    private long number(String column) {
        final int index = getColumnIndex(column);
        return index < 0 ? 0 : getLong(index);
    }

    public long getId() {
        return number("_id");
    }

    public long getDbId() {
        return getId();
    }

    public String getMessageId() {
        return text("message_id");
    }

    public String getUid() {
        return getMessageId();
    }

    public int getType() {
        return (int) number("type");
    }

    /**
     * The stored type is an enum ordinal, so 0 maps to the first declared constant. A value
     * outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException. A query without the
     * type column reads 0 and so yields the first constant.
     */
    public Message2.MessageType getMessageType() {
        return Message2.MessageType.values()[getType()];
    }

    public boolean isSms() {
        return getMessageType() == Message2.MessageType.SMS;
    }

    /**
     * True only for the VOICEMAIL and RECORDCALLS types; SMS and every other type give false.
     */
    public boolean isFile() {
        return getMessageType() == Message2.MessageType.VOICEMAIL || getMessageType() == Message2.MessageType.RECORDCALLS;
    }

    /**
     * Status and direction use the same ordinal mapping and the same range rule as the type.
     */
    public Message2.Status getStatus() {
        return Message2.Status.values()[(int) number("status")];
    }

    public boolean isNew() {
        return getStatus() == Message2.Status.NEW;
    }

    public Message2.Direction getDirection() {
        return Message2.Direction.values()[(int) number("direction")];
    }

    public String getSender() {
        return text("from_did");
    }

    public String getFromRecipient() {
        return getSender();
    }

    public String getRecipient() {
        return text("to_did");
    }

    public String getToRecipient() {
        return getRecipient();
    }

    /**
     * The peer of the message: the sender of an inbound row, the recipient of an outbound one.
     */
    public String getRemoteNumber() {
        // Any direction other than INBOUND takes the to_did column.
        return getDirection() == Message2.Direction.INBOUND ? getSender() : getRecipient();
    }

    public String getBody() {
        return text("body");
    }

    public String getContent() {
        return getBody();
    }

    public String getText() {
        return getBody();
    }

    public long getTimestamp() {
        return number("timestamp");
    }

    public long getServerTime() {
        return number("server_timestamp");
    }

    public long getDuration() {
        return number("duration");
    }

    public String getFileName() {
        return text("file_local");
    }

    public String getImageUrl() {
        return text("thumbnail_local");
    }

    public String getFromName() {
        return text("from_name");
    }

    public String getDialedName() {
        return text("dialed_name");
    }
}
