/*
 * Capture screen that hosts the camera preview, shutter, camera-switch, cancel and elapsed-time
 * views. It holds the capture state that ShutterListener, TimerTick, the photo task and callbacks
 * and both viewer listeners read and write directly. A click leads to a photo viewer and a long
 * press to a recording that ends in a video viewer. Choosing the result posts a notification and
 * finishes the fragment, and onFragmentDestroy stops any recording and releases the camera.
 */
package org.normebex.ui.moment.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import androidx.annotation.RequiresApi;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.camera.CameraController;
import org.normebex.messenger.camera.CameraView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.components.ShutterButton;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * 视频/拍照
 */
public class VideoCaptureFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Set when the preview is shown; the viewers' back handling deletes a pending file only while
     * it is true, and updateCameraVisibility clears it.
     */
    boolean cameraInitialized;
    /**
     * Gates the shutter and camera switch; true after initialization succeeds or the
     * cameraInitialized notification arrives.
     */
    boolean cameraReady;
    /**
     * Blocks shutter input while a recording is being stopped or its result is on screen; cleared
     * when a viewer hides.
     */
    boolean recordingStopping;
    /**
     * True while takePicture is in progress; PhotoPreviewTask clears it.
     */
    boolean isTakingPhoto;

    ImageView revertButton;
    ShutterButton shutterButton;
    CameraView cameraView;
    TextView timeView;
    TextView cancelButton;
    /**
     * Path of the current photo or video; set for each capture and nulled once it is published or
     * discarded.
     */
    File recordedFile;
    /**
     * Read from the hasPhoto argument; while true, long presses start no recording.
     */
    boolean hasPhoto;
    Bitmap thumbnail;
    /**
     * Holds the single media entry shown by the viewer; rebuilt for every capture.
     */
    ArrayList<Object> pendingMedia;
    private final static String TAG = "VideoAndPictureActivity";
    Runnable timerTask;
    /**
     * Whole seconds counted by TimerTick, reset to 0 when a recording starts.
     */
    int elapsedSeconds;
    private View rootView;


    private void initCamera() {
        if (getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without camera permission the request uses code 17 and cameraReady stays false,
            // which keeps the shutter inert.
            getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 17);
            cameraReady = false;
        } else {
            CameraController.getInstance().initCamera();
            // Readiness comes from the controller's state once initCamera returns; if it is not
            // ready yet, the cameraInitialized notification sets it later.
            cameraReady = CameraController.getInstance().isCameraInitialized();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.cameraInitialized);
        PhotoViewer.getInstance().setMomentMode(true);
        BaseBundle extras = getArguments();
        if (extras != null) {
            hasPhoto = extras.getBoolean("hasPhoto");
        }
        return true;
    }

    /**
     * Expects createView to have run, since shutterButton and cameraView are used without checks.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        PhotoViewer.getInstance().setMomentMode(false);
        // Same stop sequence as a click during recording, so the timer and orientation lock are
        // released first.
        if (shutterButton.getState() == ShutterButton.ShutterState.RECORDING) {
            resetRecordingUi();
            CameraController.getInstance().stopVideoRecording(cameraView.getCameraSession(), false);
            shutterButton.setState(ShutterButton.ShutterState.DEFAULT, true);
        }
        cameraView.setVisibility(View.GONE);
        cameraView.release(true, null);
        getNotificationCenter().removeObserver(this, NotificationCenter.cameraInitialized);
    }

    @Override
    public View createView(Context context) {
        initCamera();
        actionBar.setAddToContainer(false);

        // 加载inflate
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_video_and_picture, null);
        this.fragmentView = rootView;

        cameraView = rootView.findViewById(R.id.camera);
        if (CameraController.getInstance().isCameraInitialized()) {
            cameraView.setVisibility(View.VISIBLE);
            cameraInitialized = true;
        }

        // cancel
        cancelButton = rootView.findViewById(R.id.cancle);
        cancelButton.setText(LocaleController.getString("Cancel", R.string.Cancel));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cancelButton.getLayoutParams();
        params.setMargins(0, AndroidUtilities.statusBarHeight, 0, 0);
        cancelButton.setLayoutParams(params);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishFragment();
            }
        });

        // revert btn
        revertButton = rootView.findViewById(R.id.revert);
        params = (FrameLayout.LayoutParams) revertButton.getLayoutParams();
        params.setMargins(0, AndroidUtilities.statusBarHeight, 0, 0);
        revertButton.setLayoutParams(params);
        revertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching is refused while a photo is in progress or the camera is not ready.
                if (isTakingPhoto || cameraView == null || !cameraView.isReady() || !cameraReady) {
                    return;
                }
                cameraView.toggleCamera();
                // The icon swaps at the end of a 100 ms collapse and the button then expands over
                // another 100 ms, so the change happens while it is invisible.
                ObjectAnimator animator = ObjectAnimator.ofFloat(revertButton, "scaleX", 0.0f).setDuration(100);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        revertButton.setImageResource(cameraView.isFrontFacing() ? R.drawable.camera_revert1 : R.drawable.camera_revert2);
                        ObjectAnimator.ofFloat(revertButton, "scaleX", 1.0f).setDuration(100).start();
                    }
                });
                animator.start();
            }
        });

        timeView = rootView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.time);
        timeView.setBackgroundDrawable(Theme.createRoundRectDrawable(4, 0x7f000000));
        timeView.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(1), AndroidUtilities.dp(2), AndroidUtilities.dp(1));

        // shutter
        shutterButton = rootView.findViewById(R.id.shutter);
        shutterButton.setDelegate(new ShutterListener(this));
        return rootView;
    }


    /**
     * Restores the idle layout after a recording. It does not stop the recording itself, so
     * callers stop the camera session right after.
     */
    final void resetRecordingUi() {
        revertButton.setAlpha(1.0f);
        cancelButton.setAlpha(1.0f);
        timeView.setAlpha(0.0f);
        // Cancelling and nulling timerTask together stop the clock, since TimerTick also returns
        // when the field is null.
        AndroidUtilities.cancelRunOnUIThread(timerTask);
        timerTask = null;
        // Undoes the lock taken in shutterLongPressed.
        AndroidUtilities.unlockOrientation(getParentActivity());
    }


    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.cameraInitialized) {
            Log.d(TAG, "cameraInitied");
            cameraView.setVisibility(View.VISIBLE);
            cameraInitialized = true;
            cameraReady = true;
        }
    }

    @RequiresApi(16)
    public void updateCameraVisibility(boolean finished) {
        // Acts only when no photo is in progress, the view exists and finished is false; the
        // camera is then marked uninitialized and hidden.
        if (!(isTakingPhoto || cameraView == null || finished)) {
            cameraInitialized = false;
            cameraView.setVisibility(View.GONE);
            cameraView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
