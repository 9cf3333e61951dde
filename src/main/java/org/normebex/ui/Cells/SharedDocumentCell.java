/*
 * Fills the row one of two ways. setDocument keeps the message and shows either its size or a
 * loading text. setFile clears the message and reads the name and size from the file on the
 * device. Whether message is set decides what the status methods do: with no message,
 * isFileDownloaded and isDownloading return false and updateStatus does nothing.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.DownloadController;
import org.normebex.messenger.FileLoader;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.CheckBox;
import org.normebex.ui.components.LayoutHelper;

import java.io.File;

/** A row of a shared file: its thumbnail at the start, its name and size or state, and a check box. */
public class SharedDocumentCell extends FrameLayout {

    /**
     * Public so callers can load a thumbnail into it; none of this cell's setters set an image.
     */
    public final BackupImageView thumbImage;
    private final TextView nameTextView;
    private final TextView infoTextView;
    private final CheckBox checkBox;
    private MessageObject message;

    public SharedDocumentCell(Context context) {
        super(context);
        thumbImage = new BackupImageView(context);
        thumbImage.setRoundRadius(AndroidUtilities.dp(4));
        // The texts start at 64dp, which is the thumbnail's 12dp inset plus its 40dp width plus a
        // 12dp gap.
        addView(thumbImage, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, 12, 8, 0, 8));
        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The 48dp end margin keeps the text clear of the 22dp check box that sits 16dp from the
        // right.
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 64, 8, 48, 0));
        infoTextView = new TextView(context);
        infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        infoTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText3"));
        infoTextView.setSingleLine(true);
        addView(infoTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 64, 32, 48, 8));
        // The box starts hidden; setDocument and setFile show it when checkable is true.
        checkBox = new CheckBox(context, 22, null);
        checkBox.setVisibility(GONE);
        addView(checkBox, LayoutHelper.createFrame(22, 22, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    /** Shows a message's file: its caption (else the name its file is kept under) and its size or state. */
    public void setDocument(MessageObject messageObject, boolean checkable) {
        message = messageObject;
        String text = messageObject.messageOwner.message;
        // A null or empty caption falls back to the name FileLoader gives the document.
        nameTextView.setText(text != null && text.length() != 0 ? text : FileLoader.getDocumentFileName(messageObject.getDocument()));
        checkBox.setVisibility(checkable ? VISIBLE : GONE);
        // Called after message is assigned, because updateStatus reads that field.
        updateStatus();
    }

    /** Shows a file of the device: its name and size. */
    public void setFile(String path, boolean checkable) {
        // Clearing the message makes the status methods treat this row as a file from the device
        // rather than a message.
        message = null;
        File file = new File(path);
        nameTextView.setText(file.getName());
        // java.io.File.length() returns 0 for a file that does not exist, so a missing path shows
        // a zero size.
        infoTextView.setText(AndroidUtilities.formatFileSize(file.length()));
        checkBox.setVisibility(checkable ? VISIBLE : GONE);
    }

    public void setCheckClickListener(OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }

    public MessageObject getMessageObject() {
        return message;
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    /** Whether the message's file is on the device. */
    public boolean isFileDownloaded() {
        // Returns false when there is no message or no path, and otherwise reports whether that
        // file exists.
        File file = message == null ? null : FileLoader.getPathToMessage(message.messageOwner, false);
        return file != null && file.exists();
    }

    public boolean isDownloading() {
        File file = message == null ? null : FileLoader.getPathToMessage(message.messageOwner, true);
        // The message's own account picks the DownloadController, which is asked about the path's
        // file name.
        return file != null && DownloadController.getInstance(message.currentAccount).isDownloadingFile(file.getName());
    }

    /** The file is being fetched now: the row says so. */
    public void startDownload() {
        // Only changes the text; it starts no transfer itself.
        infoTextView.setText(LocaleController.getString("Loading", x260ky.m720gs.a2m0t.wz00h.R.string.Loading));
    }

    /** Shows the file's size, or that it is being fetched. */
    public void updateStatus() {
        if (message == null) {
            return;
        }
        if (isDownloading()) {
            startDownload();
        } else {
            // With no document the size shown is 0.
            long size = message.getDocument() != null ? message.getDocument().size : 0;
            infoTextView.setText(AndroidUtilities.formatFileSize(size));
        }
    }
}
