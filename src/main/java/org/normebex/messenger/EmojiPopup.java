/*
 * The whole view is built in the constructor, so the cells and rows show the smileys and sticker
 * sets as they stand when the popup is made. The listeners are read at tap time, not at build
 * time, so they can be set after construction; a tap before one is set does nothing.
 */
package org.normebex.messenger;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.normebex.messenger.query.MediaDataController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;

/**
 * Picks the emoji of a status: the keyboard's smileys, and below them the user's sticker sets. An
 * emoji tapped goes to the emoji listener as a String; a sticker set tapped goes to the set
 * listener by its id, so that a sticker can be picked in the set.
 */
public class EmojiPopup extends Dialog {

    /**
     * Data is the emoji's string as EmojiData holds it, with no skin tone added.
     */
    public interface OnEmojiSelectedListener {
        void onSelected(Object data);
    }

    public interface OnStickerSetClickListener {
        void onClick(long setId);
    }

    private OnEmojiSelectedListener emojiListener;
    private OnStickerSetClickListener stickerSetListener;

    public EmojiPopup(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        GridLayout grid = new GridLayout(activity);
        // Eight columns: the 80 smileys fill ten rows.
        grid.setColumnCount(8);
        for (String emoji : EmojiData.data[0]) {
            TextView cell = new TextView(activity);
            cell.setText(emoji);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
            cell.setOnClickListener(v -> {
                if (emojiListener != null) {
                    emojiListener.onSelected(emoji);
                }
            });
            grid.addView(cell);
        }
        content.addView(grid);
        // The list is read once, here, so sets added later show only in a new popup.
        for (TLRPC.StickerSetCovered set : MediaDataController.getInstance(UserConfig.selectedAccount).getStickerSets(0)) {
            // A covered set without its set object has no title or id to show, so it gets no row.
            if (set.set == null) {
                continue;
            }
            TextView row = new TextView(activity);
            row.setText(set.set.title);
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
            // The id is copied out so the click handler keeps only the id.
            long setId = set.set.id;
            row.setOnClickListener(v -> {
                if (stickerSetListener != null) {
                    stickerSetListener.onClick(setId);
                }
            });
            content.addView(row);
        }
        // The grid and the rows scroll together, so a long list of sets stays reachable below the
        // emoji.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    public void setOnEmojiSelectedListener(OnEmojiSelectedListener listener) {
        emojiListener = listener;
    }

    public void setOnStickerSetClickListener(OnStickerSetClickListener listener) {
        stickerSetListener = listener;
    }
}
