/*
 * Turns an image location into a Bitmap and draws it, or a placeholder, into a rectangle of the
 * parent view. setImage runs load on the location and, only when that yields nothing, on the thumb
 * location. setBitmap then stores the result, wraps it in a BitmapDrawable and tells the delegate
 * what can now be shown. On each call, draw reads that shared state: a bitmap goes through a
 * shader that covers drawRegion and is clipped to a rounded rectangle, while any other drawable is
 * stretched to drawRegion's bounds. drawRegion stays zero-sized until setImageCoords or
 * setImageBounds is called, and nothing is drawn unless attached and visible are both true.
 */
package org.normebex.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Loads an image for a view and draws it in the view's coordinates, cropped to fill them and
 * rounded by the round radius; the placeholder (thumb) shows until the image is there. A location
 * is a Bitmap, a Drawable, a File or a file path; other locations leave the placeholder.
 */
public class ImageReceiver {

    /**
     * set is true when either the image or a placeholder can be drawn. thumb is true only when the
     * placeholder is all there is, and setImageDrawable always reports thumb as false.
     */
    public interface ImageLoadCallback {
        void onImageSet(ImageReceiver imageReceiver, boolean set, boolean thumb);
    }

    private Drawable currentDrawable;
    private Drawable thumbDrawable;
    private Bitmap currentBitmap;
    private Object currentLocation;
    private String currentFilter;
    private ImageLoadCallback delegate;
    private int roundRadius;
    private float alpha = 1f;
    /**
     * getDrawRegion hands out this same object, so a caller that changes it moves or resizes the
     * image on the next draw.
     */
    private final RectF drawRegion = new RectF();
    /**
     * Shared by every bitmap draw: its shader is replaced on each call, and its color filter comes
     * from setColorFilter.
     */
    private final Paint roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean attached = true;
    private boolean visible = true;
    private ColorFilter colorFilter;

    public void setDelegate(ImageLoadCallback callback) {
        delegate = callback;
    }

    public void setImage(Object location, String filter, Drawable thumb, String ext, long size) {
        // Passes no thumb location, media location or media filter, and a cache type of 0, so the
        // placeholder can only be the thumb drawable given here.
        setImage(location, filter, null, thumb, null, null, size, ext, 0);
    }

    public void setImage(Object location, String filter, Object thumbLocation, Object thumb, Object mediaLocation,
                         String mediaFilter, long size, String ext, int cacheType) {
        currentLocation = location;
        currentFilter = filter;
        // A thumb that is not a Drawable gives no placeholder, and the previous placeholder is
        // dropped either way.
        thumbDrawable = thumb instanceof Drawable ? (Drawable) thumb : null;
        Bitmap bitmap = load(location);
        // The thumb location is decoded only when the main location yields no bitmap, and its
        // result replaces the thumb drawable set above.
        if (bitmap == null && thumbLocation != null) {
            Bitmap thumbBitmap = load(thumbLocation);
            if (thumbBitmap != null) {
                thumbDrawable = new BitmapDrawable(ApplicationLoader.applicationContext.getResources(), thumbBitmap);
            }
        }
        // Called even with null, so the delegate also hears about a load that produced nothing.
        setBitmap(bitmap);
    }

    /**
     * Returns a Bitmap as it is and unwraps a BitmapDrawable. A File or path string is decoded
     * only when the file exists; every other location, null included, gives null.
     */
    private Bitmap load(Object location) {
        if (location instanceof Bitmap) {
            return (Bitmap) location;
        }
        if (location instanceof BitmapDrawable) {
            return ((BitmapDrawable) location).getBitmap();
        }
        String path = null;
        if (location instanceof File) {
            path = ((File) location).getAbsolutePath();
        } else if (location instanceof String) {
            path = (String) location;
        }
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Read at decode time, so setDecodeType must come before setImage to take effect. RGB_565
        // uses 2 bytes per pixel instead of 4 and has no alpha channel.
        options.inPreferredConfig = decodeType == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    private void setBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        // Example callback values: a decoded image gives (true, false), no image but a placeholder
        // gives (true, true), and neither gives (false, false).
        currentDrawable = bitmap != null ? new BitmapDrawable(ApplicationLoader.applicationContext.getResources(), bitmap) : null;
        if (delegate != null) {
            delegate.onImageSet(this, currentDrawable != null || thumbDrawable != null, currentDrawable == null && thumbDrawable != null);
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        currentLocation = bitmap;
        // With the placeholder gone, a null bitmap leaves nothing to draw.
        thumbDrawable = null;
        setBitmap(bitmap);
    }

    public void setImageBitmap(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setImageDrawable(Drawable drawable) {
        currentLocation = drawable;
        // A BitmapDrawable is unwrapped so that draw takes the cropped, rounded shader path; any
        // other drawable is drawn stretched to the region instead.
        if (drawable instanceof BitmapDrawable) {
            setBitmap(((BitmapDrawable) drawable).getBitmap());
            return;
        }
        // Cleared because draw tests currentBitmap first and would otherwise keep showing the old
        // bitmap.
        currentBitmap = null;
        currentDrawable = drawable;
        if (delegate != null) {
            delegate.onImageSet(this, drawable != null, false);
        }
    }

    public void clear() {
        clearImage();
    }

    public void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
        // Also kept in a field because drawables that are not bitmaps get the filter at draw time,
        // not through the paint.
        roundPaint.setColorFilter(filter);
    }

    /**
     * Sends no callback and keeps the filter string, coordinates, radius and alpha, so
     * getImageFilter and getImageSize still report the last filter.
     */
    public void clearImage() {
        currentLocation = null;
        currentBitmap = null;
        currentDrawable = null;
        thumbDrawable = null;
    }

    public Bitmap getBitmap() {
        return currentBitmap;
    }

    /** The image, or the placeholder while there is none. */
    public Drawable getDrawable() {
        return currentDrawable != null ? currentDrawable : thumbDrawable;
    }

    public boolean hasImage() {
        return currentDrawable != null;
    }

    public Object getImageLocation() {
        return currentLocation;
    }

    public String getImageFilter() {
        return currentFilter;
    }

    /** The size the filter asks for, such as 50 for "50_50"; 0 without one. */
    public int getImageSize() {
        // Example: "50_50" splits to "50" and gives 50; a filter such as "b" or "" makes parseInt
        // throw, which gives 0.
        if (currentFilter == null) {
            return 0;
        }
        try {
            return Integer.parseInt(currentFilter.split("_")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setImageCoords(float x, float y, float width, float height) {
        // Turns a size into edges: x = 10 with width 40 gives left 10 and right 50.
        drawRegion.set(x, y, x + width, y + height);
    }

    public void setImageBounds(int left, int top, int right, int bottom) {
        drawRegion.set(left, top, right, bottom);
    }

    public float getImageWidth() {
        return drawRegion.width();
    }

    public RectF getDrawRegion() {
        return drawRegion;
    }

    public void setRoundRadius(int radius) {
        roundRadius = radius;
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    public void setAlpha(float value) {
        alpha = value;
    }

    public boolean onAttachedToWindow() {
        attached = true;
        // Always reports true.
        return true;
    }

    public void onDetachedFromWindow() {
        attached = false;
    }

    public boolean draw(Canvas canvas) {
        // Returns false without drawing while detached or hidden.
        if (!attached || !visible) {
            return false;
        }
        // Example: an alpha of 0.5 gives 127 after truncation.
        int paintAlpha = (int) (alpha * 255);
        if (currentBitmap != null) {
            BitmapShader shader = new BitmapShader(currentBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The larger of the two ratios makes the bitmap cover the region on both axes, and the
            // overflow is cropped. Example: a 200x100 bitmap in a region from 0,0 to 100,100 gets
            // scale max(0.5, 1) = 1 and a translation of (50 - 100, 50 - 50) = (-50, 0), so 50
            // pixels are cut off at each side.
            float scale = Math.max(drawRegion.width() / currentBitmap.getWidth(), drawRegion.height() / currentBitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(drawRegion.centerX() - currentBitmap.getWidth() * scale / 2, drawRegion.centerY() - currentBitmap.getHeight() * scale / 2);
            shader.setLocalMatrix(matrix);
            roundPaint.setShader(shader);
            roundPaint.setAlpha(paintAlpha);
            // The same radius is used on both axes, and 0 gives square corners.
            canvas.drawRoundRect(drawRegion, roundRadius, roundRadius, roundPaint);
            return true;
        }
        // Reached for a drawable that is not a bitmap, or when only the placeholder exists.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        // Float edges are truncated to ints, and the drawable is stretched to them rather than
        // cropped to keep its aspect ratio.
        drawable.setBounds((int) drawRegion.left, (int) drawRegion.top, (int) drawRegion.right, (int) drawRegion.bottom);
        drawable.setAlpha(paintAlpha);
        drawable.setColorFilter(colorFilter);
        drawable.draw(canvas);
        return true;
    }

    /** Hides or shows the image (a viewer that shows it full screen hides it here meanwhile). */
    public void setVisible(boolean value, boolean invalidate) {
        visible = value;
        // With no view from the constructor there is nothing to invalidate, so the change shows
        // only on the view's next draw.
        if (invalidate && parentView != null) {
            parentView.invalidate();
        }
    }

    /** 1 decodes pictures in 16-bit colour (half the memory, the optimized image setting), else full colour. */
    private int decodeType;

    /**
     * Affects only bitmaps decoded later: 1 selects RGB_565, and any other value selects
     * ARGB_8888.
     */
    public void setDecodeType(int type) {
        decodeType = type;
    }

    /** Degrees the image is drawn turned by (a photo's EXIF rotation); a viewer opened from it starts turned the same. */
    private int orientation;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int degrees) {
        // Only stored and returned; draw applies no rotation from it.
        orientation = degrees;
    }

    /** Shows the image again after a viewer had hidden it (visible as given), an animated one from its first frame. */
    public void resetAnimation(boolean visible, boolean invalidate) {
        // Animatable drawables are stopped and started again to restart them; other drawables only
        // get the visibility change.
        setVisible(visible, invalidate);
        Drawable drawable = getDrawable();
        if (drawable instanceof android.graphics.drawable.Animatable) {
            ((android.graphics.drawable.Animatable) drawable).stop();
            ((android.graphics.drawable.Animatable) drawable).start();
        }
    }

    /** The view the image is drawn in. */
    private android.view.View parentView;

    public ImageReceiver() {
    }

    public ImageReceiver(android.view.View parentView) {
        // setVisible needs this view to request a redraw.
        this.parentView = parentView;
    }

    /** The image's bitmap, or null when there is none or it was recycled. */
    public Bitmap getBitmapSafe() {
        // A recycled bitmap cannot be drawn, so callers get null instead of it.
        return currentBitmap == null || currentBitmap.isRecycled() ? null : currentBitmap;
    }
}
