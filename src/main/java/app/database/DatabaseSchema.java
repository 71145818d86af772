/*
 * Holds, in its one enum constant, the SQLite statements for the app's five tables: create
 * statements for call, extensions, find_me_number, message and rates, plus statements that empty
 * or drop some of them. The helper's onCreate runs the five create statements, and its clear
 * methods run the extension and rate deletes.
 */
package app.database;

public enum DatabaseSchema {
    INSTANCE;

    public final String createCallSql = "CREATE TABLE IF NOT EXISTS call (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, duration INTEGER DEFAULT 0, new INTEGER DEFAULT 0, number TEXT NULL, contact_did TEXT NULL, type INTEGER, uid TEXT NULL, blocked INTEGER DEFAULT 0, is_extension INTEGER DEFAULT 0, dialed_name TEXT NULL, dialed_number TEXT NULL, from_name TEXT NULL  );";
    /**
     * Because of the table-level ON CONFLICT REPLACE, a second row with an existing extension
     * value replaces the old row instead of failing, and the replacement gets a new _id.
     */
    public final String createExtensionsSql = "CREATE TABLE IF NOT EXISTS extensions (_id INTEGER PRIMARY KEY AUTOINCREMENT, extension TEXT NULL, first_name TEXT NULL, last_name TEXT NULL, email TEXT NULL, mobile_number TEXT NULL, enabled INTEGER DEFAULT 0, company_user_id TEXT NULL, company_id TEXT NULL, company_user_did TEXT NULL, status_id TEXT NULL, login TEXT NULL, partner_id TEXT NULL, status_name TEXT NULL, status_code TEXT NULL,  UNIQUE (extension) ON CONFLICT REPLACE);";
    /**
     * A row inserted without these columns gets priority 0 and timeout 10.
     */
    public final String createFindMeSql = "CREATE TABLE IF NOT EXISTS find_me_number (_id INTEGER PRIMARY KEY AUTOINCREMENT, enable TEXT NULL, offnetNumber TEXT NULL, label TEXT NULL, priority INTEGER DEFAULT 0, timeout INTEGER DEFAULT 10);";
    public final String createMessageSql = "CREATE TABLE IF NOT EXISTS message (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, direction INTEGER DEFAULT 1, type INTEGER, from_did TEXT NULL, to_did TEXT NULL, contact_did TEXT NULL, is_extension INTEGER DEFAULT 0, dialed_name TEXT NULL, dialed_number TEXT NULL, from_name TEXT NULL, status INTEGER, read INTEGER, delivered INTEGER, body TEXT NULL, translated TEXT NULL, duration INTEGER, timestamp INTEGER, server_timestamp INTEGER, inbound_lang TEXT NULL, outbound_lang TEXT NULL, file_local TEXT NULL, thumbnail_local TEXT NULL, message_id TEXT NULL  )";
    /**
     * Uniqueness covers destination_number, the normalized number and rate_type together, so one
     * destination holds one row per rate type. An insert that carries its own conflict clause,
     * such as INSERT OR IGNORE, uses that clause instead of REPLACE.
     */
    public final String createRatesSql = "CREATE TABLE IF NOT EXISTS rates (_id INTEGER PRIMARY KEY AUTOINCREMENT, number_normalized_no_exit_code TEXT NULL, destination_number TEXT NULL, rate_type INTEGER DEFAULT 0, destination TEXT NULL, country TEXT NULL, country_code TEXT NULL, region TEXT NULL, price TEXT NULL, discount_minutes TEXT NULL, discount_percent TEXT NULL, forbidden INTEGER DEFAULT 0, timestamp INTEGER DEFAULT 0,  UNIQUE (destination_number,number_normalized_no_exit_code,rate_type) ON CONFLICT REPLACE);";
    /**
     * These deletes have no WHERE clause, so each one empties its whole table but keeps it, and
     * AUTOINCREMENT goes on counting _id values from where it stopped.
     */
    public final String deleteCallSql = "DELETE FROM  call";
    public final String deleteExtensionsSql = "DELETE FROM  extensions";
    public final String deleteMessagesSql = "DELETE FROM  message";
    public final String deleteRatesSql = "DELETE FROM  rates";
    public final String dropExtensionsSql = "DROP TABLE IF EXISTS extensions";
    public final String dropFindMeSql = "DROP TABLE IF EXISTS find_me_number";
    public final String dropRatesSql = "DROP TABLE IF EXISTS rates";
    /**
     * Holds the same column list and unique rule as createRatesSql, minus the CREATE TABLE prefix
     * and table name, so it must follow a table name to make a statement. Editing only one of the
     * two makes them disagree.
     */
    public final String ratesTableBody = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number_normalized_no_exit_code TEXT NULL, destination_number TEXT NULL, rate_type INTEGER DEFAULT 0, destination TEXT NULL, country TEXT NULL, country_code TEXT NULL, region TEXT NULL, price TEXT NULL, discount_minutes TEXT NULL, discount_percent TEXT NULL, forbidden INTEGER DEFAULT 0, timestamp INTEGER DEFAULT 0,  UNIQUE (destination_number,number_normalized_no_exit_code,rate_type) ON CONFLICT REPLACE);";
    public final String extensionsTableBody = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, extension TEXT NULL, first_name TEXT NULL, last_name TEXT NULL, email TEXT NULL, mobile_number TEXT NULL, enabled INTEGER DEFAULT 0, company_user_id TEXT NULL, company_id TEXT NULL, company_user_did TEXT NULL, status_id TEXT NULL, login TEXT NULL, partner_id TEXT NULL, status_name TEXT NULL, status_code TEXT NULL,  UNIQUE (extension) ON CONFLICT REPLACE);";
}
