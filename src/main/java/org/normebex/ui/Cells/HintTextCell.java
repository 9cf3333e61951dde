/*
 * Shows one line of hint text in a cell that fills the parent's width at a fixed 46.5dp height, on
 * a themed background, with an optional divider along the bottom edge. The TextView is built once
 * and changed through the getter and setters, and setShowDivider repaints the cell so onDraw picks
 * up the new flag.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

public class HintTextCell extends FrameLayout {

	private TextView textView;
	private boolean showDivider = true;

	public HintTextCell(Context context) {
		super(context);

		textView = new TextView(getContext());
		// The size is in dp and ignores the user's font
		// scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		textView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
		// Horizontal alignment follows the locale direction, right-aligned in RTL, while the text
		// stays vertically centred.
		textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, 16, 20, 0, 0));

		setBackgroundColor(Theme.getColor("background_global"));
	}

	public void reset() {
	}

	public TextView getTextView() {
		return textView;
	}

	public void setShowDivider(boolean value) {
		showDivider = value;
		// invalidate() is needed because the divider is painted in onDraw, not by a child view.
		invalidate();
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setTextSize(int size) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (showDivider) {
			// Theme.dividerPaint is a static paint that other code can also use, so its colour and
			// stroke width are set again on every draw rather than relying on what the last user
			// left.
			Theme.dividerPaint.setColor(Theme.getColor("key_global_divider"));
			Theme.dividerPaint.setStrokeWidth(AndroidUtilities.dp(1));
			// The line runs between the horizontal paddings at y = height - 1, the last pixel row,
			// so it is drawn inside the fixed height instead of adding to it.
			canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Full available width, fixed height of 46.5dp
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(46.5f), MeasureSpec.EXACTLY));
	}
}
