/*
 * Draws a section header 32dp tall on the graySection background, with a title at the left. The
 * two-argument setText adds a second, right-aligned text view the first time it is called and
 * reuses it after that. The one-argument form changes only the title.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** A grey section header with its title. */
public class GraySectionCell extends FrameLayout {

    private final TextView textView;

    public GraySectionCell(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor("graySection"));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor("key_graySectionText"));
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 16, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at 32dp, whatever the parent allows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** The section's title at the start and its right text (a count) at the end. */
    public void setText(CharSequence left, CharSequence right) {
        // Created lazily, so a header that never shows a right text keeps a single child.
        if (rightTextView == null) {
            rightTextView = new TextView(getContext());
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            rightTextView.setTextColor(Theme.getColor("key_graySectionText"));
            rightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Both views fill the row with 16dp margins, and the gravity of each one's text is
            // what keeps the two apart.
            addView(rightTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP, 16, 0, 16, 0));
        }
        textView.setText(left);
        rightTextView.setText(right);
    }

    private TextView rightTextView;

    public TextView getTextView() {
        return textView;
    }
}
