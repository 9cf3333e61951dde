package db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A time (in seconds) at which an interior push was seen, with when it was last sent and how often. */
@Entity
public class PushTimeRecord {
    @PrimaryKey
    public int time;
    public int lastSendTime;
    public int sendCount;

    public PushTimeRecord(int time, int lastSendTime, int sendCount) {
        this.time = time;
        this.lastSendTime = lastSendTime;
        this.sendCount = sendCount;
    }
}
