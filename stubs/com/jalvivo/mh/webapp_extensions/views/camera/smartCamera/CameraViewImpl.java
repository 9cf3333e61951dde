// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: a camera behind the SDK's
// camera view, and the callback it reports to.
package com.jalvivo.mh.webapp_extensions.views.camera.smartCamera;

public abstract class CameraViewImpl {
    protected final Callback callback;
    protected final PreviewImpl preview;

    protected CameraViewImpl(Callback callback, PreviewImpl preview) {
        this.callback = callback;
        this.preview = preview;
    }

    public interface Callback {
        void onCameraOpened();

        void onCameraClosed();

        void onPictureTaken(byte[] data);
    }
}
