package org.normebex.ui.Adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.MessagesController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.components.common.RecyclerListView;

/**
 * The loaded dialogs of an account for a picker: the chats' list without its archive row, only the
 * groups for type 4, anonymous groups left out when asked. Subclasses make the rows; the ids picked
 * are kept in getSelectedIds().
 */
public abstract class BaseDialogsAdapter extends RecyclerListView.SelectionAdapter {

    /** Type 4 lists the groups only. */
    public static final int TYPE_GROUPS = 4;

    protected final int currentAccount;
    protected final Context context;
    protected final int type;
    protected final boolean onlySelect;
    private final ArrayList<Long> selectedIds = new ArrayList<>();
    private boolean ignoreAnonymousGroup;
    private View emptyView;

    public BaseDialogsAdapter(int currentAccount, Context context, int type, boolean onlySelect) {
        this.currentAccount = currentAccount;
        this.context = context;
        this.type = type;
        this.onlySelect = onlySelect;
    }

    public ArrayList<Long> getSelectedIds() {
        return selectedIds;
    }

    public void setIgnoreAnonymousGroup(boolean ignore) {
        ignoreAnonymousGroup = ignore;
    }

    /** The view shown while the list has no rows. */
    public void setEmptyView(View view) {
        emptyView = view;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        emptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** The account's chats that this picker lists, in the chat list's order. */
    public ArrayList<TLRPC.Dialog2> getDialogs() {
        MessagesController controller = MessagesController.getInstance(currentAccount);
        ArrayList<TLRPC.Dialog2> result = new ArrayList<>();
        for (TLRPC.Dialog2 dialog : controller.getDialogs(0)) {
            if (dialog instanceof TLRPC.TgDialogHeader) {
                continue;
            }
            TLRPC.Chat chat = dialog.id < 0 ? controller.getChat((int) -dialog.id) : null;
            if (type == TYPE_GROUPS && (chat == null || chat.broadcast)) {
                continue;
            }
            if (ignoreAnonymousGroup && chat != null && chat.anonymous) {
                continue;
            }
            result.add(dialog);
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return getDialogs().size();
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }
}
