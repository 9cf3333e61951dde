/*
 * Blurs bitmaps with a two-pass stack blur. scaleBlur and thumbnailBlur first shrink the source
 * and then hand the smaller bitmap to stackBlur. stackBlur runs a horizontal pass into separate r,
 * g and b arrays, then a vertical pass back into packed pixels. Before allocating, stackBlur asks
 * hasMemoryFor whether the heap has room. When that check fails or an OutOfMemoryError is caught,
 * it returns its input instead, so callers may get the unblurred image back.
 */
package org.normebex.messenger;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;



public class ImageBlur {
    private static final String TAG = "c2";

    /**
     * Longest side allowed when stackBlur must work on a copy; larger inputs are scaled down to
     * fit, so 1200x800 becomes 600x400 before blurring.
     */
    private static final int MAX_BLUR_SIZE = 600;
    /**
     * Fixed 32 MiB of headroom that hasMemoryFor adds on top of the blur's own estimate.
     */
    private static final long MEMORY_RESERVE = 32 * 1024 * 1024;

    /**
     * Divides both sides by sampling with integer division, then blurs the shrunken bitmap;
     * sampling 4 turns 800x600 into 200x150. Returns src unchanged when it is null or recycled,
     * when sampling is below 1, or when an OutOfMemoryError is caught.
     */
    public static Bitmap scaleBlur(Bitmap src, int sampling, int radius) {
        if (src == null || src.isRecycled() || sampling < 1)
            return src;
        try {
            Bitmap small = Bitmap.createScaledBitmap(src, src.getWidth() / sampling, src.getHeight() / sampling, false);
            Bitmap result = stackBlur(small, radius, false);
            // stackBlur can hand back small itself when its memory check or copy fails, so small
            // is recycled only when a distinct bitmap came back and small is not src itself. A
            // radius below 1 yields null.
            if (result != small && small != src)
                small.recycle();
            return result;
        } catch (OutOfMemoryError e) {
        }
        return src;
    }

    /**
     * Center-crops and scales src to width x height through ThumbnailUtils, then blurs that
     * thumbnail with canReuse true, so the thumbnail's own pixels are overwritten and no further
     * copy is made. Falls back to src when the thumbnail is null or memory runs out.
     */
    public static Bitmap thumbnailBlur(Bitmap src, int width, int height, int radius) {
        if (src == null || src.isRecycled())
            return src;
        try {
            Bitmap small = ThumbnailUtils.extractThumbnail(src, width, height);
            if (small == null)
                return src;
            return stackBlur(small, radius, true);
        } catch (OutOfMemoryError e) {
        }
        return src;
    }

    /**
     * Returns null for a null or recycled bitmap or a radius below 1, and the input itself when
     * memory looks short. With canReuse false the input keeps its pixels and a blurred new bitmap
     * is returned. With canReuse true the input's pixels are rewritten and the same object is
     * returned.
     */
    public static Bitmap stackBlur(Bitmap bitmap, int radius, boolean canReuse) {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        if (radius < 1)
            return null;
        if (!hasMemoryFor(bitmap.getWidth(), bitmap.getHeight(), radius))
            return bitmap;
        Bitmap copy;
        // The min of both ratios keeps the aspect ratio, and Math.max keeps each side at least one
        // pixel. The scaled bitmap is a new object, so the recursive call may blur it in place
        // with canReuse true.
        if (canReuse == false && (bitmap.getWidth() > MAX_BLUR_SIZE || bitmap.getHeight() > MAX_BLUR_SIZE)) {
            float scale = Math.min(MAX_BLUR_SIZE / (float) bitmap.getWidth(), MAX_BLUR_SIZE / (float) bitmap.getHeight());
            int scaledWidth = Math.max(1, (int) (bitmap.getWidth() * scale));
            int scaledHeight = Math.max(1, (int) (bitmap.getHeight() * scale));
            try {
                copy = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                copy = stackBlur(copy, radius, true);
            } catch (OutOfMemoryError e) {
                copy = bitmap;
            }
            return copy;
        }
        // Below the size limit, a mutable copy in the same config receives the result, so the
        // caller's bitmap keeps its pixels.
        if (canReuse == false) {
            try {
                copy = bitmap.copy(bitmap.getConfig(), true);
                if (copy == null)
                    return bitmap;
            } catch (OutOfMemoryError e) {
                return bitmap;
            }
        } else {
            copy = bitmap;
        }
        int sum;
        int stride;
        int width = copy.getWidth();
        int height = copy.getHeight();

        int[] rgb;
        try {
            rgb = new int[width * height];
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
        copy.getPixels(rgb, 0, width, 0, 0, width, height);

        // The triangular weights radius+1-|i| add up to (radius+1)^2, which sum ends up holding;
        // radius 2 gives weights 1,2,3,2,1 and sum 9.
        int kernelSize = radius + radius + 1;
        sum = (kernelSize + 1) >> 1;
        sum *= sum;

        int[] r;
        int[] g;
        int[] b;
        int[] vmin;
        int[] table;
        int tableSize;

        try {
            r = new int[width * height];
            g = new int[width * height];
            b = new int[width * height];
            vmin = new int[Math.max(width, height)];
            tableSize = 256 * sum;
            table = new int[tableSize];
        } catch (OutOfMemoryError e) {
            if (canReuse == false)
                copy.recycle();
            return bitmap;
        }
        // table turns a weighted channel total into its average by dividing by sum. The largest
        // possible total, 255 * sum, stays below 256 * sum, so every lookup is in range.
        for (int i = 0; i < tableSize; i++) {
            table[i] = (i / sum);
        }
        // stack is a ring holding the kernelSize pixels of the current window as r, g, b, and
        // stride is the center weight, radius+1.
        int[][] stack = new int[kernelSize][3];
        stride = radius + 1;
        int p;
        int rsum, gsum, bsum, x, output, rinsum, ginsum, binsum, routsum, goutsum, boutsum;
        // start index of the current row
        int yw = 0;
        int stackpointer;
        x = 0;

        for (int y = 0; y < height; y++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            // Primes the window for one row. Positions left of the image repeat the row's first
            // pixel, and positions on the right clamp to width - 1. The left half plus the center
            // go to the out sums and the right half to the in sums.
            for (int i = -radius; i <= radius; i++) {
                p = rgb[x + Math.min(width - 1, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                final int rbs = stride - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radius;

            for (int x2 = 0; x2 < width; x2++) {
                // Each step writes the current average and then slides one pixel. It subtracts the
                // out half, drops the oldest ring slot and refills it with the pixel radius+1
                // ahead, adds the in half, and moves the new center from the in half to the out
                // half.
                r[x] = table[rsum];
                g[x] = table[gsum];
                b[x] = table[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                // This slot holds the leftmost pixel of the window, the one leaving it.
                int[] sir = stack[(stackpointer - radius + kernelSize) % kernelSize];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (y == 0) {
                    // Clamped look-ahead columns depend only on x2, so they are computed during
                    // the first row and reused by every later row.
                    vmin[x2] = Math.min(x2 + radius + 1, width - 1);
                }
                p = rgb[yw + vmin[x2]];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer++;
                stackpointer = stackpointer >= kernelSize ? 0 : stackpointer;
                sir = stack[stackpointer % kernelSize];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                x++;
            }
            yw += width;
        }
        // Reads the horizontal results from r, g and b and writes packed pixels back into rgb, one
        // column at a time.
        for (int x2 = 0; x2 < width; x2++) {
            output = -radius * width;

            int[] sir;
            rsum = gsum = bsum = rinsum = ginsum = binsum = routsum = goutsum = boutsum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Rows above the image clamp to 0, and output stops advancing once i reaches
                // height - 1, so the row used is i clamped into 0..height-1.
                x = Math.max(0, output) + x2;
                sir = stack[i + radius];
                sir[0] = r[x];
                sir[1] = g[x];
                sir[2] = b[x];
                final int rbs = stride - Math.abs(i);
                rsum += r[x] * rbs;
                gsum += g[x] * rbs;
                bsum += b[x] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                if (i < height - 1)
                    output += width;
            }
            x = x2;
            stackpointer = radius;
            for (int y2 = 0; y2 < height; y2++) {
                // Keeps each pixel's original alpha and replaces only the three color channels.
                rgb[x] = (rgb[x] & 0xff000000) | (table[rsum] << 16) | (table[gsum] << 8) | table[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                sir = stack[(stackpointer - radius + kernelSize) % kernelSize];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x2 == 0) {
                    // vmin is reused here for row offsets, filled while the first column runs and
                    // read by every later column.
                    vmin[y2] = Math.min(y2 + radius + 1, height - 1) * width;
                }
                p = x2 + vmin[y2];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer++;
                stackpointer = stackpointer >= kernelSize ? 0 : stackpointer;
                sir = stack[stackpointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                x += width;
            }
        }
        // With canReuse true, copy is the caller's own bitmap, so this overwrites it.
        copy.setPixels(rgb, 0, width, 0, 0, width, height);
        return copy;
    }

    /**
     * Estimates the bytes needed: the division table at 4 bytes per entry, five 4-byte values per
     * pixel, and MEMORY_RESERVE. For 600x600 and radius 10 that is 123,904 + 7,200,000 +
     * 33,554,432 bytes, about 40.9 MB.
     */
    private static boolean hasMemoryFor(int srcWidth, int srcHeight, int radius) {
        // (2r+2)>>1 equals radius+1, whose square is the table divisor.
        radius = (radius + radius + 1 + 1) >> 1;
        long needMemoryForStack = radius * radius * 256L * 4L;
        long needMemoryForBitmapsOps = (long) srcWidth * srcHeight * 5 * 4;
        long needMemory = needMemoryForStack + needMemoryForBitmapsOps + MEMORY_RESERVE;
        Runtime runtime = Runtime.getRuntime();
        // maxMemory minus the heap in use counts both the free part of the current heap and the
        // room it may still grow into.
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return free > needMemory;
    }
}
