package org.normebex.ui.redpacket.jsondata;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A red packet as the server tells it to one user: who sent it to which chat, its wish, kind and
 * coin, the packet's total and shares, who took which share, and the user's own share and status.
 * The same object rides in a red packet message (TLRPC2.RedpacketMessage.rpmData).
 *
 * status: for a packet not yet opened 1 openable, 3 expired, 4 all taken, 5 for someone else; as
 * the answer to a claim 2 taken now, 1 all taken before, 3 expired, 4 opened elsewhere, -102 the
 * wallet is not activated.
 */
public class RedpacketInfo implements Serializable {

    private String rpmId;
    private int status;
    /** 1 while the user holds no share of the packet, 2 once they do. */
    private int state;
    /** 1 one to one, 2 normal (each share the same), 3 lucky (random shares), 4 exclusive. */
    private int rpmType;
    private int fromUserId;
    /** The one user an exclusive packet is meant for. */
    private int receiverId;
    private String about;
    private String currency;
    /** The user's own share, "" when they hold none. */
    private String value;
    /** The packet's whole amount. */
    private String amountText;
    private int totalCount;
    private int bestLuckId;
    private boolean expired;
    private boolean received;
    private boolean refunded;
    private String animationKey;
    /** One coin's price in USD. */
    private String usdRate;
    private ArrayList<RedpacketRecord> records;

    public String getRpmId() {
        return rpmId;
    }

    public void setRpmId(String rpmId) {
        this.rpmId = rpmId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return state;
    }

    public int getRpmType() {
        return rpmType;
    }

    /** The same as getRpmType. */
    public int getType() {
        return rpmType;
    }

    public void setRpmType(int rpmType) {
        this.rpmType = rpmType;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    /** The same as getFromUserId. */
    public int getSenderId() {
        return fromUserId;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public String getAbout() {
        return about;
    }

    /** The same as getAbout. */
    public String getWishMessage() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getCurrency() {
        return currency;
    }

    public String getValue() {
        return value;
    }

    public String getAmountText() {
        return amountText;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getBestLuckId() {
        return bestLuckId;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isReceived() {
        return received;
    }

    public boolean isRefunded() {
        return refunded;
    }

    public String getAnimationKey() {
        return animationKey;
    }

    public void setAnimationKey(String animationKey) {
        this.animationKey = animationKey;
    }

    public String getUsdRate() {
        return usdRate;
    }

    public ArrayList<RedpacketRecord> getRecords() {
        return records;
    }
}
