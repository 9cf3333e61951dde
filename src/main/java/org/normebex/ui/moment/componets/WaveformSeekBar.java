/*
 * Wraps SeekBarWaveform in a View: layout bounds give it its size, onDraw has it paint onto the
 * view's canvas, and setting progress or waveform data redraws the view.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class WaveformSeekBar extends View {

	public WaveformSeekBar(Context context) {
		this(context, null);
	}

	public WaveformSeekBar(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private SeekBarWaveform waveform;

	public WaveformSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		waveform = new SeekBarWaveform(context);
		waveform.setColors(0xffa2cef8, 0xffffffff, 0xffa2cef8);
	}

	public boolean isTouching() {
		return waveform.isTouching();
	}

	public void setProgress(float progress) {
		waveform.setProgress(progress);
		// The helper only stores the value, so the view must be invalidated to show it.
		invalidate();
	}

	public void setWaveform(byte[] data) {
		waveform.setWaveform(data);
		invalidate();
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        waveform.drawWaveform(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Updated on every layout pass; drawing needs this width, as a zero width draws nothing.
        waveform.setSize(right - left, bottom - top);
    }
}
