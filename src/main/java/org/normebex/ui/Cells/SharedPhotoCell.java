/*
 * Lays out one row of a media grid as up to six square tiles, each a picture with a check box that
 * starts hidden. The constructor builds all six tiles once. setItemsCount decides how many of them
 * take part, setItem binds a message and its list index to a tile and draws its picture, and
 * setChecked shows or checks the box. The tap handlers read the messages and indexes arrays when a
 * tap happens, so rebinding a tile redirects its taps without new listeners. onMeasure splits the
 * width evenly among the counted tiles with a 2dp gap between them.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLoader;
import org.normebex.messenger.MessageObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.CheckBox;
import org.normebex.ui.components.LayoutHelper;

import java.io.File;

/**
 * One row of a shared media grid: up to six square pictures of photo or video messages, each with
 * a check box. A tap on a picture goes to the listener's onPhotoClick, a tap on its check box to
 * onPhotoSelect.
 */
public class SharedPhotoCell extends FrameLayout {

    public interface MessageCellListener {
        void onPhotoClick(SharedPhotoCell cell, int index, MessageObject message, int photoIndex);

        void onPhotoSelect(SharedPhotoCell cell, int index, MessageObject message, int photoIndex);

        boolean onPhotoLongClick(SharedPhotoCell cell, int index, MessageObject message, int photoIndex);
    }

    /**
     * Upper bound on tiles per row; every array below is sized by it and setItemsCount clamps to
     * it.
     */
    private static final int MAX_ITEMS = 6;

    private final FrameLayout[] items = new FrameLayout[MAX_ITEMS];
    private final BackupImageView[] imageViews = new BackupImageView[MAX_ITEMS];
    private final CheckBox[] checkBoxes = new CheckBox[MAX_ITEMS];
    private final MessageObject[] messages = new MessageObject[MAX_ITEMS];
    /**
     * Position of each tile's message in the whole list, passed back to the listener together with
     * the tile's own place.
     */
    private final int[] indexes = new int[MAX_ITEMS];
    /**
     * Number of tiles in use until setItemsCount is called; onMeasure divides the width by it.
     */
    private int itemsCount = 4;
    private boolean isFirst;
    private MessageCellListener listener;

    public SharedPhotoCell(Context context) {
        super(context);
        for (int a = 0; a < MAX_ITEMS; a++) {
            // The loop variable changes on each pass, so each lambda needs this final copy to
            // capture its own place.
            final int photoIndex = a;
            items[a] = new FrameLayout(context);
            items[a].setBackgroundColor(Theme.getColor("sharedMedia_photoPlaceholder"));
            imageViews[a] = new BackupImageView(context);
            items[a].addView(imageViews[a], LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            checkBoxes[a] = new CheckBox(context, 22, null);
            // Only setChecked with checkable set makes a box visible.
            checkBoxes[a].setVisibility(GONE);
            items[a].addView(checkBoxes[a], LayoutHelper.createFrame(22, 22, Gravity.RIGHT | Gravity.TOP, 0, 2, 2, 0));
            addView(items[a]);
            items[a].setOnClickListener(v -> {
                // Empty tiles ignore taps; the message is read at tap time, so the last setItem
                // for this place decides what is reported.
                if (listener != null && messages[photoIndex] != null) {
                    listener.onPhotoClick(this, indexes[photoIndex], messages[photoIndex], photoIndex);
                }
            });
            // Returns false for an empty tile or a missing listener, so the long press is not
            // consumed; otherwise the listener's answer decides.
            items[a].setOnLongClickListener(v -> listener != null && messages[photoIndex] != null
                    && listener.onPhotoLongClick(this, indexes[photoIndex], messages[photoIndex], photoIndex));
            checkBoxes[a].setOnClickListener(v -> {
                if (listener != null && messages[photoIndex] != null) {
                    listener.onPhotoSelect(this, indexes[photoIndex], messages[photoIndex], photoIndex);
                }
            });
        }
    }

    public void setListener(MessageCellListener listener) {
        this.listener = listener;
    }

    /** How many pictures the row holds. */
    public void setItemsCount(int count) {
        // Counts above six are clamped, and tiles at or past the count become GONE; for example, 4
        // shows places 0 to 3 and hides 4 and 5.
        itemsCount = Math.min(count, MAX_ITEMS);
        for (int a = 0; a < MAX_ITEMS; a++) {
            items[a].setVisibility(a < itemsCount ? VISIBLE : GONE);
        }
    }

    /** The first row of its section leaves no gap above. */
    public void setIsFirst(boolean first) {
        isFirst = first;
    }

    /** Puts the message (its index in the whole list) at place a; a null message leaves the place empty. */
    public void setItem(int a, int index, MessageObject message) {
        messages[a] = message;
        indexes[a] = index;
        // There are three outcomes: a message inside the count shows the tile, a null inside the
        // count makes it INVISIBLE so the place stays blank, and a place past the count stays
        // GONE.
        items[a].setVisibility(message != null && a < itemsCount ? VISIBLE : (a < itemsCount ? INVISIBLE : GONE));
        // The picture is decoded each time a tile is bound; a null message clears the picture left
        // from a reused row.
        imageViews[a].setImageBitmap(message == null ? null : picture(message));
    }

    private static Bitmap picture(MessageObject message) {
        TLRPC.MessageMedia media = message.messageOwner.media;
        // For a photo, the first size that carries inline bytes is decoded; if that decode gives
        // null, null comes back without looking at the file.
        if (media instanceof TLRPC.TL_messageMediaPhoto && ((TLRPC.TL_messageMediaPhoto) media).photo != null) {
            for (TLRPC.PhotoSize size : ((TLRPC.TL_messageMediaPhoto) media).photo.sizes) {
                if (size.bytes != null) {
                    return BitmapFactory.decodeByteArray(size.bytes, 0, size.bytes.length);
                }
            }
        }
        // Otherwise the message's file on disk is used; no path, or no file there yet, means no
        // picture.
        File file = FileLoader.getPathToMessage(message.messageOwner, false);
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // decodeFile gives null for data that isn't an image, such as a video, so a mini video
        // thumbnail is tried next; that may be null too.
        return bitmap != null ? bitmap : ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** checkable shows the check box of place a, checked or not. */
    public void setChecked(boolean checkable, int a, boolean checked, boolean animated) {
        checkBoxes[a].setVisibility(checkable ? VISIBLE : GONE);
        checkBoxes[a].setChecked(checked, animated);
    }

    public MessageObject getMessageObject(int a) {
        return a < MAX_ITEMS ? messages[a] : null;
    }

    public BackupImageView getImageView(int a) {
        return imageViews[a];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int gap = AndroidUtilities.dp(2);
        // Example: a width of 1080px, a gap of 6px (2dp) and four tiles give (1080 - 6 * 3) / 4 =
        // 265 after integer division, so the tile at place 3 starts at 3 * (265 + 6) = 813.
        int size = (MeasureSpec.getSize(widthMeasureSpec) - gap * (itemsCount - 1)) / itemsCount;
        for (int a = 0; a < MAX_ITEMS; a++) {
            LayoutParams params = (LayoutParams) items[a].getLayoutParams();
            params.width = size;
            params.height = size;
            params.leftMargin = a * (size + gap);
            // Each tile has a gap above it, except in the first row of a section, whose tiles sit
            // flush with the top.
            params.topMargin = isFirst ? 0 : gap;
        }
        // The parent's height is ignored: the row is one tile plus the top gap, so the 1080px
        // example is 271px tall, or 265px in a first row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(size + (isFirst ? 0 : gap), MeasureSpec.EXACTLY));
    }
}
