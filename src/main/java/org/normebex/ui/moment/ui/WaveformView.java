/*
 * Draws a row of vertical bars centred on the middle line. Their heights are shaped by a bell
 * curve and a sine whose frequency and size follow one amplitude value. setWaveform stores sample
 * bytes repeated to fit a duration, and setProgress picks the sample for a playback position and
 * redraws. onDraw recomputes the size and draws.
 */
package org.normebex.ui.moment.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import org.normebex.ui.ActionBar.Theme;

public class WaveformView extends View{
    private Paint paint = new Paint();
    private float[] samples;
    private Rect clipRect = new Rect();

    private byte density = 1;
    private int barCount;
    private float speed;                        // speed of the waves
    private boolean active = false;
    private double phase = 0.0;                 // phase offset of the wave
    private int viewWidth, viewHeight, centerY;  // viewHeight and viewWidth of the view, centerY=viewHeight/2
    private int quarterWidth, halfWidth;        // number of px for 1/4 and 1/2 of view width
    private int lineStep;
    private ValueAnimator animator;
    private float amplitude;
    private float heightScale;
    private byte waveformData[];

    public WaveformView(Context context) {
        this(context, null, 0);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * x advances by 0.1 before each bar, and drawing stops once it passes 0.9. Bars therefore sit
     * at about -0.8, -0.7 and so on up to near 0.9, with float rounding deciding the last one.
     */
    public void drawWaveform(Canvas canvas) {
        float x = -0.9f;

        while (true) {
            x += 0.1;
            if (!(x <= 0.9f)) {
                return;
            }
            float h = barHeight(x);
            // Heights are taken as absolute values, so each bar spans equally above and below
            // centerY whatever the sine's sign.
            float fromY = (int) (centerY - Math.abs(h));
            float toY = (int) (centerY + Math.abs(h));
            float fromX = barX(x);
            float toX = barX(x);
            canvas.drawLine(fromX, fromY, toX, toY, paint);
        }
    }

    /**
     * 贝尔曲线
     * @param x 横坐标
     * @return bell
     */
    public double bellCurve(float x) {
        double a = 4;
        double b = 4;
        // Equals 1 at x = 0 and about 0.545 at x = ±0.9, since 4 / (0.6561 + 4) is about 0.859.
        return Math.pow(a / (Math.pow(x, 4) + b), 4);
    }

    /**
     * Maps -0.9..0.9 onto the width using integer division by 18; for a width of 360, x = 0 gives
     * 180 and x = 0.9 gives 360.
     */
    public float barX(float x) {
        // translate x to screen coordinates
        return (x + 0.9f) * (this.viewWidth / 18) * 10f;
    }

    public float barHeight(float x) {
        // Scaled by centerY, so a bar reaches the view's edge only where amplitude, the bell value
        // and the sine are all near 1.
        return (float) (heightScale * amplitude * bellCurve(x) * Math.sin(amplitude * 10 * x));
    }

    public void initPaint() {
        paint.setStrokeWidth(5F);
        paint.setAntiAlias(true);
        paint.setColor(Theme.getColor(Theme.key_momentWaveform));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Called on every draw with the current size; density is 1, so the width is used as is.
     */
    public void setSize(int w, int h) {
        viewWidth = w * density;
        viewHeight = h;
        halfWidth = viewWidth / 2;
        quarterWidth = viewWidth / 4;
        centerY = viewHeight / 2;
        heightScale = centerY;
        lineStep = density;
        speed = 0.2f;
        barCount = 9;
    }

    public void setProgress(float progress) {
        if (waveformData == null || waveformData.length == 0) {
            return;
        }
        // The index scales progress by the data length and is capped at the last byte. Signed
        // bytes -128..127 map to amplitudes 0..255/256; a byte of 0, for example, gives 0.5.
        int progressInt = Math.min((int)(progress * waveformData.length), waveformData.length - 1);
        int value = waveformData[progressInt] + 128;
        amplitude = value * 1f / 0x100;
        if (amplitude < 0) {
           amplitude = 0.1f;
        }
        if (amplitude > 1) {
            amplitude = 1;
        }
        invalidate();
    }

    /**
     * Example: duration 12 with 4 samples gives 12 / 5 = 2 copies, 8 bytes; durations under 5
     * count as 5, giving one copy.
     */
    public void setWaveform(byte[] waveform, int duration) {
        if (waveform == null || waveform.length == 0) {
            return;
        }
        int dur = duration;
        if (duration < 5) {
            dur = 5;
        }
        int newSize = dur / 5 * waveform.length;
        byte[] expanded = new byte[newSize];
        boolean finish = false;
        int index = 0;
        while (!finish) {
            // Whole copies are appended while they fit. Because newSize is a multiple of the
            // length, the final branch copies zero bytes and ends the loop.
            if (newSize >= waveform.length + index) {
                System.arraycopy(waveform, 0, expanded, index, waveform.length);
                index += waveform.length;
            } else {
                System.arraycopy(waveform, 0, expanded, index, newSize - index);
                finish = true;
            }
        }

        waveformData = expanded;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setSize(getWidth(), getHeight());
        // The phase advances 0.2π per frame and wraps at 2π.
        phase = (phase + Math.PI * speed) % (Math.PI * 2);     // keep within 2*PI
        drawWaveform(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
    }
}
