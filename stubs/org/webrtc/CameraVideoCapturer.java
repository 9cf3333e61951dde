// Plain stand-in for WebRTC (org.webrtc), which no registry here serves and which is not rebuilt:
// a camera capturer, and the handler told when switching cameras ends.
package org.webrtc;

public interface CameraVideoCapturer {
    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }
}
