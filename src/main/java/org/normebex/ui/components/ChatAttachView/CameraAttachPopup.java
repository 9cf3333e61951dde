/*
 * Hosts a full-screen camera inside a bottom sheet for attaching a photo or video to a chat, with
 * a control strip (capture, flash, filter and shoot buttons) that sits at the bottom in portrait
 * and at the side in landscape. The camera view is built in initCameraView and put back when
 * CameraController reports that the camera was closed or initialized. animateOpen slides it in,
 * and hideCamera slides it out or collapses it through setCameraOpenProgress. Touches go through
 * onInterceptTouchEvent to handleTouchEvent, which handles pinch zoom, tap-to-focus and drag
 * release. A separate CaptureListener drives recording and picture taking through the
 * package-visible fields shared with it.
 */
package org.normebex.ui.components.ChatAttachView;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.VideoEditedInfo;
import org.normebex.messenger.camera.CameraController;
import org.normebex.messenger.camera.CameraView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.RecordButton;

public class CameraAttachPopup extends BottomSheet implements NotificationCenter.NotificationCenterDelegate {

    BaseFragment parentFragment;
    boolean canRecord = true;
    CameraAttachDelegate callback;
    /**
     * Registered in the constructor and unregistered in releaseCamera; it only updates
     * proximityNear, which onRecordStart passes to recordVideo.
     */
    private SensorEventListener proximityListener;
    private SensorManager sensorManager;
    private DecelerateInterpolator interpolator;
    private FrameLayout controlsLayout;
    boolean cameraOpened;
    /**
     * Thickness of the control strip in dp: its height in portrait and its width in landscape. The
     * strip's onLayout compares its measured width with dp(174) to choose the side arrangement.
     */
    private final int collapsedSize = 174;
    /**
     * Reusable buffer for getLocationOnScreen, used when turning a tap's raw coordinates into
     * camera-view coordinates.
     */
    private int[] screenLocation;
    /**
     * Collapsed position of the camera view: index 0 is half the screen width minus dp(50), and
     * index 1 is half the screen height. setCameraOpenProgress moves the view toward this point as
     * progress goes to 0.
     */
    private int[] cameraCenterPos;
    /**
     * Index 0 holds the top margin the view had when it was last hidden. Indexes 1 and 2 hold the
     * collapsed width and height that setCameraOpenProgress starts from.
     */
    private int[] cameraBounds;
    /**
     * Offsets applied to the camera view while it is collapsed; both are set to dp(30) in
     * animateOpen.
     */
    private int collapsedMarginX, collapsedMarginY;
    /**
     * Becomes true in initCamera only when the camera controller reports that it is initialized.
     * stopRecording does nothing while it is false.
     */
    private boolean cameraStarted;
    /**
     * Checked when a touch is released to choose between hiding or snapping back the camera and
     * focusing at the tap point.
     */
    private boolean touchDragging;
    private boolean touchDown;
    /**
     * Last distance between two pointers. Each two-finger move is compared with it to choose the
     * zoom direction, and it is reset when a second pointer goes down.
     */
    private float pinchDistance = 1.0f;
    private boolean longPressPending;
    /**
     * Distance in dp that a single-finger move must exceed in onTouchEvent before it counts as a
     * filter swipe.
     */
    private float swipeThresholdDp = 20.0f;
    /**
     * A value of -1 means no swipe start is recorded. onTouchEvent's return value depends on it.
     */
    private float lastTouchX = -1, lastTouchY = -1;
    /**
     * True when the last light-sensor reading was below 50.
     */
    boolean proximityNear;
    /**
     * True while takePicture is in progress. It blocks new recordings, hiding, the camera toggle
     * and drag handling.
     */
    boolean capturing;
    /**
     * Set when onRecordStart had to ask for audio permission. onCaptureReleased then only resets
     * the button instead of tearing the camera down.
     */
    boolean audioPermissionPending;
    /**
     * Set when a capture error stopped the recording, so the next onRecordEnd call only clears it
     * instead of taking a picture.
     */
    boolean recordStopped;
    /**
     * Guards against starting another stop or capture while one is finishing. The PhotoViewer
     * listeners clear it when their viewer closes.
     */
    boolean videoFinishing;
    /**
     * True while the open or hide animation runs. dismiss is ignored during it, and the camera
     * view is not force-measured.
     */
    private boolean animating;
    private boolean hidden;
    /**
     * True during the 200 ms flash-button swap, so taps made during it are ignored.
     */
    boolean thumbAnimating;
    private float cameraOpenProgress;
    /**
     * Set in every onMeasureChild pass from width < height. It chooses the swipe axis in
     * onTouchEvent and is passed to setFilterViews and takePicture.
     */
    boolean landscape;
    CameraView cameraView;
    /**
     * Two overlapping buttons that trade places when the flash mode changes: one slides out while
     * the other slides in with the new icon.
     */
    ImageView[] flashButtons = new ImageView[2];
    Vibrator vibrator;
    ImageView shootButton, filterButton;
    RecordButton captureButton;
    ImageView closeButton;
    TextView timerView;
    /**
     * Seconds recorded so far. CaptureListener's timer increments it and shows it as mm:ss.
     */
    int recordSeconds;
    /**
     * Scheduled every second while recording. restoreViews cancels it and sets it to null, which
     * stops onTimerTick.
     */
    Runnable timerTick;
    /**
     * Target of the current video or picture. Listeners set it to null once the result is sent or
     * discarded.
     */
    File outputFile;
    /**
     * One-element list handed to PhotoViewer. Its first entry is what gets passed to
     * onMediaSelected.
     */
    ArrayList<Object> mediaList;
    /**
     * A value of -1 means no limit. Otherwise recording stops when recordSeconds reaches it.
     */
    int maxVideoSeconds = -1;
    boolean momentMode = false;
    /**
     * Filter panels inflated in addFilterLayouts and rebuilt by resetCamera. onLayoutChild
     * positions only the panel that matches the current orientation.
     */
    ViewGroup portraitFilterPanel, landscapeFilterPanel;

    public static final int ANIMATION_DURATION = 300;

    /**
     * Callbacks to the host: the open animation ended, a captured item was chosen in PhotoViewer,
     * and the camera was dismissed.
     */
    public interface CameraAttachDelegate {
        void onCameraOpened();
        void onMediaSelected(MediaController.MediaEntry entry, VideoEditedInfo editedInfo);
        void onCameraDismissed();
    }

    private static final String TAG = "j";

    /**
     * Builds every view in child order, with the camera view first so the other controls draw over
     * it. It also subscribes to cameraInitialized so that initCamera runs again when the camera
     * becomes ready.
     */
    public CameraAttachPopup(Context context, BaseFragment parentFragmentActivity) {
        super(context, false);
        cameraBounds = new int[5];
        cameraCenterPos = new int[2];
        screenLocation = new int[2];
        interpolator = new DecelerateInterpolator(1.5f);
        this.parentFragment = parentFragmentActivity;
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (cameraStarted) {
            CameraController.getInstance().initCamera();
        }
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.cameraInitialized);
        proximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if(event != null && event.values !=null && event.values.length > 0) {
                    // Any reading below 50 counts as near. Events with no values leave the
                    // previous state as it is.
                    proximityNear = event.values[0] < 50;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        // The listener is registered on the light sensor at normal delay.
        sensorManager.registerListener(proximityListener, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                SensorManager.SENSOR_DELAY_NORMAL);

        // Emptying the container first makes initCameraView add the camera view as the only child,
        // so it stays at the back of the z-order.
        containerView.removeAllViews();
        initCameraView();
        timerView = new TextView(context);
        timerView.setBackgroundResource(R.drawable.system);
        // The MULTIPLY filter with 0x66000000 darkens the timer's background drawable behind its
        // white text.
        timerView.getBackground().setColorFilter(new PorterDuffColorFilter(0x66000000, PorterDuff.Mode.MULTIPLY));
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        timerView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        timerView.setAlpha(0.0f);
        timerView.setTextColor(0xffffffff);
        timerView.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(5), AndroidUtilities.dp(10), AndroidUtilities.dp(5));
        containerView.addView(timerView, LayoutHelper.createFrameWithMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, AndroidUtilities.isTablet ? 30 : 16, 0, 0));
        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.btn_shooting_collapse);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setOnClickListener(view -> onCloseClick(view));
        if (BuildVars.DEBUG) {
            closeButton.setOnLongClickListener(this::onCameraLongClick);
        }
        containerView.addView(closeButton, LayoutHelper.createFrameWithMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.START, 13, 30, 0, 0));
        // The controls use a custom layout that places each button by hand for either the
        // bottom-strip or the side-strip arrangement. Both flash buttons get the same rectangle.
        controlsLayout = new FrameLayout(context) {

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                int maxHeight = getMeasuredHeight();

                int cx = getMeasuredWidth() / 2;
                int cy = maxHeight / 2;
                int leftX, rightX;
                int leftY, rightY;

                int flashLeft = 0;
                int flashRight = 0;
                int flashTop = 0;
                int flashBottom = 0;

                int captureLeft = 0;
                int captureRight = 0;
                int captureTop = 0;
                int captureBottom = 0;

                int filterLeft = 0;
                int filterRight = 0;
                int filterTop = 0;
                int filterBottom = 0;

                int shootLeft = 0;
                int shootRight = 0;
                int shootTop = 0;
                int shootBottom = 0;

                // Controls panel is placed at the side: stack the buttons vertically
                if (getMeasuredWidth() == AndroidUtilities.dp(collapsedSize)) {
                    // Side strip: the capture button sits dp(27) from the right edge and is
                    // centered vertically. Its measured height is used for the X offset, which
                    // matches because the button is 84x84.
                    leftX = getMeasuredWidth() - AndroidUtilities.dp(27) - captureButton.getMeasuredHeight();
                    leftY = cy - captureButton.getMeasuredWidth() / 2;
                    rightX = leftX + captureButton.getMeasuredWidth();
                    rightY = leftY + captureButton.getMeasuredHeight();

                    captureLeft = leftX;
                    captureRight = rightX;
                    captureTop = leftY;
                    captureBottom = rightY;

                    // The filter button goes at the left edge, centered vertically, with its top
                    // taken from half its width.
                    filterLeft = 0;
                    filterRight = filterLeft + filterButton.getMeasuredWidth();
                    filterTop = cy - filterButton.getMeasuredWidth() / 2;
                    filterBottom = filterTop + filterButton.getMeasuredHeight();

                    // The flash slot is dp(42) from the top and the shoot button dp(42) from the
                    // bottom, both at the left edge. The shoot button's measured size is used for
                    // both.
                    flashLeft = 0;
                    flashRight = flashLeft + shootButton.getMeasuredWidth();
                    flashTop = AndroidUtilities.dp(42);
                    flashBottom = flashTop + shootButton.getMeasuredHeight();

                    shootLeft = 0;
                    shootRight = shootLeft + shootButton.getMeasuredWidth();
                    shootTop = getMeasuredHeight() - AndroidUtilities.dp(42) - shootButton.getMeasuredHeight();
                    shootBottom = shootTop + shootButton.getMeasuredHeight();
                } else {
                    // Bottom strip: the capture button is centered horizontally, dp(27) above the
                    // bottom edge.
                    leftX = cx - captureButton.getMeasuredWidth() / 2;
                    leftY = getMeasuredHeight() - AndroidUtilities.dp(27) - captureButton.getMeasuredHeight();
                    rightX = leftX + captureButton.getMeasuredWidth();
                    rightY = leftY + captureButton.getMeasuredHeight();

                    captureLeft = leftX;
                    captureRight = rightX;
                    captureTop = leftY;
                    captureBottom = rightY;

                    // The filter button is centered at the top. The flash slot is dp(42) from the
                    // left and the shoot button dp(42) from the right.
                    filterLeft = cx - filterButton.getMeasuredWidth() / 2;
                    filterRight = filterLeft + filterButton.getMeasuredWidth();
                    filterTop = 0;
                    filterBottom = filterTop + filterButton.getMeasuredHeight();

                    flashLeft = AndroidUtilities.dp(42);
                    flashRight = flashLeft + shootButton.getMeasuredWidth();
                    flashTop = 0;
                    flashBottom = flashTop + shootButton.getMeasuredHeight();

                    shootLeft = getMeasuredWidth() - AndroidUtilities.dp(42) - shootButton.getMeasuredWidth();
                    shootRight = shootLeft + shootButton.getMeasuredWidth();
                    shootTop = 0;
                    shootBottom = shootTop + shootButton.getMeasuredHeight();
                }

                captureButton.layout(captureLeft, captureTop, captureRight, captureBottom);

                filterButton.layout(filterLeft, filterTop, filterRight, filterBottom);

                shootButton.layout(shootLeft, shootTop, shootRight, shootBottom);

                // Both flash buttons share one slot, so during a swap one covers the other while
                // they move in opposite directions.
                for (int a = 0; a < 2; a++) {
                    flashButtons[a].layout(flashLeft, flashTop, flashRight, flashBottom);
                }
            }
        };
        // Stays hidden and fully transparent until animateOpen fades it in and makes it visible at
        // the end.
        controlsLayout.setVisibility(View.INVISIBLE);
        controlsLayout.setAlpha(0.0f);
        // The 174 height here is replaced in onMeasureChild, which measures the strip exactly for
        // the current orientation.
        containerView.addView(controlsLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, collapsedSize, Gravity.BOTTOM | Gravity.LEFT));

        addFilterLayouts();

        captureButton = new RecordButton(context);
        // CaptureListener receives this popup and the fragment, and works directly on the popup's
        // fields.
        captureButton.setRecordListener(new CaptureListener(this, parentFragmentActivity));
        controlsLayout.addView(captureButton, LayoutHelper.createFrame(84, 84, Gravity.CENTER));

        filterButton = new ImageView(context);
        filterButton.setScaleType(ImageView.ScaleType.CENTER);
        controlsLayout.addView(filterButton, LayoutHelper.createFrame(48, 48, Gravity.CENTER));
        filterButton.setOnClickListener(this::onFlipClick);

        shootButton = new ImageView(context);
        shootButton.setScaleType(ImageView.ScaleType.CENTER);
        controlsLayout.addView(shootButton, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        shootButton.setOnClickListener(this::onPhotoClick);

        for (int a = 0; a < 2; a++) {
            flashButtons[a] = new ImageView(context);
            flashButtons[a].setScaleType(ImageView.ScaleType.CENTER);
            flashButtons[a].setVisibility(View.INVISIBLE);
            // The buttons start invisible. onCameraInit shows the first one only when the session
            // has more than one flash mode.
            controlsLayout.addView(flashButtons[a], LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.TOP));
            flashButtons[a].setOnClickListener(this::onFlashModeClick);
        }
    }

    /**
     * Inflates both filter panels and adds them to the container. The portrait panel gets a 190 dp
     * bottom margin so that it sits above the controls.
     */
    private void addFilterLayouts() {
        portraitFilterPanel = (ViewGroup)getLayoutInflater().inflate(R.layout.layout_camera_filter, null);
        landscapeFilterPanel = (ViewGroup)getLayoutInflater().inflate(R.layout.layout_camera_filter_landscape, null);
        containerView.addView(portraitFilterPanel, LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM|Gravity.LEFT, 0, 0, 0, 190));
        containerView.addView(landscapeFilterPanel, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.BOTTOM|Gravity.LEFT));
    }

    /**
     * Only acts while the camera is not opened. It resets the translation, applies the collapsed
     * offsets and sizes the view to the full screen. Layout params are replaced only when the size
     * differs, so an unchanged size does not trigger a new layout pass.
     */
    private void updateCameraLayout() {
        if (cameraView == null) {
            return;
        }
        if (!cameraOpened) {
            cameraView.setTranslationX(0);
            cameraView.setTranslationY(0);
        }
        int additionalWidth = AndroidUtilities.getScreenSize().x;
        int additionalHeight = AndroidUtilities.getScreenSize().y;
        if (!cameraOpened) {
            cameraView.setBottomOffset(collapsedMarginX);
            cameraView.setTopOffset(collapsedMarginY);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)cameraView.getLayoutParams();
            if (lp.height != additionalHeight || lp.width != additionalWidth) {
                lp.width = additionalWidth;
                lp.height = additionalHeight;
                cameraView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Records the collapsed geometry, then slides the camera view up from one screen height below
     * while fading in the controls and close button. The open state is committed only when the
     * animation ends.
     */
    private void animateOpen() {
        if (cameraView == null) {
            return;
        }
        cameraCenterPos[0] = AndroidUtilities.getScreenSize().x / 2 - AndroidUtilities.dp(50);
        cameraCenterPos[1] = AndroidUtilities.getScreenSize().y / 2;

        collapsedMarginX = AndroidUtilities.dp(30);
        collapsedMarginY = AndroidUtilities.dp(30);
        cameraBounds[0] = 0;
        // Both values are dp(30) minus dp(30), so the collapsed width and height start from 0.
        cameraBounds[1] = AndroidUtilities.dp(30) - collapsedMarginX;
        cameraBounds[2] = AndroidUtilities.dp(30) - collapsedMarginY;

        animating = true;

        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(controlsLayout, "alpha", 0.0f, 1.0f));
        animators.add(ObjectAnimator.ofFloat(closeButton, "alpha", 0.0f, 1.0f));
        // The camera view is made transparent first so that the alpha animation to 1 starts from
        // invisible.
        cameraView.setAlpha(0.0f);
        animators.add(ObjectAnimator.ofFloat(cameraView, "translationY", AndroidUtilities.getScreenSize().y, 0));
        animators.add(ObjectAnimator.ofFloat(cameraView, "alpha", 1.0f));

        // Only the first visible flash button fades in. The hidden one stays transparent until a
        // swap.
        for (int a = 0; a < 2; a++) {
            if (flashButtons[a].getVisibility() == View.VISIBLE) {
                animators.add(ObjectAnimator.ofFloat(flashButtons[a], "alpha", 1.0f));
                break;
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // If the camera is already marked opened, the animation runs 350 ms after a 100 ms delay.
        // Otherwise it runs 450 ms after a 200 ms delay.
        animatorSet.setDuration((cameraOpened ? 50 : 150) + ANIMATION_DURATION);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                // cameraOpened is tested before it is set on the next lines, so onCameraOpened is
                // called only when the camera was already marked open, for example by
                // markCameraOpened. callback must be set in that case.
                if (cameraOpened) {
                    callback.onCameraOpened();
                }
                controlsLayout.setVisibility(View.VISIBLE);
                controlsLayout.setTag(null);
                cameraOpened = true;
            }
        });
        animatorSet.setStartDelay(cameraOpened ? 100 : 200);
        animatorSet.start();
    }

    /**
     * Straight-line distance between the first two pointers, for example 500 for points (0,0) and
     * (300,400). The event must have at least two pointers.
     */
    private float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Reads the EXIF orientation of outputFile and returns 0, 90, 180 or 270. Mirrored or unknown
     * orientations, and any read failure (which is logged), give 0.
     */
    final int getPhotoRotation() {
        int photoRotation = 0;
        try {
            ExifInterface exif = new ExifInterface(outputFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    photoRotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    photoRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    photoRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    photoRotation = 270;
                    break;
            }
        } catch (Exception e) {
            FileLog.error(e);
        }

        return photoRotation;
    }

    /**
     * Creates the camera view only when none exists and a fragment is attached. When the container
     * already has children, the view goes in at index 0 so that it stays behind the controls.
     */
    private void initCameraView() {
        if (cameraView == null && parentFragment != null) {
            cameraView = new CameraView(parentFragment.getParentActivity(), false);
            cameraView.setCoverVisible(true);
            if (containerView.getChildCount() == 0) {
                containerView.addView(cameraView);
            } else {
                containerView.addView(cameraView, 0);
            }
            cameraView.setDelegate(new CameraView.CameraViewDelegate() {
                @Override
                public void onCameraStarted(Camera camera) {

                }

                @Override
                public void onCameraInit() {
                    // If the next flash mode equals the current one, the session has just one
                    // mode, so both flash buttons are hidden and reset.
                    boolean single = cameraView.getCameraSession().getCurrentFlashMode().equals(cameraView.getCameraSession().getNextFlashMode());
                    if (single) {
                        for (int a = 0; a < 2; a++) {
                            flashButtons[a].setVisibility(View.INVISIBLE);
                            flashButtons[a].setAlpha(0.0f);
                            flashButtons[a].setTranslationY(0.0f);
                        }
                    } else {
                        // The first button shows the current mode and is the visible one. The
                        // second waits, transparent, for the first swap.
                        setFlashIcon(flashButtons[0], cameraView.getCameraSession().getCurrentFlashMode());
                        for (int a = 0; a < 2; a++) {
                            flashButtons[a].setVisibility(a == 0 ? View.VISIBLE : View.INVISIBLE);
                            flashButtons[a].setAlpha(a == 0 ? 1.0f : 0.0f);
                            flashButtons[a].setTranslationY(0.0f);
                        }
                    }
                    shootButton.setImageResource(R.drawable.btn_shooting_photo);
                    // The shoot button is shown only when the camera view reports that a photo is
                    // available.
                    shootButton.setVisibility(cameraView.isPhotoAvailable() ? View.VISIBLE : View.INVISIBLE);
                    filterButton.setImageResource(R.drawable.btn_shooting_filter);
                }

                @Override
                public void onFocusStateChanged(boolean focusing) {
                    // The flash buttons are dimmed and disabled while focusing is in progress.
                    setFlashButtonsEnabled(!focusing);
                }
            });
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Registered on the close button only in debug builds. It opens a debug dialog with an empty
     * callback and consumes the long click.
     */
    private boolean onCameraLongClick(View view) {
        AndroidUtilities.showDebugDialog(parentFragment.getParentActivity(), params -> {

        });
        return true;
    }

    /**
     * Toggles the filter panels on or off, choosing them by the current landscape flag.
     */
    private void onFlipClick(View view) {
        if (cameraView != null) {
            cameraView.setFilterViews(!cameraView.isFilterEnabled(), portraitFilterPanel, landscapeFilterPanel, landscape);
        }
    }

    /**
     * Ignored while a picture is being taken or before the camera view is ready. Otherwise it
     * calls toggleCamera on the view.
     */
    private void onPhotoClick(View view) {
        if (capturing || cameraView == null || !cameraView.isReady()) {
            return;
        }
        cameraView.toggleCamera();
    }

    /**
     * Changes the session to its next flash mode and animates the swap. If current and next modes
     * are the same, nothing changes. The closed state and a swap already in progress are rejected
     * first.
     */
    private void onFlashModeClick(View view) {
        if (thumbAnimating || cameraView == null || !cameraView.isReady() || !cameraOpened) {
            return;
        }
        final String current = cameraView.getCameraSession().getCurrentFlashMode();
        final String newMode = cameraView.getCameraSession().getNextFlashMode();
        if (current.equals(newMode)) {
            return;
        }

        cameraView.getCameraSession().setCurrentFlashMode(newMode);

        thumbAnimating = true;

        // Whichever button was tapped is the visible one, so the other button takes on the new
        // icon and slides in from dp(48) above.
        ImageView otherButton = flashButtons[0] == view ? flashButtons[1] : flashButtons[0];
        otherButton.setVisibility(View.VISIBLE);
        setFlashIcon(otherButton, newMode);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 0, AndroidUtilities.dp(48)),
                ObjectAnimator.ofFloat(otherButton, "translationY", -AndroidUtilities.dp(48), 0),
                ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(otherButton, "alpha", 0.0f, 1.0f)
        );
        animatorSet.setDuration(200);
        // When the 200 ms swap ends, the tapped button is made invisible and thumbAnimating is
        // cleared.
        animatorSet.addListener(new FadeOutListener(this, view));
        animatorSet.start();
    }

    /**
     * Handles every intercepted touch and always returns true, so the sheet's children do not
     * receive intercepted events.
     */
    private boolean handleTouchEvent(MotionEvent ev) {
        Log.d(TAG, "processTouchEvent, event:" + ev.getAction() + ", getPointerCount:" + ev.getPointerCount());
        // While filters are shown, every touch goes to onTouchEvent for swipe handling instead.
        if (cameraView != null && cameraView.isFilterEnabled()) {
            return onTouchEvent(ev);
        }
        // Two-finger pinch zooms the camera
        if (cameraView != null && !cameraView.isFilterEnabled() && ev.getPointerCount()==2) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                float newDistance = getPinchDistance(ev);
                // The zoom step follows only the direction of change. A move to 510 from a
                // previous distance of 500 zooms in once; an equal distance does nothing.
                if (newDistance > pinchDistance){
                    cameraView.zoom(true);
                } else if (newDistance < pinchDistance) {
                    cameraView.zoom(false);
                }
                pinchDistance = newDistance;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                // A new second finger resets the baseline, so the first move is compared with the
                // starting spread.
                pinchDistance = getPinchDistance(ev);
            }
        }
        // Because && binds tighter than ||, this branch runs on a first ACTION_DOWN while no touch
        // is tracked, and on any ACTION_POINTER_DOWN. Tracking does not start while a picture is
        // being taken.
        if (!touchDown && ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (!capturing) {
                touchDown = true;
                longPressPending = true;
            }
        } else if (touchDown && (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP || ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            touchDown = false;
            if (touchDragging) {
                touchDragging = false;
                if (cameraView != null) {
                    // A drag of more than a sixth of the view height hides the camera; with a
                    // height of 1800 px, that threshold is 300 px. Shorter drags snap back with
                    // the controls faded in again.
                    if (Math.abs(cameraView.getTranslationY()) > cameraView.getMeasuredHeight() / 6.0f) {
                        hideCamera(true);
                    } else {
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(
                                ObjectAnimator.ofFloat(cameraView, "translationY", 0),
                                ObjectAnimator.ofFloat(controlsLayout, "alpha", 1.0f),
                                ObjectAnimator.ofFloat(flashButtons[0], "alpha", 1.0f),
                                ObjectAnimator.ofFloat(flashButtons[1], "alpha", 1.0f)
                        );
                        animatorSet.setDuration(250);
                        animatorSet.setInterpolator(interpolator);
                        animatorSet.start();
                        // Clearing the tag matches the state animateOpen leaves when it finishes.
                        controlsLayout.setTag(null);
                    }
                }
            } else {
                if (cameraView != null) {
                    cameraView.getLocationOnScreen(screenLocation);
                    // Raw screen coordinates minus the view's screen position give the tap point
                    // inside the camera view for focusing.
                    float scrX = ev.getRawX() - screenLocation[0];
                    float scrY = ev.getRawY() - screenLocation[1];
                    cameraView.focusAt((int) scrX, (int) scrY);
                }
            }
        }
        return true;
    }

    /**
     * Clears the capture flags, rebuilds both filter panels and replaces the camera view with a
     * new one. It then marks the camera opened again.
     */
    final void resetCamera() {
        videoFinishing = false;
        capturing = false;
        containerView.removeView(portraitFilterPanel);
        containerView.removeView(landscapeFilterPanel);
        addFilterLayouts();
        // The old view is removed and the field set to null first, because initCameraView only
        // creates a view when the field is null.
        containerView.removeView(cameraView);
        cameraView = null;
        initCameraView();
        // markCameraOpened acts only if initCameraView managed to create a view, which needs a
        // parent fragment.
        markCameraOpened();
    }

    /**
     * Undoes what onRecordStart changed on screen: the controls are shown again, the timer is
     * hidden, and the orientation lock is released.
     */
    final void restoreViews() {
        if (parentFragment == null) {
            return;
        }
        for (int a = 0; a < 2; a++) {
            flashButtons[a].setAlpha(1.0f);
        }
        shootButton.setAlpha(1.0f);
        filterButton.setAlpha(1.0f);
        timerView.setAlpha(0.0f);
        // Cancelling the pending tick and setting timerTick to null stops the one-second loop,
        // because onTimerTick returns when timerTick is null.
        AndroidUtilities.cancelRunOnUIThread(timerTick);
        timerTick = null;
        AndroidUtilities.unlockOrientation(parentFragment.getParentActivity());
    }

    /**
     * Disabled buttons are drawn at 45% alpha. The method does nothing until both buttons exist.
     */
    private void setFlashButtonsEnabled(boolean enable) {
        if (flashButtons == null || flashButtons.length <= 1 || flashButtons[0] == null || flashButtons[1] == null) {
            return;
        }
        flashButtons[0].setEnabled(enable);
        flashButtons[1].setEnabled(enable);
        flashButtons[0].setAlpha(enable ? 1.0f : 0.45f);
        flashButtons[1].setAlpha(!enable ? 0.45f : 1.0f);
    }

    /**
     * Modes other than on, off and auto leave the icon as it is.
     */
    private void setFlashIcon(ImageView imageView, String flashSwitchMode) {
        switch (flashSwitchMode) {
            case Camera.Parameters.FLASH_MODE_ON:
                imageView.setImageResource(R.drawable.btn_shooting_flashlamp);
                break;
            case Camera.Parameters.FLASH_MODE_OFF:
                imageView.setImageResource(R.drawable.btn_shooting_flashlamp_close);
                break;
            case Camera.Parameters.FLASH_MODE_AUTO:
                imageView.setImageResource(R.drawable.btn_shooting_flashlamp_automatic);
                break;
        }
    }

    /**
     * Works out whether the camera can start. Missing permissions are requested only when manual
     * is true. When everything is granted, the method installs controller listeners and starts the
     * camera. If the sheet is showing and the camera is not opened, the camera view is then
     * rebuilt.
     */
    public void initCamera(boolean manual) {
        if (parentFragment == null) {
            return;
        }
        // When MediaController reports that the camera cannot be used, the method only records
        // that the camera has not started and goes on to the layout step.
        if (!MediaController.getInstance().canUseCamera()) {
            cameraStarted = false;
        } else {
            if (parentFragment.getParentActivity() == null) {
                return;
            }
            String[] permissions = AndroidUtilities.getMissingPermissions(parentFragment.getParentActivity());
            boolean granted = parentFragment.getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            // Any missing permission, or a denied camera permission, stops here with cameraStarted
            // false, whether or not a request was made.
            if (permissions.length > 0 || !granted) {
                if (manual) {
                    String[] strings;
                    if (!granted) {
                        // One extra slot is kept for CAMERA. For example, two missing permissions
                        // plus a denied camera give an array of three, with CAMERA last.
                        strings = new String[permissions.length + 1];
                    } else {
                        strings = new String[permissions.length];
                    }
                    for (int a = 0; a < permissions.length; a++) {
                        strings[a] = permissions[a];
                    }
                    if (!granted) {
                        strings[strings.length - 1] = Manifest.permission.CAMERA;
                    }
                    // 17 is the request code passed with the permission request.
                    parentFragment.getParentActivity().requestPermissions(strings, 17);
                }
                cameraStarted = false;
            } else {
                // A controller error dismisses the sheet on the UI thread, and a camera close
                // rebuilds the view through resetCamera.
                CameraController.getInstance().setListener(new CameraController.CameraControllerListener() {
                    @Override
                    public void onCameraError() {
                        try {
                            parentFragment.getParentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            });
                        } catch (Exception e) {
                            FileLog.error(e);
                        }
                    }

                    @Override
                    public void onCameraClosed() {
                        resetCamera();
                    }
                });
                CameraController.getInstance().initCamera();
                // The started flag comes from the controller's state right after initCamera
                // returns.
                cameraStarted = CameraController.getInstance().isCameraInitialized();
            }
        }
        if (isShowing() && parentFragment != null) {
            if (!cameraOpened) {
                resetCamera();
            }
        }
        // Runs on every path that gets past the fragment checks, so a collapsed camera view is
        // resized even when the camera did not start.
        updateCameraLayout();
    }

    /**
     * Ignored while a picture is being taken or when there is no camera view. When async is true,
     * the camera slides off screen over 300 ms and the state is cleared when the slide ends. When
     * false, it collapses at once to progress 0.
     */
    public void hideCamera(boolean async) {
        if (capturing || cameraView == null) {
            return;
        }
        // Filter panels are closed before hiding so they do not stay on screen over the sheet.
        if (cameraView.isFilterEnabled()) {
            cameraView.hideFilterViews();
        }
        AndroidUtilities.onCameraHidden();
        cameraBounds[1] = AndroidUtilities.dp(30) - collapsedMarginX;
        cameraBounds[2] = AndroidUtilities.dp(30) - collapsedMarginY;
        if (async) {
            cameraBounds[1] = AndroidUtilities.dp(30) - collapsedMarginX;
            cameraBounds[2] = AndroidUtilities.dp(30) - collapsedMarginY;
            // The current drag offset is moved into topMargin and remembered in cameraBounds[0],
            // so the slide can start from a translation of 0 at the same visual spot.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)cameraView.getLayoutParams();
            lp.topMargin = (int)cameraView.getTranslationY();
            cameraBounds[0] = lp.topMargin;
            cameraView.setLayoutParams(lp);
            cameraView.setTranslationY(0);

            animating = true;

            ArrayList<Animator> animators = new ArrayList<>();
            // The slide covers one full screen height, enough to move the view out of sight from
            // its current margin.
            animators.add(ObjectAnimator.ofFloat(cameraView, "translationY", 0, AndroidUtilities.getScreenSize().y));
            animators.add(ObjectAnimator.ofFloat(controlsLayout, "alpha", 0.0f));
            animators.add(ObjectAnimator.ofFloat(closeButton, "alpha", 1.0f, 0.0f));
            for (int a = 0; a < 2; a++) {
                if (flashButtons[a].getVisibility() == View.VISIBLE) {
                    animators.add(ObjectAnimator.ofFloat(flashButtons[a], "alpha", 0.0f));
                    break;
                }
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setDuration(300);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // cameraOpened is cleared only when the slide ends, so canDismiss keeps
                    // refusing swipes until then.
                    animating = false;
                    cameraOpened = false;
                    if (controlsLayout != null) {
                        controlsLayout.setVisibility(View.INVISIBLE);
                    }
                    if (cameraView != null) {
                        cameraView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            });
            animatorSet.start();
        } else {
            // With no saved margin, progress 0 puts the view at cameraCenterPos with the collapsed
            // offsets.
            cameraBounds[0] = 0;
            setCameraOpenProgress(0.0f);
            for (int a = 0; a < 2; a++) {
                if (flashButtons[a].getVisibility() == View.VISIBLE) {
                    flashButtons[a].setAlpha(0.0f);
                    break;
                }
            }
            cameraOpened = false;
            cameraView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Runs the open animation only when a camera view exists.
     */
    public void showCameraIfReady() {
        if (cameraView == null) {
            return;
        }
        animateOpen();
    }

    /**
     * Releases the camera view, passing download through. This is skipped when the camera never
     * started.
     */
    public void stopRecording(boolean download) {
        if (!cameraStarted || cameraView == null) {
            return;
        }
        cameraView.release(download, null);
    }

    @Override
    protected boolean onInterceptTouchEvent(MotionEvent event) {
        // Every intercepted event is handled and consumed by handleTouchEvent.
        return handleTouchEvent(event);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // The camera became ready elsewhere, so the setup is re-run without prompting for
        // permissions.
        if (id == NotificationCenter.cameraInitialized) {
            initCamera(false);
        }
    }

    /**
     * Ignored while an open or hide animation runs. Otherwise the camera slides out, the camera
     * view is released with download true, and the sheet closes.
     */
    @Override
    public void dismiss() {
        if (animating) {
            return;
        }
        hideCamera(true);
        stopRecording(true);
        super.dismiss();
    }

    /**
     * Lays out the children that are placed by hand and returns false for the rest. The
     * orientation is worked out from the given bounds.
     */
    @Override
    protected boolean onLayoutChild(View child, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        boolean portrait = width < height;

        if (child == controlsLayout) {
            if (portrait) {
                // Portrait puts the controls in a full-width band of dp(174) at the bottom.
                // Landscape puts them in a full-height band of dp(174) at the right.
                child.layout(0, bottom - AndroidUtilities.dp(collapsedSize), width, bottom);
            } else {
                child.layout(right - AndroidUtilities.dp(collapsedSize), 0, right, height);
            }
            return true;
        } else if (child == flashButtons[0] || child == flashButtons[1]) {
            // Flash buttons placed directly in the sheet sit dp(10) from the top and dp(8) from
            // the right edge in portrait, or from the left edge in landscape.
            int maxWidth = AndroidUtilities.dp(10);
            int maxTop = AndroidUtilities.dp(8);
            if (portrait) {
                child.layout(right - child.getMeasuredWidth() - maxTop, maxWidth, right - maxTop, maxWidth + child.getMeasuredHeight());
            } else {
                child.layout(maxTop, maxWidth, child.getMeasuredWidth() + maxTop, maxWidth + child.getMeasuredHeight());
            }
            return true;
        } else if (child == landscapeFilterPanel) {
            if (portrait) {
                return false;
            }
            // The landscape panel is a dp(67) wide column that ends dp(190) left of the right
            // edge. It is not laid out here in portrait.
            landscapeFilterPanel.layout(right - left - AndroidUtilities.dp(190) - AndroidUtilities.dp(67), 0, right - left - AndroidUtilities.dp(190), bottom - top);
            return true;
        }  else if (child == portraitFilterPanel) {
            if (portrait) {
                // The portrait panel is a dp(67) tall band that ends dp(190) above the bottom
                // edge.
                portraitFilterPanel.layout(0, bottom - top - AndroidUtilities.dp(190) - AndroidUtilities.dp(67), right - left, bottom - top - AndroidUtilities.dp(190));
                return true;

            }
        }
        return false;
    }

    /**
     * Measures the camera view exactly to the sheet only when it is open and not animating, and
     * measures the control strip to dp(174) across its short side. Returning false leaves a child
     * unhandled here.
     */
    @Override
    protected boolean onMeasureChild(View child, int width, int height) {
        boolean portrait = width < height;

        // The field gets the width < height result of this pass, and the other methods read it as
        // it stands.
        landscape = portrait;
        if (child == cameraView) {
            if (cameraOpened && !animating) {
                cameraView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                return true;
            }
        } else if (child == controlsLayout) {
            if (portrait) {
                controlsLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(collapsedSize), View.MeasureSpec.EXACTLY));
            } else {
                controlsLayout.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(collapsedSize), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            }
            return true;
        }
        return false;
    }

    /**
     * Returning true lets the sheet route layout through onMeasureChild and onLayoutChild.
     */
    @Override
    protected boolean needsLayout() {
        return true;
    }

    /**
     * Unregisters the sensor and notification listeners and removes the camera view and filter
     * panels. Clearing parentFragment makes initCamera, restoreViews and initCameraView return
     * early afterwards.
     */
    public void releaseCamera() {
        if (sensorManager != null && proximityListener != null) {
            sensorManager.unregisterListener(proximityListener);
        }

        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.cameraInitialized);
        if (containerView != null && cameraView != null) {
            containerView.removeView(cameraView);
        }
        if (containerView != null && portraitFilterPanel != null) {
            containerView.removeView(portraitFilterPanel);
            portraitFilterPanel = null;
        }
        if (containerView != null && landscapeFilterPanel != null) {
            containerView.removeView(landscapeFilterPanel);
            landscapeFilterPanel = null;
        }

        parentFragment = null;
        cameraView = null;
    }

    /**
     * Called when the capture ends. If audio permission was being requested, it only resets the
     * button and clears the flag. Otherwise it stops any recording, collapses the camera at once
     * and releases it with download true. Both paths mark the popup hidden.
     */
    public void onCaptureReleased() {
        if (captureButton == null) {
            return;
        }
        // When a recording is running, the screen is restored before the recording is stopped and
        // the button state changes.
        if (!audioPermissionPending) {
            if (cameraView != null && captureButton.getState() == RecordButton.RecordState.RECORDING) {
                restoreViews();
                CameraController.getInstance().stopVideoRecording(cameraView.getCameraSession(), false);
                captureButton.setState(RecordButton.RecordState.DEFAULT, true);
            }
            if (cameraOpened) {
                hideCamera(false);
            }
            stopRecording(true);
        } else {
            if (cameraView != null && captureButton.getState() == RecordButton.RecordState.RECORDING) {
                captureButton.setState(RecordButton.RecordState.DEFAULT, true);
            }
            audioPermissionPending = false;
        }
        hidden = true;
    }

    /**
     * Swipe-to-dismiss is switched off, and canDismiss also refuses while the camera is open.
     */
    @Override
    protected boolean allowsSwipeDismiss() {
        return false;
    }

    /**
     * Restores the full backdrop and, if the sheet is still up, reruns camera setup without
     * prompting for permissions.
     */
    public void onShown() {
        backDrawable.setAlpha(255);
        hidden = false;
        if (isShowing() && !isDismissed()) {
            initCamera(false);
        }
    }

    @Override
    protected boolean canDismiss() {
        return !cameraOpened;
    }

    /**
     * Marks the camera opened only when a camera view exists. animateOpen checks this flag to
     * decide whether to call onCameraOpened.
     */
    public void markCameraOpened() {
        if (cameraView == null) {
            return;
        }
        cameraOpened = true;
    }

    /**
     * While the camera is open, either volume key acts as a shutter release and the key is
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (cameraOpened && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            captureButton.getRecordListener().onRecordEnd();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Detects filter swipes while the filter panels are shown and there is a single pointer. The
     * start is recorded on down and the direction judged on up.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // A single-finger swipe switches between filters while they are shown
        if (cameraView != null && cameraView.isFilterEnabled() && event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    break;
                // In landscape the X axis is used: with dp(20) = 60 px, going from down x=100 to
                // up x=180 is a move of 80 > 60, so the next filter in the true direction is
                // selected.
                case MotionEvent.ACTION_UP:
                    if (landscape) {
                        if (lastTouchX != -1) {
                            if (event.getX() - lastTouchX > AndroidUtilities.dp(swipeThresholdDp)) {
                                cameraView.selectNextFilter(true);
                            } else if (event.getX() - lastTouchX < -AndroidUtilities.dp(swipeThresholdDp)) {
                                cameraView.selectNextFilter(false);
                            }
                            lastTouchX = event.getX();
                        }
                    } else {
                        // In portrait the Y axis is used with the directions reversed: moving down
                        // selects false and moving up selects true.
                        if (lastTouchY != -1) {
                            if (event.getY() - lastTouchY > AndroidUtilities.dp(swipeThresholdDp)) {
                                cameraView.selectNextFilter(false);
                            } else if (event.getY() - lastTouchY < -AndroidUtilities.dp(swipeThresholdDp)) {
                                cameraView.selectNextFilter(true);
                            }
                            lastTouchY = event.getY();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                // Cancel and other actions clear the recorded start, so later events are not
                // consumed and fall through to the sheet.
                default:
                    lastTouchX = -1;
                    lastTouchY = -1;
            }
        } else {
            lastTouchX = -1;
            lastTouchY = -1;
        }
        // Consumed when landscape has a recorded start X, or when not landscape and a start Y is
        // recorded. Otherwise it is passed to the sheet.
        return (landscape && lastTouchX != -1)
                || (!landscape && lastTouchY != -1)
                || super.onTouchEvent(event);
    }

    /**
     * Recording stops when another page is selected. Pages 0 and 2 pass download as false; any
     * other page passes true.
     */
    @Override
    public void onPageSelected(int page) {
        super.onPageSelected(page);
        stopRecording(page != 0 && page != 2);
    }

    public void setCanRecord(boolean canRecord) {
        this.canRecord = canRecord;
    }

    public void setDelegate(CameraAttachDelegate delegate) {
        callback = delegate;
    }

    /**
     * Sizes and places the camera view between collapsed (0) and full container size (1). Width
     * and height grow from cameraBounds[1] and [2], and the margins shrink toward 0. The collapsed
     * offsets shrink in proportion.
     */
    public void setCameraOpenProgress(float value) {
        if (cameraView == null) {
            return;
        }

        cameraOpenProgress = value;
        float cameraX = cameraBounds[1];
        float cameraY = cameraBounds[2];

        int finalWidth;
        int finalHeight;
        boolean landscapeMode = AndroidUtilities.displaySize.x < AndroidUtilities.displaySize.y;
        if (landscapeMode) {
            finalWidth = containerView.getWidth();
            finalHeight = containerView.getHeight();
        } else {
            finalWidth = containerView.getWidth();
            finalHeight = containerView.getHeight();
        }

        // At exactly 0 the view is moved to cameraCenterPos by translation. Any other value clears
        // a leftover translation so that the margins alone place the view.
        if (value == 0) {
            cameraView.setBottomOffset(collapsedMarginX);
            cameraView.setTopOffset(collapsedMarginY);
            cameraView.setTranslationX(cameraCenterPos[0]);
            cameraView.setTranslationY(cameraCenterPos[1]);
        } else if (cameraView.getTranslationX() != 0 || cameraView.getTranslationY() != 0) {
            cameraView.setTranslationX(0);
            cameraView.setTranslationY(0);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)cameraView.getLayoutParams();
        // Linear interpolation: with a width of 1080, cameraX 0 and value 0.5, the width is 540.
        lp.width = (int)((finalWidth - cameraX) * value + cameraX);
        lp.height = (int)((finalHeight - cameraY) * value + cameraY);

        if (value != 0) {

            cameraView.setBottomOffset((int)(collapsedMarginX * (1.0f - value)));
            cameraView.setTopOffset((int)(collapsedMarginY * (1.0f - value)));

            lp.leftMargin = (int)(cameraCenterPos[0] * (1.0f - value));
            // The top margin goes from cameraCenterPos[1] (using the saved margin in
            // cameraBounds[0]) toward cameraBounds[0]. With 900 and 0 at value 0.5, it is 450.
            lp.topMargin = (int)((cameraCenterPos[1] - cameraBounds[0]) * (1.0f - value) + cameraBounds[0]);
        } else {
            lp.leftMargin = 0;
            lp.topMargin = 0;
        }
        cameraView.setLayoutParams(lp);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setMaxVideoSeconds(int maxVideoSeconds) {
        this.maxVideoSeconds = maxVideoSeconds;
    }

    public void setMomentMode(boolean momentMode) {
        this.momentMode = momentMode;
    }

    /**
     * The percent is truncated to an int, so 45.9 becomes 45. Any exception from the camera view
     * is swallowed.
     */
    public void setZoom(float percent) {
        try {
            if (cameraView != null) {
                cameraView.setZoomLevel((int)percent);
            }
        } catch (Exception ignored) {
        }
    }
}
