package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.normebex.messenger.ImageReceiver;

/** A view that shows one image through an ImageReceiver, rounded by its round radius. */
public class BackupImageView extends View {

    public ImageReceiver imageReceiver = new ImageReceiver();
    private int width = -1;
    private int height = -1;
    private String imageKey;

    public BackupImageView(Context context) {
        super(context);
    }

    public BackupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    /** thumb is the placeholder drawable shown until the image is there. */
    public void setImage(Object location, String filter, Object thumb) {
        imageReceiver.setImage(location, filter, null, thumb, null, null, 0, null, 0);
        invalidate();
    }

    public void setImage(Object location, String filter, Drawable thumb, int cacheType) {
        imageReceiver.setImage(location, filter, null, thumb, null, null, 0, null, cacheType);
        invalidate();
    }

    public void setImage(Object location, String filter) {
        setImage(location, filter, null);
    }

    public void setImage(Object location, String filter, String ext, Object thumb) {
        imageReceiver.setImage(location, filter, null, thumb, null, null, 0, ext, 0);
        invalidate();
    }

    public void setImageLocation(Object location, String key, Drawable thumb) {
        imageKey = key;
        setImage(location, null, thumb);
    }

    public void setImagePath(String path, String filter, Drawable thumb) {
        setImage(path, filter, thumb);
    }

    public void setImageDocument(Object document, String filter, String key, long size) {
        imageKey = key;
        setImage(document, filter, null);
    }

    public void setImageKey(String key) {
        imageKey = key;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setPlaceholder(Drawable drawable) {
        if (!imageReceiver.hasImage()) {
            imageReceiver.setImageDrawable(drawable);
            invalidate();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageReceiver.setImageBitmap(bitmap);
        invalidate();
    }

    public void setImageDrawable(Drawable drawable) {
        imageReceiver.setImageDrawable(drawable);
        invalidate();
    }

    public void setImageResource(int resId) {
        setImageDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public void setImageResourceId(int resId) {
        setImageResource(resId);
    }

    public void clearImage() {
        imageReceiver.clearImage();
        invalidate();
    }

    public Bitmap getBitmap() {
        return imageReceiver.getBitmap();
    }

    public void setRoundRadius(int radius) {
        imageReceiver.setRoundRadius(radius);
        invalidate();
    }

    public int getRoundRadius() {
        return imageReceiver.getRoundRadius();
    }

    /** Round corners make the image a circle. */
    public void setRoundCorners(boolean round) {
        if (round) {
            setRoundRadius(Math.max(getWidth(), width) / 2 > 0 ? Math.max(getWidth(), width) / 2 : Integer.MAX_VALUE / 4);
        } else {
            setRoundRadius(0);
        }
    }

    /** Draws the image at this size, centred, instead of filling the view. */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        invalidate();
    }

    public void setSize(int size) {
        setSize(size, size);
    }

    public int getImageWidth() {
        return width != -1 ? width : getWidth();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        imageReceiver.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imageReceiver.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (width != -1 && height != -1) {
            imageReceiver.setImageCoords((getWidth() - width) / 2f, (getHeight() - height) / 2f, width, height);
        } else {
            imageReceiver.setImageCoords(0, 0, getWidth(), getHeight());
        }
        imageReceiver.draw(canvas);
    }

    private Drawable animatedDrawable;
    private boolean rounded;
    private android.graphics.Paint borderPaint;

    public BackupImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A drawable (an animated emoji) drawn in the image's place, over the image. */
    public Drawable getAnimatedDrawable() {
        return animatedDrawable;
    }

    public void setAnimatedDrawable(Drawable drawable) {
        animatedDrawable = drawable;
        invalidate();
    }

    /** Whether the content is sized to the view when it is measured; true unless a subclass says otherwise. */
    public boolean isAutoSize() {
        return true;
    }

    /** The horizontal padding, left and right together. */
    public int getPaddingSize() {
        return getPaddingLeft() + getPaddingRight();
    }

    /** The image width set last by setSize, -1 when none is set. */
    public int getLastSize() {
        return width;
    }

    /** A rounded view draws its border (setBorderColor) round its edge with the round radius. */
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

    public void setBorderColor(int color) {
        if (borderPaint == null) {
            borderPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(android.graphics.Paint.Style.STROKE);
            borderPaint.setStrokeWidth(1);
        }
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if (animatedDrawable != null) {
            if (width != -1 && height != -1) {
                int left = (getWidth() - width) / 2;
                int top = (getHeight() - height) / 2;
                animatedDrawable.setBounds(left, top, left + width, top + height);
            } else {
                animatedDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            }
            animatedDrawable.draw(canvas);
        }
        if (rounded && borderPaint != null) {
            float radius = getRoundRadius();
            canvas.drawRoundRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, radius, radius, borderPaint);
        }
    }

    /** Shows a still frame (a video's cover); with a location, the image loads over it. */
    public void setImageFrame(Object location, String filter, Bitmap frame) {
        if (location != null) {
            setImage(location, filter, frame != null ? new android.graphics.drawable.BitmapDrawable(getResources(), frame) : null);
        } else {
            setImageBitmap(frame);
        }
    }

    public interface OnLongPressListener {
        /** x and y are the press's point on the screen. */
        void onLongPress(View view, int x, int y);
    }

    private OnLongPressListener longPressListener;
    private boolean longPressEnabled;
    private boolean longPressed;
    private int pressX;
    private int pressY;
    private final Runnable longPress = () -> {
        longPressed = true;
        if (longPressListener != null) {
            performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
            longPressListener.onLongPress(this, pressX, pressY);
        }
    };

    public void setOnLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    /** Whether a long press is told to the listener (a click still is after a short press). */
    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
        if (!enabled) {
            removeCallbacks(longPress);
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (!longPressEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN:
                longPressed = false;
                pressX = (int) event.getRawX();
                pressY = (int) event.getRawY();
                postDelayed(longPress, android.view.ViewConfiguration.getLongPressTimeout());
                break;
            case android.view.MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawX() - pressX) > android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        || Math.abs(event.getRawY() - pressY) > android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(longPress);
                }
                break;
            case android.view.MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (!longPressed) {
                    performClick();
                }
                return true;
            case android.view.MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                break;
        }
        return true;
    }
}
