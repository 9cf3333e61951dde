package org.normebex.messenger.camera;

/** A preview or picture size of a camera, or an aspect ratio such as 16:9. */
public class CameraSize {
    public final int width;
    public final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
