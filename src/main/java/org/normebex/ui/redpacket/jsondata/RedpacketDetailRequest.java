package org.normebex.ui.redpacket.jsondata;

/** Asks for one red packet's detail, as the asking user sees it. */
public class RedpacketDetailRequest extends RedPacketBase {

    private String rpmId;

    public void setDataId(String rpmId) {
        this.rpmId = rpmId;
    }
}
