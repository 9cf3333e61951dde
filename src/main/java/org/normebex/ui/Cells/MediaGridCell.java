/*
 * A fixed-size grid tile for one media album: a 74-square cover thumbnail clipped to rounded
 * corners, a selection overlay of the same size stacked above it, and a one-line album name along
 * the bottom. setEntry binds an AlbumEntry, loading its cover and name, and skips the work when
 * the same bucket is bound again. setChecked shows or hides the overlay.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MediaController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class MediaGridCell extends FrameLayout {

    /**
     * This value is public and static so other code can read the tile height; together with
     * itemWidth in onMeasure, it makes every tile 84dp by 102dp, padding included.
     */
    public static int itemHeight = AndroidUtilities.dp(102);
    private int itemWidth = AndroidUtilities.dp(84);
    private final int padding = AndroidUtilities.dp(5);

    BackupImageView imageView;
    FrameLayout coverLayout;
    TextView captionView;
    public MediaController.AlbumEntry entry;
    /**
     * Assigned at the end of the constructor; the image's draw override uses it, and drawing only
     * happens after construction.
     */
    private Path clipPath;

    public MediaGridCell(Context context) {
        super(context);

        setPadding(padding, padding, padding, padding);
        imageView = new BackupImageView(context){
            @Override
            public void draw(Canvas canvas) {
                // Clip the image to rounded corners
                canvas.save();
                // Rebuilt on each draw so the rounded rect follows the current size; for example,
                // a 74dp image gets a 74 by 74 rect with 6dp corner radii.
                clipPath.reset();
                clipPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()),
                        AndroidUtilities.dp(6), AndroidUtilities.dp(6), Path.Direction.CW);
                canvas.clipPath(clipPath);
                super.draw(canvas);
                canvas.restore();
            }
        };
        // The 18 bottom margin keeps the image clear of the caption at the bottom.
        addView(imageView, LayoutHelper.createFrame(74, 74, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 18));

        coverLayout = new FrameLayout(context);
        coverLayout.setBackgroundResource(R.drawable.album_selected_cover);
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setImageResource(R.drawable.icon_photo_right);
        coverLayout.addView(icon, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        // The overlay is added after the image, so whenever it is visible it draws on top.
        addView(coverLayout, LayoutHelper.createFrame(74, 74, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 18));

        captionView = new TextView(context);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setMaxLines(1);
        captionView.setTextColor(org.normebex.ui.ActionBar.Theme.getColor("key_global_general_text_color"));
        addView(captionView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        clipPath = new Path();

        // The pivot sits at the horizontal middle of the 84dp width, so scale and rotation act
        // around the tile's center line.
        setPivotX(itemWidth / 2f);
    }

    public void setChecked(boolean check){
        if(check)
            coverLayout.setVisibility(VISIBLE);
        else
            coverLayout.setVisibility(GONE);
    }

    public void setEntry(MediaController.AlbumEntry e){
        // Null clears only the field; the image and caption keep showing the previous album.
        if(e == null) {
            entry = null;
            return;
        }

        // When the bucketId matches the current entry, it returns early, so binding the same album
        // again reloads nothing.
        if(entry != null && e.bucketId == entry.bucketId) return;

        entry = e;

        // Without a cover photo path, the nophotos drawable is shown instead.
        if(entry.coverPhoto != null && entry.coverPhoto.path != null)
            imageView.setImage(entry.coverPhoto.getImagePath(), null, Theme.imagePlaceholder);
        else
            imageView.setImageResourceId(R.drawable.nophotos);

        captionView.setText(entry.bucketName);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both parent specs are ignored; the tile is always itemWidth by itemHeight.
        super.onMeasure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
    }
}
