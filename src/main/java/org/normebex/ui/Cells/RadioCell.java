/*
 * A list row with a selection mark at the start, a one-line title and an optional multi-line
 * subtitle below it, mirrored for RTL. The mark is a RadioButton by default. setType(TYPE_NONE)
 * swaps it for a check icon, and setChecked sends the state to whichever of the two is visible.
 * setData fills the texts and sets the state without animation. showDivider enables a line drawn
 * in onDraw, and the height grows with the content.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.RadioButton;

import x260ky.m720gs.a2m0t.wz00h.R;

public class RadioCell extends FrameLayout {

    private RadioButton radioButton;
    private ImageView checkIcon;
    private TextView titleView;
    private TextView subtitleView;
    private boolean drawDivider;

    public static final int TYPE_NONE = 0;

    public RadioCell(Context context) {
        super(context);

        radioButton = new RadioButton(context);
        radioButton.setSize(AndroidUtilities.dp(20));
        radioButton.setColors(org.normebex.ui.ActionBar.Theme.getColor("radioBackground"), org.normebex.ui.ActionBar.Theme.getColor("radioBackgroundChecked"));
        // The button is 22dp square, 18 from the start edge and 10 from the top; the title and
        // subtitle start at 51 to clear it.
        addView(radioButton, LayoutHelper.createFrame(22, 22, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 18, 10, LocaleController.isRTL ? 18 : 0, 0));

        checkIcon = new ImageView(context);
        checkIcon.setVisibility(GONE);
        // Hidden until setType(TYPE_NONE); unlike the top-aligned radio button, it is vertically
        // centered.
        addView(checkIcon, LayoutHelper.createFrame(22, 22, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 18, 0, LocaleController.isRTL ? 18 : 0, 0));

        titleView = new TextView(context);
        titleView.setTextColor(org.normebex.ui.ActionBar.Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 17 : 51, 10, LocaleController.isRTL ? 51 : 17, 0));

        subtitleView = new TextView(context);
        subtitleView.setTextColor(org.normebex.ui.ActionBar.Theme.getColor("windowBackgroundWhiteGrayText2"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        // Starts at zero lines so an empty subtitle takes no height; setData raises the maximum
        // when there is text.
        subtitleView.setLines(0);
        subtitleView.setMaxLines(0);
        subtitleView.setSingleLine(false);
        // Because the height comes from content, this 12dp of bottom padding is the space left
        // below the subtitle.
        subtitleView.setPadding(0, 0, 0, AndroidUtilities.dp(12));
        addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 17 : 51, 35, LocaleController.isRTL ? 51 : 17, 0));
    }

    /**
     * The radio button takes priority when visible. Otherwise the check icon shows a tinted
     * ic_done for true and no image for false. If neither is visible, nothing changes. mutate()
     * gives this drawable its own state.
     */
    public void setChecked(boolean value, boolean animated){
        if(radioButton.getVisibility() == VISIBLE)
            radioButton.setChecked(value, animated);
        else if(checkIcon.getVisibility() == VISIBLE) {
            if(value) {
                Drawable drawable = Theme.getTintedDrawable(getContext(), R.drawable.ic_done,
                        org.normebex.ui.ActionBar.Theme.getColor(Theme.key_checkIcon)).mutate();
                checkIcon.setImageDrawable(drawable);
            }else
                checkIcon.setImageDrawable(null);
        }
    }

    public void showDivider(){
        drawDivider = true;
    }

    public void setData(String title, String body, boolean value){
        titleView.setText(title);
        subtitleView.setText(body);
        // For example, a null or "" body gives a maximum of 0 lines and so no height, while any
        // text gives unlimited lines.
        subtitleView.setMaxLines(TextUtils.isEmpty(body) ? 0 : Integer.MAX_VALUE);
        setChecked(value, false);
    }

    // Replaces the radio button with a check mark icon and centers the title
    public void setType(int type){
        // Only TYPE_NONE has an effect. The title gets a 49dp band with no top margin, and its
        // CENTER_VERTICAL gravity centers the text in it, level with the centered check icon.
        if(type == TYPE_NONE){
            radioButton.setVisibility(GONE);
            checkIcon.setVisibility(VISIBLE);
            LayoutParams params = (LayoutParams) titleView.getLayoutParams();
            params.height = AndroidUtilities.dp(49);
            params.topMargin = 0;
        }
    }

    public void setSubtitleVisible(boolean vis){
        if(subtitleView != null)
            subtitleView.setVisibility(vis ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if(drawDivider){
            // The line starts at 51dp, where the title starts, and runs to the right edge at the
            // bottom of the cell.
            canvas.drawLine(AndroidUtilities.dp(51), getHeight() - 1, getWidth(), getHeight(), Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The height spec is UNSPECIFIED (mode 0), so the cell takes its children's full height,
        // such as the title plus every subtitle line and padding, while the width is fixed to the
        // offered size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, 0));
    }
}
