/*
 * Builds a round group avatar by scaling each member's bitmap to a square, cropping a centred
 * piece of it and drawing that piece into one slot of a circle. loadMergedAvatar turns users into
 * bitmaps and passes them to mergeBitmaps. mergeBitmaps stores the target size in the static
 * canvasWidth and canvasHeight fields, clips a circular canvas, and then calls drawPhotoInSlot
 * once per bitmap and drawSeparators last. The helpers read those static fields, so they only work
 * after mergeBitmaps has set them.
 */
package org.normebex.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;

import org.normebex.tgnet.TLRPC;
import org.normebex.ui.components.AvatarDrawable;

public class AvatarMerger {

    /**
     * Slot codes for drawPhotoInSlot. They are only compared with ==, so their numeric values and
     * order carry no meaning.
     */
    private static final int MODE_SINGLE = 0;
    private static final int MODE_LEFT_HALF = 1;
    private static final int MODE_RIGHT_HALF = 2;

    private static final int MODE_TRIANGLE_LEFT = 7;
    private static final int MODE_TRIANGLE_RIGHT = 8;
    private static final int MODE_TRIANGLE_BOTTOM = 9;

    /**
     * Every quad mode cuts the same centred crop and differs only in where it lands: TOP_LEFT at
     * (0,0), TOP_RIGHT at (0,h/2), BOTTOM_LEFT at (w/2,0), BOTTOM_RIGHT at (w/2,h/2).
     */
    private static final int MODE_QUAD_TOP_LEFT = 3;
    private static final int MODE_QUAD_TOP_RIGHT = 4;
    private static final int MODE_QUAD_BOTTOM_LEFT = 5;
    private static final int MODE_QUAD_BOTTOM_RIGHT = 6;

    /**
     * Size of the canvas currently being built, shared by all helpers. mergeBitmaps overwrites it
     * on each call, so one merge must finish before another starts.
     */
    private static int canvasWidth = 0;
    private static int canvasHeight = 0;

    /**
     * For each slot it picks a square side newW that is at least as long as the slot's diagonal,
     * scales the avatar to newW by newW, and cuts out a slot-sized rectangle near its centre.
     * Wedge slots are clipped further to their 120° sector. An unknown mode draws nothing.
     */
    private static void drawPhotoInSlot(Canvas canvas, Bitmap avatar, int mode) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SCREEN blends the source with what is already there instead of replacing it. Over the
        // transparent new canvas it leaves the photo's colours unchanged.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        if (mode == MODE_SINGLE) {
            // A single photo is stretched to the whole canvas, so its aspect ratio is not kept.
            // The circular clip trims the corners.
            Bitmap newbmp = Bitmap.createScaledBitmap(avatar, canvasWidth, canvasHeight, false);
            canvas.drawBitmap(newbmp, 0, 0, paint);
        } else if (mode == MODE_LEFT_HALF) {
            // The diagonal of a half-width slot. For a 100x100 canvas that is ceil(√(50²+100²)) =
            // 112, which leaves room for a 50x100 crop.
            int newW = (int) distance(canvasWidth / 2D, 0, 0, canvasHeight);
            // This equals (newW - canvasWidth/2)/2, which centres the crop horizontally. For 112
            // it is 6 + 25 = 31, so columns 31..81 and rows 6..106 are used.
            int x = (newW - canvasWidth) / 2 + (canvasWidth / 4);
            int y = (newW - canvasWidth) / 2;
            int w = (canvasWidth / 2);
            int h = canvasHeight;
            Bitmap newbmp = Bitmap.createScaledBitmap(avatar, newW, newW, false);
            Bitmap b = Bitmap.createBitmap(newbmp, x, y, w, h);
            canvas.drawBitmap(b, 0, 0, paint);
        } else if (mode == MODE_RIGHT_HALF) {
            int newW = (int) distance(canvasWidth / 2D, 0, 0, canvasHeight);
            int x = (newW - canvasWidth) / 2 + (canvasWidth / 4);
            int y = (newW - canvasWidth) / 2;
            int w = (canvasWidth / 2);
            int h = canvasHeight;
            Bitmap newbmp = Bitmap.createScaledBitmap(avatar, newW, newW, false);
            Bitmap b = Bitmap.createBitmap(newbmp, x, y, w, h);
            // The same crop as the left half, shifted to start at the canvas's horizontal
            // midpoint.
            canvas.drawBitmap(b, canvasWidth / 2, 0, paint);
        } else if (mode == MODE_QUAD_TOP_LEFT) {
            // For 100x100 the quarter diagonal is ceil(√(50²+50²)) = 71. The crop starts at
            // (71-50)/2 = 10 on both axes and spans 10..60.
            int newW = (int) distance(canvasWidth / 2, 0, 0, canvasHeight / 2);
            int x = (newW - canvasWidth / 2) / 2;
            int y = (newW - canvasWidth / 2) / 2;
            int w = (canvasWidth / 2);
            int h = canvasHeight / 2;
            Bitmap newbmp = Bitmap.createScaledBitmap(avatar, newW, newW, false);
            Bitmap b = Bitmap.createBitmap(newbmp, x, y, w, h);
            canvas.drawBitmap(b, 0, 0, paint);
        } else if (mode == MODE_QUAD_TOP_RIGHT) {
            int newW = (int) distance(canvasWidth / 2, 0, 0, canvasHeight / 2);
            int x = (newW - canvasWidth / 2) / 2;
            int y = (newW - canvasWidth / 2) / 2;
            int w = (canvasWidth / 2);
            int h = canvasHeight / 2;
            Bitmap newbmp = Bitmap.createScaledBitmap(avatar, newW, newW, false);
            Bitmap b = Bitmap.createBitmap(newbmp, x, y, w, h);
            canvas.drawBitmap(b, 0, canvasHeight / 2, paint);
        } else if (mode == MODE_QUAD_BOTTOM_LEFT) {
            int newW = (int) distance(canvasWidth / 2, 0, 0, canvasHeight / 2);
            int x = (newW - canvasWidth / 2) / 2;
            int y = (newW - canvasWidth / 2) / 2;
            int w = (canvasWidth / 2);
            int h = canvasHeight / 2;
            Bitmap newbmp = Bitmap.createScaledBitmap(avatar, newW, newW, false);
            Bitmap b = Bitmap.createBitmap(newbmp, x, y, w, h);
            canvas.drawBitmap(b, canvasWidth / 2, 0, paint);
        } else if (mode == MODE_QUAD_BOTTOM_RIGHT) {
            int newW = (int) distance(canvasWidth / 2, 0, 0, canvasHeight / 2);
            int x = (newW - canvasWidth / 2) / 2;
            int y = (newW - canvasWidth / 2) / 2;
            int w = (canvasWidth / 2);
            int h = canvasHeight / 2;
            Bitmap newbmp = Bitmap.createScaledBitmap(avatar, newW, newW, false);
            Bitmap b = Bitmap.createBitmap(newbmp, x, y, w, h);
            canvas.drawBitmap(b, canvasWidth / 2, canvasHeight / 2, paint);
        } else if (mode == MODE_TRIANGLE_LEFT) {
            // The distance from the top of the circle to its lower-left spoke end, the chord of
            // the 120° wedge. For 100x100: √(43.30²+75²) = √7500 ≈ 86.6, rounded up to 87. The
            // crop is 50x75 and starts at y = (87-75)/2 = 6. Here x = 18 - 10 = 8.
            int newW = (int) distance(canvasWidth / 2, 0,
                    canvasWidth / 2 - Math.sqrt(3D) * canvasWidth / 4,
                    canvasHeight * 0.75);
            // The fixed 10 px offset is clamped so that x ≥ 0 here, and x + w ≤ newW in the right
            // wedge, also on canvases narrower than about 55 px.
            int x = Math.max(0, (int) ((newW - canvasWidth * 0.5) / 2) - 10);
            int y = (int) (newW - canvasHeight * 0.75) / 2;
            int w = canvasWidth / 2;
            int h = (int) (canvasHeight * 0.75);
            Bitmap newbmp = Bitmap.createScaledBitmap(avatar, newW, newW, false);
            Bitmap b = Bitmap.createBitmap(newbmp, x, y, w, h);

            Path p1 = new Path();
            // Arc angles start at 3 o'clock and grow clockwise on screen. Starting at -90 (top)
            // and sweeping -120 ends at 150°, the lower-left spoke. Closing through the centre
            // gives the left wedge.
            p1.arcTo(new RectF(0, 0, canvasWidth, canvasHeight), -90, -120);
            p1.lineTo(canvasWidth / 2, canvasHeight / 2);
            p1.close();
            canvas.save();
            // save and restore keep the wedge clip from narrowing the circle clip for the slots
            // and separators drawn later.
            canvas.clipPath(p1);
            canvas.drawBitmap(b, 0, 0, paint);
            canvas.restore();
        } else if (mode == MODE_TRIANGLE_RIGHT) {
            int newW = (int) distance(canvasWidth / 2, 0,
                    canvasWidth / 2 - Math.sqrt(3D) * canvasWidth / 4,
                    canvasHeight * 0.75);
            // For a 100 px canvas: the centred x is (int)18.5 = 18, and adding 10 gives 28. That
            // is below the cap 87 - 50 = 37, so columns 28..78 are cut.
            int x = Math.min(newW - canvasWidth / 2, (int) ((newW - canvasWidth * 0.5) / 2) + 10);
            int y = (int) (newW - canvasHeight * 0.75) / 2;
            int w = canvasWidth / 2;
            int h = (int) (canvasHeight * 0.75);
            Bitmap newbmp = Bitmap.createScaledBitmap(avatar, newW, newW, false);
            Bitmap b = Bitmap.createBitmap(newbmp, x, y, w, h);

            Path p1 = new Path();
            // The arc runs from the top clockwise to 30°, the lower-right spoke end, which makes
            // the right wedge.
            p1.arcTo(new RectF(0, 0, canvasWidth, canvasHeight), -90, 120);
            p1.lineTo(canvasWidth / 2, canvasHeight / 2);
            p1.close();
            canvas.save();
            canvas.clipPath(p1);
            canvas.drawBitmap(b, canvasWidth / 2, 0, paint);
            canvas.restore();
        } else if (mode == MODE_TRIANGLE_BOTTOM) {
            // canvasWidth/4 is integer division here. For 100 that is still 25, so newW = 87. The
            // crop covers the full width, 87 by 50, and starts at row (87-50)/2 = 18.
            int newW = (int) distance(canvasWidth / 2, 0,
                    canvasWidth / 2 - Math.sqrt(3D) * (canvasWidth / 4),
                    canvasHeight * 0.75);
            int x = 0;
            int y = (int) (newW - canvasHeight / 2) / 2;
            int w = newW;
            int h = canvasHeight / 2;
            Bitmap newbmp = Bitmap.createScaledBitmap(avatar, newW, newW, false);
            Bitmap b = Bitmap.createBitmap(newbmp, x, y, w, h);

            Path p1 = new Path();
            // The arc runs from 30° to 150°, the bottom wedge between the two lower spokes.
            p1.arcTo(new RectF(0, 0, canvasWidth, canvasHeight), 30F, 120F);
            p1.lineTo(canvasWidth / 2, canvasHeight / 2);
            p1.close();
            canvas.save();
            canvas.clipPath(p1);
            // The crop is placed with its left edge on the lower-left spoke end, (int)(50 - 43.30)
            // = 6 for a 100 px canvas, and its top on the centre line. The wedge clip keeps only
            // the sector.
            canvas.drawBitmap(b,
                    (int) (canvasWidth / 2 - Math.sqrt(3D) * (canvasWidth / 4)),
                    canvasHeight / 2, paint);
            canvas.restore();
        }
    }

    /**
     * White lines, 1 dp wide, drawn over the photos along the slot borders. Counts other than 2, 3
     * and 4 draw nothing.
     */
    private static void drawSeparators(Canvas canvas, int count) {
        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(AndroidUtilities.dp(1));

        if (count == 2) {
            canvas.drawLine(canvasWidth / 2, 0, canvasWidth / 2, canvasHeight, paint);
        } else if (count == 3) {
            // Three spokes from the centre, 120° apart: straight up, to lower-left (x = w/2 -
            // √3·w/4, y = 0.75h) and to lower-right. These are the same points the wedge arcs end
            // on.
            canvas.drawLine(canvasWidth / 2, canvasHeight / 2, canvasWidth / 2, 0, paint);
            canvas.drawLine(canvasWidth / 2, canvasHeight / 2,
                    (float) (canvasWidth / 2 - Math.sqrt(3D) * canvasWidth / 4),
                    canvasHeight * 0.75F, paint);
            canvas.drawLine(canvasWidth / 2, canvasHeight / 2,
                    (float) (canvasWidth / 2 + Math.sqrt(3D) * canvasWidth / 4),
                    canvasHeight * 0.75F, paint);

        } else if (count == 4) {
            canvas.drawLine(canvasWidth / 2, 0, canvasWidth / 2, canvasHeight, paint);
            canvas.drawLine(0, canvasHeight / 2, canvasWidth, canvasHeight / 2, paint);
        }
    }

    // Builds one round avatar out of the users' small photos, falling back to their letter avatars.
    public static Bitmap loadMergedAvatar(ArrayList<TLRPC.User2> userDatas, int picWidth, int picHeight) {
        // A null list gives null. An empty list still reaches mergeBitmaps and comes back as a
        // blank bitmap.
        if (userDatas == null) return null;
        ImageReceiver imageReceiver = new ImageReceiver();
        AvatarDrawable drawable = new AvatarDrawable();
        ArrayList<Bitmap> bitmapLists = new ArrayList<>();
        for (int i = 0; i < userDatas.size(); i++) {
            TLRPC.User2 user = userDatas.get(i);
            // The one drawable is reused, so setInfo must run for each user before it serves as a
            // placeholder or fallback.
            drawable.setInfo(user.user_id, user.first_name, user.last_name, false);
            Bitmap b = null;
            if (user.photo == null) FileLog.w("formatMergePhotos---photo is null");
            if (user.photo != null && user.photo.photo_small != null) {
                // First tries the photo_small file already in the cache. decodeFile yields null if
                // it is absent or unreadable.
                b = BitmapFactory.decodeFile(FileLoader.getPathToAttach(user.photo.photo_small, true).toString());
                if (b == null) {
                    // Second, asks the ImageReceiver, with the letter drawable as its placeholder.
                    // getBitmap may still give null if nothing is loaded.
                    imageReceiver.setImage(user.photo.photo_small, "50_50", drawable, null, 0);
                    b = imageReceiver.getBitmap();
                }
            }
            if (b == null) {
                // The last fallback always renders the letter avatar, so each user adds exactly
                // one bitmap, in user order.
                b = BitmapDecoder.drawableToBitmap(drawable, 0, 0);
            }
            bitmapLists.add(b);
        }
        return mergeBitmaps(bitmapLists, picWidth, picHeight);
    }


    // Draws one to four bitmaps into slots of a circle; other counts leave it empty.
    public static Bitmap mergeBitmaps(ArrayList<Bitmap> bitmaps, int picWidth, int picHeight) {
        // Must be set before any drawing, because the helpers read these fields. Both sizes must
        // be positive, since Bitmap.createBitmap rejects zero or negative sizes.
        canvasWidth = picWidth;
        canvasHeight = picHeight;
        final Bitmap bitmap = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path p = new Path();
        // The radius is half the width only, so a canvas that is not square gets a circle sized by
        // its width.
        p.addCircle(picWidth / 2, picHeight / 2, picWidth / 2, Path.Direction.CCW);
        // Adds anti-aliasing and bitmap filtering to every Paint used on this canvas, including
        // the helpers' own Paints.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        //设置canvas沿着圆path裁剪画布，之后画的都是和这个path有交集的地方
        canvas.clipPath(p);
        // Slots are filled counterclockwise from the right: right then left for two; right, left,
        // bottom for three; top-right, top-left, bottom-left, bottom-right for four. A null entry
        // leaves its slot transparent, but the separators are still drawn.
        switch (bitmaps.size()) {
            case 1:
                if (bitmaps.get(0) != null) {
                    drawPhotoInSlot(canvas, bitmaps.get(0), MODE_SINGLE);
                }
                break;
            case 2:
                if (bitmaps.get(0) != null) {
                    drawPhotoInSlot(canvas, bitmaps.get(0), MODE_RIGHT_HALF);
                }
                if (bitmaps.get(1) != null) {
                    drawPhotoInSlot(canvas, bitmaps.get(1), MODE_LEFT_HALF);
                }
                drawSeparators(canvas, 2);
                break;
            case 3:
                if (bitmaps.get(0) != null) {
                    drawPhotoInSlot(canvas, bitmaps.get(0), MODE_TRIANGLE_RIGHT);
                }
                if (bitmaps.get(1) != null) {
                    drawPhotoInSlot(canvas, bitmaps.get(1), MODE_TRIANGLE_LEFT);
                }
                if (bitmaps.get(2) != null) {
                    drawPhotoInSlot(canvas, bitmaps.get(2), MODE_TRIANGLE_BOTTOM);
                }
                drawSeparators(canvas, 3);
                break;
            case 4:
                if (bitmaps.get(0) != null) {
                    drawPhotoInSlot(canvas, bitmaps.get(0), MODE_QUAD_BOTTOM_LEFT);
                }
                if (bitmaps.get(1) != null) {
                    drawPhotoInSlot(canvas, bitmaps.get(1), MODE_QUAD_TOP_LEFT);
                }
                if (bitmaps.get(2) != null) {
                    drawPhotoInSlot(canvas, bitmaps.get(2), MODE_QUAD_TOP_RIGHT);
                }
                if (bitmaps.get(3) != null) {
                    drawPhotoInSlot(canvas, bitmaps.get(3), MODE_QUAD_BOTTOM_RIGHT);
                }
                drawSeparators(canvas, 4);
                break;
        }
        return bitmap;
    }

    /**
     * Euclidean distance rounded up, so a square of this side is never shorter than the exact
     * diagonal it has to cover.
     */
    private static double distance(double x1, double y1, double x2, double y2) {
        return Math.ceil(Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow((y1 - y2), 2)));
    }

}
