/*
 * A full-area overlay that is clickable, so it takes taps and keeps them from the views below
 * while it is shown. The style picks its content: style 0 is a 40dp centred spinner built from a
 * LoadingDrawable, and style 1 is an EmptyFolderView. Visibility can be switched directly or
 * posted to the UI thread with the OnUiThread methods, which makes them callable from other
 * threads.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.components.EmptyFolderView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.view.refresh.layout.internal.LoadingDrawable;

public class LoadingView extends FrameLayout {

    /**
     * The drawable of the most recent style-0 spinner; the spinner's attach and detach hooks read
     * this field.
     */
    private LoadingDrawable loadingDrawable;

    public LoadingView(@NonNull Context context) {
        super(context);
        initStyle(0);
    }

    public LoadingView(@NonNull Context context, int style) {
        super(context);
        initStyle(style);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyle(0);
    }

    private void initStyle(int style) {
        setClickable(true);

        setStyle(style);
    }

    private void hideView() {
        setVisibility(GONE);
    }

    private void showView() {
        setVisibility(VISIBLE);

    }

    public void hideOnUiThread() {
        AndroidUtilities.runOnUIThread(() -> hideView());
    }

    /**
     * Each call adds another child and does not remove earlier ones. Styles other than 0 and 1 add
     * nothing.
     */
    public void setStyle(int style) {
        switch (style) {
            case 0: {
                View loadingView = new View(getContext()) {

                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                        // The drawable is started only if the spinner is visible when attached,
                        // and it is stopped on every detach so that it does not run while off
                        // screen.
                        int visibility = getVisibility();
                        if (visibility == VISIBLE) {
                            loadingDrawable.start();
                        }
                    }

                    @Override
                    protected void onDetachedFromWindow() {
                        super.onDetachedFromWindow();
                        loadingDrawable.stop();
                    }
                };
                // Assigning the field inside the call creates the drawable and sets it as the
                // background in one step.
                loadingView.setBackground(loadingDrawable = new LoadingDrawable());
                addView(loadingView, LayoutHelper.createFrame(40, 40, Gravity.CENTER));
                break;
            }
            case 1: {
                EmptyFolderView emptyFolderView = new EmptyFolderView(getContext());
                addView(emptyFolderView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
                break;
            }
        }
    }

    public void showOnUiThread() {
        AndroidUtilities.runOnUIThread(()->setVisibility(VISIBLE));
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        showView();
    }

    public void hide() {
        hideView();
    }
}
