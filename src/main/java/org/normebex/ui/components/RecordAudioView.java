/*
 * Builds a press-and-hold voice recording control: a round mic button inside a drag ring and a
 * looping record animation, a timer badge, and a slide hint bar with wave and trash animations. A
 * touch down schedules a start 300 ms later; if the finger is still down inside the button, the
 * listener's onStart approves it, startRecording animates the UI in and subscribes to recording
 * notifications, and MediaController begins recording. While recording, dragging away from the
 * button center moves progress from 0 to 1, which drives the ring, timer colors, wave, hint and
 * trash. Release calls finishRecording to stop MediaController in one of two modes, then
 * stopRecording animates back and unsubscribes. The flags pressed, recording, animatorSet and
 * animationState decide which of these steps may run at any moment.
 */
package org.normebex.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.LayoutUtils;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The class has only code constructors, with no (Context, AttributeSet) form, so it is created in
 * code rather than inflated from XML; the lint suppression covers that.
 */
@SuppressLint("ViewConstructor")
public class RecordAudioView extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {
    private static final String TAG = "RecordAudioView";

    /*
        Init
     */
    private View ringView;
    /**
     * Lottie loop that plays all the time but stays at alpha and scale 0 until startRecording
     * fades it in.
     */
    private LottieAnimationView recordAnimation;
    /**
     * Touch target for the whole gesture; its click listener only plays haptics, and performClick
     * is called in code to fire that at start and at the cancel threshold.
     */
    private FrameLayout micButton;
    /**
     * Its max height is animated between baseHeight and 0 to collapse the hint while recording and
     * restore it afterwards.
     */
    private TextView hintText;
    /**
     * -1 means not yet measured; onMeasure sets it once from hintText's first measured height.
     */
    private int baseHeight = -1;

    /**
     * Drag fraction clamped to [0, 1]; exactly 1.0 is the cancel state, and the == 1.0 checks work
     * because the clamp assigns the literal 1.0.
     */
    private double progress;

    /*
        Record Cancel Hint
     */
    private TextView timerText;
    /**
     * Hidden by a 35dp downward translation and slid to 0 while recording.
     */
    private FrameLayout slideHint;
    /**
     * Alpha is 1 - progress; its text switches between the send hint and the too-short message.
     */
    private TextView sendHintText;
    /**
     * Alpha follows progress directly.
     */
    private LottieAnimationView waveAnimation;
    /**
     * Progress is set by hand from the drag and by the end animation; it never plays on its own.
     */
    private LottieAnimationView trashAnimation;

    /**
     * The running start or stop animation, or null when idle; while non-null, tryStart refuses to
     * start and drag moves are ignored.
     */
    private AnimatorSet animatorSet;
    /**
     * 0 until the start animation ends, then 1; mediaStateChanged only stops the UI when it is 1,
     * and stopRecording puts it back to 0.
     */
    private int animationState = 0;

    /**
     * True from an approved start in tryStart until the stop is finished.
     */
    private boolean recording;
    /**
     * Set on the first down of an idle gesture; stopRecording does nothing unless it is set, and
     * it stays set until the stop completes.
     */
    private boolean pressed;
    /**
     * Result of delegate.canStartRecording at the latest down; when false, move and up events fall
     * through to the default FrameLayout handling.
     */
    private boolean canRecord;

    /**
     * Latch so the haptic click fires once each time progress reaches 1.0; it clears when the drag
     * goes back below the threshold.
     */
    private boolean reachedCancelThreshold;

    /**
     * Must be set before the first touch, because onTouchEvent and tryStart call it without a null
     * check.
     */
    private RecordingListener delegate;

    /**
     * Delayed start task built on the first down of a gesture; it is cancelled on release, on
     * mediaStateChanged and at the time limit.
     */
    private Runnable startRunnable;

    /**
     * Account taken at construction; recording, typing and the notification subscriptions all use
     * it.
     */
    private int currentAccount = UserConfig.selectedAccount;
    private long dialogId;

    /**
     * Latest duration from recordProgressChanged; it gates onSend and the too-short hint at 500 ms
     * and is reset to 0 at the end of every stopRecording.
     */
    private long recordDurationMs;
    /**
     * Chooses the knock button color and timer background, and lowers the time limit from 300 s to
     * 60 s.
     */
    private boolean fromKnock;

    /**
     * Last whole second at which typing was sent, so each 5-second mark sends once even when
     * several progress updates land in the same second.
     */
    private long lastSecond;

    public RecordAudioView(@NonNull Context context, MessageObject replyingMessageObject) {
        this(context, replyingMessageObject, false);
    }

    /**
     * Click handler for the mic button; it uses the VIRTUAL_KEY constant for one manufacturer
     * matched by Build.MANUFACTURER and LONG_PRESS everywhere else, and logs any exception instead
     * of throwing it.
     */
    private static void performHaptic(View view) {
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase("OPPO"))
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            else
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } catch (Exception e) {
            FileLog.error(e);
        }
    }

    /**
     * performClick runs the click listener, which is performHaptic.
     */
    private void triggerMicClick() {
        micButton.performClick();
    }

    private void startRecording() {
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
        }

        // Restores the send hint, since the previous stop may have left the too-short message.
        sendHintText.setText(LocaleController.getString("AudioSendHint", R.string.AudioSendHint));

        trashAnimation.setProgress(0.0f);

        recordAnimation.playAnimation();

        // Slides the hint bar up, bounces the timer in, shrinks the mic button to 0.85, grows the
        // record animation and collapses hintText; the set ends when its longest member, the 400
        // ms timer scaleY, finishes.
        ValueAnimator[] animators = new ValueAnimator[]{
                ObjectAnimator.ofFloat(slideHint, "translationY", AndroidUtilities.dp(35), 0)
                        .setDuration(100),
                ObjectAnimator.ofFloat(timerText, "scaleY", 0.0f, 1.2f, 0.9f, 1.1f, 1.0f)
                        .setDuration(400),
                ObjectAnimator.ofFloat(timerText, "scaleX", 0.6f, 1.0f)
                        .setDuration(100),
                ObjectAnimator.ofFloat(micButton, "scaleX", 1.0f, 0.8f, 0.85f)
                        .setDuration(200),
                ObjectAnimator.ofFloat(micButton, "scaleY", 1.0f, 0.8f, 0.85f)
                        .setDuration(200),

                ObjectAnimator.ofFloat(recordAnimation, "alpha", 0, 1)
                        .setDuration(200),
                ObjectAnimator.ofFloat(recordAnimation, "scaleX", 0, 1.0f)
                        .setDuration(200),
                ObjectAnimator.ofFloat(recordAnimation, "scaleY", 0, 1.0f)
                        .setDuration(200),

                ObjectAnimator.ofInt(hintText, "maxHeight", baseHeight, 0)
                        .setDuration(200),
        };

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(animators);
        // onAnimationEnd also runs when the set is cancelled, so a stop that cancels this set
        // still clears animatorSet and sets animationState to 1 before its own reset.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet = null;
                animationState = 1;
            }
        });
        animatorSet.start();

        // These subscriptions pair with the removals at the end of stopRecording, so notifications
        // only arrive between a start and a stop.
        NotificationCenter.getInstance(currentAccount).addObserver(RecordAudioView.this, NotificationCenter.recordStartError);
        NotificationCenter.getInstance(currentAccount).addObserver(RecordAudioView.this, NotificationCenter.recordProgressChanged);
        NotificationCenter.getInstance(currentAccount).addObserver(RecordAudioView.this, NotificationCenter.recordInterrupted);
        NotificationCenter.getInstance(currentAccount).addObserver(RecordAudioView.this, NotificationCenter.recordStopped);
        NotificationCenter.getInstance(currentAccount).addObserver(RecordAudioView.this, NotificationCenter.recordSent);
        // mediaStateChanged is observed on the instance for account 0, not on currentAccount.
        NotificationCenter.getInstance(0).addObserver(RecordAudioView.this, NotificationCenter.mediaStateChanged);
    }

    /**
     * animated chooses the end animation or an immediate reset; sent suppresses the too-short text
     * and the later slide reset.
     */
    @SuppressLint("SetTextI18n")
    private void stopRecording(boolean animated, boolean sent) {
        if (!pressed)
            return;

        // Clears the active flag that tryStart set before asking the listener.
        MediaController.setRecordingActive(false);

        // Cancelling a running start set runs its end listener before this method continues.
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
            this.animatorSet = null;
        }

        // Read before progress is cleared: a release at full drag plays the trash from a fixed
        // offset to its end, otherwise the trash runs from its current value back to 0.
        boolean showTrash = progress == 1.0;
        progress = 0;
        ringView.invalidate();
        if (animated) {
            if (!sent) {
                // For example, a 320 ms recording shows RecordAudioTooShort, while 1200 ms keeps
                // the send hint.
                sendHintText.setText(LocaleController.getString(recordDurationMs >= 500 ? "AudioSendHint" : "RecordAudioTooShort", recordDurationMs >= 500 ? R.string.AudioSendHint : R.string.RecordAudioTooShort));
            }

            // Reverses the start animators; the slide animation has no duration set, so it uses
            // ObjectAnimator's 300 ms default and the set ends when it does.
            ValueAnimator[] animators = new ValueAnimator[]{
                    ObjectAnimator.ofFloat(slideHint, "translationY", 0, AndroidUtilities.dp(35)),

                    ObjectAnimator.ofFloat(timerText, "scaleY", 1, 0)
                            .setDuration(200),
                    ObjectAnimator.ofFloat(timerText, "scaleX", 1, 0.6f)
                            .setDuration(200),
                    ObjectAnimator.ofFloat(micButton, "scaleX", 0.8f, 1.05f, 1.0f)
                            .setDuration(200),
                    ObjectAnimator.ofFloat(micButton, "scaleY", 0.8f, 1.05f, 1.0f)
                            .setDuration(200),

                    ObjectAnimator.ofFloat(recordAnimation, "alpha", 1, 0)
                            .setDuration(200),
                    ObjectAnimator.ofFloat(recordAnimation, "scaleX", 1, 0.0f)
                            .setDuration(200),
                    ObjectAnimator.ofFloat(recordAnimation, "scaleY", 1, 0.0f)
                            .setDuration(200),

                    ObjectAnimator.ofInt(hintText, "maxHeight", 0, baseHeight)
                            .setDuration(200),

                    ObjectAnimator.ofFloat(trashAnimation, "progress", showTrash ? 0.64705884f : trashAnimation.getProgress(), showTrash ? 1.0f : 0.0f)
                            .setDuration(200),
            };

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                private void resetSlide() {
                    slideHint.setTranslationY(AndroidUtilities.dp(35));
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatorSet = null;

                    // When not sent, the hidden 35dp offset is applied again on a later UI loop
                    // pass.
                    if (!sent) {
                        AndroidUtilities.runOnUIThread(this::resetSlide);
                    }

                    // Reset
                    recording = false;
                    timerText.setText("00:00");
                    trashAnimation.setProgress(0);
                    recordAnimation.cancelAnimation();
                    // With progress 0 this restores the normal timer background and color, hides
                    // the wave, shows the send hint and zeroes the trash.
                    updateRecordVisuals();

                    // onStop runs while pressed is still true; only after these two resets can a
                    // new touch down start a gesture.
                    if (delegate != null)
                        delegate.onStop();

                    pressed = false;
                    animationState = 0;
                }
            });
            animatorSet.start();
        } else {
            // Applies end values directly for hidden-view cases, such as onVisibilityChanged.
            slideHint.setTranslationY(AndroidUtilities.dp(35));
            timerText.setScaleX(0);
            timerText.setScaleY(0.6f);
            micButton.setScaleX(1.0f);
            micButton.setScaleY(1.0f);
            recordAnimation.setAlpha(0);
            recordAnimation.setScaleX(0);
            recordAnimation.setScaleY(0);

            animatorSet = null;
            if (hintText != null) {
                recording = false;
                hintText.setMaxHeight(baseHeight);
            }
            timerText.setText("00:00");
            trashAnimation.setProgress(0);
            pressed = false;
            animationState = 0;
            updateRecordVisuals();

            if (delegate != null)
                delegate.onStop();
        }

        // Runs right away in both paths, so no recording notifications arrive while the end
        // animation plays.
        NotificationCenter.getInstance(currentAccount).removeObserver(RecordAudioView.this, NotificationCenter.recordStartError);
        NotificationCenter.getInstance(currentAccount).removeObserver(RecordAudioView.this, NotificationCenter.recordProgressChanged);
        NotificationCenter.getInstance(currentAccount).removeObserver(RecordAudioView.this, NotificationCenter.recordInterrupted);
        NotificationCenter.getInstance(currentAccount).removeObserver(RecordAudioView.this, NotificationCenter.recordStopped);
        NotificationCenter.getInstance(currentAccount).removeObserver(RecordAudioView.this, NotificationCenter.recordSent);
        NotificationCenter.getInstance(0).removeObserver(RecordAudioView.this, NotificationCenter.mediaStateChanged);

        // Cleared last so the next gesture's 500 ms check starts from 0.
        recordDurationMs = 0;
    }

    /**
     * Maps progress onto every drag visual; for example, progress 0.5 gives wave alpha 0.5, send
     * hint alpha 0.5 and trash progress about 0.162, while 1.0 switches the timer to the cancel
     * drawable and color.
     */
    private void updateRecordVisuals() {
        // update background
        if (progress == 1.0) {
            timerText.setBackground(Theme.recordTimerCancelDrawable);
            timerText.setTextColor(Theme.getColor("key_keyboard_record_timer_text_ecolor"));
        } else {
            timerText.setBackground(Theme.recordTimerDrawable);
            timerText.setTextColor(Theme.getColor("key_keyboard_record_timer_text_scolor"));
        }

        // update ring
        ringView.invalidate();

        // update wave animation
        waveAnimation.setAlpha((float) progress);
        sendHintText.setAlpha((float) (1 - progress));

        // update trash can
        float range = (float) (0.3235294222831726 * progress);
        trashAnimation.setProgress(range);
    }

    /**
     * Posts the click 50 ms later so the haptic fires outside the current touch dispatch.
     */
    private void scheduleMicClick() {
        micButton.postDelayed(this::triggerMicClick, 50L);
    }

    /**
     * Coordinates are relative to micButton because its onTouchEvent calls this. A 35dp dead zone
     * around the center is ignored, and the next 60dp map to progress 0..1; for example, a finger
     * 65dp from the center gives (65 - 35) / 60 = 0.5, and 95dp or more gives 1.0.
     */
    private void handleTouchMove(MotionEvent event) {
        float buttonCenterX = (float) micButton.getMeasuredWidth() / 2;
        float buttonCenterY = (float) micButton.getMeasuredHeight() / 2;

        double a = Math.pow(Math.abs(event.getX() - buttonCenterX), 2);
        double b = Math.pow(Math.abs(event.getY() - buttonCenterY), 2);
        double distance = Math.sqrt(a + b) - AndroidUtilities.dp(35);

        if (distance > 0.0) {
            progress = distance / AndroidUtilities.dp(60.0f);
            progress = progress > 1.0 ? 1.0 : progress;

            // release threshold
            if (progress < 1.0) {
                reachedCancelThreshold = false;
            }

            // click threshold
            if (!reachedCancelThreshold && progress == 1.0) {
                reachedCancelThreshold = true;

                try {
                    scheduleMicClick();
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }
        } else {
            progress = 0;
        }

        updateRecordVisuals();
    }

    /**
     * slideHint is built in the constructor but attached to no parent in this class; this returns
     * it.
     */
    public View getSlideHint() {
        return slideHint;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Chooses the stop mode from the drag: below the threshold it calls onSend (only when still
     * pressed with at least 500 ms recorded) and stops with mode 1; at the threshold it stops with
     * mode 0. The UI is left to stopRecording.
     */
    public void finishRecording() {
        if (progress < 1.0) {
            if (delegate != null && pressed && recordDurationMs >= 500) {
                delegate.onSend();
            }
            MediaController.getInstance().stopRecording(1);
        } else {
            MediaController.getInstance().stopRecording(0);
        }
    }

    public void setDelegate(RecordingListener delegate) {
        this.delegate = delegate;
    }

    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * Turns MediaController notifications into UI stops, timer updates, typing updates, the time
     * limit and error toasts.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.recordStopped) {
            // Only a stop whose second argument is 0 resets the UI here, and it is treated as
            // sent, so no too-short text appears.
            if (args != null && args.length > 1 && ((Integer) args[1]) == 0) {
                stopRecording(true, true);
            }
        } else if (id == NotificationCenter.recordInterrupted || id == NotificationCenter.recordSent) {
            if (id == NotificationCenter.recordSent) {
                stopRecording(true, true);
            } else {
                stopRecording(true, false);
            }
        } else if (id == NotificationCenter.recordProgressChanged) {
            // args[0] is the duration in ms; for example, 65432 ms gives 65 seconds and the text
            // "01:05".
            recordDurationMs = (long) args[0];
            long seconds = recordDurationMs / 1000;

            String timeText = String.format("%02d:%02d", seconds / 60, seconds % 60);

            // Send typing as well
            if (lastSecond != seconds && seconds % 5 == 0) {
                lastSecond = seconds;
                MessagesController.getInstance(currentAccount).sendTyping(dialogId, 1, 0);
            }

            if (timerText != null) {
                timerText.setText(timeText);
            }

            // The limit stops with mode 1, like a release below the threshold, but without calling
            // onSend.
            if (seconds >= (!fromKnock ? 300 : 60)) {
                AndroidUtilities.cancelRunOnUIThread(startRunnable);
                MediaController.getInstance().stopRecording(1);
            }
        } else if (id == NotificationCenter.recordStartError) {
            stopRecording(true, true);
            if (args != null && args.length > 0 && (int) args[0] == 1) {
                AndroidUtilities.showToast(LocaleController.getString("MicBusy", R.string.MicBusy));
            } else {
                AndroidUtilities.showToast(LocaleController.getString("AudioException", R.string.AudioException));
            }
        } else if (id == NotificationCenter.mediaStateChanged) {
            AndroidUtilities.cancelRunOnUIThread(startRunnable);
            if (MediaController.getInstance().getRecordingAudio() == null) {
                if (animationState == 1)
                    stopRecording(true, false);
            } else {
                finishRecording();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Asking parents not to intercept keeps scrolling ancestors from taking the drag away
        // mid-gesture.
        requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(event);
    }

    /**
     * After the normal FrameLayout layout, the timer is centered horizontally with its bottom edge
     * at a quarter of the height; for example, in a 400x800 px view a 200x110 px timer goes to
     * left 100, top 90, right 300, bottom 200.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int width = r - l;
        int height = b - t;

        int parentCenterX = width / 2;
        int parentCenterY = height / 4;
        int viewWidth = timerText.getMeasuredWidth() / 2;
        timerText.layout(
                parentCenterX - viewWidth,
                parentCenterY - timerText.getMeasuredHeight(),
                parentCenterX + viewWidth,
                parentCenterY
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // init base values
        if (baseHeight < 0) {
            // Taken once, before hintText is ever collapsed, so it holds the expanded height.
            baseHeight = hintText.getMeasuredHeight();
        }
    }

    /**
     * Hiding the view mid-press picks the stop mode first, then resets the UI at once without
     * animation.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {
            if (delegate != null)
                delegate.onVisible();
        } else { // invisible
            // user was pressing the button, cancel on invisible
            if (pressed) {
                finishRecording();
                stopRecording(false, true);
            }
        }
    }

    /**
     * onStart can veto a start, and canStartRecording is checked on each touch down; onSend runs
     * before MediaController stops in send mode, and onStop after the UI reset.
     */
    public interface RecordingListener {
        boolean onStart();

        void onStop();

        void onSend();

        void onVisible();

        boolean canStartRecording();
    }

    /**
     * Builds the hierarchy: a container with the 180dp ring, the 170dp record animation and the
     * 113dp mic button, all centered, plus the timer on this root view and the detached slide hint
     * group.
     */
    @SuppressLint("SetTextI18n")
    public RecordAudioView(@NonNull Context context, final MessageObject messageObject, boolean fromKnock) {
        super(context);

        this.fromKnock = fromKnock;

        setClickable(true);

        /*
            Container
         */
        FrameLayout container = new FrameLayout(context);
        this.addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        /*
            Dragging Ring
         */
        ringView = new View(context) {
            Paint paint;

            {
                paint = new Paint();
                paint.setColor(0xffff3b30);
                paint.setStrokeWidth(AndroidUtilities.dp(2));
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                paint.setAlpha((int) (0.45 * progress * 255));
                canvas.drawCircle(
                        this.getMeasuredWidth() / 2.0f,
                        this.getMeasuredHeight() / 2.0f,
                        (this.getMeasuredWidth() / 2.0f) - AndroidUtilities.dp(1),
                        paint);
            }
        };
        container.addView(ringView, LayoutHelper.createFrameWithGravity(180, 180, Gravity.CENTER));

        /*
            Record Animation
         */
        recordAnimation = new LottieAnimationView(context);
        // The night or day asset is chosen once at construction; if loading fails, the view stays
        // empty and the control still works.
        try {
            LottieComposition composition;
            if (Theme.isNightTheme()) {
                composition = LottieCompositionFactory.fromAssetSync(getContext(),"json/anim/recording_night.json").getValue();
            } else {
                composition = LottieCompositionFactory.fromAssetSync(getContext(),"json/anim/recording.json").getValue();
            }
            if (composition != null) {
                recordAnimation.setComposition(composition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordAnimation.setRepeatCount(ValueAnimator.INFINITE);
        recordAnimation.setAlpha(0);
        recordAnimation.setScaleX(0);
        recordAnimation.setScaleY(0);
        // Keeps looping while hidden, so it is already in motion when startRecording scales it in.
        recordAnimation.playAnimation();

        container.addView(recordAnimation, LayoutHelper.createFrameWithGravity(170, 170, Gravity.CENTER));
        /*
            Button inside rings
         */
        GradientDrawable gradient = new GradientDrawable();
        if (fromKnock) {
            gradient.setColor(Color.parseColor("#707094"));
        } else {
            gradient.setColor(Theme.getColor("key_keyboard_record_button_color"));
        }
        // A 56.5dp radius on the 113dp button makes a circle.
        gradient.setCornerRadius(AndroidUtilities.dp(56.5f));

        micButton = new FrameLayout(context) {
            // Copy of the down event, since the framework reuses the original; the delayed start
            // reads its raw coordinates.
            MotionEvent downEvent;

            // Starts only if the finger is still down, nothing is recording or animating, and the
            // down point falls in the button's on-screen rect, compared in raw screen coordinates.
            private void tryStart(MotionEvent event, MessageObject messageObjectToReply) {
                if (!pressed)
                    return;

                Rect rect = new Rect();
                this.getGlobalVisibleRect(rect);

                if (isRecording() || animatorSet != null || !rect.contains((int) event.getRawX(), (int) event.getRawY()))
                    return;

                // Set before onStart so the listener sees recording as active, and cleared again
                // if it refuses.
                MediaController.setRecordingActive(true);

                if (!delegate.onStart()) {
                    MediaController.setRecordingActive(false);
                    return;
                }

                recording = true;

                // Haptic click for the start, 50 ms later.
                scheduleMicClick();

                startRecording();
                MediaController.getInstance().startRecording(currentAccount, dialogId, messageObjectToReply);
            }

            private void scheduleTryStart(MotionEvent event, MessageObject messageObjectToReply) {
                // Runs the checks on the UI thread once the 300 ms delay has passed.
                AndroidUtilities.runOnUIThread(() -> tryStart(event, messageObjectToReply));
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int action = event.getActionMasked();

                if (action == MotionEvent.ACTION_DOWN) {
                    // Checked again on each down, so a refusal at that moment makes the whole
                    // gesture fall through to the default handling.
                    canRecord = delegate.canStartRecording();
                    if (!canRecord) {
                        return true;
                    }

                    downEvent = MotionEvent.obtain(event);

                    // During a voice or video call, a hint is shown and the touch is consumed
                    // without starting.
                    if (AndroidUtilities.isInVideoCall() || AndroidUtilities.isInVoiceCall()) {
                        if (AndroidUtilities.isInVideoCall())
                            AndroidUtilities.showHint(LocaleController.getString("VoIPOnVideoCall", R.string.VoIPOnVideoCall));
                        if (AndroidUtilities.isInVoiceCall())
                            AndroidUtilities.showHint(LocaleController.getString("VoIPOnVoiceCall", R.string.VoIPOnVoiceCall));
                        return true;
                    }

                    // Only the first down of an idle gesture builds a new task; otherwise the
                    // existing startRunnable is scheduled again.
                    if (!pressed && !isRecording()) {
                        pressed = true;

                        startRunnable = () -> scheduleTryStart(downEvent, messageObject);
                    }

                    // The 300 ms hold delay: a release before it fires cancels it, so a quick tap
                    // never records.
                    AndroidUtilities.runOnUIThreadDelayed(startRunnable, 300L);

                    return true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (!canRecord)
                        return super.onTouchEvent(event);

                    // Drag tracking starts only after the start animation ends and animatorSet is
                    // null.
                    if (pressed && isRecording() && animatorSet == null) {
                        handleTouchMove(event);
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (!canRecord) {
                        return super.onTouchEvent(event);
                    }

                    // Cancel, finish, then stop: the pending start is dropped, MediaController
                    // gets its stop mode, and the UI animates back; a release shorter than 500 ms
                    // shows the too-short text.
                    AndroidUtilities.cancelRunOnUIThread(startRunnable);

                    finishRecording();

                    stopRecording(true, false);

                    return true;
                }
                return super.onTouchEvent(event);
            }
        };
        micButton.setHapticFeedbackEnabled(true);
        // Sound effects are off since clicks only come from code for haptics.
        micButton.setSoundEffectsEnabled(false);
        micButton.setOnClickListener(RecordAudioView::performHaptic);
        micButton.setBackground(gradient);
        container.addView(micButton, LayoutHelper.createFrameWithGravity(113, 113, Gravity.CENTER));

        LinearLayout microphone = new LinearLayout(context);
        microphone.setOrientation(LinearLayout.VERTICAL);
        microphone.setGravity(Gravity.CENTER_HORIZONTAL);
        micButton.addView(microphone, LayoutHelper.createFrameWithGravity(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));


        ImageView micIcon = new ImageView(context);
        micIcon.setImageResource(R.drawable.icon_voice);
        micIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        microphone.addView(micIcon);

        hintText = new TextView(context);
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        hintText.setText(LocaleController.getString("TouchFoRecord", R.string.TouchFoRecord));

        timerText = LayoutUtils.addTextView(
                microphone,
                hintText,
                LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 6, 0, 0),
                context
        );

        timerText.setText("00:00");
        timerText.setPadding(0, 0, 0, AndroidUtilities.dp(10));
        // The filter goes on the shared Theme.recordTimerDrawable instance, so it affects every
        // view that draws that instance.
        Theme.recordTimerDrawable.setColorFilter(Theme.getColor("key_keyboard_record_timer_bg_scolor"), PorterDuff.Mode.MULTIPLY);
        if (fromKnock) {
            timerText.setBackground(Theme.recordTimerKnockDrawable);
        } else {
            timerText.setBackground(Theme.recordTimerDrawable);
        }
        timerText.setGravity(Gravity.CENTER);
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        timerText.setTextColor(Theme.getColor("key_keyboard_record_timer_text_scolor"));
        // The pivot (45dp, 55dp) is the bottom center of the 90x55dp frame, so the timer grows up
        // from its base.
        timerText.setPivotX(AndroidUtilities.dp(45));
        timerText.setPivotY(AndroidUtilities.dp(55));
        // Starts hidden at scale Y 0; the start animation brings it to 1.
        timerText.setScaleY(0);
        timerText.setScaleX(0.6f);
        this.addView(timerText, LayoutHelper.createFrame(90, 55));

        /* -----  Slide To Cancel View Group  ----- */
        slideHint = new FrameLayout(context);
        // Hidden below by the same 35dp as the bar's height.
        slideHint.setTranslationY(AndroidUtilities.dp(35));

        View hintBar = new View(context);
        hintBar.setBackgroundColor(Theme.getColor("key_keyboard_record_hint_bar_color"));
        slideHint.addView(hintBar, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, 35, Gravity.BOTTOM));

        sendHintText = new TextView(context);
        sendHintText.setText(LocaleController.getString("AudioSendHint", R.string.AudioSendHint));
        sendHintText.setTextColor(Theme.getColor("key_global_general_text_color"));
        sendHintText.setGravity(Gravity.CENTER);
        slideHint.addView(sendHintText, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, 35, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        waveAnimation = new LottieAnimationView(context);
        try {
            LottieComposition composition = LottieCompositionFactory.fromAssetSync(context, "json/anim/delete_wave.json").getValue();

            if (composition != null) {
                waveAnimation.setComposition(composition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        waveAnimation.setRepeatCount(ValueAnimator.INFINITE);
        // Loops only this frame range, invisible until the drag raises its alpha.
        waveAnimation.setMinAndMaxFrame(29, 79);
        waveAnimation.playAnimation();
        waveAnimation.setAlpha(0.0f);

        slideHint.addView(waveAnimation, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, 35, Gravity.BOTTOM));

        /*
            Trash can
         */
        trashAnimation = new LottieAnimationView(context);
        try {
            LottieComposition composition;
            if (Theme.isNightTheme()) {
                composition = LottieCompositionFactory.fromAssetSync(getContext(),"json/anim/ashbin_night.json").getValue();
            } else {
                composition = LottieCompositionFactory.fromAssetSync(getContext(),"json/anim/ashbin.json").getValue();
            }
            if (composition != null) {
                trashAnimation.setComposition(composition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No repeats, since its progress is always set by hand.
        trashAnimation.setRepeatCount(0);

        // The 90dp trash view is taller than the 35dp bar and shares its bottom edge.
        slideHint.addView(trashAnimation, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, 90, Gravity.BOTTOM));
    }
}
