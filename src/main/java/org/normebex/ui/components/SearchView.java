/*
 * Switches a search bar between a label mode, with a centred hint label, and a search mode, with a
 * visible text field, a clear button and an optional cancel area. The current mode lives in bit 0
 * of modeFlags. transitionMode writes it first and then either animates the change or applies it
 * at once, and the animation listeners read getMode() to decide which views to show. Text edits go
 * through a TextWatcher that toggles the clear button and reports queries to SearchViewCallback
 * only in search mode. Editor search actions, cancel taps and the back key also reach the
 * callback.
 */
package org.normebex.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.FileLog;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;

import x260ky.m720gs.a2m0t.wz00h.R;

public class SearchView extends FrameLayout {

    /**
     * Mode values match bit 0 of modeFlags as read by getMode: 0 is the label mode and 1 is the
     * search mode.
     */
    public static final int MODE_LABEL = 0;
    public static final int MODE_SEARCH = 1;

    private static final int MIN_INPUT_HEIGHT = 24;

    /**
     * Receives query, submit, cancel and expand/collapse events; every use is null-checked, so a
     * view without a callback still switches modes.
     */
    private SearchViewCallback callback;
    // bit 0 holds the current mode, the bits of 2832 mark a running transition
    private int modeFlags;

    private final int searchFlag;
    private final int animatingFlags;

    private FrameLayout cancelContainer;
    private ImageView clearButton;

    /**
     * Filled through the overridden setOnFocusChangeListener and fed by the edit field's focus
     * changes, not by focus changes of this frame.
     */
    public View.OnFocusChangeListener focusChangeListener;

    private LinearLayout container;
    private EditText editText;
    private TextView labelView;
    private TextView cancelView;

    private Drawable searchIcon;

    /**
     * Full width in pixels of the cancel area once expanded: the measured cancel text plus 7 dp.
     */
    private int cancelWidth;
    /**
     * Current transition; transitionMode cancels it and builds a fresh set for each mode change,
     * so at most one set runs.
     */
    private AnimatorSet animatorSet;

    /**
     * When false, the cancel-width animators run from 0 to 0, so the cancel area stays collapsed.
     */
    private boolean needCancelButton;

    /**
     * Update listener for the expanding animator: copies each animated int into the cancel area's
     * layout width, which relayouts the row and narrows the weighted field container.
     */
    private void expandCancelWidth(ValueAnimator animator) {
        ViewGroup.LayoutParams params = cancelContainer.getLayoutParams();
        params.width = (int) animator.getAnimatedValue();
        cancelContainer.setLayoutParams(params);
    }

    /**
     * Same width copy for the collapsing animator, which runs from cancelWidth down to 0.
     */
    private void collapseCancelWidth(ValueAnimator animator) {
        ViewGroup.LayoutParams params = cancelContainer.getLayoutParams();
        params.width = (int) animator.getAnimatedValue();
        cancelContainer.setLayoutParams(params);
    }


    /**
     * Only the search IME action hides the keyboard and submits the current text, but returning
     * true consumes every editor action.
     */
    private boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            AndroidUtilities.hideKeyboard(editText);
            if (callback != null) {
                callback.onSearchSubmitted(editText.getText().toString());
            }
        }
        return true;
    }


    private void onEditFocusChanged(View view, boolean value) {
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, value);
        }
    }


    /**
     * The listener sits on the whole cancel area, so taps beside the text itself also count.
     */
    private void onCancelClick(View view) {
        FileLog.p("searchView btnCancel.setOnClickListener" + callback);
        if (callback != null) {
            callback.onCancelClicked();
        }
    }

    /**
     * Clearing the text fires afterTextChanged, which also hides the button and, in search mode,
     * reports an empty query; focus is then taken back so the keyboard can reopen.
     */
    private void onClearClick(View view) {
        editText.setText("");
        editText.requestFocus();
        clearButton.setVisibility(GONE);
        AndroidUtilities.showKeyboard(editText);
    }

    public SearchView(@NonNull Context context) {
        super(context);
        searchFlag = 1;
        animatingFlags = 2832;
        initViews(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchFlag = 1;
        animatingFlags = 2832;
        initViews(context);
    }

    /**
     * Builds a row holding the rounded field container and the cancel area, then overlays the
     * label on this frame; the label and the edit field share one search icon drawable.
     */
    private void initViews(Context context) {
        setClickable(true);
        setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(7), AndroidUtilities.dp(10), AndroidUtilities.dp(7));

        GradientDrawable backDraw = new GradientDrawable();
        backDraw.setCornerRadius(DrawableUtils.applyColorAndGetRadius("key_contacts_search_bg", backDraw, 8));

        LinearLayout viewContainer = new LinearLayout(context);
        viewContainer.setOrientation(LinearLayout.HORIZONTAL);

        addView(viewContainer, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setBackground(backDraw);

        // Width 0 with weight 1 lets the field container take whatever width the cancel area
        // leaves.
        viewContainer.addView(container, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, Gravity.CENTER_VERTICAL, 0, 0, 3.5f, 0));


        editText = new EditText(context);
        editText.setBackground(null);
        editText.setPadding(AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7), 0);
        // MODE_SEARCH equals 1 here, so this caps the field at one line.
        editText.setMaxLines(MODE_SEARCH);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Starts hidden to match the initial label mode; INVISIBLE keeps its space in the row,
        // unlike GONE.
        editText.setVisibility(INVISIBLE);
        editText.setSingleLine();

        editText.setCompoundDrawablePadding(AndroidUtilities.dp(5));
        searchIcon = context.getDrawable(R.drawable.icon_chat_search);
        editText.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);

        editText.setHintTextColor(Theme.getColor("key_search_view_hint_text_color"));
        editText.setTextColor(Theme.getColor("key_global_general_text_color"));

        // The size is in dp and ignores the font scale.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        editText.setGravity(Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        container.addView(editText, LayoutHelper.createLinear(0, 24, 1f, 0, 5, 0, 5));

        clearButton = new ImageView(context);
        Drawable clearBackground = getResources().getDrawable(R.drawable.icon_btn_close);
        clearBackground.setColorFilter(Theme.getColor("key_search_view_clear_btn_bg"), PorterDuff.Mode.MULTIPLY);
        clearButton.setBackground(clearBackground);

        Drawable x = getResources().getDrawable(R.drawable.icon_btn_close_x);
        x.setColorFilter(Theme.getColor("key_search_view_clear_btn_x"), PorterDuff.Mode.MULTIPLY);
        clearButton.setImageDrawable(x);

        clearButton.setPadding(AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3));
        // Shown only once the field holds text, by the watcher in attachListeners.
        clearButton.setVisibility(GONE);

        container.addView(clearButton, LayoutHelper.createLinear(12, 12, 7.0f, 0.0f, 7.0f, 0.0f));

        cancelContainer = new FrameLayout(context);

        // Width 0 keeps the cancel area collapsed until a transition widens it.
        viewContainer.addView(cancelContainer, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT));

        cancelView = new TextView(context);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTextColor(Theme.getColor("key_global_light_color"));
        cancelView.setMaxLines(MODE_SEARCH);

        String loc = LocaleController.getString("Cancel", R.string.Cancel);
        cancelView.setText(loc);

        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Measured at the 15 dp size set just above, so these two calls must stay in this order;
        // with text measuring 50 px and dp(7) giving 7 px, cancelWidth is 57.
        int measuredWidth = (int) cancelView.getPaint().measureText(loc);

        cancelWidth = (AndroidUtilities.dp(7) + measuredWidth);

        // cancelWidth is in pixels, so it is turned back into dp for the layout helper.
        cancelContainer.addView(cancelView, LayoutHelper.createFrame(AndroidUtilities.pxToDp(cancelWidth), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);

        labelView.setCompoundDrawablePadding(AndroidUtilities.dp(5));
        labelView.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setGravity(Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        labelView.setTextColor(Theme.getColor("key_search_view_hint_text_color"));

        labelView.setPadding(AndroidUtilities.dp(7), MODE_LABEL, AndroidUtilities.dp(7), MODE_LABEL);

        // Added to this frame on top of the row and centred, so the label sits in the middle of
        // the bar while in label mode.
        addView(labelView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Placeholder set so that the first transitionMode can cancel it without a null check.
        animatorSet = new AnimatorSet();

        // Runs after both the field and the label exist, since setHint writes to each of them.
        setHint(LocaleController.getString("Search", R.string.Search));
        attachListeners();
    }

    private void attachListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(GONE);
                }

                // Queries are reported only in search mode; transitionMode sets label mode before
                // clearing the text, so that clearing stays silent.
                if (getMode() != MODE_SEARCH) return;
                if (callback != null) {
                    callback.onQueryChanged(editable.toString());
                }
            }
        });

        editText.setOnEditorActionListener(this::onEditorAction);
        editText.setOnFocusChangeListener(this::onEditFocusChanged);
        cancelContainer.setOnClickListener(this::onCancelClick);
        clearButton.setOnClickListener(this::onClearClick);
    }

    public void showLabel() {
        transitionMode(MODE_LABEL, true);
    }

    public void showLabelAnimated(boolean animated) {
        transitionMode(MODE_LABEL, animated);
    }

    public void showSearch() {
        transitionMode(MODE_SEARCH, true);
    }

    public void showSearchAnimated(boolean animated) {
        transitionMode(MODE_SEARCH, animated);
    }

    /**
     * The results of findFocus are unused; focus is requested on the frame and then on the field,
     * and any exception is ignored.
     */
    public void requestSearchFocus() {
        try {
            findFocus();
            requestFocus();
            if (editText != null) {
                editText.findFocus();
                editText.requestFocus();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Sets or clears all bits of 2832 together; -2833 is its bitwise complement, and because 2832
     * is even, bit 0, the mode, is untouched.
     */
    public void setAnimating(boolean value) {
        if (value) {
            modeFlags |= 2832;
        } else {
            modeFlags &= -2833;
        }
    }

    public void setCallback(SearchViewCallback newCallback) {
        callback = newCallback;
    }

    public void setCancelTextColor(int cancelColor) {
        if (cancelView != null) {
            cancelView.setTextColor(cancelColor);
        }
    }

    public void setHint(String label) {
        editText.setHint(label);
        labelView.setText(label);
    }

    /**
     * searchIcon is the one drawable shown in both views, so the SRC_IN filter tints the icon in
     * label and search mode alike.
     */
    public void setTintColor(int color) {
        editText.setTextColor(color);
        editText.setHintTextColor(color);
        labelView.setTextColor(color);
        searchIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * The one-argument setTextSize uses scaled sp units, unlike the dp sizes set in initViews, so
     * these sizes follow the font scale.
     */
    public void setTextSize(float size) {
        editText.setTextSize(size);
        labelView.setTextSize(size);
    }

    /**
     * Only bit 0 changes: OR with 1 for search, AND with -2 (every bit but 0) otherwise, so the
     * animation bits survive. Any value other than MODE_SEARCH selects the label mode.
     */
    public void setMode(int mode) {
        if (mode == MODE_SEARCH) {
            modeFlags |= MODE_SEARCH;
        } else {
            modeFlags &= -2;
        }
    }

    public void setNeedCancelButton(boolean cancelButton) {
        needCancelButton = cancelButton;
    }

    public void focusAndShowKeyboard() {
        editText.requestFocus();
        AndroidUtilities.showKeyboard(editText);
    }

    /**
     * Only the edit field gives up focus; the frame's own clearFocus is not called.
     */
    @Override
    public void clearFocus() {
        if (editText.hasFocus())
            editText.clearFocus();
    }

    /**
     * Reports the edit field's focus instead of the frame's.
     */
    @Override
    public boolean hasFocus() {
        return editText.hasFocus();
    }

    public void setCancelVisible(boolean visible) {
        if (cancelContainer != null) {
            cancelContainer.setVisibility(visible ? View.VISIBLE : GONE);
        }
    }

    /**
     * Writes the new mode before building animators, so the listeners below and the TextWatcher
     * read the target mode. A request for the current mode returns early and leaves any running
     * animation alone.
     */
    public void transitionMode(final int newMode, boolean animated) {
        FileLog.p("SearchView change mode by animate " + animated);
        if (newMode == getMode()) {
            FileLog.p("SearchView not change mode");
            return;
        }

        // Cancel runs before setMode, so any end callbacks from the replaced set still see the old
        // mode.
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        setMode(newMode);

        if (animated) {
            if (newMode == MODE_SEARCH) {
                FileLog.p("SearchView not change mode MODE_SEARCH");
                // Without needCancelButton both ends are 0, so the cancel area stays hidden while
                // the label still slides.
                ValueAnimator cancelWidthAnimator = ValueAnimator.ofInt(0, needCancelButton ? cancelWidth : 0);
                cancelWidthAnimator.addUpdateListener(this::expandCancelWidth);

                // Slides the label left until its left edge sits at this frame's left padding plus
                // the label's own left padding: with left 100, label padding 7 and frame padding
                // 10, translationX goes from 0 to -83, leaving the edge at 17.
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(labelView, "translationX", 0, -(labelView.getLeft() - labelView.getPaddingLeft() - getPaddingLeft())),
                        cancelWidthAnimator
                );
            } else {
                FileLog.p("SearchView not change mode MODE_LABEL");
                // Cleared after setMode, so the watcher sees label mode and reports no query.
                editText.setText("");
                ValueAnimator cancelWidthAnimator = ValueAnimator.ofInt(needCancelButton ? cancelWidth : 0, 0);
                cancelWidthAnimator.addUpdateListener(this::collapseCancelWidth);

                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(labelView, "translationX", -(labelView.getLeft() - labelView.getPaddingLeft() - getPaddingLeft()), 0),
                        cancelWidthAnimator
                );
            }

            // Search mode shows the field at start but hides the label only at the end, so the
            // label stays visible while it slides. Label mode swaps the views and reports
            // onCollapsed at start, while onExpanded waits for the end.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    setAnimating(false);
                    if (getMode() == MODE_SEARCH) {
                        labelView.setVisibility(GONE);

                        if (callback != null) {
                            callback.onExpanded();
                        }
                    }
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    if (getMode() == MODE_SEARCH) {
                        editText.setVisibility(VISIBLE);
                        focusAndShowKeyboard();
                    } else if (getMode() == MODE_LABEL) {
                        hideKeyboard();
                        labelView.setVisibility(VISIBLE);
                        editText.setVisibility(INVISIBLE);

                        if (callback != null)
                            callback.onCollapsed();
                    }
                }
            });

            // The animation bits are set just before start and cleared in onAnimationEnd;
            // isAnimating reads them.
            animatorSet.setDuration(200);
            setAnimating(true);
            animatorSet.start();
        } else {
            if (newMode == MODE_SEARCH) {
                FileLog.p("SearchView not change mode MODE_SEARCH");
                // Same offset as the animated path, applied at once, although the label is hidden
                // right after.
                labelView.setTranslationX(-(labelView.getLeft() - labelView.getPaddingLeft() - getPaddingLeft()));
                labelView.setVisibility(GONE);
                editText.setVisibility(VISIBLE);
                // Without the cancel button the cancel width is left as it is.
                if (needCancelButton) {
                    ViewGroup.LayoutParams cancelParams = cancelContainer.getLayoutParams();
                    cancelParams.width = cancelWidth;
                    cancelContainer.setLayoutParams(cancelParams);
                }
                if (callback != null) {
                    callback.onExpanded();
                }
            } else {
                FileLog.p("SearchView not change mode MODE_LABEL");
                editText.setText("");
                labelView.setTranslationX(0);
                labelView.setVisibility(VISIBLE);
                editText.setVisibility(INVISIBLE);
                if (needCancelButton) {
                    ViewGroup.LayoutParams cancelParams = cancelContainer.getLayoutParams();
                    cancelParams.width = 0;
                    cancelContainer.setLayoutParams(cancelParams);
                }

                if (callback != null) {
                    callback.onCollapsed();
                }
            }
        }
    }

    public void resetPadding() {
        setPadding(0, 0, 0, 0);
    }

    public void clearText() {
        editText.setText("");
        clearFocus();
        AndroidUtilities.hideKeyboard(editText);
    }

    public SearchViewCallback getCallback() {
        return callback;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed only in search mode and only when a callback exists to take the cancel;
        // otherwise the frame's default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSearchMode()) {
            if (callback != null) {
                callback.onCancelClicked();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    public LinearLayout getContainer() {
        return container;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getLabelView() {
        return labelView;
    }

    /**
     * Masks off everything but bit 0, so the animation bits never leak into the mode.
     */
    public int getMode() {
        return 1 & modeFlags;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        focusChangeListener = onFocusChangeListener;
    }

    public CharSequence getText() {
        return editText != null ? editText.getText() : null;
    }

    public void hideKeyboard() {
        AndroidUtilities.hideKeyboard(editText);
    }

    public void showSearchInstant() {
        transitionMode(MODE_SEARCH, false);
    }

    public boolean isAnimating() {
        // True while any bit set by setAnimating remains; the mode bit lies outside 2832, so it
        // never counts.
        return (modeFlags & 2832) > 0;
    }

    public boolean isSearchMode() {
        return getMode() == MODE_SEARCH;
    }

    /**
     * Only onQueryChanged must be implemented. The other hooks default to doing nothing.
     */
    public static abstract class SearchViewCallback {
        public void onCollapsed() {
        }

        public void onCancelClicked() {
        }

        public void onSearchSubmitted(CharSequence charSequence) {
        }

        public abstract void onQueryChanged(String s);

        public void onExpanded() {
        }
    }
}
