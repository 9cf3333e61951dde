package org.normebex.messenger.camera.filter;

import android.content.Context;
import android.graphics.SurfaceTexture;

/**
 * Stand-in for the camera's GL filter renderer (a renderer is not rebuilt here): one thread per
 * preview surface that hands the camera view a texture name, so the main preview opens its camera,
 * and takes each new frame from the camera's texture when woken. It draws nothing.
 */
public class FilterRenderer extends Thread {

    /** What the renderer draws from: the camera view's surface texture. */
    public interface GlFrameHandler {
        void createSurfaceTexture(int texName);

        void attachToGLContext(int texName);

        void detachFromGLContext();

        void updateTexImage();

        void getTransformMatrix(float[] matrix);
    }

    public int filterType;
    public int surfaceWidth;
    public int surfaceHeight;
    private boolean mainSurface;
    private volatile GlFrameHandler frameHandler;
    private volatile boolean running = true;
    private final float[] transform = new float[16];

    public void setup(SurfaceTexture surface, int filter, Context context, boolean main) {
        filterType = filter;
        mainSurface = main;
        setName("FilterRenderer" + filter);
        setDaemon(true);
    }

    public synchronized void setFrameHandler(GlFrameHandler handler) {
        frameHandler = handler;
        notify();
    }

    public synchronized void finish() {
        running = false;
        notify();
    }

    @Override
    public void run() {
        boolean created = false;
        while (running) {
            GlFrameHandler handler = frameHandler;
            if (handler != null) {
                if (mainSurface && !created) {
                    created = true;
                    handler.createSurfaceTexture(1);
                } else if (created) {
                    handler.updateTexImage();
                    handler.getTransformMatrix(transform);
                }
            }
            synchronized (this) {
                if (!running) {
                    break;
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
}
