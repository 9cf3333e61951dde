// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the camera2 camera, a device
// that is not rebuilt: only the collection of JPEG picture sizes that its subclasses extend.
package com.jalvivo.mh.webapp_extensions.views.camera.smartCamera.api21;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;

import com.jalvivo.mh.webapp_extensions.views.camera.smartCamera.CameraViewImpl;
import com.jalvivo.mh.webapp_extensions.views.camera.smartCamera.PreviewImpl;
import com.jalvivo.mh.webapp_extensions.views.camera.smartCamera.Size;
import com.jalvivo.mh.webapp_extensions.views.camera.smartCamera.SizeMap;

public class Camera2 extends CameraViewImpl {
    protected final Context context;

    public Camera2(Callback callback, PreviewImpl preview, Context context) {
        super(callback, preview);
        this.context = context;
    }

    protected void collectPictureSizes(SizeMap sizes, StreamConfigurationMap map) {
        android.util.Size[] jpeg = map.getOutputSizes(ImageFormat.JPEG);
        if (jpeg != null) {
            for (android.util.Size size : jpeg) {
                sizes.add(new Size(size.getWidth(), size.getHeight()));
            }
        }
    }
}
