/*
 * Fills the picture-size map with the camera's high-resolution JPEG output sizes, which the
 * Android API 23 stream configuration map exposes. When that yields nothing, it falls back to the
 * inherited size collection.
 */
package com.jalvivo.mh.webapp_extensions.views.camera.smartCamera.api23;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;

import androidx.annotation.RequiresApi;

import com.jalvivo.mh.webapp_extensions.views.camera.smartCamera.CameraViewImpl;
import com.jalvivo.mh.webapp_extensions.views.camera.smartCamera.PreviewImpl;
import com.jalvivo.mh.webapp_extensions.views.camera.smartCamera.SizeMap;
import com.jalvivo.mh.webapp_extensions.views.camera.smartCamera.api21.Camera2;

@RequiresApi(23)
public class Camera2Api23 extends Camera2 {
    public Camera2Api23(CameraViewImpl.Callback callback, PreviewImpl preview, Context context) {
        super(callback, preview, context);
    }

    @Override
    protected void collectPictureSizes(SizeMap sizes, StreamConfigurationMap map) {
        // getHighResolutionOutputSizes may return null, so the null check guards the loop. Each
        // Android size is converted to the smartCamera Size type.
        if (map.getHighResolutionOutputSizes(ImageFormat.JPEG) != null) {
            for (android.util.Size size : map.getHighResolutionOutputSizes(ImageFormat.JPEG)) {
                sizes.add(new com.jalvivo.mh.webapp_extensions.views.camera.smartCamera.Size(size.getWidth(), size.getHeight()));
            }
        }
        // The inherited collection runs only when no high-resolution size was added.
        if (sizes.isEmpty()) {
            super.collectPictureSizes(sizes, map);
        }
    }

}
