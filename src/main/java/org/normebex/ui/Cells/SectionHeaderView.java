/*
 * Draws a full-width section header that shows one title line in a medium typeface over a shadow
 * drawable, which is stretched to the view's whole size on every draw. Colors come from the theme
 * when the view is built, and the text alignment follows the locale's right-to-left setting.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class SectionHeaderView extends FrameLayout {

    private TextView titleView;
    /**
     * Tinted once in the constructor by multiplying it with the theme's section shadow color, so
     * onDraw only has to size and paint it.
     */
    private Drawable shadow;

    public SectionHeaderView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(1), AndroidUtilities.dp(7), AndroidUtilities.dp(1));
        // A FrameLayout skips onDraw by default, so without this the shadow would never be
        // painted.
        setWillNotDraw(false);

        shadow = getResources().getDrawable(R.drawable.shadowdown);
        shadow.setColorFilter(new PorterDuffColorFilter(Theme.getColor("groupcreate_sectionShadow"), PorterDuff.Mode.MULTIPLY));

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setTextColor(Theme.getColor("groupcreate_sectionText"));
        titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The same start-side gravity is set on the frame and on the text, so the title stays on
        // the reading side in RTL locales; the insets are 4 on the left and 16 on the right.
        addView(titleView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 4, 0, 16, 0));
    }

    public void setTitle(String text){
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are reset on each draw so the shadow follows size changes; the title child is
        // drawn after onDraw, so it sits on top of the shadow.
        shadow.setBounds(0, 0, getWidth(), getHeight());
        shadow.draw(canvas);
    }
}
