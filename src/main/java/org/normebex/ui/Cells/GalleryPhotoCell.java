/*
 * A gallery grid tile: an image area 200dp tall, centred, with a 50dp check mark centred over it.
 * The image area shows either a drawable background, a solid colour or a preview bitmap. The
 * background setters clear any bitmap so it does not cover them. onMeasure gives every tile a
 * fixed size from the display width, whatever its parent asks for.
 */
package org.normebex.ui.Cells;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class GalleryPhotoCell extends FrameLayout {

    private ImageView imageView;
    private BackupImageView backupImage;
    private View checkView;
    private ObjectAnimator firstAlphaAnimator;
    private ObjectAnimator firstTranslateXAnimator;
    private ObjectAnimator firstTranslateYAnimator;
    private ObjectAnimator secondAlphaAnimator;
    private ObjectAnimator secondTranslateXAnimator;
    private ObjectAnimator secondTranslateYAnimator;
    private android.animation.AnimatorSet firstAnimatorSet;
    private android.animation.AnimatorSet secondAnimatorSet;

    public GalleryPhotoCell(Context context) {
        super(context);
        this.imageView = new ImageView(context);
        this.imageView.setImageResource(R.drawable.ic_gallery_background);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER);
        // The 200dp image inside the 208dp cell from onMeasure leaves 4dp above and below.
        this.addView(this.imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 200, Gravity.CENTER));

        this.checkView = new View(context);
        this.checkView.setBackgroundResource(R.drawable.icon_chatfiles_gou_y);
        this.addView(this.checkView, LayoutHelper.createFrame(50, 50, Gravity.CENTER));
    }

    /**
     * Builds a pair of 50ms animator groups on the check mark. The first fades it from alpha 1 to
     * 0 while translating it through 1, 1.2 and 0 pixels. The second fades it back in while
     * translating through 1, 1.2 and 1 pixels.
     */
    private void initAnimators() {
        firstAnimatorSet = new android.animation.AnimatorSet();
        firstTranslateXAnimator = ObjectAnimator.ofFloat(this.checkView, "translationX", new float[]{1.0F, 1.2F, 0.0F});
        firstTranslateXAnimator.setDuration(50L);
        firstTranslateYAnimator = ObjectAnimator.ofFloat(this.checkView, "translationY", new float[]{1.0F, 1.2F, 0.0F});
        firstTranslateYAnimator.setDuration(50L);
        firstAlphaAnimator = ObjectAnimator.ofFloat(this.checkView, "Alpha", new float[]{1.0F, 0.0F});
        firstAlphaAnimator.setDuration(50L);
        secondAnimatorSet = new android.animation.AnimatorSet();
        secondTranslateXAnimator = ObjectAnimator.ofFloat(this.checkView, "translationX", new float[]{1.0F, 1.2F, 1.0F});
        secondTranslateXAnimator.setDuration(50L);
        secondTranslateYAnimator = ObjectAnimator.ofFloat(this.checkView, "translationY", new float[]{1.0F, 1.2F, 1.0F});
        secondTranslateYAnimator.setDuration(50L);
        secondAlphaAnimator = ObjectAnimator.ofFloat(this.checkView, "Alpha", new float[]{0.0F, 1.0F});
        secondAlphaAnimator.setDuration(50L);
    }

    public void setCellBackground(Drawable background) {
        this.imageView.setBackgroundDrawable(background);
        // Clearing the image also drops the default background resource set in the constructor, so
        // only the new background shows.
        this.imageView.setImageBitmap(null);
    }

    public void setCellBackgroundColor(int color) {
        this.imageView.setBackgroundColor(color);
        this.imageView.setImageBitmap(null);
    }

    public void setCheckVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden check takes no layout space.
        this.checkView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both incoming specs are ignored. Example: a 1080px display at density 3 gives dp(60) =
        // 180, so the width is (1080 - 180) / 3 = 300px, and the height is dp(208) = 624px.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) ((float) (AndroidUtilities.getDisplaySize().x - AndroidUtilities.dp(60.0F)) / 3.0F), MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(208.0F), MeasureSpec.EXACTLY));
    }
}
