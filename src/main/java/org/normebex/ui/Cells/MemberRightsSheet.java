/*
 * Lets the user pick a byte size on a 100-step slider that maps linearly from 500 KB to 100 MB,
 * with the chosen size written above it by AndroidUtilities.formatFileSize. Moving the slider
 * updates value, the label and onValueChanged. setValue moves the slider and the label without
 * calling onValueChanged.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** A size limit on a slider, from 500 KB to 100 MB, with the size chosen written above it. */
public class MemberRightsSheet extends FrameLayout {

    private static final long MIN_SIZE = 500 * 1024;
    private static final long MAX_SIZE = 100 * 1024 * 1024;
    /**
     * Each step is (100 MB - 500 KB) / 100 = 1,043,456 bytes.
     */
    private static final int STEPS = 100;

    private final TextView sizeTextView;
    private final SeekBar seekBar;
    private long value = MIN_SIZE;

    public MemberRightsSheet(Context context) {
        super(context);
        sizeTextView = new TextView(context);
        sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        sizeTextView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        addView(sizeTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 12, 16, 0));
        seekBar = new SeekBar(context);
        seekBar.setMax(STEPS);
        addView(seekBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 38, Gravity.LEFT | Gravity.TOP, 6, 40, 6, 8));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only moves by the user update value. The setProgress call in setValue also fires
                // this listener, but with fromUser false, which keeps setValue from triggering
                // onValueChanged.
                if (fromUser) {
                    // Multiplied before dividing, in long arithmetic, so the step is not lost to
                    // integer division: progress 50 gives 512000 + 104345600 * 50 / 100 =
                    // 52,684,800 bytes.
                    value = MIN_SIZE + (MAX_SIZE - MIN_SIZE) * progress / STEPS;
                    sizeTextView.setText(AndroidUtilities.formatFileSize(value));
                    // Narrowed to int; the largest value, 104,857,600, fits.
                    onValueChanged((int) value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        setValue(MIN_SIZE);
    }

    /** The size in bytes; one outside the slider's range is shown at the nearest end. */
    public void setValue(long size) {
        value = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
        // The inverse mapping, rounded down: 52,684,800 gives progress 50, and any size below
        // 1,555,456 bytes gives 0.
        seekBar.setProgress((int) ((value - MIN_SIZE) * STEPS / (MAX_SIZE - MIN_SIZE)));
        sizeTextView.setText(AndroidUtilities.formatFileSize(value));
    }

    public long getValue() {
        return value;
    }

    /** Called when the user moves the slider, with the new size in bytes. */
    protected void onValueChanged(int newValue) {
    }
}
