// Stand-in for LitePal (org.litepal), the ORM library, which no registry here serves: the base of
// a mapped class. save() inserts a new row or updates the row this object was saved to or read
// from; a List field of another mapped class links the saved items to this row.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


public class LitePalSupport {
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public boolean save() {
        try {
            TableMapper mapper = TableMapper.of(getClass());
            SQLiteDatabase db = mapper.database();
            ContentValues values = mapper.values(this);
            if (isSaved()) {
                db.update(mapper.table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
            } else {
                long id = db.insertOrThrow(mapper.table, null, values);
                mapper.assignId(this, id);
            }
            mapper.linkChildren(this);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Updates the rows that match the condition with this object's values, or saves it as new. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        TableMapper mapper = TableMapper.of(getClass());
        SQLiteDatabase db = mapper.database();
        String where = conditions[0];
        String[] args = java.util.Arrays.copyOfRange(conditions, 1, conditions.length);
        long lastId = 0;
        try (Cursor cursor = db.query(mapper.table, new String[]{"id"}, where, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                lastId = cursor.getLong(0);
            }
        }
        if (lastId == 0) {
            return save();
        }
        try {
            db.update(mapper.table, mapper.values(this), where, args);
            mapper.assignId(this, lastId);
            mapper.linkChildren(this);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Deletes this object's row; it counts as unsaved afterwards. */
    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        TableMapper mapper = TableMapper.of(getClass());
        int count = mapper.deleteWhere("id = ?", new String[]{String.valueOf(baseObjId)});
        mapper.assignId(this, 0);
        return count;
    }
}
