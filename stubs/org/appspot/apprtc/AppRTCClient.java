// Plain stand-in for the AppRTC client classes (org.appspot.apprtc), which no registry here
// serves and which are not rebuilt: the call's signalling room. No room server is reached, so a
// message to the peer (camera, microphone, switch to voice) reaches no one.
package org.appspot.apprtc;

public class AppRTCClient {

    public void sendMessage(String message) {
    }
}
