package org.normebex.messenger.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.DispatchQueue;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.NotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The device's cameras: lists them once with their sizes, opens a session on a surface, starts its
 * preview and closes it. Camera work runs on one queue; results come back on the UI thread.
 */
public class CameraController {

    public interface CameraControllerListener {
        void onCameraClosed();

        void onCameraError();
    }

    private static volatile CameraController instance;

    private final DispatchQueue cameraQueue = new DispatchQueue("cameraQueue");
    private ArrayList<CameraInfo> cameras;
    private boolean loadingCameras;
    private CameraControllerListener listener;

    public static CameraController getInstance() {
        CameraController local = instance;
        if (local == null) {
            synchronized (CameraController.class) {
                local = instance;
                if (local == null) {
                    instance = local = new CameraController();
                }
            }
        }
        return local;
    }

    public void setListener(CameraControllerListener listener) {
        this.listener = listener;
    }

    public boolean isCameraInitialized() {
        return cameras != null && !cameras.isEmpty();
    }

    public ArrayList<CameraInfo> getCameras() {
        return cameras;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** Lists the cameras and their sizes once; cameraInitialized goes out when they are known. */
    public void initCamera() {
        if (loadingCameras || cameras != null) {
            return;
        }
        loadingCameras = true;
        cameraQueue.postRunnable(() -> {
            ArrayList<CameraInfo> result = new ArrayList<>();
            try {
                int count = Camera.getNumberOfCameras();
                for (int a = 0; a < count; a++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(a, info);
                    CameraInfo cameraInfo = new CameraInfo(a, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0);
                    Camera camera = Camera.open(a);
                    Camera.Parameters params = camera.getParameters();
                    addSizes(params.getSupportedPreviewSizes(), cameraInfo.previewSizes);
                    addSizes(params.getSupportedPictureSizes(), cameraInfo.pictureSizes);
                    camera.release();
                    result.add(cameraInfo);
                }
            } catch (Exception e) {
                FileLog.e(e);
                AndroidUtilities.runOnUIThread(() -> {
                    loadingCameras = false;
                    if (listener != null) {
                        listener.onCameraError();
                    }
                });
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                loadingCameras = false;
                cameras = result;
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.cameraInitialized);
            });
        });
    }

    private static void addSizes(List<Camera.Size> sizes, ArrayList<CameraSize> out) {
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                out.add(new CameraSize(size.width, size.height));
            }
        }
    }

    /**
     * Of the sizes with the wanted aspect ratio, the smallest that covers width x height; else the
     * largest of that ratio; else the first size offered.
     */
    public static CameraSize chooseOptimalSize(List<CameraSize> choices, int width, int height, CameraSize aspectRatio) {
        CameraSize bigEnough = null;
        CameraSize largest = null;
        for (CameraSize option : choices) {
            if (option.height * aspectRatio.width != option.width * aspectRatio.height) {
                continue;
            }
            if (option.width >= width && option.height >= height) {
                if (bigEnough == null || (long) option.width * option.height < (long) bigEnough.width * bigEnough.height) {
                    bigEnough = option;
                }
            }
            if (largest == null || (long) option.width * option.height > (long) largest.width * largest.height) {
                largest = option;
            }
        }
        if (bigEnough != null) {
            return bigEnough;
        }
        if (largest != null) {
            return largest;
        }
        return choices.isEmpty() ? new CameraSize(width, height) : choices.get(0);
    }

    /** Opens the session's camera on the texture; configured runs once set up, started once the preview runs. */
    public void open(CameraSession session, SurfaceTexture texture, Runnable configured, Runnable started) {
        if (session == null || texture == null) {
            return;
        }
        cameraQueue.postRunnable(() -> {
            CameraInfo info = session.cameraInfo;
            try {
                if (info.camera == null) {
                    info.camera = Camera.open(info.cameraId);
                }
                info.camera.setPreviewTexture(texture);
                AndroidUtilities.runOnUIThread(() -> {
                    if (configured != null) {
                        configured.run();
                    }
                    cameraQueue.postRunnable(() -> {
                        try {
                            info.camera.startPreview();
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                        if (started != null) {
                            AndroidUtilities.runOnUIThread(started);
                        }
                    });
                });
            } catch (Exception e) {
                FileLog.e(e);
                if (info.camera != null) {
                    info.camera.release();
                    info.camera = null;
                }
                AndroidUtilities.runOnUIThread(() -> {
                    if (listener != null) {
                        listener.onCameraError();
                    }
                });
            }
        });
    }

    public void startPreview(CameraSession session) {
        if (session == null) {
            return;
        }
        cameraQueue.postRunnable(() -> {
            Camera camera = session.cameraInfo.camera;
            if (camera != null) {
                try {
                    camera.startPreview();
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
        });
    }

    /** Releases the session's camera. With a semaphore the caller waits until it is released. */
    public void close(CameraSession session, Semaphore semaphore, Runnable completion) {
        if (session == null) {
            return;
        }
        session.destroy();
        cameraQueue.postRunnable(() -> {
            CameraInfo info = session.cameraInfo;
            if (info.camera != null) {
                try {
                    info.camera.stopPreview();
                    info.camera.setPreviewCallback(null);
                    info.camera.release();
                } catch (Exception e) {
                    FileLog.e(e);
                }
                info.camera = null;
            }
            if (semaphore != null) {
                semaphore.release();
            }
            AndroidUtilities.runOnUIThread(() -> {
                if (completion != null) {
                    completion.run();
                }
                if (listener != null) {
                    listener.onCameraClosed();
                }
            });
        });
        if (semaphore != null) {
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                FileLog.e(e);
            }
        }
    }
}
