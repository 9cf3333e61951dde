/*
 * Keeps the cursor's colour, width and height in fields and rebuilds a single GradientDrawable
 * from them after each setter. On API 29 and above that drawable becomes the field's cursor; below
 * that the values are only stored. The hint text is kept apart from the shown hint, so it can be
 * hidden and later brought back.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import org.normebex.messenger.AndroidUtilities;

/** A text field whose cursor has its own colour, width and height, and whose hint can be hidden. */
public class EditTextBoldCursor extends DeleteKeyEditText {

    private final GradientDrawable cursorDrawable = new GradientDrawable();
    private int cursorColor = 0xff007ee5;
    private float cursorWidth = 2;
    private int cursorSize;
    private CharSequence hintText;
    private boolean hintVisible = true;

    public EditTextBoldCursor(Context context) {
        this(context, null);
    }

    public EditTextBoldCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateCursor();
    }

    /**
     * Width is given in dp and converted here; a height of zero or less is passed as -1, which
     * leaves the drawable without an intrinsic height.
     */
    private void updateCursor() {
        cursorDrawable.setColor(cursorColor);
        cursorDrawable.setSize(AndroidUtilities.dp(cursorWidth), cursorSize > 0 ? cursorSize : -1);
        // setTextCursorDrawable exists only from API 29, so older systems keep their own cursor.
        if (Build.VERSION.SDK_INT >= 29) {
            setTextCursorDrawable(cursorDrawable);
        }
    }

    public void setCursorColor(int color) {
        cursorColor = color;
        updateCursor();
    }

    /** The width in dp. */
    public void setCursorWidth(float width) {
        cursorWidth = width;
        updateCursor();
    }

    /** The height in pixels. */
    public void setCursorSize(int size) {
        cursorSize = size;
        updateCursor();
    }

    public void setCursorEnabled(boolean value) {
        setCursorVisible(value);
    }

    public void setHintText(CharSequence text) {
        hintText = text;
        setHint(hintVisible ? text : null);
    }

    public void setHintVisible(boolean value) {
        hintVisible = value;
        setHint(value ? hintText : null);
    }

    public void setHintColor(int color) {
        setHintTextColor(color);
    }
}
