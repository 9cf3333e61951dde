/*
 * Looks up, stores and prunes PushTimeRecord rows by their time; both deletes spare rows sent
 * after the given lastSendTime and return how many rows went.
 */
package org.normebex.room.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import db.PushTimeRecord;

@Dao
public interface InteriorPushDao {
    @Query("SELECT * FROM PushTimeRecord WHERE time = :time LIMIT 1")
    PushTimeRecord findByTime(int time);

    /**
     * A record with the same primary key as a stored row replaces that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(PushTimeRecord... records);

    @Query("DELETE FROM PushTimeRecord WHERE time = :time AND lastSendTime <= :lastSendTime")
    int deleteByTime(int time, int lastSendTime);

    @Query("DELETE FROM PushTimeRecord WHERE time < :seconds AND lastSendTime <= :lastSendTime")
    int deleteBeforeSeconds(int seconds, int lastSendTime);
}
