package org.normebex.ui.components.qrCode;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.camera.CameraView;

/**
 * Decodes one preview frame off the UI thread: first the part under the scan window, then the whole
 * frame. A code found goes to the camera view.
 */
public class QrDecodeTask extends AsyncTask<Void, Void, QrScanResult> {
    private final Camera camera;
    private final byte[] data;
    private final CameraView cameraView;
    private final Rect scanArea;

    public QrDecodeTask(Camera camera, byte[] data, CameraView cameraView, Rect scanArea) {
        this.camera = camera;
        this.data = data;
        this.cameraView = cameraView;
        this.scanArea = scanArea;
    }

    public QrDecodeTask startTask() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
        return this;
    }

    public void stopTask() {
        cancel(true);
    }

    @Override
    protected QrScanResult doInBackground(Void... voids) {
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            QrScanResult result = null;
            byte[] window = cropLuma(size.width, size.height);
            if (window != null) {
                result = cameraView.decodeQrFrame(window, cropWidth, cropHeight, false);
            }
            if (result == null && !isCancelled()) {
                result = cameraView.decodeQrFrame(data, size.width, size.height, true);
            }
            return result;
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    private int cropWidth, cropHeight;

    /**
     * The frame lies landscape under a portrait screen: the screen's y runs along the frame's x and
     * its x back along the frame's y. Returns the luma of the window, or null when it is empty.
     */
    private byte[] cropLuma(int frameWidth, int frameHeight) {
        if (scanArea == null || scanArea.isEmpty()) {
            return null;
        }
        int screenWidth = AndroidUtilities.displaySize.x;
        int screenHeight = AndroidUtilities.displaySize.y;
        if (screenWidth <= 0 || screenHeight <= 0) {
            return null;
        }
        int left = scanArea.top * frameWidth / screenHeight;
        int right = scanArea.bottom * frameWidth / screenHeight;
        int top = (screenWidth - scanArea.right) * frameHeight / screenWidth;
        int bottom = (screenWidth - scanArea.left) * frameHeight / screenWidth;
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(frameWidth, right);
        bottom = Math.min(frameHeight, bottom);
        cropWidth = right - left;
        cropHeight = bottom - top;
        if (cropWidth <= 0 || cropHeight <= 0 || data.length < frameWidth * frameHeight) {
            return null;
        }
        byte[] out = new byte[cropWidth * cropHeight];
        for (int y = 0; y < cropHeight; y++) {
            System.arraycopy(data, (top + y) * frameWidth + left, out, y * cropWidth, cropWidth);
        }
        return out;
    }

    @Override
    protected void onPostExecute(QrScanResult result) {
        if (result != null) {
            cameraView.onQrScanned(result);
        }
    }
}
