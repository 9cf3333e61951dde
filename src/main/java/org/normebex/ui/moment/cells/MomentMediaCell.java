/*
 * Builds the whole view tree once in the constructor: a vertical root holding the year line, then
 * a row with the date column and a weighted content column. The content column holds the media row
 * (squares and texts), the gray text box, the card, the voice mark and the place. Binding a moment
 * means first calling setContentType, which picks whether the media row, the text box or the card
 * shows, and then the setter for that kind. Images load asynchronously through
 * MomentsProtoController. Each target view is stamped with setImageKey before the fetch, and
 * showFile checks that key when the file arrives, so a reused cell only shows its current file.
 */
package org.normebex.ui.moment.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import kotlin.Unit;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.UserConfig;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * One moment of a user's album: a year divider and the date in a 76dp column on the left, and on
 * the right what the moment holds by content type (0 text, 1 up to four photo or video squares
 * with the text and the file count beside them, 4 a link or game card, 5 a shared item's text),
 * a voice mark and the place below. A tap on a square opens that file; a tap elsewhere opens
 * the moment.
 */
public class MomentMediaCell extends LinearLayout {

    public interface OnMediaClickListener {
        void onDetailClick();

        void onMediaClick(BackupImageView imageView, String localFileKey);
    }

    /**
     * setFiles shows at most this many squares, while its count text still reports every file.
     */
    private static final int MAX_SQUARES = 4;

    private final TextView yearView;
    private final TextView dateTextView;
    private final LinearLayout contentColumn;
    private final LinearLayout mediaRow;
    private final LinearLayout squares;
    /**
     * The squares are created once and only shown or hidden per bind, so rebinding never adds
     * views to the layout.
     */
    private final BackupImageView[] squareViews = new BackupImageView[MAX_SQUARES];
    private final TextView contentView;
    private final TextView countView;
    private final TextView onlyText;
    private final LinearLayout cardView;
    private final BackupImageView cardImage;
    private final TextView cardText;
    private final ImageView audioView;
    private final TextView locationView;
    private OnMediaClickListener listener;

    public MomentMediaCell(Context context) {
        super(context);
        setOrientation(VERTICAL);

        yearView = new TextView(context);
        yearView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        yearView.setTextColor(Theme.getColor("moment_blackTextColor"));
        // GONE, so the line takes no space until setDividerVisible turns it on.
        yearView.setVisibility(GONE);
        addView(yearView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 16, 0, 6));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 6, 0, 6));

        dateTextView = new TextView(context);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dateTextView.setTextColor(Theme.getColor("moment_blackTextColor"));
        dateTextView.setPadding(AndroidUtilities.dp(16), 0, 0, 0);
        // The column has a fixed 76dp width with 16dp of left padding, leaving 60dp for the date
        // text.
        row.addView(dateTextView, LayoutHelper.createLinear(76, LayoutHelper.WRAP_CONTENT));

        contentColumn = new LinearLayout(context);
        contentColumn.setOrientation(VERTICAL);
        // Taps anywhere in the content column open the moment, except on shown squares, whose own
        // click listeners take the tap and report onMediaClick instead.
        contentColumn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDetailClick();
            }
        });
        // A width of 0 with weight 1 makes the column take all the width left after the 76dp date
        // column, minus a 13dp right margin.
        row.addView(contentColumn, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, 0, 0, 13, 0));

        mediaRow = new LinearLayout(context);
        mediaRow.setOrientation(HORIZONTAL);
        contentColumn.addView(mediaRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        squares = new LinearLayout(context);
        squares.setOrientation(HORIZONTAL);
        mediaRow.addView(squares, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        for (int i = 0; i < MAX_SQUARES; i++) {
            BackupImageView square = new BackupImageView(context);
            square.setBackgroundColor(Theme.getColor("moment_albumBackgroundGray"));
            square.setVisibility(GONE);
            // Each square is 80x80dp with a 2dp right gap, so four squares take 328dp of the row.
            squares.addView(square, LayoutHelper.createLinear(80, 80, 0, 0, 2, 0));
            squareViews[i] = square;
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Width 0 with weight 1 lets the text block fill whatever the visible squares leave, with
        // a 6dp gap before it.
        mediaRow.addView(texts, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, 6, 0, 0, 0));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        contentView.setTextColor(Theme.getColor("moment_contentTextColor"));
        contentView.setMaxLines(3);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(contentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        countView.setTextColor(Theme.getColor("moment_contentTextColorGray"));
        texts.addView(countView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 4, 0, 0));

        onlyText = new TextView(context);
        onlyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        onlyText.setTextColor(Theme.getColor("moment_contentTextColor"));
        onlyText.setBackgroundColor(Theme.getColor("moment_albumBackgroundGray"));
        onlyText.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6));
        onlyText.setMaxLines(4);
        onlyText.setEllipsize(TextUtils.TruncateAt.END);
        contentColumn.addView(onlyText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        cardView = new LinearLayout(context);
        cardView.setOrientation(HORIZONTAL);
        cardView.setBackgroundColor(Theme.getColor("moment_albumBackgroundGray"));
        cardView.setPadding(AndroidUtilities.dp(5), AndroidUtilities.dp(5), AndroidUtilities.dp(5), AndroidUtilities.dp(5));
        contentColumn.addView(cardView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        cardImage = new BackupImageView(context);
        cardView.addView(cardImage, LayoutHelper.createLinear(45, 45));
        cardText = new TextView(context);
        cardText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        cardText.setTextColor(Theme.getColor("moment_contentTextColor"));
        cardText.setMaxLines(2);
        cardText.setEllipsize(TextUtils.TruncateAt.END);
        cardView.addView(cardText, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL, 6, 0, 0, 0));

        audioView = new ImageView(context);
        audioView.setImageResource(R.drawable.icon_voice);
        audioView.setVisibility(GONE);
        contentColumn.addView(audioView, LayoutHelper.createLinear(24, 24, 0, 4, 0, 0));

        locationView = new TextView(context);
        locationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        locationView.setTextColor(Theme.getColor("moment_contentTextColorGray"));
        contentColumn.addView(locationView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 4, 0, 0));

        // The cell starts as type 0, showing only the gray text box until a caller picks another
        // type.
        setContentType(0);
    }

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        this.listener = listener;
    }

    public void setDateVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the 76dp column in place, so the content stays in line
        // with rows that do show a date.
        dateTextView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setDateText(CharSequence text) {
        dateTextView.setText(text);
    }

    /** The year line above the row, shown where the year changes from the moment above. */
    public void setDividerVisible(boolean visible) {
        yearView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setYearText(CharSequence text) {
        yearView.setText(text);
    }

    /** An empty place hides the line. */
    public void setLocation(String location) {
        locationView.setText(location);
        locationView.setVisibility(TextUtils.isEmpty(location) ? GONE : VISIBLE);
    }

    public void showAudio() {
        audioView.setVisibility(VISIBLE);
    }

    public void hideAudio() {
        audioView.setVisibility(GONE);
    }

    /** 0 text alone, 1 photos or videos, 4 a link or game card, 5 a shared item. */
    public void setContentType(int type) {
        // Any type other than 0, 1, 4 or 5 hides all three blocks, leaving only the voice mark and
        // the place visible.
        mediaRow.setVisibility(type == 1 ? VISIBLE : GONE);
        onlyText.setVisibility(type == 0 || type == 5 ? VISIBLE : GONE);
        cardView.setVisibility(type == 4 ? VISIBLE : GONE);
    }

    /** The text beside the squares; lines is how many lines of it show. */
    public void setTextContent(String text, int lines) {
        contentView.setText(text);
        // Line counts below 1 are raised to 1, so passing 0 still shows one line; empty text hides
        // the view entirely.
        contentView.setMaxLines(Math.max(1, lines));
        contentView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** The moment's text alone in the gray box. */
    public void setContentText(String text, MomentDM moment) {
        onlyText.setText(text);
    }

    /** A shared item (flags 4 and 8): its text in the gray box. */
    public void bindSpecial(MomentDM moment) {
        // The moment's text must not be null, or trim throws; surrounding whitespace is dropped
        // before the text is shown.
        onlyText.setText(moment.getText().trim());
    }

    /** Marks which files the squares show, so a rebind of the same files keeps them. */
    public void setThumbnailKey(String key) {
        setTag(key);
    }

    /** Shows the first four files as squares and the count of all of them. */
    public void setFiles(List<MomentFileDM> files) {
        // The count uses the full list size, so six files show four squares with a count of 6;
        // files must not be null.
        countView.setText(LocaleController.formatString("CountPhotos", R.string.CountPhotos, files.size()));
        for (int i = 0; i < MAX_SQUARES; i++) {
            BackupImageView square = squareViews[i];
            // Squares beyond the list are hidden and lose their listener, so a tap cannot reach a
            // file from an earlier bind.
            if (i >= files.size()) {
                square.setVisibility(GONE);
                square.setOnClickListener(null);
                continue;
            }
            MomentFileDM file = files.get(i);
            square.setVisibility(VISIBLE);
            // Clearing the old bitmap first leaves the reused square showing its gray background
            // until the new fetch finishes.
            square.setImageBitmap(null);
            // The key is stamped before the fetch starts, so showFile can tell whether this square
            // still wants the file when it arrives.
            square.setImageKey(file.getFileKey());
            // The lambda captures this square and this file, so each square reports its own key;
            // the listener itself is read at tap time.
            square.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMediaClick(square, file.getFileKey());
                }
            });
            // The error callback does nothing, so a failed fetch leaves the square empty with its
            // gray background.
            MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).fetchMomentFile(file,
                    f -> showFile(square, file.getFileKey(), f), e -> null);
        }
    }

    /** A link card: the parsed page's text and the preview image kept under fileKey. */
    public void setUrlCard(String url, String content, String fileKey, String fileName, View.OnClickListener onClick) {
        // Empty content falls back to showing the URL itself.
        cardText.setText(TextUtils.isEmpty(content) ? url : content);
        cardView.setOnClickListener(onClick);
        cardImage.setImageBitmap(null);
        if (TextUtils.isEmpty(fileKey) || TextUtils.isEmpty(fileName)) {
            return;
        }
        MomentFileDM file = new MomentFileDM();
        file.setFileKey(fileKey);
        file.setFileName(fileName);
        // The key is stamped before the download, the same way as in setFiles, so a late file for
        // an earlier card is dropped.
        cardImage.setImageKey(fileKey);
        MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).downloadFile(file,
                f -> showFile(cardImage, fileKey, f), e -> null, p -> null, 1);
    }

    /** A game card: its text and its icon, fetched from the icon's address. */
    public void setGameCard(String url, String content, String icon, View.OnClickListener onClick) {
        cardText.setText(TextUtils.isEmpty(content) ? url : content);
        cardView.setOnClickListener(onClick);
        cardImage.setImageBitmap(null);
        if (TextUtils.isEmpty(icon)) {
            return;
        }
        MomentFileDM file = new MomentFileDM();
        file.setFileKey(icon);
        // The key is the icon's address itself, and the file name appends ".png" to it; for
        // example, icon "abc" gives the file name "abc.png".
        file.setFileName(icon + ".png");
        cardImage.setImageKey(icon);
        MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).downloadFileWithCache(file,
                f -> showFile(cardImage, icon, f), e -> null, p -> null, 1, true);
    }

    /** Shows the file unless the view was bound to another key meanwhile. */
    private Unit showFile(BackupImageView view, String key, File file) {
        // TextUtils.equals also handles null keys. If the view was bound to another key meanwhile,
        // the downloaded file is ignored.
        if (TextUtils.equals(view.getImageKey(), key)) {
            // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
            // view cleared.
            view.setImageBitmap(android.graphics.BitmapFactory.decodeFile(file.getPath()));
        }
        return null;
    }
}
