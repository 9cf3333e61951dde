// Plain stand-in for the AppRTC client classes (org.appspot.apprtc), which no registry here
// serves and which are not rebuilt: the call's media connection. It keeps the state the call
// screen sets (audio and video on or off, the camera in use, the remote sinks) and makes no
// connection; a camera switch ends at once with the other camera.
package org.appspot.apprtc;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.List;

public class PeerConnectionClient {
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;
    private boolean renderVideo = true;
    private boolean videoSourceStopped;
    private boolean cameraSwitching;
    private boolean frontCamera = true;
    private final List<VideoSink> remoteSinks = new ArrayList<>();

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled && !videoSourceStopped;
    }

    public void setRenderVideo(boolean render) {
        renderVideo = render;
    }

    public void startVideoSource() {
        videoSourceStopped = false;
    }

    public void stopVideoSource() {
        videoSourceStopped = true;
    }

    public void setCameraSwitching(boolean switching) {
        cameraSwitching = switching;
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        frontCamera = !frontCamera;
        if (handler != null) {
            handler.onCameraSwitchDone(frontCamera);
        }
    }

    public void addRemoteSink(VideoSink sink) {
        if (!remoteSinks.contains(sink)) {
            remoteSinks.add(sink);
        }
    }

    public void removeRemoteSink(VideoSink sink) {
        remoteSinks.remove(sink);
    }
}
