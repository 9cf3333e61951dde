package org.normebex.SQLite;

/** An account's local database: statements to run with bound values, and queries to step through. */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(String path) {
        database = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void commitTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /** A statement to bind values to and run, once or again after requery. */
    public SQLitePreparedStatement executeFast(String sql) {
        return new SQLitePreparedStatement(database.compileStatement(sql));
    }

    /** The rows the query gives for the arguments, as text. */
    public SQLiteCursor queryFinalized(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        return new SQLiteCursor(database.rawQuery(sql, values));
    }
}
