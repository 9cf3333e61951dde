/*
 * Collects a fixed-length numeric code through one hidden EditText and mirrors each typed
 * character into a row of square BoxView cells. The EditText fills the view with zero text size
 * and no cursor, so only the boxes are visible. Its TextWatcher copies the changed character into
 * the box at that index, and calls the CompletionListener once the text length equals the number
 * of boxes. The setters for length, size, spacing and box color only store values, and createBoxes
 * must run afterwards to rebuild the row. All boxes share one BoxStyle, so setShowCode switches
 * every box between digits and dots at once.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

public class CodeInputView extends FrameLayout {
    /**
     * Holds the real code text; the boxes only display it, so getCode and the completion callback
     * both read from here.
     */
    private EditText input;
    private LinearLayout boxContainer;
    /**
     * Sizes are in px; setBoxSize and setBoxSpacing convert from dp, and createBoxes may shrink
     * boxSize to fit the screen width.
     */
    private float boxSize = AndroidUtilities.dp(30);
    private float boxSpacing = AndroidUtilities.dp(8);
    /**
     * Read by createBoxes for both the number of boxes and the input length filter; defaults to 5.
     */
    private int codeLength = 5;
    /**
     * Empty until createBoxes runs, after which character i of the text is shown by boxes.get(i).
     */
    private ArrayList<BoxView> boxes = new ArrayList<>();
    private CompletionListener completionListener;
    private BoxStyle boxStyle;
    /**
     * Fill color read when each BoxView is created; 0 falls back to the theme item background.
     */
    private int boxColor = 0;
    /**
     * Dot color read when BoxStyle is built in init, which is why the two-argument constructor
     * sets it before calling init; 0 falls back to the theme text color.
     */
    private int textColor = 0;

    public CodeInputView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        input = new EditText(context);
        // Zero text size and a hidden cursor keep the real field invisible while it still takes
        // focus and keyboard input.
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0);
        input.setCursorVisible(false);
        input.setTextColor(Color.RED);
        // The initial limit uses the default length; createBoxes replaces this filter with the
        // current codeLength.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        input.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        input.setPadding(0, 0, 0, 0);
        // Opens a numeric keyboard, and the password variation masks the digits in the field
        // itself.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AndroidUtilities.prepareEditText(input);
        input.setBackground(null);
        // Disabling long click, together with the callback below that refuses to create a
        // selection action mode, keeps the copy and paste menu from appearing.
        input.setLongClickable(false);
        input.setTextIsSelectable(false);
        input.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        // Added first, so the box row added next is drawn over it.
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        boxStyle = new BoxStyle();

        // container
        boxContainer = new LinearLayout(context);
        boxContainer.setOrientation(LinearLayout.HORIZONTAL);
        boxContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(boxContainer, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // A tap anywhere on the view focuses the hidden field and opens the keyboard.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                focusInput();
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // With the filter at codeLength and codeLength boxes, this fires when the last
                // digit is typed; e.g. with 5 boxes, the text "12345" is passed to the listener.
                // It fires again on any later change that leaves the length at the box count.
                if (s.toString().length() == boxes.size() && completionListener != null) {
                    completionListener.onCompleted(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // start is the index where the text changed, which for a single typed or deleted
                // character is the box to update.
                updateBox(s, start);
            }
        });
    }

    /**
     * Updates only the box at start. A character in s at that index is copied in, and an index at
     * or past the end of s means a deletion, so that box is emptied. Example: text "12" plus a
     * typed 3 gives s="123", start=2, so box 2 shows "3"; deleting it gives s="12", start=2, so
     * box 2 is cleared. Text longer than the box count is ignored.
     */
    private void updateBox(CharSequence s, int start) {
        if (s == null || start < 0) {
            return;
        }
        if (boxes.size() < s.length()) {
            return;
        }
        if (start >= s.length()) {
            boxes.get(start).setText("");
            return;
        }
        if (start < s.length()) {
            boxes.get(start).setText(String.valueOf(s.charAt(start)));
        }
    }


    public void clear() {
        // Clearing the text reaches updateBox with start 0 and so empties only box 0; the loop
        // empties every box.
        input.setText("");
        for (int i = 0; i < boxes.size(); i++) {
            boxes.get(i).setText("");
        }
    }

    public String getCode() {
        return input.getText().toString();
    }

    public void hideKeyboard() {
        AndroidUtilities.hideKeyboard(input);
    }

    /**
     * Call this after setCodeLength, setBoxSize, setBoxSpacing and setBoxColor. Each call replaces
     * the existing boxes. The sizes are already in px. At density 2: 5 boxes of 60 px plus 6
     * spacings of 16 px = 396 px. On a 360 px screen the box size shrinks to (360 - 96) / 5 = 52.8
     * px.
     */
    public void createBoxes() {
        // Keeps the input limit equal to the new box count, so completion fires at the matching
        // length.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        float totalInputWidth = codeLength * boxSize;
        float totalSpacingWidth = (codeLength + 1) * boxSpacing;
        float totalWidth = totalInputWidth + totalSpacingWidth;
        int screenWidth = AndroidUtilities.displaySize.x;
        if (totalWidth > screenWidth) {
            float newBoxSize = (screenWidth - totalSpacingWidth) / codeLength;
            // Spacing is kept and the boxes are scaled down. The smaller boxSize is stored, so
            // later createBoxes calls start from it.
            boxSize = newBoxSize;
        }

        // Old boxes are dropped and the new ones start empty, so backgrounds from setBoxBackground
        // or setBoxBackgroundColor must be applied again, and any text already in the input is not
        // shown until it changes.
        boxContainer.removeAllViews();
        boxes.clear();
        for (int i = 0; i < codeLength; i++) {
            BoxView v = new BoxView(getContext(), boxStyle);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) boxSize, (int) boxSize);
            // Half the spacing on each side gives a full boxSpacing between neighbours and half of
            // it at each end of the row.
            layoutParams.setMargins((int) boxSpacing / 2, 0, (int) boxSpacing / 2, 0);
            boxContainer.addView(v, layoutParams);
            boxes.add(v);
        }
    }

    public void focusInput() {
        input.requestFocus();
        AndroidUtilities.showKeyboard(input);
    }

    /**
     * Only stored; it takes effect for boxes built by the next createBoxes.
     */
    public void setBoxColor(int color) {
        boxColor = color;
    }

    public CodeInputView(Context context, int color) {
        super(context);
        textColor = color;
        init(context);
    }

    public void setCodeLength(int length) {
        // Takes effect on the next createBoxes, which rebuilds both the boxes and the input
        // filter.
        codeLength = length;
    }

    public void setBoxSize(float size) {
        // dp
        boxSize = AndroidUtilities.dp(size);
    }

    /**
     * Applies to the current boxes only, so call it after createBoxes.
     */
    public void setBoxBackground(Drawable drawable) {
        for (int i = 0; i < boxes.size(); i++) {
            boxes.get(i).setBackground(drawable);
        }
    }

    public void setBoxBackgroundColor(int color) {
        for (int i = 0; i < boxes.size(); i++) {
            boxes.get(i).setBackgroundColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measures the hidden input at exactly this view's size and stores the same size in its
        // layout params, so the field always covers the whole view.
        int planWidth = getMeasuredWidth();
        int planHeight = getMeasuredHeight();
        input.measure(MeasureSpec.makeMeasureSpec(planWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(planHeight, MeasureSpec.EXACTLY));
        ViewGroup.LayoutParams layoutParam = input.getLayoutParams();
        layoutParam.width = planWidth;
        layoutParam.height = planHeight;
        input.setLayoutParams(layoutParam);
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setShowCode(boolean showCode) {
        // The boxes hold this shared style, so flipping the flag and redrawing is enough; no
        // rebuild is needed.
        boxStyle.showText = showCode;
        for (int i = 0; i < boxes.size(); i++) {
            boxes.get(i).invalidate();
        }
    }

    public void setBoxSpacing(float intevel) {
        boxSpacing = AndroidUtilities.dp(intevel);
    }


    /**
     * Square cell showing one character of the code, either as text or, when the style hides text,
     * as a filled dot at its center.
     */
    private class BoxView extends TextView {
        private BoxStyle style;
        private int centerX;
        private int centerY;
        private GradientDrawable background;


        public BoxView(Context context, BoxStyle style) {
            super(context);
            // A fresh style is used only when none is given, and such a style does not follow
            // setShowCode.
            this.style = style == null ? new BoxStyle() : style;
            setup();
        }

        private void setup() {
            setGravity(Gravity.CENTER);
            setTextColor(style.color);
            background = new GradientDrawable();
            // 0 means no color was set, so the theme item background is used; the border is always
            // 1dp in the theme border color.
            background.setColor(boxColor == 0 ? Theme.getColor("key_global_item_bg") : boxColor);
            background.setStroke(AndroidUtilities.dp(1), Theme.getColor("key_password_box_border"));
            setBackground(background);
        }


        @Override
        protected void onDraw(Canvas canvas) {
            if (style.showText) {
                super.onDraw(canvas);
            } else {
                // An empty box draws nothing beyond its background. A filled box gets a dot whose
                // bounds span dotRadius: at density 2, an 18 px dot centered in a 52 px box spans
                // 17 to 35 px.
                if (!TextUtils.isEmpty(getText())) {
                    style.dot.setBounds(centerX - style.dotRadius / 2, centerY - style.dotRadius / 2, centerX + style.dotRadius / 2, centerY + style.dotRadius / 2);
                    style.dot.draw(canvas);
                }
            }

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Centers are cached here for the dot drawn in onDraw.
            centerX = getMeasuredWidth() / 2;
            centerY = getMeasuredHeight() / 2;
        }
    }

    /**
     * Display settings shared by every box built from it.
     */
    private class BoxStyle {
        public boolean showText = false;
        public int color = Theme.getColor("key_global_general_text_color");
        /**
         * Used as the full width of the dot's bounds in onDraw, so the drawn dot is 9dp across.
         */
        public int dotRadius = AndroidUtilities.dp(9);
        public Drawable dot;

        public BoxStyle() {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // textColor, set by the two-argument constructor, overrides the theme color for the
            // dot only; shown digits still use color.
            shape.setColor(textColor == 0 ? color : textColor);
            dot = shape;
        }
    }

    /**
     * Callers subclass this and override onCompleted; the base implementation does nothing.
     */
    public static class CompletionListener {
        public CompletionListener() {
        }

        public void onCompleted(String code) {
        }
    }
}
