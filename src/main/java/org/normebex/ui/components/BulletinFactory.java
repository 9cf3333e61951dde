/*
 * BulletinFactory.of ties a factory to one fragment, and createSimpleBulletin fills a new
 * SimpleLayout with a Lottie icon and a text, then wraps it in a Bulletin with DURATION_SHORT.
 * Bulletin.show picks a host: the fragment's parent layout, or else its fragment view when that is
 * a ViewGroup. It puts the layout inside a new bottom-aligned FrameLayout, adds that to the host
 * and schedules hide after the duration. The container field is the only shown-state: show does
 * nothing while it is set, and hide clears it.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;

/** Short notices shown at the bottom of a screen for a few seconds: an icon and a text. */
public class BulletinFactory {

    /**
     * The delay passed to runOnUIThread before hide runs.
     */
    public static final int DURATION_SHORT = 1500;

    private final BaseFragment fragment;

    private BulletinFactory(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public static BulletinFactory of(BaseFragment fragment) {
        return new BulletinFactory(fragment);
    }

    /** A notice with the raw Lottie animation as its icon and the text beside it. */
    public Bulletin createSimpleBulletin(int iconRawId, CharSequence text) {
        SimpleLayout layout = new SimpleLayout(fragment.getContext(), null);
        // Lottie plays the raw animation once by default, since no repeat count is set here.
        layout.imageView.setAnimation(iconRawId);
        layout.imageView.playAnimation();
        layout.textView.setText(text);
        return make(fragment, layout, DURATION_SHORT);
    }

    public static Bulletin make(BaseFragment fragment, SimpleLayout layout, int duration) {
        return new Bulletin(fragment, layout, duration);
    }

    /** The notice's row: an icon at the start and a text filling the rest, on a rounded background. */
    public static class SimpleLayout extends FrameLayout {

        public final LottieAnimationView imageView;
        public final TextView textView;
        private final GradientDrawable background = new GradientDrawable();

        public SimpleLayout(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            background.setCornerRadius(AndroidUtilities.dp(6));
            background.setColor(Theme.getColor("undo_background", resourcesProvider));
            setBackground(background);
            setMinimumHeight(AndroidUtilities.dp(48));
            imageView = new LottieAnimationView(context);
            // The icon column is 12 + 32 + 12 = 56 wide, which is exactly the text's start margin
            // below.
            addView(imageView, LayoutHelper.createFrame(32, 32, Gravity.START | Gravity.CENTER_VERTICAL, 12, 8, 12, 8));
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setTextColor(Theme.getColor("undo_infoColor", resourcesProvider));
            // The start margin of 56 puts the text right after the icon column, and 16 is kept
            // free at the end.
            addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 56, 8, 16, 8));
        }

        /**
         * Recolours the same GradientDrawable, so the 6 dp corner radius from the constructor
         * stays.
         */
        public void setLayoutBackground(int color) {
            background.setColor(color);
        }
    }

    /** One notice: show() puts it over the bottom of the screen's stack, and it goes after its duration. */
    public static class Bulletin {

        private final BaseFragment fragment;
        private final SimpleLayout layout;
        private final int duration;
        private FrameLayout container;

        Bulletin(BaseFragment fragment, SimpleLayout layout, int duration) {
            this.fragment = fragment;
            this.layout = layout;
            this.duration = duration;
        }

        public Bulletin show() {
            ViewGroup host = fragment.getParentLayout();
            // A fragment with no parent layout can still host the notice in its own view, when
            // that view is a ViewGroup.
            if (host == null && fragment.getFragmentView() instanceof ViewGroup) {
                host = (ViewGroup) fragment.getFragmentView();
            }
            // A second show while the notice is up returns early, so no duplicate container or
            // second hide is added. Without a host nothing is shown and no hide is scheduled.
            if (host == null || container != null) {
                return this;
            }
            container = new FrameLayout(layout.getContext());
            container.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
            host.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            AndroidUtilities.runOnUIThread(this::hide, duration);
            return this;
        }

        public void hide() {
            if (container != null && container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            // The field is cleared even when the container was already detached, so the scheduled
            // hide after a manual hide finds nothing to remove.
            container = null;
        }
    }
}
