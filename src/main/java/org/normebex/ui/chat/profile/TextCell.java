/*
 * Builds a fixed-height action row: the text fills the row from leftPadding, and a 24dp icon sits
 * 20dp from the start. setTextAndIcon sets the content and whether there is a divider. onMeasure
 * turns the dp height into an exact size, adding a pixel for the divider that onDraw draws at the
 * same leftPadding inset as the text.
 */
package org.normebex.ui.chat.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** A row of the group screens: an icon and a text in the accent colour, as an action ("Add exception"). */
public class TextCell extends FrameLayout {

    private final TextView textView;
    private final ImageView imageView;
    private final int leftPadding;
    private boolean needDivider;
    private int height = 48;

    /** leftPadding is the text's start in dp; offset, dialog and small are kept for the callers' forms. */
    public TextCell(Context context, int leftPadding, int offset, boolean dialog, boolean small) {
        super(context);
        // Zero or a negative value falls back to 64dp, which also becomes where the divider
        // starts.
        this.leftPadding = leftPadding > 0 ? leftPadding : 64;
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, small ? 15 : 16);
        textView.setTextColor(Theme.getColor(dialog ? "dialogTextBlue" : "windowBackgroundWhiteBlueText"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The text spans the row's full height and is centred by its gravity. The 20dp end margin
        // keeps it off the edge.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.START | Gravity.TOP, this.leftPadding, 0, 20, 0));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon always takes the window accent colour, even when dialog picks the dialog colour
        // for the text.
        imageView.setColorFilter(Theme.getColor("windowBackgroundWhiteBlueText"));
        addView(imageView, LayoutHelper.createFrame(24, 24, Gravity.START | Gravity.CENTER_VERTICAL, 20, 0, 0, 0));
        // Needed so FrameLayout calls onDraw and the divider can show.
        setWillNotDraw(false);
    }

    /** The row's height in dp. */
    public void setHeight(int heightDp) {
        height = heightDp;
        // Only a new layout is requested; onMeasure applies the height.
        requestLayout();
    }

    public void setTextAndIcon(String text, int resId, boolean divider) {
        textView.setText(text);
        imageView.setImageResource(resId);
        needDivider = divider;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is in dp. Example: the default 48 becomes dp(48), plus 1 pixel with a
        // divider, and the parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(height) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn on the extra bottom pixel that onMeasure adds, starting at the text's inset.
            canvas.drawLine(AndroidUtilities.dp(leftPadding), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
