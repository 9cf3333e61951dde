/*
 * Layers a themed placeholder with a centered tinted logo, a full-size image view above it, and a
 * hidden top-centered hint label above both. setImage passes a bitmap to the image view, and
 * setHintVisible shows or hides the label. The initial translation and source view are only stored
 * and handed back to callers.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class MediaPreviewView extends FrameLayout {

    public BackupImageView imageView;
    private FrameLayout backgroundLayout;
    private Point initTranslation;
    private View sourceView;

    private TextView hintView;

    public MediaPreviewView(@NonNull Context context) {
        super(context);
        backgroundLayout = new FrameLayout(context);
        backgroundLayout.setBackgroundColor(Theme.getColor("key_album_photo_default_thumb_layout_bg_color"));

        // Added first, so it is drawn beneath the image view and the hint.
        addView(backgroundLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ImageView iconDefault = new ImageView(context);
        iconDefault.setColorFilter(Theme.getColor("key_album_photo_default_thumb_icon_color"));
        iconDefault.setImageResource(R.drawable.icon_logo);
        backgroundLayout.addView(iconDefault, LayoutHelper.createFrameGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        imageView = new BackupImageView(context);
        // Second child, so it draws over the placeholder and under the hint.
        addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        hintView = new TextView(context);

        // The label sits 5 dp below the top edge and starts GONE, so it takes no space until
        // setHintVisible(true).
        addView(hintView, LayoutHelper.createFrameMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 5, 0, 0));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        hintView.setVisibility(View.GONE);
        hintView.setTextColor(Color.WHITE);
        hintView.setGravity(Gravity.CENTER);
        // 10 dp side and 7.5 dp vertical padding give the text room inside its rounded background.
        hintView.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(7.5f), AndroidUtilities.dp(10), AndroidUtilities.dp(7.5f));
        hintView.setText(LocaleController.getString("SendByRelease", R.string.SendByRelease));

        GradientDrawable drawable = new GradientDrawable();
        // Alpha 45 of 255 gives a faint dark gray fill behind the white text, and the 19 dp radius
        // rounds its ends.
        drawable.setColor(Color.argb(45, 50, 50, 50));
        drawable.setCornerRadius(AndroidUtilities.dp(19));
        hintView.setBackground(drawable);
    }

    public Point getInitTranslation() {
        return initTranslation;
    }

    public View getSourceView() {
        return sourceView;
    }

    /**
     * Forwards straight to the image view; nothing here resizes or keeps the bitmap.
     */
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Stored as given and returned by getInitTranslation(); nothing in this view reads it.
     */
    public void setInitTranslation(Point initTranslation) {
        this.initTranslation = initTranslation;
    }

    public void setAngle(int angle) {

    }

    public void setSourceView(View sourceView) {
        this.sourceView = sourceView;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden hint takes no layout space.
     */
    public void setHintVisible(boolean visible) {
        if (visible) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }
}
