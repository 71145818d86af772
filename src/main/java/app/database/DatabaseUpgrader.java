package app.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Brings an older "voxox_db" to the current schema. The server-fed tables (extensions,
 * find_me_number, rates) are dropped and built again; they are refilled by the next sync. The
 * call and message tables keep their rows.
 */
final class DatabaseUpgrader {
    static final int VERSION = 1;

    /**
     * oldVersion and newVersion are not read; every upgrade runs the same statements.
     */
    void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final DatabaseSchema schema = DatabaseSchema.INSTANCE;
        // The drops run before the creates so that the rebuilt tables start empty.
        db.execSQL(schema.dropExtensionsSql);
        db.execSQL(schema.dropFindMeSql);
        db.execSQL(schema.dropRatesSql);
        db.execSQL(schema.createMessageSql);
        db.execSQL(schema.createFindMeSql);
        db.execSQL(schema.createRatesSql);
        db.execSQL(schema.createCallSql);
        db.execSQL(schema.createExtensionsSql);
    }
}
