/*
 * Gson-mapped object holding one integer per resolution, read from JSON keys named 360P, 480P,
 * 720P and 1080P.
 */
package com.jalvivo.mh.webapp_extensions.views.player.custom;

import com.google.gson.annotations.SerializedName;

public class VideoSize {
    /**
     * SerializedName maps the JSON key to this field because a Java identifier cannot start with a
     * digit, and a missing key leaves the value at 0.
     */
    @SerializedName("360P")
    private int v360P;
    @SerializedName("480P")
    private int v480P;
    @SerializedName("720P")
    private int v720P;
    @SerializedName("1080P")
    private int v1080P;

    public int getV1080P() {
        return v1080P;
    }

    public int getV360P() {
        return v360P;
    }

    public int getV480P() {
        return v480P;
    }

    public int getV720P() {
        return v720P;
    }

    public void setV1080P(int v1080P) {
        this.v1080P = v1080P;
    }

    public void setV360P(int v360P) {
        this.v360P = v360P;
    }

    public void setV480P(int v480P) {
        this.v480P = v480P;
    }

    public void setV720P(int v720P) {
        this.v720P = v720P;
    }
}
