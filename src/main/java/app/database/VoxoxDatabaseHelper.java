/*
 * Opens the app's SQLite file and routes table access through one shared helper. getInstance
 * creates it lazily, onCreate builds the five tables from DatabaseSchema, and onUpgrade hands
 * version changes to DatabaseUpgrader. Reads go straight to the readable database, while insert,
 * update and delete wait on one fair semaphore, so only one of them runs at a time. A static
 * closed flag, set by close and cleared by setClosed(false) or onCreate, makes the query, count,
 * insert, update and delete methods return null or -1 without touching the file. Rate lists are
 * bulk-loaded inside a single transaction.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.belrorix.voxox.internal.VoxoxApp;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import app.domain.CountryCallRate;

import app.util.AppLog;
import app.util.PhoneNumbers;

@Instrumented
final class VoxoxDatabaseHelper extends SQLiteOpenHelper {
    // Once set, all reads and writes short-circuit with null / -1.
    private static boolean closed = false;
    /**
     * close clears this, so the next getInstance builds a new helper, but that does not reset the
     * closed flag.
     */
    private static VoxoxDatabaseHelper instance;
    // Serializes insert, update and delete calls.
    private final Semaphore dbLock = new Semaphore(1, true);

    private VoxoxDatabaseHelper(Context context) {
        // Raising DatabaseUpgrader.VERSION is what makes the framework call onUpgrade on an
        // existing file.
        super(context, "voxox_db", null, DatabaseUpgrader.VERSION);
    }

    static VoxoxDatabaseHelper getInstance() {
        // The first call creates the helper, and later calls return the same one until close
        // clears it.
        if (instance == null) {
            instance = new VoxoxDatabaseHelper(VoxoxApp.getInstance());
        }
        return instance;
    }

    static void setClosed(boolean isClosed) {
        closed = isClosed;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creating the file clears the closed flag, so a newly built database accepts reads and
        // writes even after an earlier close.
        closed = false;
        DatabaseSchema schema = DatabaseSchema.INSTANCE;
        Objects.requireNonNull(schema);
        // instanceof is false here only for a null reference, so any non-null database goes
        // through the SQLiteInstrumentation wrapper. Every create statement uses IF NOT EXISTS, so
        // tables that already exist are left untouched.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(schema.createMessageSql);
        } else {
            SQLiteInstrumentation.execSQL(db, schema.createMessageSql);
        }
        Objects.requireNonNull(schema);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(schema.createFindMeSql);
        } else {
            SQLiteInstrumentation.execSQL(db, schema.createFindMeSql);
        }
        Objects.requireNonNull(schema);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(schema.createRatesSql);
        } else {
            SQLiteInstrumentation.execSQL(db, schema.createRatesSql);
        }
        Objects.requireNonNull(schema);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(schema.createCallSql);
        } else {
            SQLiteInstrumentation.execSQL(db, schema.createCallSql);
        }
        Objects.requireNonNull(schema);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(schema.createExtensionsSql);
        } else {
            SQLiteInstrumentation.execSQL(db, schema.createExtensionsSql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All migration work from oldVersion to newVersion is left to DatabaseUpgrader.
        new DatabaseUpgrader().upgrade(db, oldVersion, newVersion);
    }

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // Returns null while closed, so callers must null-check the cursor before using it.
        if (closed) {
            return null;
        }
        // Reads take no semaphore, so they can run while a write holds it.
        SQLiteDatabase readableDatabase = getReadableDatabase();
        if (!(readableDatabase instanceof SQLiteDatabase)) {
            return readableDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        return SQLiteInstrumentation.query(readableDatabase, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    Cursor rawQuery(String sql, String[] selectionArgs) {
        if (closed) {
            return null;
        }
        SQLiteDatabase readableDatabase = getReadableDatabase();
        if (!(readableDatabase instanceof SQLiteDatabase)) {
            return readableDatabase.rawQuery(sql, selectionArgs);
        }
        return SQLiteInstrumentation.rawQuery(readableDatabase, sql, selectionArgs);
    }

    /**
     * Returns the number of rows changed, or -1 when the helper is closed.
     */
    int updateRows(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        int count;
        if (closed) {
            return -1;
        }
        try {
            // The semaphore has one permit and grants it in arrival order, so writers queue and
            // run one at a time. The release in finally frees the permit even when the database
            // call throws.
            this.dbLock.acquire();
        } catch (InterruptedException e) {
            AppLog.logError("Database", "update() : InterruptedException " + e.getMessage());
        }
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            if (!(writableDatabase instanceof SQLiteDatabase)) {
                count = writableDatabase.update(table, contentValues, whereClause, whereArgs);
            } else {
                count = SQLiteInstrumentation.update(writableDatabase, table, contentValues, whereClause, whereArgs);
            }
        } finally {
            this.dbLock.release();
        }
        return count;
    }

    int deleteRows(String table, String whereClause, String[] whereArgs) {
        int count;
        if (closed) {
            return -1;
        }
        try {
            this.dbLock.acquire();
        } catch (InterruptedException e) {
            AppLog.logError("Database", "delete() : InterruptedException " + e.getMessage());
        }
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            if (!(writableDatabase instanceof SQLiteDatabase)) {
                count = writableDatabase.delete(table, whereClause, whereArgs);
            } else {
                count = SQLiteInstrumentation.delete(writableDatabase, table, whereClause, whereArgs);
            }
        } finally {
            this.dbLock.release();
        }
        return count;
    }

    /**
     * Reads the first column of the first row as a long and narrows it to int, which suits
     * count(*) queries such as DbQueries.contactCountQuery. Returning -1 when closed keeps that
     * case apart from a real count of 0.
     */
    int countRows(String sql, String[] selectionArgs) {
        if (closed) {
            return -1;
        }
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), sql, selectionArgs);
    }

    /**
     * Returns the new row's _id. A result of -1 means either the helper is closed or
     * SQLiteDatabase.insert failed, and the result alone cannot tell these apart.
     */
    long insertRow(String table, ContentValues contentValues) {
        long rowId;
        if (closed) {
            return -1;
        }
        try {
            this.dbLock.acquire();
        } catch (InterruptedException e) {
            AppLog.logError("Database", "insert() : InterruptedException " + e.getMessage());
        }
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            if (!(writableDatabase instanceof SQLiteDatabase)) {
                rowId = writableDatabase.insert(table, null, contentValues);
            } else {
                rowId = SQLiteInstrumentation.insert(writableDatabase, table, null, contentValues);
            }
        } finally {
            this.dbLock.release();
        }
        return rowId;
    }

    /**
     * Empties the extensions table without checking the closed flag or taking the write semaphore.
     * A failed delete is swallowed, so callers get no sign of it.
     */
    void clearExtensions() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            DatabaseSchema schema = DatabaseSchema.INSTANCE;
            Objects.requireNonNull(schema);
            if (!(writableDatabase instanceof SQLiteDatabase)) {
                writableDatabase.execSQL(schema.deleteExtensionsSql);
            } else {
                SQLiteInstrumentation.execSQL(writableDatabase, schema.deleteExtensionsSql);
            }
        } catch (SQLException ignored) {
        }
    }

    /**
     * Does the same for the rates table as clearExtensions does for extensions.
     */
    void clearRates() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            DatabaseSchema schema = DatabaseSchema.INSTANCE;
            Objects.requireNonNull(schema);
            if (!(writableDatabase instanceof SQLiteDatabase)) {
                writableDatabase.execSQL(schema.deleteRatesSql);
            } else {
                SQLiteInstrumentation.execSQL(writableDatabase, schema.deleteRatesSql);
            }
        } catch (SQLException ignored) {
        }
    }

    /**
     * Inserts each non-null rate inside one transaction. It returns false if any single row
     * failed, and failed rows are logged and skipped while the rest still commit.
     */
    boolean populateRates(List<CountryCallRate> list) {
        AppLog.logDebug("Database", "populatePhoneNumbersRates() : called");
        SQLiteDatabase writableDatabase = getWritableDatabase();
        boolean success = true;
        try {
            // A single transaction lets SQLite write the whole batch at endTransaction instead of
            // committing once per row.
            writableDatabase.beginTransaction();
            AppLog.logDebug("Database", "populatePhoneNumbersRates() : begin transaction");
            // A null or empty list still opens and commits an empty transaction and returns true.
            if (list != null && list.size() > 0) {
                // OR IGNORE overrides the table's ON CONFLICT REPLACE, so a rate that matches an
                // existing destination_number, normalized number and rate_type is skipped, and the
                // stored row stays.
                SQLiteStatement statement = writableDatabase.compileStatement("INSERT OR IGNORE INTO rates (number_normalized_no_exit_code, destination_number, rate_type, destination, country, country_code, region, price, discount_minutes, discount_percent, forbidden, timestamp) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // Read once, so every row in this batch gets the same timestamp.
                long currentTimeMillis = System.currentTimeMillis();
                AppLog.logDebug("Database", "populatePhoneNumbersRates() : contacts count = " + list.size());
                for (CountryCallRate rate : list) {
                    if (rate != null) {
                        String destination = rate.getDestination();
                        int type = rate.getType();
                        String region = rate.getRegion();
                        String countryCode = rate.getCountryCode();
                        String country = rate.getCountry();
                        String price = rate.getPrice();
                        String discountMinutes = rate.getDiscountMinutes();
                        String discountPercent = rate.getDiscountPercent();
                        boolean isForbidden = rate.isForbidden();
                        String destinationNumber = rate.getDestinationNumber();
                        String last9Digits = PhoneNumbers.getLast9Digits(destinationNumber);
                        // Swapped for an empty string because SQLiteStatement.bindString throws on
                        // null.
                        if (last9Digits == null) {
                            last9Digits = "";
                        }
                        try {
                            statement.bindString(1, last9Digits);
                            if (destinationNumber == null) {
                                destinationNumber = "";
                            }
                            statement.bindString(2, destinationNumber);
                            statement.bindLong(3, (long) type);
                            // The remaining text fields are bound as given. A null one throws
                            // here, and the catch below turns that into a skipped row and a false
                            // result.
                            statement.bindString(4, destination);
                            statement.bindString(5, country);
                            statement.bindString(6, countryCode);
                            statement.bindString(7, region);
                            statement.bindString(8, price);
                            statement.bindString(9, discountMinutes);
                            statement.bindString(10, discountPercent);
                            statement.bindLong(11, isForbidden ? 1 : 0);
                            statement.bindLong(12, currentTimeMillis);
                            statement.executeInsert();
                        } catch (Exception e) {
                            success = false;
                            AppLog.logErrorWithException("Database", "populatePhoneNumbersRates() : exception occurred ", e);
                            e.printStackTrace();
                        }
                    }
                }
                statement.close();
            }
            AppLog.logDebug("Database", "populatePhoneNumbersRates() : set transaction successful");
            // Reached even when some rows failed, so the rows that succeeded commit. An exception
            // thrown outside the per-row try skips this line, and endTransaction then rolls back
            // the whole batch.
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
            AppLog.logDebug("Database", "populatePhoneNumbersRates() : end transaction");
        }
        AppLog.logDebug("Database", "populatePhoneNumbersRates() : done!");
        return success;
    }

    /**
     * Doubles each single quote so the value can sit inside a SQL string literal, so it's becomes
     * it''s. Null comes back as null.
     */
    public static String escapeQuotes(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    @Override
    public void close() {
        // Setting closed before closing the connection makes later guarded calls return null or -1
        // instead of reopening the file. Clearing instance lets getInstance build a new helper,
        // which stays closed until setClosed(false).
        closed = true;
        instance = null;
        super.close();
    }
}
