/*
 * Draws a horizontal stepped slider: a row of tick bars joined by line segments, a label centered
 * above each tick, and a shadowed round knob the user drags along the line. onMeasure fixes the
 * geometry (startX, sectionWidth and the knob position for the current progress). onDraw rebuilds
 * the tick centers in sectionXs and the segment origins in sectionPoints on every pass, and
 * onTouchEvent reads those lists, so a draw must happen before touches are handled. Releasing the
 * knob snaps it to the nearer tick, animating when it lies between ticks, and reports the label
 * and index to an OnSectionChangeListener. Progress is kept across instance state save and
 * restore.
 */
package org.normebex.ui.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import x260ky.m720gs.a2m0t.wz00h.R;

import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;

public class OptBar extends View {


    public OptBar(Context context) {
        this(context, null);
    }

    public OptBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so attribute parsing and paint setup run once per instance.
     */
    public OptBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    /**
     * Paint for drawing
     */
    private Paint paint;

    /**
     * Scratch rectangle reused by every getTextBounds call in measure and draw, so no pass
     * allocates one per label.
     */
    private Rect textBounds;
    /**
     * Center x of the knob in view pixels; set by onMeasure, setProgress, dragging and the snap
     * animation, and clamped to the first and last tick while dragging.
     */
    private float dragX;
    private int textSize = 14;      // 文字大小
    private int textColor = Color.BLUE;
    private int backgroundLineColor = Color.GRAY;
    private int coverLineColor = Color.BLUE;
    private int dragCircleColor = Color.BLUE;
    private int lineSpace = 0;      // 多个点之间线的间隔
    private int draggingCircleRadius = 8;
    private int littleCircleRadius = AndroidUtilities.dp(2.5f);    // 小园的半径
    private int lineHeight = 4;   // 线的默认高度
    /**
     * Tick bar height in px; unlike most fields above, it is not read from attributes and has no
     * setter.
     */
    private int barHeight = AndroidUtilities.dp(12f);  // 柱的高度
    private int dragToTextSpaceHeight = 5;  // 移动圆点到文字的距离高度。
    private int sectionCount = 7;   // 分成几段。
    private SparseArray<String> texts = new SparseArray<>();  // 每一段的文字。
    /**
     * Pixel height of the bounds of the first character of the first label, set in onMeasure; it
     * places both the label baseline and the line below it.
     */
    private float textHeight;

    /**
     * Index of the selected tick; touch keeps it within 0 to sectionCount - 1, while setProgress
     * and the defaultSection attribute store whatever int they are given.
     */
    private int progress = 1;

    /**
     * Length in px of one connecting segment, excluding the lineSpace gaps and half-tick widths on
     * both sides; 0 when sectionCount is 1.
     */
    private float sectionWidth; //保存每一段的宽度，为了求出dragX


    private float startX;  /** painting circle start x*/
    private float endX; /** painting circle end x */
    private float rangeWidth;   // 第一个的中点和最后一个的重点间的距离。

    /**
     * 每个节点的x坐标。
     */
    private ArrayList<Float> sectionXs = new ArrayList<>();
    /**
     * Left x and top y of each connecting segment, one per pair of adjacent ticks, rebuilt in
     * onDraw and scanned by drawCoverLine.
     */
    private ArrayList<Float[]> sectionPoints = new ArrayList<>();

    private OnSectionChangeListener listener;

    private Paint shadowPaint;

    /**
     * During a drag, progress follows the tick at or left of the finger (per indexForX) while the
     * knob follows the finger itself, clamped to the end ticks; the listener is not called until
     * release.
     */
    private void moveDragTo(MotionEvent event) {
        progress = indexForX(event.getX());
        float newDragX = event.getX();
        if (newDragX < sectionXs.get(0)) {
            dragX = sectionXs.get(0);

        } else if (newDragX > (Float) sectionXs.get(sectionXs.size() - 1)) {
            dragX = (Float) sectionXs.get(sectionXs.size() - 1);

        } else {
            dragX = newDragX;
        }

        invalidate();
    }

    /**
     * Snaps from currentX to the nearer end of the interval, a tie at the midpoint going to lower.
     * Example: lower 120, upper 220, currentX 170 gives midpoint 170, so the knob animates back to
     * 120 and progress becomes index; at 171 it goes to 220 and progress becomes index + 1.
     */
    private void animateDragTo(float currentX, final float lower, final float upper, final int index) {
        ValueAnimator valueAnimator;
        if (currentX <= ((upper - lower) / 2.0F + lower)) {
            valueAnimator = ValueAnimator.ofFloat(currentX, lower);
            progress = index;
        } else {
            valueAnimator = ValueAnimator.ofFloat(currentX, upper);
            progress = index + 1;
        }
        // The listener fires once with the target index before the animation starts, not when it
        // ends.
        if (listener != null) {
            listener.onSectionChanged(getTextAt(progress), progress);
        }

        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dragX = (float) animation.getAnimatedValue();
                // Keeps progress in step with the moving knob; it becomes index + 1 only once
                // dragX reaches upper.
                if (dragX >= lower && dragX < upper){
                    progress = index;
                } else {
                    progress = index + 1;
                }
                invalidate();
            }
        });
        valueAnimator.start();
    }
    /**
     * 小于x坐标的section的填充。
     */
    private void drawCoverLine(final float x, Canvas canvas) {
        // Finds the segment whose span, extended right by the gap and half a tick, holds x and
        // fills it from its left end up to x, capped at its right end; segments fully before
        // progress were already drawn in the cover color by onDraw.
        for (int i = 0; i < sectionPoints.size(); i++) {
            Float left = sectionPoints.get(i)[0];
            Float top = sectionPoints.get(i)[1];
            Float right = sectionPoints.get(i)[0] + sectionWidth;
            // The extended right bound lets a knob resting on a tick still fill the whole segment
            // before it.
            if (x > left && x <= right + lineSpace + littleCircleRadius) {
                RectF rect = new RectF(left, top, x > right ? right : x, top + lineHeight);
                canvas.drawRoundRect(rect, lineHeight / 2, lineHeight / 2, paint);
                break;
            }
        }
    }

    /**
     * Returns the tick at or left of x, 0 below the first tick and the last index beyond the last.
     * The inner test is true only when x equals upper, so with ticks at 20 and 120, x = 119 gives
     * 0 and x = 120 gives 1. If no interval matches, the current progress is returned.
     */
    private int indexForX(float x) {
        int index = progress;
        if (x < sectionXs.get(0)) {
            index = 0;
        } else if (x > (Float) sectionXs.get(sectionXs.size() - 1)) {
            index = sectionXs.size() - 1;
        } else {
            for (int i = 0; i < sectionXs.size() - 1; i++) {
                Float lower = sectionXs.get(i);
                Float upper = sectionXs.get(i + 1);
                if (x <= upper && x >= lower) {
                    if (x < lower || x >= upper) {
                        index = i + 1;
                    } else {
                        index = i;
                    }
                    break;
                }
            }
        }
        return index;
    }



    /**
     * Indexes at or past the number of stored labels yield "", so callers may pass any tick index.
     */
    private String getTextAt(int i) {
        if (texts != null) {
            if (i < texts.size()) {
                return texts.get(i);
            }
        }

        return "";
    }

    /**
     * Initialize from attributes
     *
     * @param context     Context
     * @param attributeSet AttributeSet
     */
    private void initFromAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.OptBar);
        textSize = typedArray.getDimensionPixelSize(R.styleable.OptBar_textSize, spToPx(textSize));
        textColor = typedArray.getColor(R.styleable.OptBar_textColor, textColor);
        backgroundLineColor = typedArray.getColor(R.styleable.OptBar_backgroundLineColor, backgroundLineColor);
        coverLineColor = typedArray.getColor(R.styleable.OptBar_coverLineColor, coverLineColor);
        dragCircleColor = typedArray.getColor(R.styleable.OptBar_dragCircleColor, dragCircleColor);
        // The defaults are dp or sp and are converted here, except littleCircleRadius, which is
        // already px; attribute values are already px.
        lineSpace = typedArray.getDimensionPixelSize(R.styleable.OptBar_lineSpace, dpToPx(lineSpace));
        draggingCircleRadius = typedArray.getDimensionPixelSize(R.styleable.OptBar_dragCircleRadius, dpToPx(draggingCircleRadius));
        littleCircleRadius = typedArray.getDimensionPixelSize(R.styleable.OptBar_littleCircleRadius, littleCircleRadius);
        lineHeight = typedArray.getDimensionPixelSize(R.styleable.OptBar_lineHeight, dpToPx(lineHeight));
        dragToTextSpaceHeight = typedArray.getDimensionPixelSize(R.styleable.OptBar_dragToTextSpaceHeight, dpToPx(dragToTextSpaceHeight));

        // Taken as given here, while setSectionCount rejects counts below 1.
        sectionCount = typedArray.getInteger(R.styleable.OptBar_section_count, sectionCount);
        // Becomes the initial progress; onMeasure turns it into the knob position.
        progress = typedArray.getInteger(R.styleable.OptBar_defaultSection, progress);
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
        textBounds = new Rect();
        // A separate paint for the shadow rings, so their colors never overwrite the color onDraw
        // last set on paint.
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Relayout is needed because the knob radius enters the measured height and the start and end
     * padding.
     */
    public void setDraggingCircleRadius(int draggingCircleRadius) {
        if (draggingCircleRadius != this.draggingCircleRadius) {
            this.draggingCircleRadius = draggingCircleRadius;
            requestLayout();
            invalidate();
        }
    }

    /**
     * The value is taken as px, unlike the sp default converted in initFromAttributes; relayout
     * follows because the font height sets the view height.
     */
    public void setTextSize(int textSize) {
        if (textSize != this.textSize) {
            this.textSize = textSize;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Only redraws; lineHeight is not used by onMeasure.
     */
    public void setLineHeight(int lineHeight) {
        if (lineHeight != this.lineHeight) {
            this.lineHeight = lineHeight;
            invalidate();
        }
    }

    /**
     * Only redraws, so sectionWidth, which depends on lineSpace, keeps its measured value until
     * the next layout pass.
     */
    public void setLineSpace(int lineSpace) {
        if (lineSpace != this.lineSpace) {
            this.lineSpace = lineSpace;
            invalidate();
        }
    }

    /**
     * Only redraws; like lineSpace, this radius enters sectionWidth, which is recomputed only in
     * onMeasure.
     */
    public void setLittleCircleRadius(int littleCircleRadius) {
        if (littleCircleRadius != this.littleCircleRadius) {
            this.littleCircleRadius = littleCircleRadius;
            invalidate();
        }
    }

    /**
     * Replaces any previous listener; null stops notifications.
     */
    public void setListener(OnSectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Non-positive counts are ignored. This re-measures, since sectionWidth is computed in
     * onMeasure.
     */
    public void setSectionCount(int count) {
        if (count > 0 && count != sectionCount) {
            this.sectionCount = count;
            requestLayout();
            invalidate();
        }
    }

    /**
     * This moves dragX with the same formula onMeasure uses. The listener runs on the
     * caller's thread and fires even when progress is unchanged.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // With sectionWidth 90, littleCircleRadius 5, lineSpace 0 and startX 20, progress 2 gives
        // 20 + 100 * 2 = 220, the center of the third tick.
        dragX = (sectionWidth + littleCircleRadius * 2 + lineSpace * 2) * progress + startX;
        // postInvalidate rather than invalidate, so the redraw request works from any thread.
        postInvalidate();
        if (listener != null) {
            listener.onSectionChanged(getTextAt(progress), progress);
        }
    }


    /**
     * Stores labels under keys 0 to sectionCount - 1, padding with "" when the list is shorter and
     * ignoring entries past sectionCount; a null list changes nothing. Relayout follows because
     * the first and last label widths set startX and endX.
     */
    public void setTexts(List<String> texts) {
        if (texts != null) {
            for (int i = 0; i < sectionCount; i++) {
                if (i < texts.size()) {
                    this.texts.put(i, texts.get(i));
                } else {
                    this.texts.put(i, "");
                }
            }
            requestLayout();
            invalidate();
        }
    }

    public void setTextColor(@ColorInt int textColor) {
        if (textColor != this.textColor) {
            this.textColor = textColor;
            invalidate();
        }
    }

    /**
     * Uses the system display metrics rather than this view's resources, and truncates the result
     * toward zero.
     */
    public int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Same conversion for dp units, also truncating.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public int getBackgroundLineColor() {
        return backgroundLineColor;
    }

    public int getCoverLineColor() {
        return coverLineColor;
    }

    public int getDragCircleColor() {
        return dragCircleColor;
    }

    public int getDragToTextSpaceHeight() {
        return dragToTextSpaceHeight;
    }

    public int getDraggingCircleRadius() {
        return draggingCircleRadius;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int measuredWidth = getMeasuredWidth();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        // before each drawing, we should clear the lists
        sectionXs.clear();
        sectionPoints.clear();

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Walks left to right from startX; each pass draws one tick bar and the segment to its
        // right, leaving currentX at that segment's left end.
        float currentX = startX;
        // Top of the line: below the label row, the text gap and the upper half of the knob.
        float horizontalY = paddingTop + draggingCircleRadius + dragToTextSpaceHeight + textHeight;
        // Centers the taller tick bar on the line; barHeight / 2 and lineHeight / 2 use integer
        // division.
        float little_y = horizontalY - barHeight / 2 + lineHeight / 2;

        for (int i = 0; i < sectionCount - 1; i++) {
            // Ticks up to and including progress are covered, segments only those before it, so
            // the segment leaving the selected tick keeps the background color.
            if (i <= progress) {
                paint.setColor(coverLineColor);
            } else {
                paint.setColor(backgroundLineColor);
            }
            if (i == 0) {
                sectionXs.add(currentX);

                RectF rectF = new RectF(currentX - littleCircleRadius, little_y, currentX + littleCircleRadius, little_y + barHeight);
                canvas.drawRoundRect(rectF, littleCircleRadius, littleCircleRadius, paint);
                currentX += littleCircleRadius + lineSpace;
            } else {

                // Trace with startX 20, littleCircleRadius 5, lineSpace 0, sectionWidth 90: after
                // tick 0 currentX is 25, so tick 1 is centered at 25 + 90 + 5 = 120 and currentX
                // moves to 125, the second segment's left end.
                sectionXs.add(currentX + lineSpace + sectionWidth + littleCircleRadius);

                RectF rectF = new RectF(currentX + lineSpace + sectionWidth, little_y, currentX + lineSpace + sectionWidth + 2 * littleCircleRadius, little_y + barHeight);
                canvas.drawRoundRect(rectF, littleCircleRadius, littleCircleRadius, paint);
                currentX += sectionWidth + 2 * (lineSpace + littleCircleRadius);
            }

            if (i < progress) {
                paint.setColor(coverLineColor);
            } else {
                paint.setColor(backgroundLineColor);
            }
            RectF rect = new RectF(currentX, horizontalY, currentX + sectionWidth, horizontalY + lineHeight);
            sectionPoints.add(new Float[]{currentX, horizontalY});
            canvas.drawRect(rect, paint);

        }

        // The last tick reuses the last segment's color, which is the cover color only when
        // progress is past that segment, that is at the last index.
        RectF rectF = new RectF(currentX + lineSpace + sectionWidth, little_y, currentX + lineSpace + sectionWidth + 2 * littleCircleRadius, little_y + barHeight);
        canvas.drawRoundRect(rectF, littleCircleRadius, littleCircleRadius, paint);

        // With sectionCount at least 2, sectionXs now holds exactly one center per tick.
        sectionXs.add(currentX + lineSpace + sectionWidth + littleCircleRadius);

        paint.setColor(textColor);
        if (texts != null && texts.size() > 0) {

            for (int i = 0; i < sectionXs.size(); i++) {
                // Ticks without a stored label get "" from getTextAt. Align.CENTER centers the
                // label on the tick.
                String text = getTextAt(i);
                paint.getTextBounds(text, 0, text.length(), textBounds);
                // The baseline is textHeight below the top padding, inside the strip that
                // horizontalY reserves above the gap and knob.
                canvas.drawText(text, sectionXs.get(i), textHeight + (getPaddingTop()), paint);
            }
        }

        // The partial fill is drawn only while the knob lies past the first segment's left end and
        // not beyond the last tick.
        if (!sectionPoints.isEmpty() && dragX > sectionPoints.get(0)[0] && dragX <= (Float) sectionXs.get(sectionXs.size() - 1)) {
            paint.setColor(coverLineColor);
            drawCoverLine(dragX, canvas);
        }

        paint.setColor(dragCircleColor);
        // Records the touchable band, from the knob's top edge less the text gap down to its
        // bottom edge, for ACTION_DOWN to test.
        dragAreaTop = horizontalY - draggingCircleRadius - dragToTextSpaceHeight;
        dragAreaBottom = lineHeight + horizontalY + draggingCircleRadius;

        // Five concentric circles, each 1 px smaller and more opaque black, build a shadow that
        // darkens toward the center.
        shadowPaint.setColor(0x0d000000);
        canvas.drawCircle(dragX, lineHeight / 2 + horizontalY, draggingCircleRadius, shadowPaint);
        shadowPaint.setColor(0x10000000);
        canvas.drawCircle(dragX, lineHeight / 2 + horizontalY, draggingCircleRadius-1, shadowPaint);
        shadowPaint.setColor(0x15000000);
        canvas.drawCircle(dragX, lineHeight / 2 + horizontalY, draggingCircleRadius-2, shadowPaint);
        shadowPaint.setColor(0x25000000);
        canvas.drawCircle(dragX, lineHeight / 2 + horizontalY, draggingCircleRadius-3, shadowPaint);
        shadowPaint.setColor(0x35000000);
        canvas.drawCircle(dragX, lineHeight / 2 + horizontalY, draggingCircleRadius-4, shadowPaint);

        // The knob is 5 px inside draggingCircleRadius, so the shadow rings show as a rim around
        // it.
        canvas.drawCircle(dragX, horizontalY + lineHeight / 2, draggingCircleRadius - 5, paint);


    }

    /**
     * Vertical hit band for touches in view pixels; both stay 0 until the first draw sets them.
     */
    private float dragAreaTop;
    private float dragAreaBottom;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent spec; only the height is computed below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();

        // Height is the knob diameter plus the text gap, then the font's full line height and the
        // vertical padding.
        int height = draggingCircleRadius * 2 + dragToTextSpaceHeight;

        paint.setTextSize(textSize);
        if (texts != null && texts.size() > 0) {
            // Only the first character of the first label is measured, so textHeight is that
            // glyph's height, not the tallest label's.
            paint.getTextBounds(texts.get(0), 0, Math.min(1, texts.get(0).length()), textBounds);
        } else {
            paint.getTextBounds("", 0, 0, textBounds);
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        height += fontMetrics.bottom - fontMetrics.top;

        height += getPaddingTop() + getPaddingBottom();
        textHeight = textBounds.height();

        setMeasuredDimension(widthMeasureSpec, height);

        String firstText = "";
        if (texts != null && texts.size() > 0) {
            firstText = texts.get(0);
        }
        paint.getTextBounds(firstText, 0, firstText.length(), textBounds);
        // Reserves half the first label's width, or the knob radius if larger, at the left so
        // neither is clipped; endPadding does the same with the last label.
        float startPadding = Math.max(draggingCircleRadius, textBounds.width() / 2f);
        startX = getPaddingLeft() + startPadding;
        String lastText = "";
        if (texts != null && texts.size() > 0) {
            lastText = texts.get(texts.size() - 1);
        }
        paint.getTextBounds(lastText, 0, lastText.length(), textBounds);
        float endPadding = Math.max(draggingCircleRadius, textBounds.width() / 2f);
        endX = measureWidth - getPaddingRight() - endPadding;

        rangeWidth = endX - startX;

        // Example: rangeWidth 300, four sections, lineSpace 0 and littleCircleRadius 5 give (300 -
        // 3 * 10) / 3 = 90, so tick centers are 90 + 10 = 100 px apart. With one section the
        // division is skipped and the width is 0.
        sectionWidth = sectionCount > 1 ? (rangeWidth - (sectionCount - 1) * (lineSpace + littleCircleRadius) * 2) / (sectionCount - 1) : 0; // 减去lineSpace，littleCircleRadius位置，便于接下来计算
        // Recomputed from progress on every measure, so a relayout during a drag puts the knob
        // back on the selected tick.
        dragX = (sectionWidth + littleCircleRadius * 2 + lineSpace * 2) * progress + startX;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked as state from onSaveInstanceState; any other state goes
        // straight to View.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            progress = bundle.getInt("progress");
            Parcelable base = bundle.getParcelable("save_instance");
            super.onRestoreInstanceState(base);
            // setProgress recomputes dragX and notifies the listener; if this runs before measure,
            // onMeasure sets dragX again from the restored progress.
            setProgress(progress);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The base View state is nested under its own key so restore can hand it back to super.
        bundle.putParcelable("save_instance", super.onSaveInstanceState());
        bundle.putInt("progress", progress);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {

                // Down events outside the band fall back to View's default handling, so the slider
                // claims only touches near the line.
                if (dragAreaTop < 0) {
                    return super.onTouchEvent(event);
                } else if (event.getY() < dragAreaTop || event.getY() > dragAreaBottom) {
                    return super.onTouchEvent(event);
                }

                // Stops a scrolling parent from taking over the gesture once the drag begins.
                getParent().requestDisallowInterceptTouchEvent(true);

                moveDragTo(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Follows the finger with no band check.
                moveDragTo(event);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float x = event.getX();

                // A cancel reporting x of 0 is treated as having no position, so the knob snaps
                // from where it already is.
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL && x == 0) {
                    x = dragX;
                }
                // Past either end the knob jumps to the end tick with no animation and the
                // listener fires at once; between ticks animateDragTo picks the nearer one.
                if (x < sectionXs.get(0)) {
                    dragX = sectionXs.get(0);
                    progress = 0;
                    invalidate();
                    if (listener != null) {
                        listener.onSectionChanged(getTextAt(progress), progress);
                    }
                } else if (x > (Float) sectionXs.get(sectionXs.size() - 1)) {
                    dragX = (Float) sectionXs.get(sectionXs.size() - 1);
                    progress = sectionXs.size() - 1;
                    invalidate();
                    if (listener != null) {
                        listener.onSectionChanged(getTextAt(progress), progress);
                    }
                } else {
                    // A finger exactly on a tick matches the interval to its left first and still
                    // snaps to that tick.
                    for (int i = 0; i < sectionXs.size() - 1; i++) {
                        Float lower = sectionXs.get(i);
                        Float upper = sectionXs.get(i + 1);
                        if (x <= upper && x >= lower) {
                            animateDragTo(x, lower, upper, i);
                            break;
                        }
                    }

                }
                break;
            }
        }
        // Every event that reaches here is consumed, including UP and CANCEL; only a DOWN outside
        // the band returns earlier.
        return true;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public int getLittleCircleRadius() {
        return littleCircleRadius;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Returns the internal array itself; edits to it show on the next draw but do not trigger a
     * relayout.
     */
    public SparseArray<String> getTexts() {
        return texts;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setBackgroundLineColor(@ColorInt int backgroundLineColor) {
        if (backgroundLineColor != this.backgroundLineColor) {
            this.backgroundLineColor = backgroundLineColor;
            invalidate();
        }
    }

    public void setCoverLineColor(@ColorInt int coverLineColor) {
        if (coverLineColor != this.coverLineColor) {
            this.coverLineColor = coverLineColor;
            invalidate();
        }
    }

    public void setDragCircleColor(@ColorInt int dragCircleColor) {
        if (dragCircleColor != this.dragCircleColor) {
            this.dragCircleColor = dragCircleColor;
            invalidate();
        }
    }

    /**
     * Only redraws, though this gap is part of the height computed in onMeasure.
     */
    public void setDragToTextSpaceHeight(int dragToTextSpaceHeight) {
        if (dragToTextSpaceHeight != this.dragToTextSpaceHeight) {
            this.dragToTextSpaceHeight = dragToTextSpaceHeight;
            invalidate();
        }
    }

    /**
     * Receives the label text ("" when none is stored) and index of the selected tick; called on
     * release, from setProgress and on state restore.
     */
    public interface OnSectionChangeListener {
        void onSectionChanged(String key, int index);
    }


}
