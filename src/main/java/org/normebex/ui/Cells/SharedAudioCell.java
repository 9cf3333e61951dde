/*
 * setMessage stores the divider flag, shows or hides the check box, fills the title and the date,
 * then redraws. onMeasure reads the flag to make the row 56dp tall, plus one pixel for the
 * divider. onDraw draws the line in that pixel, starting 56dp in, level with the texts.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/**
 * A row of an audio message in a list: its title (the caption, else the file's type) and its date,
 * with a check box shown in select mode and a divider below unless it is a group's last row.
 */
public class SharedAudioCell extends FrameLayout {

    private final CheckBox checkBox;
    private final TextView titleView;
    private final TextView dateView;
    private boolean needDivider;

    public SharedAudioCell(Context context, int viewType, int account, boolean embedded) {
        super(context);
        // Switches on drawing for the divider; FrameLayout would otherwise skip onDraw.
        setWillNotDraw(false);
        checkBox = new CheckBox(context);
        // The box starts out not clickable, so taps fall through to the row until
        // setCheckClickListener gives it a listener.
        checkBox.setClickable(false);
        addView(checkBox, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 0, 0));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 56, 8, 16, 0));
        dateView = new TextView(context);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        dateView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        addView(dateView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 56, 32, 16, 0));
    }

    public void setMessage(boolean selectMode, MessageObject message, boolean divider) {
        needDivider = divider;
        checkBox.setVisibility(selectMode ? VISIBLE : GONE);
        CharSequence caption = message.messageOwner.message;
        // The title is the caption when it is non-empty, else the document's mime_type, else an
        // empty string. For example, an empty caption on an audio/mpeg document shows
        // "audio/mpeg".
        titleView.setText(!TextUtils.isEmpty(caption) ? caption : message.getDocument() != null ? message.getDocument().mime_type : "");
        // The message date is in seconds; the long multiply turns it into milliseconds without int
        // overflow.
        dateView.setText(LocaleController.getInstance().formatterDay.format(message.messageOwner.date * 1000L));
        invalidate();
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked);
    }

    public void setCheckClickListener(View.OnClickListener listener) {
        // A null listener makes the box not clickable again, so taps go back to the row.
        checkBox.setClickable(listener != null);
        checkBox.setOnClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The extra pixel is where onDraw puts the divider.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(56), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
