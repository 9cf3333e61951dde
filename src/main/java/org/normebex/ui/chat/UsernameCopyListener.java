/*
 * Dialog item listener that copies a username, prefixed with @, to the clipboard and confirms with
 * a snack on the profile's snack view.
 */
package org.normebex.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.components.SnackView;

import x260ky.m720gs.a2m0t.wz00h.R;

class UsernameCopyListener implements DialogInterface.OnClickListener {
    final BotProfileActivity activity;
    final String username;

    UsernameCopyListener(final BotProfileActivity activity, final String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 is the only item, Copy, set up in onListItemLongClick. If the clipboard write
        // fails, the error is logged and no snack appears.
        if (which == 0) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("label", "@" + username);
                clipboardManager.setPrimaryClip(clipData);
                SnackView.Companion.show(activity.snackView, LocaleController.getString("userNameCopied", R.string.userNameCopied), SnackView.Type.COPY_TEXT);
            } catch (Exception e) {
                FileLog.logError(e);
            }
        }
    }
}
