/*
 * Pairs a numeric video id with its PVideoAddr. Both fields are package-private, so code in this
 * package can bypass the accessors.
 */
package com.jalvivo.mh.webapp_extensions.views.player.custom;

public class PreviewBean {
    int videoId;
    PVideoAddr pVideoAddr;

    public int getVideoId() {
        return videoId;
    }

    public PVideoAddr getpVideoAddr() {
        return pVideoAddr;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setpVideoAddr(PVideoAddr pVideoAddr) {
        this.pVideoAddr = pVideoAddr;
    }
}
