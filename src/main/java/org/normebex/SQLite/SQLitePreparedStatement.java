package org.normebex.SQLite;

import android.database.sqlite.SQLiteStatement;

/** A compiled statement: values are bound by 1-based index, then it is stepped (run). */
public class SQLitePreparedStatement {

    private final SQLiteStatement statement;

    SQLitePreparedStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    /** Clears the bound values so the statement can run again. */
    public void requery() {
        statement.clearBindings();
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindInteger(int index, int value) {
        statement.bindLong(index, value);
    }

    public void step() {
        statement.execute();
    }

    /** Runs the statement and returns it, so it can be disposed in the same expression. */
    public SQLitePreparedStatement stepThis() {
        statement.execute();
        return this;
    }

    public void dispose() {
        statement.close();
    }
}
