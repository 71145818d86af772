/*
 * Builds, once at class load, the column projections and SQL fragments for message, call, rate,
 * find-me and extension lookups. Message filters embed Message2 status, direction and type
 * ordinals as literal numbers, so they match stored rows only while those enums keep their
 * constant order. Contact DIDs and the recent-message limit are left as ? placeholders for the
 * caller.
 */
package app.database;

import com.belrorix.voxox.internal.datatypes.Message2;

public final class DbQueries {
    static final String[] messageColumns = {"_id", "direction", "type", "status", "from_did", "to_did", "body", "translated", "file_local", "thumbnail_local", "duration", "timestamp", "server_timestamp", "read", "delivered", "is_extension", "dialed_name", "dialed_number", "from_name", "message_id"};
    static final String[] messageListColumns = {"_id", "direction", "status", "from_did", "to_did", "body", "timestamp", "server_timestamp", "message_id"};
    static final String[] messageSyncColumns = {"_id", "type", "timestamp", "server_timestamp", "message_id"};
    static final String notDeletedClause = ("status != " + Message2.Status.DELETED.ordinal() + " ");
    static final String notDraftClause = ("status != " + Message2.Status.DRAFT.ordinal() + " ");
    /**
     * Selects one contact's SMS rows that are neither deleted nor drafts. The single ? takes the
     * contact DID.
     */
    static final String contactSmsWhere = ("contact_did = ? AND " + notDeletedClause + " AND " + notDraftClause + " AND type = " + Message2.MessageType.SMS.ordinal());
    /**
     * The inner query keeps the newest rows by server_timestamp, up to the limit, and the outer
     * query puts them back oldest first, with message_id breaking ties. For example, with 100
     * messages and a limit of 20, it returns the latest 20 in ascending order. The placeholders
     * are the contact DID, then the limit.
     */
    static final String recentMessagesQuery = ("SELECT * FROM (SELECT _id, direction, status, from_did, to_did, body, timestamp, server_timestamp, message_id FROM message WHERE contact_did = ? AND " + notDeletedClause + " AND " + notDraftClause + " AND type = " + Message2.MessageType.SMS.ordinal() + " ORDER BY server_timestamp DESC LIMIT ? ) ORDER BY server_timestamp ASC,message_id ASC");
    static final String contactTypeWhere = ("contact_did = ? AND type = " + Message2.MessageType.SMS.ordinal());
    /**
     * Leaves out deleted rows but, unlike contactSmsWhere, still counts drafts.
     */
    static final String contactCountQuery = ("SELECT count(*)  FROM message WHERE contact_did = ? AND " + notDeletedClause + " AND type = " + Message2.MessageType.SMS.ordinal());
    static final String contactUnreadInboundQuery = ("SELECT count(*)  FROM message WHERE contact_did = ? AND direction = " + Message2.Direction.INBOUND.ordinal() + " AND status = " + Message2.Status.NEW.ordinal() + " AND type = " + Message2.MessageType.SMS.ordinal());
    /**
     * Applies the same unread inbound SMS test as the per-contact count, but over all contacts.
     */
    static final String unreadInboundQuery = ("SELECT count(*)  FROM message WHERE direction = " + Message2.Direction.INBOUND.ordinal() + " AND status = " + Message2.Status.NEW.ordinal() + " AND type = " + Message2.MessageType.SMS.ordinal());
    static final String[] findMeColumns = {"_id", "offnetNumber", "label", "enable", "priority", "timeout"};
    static final String[] rateColumns = {"_id", "number_normalized_no_exit_code", "destination_number", "rate_type", "destination", "country", "country_code", "region", "price", "discount_minutes", "discount_percent", "forbidden", "timestamp"};
    static final String newStatusWhere = ("status = " + Message2.Status.NEW.ordinal() + " ");
    static final String[] callColumns = {"_id", "duration", "date", "new", "number", "contact_did", "type", "uid", "blocked", "is_extension", "dialed_name", "dialed_number", "from_name"};
    static final String[] extensionColumns = {"_id", "extension", "first_name", "last_name", "email", "mobile_number", "company_id", "status_id"};
}
