/*
 * Room database for PushTimeRecord rows at schema version 1, reached through its push-record DAO.
 */
package org.normebex.room.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import db.PushTimeRecord;

@Database(entities = {PushTimeRecord.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract InteriorPushDao interiorPushDao();
}
