/*
 * Image button that flips between two tinted icons on every tap, implementing Checkable so callers
 * can also set or read the state directly. init, run by every constructor, builds an oval
 * background that appears while pressed, loads and tints both icons, and installs the click
 * handler. The listener fires only for taps, after the state has flipped, and never for setChecked
 * calls made in code.
 */
package org.normebex.ui.BotSquare;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import org.normebex.messenger.AndroidUtilities;

import x260ky.m720gs.a2m0t.wz00h.R;

public class CheckableImageView extends androidx.appcompat.widget.AppCompatImageView implements Checkable {
    private boolean checked;
    private Drawable checkedDrawable, uncheckedDrawable;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onChecked(boolean checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public CheckableImageView(Context context) {
        super(context);
        init();
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.OVAL);
        pressed.setColor(getResources().getColor(R.color.color2c999999));
        GradientDrawable unPressed = new GradientDrawable();
        unPressed.setShape(GradientDrawable.OVAL);
        unPressed.setColor(getResources().getColor(R.color.color00000000));
        StateListDrawable selectableItemBackground = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the not-pressed oval comes first
        // and the pressed oval is picked only while state_pressed is set.
        selectableItemBackground.addState(new int[]{-android.R.attr.state_pressed}, unPressed);
        selectableItemBackground.addState(new int[]{android.R.attr.state_pressed}, pressed);
        setBackground(selectableItemBackground);
        checkedDrawable = getResources().getDrawable(R.drawable.checkbig);
        // MULTIPLY tints each icon by its resource color, so the checked and unchecked icons get
        // different tints.
        checkedDrawable.setColorFilter(getResources().getColor(R.color.color66a6ff), PorterDuff.Mode.MULTIPLY);
        uncheckedDrawable = getResources().getDrawable(R.drawable.add);
        uncheckedDrawable.setColorFilter(getResources().getColor(R.color.color999999), PorterDuff.Mode.MULTIPLY);
        int padding = AndroidUtilities.dp(3f);
        setPadding(padding, padding, padding, padding);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling before notifying means the listener receives the new state, for example
                // true after a tap on an unchecked view.
                toggle();
                if (listener != null) {
                    listener.onChecked(checked);
                }
            }
        });

        // Starts on the unchecked icon to match the default false value of checked.
        setImageDrawable(uncheckedDrawable);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // A repeated value returns early and leaves the current drawable untouched.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (checked) {
            setImageDrawable(checkedDrawable);
        } else {
            setImageDrawable(uncheckedDrawable);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
