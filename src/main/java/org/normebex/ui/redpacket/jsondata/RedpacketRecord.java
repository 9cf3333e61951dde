package org.normebex.ui.redpacket.jsondata;

import java.io.Serializable;

/** One taken share of a red packet: who took it, how much and when (seconds). */
public class RedpacketRecord implements Serializable {

    private int userId;
    private String amount;
    private String time;

    public int getUserId() {
        return userId;
    }

    public String getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }
}
