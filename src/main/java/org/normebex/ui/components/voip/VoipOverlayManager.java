/*
 * One shared instance holds at most one overlay view. The view is added straight into an
 * activity's decor view rather than a system window, so it appears only over that activity's
 * window. show does nothing while an overlay is attached, and hide detaches it and drops the
 * reference.
 */
package org.normebex.ui.components.voip;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The small "call in progress" overlay the main screen shows over its window while a call runs in
 * the background; a tap on it takes it away.
 */
public class VoipOverlayManager {

    private static final VoipOverlayManager instance = new VoipOverlayManager();

    private View overlay;

    public static VoipOverlayManager getInstance() {
        return instance;
    }

    public void show(Activity activity) {
        // A second show while the overlay is attached is ignored, even for another activity.
        if (activity == null || isOverlayShowing()) {
            return;
        }
        TextView view = new TextView(activity);
        view.setText(LocaleController.getString("VoipInCall", R.string.VoipInCall));
        view.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        view.setBackgroundColor(Theme.getColor("actionBarDefault"));
        view.setGravity(Gravity.CENTER);
        view.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(6), AndroidUtilities.dp(12), AndroidUtilities.dp(6));
        // A tap only removes the overlay; it does not open the call screen.
        view.setOnClickListener(v -> hide());
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 0, 80, 12, 0));
        // Kept so that hide and isOverlayShowing can find the view's parent.
        overlay = view;
    }

    public void hide() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        // Cleared even when the view had no parent, so the next show builds a new one.
        overlay = null;
    }

    public boolean isOverlayShowing() {
        return overlay != null && overlay.getParent() != null;
    }
}
