/*
 * Keeps one shared controller whose CameraInfo objects carry the open Camera handle from open
 * through startPreview, recordVideo, stopVideoRecording and takePicture to close. The expected
 * order is initCamera to fill the camera list, then a CameraSession built from one of those
 * CameraInfo entries, then open, then recording or pictures, then close. Camera and recorder calls
 * are posted to cameraQueue, except takePicture and getCameraCount, which call the camera API on
 * the caller's thread. Recording state lives in three fields that recordVideo sets together and
 * stopVideoRecording takes and clears together.
 */
package org.normebex.messenger.camera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.DispatchQueue;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.NotificationCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The device's cameras: lists them once with their sizes, opens a session on a surface, starts its
 * preview and closes it. Camera work runs on one queue; results come back on the UI thread.
 */
public class CameraController {

    /**
     * Both callbacks arrive on the UI thread. onCameraError comes from a failed listing, a failed
     * open, or a preview that fails to start inside open. onCameraClosed comes after each close.
     */
    public interface CameraControllerListener {
        void onCameraClosed();

        void onCameraError();
    }

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * controller.
     */
    private static volatile CameraController instance;

    /**
     * CameraInfo.camera and the recording fields are written only by tasks on this queue. The
     * cameras list and the loadingCameras flag are written on the UI thread, apart from the first
     * set of the flag.
     */
    private final DispatchQueue cameraQueue = new DispatchQueue("cameraQueue");
    /**
     * Stays null until a listing succeeds. A failed listing leaves it null, so initCamera can be
     * called again.
     */
    private ArrayList<CameraInfo> cameras;
    /**
     * Stops a second listing from starting while one is running. It is cleared on the UI thread
     * after both success and error.
     */
    private boolean loadingCameras;
    /**
     * Holds a single listener; setListener replaces any earlier one. Each callback checks for null
     * when it is delivered, so clearing the listener drops notices that are still pending.
     */
    private CameraControllerListener listener;

    /**
     * The local copy saves a second volatile read on the fast path. The re-read inside the lock
     * stops two threads that both saw null from each building a controller.
     */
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

    /**
     * False both before the listing finishes and when the device reports no cameras.
     */
    public boolean isCameraInitialized() {
        return cameras != null && !cameras.isEmpty();
    }

    /**
     * Returns the field itself rather than a copy, or null before initCamera succeeds.
     */
    public ArrayList<CameraInfo> getCameras() {
        return cameras;
    }

    /**
     * Asks the system each time, so it works before initCamera has run.
     */
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** Lists the cameras and their sizes once; cameraInitialized goes out when they are known. */
    public void initCamera() {
        // Returns at once while a listing runs or after one has succeeded, so cameraInitialized is
        // not posted a second time.
        if (loadingCameras || cameras != null) {
            return;
        }
        loadingCameras = true;
        cameraQueue.postRunnable(() -> {
            ArrayList<CameraInfo> result = new ArrayList<>();
            try {
                // Each camera is opened only long enough to read its parameters and is then
                // released. If any camera fails, the whole result is dropped and onCameraError
                // fires.
                int count = Camera.getNumberOfCameras();
                for (int a = 0; a < count; a++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(a, info);
                    // frontCamera is stored as 1 for a front-facing camera and 0 for any other.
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
                // The error path clears loadingCameras but leaves cameras null, so
                // isCameraInitialized stays false and a later call lists the cameras again.
                AndroidUtilities.runOnUIThread(() -> {
                    loadingCameras = false;
                    if (listener != null) {
                        listener.onCameraError();
                    }
                });
                return;
            }
            // The list is set before the notification goes out, so observers of cameraInitialized
            // can call getCameras right away.
            AndroidUtilities.runOnUIThread(() -> {
                loadingCameras = false;
                cameras = result;
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.cameraInitialized);
            });
        });
    }

    /**
     * A null list from the parameters adds nothing, which leaves that CameraInfo list empty.
     */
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
            // Tests the ratio by cross-multiplying, with no division. With aspectRatio 16x9,
            // 1920x1080 passes because 1080*16 and 1920*9 are both 17280. 1440x1080 fails, since
            // 17280 is not 12960.
            if (option.height * aspectRatio.width != option.width * aspectRatio.height) {
                continue;
            }
            if (option.width >= width && option.height >= height) {
                // Areas are compared as long so that large products cannot overflow int. Example
                // at 16:9 with choices 1920x1080, 1280x720 and 640x360: a request for 1280x720
                // returns 1280x720. A request for 2560x1440 finds nothing big enough, so the
                // largest, 1920x1080, is returned.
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
        // With no size of the ratio, the first offered size is returned. With an empty list, a new
        // size is built from the requested width and height.
        return choices.isEmpty() ? new CameraSize(width, height) : choices.get(0);
    }

    /** Opens the session's camera on the texture; configured runs once set up, started once the preview runs. */
    public void open(CameraSession session, SurfaceTexture texture, Runnable configured, Runnable started) {
        // A null session or texture returns quietly: no listener call is made and neither runnable
        // runs.
        if (session == null || texture == null) {
            return;
        }
        cameraQueue.postRunnable(() -> {
            CameraInfo info = session.cameraInfo;
            try {
                // An already open camera is reused, so a second open on the same session only
                // binds the texture again.
                if (info.camera == null) {
                    info.camera = Camera.open(info.cameraId);
                }
                info.camera.setPreviewTexture(texture);
                // The hop to the UI thread between setPreviewTexture and startPreview lets
                // configured run first, so anything it sets on the camera is in place before the
                // preview starts.
                AndroidUtilities.runOnUIThread(() -> {
                    if (configured != null) {
                        configured.run();
                    }
                    cameraQueue.postRunnable(() -> {
                        try {
                            // If the preview fails to start, only onCameraError is reported. The
                            // camera stays open in info.camera, so close is still needed to
                            // release it.
                            info.camera.startPreview();
                        } catch (Exception e) {
                            FileLog.e(e);
                            AndroidUtilities.runOnUIThread(() -> {
                                if (listener != null) {
                                    listener.onCameraError();
                                }
                            });
                            return;
                        }
                        if (started != null) {
                            AndroidUtilities.runOnUIThread(started);
                        }
                    });
                });
            } catch (Exception e) {
                // A failure while opening or binding the texture releases the camera and nulls the
                // handle, so a later open starts fresh.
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

    /**
     * Does nothing when the session's camera is not open. A failure is only logged and makes no
     * listener call.
     */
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
        // destroy runs on the caller's thread before the release is queued, so isInitialized turns
        // false at once.
        session.destroy();
        // stopPreview and clearing the preview callback come before release. info.camera is nulled
        // even when one of these throws, so the handle is not used again.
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
            // The semaphore is released on the queue after the camera is released and before
            // completion and onCameraClosed run on the UI thread.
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
        // Blocks the caller until the queued task has released the camera. An interrupt is only
        // logged, and close then returns without waiting.
        if (semaphore != null) {
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                FileLog.e(e);
            }
        }
    }

    /** Told when a recording ends, with a frame of the video (null when none can be read). */
    public interface CameraRecordCallback {
        void onFinishVideoRecording(Bitmap thumb);
    }

    /** Told when a recording fails; code 1 means the recorder stopped on its own. */
    public interface ErrorCallback {
        void onError(int code);
    }

    /**
     * These three are set together only after a recorder has started, and are read and cleared
     * together by stopVideoRecording, always on cameraQueue.
     */
    private MediaRecorder recorder;
    private File recordingFile;
    private CameraRecordCallback recordCallback;

    /**
     * Records with no error callback, so any failure is only logged.
     */
    public void recordVideo(CameraSession session, File path, CameraRecordCallback callback, Runnable onVideoStartRecord, boolean mirror) {
        recordVideo(session, path, callback, onVideoStartRecord, null, mirror, false);
    }

    /**
     * Records the session's camera with sound into the file; onVideoStartRecord runs on the UI
     * thread once recording runs, the callback when stopVideoRecording ends it. The camera's own
     * recorder errors and a recorder that can't start go to onError with code 1.
     */
    public void recordVideo(CameraSession session, File path, CameraRecordCallback callback, Runnable onVideoStartRecord,
                            ErrorCallback onError, boolean mirror, boolean proximity) {
        // A null session or file returns with no callback at all. So does a session whose camera
        // is not open when the task runs.
        if (session == null || path == null) {
            return;
        }
        cameraQueue.postRunnable(() -> {
            Camera camera = session.cameraInfo.camera;
            if (camera == null) {
                return;
            }
            MediaRecorder mediaRecorder = null;
            try {
                // unlock hands the camera over to MediaRecorder. The calls that follow keep the
                // order MediaRecorder requires: sources, output format, encoders, output file,
                // then prepare and start.
                camera.unlock();
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                // The hint is the display orientation from the session's last configureCamera, or
                // 0 if that never ran.
                mediaRecorder.setOrientationHint(session.getDisplayOrientation());
                mediaRecorder.setOutputFile(path.getAbsolutePath());
                // Errors reported during recording are passed on as code 1 on the UI thread. The
                // recording fields stay set, so stopVideoRecording must still run to release the
                // recorder.
                mediaRecorder.setOnErrorListener((mr, what, extra) -> AndroidUtilities.runOnUIThread(() -> {
                    if (onError != null) {
                        onError.onError(1);
                    }
                }));
                mediaRecorder.prepare();
                mediaRecorder.start();
                // The fields are set only after start succeeds, so a failed start leaves nothing
                // for stopVideoRecording to find.
                recorder = mediaRecorder;
                recordingFile = path;
                recordCallback = callback;
                if (onVideoStartRecord != null) {
                    AndroidUtilities.runOnUIThread(onVideoStartRecord);
                }
            } catch (Exception e) {
                FileLog.e(e);
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                }
                // reconnect takes the camera back from the unlocked state. If it fails, that
                // failure is swallowed and code 1 is still reported.
                try {
                    camera.reconnect();
                } catch (Exception ignored) {
                }
                AndroidUtilities.runOnUIThread(() -> {
                    if (onError != null) {
                        onError.onError(1);
                    }
                });
            }
        });
    }

    /**
     * Stops the running recording and gives the camera back to the session. With abandon the file
     * is deleted and no one is told; else the record callback gets a frame of the video.
     */
    public void stopVideoRecording(CameraSession session, boolean abandon) {
        // The fields are read and cleared before anything else, so a second stop finds no recorder
        // and returns without callbacks.
        cameraQueue.postRunnable(() -> {
            MediaRecorder mediaRecorder = recorder;
            File file = recordingFile;
            CameraRecordCallback callback = recordCallback;
            recorder = null;
            recordingFile = null;
            recordCallback = null;
            if (mediaRecorder == null) {
                return;
            }
            try {
                // MediaRecorder.stop throws when no data was recorded, for example on a very short
                // take. The failure is logged and release still runs.
                mediaRecorder.stop();
            } catch (Exception e) {
                FileLog.e(e);
            }
            mediaRecorder.release();
            // Takes the camera back after the recorder is released and restarts the preview. This
            // is skipped when the session is null or its camera is closed.
            if (session != null && session.cameraInfo.camera != null) {
                try {
                    session.cameraInfo.camera.reconnect();
                    session.cameraInfo.camera.startPreview();
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
            // With abandon, the method returns before the thumbnail is made, so the record
            // callback is never called.
            if (abandon) {
                if (file != null) {
                    file.delete();
                }
                return;
            }
            // The frame is made on the queue. It is null when the file can't be read, and the
            // callback is still called with null.
            Bitmap thumb = file == null ? null : ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
            AndroidUtilities.runOnUIThread(() -> {
                if (callback != null) {
                    callback.onFinishVideoRecording(thumb);
                }
            });
        });
    }

    /**
     * Same as the full version with landscape false and no CameraView.
     */
    public boolean takePicture(File path, CameraSession session, Runnable callback) {
        return takePicture(path, false, null, session, callback);
    }

    /**
     * Takes a picture with the session's camera and writes the JPEG to the file, then runs the
     * callback on the UI thread (the file stays empty when the camera gives no data). False when
     * there is no camera to take it with.
     */
    public boolean takePicture(File path, boolean landscape, CameraView cameraView, CameraSession session, Runnable callback) {
        // Checked and run on the caller's thread, not on cameraQueue.
        if (session == null || session.cameraInfo.camera == null || path == null) {
            return false;
        }
        Camera camera = session.cameraInfo.camera;
        try {
            // Only the JPEG callback is passed; shutter and raw are null. The camera stops its
            // preview to take a picture, and nothing here restarts it; startPreview can.
            camera.takePicture(null, null, (data, cam) -> {
                if (data != null) {
                    // A failed write is only logged and the callback still runs, so the callback
                    // alone doesn't prove the file holds the picture.
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        out.write(data);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
                AndroidUtilities.runOnUIThread(() -> {
                    if (callback != null) {
                        callback.run();
                    }
                });
            });
            // True only means the capture was requested; the file is written later, in the JPEG
            // callback.
            return true;
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }
}
