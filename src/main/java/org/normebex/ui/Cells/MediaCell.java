/*
 * FrameLayout tile for one media entry in a grid: a placeholder thumb layer underneath, and above
 * it a content layer holding the image, video badge and duration, a touch-feedback overlay, a play
 * icon and two alternative check controls. bind or bindWithFilter loads the entry and shows the
 * video decorations only for videos. setCheckable picks which check control is visible, setChecked
 * or setCheckNumber drives it, and setClickListener routes taps on the check area apart from taps
 * on the cell itself. onMeasure reshapes the tile by sizeMode, and setChecked shrinks the content
 * layer to mark selection.
 */
package org.normebex.ui.Cells;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MediaController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.CheckBox;
import org.normebex.ui.components.GeneralCheckBox;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class MediaCell extends FrameLayout {
    public BackupImageView image;
    public String filter;

    // 0: square, 1: width from height and aspect ratio, 2: as measured
    private int sizeMode = 0;
    /**
     * Width-to-height factor, read only when sizeMode is 1.
     */
    private float aspectRatio = 1.0f;

    /**
     * Plain check control for any style other than 1; it is not clickable itself, so its taps are
     * taken by checkOverlay.
     */
    private GeneralCheckBox selectBox;
    private ImageView selectedIcon;
    private FrameLayout durationLayout;
    private final ImageView videoIcon;
    private TextView durationText;
    /**
     * Top-end tap area shown with the plain check control; it receives the listener from
     * setClickListener, so taps near that box do not reach the cell's own click listener.
     */
    private View checkOverlay;
    /**
     * Full-size overlay whose selector background draws touch feedback; onTouchEvent moves its
     * hotspot to the finger.
     */
    private View hotspot;
    /**
     * Numbered round check control used with style 1; adjustCheckPosition may shift it
     * horizontally.
     */
    private CheckBox checkBox;
    private MediaController.MediaEntry entry;
    /**
     * Padding on every side of the cell, also subtracted in adjustCheckPosition.
     */
    private final int checkMargin = AndroidUtilities.dp(1.5f);
    private int checkTextMargin;
    private boolean hidePlayIcon;


    public MediaCell(final Context context) {
        super(context);
        // The background color set by setChecked shows in this padding and around the shrunk
        // content layer.
        setPadding(checkMargin, checkMargin, checkMargin, checkMargin);

        thumbLayout = new FrameLayout(context);
        // Hidden until showThumbLayout; it is added before contentLayout, so it is drawn beneath
        // the image.
        thumbLayout.setVisibility(GONE);
        thumbLayout.setBackgroundColor(Theme.getColor("key_album_photo_default_thumb_layout_bg_color"));
        addView(thumbLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ImageView thumbIcon = new ImageView(context);
        thumbIcon.setColorFilter(Theme.getColor("key_album_photo_default_thumb_icon_color"));
        thumbIcon.setImageResource(R.drawable.icon_logo);
        thumbLayout.addView(thumbIcon, LayoutHelper.createFrameWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        contentLayout = new FrameLayout(context);
        addView(contentLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        image = new BackupImageView(context);
        contentLayout.addView(image, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        durationLayout = new FrameLayout(context);
        durationLayout.setBackgroundResource(R.drawable.phototime);

        GradientDrawable roundRectShape = new GradientDrawable();
        roundRectShape.setCornerRadius(7);
        roundRectShape.setColor(Color.parseColor("#7f000000"));
        durationLayout.setBackground(roundRectShape);
        durationLayout.setPadding(AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7), 0);
        contentLayout.addView(durationLayout, LayoutHelper.createFrameWithMargins(LayoutHelper.WRAP_CONTENT, 15, Gravity.END | Gravity.BOTTOM, 0, 0, 5, 5));

        videoIcon = new ImageView(context);
        videoIcon.setVisibility(GONE);
        videoIcon.setImageResource(R.drawable.ic_video);
        contentLayout.addView(videoIcon, LayoutHelper.createFrameWithMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM, 5, 0, 0, 5));

        durationText = new TextView(context);
        durationText.setTextColor(0xffffffff);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        durationLayout.addView(durationText, LayoutHelper.createFrameWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));

        // Added after the image and duration views so its feedback draws over them, while the play
        // icon and check controls added later stay on top.
        hotspot = new View(context);
        hotspot.setBackground(Theme.getSelectorDrawable(false));
        contentLayout.addView(hotspot, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        selectedIcon = new ImageView(context);
        selectedIcon.setImageDrawable(Theme.playIconDrawable);
        contentLayout.addView(selectedIcon, LayoutHelper.createFrameWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        selectBox = new GeneralCheckBox(context);
        selectBox.setFillColor(Theme.getColor(Theme.checkBoxFillColorKey));
        selectBox.setCheckColor(Theme.getColor(Theme.checkBoxCheckColorKey));
        selectBox.setDrawBorder(true);
        selectBox.setVisibility(INVISIBLE);
        selectBox.setClickable(false);
        contentLayout.addView(selectBox, LayoutHelper.createFrameWithMargins(22, 22, Gravity.END | Gravity.TOP, 0, 2, 2, 0));

        checkOverlay = new View(context);
        contentLayout.addView(checkOverlay, LayoutHelper.createFrameWithMargins(44, 44,
                Gravity.END | Gravity.TOP, 0, 0, 0, 0));

        checkBox = new CheckBox(context, R.drawable.round_check2);
        checkBox.setDrawBackground(true);
        checkBox.setHasBorder(false);
        checkBox.setSize(22);
        checkBox.setCheckOffset(AndroidUtilities.dp(14));
        checkBox.setColor(Theme.getColor("key_global_light_color"),
                Theme.getColor("key_white_black_text_color"));
        checkBox.setVisibility(GONE);
        // Kept in a field because adjustCheckPosition uses it together with checkMargin to limit
        // the shift.
        checkTextMargin = AndroidUtilities.dp(1.5f);
        contentLayout.addView(checkBox, LayoutHelper.createFrameWithMargins(22, 22, Gravity.END | Gravity.TOP,
                checkTextMargin, 3.5f, checkTextMargin, 0));
    }

    private FrameLayout thumbLayout;
    public void showThumbLayout() {
        thumbLayout.setVisibility(VISIBLE);
    }

    private FrameLayout contentLayout;

    private AnimatorSet animatorSet;
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    public MediaController.MediaEntry getEntry() {
        return entry;
    }

    public void setHidePlayIcon(boolean hide) {
        hidePlayIcon = hide;
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
    }

    /**
     * Style 1 shows the round box and hides the overlay; any other style shows the plain box and,
     * only while checkable, its overlay. The plain box keeps its space via INVISIBLE, but the
     * overlay uses GONE, so it takes no taps.
     */
    public void setCheckable(boolean checkable, int style) {
        if (style == 1) {//round check box
            checkBox.setVisibility(checkable ? VISIBLE : INVISIBLE);
            checkOverlay.setVisibility(GONE);
        } else {//general check box
            selectBox.setVisibility(checkable ? VISIBLE : INVISIBLE);
            checkOverlay.setVisibility(checkable ? VISIBLE : GONE);
        }
    }

    /**
     * Sets the plain box, then cancels any running scale so two animations never drive
     * contentLayout at once. Checking sets the background at once and shrinks content to 0.85;
     * unchecking scales back to 1 and clears the background only when the animation ends.
     */
    public void setChecked(final boolean checked, boolean animated) {
        selectBox.setChecked(checked, animated);
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        int backColor = Theme.getColor("key_dayF5F5F5_night323232");
        if (animated) {
            if (checked) {
                setBackgroundColor(backColor);
            }
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(contentLayout, "scaleX", checked ? 0.85f : 1.0f),
                    ObjectAnimator.ofFloat(contentLayout, "scaleY", checked ? 0.85f : 1.0f));
            animatorSet.setDuration(200);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // The identity checks make callbacks act only for the current set; because the
                    // cancel callback clears the field first, a cancelled set's end callback
                    // leaves the background alone.
                    if (animatorSet != null && animatorSet.equals(animation)) {
                        animatorSet = null;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animatorSet != null && animatorSet.equals(animation)) {
                        animatorSet = null;
                        if (!checked) {
                            setBackgroundColor(0);
                        }
                    }
                }
            });

            animatorSet.start();
        } else {
            // Without animation the final state is applied directly: checked gives the background
            // color and a 0.85 scale, unchecked gives no background and scale 1.
            setBackgroundColor(checked ? backColor : 0);
            contentLayout.setScaleX(checked ? 0.85f : 1.0f);
            contentLayout.setScaleY(checked ? 0.85f : 1.0f);
        }
    }

    /**
     * Unlike setCheckable, disabling hides the box with GONE, and the check state is still applied
     * while it is hidden.
     */
    public void setSelectMode(boolean enable, final boolean checked, boolean animated) {
        selectBox.setVisibility(enable ? View.VISIBLE : View.GONE);
        setChecked(checked, animated);
    }


    /**
     * The adapter passes a selection index here, or -1 together with checking false.
     */
    public void setCheckNumber(boolean checking, int num, boolean anim) {
        if (checkBox != null) checkBox.setChecked(num, checking, anim);
    }

    /**
     * Stores the entry for getEntry, which the adapter's attach hook reads. A null entry shows the
     * no-photos image and hides the play icon and video decorations.
     */
    @SuppressLint("DefaultLocale")
    public void bind(MediaController.MediaEntry entry) {
        this.entry = entry;
        if (entry == null) {
            image.setImageResource(R.drawable.nophotos);
            selectedIcon.setVisibility(GONE);
            durationLayout.setVisibility(INVISIBLE);
            videoIcon.setVisibility(GONE);

        } else {
            if (entry.isVideo) {
                durationLayout.setVisibility(VISIBLE);
                selectedIcon.setVisibility(hidePlayIcon ? GONE : VISIBLE);
                videoIcon.setVisibility(VISIBLE);

                // Splits seconds into minutes and a remainder, e.g. 125 gives 2 and 5, shown as
                // 2:05; minutes are not capped, so 3700 shows as 61:40.
                int sec = entry.duration;
                int min = sec / 60;
                sec -= min * 60;
                durationText.setText(String.format("%d:%02d", min, sec));
            } else {
                selectedIcon.setVisibility(GONE);
                durationLayout.setVisibility(INVISIBLE);
                videoIcon.setVisibility(GONE);
            }
            // Loads from the entry's path with no filter and the shared photo placeholder.
            image.setImage(entry.getPath(), null, Theme.photoPlaceholderDrawable);
        }
    }

    /**
     * Always shows the round box and passes filter to the image loader with no placeholder; entry
     * must be non-null, since its fields are read without a check.
     */
    @SuppressLint("DefaultLocale")
    public void bindWithFilter(MediaController.MediaEntry entry, String filter) {
        this.entry = entry;
        checkBox.setVisibility(VISIBLE);
        this.filter = filter;
        if (entry.isVideo) {
            durationLayout.setVisibility(VISIBLE);
            selectedIcon.setVisibility(hidePlayIcon ? GONE : VISIBLE);
            int sec = entry.duration;
            int min = sec / 60;
            sec -= min * 60;
            durationText.setText(String.format("%d:%02d", min, sec));
            videoIcon.setVisibility(VISIBLE);

        } else {
            selectedIcon.setVisibility(GONE);
            durationLayout.setVisibility(INVISIBLE);
            videoIcon.setVisibility(GONE);
        }
        image.setImage(entry.getPath(), filter, null);
    }

    /**
     * Only the check area gets this listener; the adapter sets the cell's own click listener
     * separately, so taps there go to a different hook.
     */
    public void setClickListener(View.OnClickListener listener) {
        if (checkOverlay != null) checkOverlay.setOnClickListener(listener);
        if (checkBox != null) checkBox.setOnClickListener(listener);
    }

    public void setSizeMode(int mode) {
        sizeMode = mode;
    }

    // Shifts the check box left so it stays inside the visible area when the cell is cut off on the right.
    public void adjustCheckPosition(int scrollX, int screenWidth) {
        // distance is how far the visible right edge, scrollX plus screenWidth, lies past the
        // cell's right edge, and is negative when the cell overhangs. The shift is the overhang
        // less both margins, limited to the box's left offset less those margins. Example: scrollX
        // 0, screenWidth 1000, right 1100, margins 8 in total, box left 150: the shift is -92,
        // within the limit of -142.
        int distance = scrollX + screenWidth - getRight();
        int newTx = 0;
        if (distance < 0) {
            distance = -(getRight() - (scrollX + screenWidth) - checkMargin - checkTextMargin);
            if (distance > 0) {
                newTx = 0;
            } else if (distance < -(checkBox.getLeft() - checkMargin - checkTextMargin)) {
                newTx = -(checkBox.getLeft() - checkMargin - checkTextMargin);
            } else {
                newTx = distance;
            }
         }
        // Writes the translation only when it changes.
        if ((float) newTx != checkBox.getTranslationX()) {
            checkBox.setTranslationX(newTx);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Mode 2 keeps the parent's measurement; the other modes measure again with exact specs.
        if (sizeMode != 2) {
            if (sizeMode == 1) {
                // Example: a measured height of 300 and an aspectRatio of 1.5 give a width of 450.
                int newWidth = (int) ((float) getMeasuredHeight() * aspectRatio);
                if (getMeasuredWidth() != newWidth) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
             }
            } else {
                // Any mode other than 1 or 2 forces a square from the measured width, e.g. 200 by
                // 260 becomes 200 by 200.
                if (getMeasuredWidth() != getMeasuredHeight()) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY));
            }
        }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves the ripple origin of the hotspot's background to the touch point before normal
        // touch handling.
        hotspot.drawableHotspotChanged(event.getX(), event.getY());
        return super.onTouchEvent(event);
    }

    /**
     * Forwards only the number to the round box, if it exists.
     */
    public void setCheckNum(int value) {
        if (checkBox != null) checkBox.setNumber(value);
    }
}
