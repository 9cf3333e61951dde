package org.normebex.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

/** A row of a shared file: its thumbnail at the start. */
public class SharedDocumentCell extends FrameLayout {

    public final BackupImageView thumbImage;

    public SharedDocumentCell(Context context) {
        super(context);
        thumbImage = new BackupImageView(context);
        thumbImage.setRoundRadius(AndroidUtilities.dp(4));
        addView(thumbImage, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, 12, 8, 0, 8));
    }
}
