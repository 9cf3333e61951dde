package org.normebex.messenger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/** Bitmap helpers for the views. */
public class BitmapDecoder {

    /** The bitmap cropped to its centre square and cut to a circle of the given size; null for none. */
    public static Bitmap toRoundBitmap(Context context, Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((size - bitmap.getWidth() * scale) / 2, (size - bitmap.getHeight() * scale) / 2);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    /** Writes the bitmap as a JPEG to the path and returns the file. */
    public static java.io.File saveToFile(Bitmap bitmap, String path) throws java.io.IOException {
        java.io.File file = new java.io.File(path);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The picture in the file, or null when it can't be read. */
    public static Bitmap decodeFile(java.io.File file) {
        return file == null ? null : android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** The drawable drawn into a bitmap of the size; 0 takes its own size, or 50dp when it has none. */
    public static Bitmap drawableToBitmap(android.graphics.drawable.Drawable drawable, int width, int height) {
        int w = width > 0 ? width : drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : AndroidUtilities.dp(50);
        int h = height > 0 ? height : drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : AndroidUtilities.dp(50);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The picture in file, read at no less than width x height (a power-of-two sample of it), as a
     * drawable; null when the file is no picture.
     */
    public static android.graphics.drawable.BitmapDrawable decodeDrawable(java.io.File file, int width, int height) {
        if (file == null) {
            return null;
        }
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return bitmap == null ? null : new android.graphics.drawable.BitmapDrawable(ApplicationLoader.applicationContext.getResources(), bitmap);
    }

    /** The picture in file as a drawable at its full size; null when the file is no picture. */
    public static android.graphics.drawable.Drawable decode(java.io.File file) {
        Bitmap bitmap = decodeFile(file);
        return bitmap == null ? null : new android.graphics.drawable.BitmapDrawable(ApplicationLoader.applicationContext.getResources(), bitmap);
    }
}
