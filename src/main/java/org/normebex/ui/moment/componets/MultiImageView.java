/*
 * Shows the pictures of one moment as square tiles with 4 dp gaps and 4 dp corners. setList
 * rebuilds every tile from the file list. Each tile shows the file already on the device, or asks
 * the selected account's moments controller to download it and shows it once it arrives. columns()
 * picks the grid shape from the tile count, and both measuring and layout use it. Layout reads
 * each tile's measured width, so it depends on onMeasure having run first.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.UserConfig;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one moment: one picture large, four in two columns, others in three columns. Each
 * shows its local copy or the file downloaded for it; a tap tells the listener which one.
 */
public class MultiImageView extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Kept in the order of the file list, so a tile's index here is the position its click
     * reports.
     */
    private final ArrayList<BackupImageView> imageViews = new ArrayList<>();
    private String imagesTag;
    private OnItemClickListener listener;

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrayList<BackupImageView> getImageViews() {
        return imageViews;
    }

    public String getImagesTag() {
        return imagesTag;
    }

    public void setImagesTag(String tag) {
        imagesTag = tag;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<MomentFileDM> files) {
        removeAllViews();
        imageViews.clear();
        for (int i = 0; i < files.size(); i++) {
            BackupImageView view = new BackupImageView(getContext());
            view.setRoundRadius(AndroidUtilities.dp(4));
            // Copied into a final local so each click reports its own index. The listener is read
            // when the click happens, so a listener set later still applies.
            final int position = i;
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            });
            addView(view);
            imageViews.add(view);
            MomentFileDM file = files.get(i);
            File local = file.getFileIfExist();
            if (local != null) {
                view.setImage(local.getPath(), "100_100", null);
            } else {
                // Only the success callback acts; the error and progress callbacks do nothing.
                MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).downloadFile(file, f -> {
                    view.setImage(f.getPath(), "100_100", null);
                    return null;
                }, e -> null, p -> null, 1);
            }
        }
        requestLayout();
    }

    private int columns() {
        int count = imageViews.size();
        // One tile gives one column and four give a 2x2 grid. Any other count, zero included,
        // gives three.
        return count == 1 ? 1 : count == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int gap = AndroidUtilities.dp(4);
        int columns = columns();
        // A lone picture takes two thirds of the width. Otherwise each side is a third of what the
        // two gaps leave, in the two-column case too: 1080 px with 12 px gaps gives (1080-24)/3 =
        // 352 px tiles.
        int side = columns == 1 ? width * 2 / 3 : (width - gap * 2) / 3;
        for (BackupImageView view : imageViews) {
            view.measure(MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY));
        }
        int rows = (imageViews.size() + columns - 1) / columns;
        // Rows round up, so 5 tiles in 3 columns make 2 rows; with no tiles the view takes no
        // height.
        setMeasuredDimension(width, rows == 0 ? 0 : rows * side + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int gap = AndroidUtilities.dp(4);
        int columns = columns();
        for (int i = 0; i < imageViews.size(); i++) {
            BackupImageView view = imageViews.get(i);
            int side = view.getMeasuredWidth();
            int x = (i % columns) * (side + gap);
            int y = (i / columns) * (side + gap);
            view.layout(x, y, x + side, y + side);
        }
    }
}
