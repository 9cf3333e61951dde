/*
 * Settings-style row with a title, a one-line subtitle beneath it and an optional icon at the
 * leading edge, all mirrored for right-to-left locales. By default the row is exactly 64dp high
 * and the subtitle sits at a fixed offset. After setMultiline(true) the title may wrap, onMeasure
 * grows the row to fit both texts, and onLayout moves the subtitle below the wrapped title. The
 * multiline flag is the state shared by all three of these methods.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

public class TitleSubtitleCell extends FrameLayout {

	private TextView titleView;
	private TextView subtitleView;
	private ImageView iconView;
	private boolean multiline;

	public TitleSubtitleCell(Context context) {
		super(context);

		titleView = new TextView(context);
		titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
		// The 71dp leading margin leaves a column for the icon, and in RTL the 16 and 71 margins
		// swap sides.
		addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), LocaleController.isRTL ? 16 : 71, 10, LocaleController.isRTL ? 71 : 16, 0));

		subtitleView = new TextView(context);
		subtitleView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		subtitleView.setLines(1);
		subtitleView.setMaxLines(1);
		subtitleView.setSingleLine(true);
		subtitleView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
		// The subtitle sits a fixed 35dp from the top, which matches a one-line title; in
		// multiline mode onLayout repositions it.
		addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), LocaleController.isRTL ? 16 : 71, 35, LocaleController.isRTL ? 71 : 16, 0));

		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		// MULTIPLY tints the icon with the gray icon colour.
		iconView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("windowBackgroundWhiteGrayIcon"), PorterDuff.Mode.MULTIPLY));
		addView(iconView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 16, 11, LocaleController.isRTL ? 16 : 0, 0));
	}

	public void setMultiline(boolean value) {
		multiline = value;
		if (multiline) {
			titleView.setSingleLine(false);
		} else {
			titleView.setLines(1);
			titleView.setMaxLines(1);
			titleView.setSingleLine(true);
		}
	}

	public void setTextAndValue(String text, String value) {
		titleView.setText(text);
		subtitleView.setText(value);
		// The icon only hides, and the text margins are fixed, so the text does not shift between
		// rows with and without an icon.
		iconView.setVisibility(INVISIBLE);
	}

	public void setTextAndValueAndIcon(String text, String value, int resId, int top) {
		titleView.setText(text);
		subtitleView.setText(value);
		iconView.setVisibility(VISIBLE);
		iconView.setImageResource(resId);
		// A top of 0 centres the icon vertically, and any other value pins it that many dp from
		// the top; for example, 20 places it 20dp down instead of the constructor's 11dp.
		if (top == 0) {
			iconView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 16, 0, LocaleController.isRTL ? 16 : 0, 0));
		} else {
			iconView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 16, top, LocaleController.isRTL ? 16 : 0, 0));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (multiline) {
			// The subtitle's top is the title height plus 13dp; for example, a title 50px tall on
			// a 2x screen (13dp = 26px) puts the subtitle at y = 76.
			int h = titleView.getMeasuredHeight() + AndroidUtilities.dp(13);
			subtitleView.layout(subtitleView.getLeft(), h, subtitleView.getRight(), h + subtitleView.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!multiline) {
			// In single-line mode both dimensions are forced EXACTLY: the width comes from the
			// parent and the height is 64dp.
			super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
		} else {
			measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, 0);
			measureChildWithMargins(subtitleView, widthMeasureSpec, 0, heightMeasureSpec, 0);
			measureChildWithMargins(iconView, widthMeasureSpec, 0, heightMeasureSpec, 0);
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = AndroidUtilities.dp(64);
			// The height is at least 64dp and otherwise the title plus the subtitle plus 20dp; the
			// icon is measured but does not count toward the height.
			height = Math.max(height, titleView.getMeasuredHeight() + subtitleView.getMeasuredHeight() + AndroidUtilities.dp(20));
			setMeasuredDimension(width, height);
		}
	}
}
