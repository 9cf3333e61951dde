package org.normebex.SQLite;

import android.database.Cursor;

/** The rows of a query, read one after another by column index. */
public class SQLiteCursor {

    private final Cursor cursor;

    SQLiteCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean next() {
        return cursor.moveToNext();
    }

    public String stringValue(int column) {
        return cursor.getString(column);
    }

    public int intValue(int column) {
        return cursor.getInt(column);
    }

    public void dispose() {
        cursor.close();
    }
}
