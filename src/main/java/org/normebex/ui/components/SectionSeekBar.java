/*
 * Draws a horizontal selector of evenly spaced dots joined by rounded bars, with a centred text
 * label above each dot, a draggable thumb with a layered translucent shadow, and a small "A" at
 * the left end and a larger "A" at the right end. onMeasure sets the view height and the
 * horizontal layout fields (leftEdgeX, segmentWidth, dragX). onDraw rebuilds sectionPositions and
 * segmentBounds on every frame, and the touch methods read those lists, so touch handling depends
 * on a draw having already happened. Down and move events make the thumb follow the finger. Up and
 * cancel events snap the thumb to a dot, sometimes with a linear animation, and report the chosen
 * section to the listener. The selected index is saved and restored through a Bundle.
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

/**
 * 刻度滚动条
 *
 */
public class SectionSeekBar extends View {
	/**
	 * X of the first dot's centre: left padding, plus the width of the left "A", plus an 8dp gap,
	 * plus the larger of the thumb radius and half the first label's width.
	 */
	private float leftEdgeX;          
	/**
	 * X of the last dot's centre, mirrored from the right edge the same way; trackWidth is the
	 * distance between the two.
	 */
	private float rightEdgeX;	      
	private float trackWidth;	      
	/**
	 * Length of one bar between two dots; 0 when there is a single section.
	 */
	private float segmentWidth;       
	/**
	 * Current x of the thumb centre, written by onMeasure, setCurrentSection, touch handling and
	 * the snap animation.
	 */
	private float dragX;              
	/**
	 * Together with touchBottom, the vertical band in which ACTION_DOWN starts a drag; recomputed
	 * on each onDraw.
	 */
	private float touchTop;	         
	private float touchBottom;		 
	/**
	 * Height of the bounds of the first label's first character; label baselines sit at paddingTop
	 * + textHeight.
	 */
	private float textHeight;         
	/**
	 * The defaults below are in sp or dp and are converted to pixels only when the attribute is
	 * absent; after construction, and through the setters, these fields hold pixels.
	 */
	private int textSize = 14;		 
	private int textColor = Color.BLUE;  
	private int backgroundLineColor = Color.GRAY;	
	private int coverLineColor = Color.BLUE;		
	private int dragCircleColor = Color.BLUE;		
	private int lineSpace = 4;        
	private int dragCircleRadius = 8;	
	private int smallCircleRadius = 2; 
	private int lineHeight = 4;		
	private int dragToTextSpaceHeight = 5; 
	/**
	 * Number of dots; the track draws sectionCount - 1 bars.
	 */
	private int sectionCount = 7;			
	/**
	 * Zero-based index of the selected dot.
	 */
	private int currentSection = 1;	
	private OnSectionChangeListener listener;	
	private Paint linePaint;		
	private Paint shadowPaint;            
	private Rect textBounds;		
	/**
	 * Label text keyed by section index; setSectionLabels fills keys 0..sectionCount-1
	 * contiguously.
	 */
	private SparseArray<String> labels = new SparseArray<>();
	/**
	 * Centre x of each dot, in order, rebuilt by onDraw and used for hit tests and snapping.
	 */
	private ArrayList<Float> sectionPositions = new ArrayList<>();   
	/**
	 * Left x and top y of each bar, rebuilt by onDraw and read by drawSelectedSegment.
	 */
	private ArrayList<Float[]> segmentBounds = new ArrayList<>();
	private String leftLabel = "";
	private String rightLabel = "";

	public SectionSeekBar(Context context) {
		this(context, null, 0);
	}

	public SectionSeekBar(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Attributes are read and both paints are created here, before any measure or draw uses them.
	 */
	public SectionSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFromAttributes(context, attrs);
	}

	/**
	 * The radius feeds the measured height and both end margins, so a new layout pass is
	 * requested.
	 */
	public void setDragCircleRadius(int draggingCircleRadius) {
		if (draggingCircleRadius != dragCircleRadius) {
			dragCircleRadius = draggingCircleRadius;
			requestLayout();
			invalidate();
		}
	}

	public void setEdgeLabels(String leftLabel, String rightLabel) {
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		invalidate();
	}

	/**
	 * The value is used directly as a Paint size in pixels; a remeasure is needed because the font
	 * height is part of the view height.
	 */
	public void setTextSize(int itemTextSize) {
		if (itemTextSize != textSize) {
			textSize = itemTextSize;
			requestLayout();
			invalidate();
		}
	}

	public void setLineHeight(int lineHeight) {
		if (lineHeight != this.lineHeight) {
			this.lineHeight = lineHeight;
			invalidate();
		}
	}

	public void setLineSpace(int lineSpace) {
		if (lineSpace != this.lineSpace) {
			this.lineSpace = lineSpace;
			invalidate();
		}
	}

	public void setSmallCircleRadius(int littleCircleRadius) {
		if (littleCircleRadius != smallCircleRadius) {
			smallCircleRadius = littleCircleRadius;
			invalidate();
		}
	}

	public void setOnSectionChangeListener(OnSectionChangeListener onProgressChangedListener) {
		listener = onProgressChangedListener;
	}

	/**
	 * Zero, negative and unchanged counts are ignored; the new layout pass recomputes segmentWidth
	 * for the new count.
	 */
	public void setSectionCount(int sectionCount) {
		if(sectionCount > 0 && sectionCount != this.sectionCount) {
			this.sectionCount = sectionCount;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * The index is used as given. The thumb is placed one stride per section, where stride =
	 * segmentWidth + 2*smallCircleRadius + 2*lineSpace, which matches the dot spacing in onDraw;
	 * e.g. 38 + 4 + 8 = 50, so section 3 lands at leftEdgeX + 150. postInvalidate lets this be
	 * called off the UI thread. The listener fires even when the index is unchanged.
	 */
	public void setCurrentSection(int sectionPosition) {
		currentSection = sectionPosition;
		dragX = leftEdgeX + currentSection * (segmentWidth + 2 * smallCircleRadius + 2 * lineSpace);
		postInvalidate();

		if(listener != null) {
			listener.onSectionChanged(labelAt(currentSection), currentSection);
		}
	}

	/**
	 * A null list is ignored. Missing entries become "" and list items past sectionCount are
	 * dropped; keys at or above sectionCount left from an earlier call stay in place.
	 */
	public void setSectionLabels(List<String> textArray) {
		if (textArray != null) {
			for (int i = 0; i < sectionCount; i++) {
				if (i < textArray.size()) {
					labels.put(i, textArray.get(i));
				} else {
					labels.put(i, "");
				}
			}
			requestLayout();
			invalidate();
		}
	}

	public void setTextColor(@ColorInt int textColor) {
		if(textColor != this.textColor) {
			this.textColor = textColor;
			invalidate();
		}
	}

	/**
	 * Uses the system display metrics rather than the view's context, and truncates toward zero.
	 */
	public int spToPx(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
	}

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

	public int getDragCircleRadius() {
		return dragCircleRadius;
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
		float paddingLeft = getPaddingLeft();
		float width = getMeasuredWidth();
		float paddingRight = getPaddingRight();
		float top = getPaddingTop();
		// Both lists are rebuilt here on every frame, so positions always reflect the latest
		// layout fields.
		sectionPositions.clear();
		segmentBounds.clear();
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setAntiAlias(true);
		float left = leftEdgeX;  
		// Top y of the bars, below the label text, the thumb radius and the gap.
		float segmentTop = (top + dragCircleRadius + dragToTextSpaceHeight + textHeight); 
		// Each pass draws one dot and the bar to its right; the last dot is drawn after the loop.
		for (int i = 0; i < sectionCount - 1; i++) {
			// Dots up to and including currentSection take the cover color.
			if (i <= currentSection) {
				linePaint.setColor(coverLineColor);
			} else {
				linePaint.setColor(backgroundLineColor);
			}
			// The first dot is centred at leftEdgeX. Each later dot is centred lineSpace + radius
			// past the previous bar's end, and left then advances to the start of the next bar.
			if (i == 0) {
				sectionPositions.add(left);
				canvas.drawCircle(left, segmentTop + smallCircleRadius, smallCircleRadius, linePaint);
				left += (smallCircleRadius + lineSpace);
			} else {
				sectionPositions.add(left + lineSpace + segmentWidth + smallCircleRadius);
				canvas.drawCircle(left + lineSpace + segmentWidth + smallCircleRadius, segmentTop + smallCircleRadius, smallCircleRadius, linePaint);
				left += (segmentWidth + (smallCircleRadius + lineSpace) * 2);
			}
			// Bars take the cover color only strictly before the current section; e.g. with
			// currentSection 2, dots 0 to 2 and bars 0 and 1 are covered.
			if (i < currentSection) {
				linePaint.setColor(coverLineColor);
			} else {
				linePaint.setColor(backgroundLineColor);
			}
			RectF rectF = new RectF(left, segmentTop, left + segmentWidth, segmentTop + (float) lineHeight); 
			segmentBounds.add(new Float[]{left, segmentTop});
			canvas.drawRoundRect(rectF, lineHeight / 2, lineHeight / 2, linePaint);
		}
		// The final dot reuses whatever color the last bar set.
		canvas.drawCircle(left + lineSpace + segmentWidth + smallCircleRadius, segmentTop + smallCircleRadius, smallCircleRadius, linePaint);
		sectionPositions.add(left + lineSpace + segmentWidth + smallCircleRadius);
		linePaint.setColor(textColor);
		linePaint.setTextSize(textSize);
		// linePaint centres text, so each label is centred over its dot's x.
		if (labels != null && labels.size() > 0) {
			for (int i = 0; i < sectionPositions.size(); i++) {
				linePaint.getTextBounds(labelAt(i), 0, labelAt(i).length(), textBounds);
				canvas.drawText(labelAt(i), sectionPositions.get(i), getPaddingTop() + textHeight, linePaint);
			}
		}
		// Partial fill drawn while dragging: only when the thumb is right of the first bar's start
		// and not past the last dot.
		if (!segmentBounds.isEmpty() && dragX > segmentBounds.get(0)[0] && dragX <= (Float) sectionPositions.get(sectionPositions.size() - 1)) {
			linePaint.setColor(coverLineColor);
			drawSelectedSegment(dragX, canvas);
		}
		linePaint.setColor(dragCircleColor);
		// The touch band runs from the top of the thumb area down to the bar's bottom plus the
		// thumb radius.
		touchTop = segmentTop - dragCircleRadius - dragToTextSpaceHeight;
		touchBottom = segmentTop + lineHeight + dragCircleRadius;
		// Five black circles, each 1 px smaller and more opaque than the last, stack toward the
		// centre to form a soft shadow; the solid thumb then has radius dragCircleRadius - 5.
		// lineHeight/2 uses integer division.
		shadowPaint.setColor(0x0d000000);
		canvas.drawCircle(dragX, segmentTop + lineHeight/2, dragCircleRadius, shadowPaint);
		shadowPaint.setColor(0x10000000);
		canvas.drawCircle(dragX, segmentTop + lineHeight/2, dragCircleRadius - 1, shadowPaint);
		shadowPaint.setColor(0x15000000);
		canvas.drawCircle(dragX, segmentTop + lineHeight/2, dragCircleRadius - 2, shadowPaint);
		shadowPaint.setColor(0x25000000);
		canvas.drawCircle(dragX, segmentTop + lineHeight/2, dragCircleRadius - 3, shadowPaint);
		shadowPaint.setColor(0x35000000);
		canvas.drawCircle(dragX, segmentTop + lineHeight/2, dragCircleRadius - 4, shadowPaint);
		canvas.drawCircle(dragX, segmentTop + lineHeight/2, dragCircleRadius - 5, linePaint);
		// 绘制左右端的A字符
		float leftA_textSize = AndroidUtilities.dp(12.0F);  // 左边A为12dp
		float rightA_textSize = AndroidUtilities.dp(20.0F);  // 右边A为20dp
		float horizontalPadding = AndroidUtilities.dp(8.0F);  // 水平边距
		linePaint.setTextSize(leftA_textSize);
		linePaint.setColor(textColor);
		Paint.FontMetrics fm = linePaint.getFontMetrics();
		// Subtracting half of (ascent + descent) from the bar's middle line centres the glyph on
		// that line vertically.
		float leftTextY = segmentTop + lineHeight/2 - (fm.ascent + fm.descent)/2;  // 使用较小的字体计算Y坐标
		canvas.drawText("A", getPaddingLeft() + horizontalPadding, leftTextY, linePaint);
		// 绘制右边的 "A"
		linePaint.setTextSize(rightA_textSize);
		linePaint.setColor(textColor);
		float rightTextWidth = linePaint.measureText("A");
		fm = linePaint.getFontMetrics();
		float rightTextY = segmentTop + lineHeight/2 - (fm.ascent + fm.descent)/2;
		// With centred alignment this x is the glyph's centre, so the right "A" sits half its
		// width inside the right padding.
		canvas.drawText("A", getWidth() - getPaddingRight() - rightTextWidth, rightTextY, linePaint);
	}

	/**
	 * Keeps the width from super and sets the height to 2 * thumb radius + gap + font line height
	 * + vertical padding.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidth = getMeasuredWidth();
		int measureHeight = getMeasuredHeight();
		float leftA_textSize = AndroidUtilities.dp(12.0F);
		float rightA_textSize = AndroidUtilities.dp(20.0F);
		float horizontalPadding = AndroidUtilities.dp(8.0F);
		// 测量左右 "A" 的宽度
		Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tempPaint.setTextSize(leftA_textSize);
		float leftTextWidth = tempPaint.measureText("A");
		tempPaint.setTextSize(rightA_textSize);
		float rightTextWidth = tempPaint.measureText("A");
		int dragCircleOuterHeight = dragCircleRadius * 2;
		int heightTextAndLine = dragCircleOuterHeight + dragToTextSpaceHeight;
		// The label font size must be set before its metrics are read below.
		linePaint.setTextSize(textSize);
		if (labels != null && labels.size() > 0) {
			// Only the first character is measured; an empty first label measures as empty.
			linePaint.getTextBounds(labels.get(0), 0, Math.min(1, labels.get(0).length()), textBounds);
		} else {
			linePaint.getTextBounds("", 0, 0, textBounds);
		}
		Paint.FontMetrics fm = linePaint.getFontMetrics();
		float h = fm.bottom - fm.top; 
		// Compound assignment narrows the float line height to an int.
		heightTextAndLine += h;
		int pTop = getPaddingTop();
		int pBottom = getPaddingBottom();
		textHeight = textBounds.height();
		setMeasuredDimension(measureWidth, heightTextAndLine + pTop + pBottom);
		// 计算正确的边距基准点
		// 左边距
		String leftMeasureText = "";
		if (labels != null && labels.size() > 0) {
			leftMeasureText = labels.get(0);
		}
		linePaint.getTextBounds(leftMeasureText, 0, leftMeasureText.length(), textBounds);
		float leftLabelWidth = textBounds.width();
		// Each end margin is whichever is larger, the thumb radius or half the end label's width,
		// so neither reaches the "A" area; e.g. radius 8 with a 30 px label gives 15.
		float leftBaseEdge = Math.max(dragCircleRadius, leftLabelWidth / 2f);
		// 左边的边距 = padding + A的宽度 + 间距 + 基准边距
		leftEdgeX = getPaddingLeft() + leftTextWidth + horizontalPadding + leftBaseEdge;
		// 右边距
		String rightMeasureText = "";
		if (labels != null && labels.size() > 0) {
			// Because keys are contiguous from 0, key size-1 is the last label.
			rightMeasureText = labels.get(labels.size() - 1);
		}
		linePaint.getTextBounds(rightMeasureText, 0, rightMeasureText.length(), textBounds);
		float rightLabelWidth = textBounds.width();
		float rightBaseEdge = Math.max(dragCircleRadius, rightLabelWidth / 2f);
		// 右边的边距 = 宽度 - padding - A的宽度 - 间距 - 基准边距
		rightEdgeX = measureWidth - getPaddingRight() - rightTextWidth - horizontalPadding - rightBaseEdge;
		trackWidth = rightEdgeX - leftEdgeX;
		// Each dot takes its diameter plus a lineSpace on each side. With trackWidth 300,
		// lineSpace 4, smallCircleRadius 2 and sectionCount 7, segmentWidth = (300 - 12 * 6) / 6 =
		// 38. A single section has no segment, so its width is 0.
		segmentWidth = sectionCount > 1 ? (trackWidth - (2 * lineSpace + 2 * smallCircleRadius) * (sectionCount - 1)) / (sectionCount - 1) : 0;
		// Places the thumb on the current section using the freshly computed geometry; the stride
		// is the same one setCurrentSection uses.
		dragX = leftEdgeX + currentSection * (segmentWidth + 2 * smallCircleRadius + 2 * lineSpace);
	}

	/**
	 * Finds the bar whose span, from its start up to the next dot's centre (end + lineSpace +
	 * radius), contains dragX, and fills it from its start to min(dragX, end). E.g. for a bar from
	 * 100 to 138 with lineSpace 4 and radius 2, dragX 120 fills 100..120, and dragX 142 fills the
	 * whole bar.
	 */
	private void drawSelectedSegment(float dragX, Canvas canvas) {
		for (int i = 0; i < segmentBounds.size(); i++) {
			Float segmentLeft = segmentBounds.get(i)[0];	
			Float segmentTop = segmentBounds.get(i)[1];	
			Float segmentRight = segmentBounds.get(i)[0] + segmentWidth;  
			if(dragX > segmentLeft && dragX <= (segmentRight + lineSpace + smallCircleRadius)) {
				RectF rectF = new RectF(segmentLeft, segmentTop, dragX > segmentRight ? segmentRight : dragX, segmentTop + lineHeight); 
				canvas.drawRoundRect(rectF, lineHeight / 2, lineHeight / 2, linePaint);
				break;
			}
		}
	}

	/**
	 * Requires sectionPositions from a prior draw. X values outside the track clamp to the first
	 * or last index. Inside, the first pair with left <= x <= right is chosen; the inner test is
	 * true only when x == right. So the result is the dot at or left of x, e.g. with dots at 100
	 * and 150, x 149 gives 0 and x 150 gives 1.
	 */
	private int sectionAt(float x) {
		int curSection = currentSection;
		if (x < sectionPositions.get(0)) {
			curSection = 0;
		} else if (x > (Float) sectionPositions.get(sectionPositions.size() - 1)) {
			curSection = sectionPositions.size() - 1;
		} else {
			for (int i = 0; i < sectionPositions.size() - 1; i++) {
				Float left = sectionPositions.get(i);
				Float right = sectionPositions.get(i + 1);
				if (x <= right && x >= left) {
					if (x < left || x >= right) {
						curSection = i + 1;
					} else {
						curSection = i;
					}
					break;
				}
			}
		}
		return curSection;
	}

	/**
	 * Snaps to the nearer of the two dots, with the midpoint going left; e.g. for 100 and 150, x
	 * 125 goes to 100 and x 126 goes to 150. The listener is told the target section before the
	 * animation runs. Each frame re-derives currentSection: [left, right) maps to i and anything
	 * else to i + 1, so the last frame matches the target.
	 */
	private void animateDragTo(float x, float left, float right, int i) {
		ValueAnimator animator;
		if (x <= ((right - left) / 2.0F + left)) {
			animator = ValueAnimator.ofFloat(x, left);
			currentSection = i;
		} else {
			animator = ValueAnimator.ofFloat(x, right);
			currentSection = i + 1;
		}
		if(listener != null) {
			listener.onSectionChanged(labelAt(currentSection), currentSection);
		}
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				dragX = (float) animation.getAnimatedValue();
				if (dragX >= left && dragX < right) {
					currentSection = i;
				} else {
					currentSection = i + 1;
				}
				invalidate();
			}
		});
		animator.start();
	}

	/**
	 * Each styleable index fills the field it is assigned to. sectionCount and currentSection are
	 * read without validation.
	 */
	private void initFromAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptBar);
		textSize = typedArray.getDimensionPixelSize(5, spToPx(textSize));
		textColor = typedArray.getColor(9, textColor);
		backgroundLineColor = typedArray.getColor(0, backgroundLineColor);
		coverLineColor = typedArray.getColor(1, coverLineColor);
		dragCircleColor = typedArray.getColor(2, dragCircleColor);
		lineSpace = typedArray.getDimensionPixelSize(7, dpToPx(lineSpace));
		dragCircleRadius = typedArray.getDimensionPixelSize(4, dpToPx(dragCircleRadius));
		smallCircleRadius = typedArray.getDimensionPixelSize(8, dpToPx(smallCircleRadius));
		lineHeight = typedArray.getDimensionPixelSize(6, dpToPx(lineHeight));
		dragToTextSpaceHeight = typedArray.getDimensionPixelSize(3, dpToPx(dragToTextSpaceHeight));
		sectionCount = typedArray.getInteger(10, sectionCount);
		currentSection = typedArray.getInteger(11, currentSection);

		typedArray.recycle();

		linePaint = new Paint();
		linePaint.setAntiAlias(true); 
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		// Centred alignment is what lets onDraw pass a dot's x straight to drawText.
		linePaint.setTextAlign(Paint.Align.CENTER);
		textBounds = new Rect(); 

		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setStrokeCap(Paint.Cap.ROUND);
		shadowPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Wraps the superclass state and currentSection, under "progress", in one Bundle.
	 */
	@Override
	@Nullable
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("save_instance", super.onSaveInstanceState());
		bundle.putInt("progress", currentSection);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			currentSection = bundle.getInt("progress");
			Parcelable parcelable = bundle.getParcelable("save_instance");
			super.onRestoreInstanceState(parcelable);
			// Recomputes dragX from the current layout fields and notifies the listener; a later
			// onMeasure also rebuilds dragX from currentSection.
			setCurrentSection(currentSection);
			return;
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A down event outside the touch band goes to View's default handling, so only
				// presses near the track start a drag.
				if (touchTop < 0f || event.getY() < touchTop || event.getY() > touchBottom) {
					return super.onTouchEvent(event);
				}
				// Stops a scrolling parent from taking over the gesture while dragging.
				getParent().requestDisallowInterceptTouchEvent(true);
				moveDragTo(event);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				float x = event.getX();
				// A cancel reporting x == 0 keeps the thumb's current position.
				if(event.getActionMasked() == MotionEvent.ACTION_CANCEL && x == 0) {
					x = dragX;
				}
				// Releases beyond either end jump straight to that end dot with no animation.
				if (x < sectionPositions.get(0)) {  
					dragX = sectionPositions.get(0);
					currentSection = 0;
					invalidate();
					if(listener != null) {
						listener.onSectionChanged(labelAt(currentSection), currentSection);
					}
					break;
				} else if (x > (Float) sectionPositions.get(sectionPositions.size() - 1)) {
					dragX = (Float) sectionPositions.get(sectionPositions.size() - 1);	
					currentSection = sectionPositions.size() - 1;
					invalidate();
					if(listener != null) {
						listener.onSectionChanged(labelAt(currentSection), currentSection);
					}
					break; 
				}
				// Otherwise the release snaps, with an animation, to a dot of the first pair that
				// contains it.
				for(int i = 0; i < sectionPositions.size() - 1; i++) {
					Float left = sectionPositions.get(i);
					Float right = sectionPositions.get(i + 1);
					if(x <= right && x >= left) {
						animateDragTo(x, left, right, i);
						break;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				moveDragTo(event);
				break;
			default:
				break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Sets currentSection to the floored section from sectionAt and moves the thumb with the
	 * finger, clamped to the end dots; the listener is not called during a move.
	 */
	private void moveDragTo(MotionEvent event) {
		currentSection = sectionAt(event.getX());
		float x = event.getX();
		if (x < sectionPositions.get(0)) {  
			dragX = sectionPositions.get(0);	
		} else if (x > (Float) sectionPositions.get(sectionPositions.size() - 1)) {
			dragX = (Float) sectionPositions.get(sectionPositions.size() - 1);
		} else {
			dragX = x;
		}
		invalidate();
	}

	/**
	 * Returns "" for indices at or past labels.size().
	 */
	private String labelAt(int i) {
		if(labels != null && i < labels.size()) {
			return labels.get(i);
		}
		return "";
	}

	public interface OnSectionChangeListener {
		/**
		 * Receives the selected label text and its zero-based index.
		 */
		void onSectionChanged(String section, int position);
	}

	public int getLineSpace() {
		return lineSpace;
	}

	public int getSmallCircleRadius() {
		return smallCircleRadius;
	}

	public int getSectionCount() {
		return sectionCount;
	}

	public int getCurrentSection() {
		return currentSection;
	}

	/**
	 * Returns the same array the view draws from, so edits made through it change the labels that
	 * are shown.
	 */
	public SparseArray<String> getLabels() {
		return labels;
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

	public void setDragToTextSpaceHeight(int dragToTextSpaceHeight) {
		if (dragToTextSpaceHeight != this.dragToTextSpaceHeight) {
			this.dragToTextSpaceHeight = dragToTextSpaceHeight;
			invalidate();
		}
	}
}
