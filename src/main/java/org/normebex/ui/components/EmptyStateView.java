/*
 * Stacks an image, a title and a text in a centered vertical column, with a spinner centered over
 * the same frame. showLoading swaps the column out for the spinner, and hideLoading or showEmpty
 * swap it back; show and hide set the whole view's visibility. Title and text are hidden whenever
 * they are null or empty, so a missing one takes no space in the column.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.normebex.ui.ActionBar.Theme;

/** What a list shows while it has nothing: a spinner while loading, else a title and a text. */
public class EmptyStateView extends FrameLayout {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView textView;
    private final ProgressBar progressBar;
    private final LinearLayout emptyLayout;
    /**
     * Checked only by showLoading; hideLoading and showEmpty still work while it is false.
     */
    private boolean loadingAllowed = true;

    public EmptyStateView(Context context) {
        super(context);
        emptyLayout = new LinearLayout(context);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        imageView.setVisibility(GONE);
        emptyLayout.addView(imageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        // Both text lines start hidden and become visible only once setTitle or setText gives them
        // non-empty text.
        titleView = newText(context, 17, Theme.getColor("windowBackgroundWhiteBlackText"));
        emptyLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 12, 0, 0));
        textView = newText(context, 14, Theme.getColor("windowBackgroundWhiteGrayText"));
        emptyLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 24, 6, 24, 0));
        addView(emptyLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        // Added after the column, so it is drawn on top of it; it starts hidden.
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, LayoutHelper.createFrame(36, 36, Gravity.CENTER));
    }

    private static TextView newText(Context context, int sizeDp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // For example, setTitle("") hides the title and removes it from the column's layout, since
        // GONE takes no space.
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        textView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setSubtitle(CharSequence text) {
        setText(text);
    }

    public void setTextCentered(boolean centered) {
        // When not centered, the text is aligned left rather than to the start, so the side stays
        // the same in right-to-left layouts.
        textView.setGravity(centered ? Gravity.CENTER : Gravity.LEFT);
    }

    public void hideImage() {
        imageView.setVisibility(GONE);
    }

    public void setLoadingAllowed(boolean value) {
        loadingAllowed = value;
    }

    /** The spinner, when loading is allowed, in place of the texts. */
    public void showLoading() {
        if (!loadingAllowed) {
            return;
        }
        setVisibility(VISIBLE);
        emptyLayout.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showProgress() {
        showLoading();
    }

    /**
     * Leaves the view's own visibility alone, so a hidden view stays hidden; showEmpty also makes
     * it visible.
     */
    public void hideLoading() {
        progressBar.setVisibility(GONE);
        emptyLayout.setVisibility(VISIBLE);
    }

    /** The texts, without the spinner. */
    public void showEmpty() {
        setVisibility(VISIBLE);
        hideLoading();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** The form a layout file inflates. */
    public EmptyStateView(Context context, android.util.AttributeSet attrs) {
        this(context);
        // Only android:id is read from the attributes; recycle returns the TypedArray to the
        // system's pool, and it must not be used after that.
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.id});
        setId(a.getResourceId(0, NO_ID));
        a.recycle();
    }
}
