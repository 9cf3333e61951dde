/*
 * Holds the chosen preview and picture sizes, the picture format, the flash mode and the
 * orientations worked out from the screen rotation. configureCamera pushes all of these into the
 * Camera parameters and marks the session initialized; destroy clears that mark when
 * CameraController closes the session. The flash and focus calls use the live Camera held in
 * cameraInfo, so nothing reaches the camera until CameraController.open has opened it.
 */
package org.normebex.messenger.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.FileLog;

import java.util.ArrayList;
import java.util.List;

/** One opened camera with the sizes chosen for it: its parameters, orientation, flash and focus. */
public class CameraSession {
    /**
     * Shared with CameraController, which sets and clears cameraInfo.camera on its queue.
     */
    protected CameraInfo cameraInfo;
    private final CameraSize previewSize;
    private final CameraSize pictureSize;
    private final int pictureFormat;
    /**
     * Starts as off. A mode the camera lacks may be stored here, but configureCamera only applies
     * a mode the camera lists.
     */
    private String currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
    private boolean initialized;
    /**
     * Both orientations are 0 until configureCamera succeeds in computing them.
     */
    private int displayOrientation;
    private int jpegOrientation;

    public CameraSession(CameraInfo info, CameraSize preview, CameraSize picture, int format) {
        cameraInfo = info;
        previewSize = preview;
        pictureSize = picture;
        pictureFormat = format;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /** The saved picture comes out as the preview shows it when both are turned alike. */
    public boolean isSameTakePictureOrientation() {
        return displayOrientation == jpegOrientation;
    }

    public String getCurrentFlashMode() {
        return currentFlashMode;
    }

    /** Off, then on, then auto, then off again, skipping modes the camera lacks. */
    public String getNextFlashMode() {
        // A current mode that is not in order leaves index at 0, so it is treated as off. Example:
        // with the current mode on and a camera offering off and auto, auto is tried first and
        // returned. With no open camera or no flash modes, the current mode comes back unchanged.
        List<String> modes = supportedFlashModes();
        String[] order = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO};
        int index = 0;
        for (int a = 0; a < order.length; a++) {
            if (order[a].equals(currentFlashMode)) {
                index = a;
            }
        }
        for (int a = 1; a <= order.length; a++) {
            String mode = order[(index + a) % order.length];
            if (modes.contains(mode)) {
                return mode;
            }
        }
        return currentFlashMode;
    }

    public void setCurrentFlashMode(String mode) {
        // The mode is stored even if unsupported; configureCamera then skips applying it.
        currentFlashMode = mode;
        configureCamera();
    }

    /**
     * Never null. It is empty when no camera is open, when the camera lists no flash modes, or
     * when reading the parameters fails.
     */
    private List<String> supportedFlashModes() {
        ArrayList<String> result = new ArrayList<>();
        Camera camera = cameraInfo.camera;
        if (camera != null) {
            try {
                List<String> modes = camera.getParameters().getSupportedFlashModes();
                if (modes != null) {
                    result.addAll(modes);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
        return result;
    }

    /** Applies the sizes, the flash mode, continuous focus and the orientation of the screen. */
    public void configureCamera() {
        Camera camera = cameraInfo.camera;
        if (camera == null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraInfo.cameraId, info);
            // The screen rotation in degrees; ROTATION_0 leaves it at 0.
            int degrees = 0;
            WindowManager manager = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
            switch (manager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // The front preview is mirrored, so the display turn runs the other way. Example
                // with sensor orientation 270: at screen 0, jpeg is 270 and display is
                // (360-270)%360 = 90, so isSameTakePictureOrientation is false. At screen 90, both
                // come out as 0.
                displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
                jpegOrientation = (info.orientation + degrees) % 360;
            } else {
                // For the back camera, sensor 90 gives 90 for both at screen 0, and
                // (90-90+360)%360 = 0 at screen 90.
                displayOrientation = (info.orientation - degrees + 360) % 360;
                jpegOrientation = displayOrientation;
            }
            camera.setDisplayOrientation(displayOrientation);

            Camera.Parameters params = camera.getParameters();
            params.setPreviewSize(previewSize.width, previewSize.height);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            params.setPictureFormat(pictureFormat);
            // setRotation makes the camera rotate the saved JPEG, or tag it with that rotation, to
            // match jpegOrientation.
            params.setRotation(jpegOrientation);
            if (supportedFlashModes().contains(currentFlashMode)) {
                params.setFlashMode(currentFlashMode);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);
            // Reached only if setParameters succeeds; a failure leaves initialized as it was.
            initialized = true;
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** Focuses and meters on the given areas, in the camera's -1000..1000 space. */
    public void focusToRect(Rect focusRect, Rect meteringRect, Camera.AutoFocusCallback callback) {
        Camera camera = cameraInfo.camera;
        if (camera == null) {
            return;
        }
        try {
            // Any running focus is cancelled first. Each area gets weight 1000, the highest the
            // API allows.
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                ArrayList<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(focusRect, 1000));
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                ArrayList<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(meteringRect, 1000));
                params.setMeteringAreas(areas);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            // Auto mode is needed for autoFocus to run a single scan. It replaces continuous focus
            // until configureCamera sets that mode again.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(params);
            camera.autoFocus(callback);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * Only clears the flag; CameraController.close releases the camera itself.
     */
    public void destroy() {
        initialized = false;
    }
}
