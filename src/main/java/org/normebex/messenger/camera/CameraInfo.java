package org.normebex.messenger.camera;

import android.hardware.Camera;

import java.util.ArrayList;

/** One camera of the device: its id, which way it faces, its sizes, and the open Camera while a session runs. */
public class CameraInfo {
    protected int cameraId;
    /** Nonzero for a front-facing camera. */
    protected int frontCamera;
    protected Camera camera;
    protected final ArrayList<CameraSize> previewSizes = new ArrayList<>();
    protected final ArrayList<CameraSize> pictureSizes = new ArrayList<>();

    public CameraInfo(int cameraId, int frontCamera) {
        this.cameraId = cameraId;
        this.frontCamera = frontCamera;
    }

    public ArrayList<CameraSize> getPreviewSizes() {
        return previewSizes;
    }

    public ArrayList<CameraSize> getPictureSizes() {
        return pictureSizes;
    }
}
