package org.normebex.ui.redpacket.jsondata;

/** Claims a share of a red packet: the packet and the name the claimer shows under. */
public class RedpacketSendRequest extends RedPacketBase {

    private String rpmId;
    private String userName;

    public void setRpmId(String rpmId) {
        this.rpmId = rpmId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
