/*
 * A tile of 100dp by 102dp that shows one wallpaper choice. It stacks a thumbnail image, a
 * placeholder image used when there is no wallpaper, and a selection frame on top. setWallpaper
 * shows either the image or the placeholder. It shows the selection frame when selectedBackground
 * equals the wallpaper id, or equals -2 or -1 in the two no-wallpaper cases.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class WallpaperCell extends FrameLayout {

    private BackupImageView wallpaperImage;
    private View selectionView;
    private ImageView placeholderView;

    public WallpaperCell(Context context) {
        super(context);
        wallpaperImage = new BackupImageView(context);
        addView(wallpaperImage, LayoutHelper.createFrame(100, 100, Gravity.LEFT | Gravity.BOTTOM));
        placeholderView = new ImageView(context);
        placeholderView.setImageResource(R.drawable.ic_gallery_background);
        placeholderView.setScaleType(ImageView.ScaleType.CENTER);
        addView(placeholderView, LayoutHelper.createFrame(100, 100, Gravity.LEFT | Gravity.BOTTOM));
        selectionView = new View(context);
        selectionView.setBackgroundResource(R.drawable.wall_selection);
        // The selection view is two units taller than the bottom-aligned image views, which
        // matches the 100 by 102 size set in onMeasure.
        addView(selectionView, LayoutHelper.createFrame(100, 102));
    }

    public void setWallpaper(TLRPC.Wallpaper wallpaper, int selectedBackground, Drawable wallPaperDrawable, boolean drawTheme) {
        if (wallpaper == null) {
            wallpaperImage.setVisibility(INVISIBLE);
            placeholderView.setVisibility(VISIBLE);
            if (drawTheme) {
                // With a theme drawable, the placeholder shows it cropped to fill the tile, and
                // the tile is selected only when selectedBackground is -2.
                selectionView.setVisibility(selectedBackground == -2 ? VISIBLE : INVISIBLE);
                placeholderView.setImageDrawable(wallPaperDrawable);
                placeholderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                selectionView.setVisibility(selectedBackground == -1 ? VISIBLE : INVISIBLE);
                placeholderView.setImageResource(R.drawable.ic_gallery_background);
                // Without a theme, the tile is selected at -1. The backdrop uses one color for -1
                // or 1000001 and another for every other value.
                placeholderView.setBackgroundColor(selectedBackground == -1 || selectedBackground == 1000001 ? 0x5A475866 : 0x5A000000);
                placeholderView.setScaleType(ImageView.ScaleType.CENTER);
            }
        } else {
            wallpaperImage.setVisibility(VISIBLE);
            placeholderView.setVisibility(INVISIBLE);
            selectionView.setVisibility(selectedBackground == wallpaper.id ? VISIBLE : INVISIBLE);
            if (wallpaper instanceof TLRPC.TL_wallPaperSolid) {
                wallpaperImage.setImageBitmap(null);
                // OR-ing in a full alpha byte makes the solid color opaque whatever alpha bits
                // bg_color carries.
                wallpaperImage.setBackgroundColor(0xff000000 | wallpaper.bg_color);
            } else {
                // Picks a thumbnail from sizes. The first non-null size is taken. A later size
                // replaces it if it is a cached size or if its longer side is at most side (100dp
                // in pixels). It also replaces it if the current pick's location has dc_id
                // Integer.MIN_VALUE and side exceeds 100. So the last fitting size wins: with side
                // 200 and longer sides 90, 320 and 180, 320 is skipped and 180 is picked.
                TLRPC.PhotoSize thumbPhoto = null;
                int side = AndroidUtilities.dp(100);
                for (int i = 0; i < wallpaper.sizes.size(); i++) {
                    TLRPC.PhotoSize size = wallpaper.sizes.get(i);
                    if (size == null) {
                        continue;
                    }
                    int photoSize = size.w;
                    if (photoSize < size.h) {
                        photoSize = size.h;
                    }
                    if (thumbPhoto != null) {
                        // keep the current pick unless it is a placeholder location on a large screen
                        boolean replaceCurrent = side > 100 && thumbPhoto.location != null && thumbPhoto.location.dc_id == Integer.MIN_VALUE;
                        if (!replaceCurrent && !(size instanceof TLRPC.TL_photoCachedSize) && photoSize > side) {
                            continue;
                        }
                    }
                    thumbPhoto = size;
                }
                // With no pick or no location, no image is set, so the view keeps whatever it
                // showed before.
                if (thumbPhoto != null && thumbPhoto.location != null) {
                    wallpaperImage.setImage(thumbPhoto.location, "100_100", null);
                }
                wallpaperImage.setBackgroundColor(0x5A475866);
            }
        }
    }

    /**
     * Both specs are EXACTLY, so the tile is always 100dp by 102dp whatever the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(102), MeasureSpec.EXACTLY);
        int w_measureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(100), MeasureSpec.EXACTLY);
        super.onMeasure(w_measureSpec, heightMeasureSpec);
    }
}
