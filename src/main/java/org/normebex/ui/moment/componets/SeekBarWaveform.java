/*
 * Draws a waveform of packed 5-bit samples as 2dp bars on a 3dp stride and tracks a play position
 * in pixels; it is not a View, so the owner must supply size, touch events and the canvas. Bars
 * left of the position use the played paint and the rest the dimmed paint, with a bar that
 * straddles the position split at it. Dragging moves the position once the finger passes a small
 * threshold, and the final fraction goes to the delegate on lift.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.ActionBarDimens;
import org.normebex.ui.components.ProgressBarView;

public class SeekBarWaveform {
    private static final String TAG = "SeekBarWaveform";
    private View parentView;

    public SeekBarWaveform(Context context) {
        // The paints are static, so the first instance creates them and all instances share them.
        if (dimmedPaint == null) {
            dimmedPaint = new Paint();
            playedPaint = new Paint();
        }
    }

    private static Paint dimmedPaint, playedPaint;

    public void drawWaveform(Canvas canvas) {
        if (waveform == null || totalWidth == 0) {
            return;
        }
        int barWidth = 3;
        // Number of bars at 3dp each; the integer division drops any remainder.
        float count = (totalWidth / AndroidUtilities.dp(barWidth)); // 数据数量
        if (count <= 0.1f) {
            return;
        }
        // Five bits per sample: 20 bytes give 160 bits, which is 32 samples.
        int valueCount = waveform.length * 8 / 5; // 计算数据点数量
        // Below 1 a sample spans several bars, above 1 samples are skipped: 32 samples over 100
        // bars gives 0.32, 100 over 40 gives 2.5.
        float samplesPerValue = (float) valueCount / count;
        Log.d(TAG, "draw: samplesCount:" + valueCount + " samplesPerBar:" + samplesPerValue);

        dimmedPaint.setColor(Color.parseColor("#8064C152"));
        playedPaint.setColor(Color.parseColor("#FF64C152"));
        float value = 0;
        int nextValue = 0;
        // ysize is the bar area height in dp; by is the pixel offset added to every bar top and
        // bottom.
        int ysize = 14, by = ActionBarDimens.centeredTop(ysize, height, 2);

        for (int i = 0, index = 0; i < valueCount; i++) {
            // value advances by samplesPerValue until its whole part changes, counting steps: with
            // 0.32, four steps reach 1.28, so sample 0 fills four bars; with 2.5, one step reaches
            // 2, so sample 1 is skipped.
            if (i == nextValue) {
                int samples = 0;
                int nextValue0 = nextValue;
                while (nextValue == nextValue0) {
                    value += samplesPerValue;
                    nextValue = (int) value;
                    samples++;
                }
                // Sample i starts at bit i * 5; for i = 1 that is byte 0, bit 5, so 3 bits come
                // from byte 0 and, shifted up by 2, the low 2 bits of byte 1 are added.
                int start = i * 5;
                int byteStart = start / 8;
                int bitOffset = start - byteStart * 8;
                int bitsLeft = 8 - bitOffset;
                int bitsLeft5 = 5 - bitsLeft;
                // The minus binds tighter than the shift, so the mask is 2 to the power of min(5,
                // bitsLeft) minus 1, e.g. 7 for 3 bits, keeping the result within 0 to 31.
                byte byteValue = (byte) ((waveform[byteStart] >> bitOffset) & ((2 << Math.min(5, bitsLeft) - 1) - 1));
                if (bitsLeft5 > 0) {
                    byteValue <<= bitsLeft5;
                    byteValue |= waveform[byteStart + 1] & ((2 << (bitsLeft5 - 1)) - 1);
                }
                while (samples-- > 0) {
                    int x = AndroidUtilities.dp(3) * index;
                    if (x < progressPx && x + AndroidUtilities.dp(2) < progressPx) {
                        // Height is max(1, value * 14 / 31) dp from a fixed bottom: 31 gives the
                        // full 14dp, 0 still gives 1dp.
                        canvas.drawRect(x, AndroidUtilities.dp(ysize - Math.max(1.0f, byteValue * ysize / 31.0f)) + by, x + AndroidUtilities.dp(2),
                                AndroidUtilities.dp(ysize) + by, playedPaint);
                    } else {
                        canvas.drawRect(x, AndroidUtilities.dp(ysize - Math.max(1.0f, byteValue * ysize / 31.0f)) + by, x + AndroidUtilities.dp(2),
                                AndroidUtilities.dp(ysize) + by, dimmedPaint);
                        // The part of a straddled bar left of the position is drawn again in the
                        // played paint over the dimmed bar.
                        if (x < progressPx) {
                            canvas.drawRect(x, AndroidUtilities.dp(ysize - Math.max(1.0f, byteValue * ysize / 31.0f)) + by, progressPx, AndroidUtilities.dp(ysize) + by, playedPaint);
                        }
                    }
                    index++;
                }
            }
        }
    }

    private int totalWidth;
    private int progressPx = 0;
    private int height;
    private boolean enabled = true;
    private int innerColor, outerColor, selectedColor, touchOffset = 0;
    private float downX;
    private boolean seeking = false;
    private boolean touching = false;

    public boolean isTouching() {
        return touching;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean onTouchEvent(int event, float x, float y) {
        if (event == MotionEvent.ACTION_DOWN) {
            // A press counts only when enabled and inside 0..totalWidth by 0..height; touchOffset
            // keeps the gap between finger and position so dragging does not jump.
            if (enabled && 0 <= x && x <= totalWidth && y >= 0 && y <= height) {
                downX = x;
                touching = true;
                touchOffset = (int) (x - progressPx);
                seeking = false;
                return true;
            }
        } else if (event == MotionEvent.ACTION_UP || event == MotionEvent.ACTION_CANCEL) {
            if (touching) {
                // Only a lift reports, not a cancel, and it reports the current position even if
                // no drag happened.
                if (event == MotionEvent.ACTION_UP && delegate != null) {
                    delegate.onSeekBarDrag(progressPx / (float) totalWidth);
                }
                touching = false;
                return true;
            }
        } else if (event == MotionEvent.ACTION_MOVE) {
            if (touching) {
                // Seeking turns on only after the threshold check below, so the move that crosses
                // it does not yet shift the position.
                if (seeking) {
                    progressPx = (int) (x - touchOffset);
                    if (progressPx < 0) {
                        progressPx = 0;
                    } else if (progressPx > totalWidth) {
                        progressPx = totalWidth;
                    }
                }
                // Past 0.2 cm of horizontal travel the parent is told not to intercept, seeking
                // starts, and downX is set to -1 so this runs once per press.
                if (downX != -1 && Math.abs(x - downX) > AndroidUtilities.cmToPx(0.2f, true)) {
                    if (parentView != null && parentView.getParent() != null) {
                        parentView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    seeking = true;
                    downX = -1;
                }
                return true;
            }
        }
        return false;
    }

    public void setColors(int inner, int outer, int selected) {
        innerColor = inner;
        outerColor = outer;
        selectedColor = selected;
    }

    public void setDelegate(ProgressBarView.SeekBarDelegate seekBarDelegate) {
        delegate = seekBarDelegate;
    }

    public void setParentView(View view) {
        parentView = view;
    }

    public void setProgress(float progress) {
        // Rounded up and clamped to 0..totalWidth: width 300 and 0.501 give ceil(150.3) = 151.
        int newProgress = (int) Math.ceil(totalWidth * progress);
        progressPx = newProgress;
        if (newProgress < 0) {
            progressPx = 0;
        } else if (newProgress > totalWidth) {
            progressPx = totalWidth;
        }
    }

    public void setTouchEnabled(boolean value) {
        enabled = value;
    }

    private ProgressBarView.SeekBarDelegate delegate;

    /**
     * Must be set before drawing or touching; a zero width makes drawWaveform draw nothing.
     */
    public void setSize(int w, int h) {
        totalWidth = w;
        height = h;
    }

    private byte[] waveform;

    /**
     * The argument must not be null, since its length is read for the log first.
     */
    public void setWaveform(byte[] waveformBytes) {
        Log.d(TAG, "setWaveform: waveformBytes.length " + waveformBytes.length);
        waveform = waveformBytes;
    }

}
