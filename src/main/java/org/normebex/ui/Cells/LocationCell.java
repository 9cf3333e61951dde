/*
 * A fixed-height list row that shows a venue's icon, title and address, plus a "Send" button that
 * appears only while the row is selected. The constructor builds a horizontal row: a
 * circular-backed 37dp icon, a weighted column holding the title and the address, and the action
 * button at the end. The setLocation methods fill the row from a TLRPC.Venue, with either a
 * resource or a URL icon, and choose whether a bottom divider is drawn. setSelected toggles the
 * highlight and the button. dispatchTouchEvent keeps the parent from taking the gesture while the
 * button is shown.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class LocationCell extends FrameLayout {

    private BackupImageView iconView;
    private TextView titleView;
    private TextView addressView;
    private TextView actionButton;

    /**
     * When true, onMeasure adds one pixel of height and onDraw paints the divider into it.
     */
    private boolean drawDivider;

    public LocationCell(Context context) {
        super(context);

        LinearLayout frameLayout = new LinearLayout(context);
        frameLayout.setPadding(AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14), 0);
        frameLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Uses the same theme color for both states, so the icon's circle looks the same whether
        // pressed or not.
        Drawable cicon = Theme.createSelectorDrawable(AndroidUtilities.dp(40), Theme.getColor("key_loaction_cell_icon_bg"), Theme.getColor("key_loaction_cell_icon_bg"));

        iconView = new BackupImageView(context);

        iconView.setBackground(cicon);
        // A 25dp image inside a 37dp slot leaves a margin of the circular background around the
        // default icon.
        iconView.setSize(AndroidUtilities.dp(25), AndroidUtilities.dp(25));
        iconView.getImageReceiver().setColorFilter(new PorterDuffColorFilter(Theme.getColor("windowBackgroundWhiteGrayText3"), PorterDuff.Mode.MULTIPLY));
        frameLayout.addView(iconView, LayoutHelper.createLinearGravity(37, 37, Gravity.CENTER_VERTICAL));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 with zero width lets the text column take all space left between the icon and
        // the action button, so long titles ellipsize instead of pushing the button off-row.
        frameLayout.addView(linearLayout, LayoutHelper.createLinearWeighted(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 10, 0, 10, 0));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        linearLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        addressView = new TextView(context);
        addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addressView.setMaxLines(1);
        addressView.setEllipsize(TextUtils.TruncateAt.END);
        addressView.setSingleLine(true);
        addressView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText3"));
        addressView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        // The TextView returned here becomes the action button; it is styled below and added at
        // the end of the row.
        actionButton =LayoutUtils.addTextView(linearLayout, addressView, LayoutHelper.createLinearWithMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 5, 0, 0), context);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DrawableUtils.applyColorAndGetRadius("key_global_light_color", drawable, 15f));
        actionButton.setBackground(drawable);
        actionButton.setTextColor(Theme.getColor("key_white_black_text_color"));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        actionButton.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        // Starts hidden; only setSelected(true) shows it.
        actionButton.setVisibility(GONE);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setMaxLines(1);
        actionButton.setText(LocaleController.getString("Send", R.string.Send));


        frameLayout.addView(actionButton, LayoutHelper.createLinearGravity(LayoutHelper.WRAP_CONTENT, 30, Gravity.CENTER_VERTICAL));
    }

    public void setLocation(TLRPC.Venue location, int icon, boolean divider) {
        drawDivider = divider;
        titleView.setText(location.title);
        addressView.setText(location.address);
        // Switches to a full 37dp image with no circle background and no tint, so a resource icon
        // is shown with its own colors.
        iconView.setSize(AndroidUtilities.dp(37), AndroidUtilities.dp(37));
        iconView.setBackground(null);
        iconView.getImageReceiver().setColorFilter(null);
        iconView.setImageResource(icon);
        // onDraw is only called when a divider is needed.
        setWillNotDraw(!divider);
    }

    public void setLocationWithUrl(TLRPC.Venue location, String icon, boolean divider) {
        drawDivider = divider;
        titleView.setText(location.title);
        addressView.setText(location.address);
        // Unlike setLocation, this keeps the current size, background and color filter; a reused
        // cell therefore keeps whatever setLocation or the constructor last applied.
        iconView.setImage(icon, null, null);
        setWillNotDraw(!divider);
    }

    public void setActionListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the Send button is visible, the parent is told not to intercept this gesture, so a
        // scrolling container cannot steal a tap on the button.
        if(actionButton.getVisibility()== View.VISIBLE)
            getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // Drawn along the last pixel row from 72dp to the right edge, so it starts past the
            // icon column.
            canvas.drawLine(AndroidUtilities.dp(72), getHeight() - 1, getWidth(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 58dp plus one pixel when a divider is shown; for example, at density
        // 2 that is 116 + 1 = 117px, and the divider sits at y = 116.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58) + (drawDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setBackgroundColor(Theme.getColor("key_location_send_item_bg_color"));
            actionButton.setVisibility(VISIBLE);
        } else {
            // Color 0 is fully transparent, which removes the selection highlight.
            setBackgroundColor(0);
            actionButton.setVisibility(GONE);
        }
    }
}
