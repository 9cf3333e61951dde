/*
 * Draws a search bar: a rounded fill inside 7 dp padding, an optional hairline divider at the
 * bottom edge, and a centered row holding a tinted search icon and hint text. Fill color, corner
 * radius and divider each have a setter that stores the value and requests a redraw.
 * measureFieldWidth reports the text's measured width plus a fixed extra.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

public class SearchFieldView extends FrameLayout {

    private TextView searchField;

    public SearchFieldView(Context context) {
        super(context);
        // A FrameLayout with no background skips onDraw unless this flag is cleared, and the fill
        // and divider are drawn there.
        setWillNotDraw(false);
        setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(7), AndroidUtilities.dp(7), AndroidUtilities.dp(7));
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        addView(layout);

        ImageView searchIcon = new ImageView(context);
        // The 7 dp margin goes on the left in left-to-right layouts and on the right otherwise.
        searchIcon.setLayoutParams(LayoutHelper.createFrameMargins(12, 12, Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 7, 0, LocaleController.isRTL ? 7 : 0, 0));
        Drawable searchDrawable = Theme.searchIconDrawable;
        // The filter is set on the drawable held in the static Theme field, not on a copy made
        // here.
        searchDrawable.setColorFilter(Theme.getColor("key_search_view_hint_text_color"), PorterDuff.Mode.MULTIPLY);
        searchIcon.setImageDrawable(searchDrawable);
        layout.addView(searchIcon);

        searchField = new TextView(context);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        searchField.setHintTextColor(Theme.getColor("key_search_view_hint_text_color"));
        searchField.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        searchField.setPadding(AndroidUtilities.dp(3), 0, AndroidUtilities.dp(3), 0);
        layout.addView(searchField);

        backgroundPaint = new Paint();
        dividerPaint = new Paint();
    }

    public float measureFieldWidth() {
        // Adds dp(36) to the text's measured width: at density 2, a 100 px text gives 172; before
        // the first measure the text width is 0.
        int paddingPx = AndroidUtilities.dp(18 + 2 * 9);
        return searchField.getMeasuredWidth() + paddingPx;
    }

    public void setFillColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setDivider(boolean visible, int color) {
        hasDivider = visible;
        dividerColor = color;
        invalidate();
    }

    public void setHint(String text) {
        searchField.setHint(text);
    }

    /**
     * These initializers run right after super() and before the constructor body, so the theme
     * colors are read at construction and the paints created there are kept.
     */
    private int backgroundColor = Theme.getColor("key_contacts_fragment_section_bg");
    private int dividerColor = Theme.getColor("key_global_divider");
    private int cornerRadius = AndroidUtilities.dp(7);
    private Paint backgroundPaint, dividerPaint;
    private boolean hasDivider = true;

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundPaint.setColor(backgroundColor);
        RectF rc = new RectF(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        canvas.drawRoundRect(rc, cornerRadius, cornerRadius, backgroundPaint);
        if (hasDivider) {
            dividerPaint.setColor(dividerColor);
            // The default stroke width of 0 draws a one-pixel hairline across the full width,
            // ignoring padding; at density 2, dp(1)/2 is 1, so the line sits 1 px above the
            // bottom.
            canvas.drawLine(0, getMeasuredHeight() - AndroidUtilities.dp(1)/2, getMeasuredWidth(), getMeasuredHeight() - AndroidUtilities.dp(1)/2, dividerPaint);
        }
        // Children draw after onDraw, so the icon and text sit on top of the fill.
        super.onDraw(canvas);
    }
}
