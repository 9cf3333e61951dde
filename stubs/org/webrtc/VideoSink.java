// Plain stand-in for WebRTC (org.webrtc), which no registry here serves and which is not rebuilt:
// where video frames go.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
