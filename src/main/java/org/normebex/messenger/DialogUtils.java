package org.normebex.messenger;

import org.normebex.tgnet.TLRPC;

/**
 * What a dialog id and a dialog row tell by themselves. A dialog id keeps the peer in its low 32
 * bits: a user id, a negated chat id, or 0 for a secret chat, whose id is then the high half.
 */
public class DialogUtils {

    /** Folder 1 is the archive. */
    public static boolean isArchived(TLRPC.Dialog dialog) {
        return dialog != null && dialog.folder_id == 1;
    }

    public static boolean isChannelDialog(TLRPC.Dialog dialog) {
        return dialog != null && dialog.peer != null && dialog.peer.channel_id != 0;
    }

    public static boolean isEncryptedDialog(long dialogId) {
        return (int) dialogId == 0 && (int) (dialogId >> 32) != 0;
    }

    /** The chat id of a group's dialog id (its negated low half); 0 or less for other dialogs. */
    public static int toChatId(long dialogId) {
        return -(int) dialogId;
    }

    /** Every row but the service notifications' can be picked for a bulk action. */
    public static boolean isSelectable(TLRPC.Dialog dialog) {
        return dialog != null && dialog.id != 777000L;
    }
}
