package org.normebex.ui.redpacket.jsondata;

import com.google.gson.Gson;

/**
 * Common part of the red packet JSON messages: the time the message was made (seconds) and its
 * Gson form.
 */
public class RedPacketBase implements java.io.Serializable {

    protected static final Gson gson = new Gson();

    private long timestamp;

    /** The time set on this message, or the current time (seconds) while none is set. */
    public long getTimestamp() {
        return timestamp != 0 ? timestamp : System.currentTimeMillis() / 1000;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String toJson() {
        return gson.toJson(this);
    }
}
