/*
 * One shared instance owns a single TextView, which is added to the WindowManager as an
 * application overlay. show builds the view once and reuses it afterwards. hide detaches the view
 * but keeps it, while release drops it and resets all call state. setCallType, updateCamera and
 * setVideoVisible store their state and then call refresh. refresh does nothing until the view
 * exists, so state set before show takes effect when show calls refresh.
 */
package org.normebex.ui.components.voip;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.VoIPActivity;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The small window a minimized call keeps over other screens (it needs the overlay permission).
 * It tells a voice call from a video call, and on a video call whether the feed it stands for has
 * its camera off; a tap on it brings the call screen back.
 */
public class FloatingWindowManager {

    /**
     * Created eagerly, so its state carries across screens until release.
     */
    private static final FloatingWindowManager instance = new FloatingWindowManager();

    private TextView floatingView;
    /**
     * Uses the same codes as VoipHelper: 1 for voice and 2 for video.
     */
    private int callType = 1;
    private boolean swappedFeeds;
    /**
     * Both flags start true, so a video call shows the plain in-call text until a feed is reported
     * off.
     */
    private boolean remoteVideoVisible = true;
    private boolean localVideoVisible = true;

    public static FloatingWindowManager getInstance() {
        return instance;
    }

    public View getFloatingView() {
        return floatingView;
    }

    /**
     * Being attached to a window, not merely existing, is what counts as showing, because hide
     * keeps the view.
     */
    public boolean isShowing() {
        return floatingView != null && floatingView.isAttachedToWindow();
    }

    public void show() {
        Context context = ApplicationLoader.applicationContext;
        // When the overlay permission is missing it simply returns; nothing asks for the
        // permission here.
        if (isShowing() || !AndroidUtilities.canDrawOverlays(context)) {
            return;
        }
        if (floatingView == null) {
            floatingView = new TextView(context);
            floatingView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
            floatingView.setBackgroundColor(Theme.getColor("actionBarDefault"));
            floatingView.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
            // The view lives in the application context, not an activity, so starting an activity
            // from it needs FLAG_ACTIVITY_NEW_TASK. REORDER_TO_FRONT brings back a call screen
            // that is already running rather than starting another one.
            floatingView.setOnClickListener(v -> {
                hide();
                v.getContext().startActivity(new Intent(v.getContext(), VoIPActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            });
        }
        // Sets the text before the view is added, so its first frame already reads correctly.
        refresh();
        // NOT_FOCUSABLE leaves key input with whatever is underneath, while taps still reach this
        // view.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        // Anchored at the top end of the screen, 80 dp down.
        params.y = AndroidUtilities.dp(80);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(floatingView, params);
    }

    public void hide() {
        if (isShowing()) {
            ((WindowManager) floatingView.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(floatingView);
        }
    }

    /** Forgets the ended call's window. */
    public void release() {
        hide();
        // Dropping the view makes the next show build a fresh one.
        floatingView = null;
        callType = 1;
        swappedFeeds = false;
        remoteVideoVisible = true;
        localVideoVisible = true;
    }

    public void setCallType(int callType) {
        this.callType = callType;
        refresh();
    }

    public void switchToAudio() {
        setCallType(1);
    }

    /** The window stands for the large view's feed: the peer's, or when swapped the own camera. */
    public void updateCamera(boolean swapped, boolean frontCamera) {
        // swapped decides which visibility flag refresh reads.
        swappedFeeds = swapped;
        refresh();
    }

    public void setVideoVisible(boolean visible, boolean remote) {
        if (remote) {
            remoteVideoVisible = visible;
        } else {
            localVideoVisible = visible;
        }
        refresh();
    }

    /** The call screen fades out before its task goes to the back. */
    public void startMinimizeAnimation(View decorView, Animator.AnimatorListener listener) {
        // Fades the decor view to alpha 0 over 250 ms. restore sets it back to 1, because the
        // animation leaves the screen invisible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(decorView, View.ALPHA, 1f, 0f).setDuration(250);
        animator.addListener(listener);
        animator.start();
    }

    /** The call screen, back from the window, shows again. */
    public void restore(Activity activity) {
        activity.getWindow().getDecorView().setAlpha(1f);
        hide();
    }

    private void refresh() {
        if (floatingView == null) {
            return;
        }
        // For example, a video call that is not swapped and has the remote video off shows "other
        // camera off". The same call swapped, with the local video off, shows "your camera off". A
        // voice call always shows the in-call text.
        if (callType == 2 && !(swappedFeeds ? localVideoVisible : remoteVideoVisible)) {
            floatingView.setText(swappedFeeds ? LocaleController.getString("VoIPYourCameraOff", R.string.VoIPYourCameraOff)
                    : LocaleController.getString("VoIPOtherCameraOff", R.string.VoIPOtherCameraOff));
        } else {
            floatingView.setText(LocaleController.getString("VoipInCall", R.string.VoipInCall));
        }
    }
}
