package org.normebex.ui.myviews.pwlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import org.normebex.messenger.AndroidUtilities;

/**
 * A digit field drawn as a row of boxes, one dot in each box that holds a digit; the typed text
 * itself is kept by the EditText (its text colour is usually transparent).
 */
public class PasswordInput extends EditText {

    private static final int BOX_COUNT = 4;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderColor = 0xffdadada;
    private int focusedBorderColor = 0xff3b5ee7;
    /** The number of boxes: the layout's android:maxLength (6 for a pay password), else 4. */
    private int boxCount;

    public PasswordInput(Context context) {
        this(context, null);
    }

    public PasswordInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxCount = attrs == null ? BOX_COUNT : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", BOX_COUNT);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(boxCount)});
        setCursorVisible(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(AndroidUtilities.dp(1));
        setMinHeight(AndroidUtilities.dp(48));
    }

    public void setDotColor(int color) {
        dotPaint.setColor(color);
        invalidate();
    }

    /** The box the next digit goes into is outlined in this colour. */
    public void setCursorColor(int color) {
        focusedBorderColor = color;
        invalidate();
    }

    public void setFocusedBorderColor(int color) {
        focusedBorderColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void clearPassword() {
        setText("");
    }

    public void clear() {
        clearPassword();
    }

    /** Whether every box holds a digit. */
    public boolean isInputComplete() {
        return length() >= boxCount;
    }

    public void setInputTextColor(int color) {
        setDotColor(color);
    }

    public void setInputBorderColor(int color) {
        setBorderColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int gap = boxMargin;
        float box = Math.min(getHeight(), (getWidth() - gap * (boxCount - 1)) / (float) boxCount);
        float left = (getWidth() - box * boxCount - gap * (boxCount - 1)) / 2f;
        float top = (getHeight() - box) / 2f;
        int length = length();
        int dotColor = dotPaint.getColor();
        int stateDotColor = isFocused() ? dotFocusedColor : dotNotFocusedColor;
        if (stateDotColor != 0) {
            dotPaint.setColor(stateDotColor);
        }
        for (int i = 0; i < boxCount; i++) {
            float x = left + i * (box + gap);
            borderPaint.setColor(i == length && isFocused() ? focusedBorderColor : borderColor);
            canvas.drawRoundRect(x, top, x + box, top + box, boxRadius, boxRadius, borderPaint);
            if (i < length) {
                canvas.drawCircle(x + box / 2f, top + box / 2f, dotRadius > 0 ? dotRadius : box / 8f, dotPaint);
            }
        }
        dotPaint.setColor(dotColor);
    }

    /** Told the typed password and its length each time a digit is typed or removed. */
    public interface LengthListener {
        void onLength(CharSequence password, int length);
    }

    private int boxMargin = AndroidUtilities.dp(8);
    private float boxRadius;
    private float dotRadius;
    private int dotFocusedColor;
    private int dotNotFocusedColor;
    private LengthListener lengthListener;

    public void setLengthListener(LengthListener listener) {
        lengthListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (lengthListener != null) {
            lengthListener.onLength(text, text.length());
        }
    }

    public void setInputEnabled(boolean enabled) {
        setEnabled(enabled);
        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
    }

    public void setBoxCount(int count) {
        boxCount = count;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        invalidate();
    }

    public void setBorderFocusedColor(int color) {
        setFocusedBorderColor(color);
    }

    public void setBorderNotFocusedColor(int color) {
        setBorderColor(color);
    }

    /** The gap between boxes, in pixels. */
    public void setBoxMargin(int px) {
        boxMargin = px;
        invalidate();
    }

    /** The corner radius of the boxes, in pixels. */
    public void setBoxRadius(int px) {
        boxRadius = px;
        invalidate();
    }

    /** The dot colour while the field has focus. */
    public void setDotFocusedColor(int color) {
        dotFocusedColor = color;
        invalidate();
    }

    /** The dot colour while the field has no focus. */
    public void setDotNotFocusedColor(int color) {
        dotNotFocusedColor = color;
        invalidate();
    }

    /** The dot radius in dp. */
    public void setDotRadius(float dp) {
        dotRadius = AndroidUtilities.dp(dp);
        invalidate();
    }

    /** Told of each change of the entry: the text and where the next digit goes. */
    public interface OnInputListener {
        void onInput(CharSequence text, int cursorPosition);
    }

    public void setOnInputListener(OnInputListener listener) {
        addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                listener.onInput(s, s.length());
            }
        });
    }
}
