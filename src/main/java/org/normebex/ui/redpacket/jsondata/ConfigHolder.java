package org.normebex.ui.redpacket.jsondata;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The coin red packet config (the send screen's v1 config): the coins a packet can be sent in
 * with the sender's balances, the limits in USD, the group share limit, whether the user has a
 * pay password and an email, and the token a send must carry.
 */
public class ConfigHolder implements Serializable {
    private ArrayList<CoinInfo> coinInfos;
    private String signalLimit;
    private String groupLimit;
    private String dayLimit;
    private String remain;
    private int groupNumLimit;
    private ArrayList<RedPacketTypeInfo> types;
    private boolean payPassword;
    private boolean email;
    private String token;

    public ArrayList<CoinInfo> getCoinInfos() {
        return coinInfos;
    }

    public String getSignalLimit() {
        return signalLimit;
    }

    public String getGroupLimit() {
        return groupLimit;
    }

    public String getDayLimit() {
        return dayLimit;
    }

    public String getRemain() {
        return remain;
    }

    public int getGroupNumLimit() {
        return groupNumLimit;
    }

    /** The kinds of group packet the server offers (the type picker shows these). */
    public ArrayList<RedPacketTypeInfo> getGroupNum() {
        return types;
    }

    public boolean hasPayPassword() {
        return payPassword;
    }

    public boolean hasEmail() {
        return email;
    }

    /** A null token is reported as "". */
    public String getTokenValue() {
        return token == null ? "" : token;
    }

    @Override
    public String toString() {
        return "ConfigHolder{coins=" + coinInfos + ", signalLimit=" + signalLimit + ", groupLimit=" + groupLimit
                + ", dayLimit=" + dayLimit + ", remain=" + remain + ", groupNumLimit=" + groupNumLimit
                + ", payPassword=" + payPassword + ", email=" + email + "}";
    }
}
