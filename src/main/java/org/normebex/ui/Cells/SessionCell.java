/*
 * Shows one Authorization as four single-line, end-ellipsized texts. The name is the device model,
 * the top-right text is Online or the last-active date and time, the third text joins the app name
 * and platform, and the last is the ip. setSession stores needDivider, which both onMeasure and
 * onDraw read. The row is a fixed 90dp tall, plus one pixel when there is a divider, and the
 * divider is drawn in that extra pixel.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import java.text.DateFormat;
import java.util.Date;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A signed-in device: its model and app, when it was last active (or "online" for this one), and
 * where from.
 */
public class SessionCell extends FrameLayout {

    private final TextView nameTextView;
    private final TextView onlineTextView;
    private final TextView detailTextView;
    private final TextView detailExTextView;
    private boolean needDivider;

    public SessionCell(Context context) {
        super(context);
        nameTextView = text(context, 16, "windowBackgroundWhiteBlackText");
        // The 110dp end margin leaves the top-right corner free for the online text.
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 10, 110, 0));
        onlineTextView = text(context, 14, "windowBackgroundWhiteGrayText3");
        addView(onlineTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP, 16, 12, 16, 0));
        detailTextView = text(context, 14, "windowBackgroundWhiteBlackText");
        addView(detailTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 36, 16, 0));
        detailExTextView = text(context, 14, "windowBackgroundWhiteGrayText3");
        addView(detailExTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 59, 16, 0));
    }

    /**
     * Builds the single-line texts that share the same ellipsizing, each with its own size and
     * colour key.
     */
    private static TextView text(Context context, int size, String colorKey) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setTextColor(Theme.getColor(colorKey));
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are forced to EXACTLY. The width is whatever the parent offers, and the
        // height ignores the parent: at density 3, dp(90) is 270px, or 271px with a divider.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(90) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /** Shows the session; divider draws a line under it when another follows. */
    public void setSession(TLRPC.Authorization session, boolean divider) {
        // These are set before the null check, so a null session still updates height and divider.
        // setWillNotDraw(!divider) skips onDraw entirely when there is no line to draw.
        needDivider = divider;
        setWillNotDraw(!divider);
        // With no session the texts keep whatever they held before.
        if (session == null) {
            return;
        }
        nameTextView.setText(session.device_model == null ? "" : session.device_model);
        // When bit 1 of flags is set, the row shows Online in the value colour; otherwise it shows
        // when the session was last active.
        if ((session.flags & 1) != 0) {
            onlineTextView.setText(LocaleController.getString("Online", R.string.Online));
            // Both branches set the colour, because a reused cell may still carry the other
            // branch's colour.
            onlineTextView.setTextColor(Theme.getColor("windowBackgroundWhiteValueText"));
        } else {
            // date_active is in seconds. Multiplying by 1000L does the sum in long: 1700000000 *
            // 1000 would overflow int.
            onlineTextView.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(session.date_active * 1000L)));
            onlineTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText3"));
        }
        // App name and platform are joined with ", " only when both exist. Both give "A, P", only
        // the platform gives "P", and neither gives an empty text.
        StringBuilder app = new StringBuilder();
        if (session.app_name != null) {
            app.append(session.app_name);
        }
        if (session.platform != null) {
            app.append(app.length() > 0 ? ", " : "").append(session.platform);
        }
        detailTextView.setText(app);
        detailExTextView.setText(session.ip == null ? "" : session.ip);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line starts 16dp in and runs along the last pixel row, the extra pixel onMeasure
            // added.
            canvas.drawLine(AndroidUtilities.dp(16), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
