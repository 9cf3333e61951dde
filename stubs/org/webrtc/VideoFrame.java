// Plain stand-in for WebRTC (org.webrtc), which no registry here serves and which is not rebuilt:
// a video frame (its size only; no pixels are carried).
package org.webrtc;

public class VideoFrame {
    private final int width;
    private final int height;

    public VideoFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getRotatedWidth() {
        return width;
    }

    public int getRotatedHeight() {
        return height;
    }
}
