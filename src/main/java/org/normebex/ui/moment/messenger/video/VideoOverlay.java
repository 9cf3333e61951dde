/*
 * Shows a full-screen translucent window, inflated from a layout, over an Activity and closes it
 * on any tap. getInstance hands out one lazily built instance. show records the Activity, builds
 * the window parameters and the view tree, and adds them to that Activity's WindowManager. dismiss
 * and dismissAnimated tear it down: resetState releases the player controller, clears
 * keep-screen-on and hides the video views, then the image is recycled, audio focus is given up,
 * the window is removed and the Activity reference is dropped.
 */
package org.normebex.ui.moment.messenger.video;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.MediaManager;
import org.normebex.messenger.exoplayer2.ui.AspectRatioFrameLayout;
import org.normebex.ui.components.PlayerController;
import org.normebex.ui.moment.componets.WindowFrameLayout;
import org.normebex.ui.moment.ui.SmoothImageView;

import android.annotation.SuppressLint;
import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * One process-wide overlay. It keeps the Activity it is shown over until it is dismissed.
 */
public class VideoOverlay {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built object. The lint suppression is needed because the instance holds an Activity
     * while shown.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile VideoOverlay instance = null;
    /**
     * The Activity the window was last added to. show compares against it to skip repeat calls,
     * and dismissAnimated resets it to null.
     */
    private Activity activity;
    private SmoothImageView imageView;
    private VideoShowView videoView;
    private AspectRatioFrameLayout videoContainer;
    private PlayerController mediaController;
    /**
     * Built again on every show, so changes to it only take effect on the next add.
     */
    private WindowManager.LayoutParams windowParams;
    private WindowFrameLayout frameLayout;
    /**
     * Set to true only after addView succeeds, and cleared first thing in dismissAnimated.
     */
    private boolean showing;
    /**
     * Controls whether hideRunnable posts itself again. resetState cancels the runnable only while
     * this is true.
     */
    private boolean playing;

    /**
     * Reads the volatile field once into a local. It locks only when that read is null, then
     * checks again inside the lock, so two racing threads still create only one instance.
     */
    public static VideoOverlay getInstance() {
        VideoOverlay localInstance = instance;
        if (localInstance == null) {
            synchronized (VideoOverlay.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new VideoOverlay();
                }
            }
        }
        return localInstance;
    }

    /**
     * Uses the shared AndroidUtilities.displayMetrics rather than the Activity's own metrics.
     * Equal sides count as portrait; for example, 1080x2340 gives false.
     */
    private boolean isLandscape() {
        DisplayMetrics displayMetrics = AndroidUtilities.displayMetrics;
        return displayMetrics.widthPixels > displayMetrics.heightPixels;
    }

    // Re-posts itself for as long as playback is active.
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                AndroidUtilities.postRunnable(hideRunnable);
            }
        }
    };

    /**
     * Any tap on the root layout closes the whole overlay.
     */
    private void onViewClick(View view) {
        dismiss();
    }

    /**
     * Each step nulls what it released, so a second call skips those steps.
     */
    private void resetState() {
        // Released with true and then dropped, so a later show cannot reuse a released controller.
        if (mediaController != null) {
            mediaController.release(true);
            mediaController = null;
        }
        // Window access is wrapped so that a failure is only logged and the remaining cleanup
        // still runs.
        try {
            if (activity != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            FileLog.error(e);
        }
        if (videoContainer != null) {
            videoContainer.setVisibility(View.GONE);
            videoContainer = null;
        }
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
            videoView = null;
        }
        // The runnable is removed only while playback was flagged; otherwise nothing was posted.
        if (playing) {
            playing = false;
            AndroidUtilities.cancelRunnable(hideRunnable);
        }
        // Puts the still image back in view in place of the hidden video views.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always takes the animated path with isPopup set to true.
     */
    public void dismiss() {
        dismissAnimated(true);
    }

    /**
     * Clears showing, resets playback, recycles the image, gives up audio focus, removes the
     * overlay's window and forgets the Activity. The same steps run whatever isPopup is.
     */
    public void dismissAnimated(boolean isPopup) {
        // Cleared before teardown, so isShowing reports false even if a later step throws.
        showing = false;
        resetState();
        recycleImage();
        MediaManager.audioManager.abandonAudioFocus(null);
        // The view is removed only while it is attached (it has a parent) and the Activity is
        // still known. Failures are logged, not rethrown.
        if (frameLayout != null && frameLayout.getParent() != null && activity != null) {
            try {
                activity.getWindowManager().removeView(frameLayout);
            } catch (Exception e) {
                FileLog.error(e);
            }
        }
        // Dropping the Activity lets a later show with the same Activity pass the early-return
        // check and build the overlay again.
        activity = null;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Does nothing before the first show, because imageView is null until then.
     */
    public void recycleImage() {
        if (imageView != null)
            imageView.recycle();
    }

    public void show(final Activity activity) {
        // Showing again over the same Activity while shown does nothing. dismiss clears activity,
        // so a later show builds the overlay again.
        if (this.activity == activity) {
            return;
        }
        // An overlay still shown over another Activity is taken off that one's window first.
        if (showing) {
            dismiss();
        }
        // Stored before the window is built, so show returns early for this Activity from now on,
        // even if the add below fails.
        this.activity = activity;
        windowParams = new WindowManager.LayoutParams();
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Translucent so that the Activity beneath shows through any uncovered area.
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // An application-level window type, which belongs to the token of the Activity it is added
        // through.
        windowParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        // Not focusable, so key input goes to the Activity beneath. The layout flags let the
        // window cover the full screen, including the system bar areas.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;

        // Inflated with no parent because the WindowManager becomes the parent on addView.
        frameLayout = (WindowFrameLayout) LayoutInflater.from(activity).inflate(R.layout.play_video, null);
        frameLayout.setFocusable(false);
        frameLayout.setClipChildren(true);
        imageView = frameLayout.findViewById(R.id.view);
        frameLayout.setOnClickListener(v -> {
            onViewClick(frameLayout);
        });
        // The orientation is updated only when the utility says it is needed and the display is
        // not currently landscape.
        if (AndroidUtilities.needsOrientationUpdate(activity)
                && !isLandscape()) {
            AndroidUtilities.updateOrientation(activity);
        }
        // If the add fails, the error is logged and showing stays false, while activity stays set
        // to this Activity.
        try {
            activity.getWindowManager().addView(frameLayout, windowParams);
            showing = true;
        } catch (Exception e) {
            FileLog.error(e);
        }
    }

}
