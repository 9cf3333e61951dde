/*
 * Builds a bottom sheet with two items for a message's link: the first copies the link to the
 * clipboard and shows a toast when the copy succeeds, and the second opens the system chooser with
 * a plain-text send intent. It returns null when there is no activity, and otherwise returns the
 * created dialog.
 */
package org.normebex.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.ui.ActionBar.BottomSheet;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The share sheet of a message with a link (a game's): copy the link, or hand it (with the given
 * text before it) to another app.
 */
public class ShareAlert {

    public static Dialog createShareAlert(int account, Activity activity, MessageObject messageObject, String text,
                                          boolean channel, String copyLink, boolean fullScreen) {
        if (activity == null) {
            return null;
        }
        // A null link is treated as empty, so neither item dereferences null.
        String link = copyLink != null ? copyLink : "";
        // Without text the shared text is the link alone; otherwise the text and the link are
        // joined by a newline, so "Play this" and a link give two lines.
        String shareText = TextUtils.isEmpty(text) ? link : text + "\n" + link;
        CharSequence[] items = new CharSequence[]{
                LocaleController.getString("CopyLink", R.string.CopyLink),
                LocaleController.getString("ShareLink", R.string.ShareLink)
        };
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(activity, false);
        builder.setUseFullscreen(fullScreen);
        builder.setItems(items, (dialog, which) -> {
            // which is the index of the tapped item in items, so 0 copies and any other index
            // shares.
            if (which == 0) {
                if (AndroidUtilities.addToClipboard(link)) {
                    AndroidUtilities.showToast(LocaleController.getString("LinkCopied", R.string.LinkCopied), activity);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                // createChooser makes the system show an app picker, titled with the share label,
                // each time instead of sending straight to a default app.
                activity.startActivity(Intent.createChooser(intent, LocaleController.getString("ShareLink", R.string.ShareLink)));
            }
        });
        return builder.create();
    }
}
