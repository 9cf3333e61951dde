package org.normebex.messenger;

/**
 * What a clear or delete of a dialog's history asks for: the dialog, the mode of
 * MessagesController.deleteDialog (0 deletes the dialog, else its messages go and it stays) and
 * whether the peer loses them too.
 */
public class DialogMarkRequest {
    public final long dialogId;
    public final int mode;
    public final boolean revoke;

    public DialogMarkRequest(long dialogId, int mode, boolean revoke) {
        this.dialogId = dialogId;
        this.mode = mode;
        this.revoke = revoke;
    }
}
