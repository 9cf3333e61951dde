/*
 * Builds a grid cell showing a live camera preview with a camera icon in its top right corner. The
 * constructor places a CameraView, cover shown, in a full-size container inside the padded cell
 * and then adds the icon; getCameraView gives callers the preview, and the measure and touch
 * overrides defer to FrameLayout.
 */
package org.normebex.ui.Cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.camera.CameraView;
import org.normebex.ui.components.CheckBox;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class CameraCell extends FrameLayout {
    private FrameLayout wrapper;
    private FrameLayout cameraContainer;
    private CheckBox checkBox;
    /**
     * Roughly 1.5 dp in pixels, applied on all four sides to inset the preview inside the cell.
     */
    private final int padding = AndroidUtilities.dp(1.5f);
    private CameraView cameraView;
    public String label;
    public ImageView cameraIcon;

    public CameraCell(final Context context) {
        super(context);
        setPadding(padding, padding, padding, padding);

        cameraContainer = new FrameLayout(context);
        addView(cameraContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        cameraView = new CameraView(context, false);
        cameraView.setCoverVisible(true);
        // The new container is empty, so the preview becomes its first child and sits beneath the
        // icon.
        if (cameraContainer.getChildCount() == 0) {
            cameraContainer.addView(cameraView);
        } else {
            cameraContainer.addView(cameraView, 0);
        }


        cameraIcon = new ImageView(context);
        cameraIcon.setImageResource(R.drawable.icon_album_camera);
        // Added last with 5 dp top and right margins, so it draws over the preview near the
        // corner.
        cameraContainer.addView(cameraIcon, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP, 0, 5, 5, 0));
    }

    public CameraView getCameraView() {
        return cameraView;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
