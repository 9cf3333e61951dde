/*
 * Builds a recording panel: a shadow line on top, an inflated layout with a record button over a
 * ripple background, and a vertical container holding a hint line and a time label. Pressing the
 * button starts the ripple and tells the delegate recording starts, finger moves report y, and
 * lifting or cancelling stops the ripple and ends recording. The owner pushes the time text
 * through setTime and shows or hides the label with animateRecording.
 */
package org.normebex.ui.moment.componets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.AnimationTracker;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class RecordView extends FrameLayout {

    private static int buttonSize = AndroidUtilities.dp(80);

    private final TextView timeText;
    /**
     * Optional; with no delegate, touches still drive the ripple but nothing else happens.
     */
    private RecordListener delegate;

    private final ImageView startButton;
    private LinearLayout timeContainer;
    private TextView hintText;
    private final RippleBackground rippleBackground;
    private boolean recording = false;


    public interface RecordListener {
        public void onRecordStart();

        public void onRecordEnd();

        public void onRecordMove(float y);
    }


    public RecordView(@NonNull Context context) {
        super(context);

        View shadow = new View(context);
        addView(shadow, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 1));
        shadow.setBackgroundResource(R.drawable.header_shadow);

        // Inflated without a parent, so the layout's own root parameters are dropped and the frame
        // parameters below are used.
        View recLayoutView = LayoutInflater.from(context).inflate(R.layout.record_view_layout, null, false);
        addView(recLayoutView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = recLayoutView.findViewById(R.id.startRecord);
        // The view with this id must be a RippleBackground, or construction fails at this
        // assignment.
        rippleBackground = recLayoutView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.content);
        startButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Compared unmasked, so secondary-pointer events match no branch and are consumed
                // without effect.
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    rippleBackground.startRippleAnimation();
                    if(delegate != null) {
                        delegate.onRecordStart();
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    rippleBackground.stopRippleAnimation();
                    if(delegate != null) {
                        delegate.onRecordEnd();
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // y is relative to the button, so it turns negative once the finger moves
                    // above it.
                    float y = motionEvent.getY();
                    if(delegate != null) {
                        delegate.onRecordMove(y);
                    }
                }
                // Consuming every event keeps the button receiving the gesture up to its lift or
                // cancel.
                return true;
            }
        });


        timeContainer = new LinearLayout(context);
        addView(timeContainer, LayoutHelper.createFrameWithGravity(LayoutParams.MATCH_PARENT,
                60, Gravity.LEFT | Gravity.TOP));
        timeContainer.setOrientation(LinearLayout.VERTICAL);

        hintText = new TextView(context);
        timeContainer.addView(hintText, LayoutHelper.createWrapFrameWithMargins(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0));
        hintText.setPadding(AndroidUtilities.dp(5),AndroidUtilities.dp(5),AndroidUtilities.dp(5),AndroidUtilities.dp(5));
        hintText.setGravity(Gravity.CENTER);
        // Starts empty.
        hintText.setText("");

        timeText = new TextView(context);
        // setTime later replaces this text exactly as given.
        timeText.setText("00:00");
        timeText.setTextColor(0xff5a8de0);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        timeContainer.addView(timeText, LayoutHelper.createWrapFrame(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

    }

    public void setDelegate(RecordListener delegate) {
        this.delegate = delegate;
    }

    public void setTime(String str) {
        timeText.setText(str);
    }

    private AnimatorSet animatorSet;
    public void animateRecording(boolean isRecoding) {
        if (isRecoding) {
            if (animatorSet != null) {
                // Cancelling runs the old set's end listener at once while the field still points
                // to it, so a pending hide finishes its reset and GONE before visibility is set
                // back below.
                animatorSet.cancel();
            }
            timeText.setVisibility(View.VISIBLE);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(timeText, "alpha", 1.0f)
            );
            animatorSet.setDuration(300);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the field only if it still holds this set, so a newer set started in
                    // between is kept.
                    if (animatorSet != null && animatorSet.equals(animation)) {
                        animatorSet = null;
                    }
                }
            });
            AnimationTracker.track(animatorSet);
            animatorSet.start();
        } else {
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(timeText, "alpha", 1.0f)
            );
            animatorSet.setDuration(300);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animatorSet != null && animatorSet.equals(animation)) {
                        // The label sits in a LinearLayout, so its parameters are margin
                        // parameters and the cast holds.
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) timeText.getLayoutParams();
                        layoutParams.leftMargin = AndroidUtilities.dp(30);
                        timeText.setLayoutParams(layoutParams);
                        timeText.setAlpha(1.0f);
                        // Alpha is reset before hiding so a later show starts at full opacity.
                        timeText.setVisibility(GONE);
                        animatorSet = null;
                    }
                }
            });
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.start();
        }
    }

    /**
     * Stops only the ripple; the delegate is not told.
     */
    public void resetRipple() {
        rippleBackground.stopRippleAnimation();
    }
}
