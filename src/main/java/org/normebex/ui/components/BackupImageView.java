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

    /** Whether a loaded image fades in over the old one; images here are decoded as they are set and shown at once. */
    public void setAllowCrossfade(boolean allow) {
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
        float w = width != -1 && height != -1 ? width : getWidth();
        float h = width != -1 && height != -1 ? height : getHeight();
        int orientation = imageReceiver.getOrientation();
        if (orientation % 180 != 0) {
            float t = w;
            w = h;
            h = t;
        }
        canvas.save();
        canvas.rotate(orientation, getWidth() / 2f, getHeight() / 2f);
        imageReceiver.setImageCoords((getWidth() - w) / 2f, (getHeight() - h) / 2f, w, h);
        imageReceiver.draw(canvas);
        canvas.restore();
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

    /** Tells where on the screen a long press on the view happened. */
    public interface OnLongPressListener {
        void onLongPress(View view, int x, int y);
    }

    /** How the view shows a video set by setSource: 1 plays it on its own, 3 waits for a tap. */
    public static class Player {
        private int playMode = 3;

        public void setPlayMode(int playMode) {
            this.playMode = playMode;
        }
    }

    private final Player player = new Player();
    private boolean longPressEnabled;
    private OnLongPressListener longPressListener;
    private int pressX;
    private int pressY;
    private final Runnable longPress = () -> {
        if (longPressEnabled && longPressListener != null) {
            longPressListener.onLongPress(this, pressX, pressY);
        }
    };

    /** Shows the frame when there is one, else the image at location. */
    public void setImageFrame(Object location, String filter, Bitmap frame) {
        if (frame != null) {
            setImageBitmap(frame);
        } else if (location != null) {
            setImage(location, filter);
        }
    }

    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
        if (enabled) {
            setClickable(true);
        }
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    public Player getPlayer() {
        return player;
    }

    /** Shows the video at path by its first frame; with no frame to read, the thumb is shown. */
    public void setSource(String path, String filter, Drawable thumb) {
        Bitmap frame = null;
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            frame = retriever.getFrameAtTime(0);
        } catch (Exception ignore) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        if (frame != null) {
            setImageBitmap(frame);
        } else if (thumb != null) {
            setImageDrawable(thumb);
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (longPressEnabled) {
            switch (event.getActionMasked()) {
                case android.view.MotionEvent.ACTION_DOWN:
                    pressX = (int) event.getRawX();
                    pressY = (int) event.getRawY();
                    postDelayed(longPress, android.view.ViewConfiguration.getLongPressTimeout());
                    break;
                case android.view.MotionEvent.ACTION_UP:
                case android.view.MotionEvent.ACTION_CANCEL:
                    removeCallbacks(longPress);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /** The id of the file this view waits for, so that a late download for a recycled view is dropped. */
    private String downloadTag;

    /** Degrees the image is drawn turned by, about the view's centre (a photo's EXIF rotation); the image receiver keeps it. */
    public void setOrientation(int degrees, boolean center) {
        imageReceiver.setOrientation(degrees);
        invalidate();
    }

    public void setDownloadTag(String tag) {
        downloadTag = tag;
    }

    public String getDownloadTag() {
        return downloadTag;
    }

    /** Back to the empty state a recycled row starts from: no image, no turn, no pending download; the placeholder shows. */
    public void reset(Drawable placeholder) {
        imageReceiver.setOrientation(0);
        downloadTag = null;
        imageReceiver.clearImage();
        setImageDrawable(placeholder);
    }

    /** A thin border round the image's edge (the wallet's coin icons), in the theme's divider colour. */
    public void setStrokeEnabled(boolean enabled) {
        if (enabled && borderPaint == null) {
            setBorderColor(org.normebex.ui.ActionBar.Theme.getColor("key_global_divider"));
        }
        setRounded(enabled);
    }
}
