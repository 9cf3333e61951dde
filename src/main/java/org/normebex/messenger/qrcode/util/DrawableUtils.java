package org.normebex.messenger.qrcode.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.normebex.messenger.FileLog;

/** Bitmap and drawable helpers of the QR code and media screens. */
public class DrawableUtils {

    /** The corner set that rounds all four corners. */
    public static final int CORNER_ALL = 347120;

    /** A copy of the bitmap with its corners rounded by radius pixels (all corners for CORNER_ALL). */
    public static Bitmap fillet(int corners, Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        if (corners != CORNER_ALL) {
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static Bitmap processBitmap(int corners, Bitmap bitmap, int radius) {
        return fillet(corners, bitmap, radius);
    }

    /** The picture of an image file, or the first frame of a video. */
    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            }
            return bitmap;
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /** The drawable, mutated so that the tint stays its own, in the colour. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable result = drawable.mutate();
        result.setTint(color);
        return result;
    }

    public static void tintImage(ImageView view, int color) {
        if (view != null) {
            view.setImageDrawable(tintDrawable(view.getDrawable(), color));
        }
    }
}
