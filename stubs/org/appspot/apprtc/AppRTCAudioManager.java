// Plain stand-in for the AppRTC client classes (org.appspot.apprtc), which no registry here
// serves and which are not rebuilt: the audio routes a call can take.
package org.appspot.apprtc;

public class AppRTCAudioManager {
    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE
    }
}
