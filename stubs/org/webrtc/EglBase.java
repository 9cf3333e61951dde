// Plain stand-in for WebRTC (org.webrtc), which no registry here serves and which is not rebuilt:
// the shared GL context that renderers draw with; here it holds no GL state.
package org.webrtc;

public class EglBase {
    private final Context context = new Context() {
    };

    public Context getEglBaseContext() {
        return context;
    }

    public interface Context {
    }
}
