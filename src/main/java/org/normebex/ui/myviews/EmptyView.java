/*
 * A centred placeholder for empty screens: a 110dp Lottie animation or a fixed image, with a
 * message below it in a vertical container. Which one appears is fixed at construction, because
 * initViews reads the image flag and resource that the resource constructor sets before calling
 * it. In animation mode the animation runs while the view is visible and is cancelled when it is
 * not.
 */
package org.normebex.ui.myviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;

import org.normebex.ui.components.LayoutHelper;

import org.normebex.ui.ActionBar.Theme;

public class EmptyView extends FrameLayout {

    private LinearLayout container;
    private TextView textView;
    private LottieAnimationView animationView;
    private boolean useImageResource;
    private int imageResId;

    public EmptyView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public EmptyView(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * The fields must be set before initViews, which decides between image and animation from
     * them.
     */
    public EmptyView(@NonNull Context context, int res) {
        super(context);
        useImageResource = true;
        this.imageResId = res;
        initViews();
    }

    private void initViews() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        // The container fills the width and is centred vertically, so all children stack in the
        // middle of the frame.
        addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        animationView = new LottieAnimationView(getContext());
        if (useImageResource) {
            animationView.setImageResource(imageResId);
        } else {
            try {
                // Loads and parses the asset synchronously on the calling thread. A null value,
                // from a failed parse, leaves the animation view empty, and any thrown exception
                // is printed and ignored.
                LottieResult<LottieComposition> result = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/empty_404.json");
                LottieComposition composition = result.getValue();
                if (composition != null) {
                    animationView.setComposition(composition);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Loops forever at half speed, with images taken from the images/ assets folder.
            animationView.setRepeatCount(ValueAnimator.INFINITE);
            animationView.setImageAssetsFolder("images/");
            animationView.setSpeed(0.5f);
            animationView.playAnimation();
        }
        container.addView(animationView, LayoutHelper.createSize(110, 110));


        textView = new TextView(getContext());
        textView.setTextColor(Theme.getColor("key_global_empty_text_color"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        textView.setGravity(Gravity.CENTER);
        // The message sits 22dp below the image, with 16dp side margins.
        container.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16f, 22f, 16f, 0f));
    }

    /**
     * Extra views are added after the message, so they appear below it.
     */
    public void addToContainer(View view, LinearLayout.LayoutParams param) {
        container.addView(view, param);
    }

    /**
     * Reads the theme colour again, for use after a theme switch.
     */
    public void refreshTextColor() {
        if (textView != null) {
            textView.setTextColor(Theme.getColor("key_global_empty_text_color"));
        }
    }

    public void setMessage(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Image mode has no animation to manage, so it returns here before the super call.
        if (useImageResource) {
            return;
        }
        super.onVisibilityChanged(changedView, visibility);
        if (animationView != null) {
            if (visibility == VISIBLE) {
                animationView.playAnimation();
            } else {
                animationView.cancelAnimation();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /** Lays the content out again after the owner changed this view's size or margins. */
    public void updateLayout() {
        container.requestLayout();
        requestLayout();
    }
}
