/*
 * Gson-mapped object holding one string per resolution, keyed in JSON as 360P, 480P, 720P and
 * 1080P, in the same shape as the integer-valued VideoSize.
 */
package com.jalvivo.mh.webapp_extensions.views.player.custom;

import com.google.gson.annotations.SerializedName;

public class VideoType {
    /**
     * Gson fills this from the 360P key, and a key absent from the JSON leaves the field null, so
     * any getter here can return null.
     */
    @SerializedName("360P")
    private String v360P;
    @SerializedName("480P")
    private String v480P;
    @SerializedName("720P")
    private String v720P;
    @SerializedName("1080P")
    private String v1080P;

    public String getV1080P() {
        return v1080P;
    }

    public String getV360P() {
        return v360P;
    }

    public String getV480P() {
        return v480P;
    }

    public String getV720P() {
        return v720P;
    }

    public void setV1080P(String v1080P) {
        this.v1080P = v1080P;
    }

    public void setV360P(String v360P) {
        this.v360P = v360P;
    }

    public void setV480P(String v480P) {
        this.v480P = v480P;
    }

    public void setV720P(String v720P) {
        this.v720P = v720P;
    }
}
