/*
 * Lists the account's dialogs as plain text rows and reports a tapped one to the delegate as a
 * one-element id list, with a null message and false. The list is copied once from getDialogs(0)
 * when the view is built, so later changes to the controller's list do not appear until the view
 * is built again. Row titles come from titleOf, which looks users and chats up in the messages
 * controller. A tap with no delegate set does nothing, and the screen does not close itself on a
 * pick.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The account's chats to pick from ("onlySelect"): a tap hands the chosen chat's dialog id to the
 * delegate, which sends what the opener shares.
 */
public class DialogsActivity extends BaseFragment {

    public interface DialogsActivityDelegate {
        void didSelectDialogs(DialogsActivity fragment, ArrayList<Long> dids, CharSequence message, boolean param);
    }

    private DialogsActivityDelegate delegate;

    public DialogsActivity(Bundle args) {
        setArguments(args);
    }

    public void setDelegate(DialogsActivityDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Positive ids are users; all other ids are chats, looked up under their negation. Id 42 looks
     * up user 42, and id -100 looks up chat 100. Both are cast to int. When the controller has no
     * such user or chat, the raw id is shown, e.g. "-100".
     */
    private String titleOf(TLRPC.Dialog dialog) {
        long id = dialog.id;
        if (id > 0) {
            TLRPC.User user = getMessagesController().getUser((int) id);
            return user == null ? String.valueOf(id) : UserObject.getUserName(user);
        }
        TLRPC.Chat chat = getMessagesController().getChat((int) -id);
        return chat == null ? String.valueOf(id) : chat.title;
    }

    @Override
    public View onCreateView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("SelectChat", R.string.SelectChat));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // A copy, so the adapter's count and positions keep matching the data it was built from
        // even if the controller's list changes.
        ArrayList<TLRPC.Dialog2> dialogs = new ArrayList<>(getMessagesController().getDialogs(0));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                row.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                // Every row is full width and a fixed 56dp tall; the 16dp side padding keeps the
                // text off the edges.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56)));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TLRPC.Dialog2 dialog = dialogs.get(position);
                ((TextView) holder.itemView).setText(titleOf(dialog));
                // The listener is set on each bind, because a recycled holder is reused for
                // another dialog and must report the one it now shows.
                holder.itemView.setOnClickListener(v -> {
                    if (delegate != null) {
                        // A fresh list is made for each tap, so the delegate may keep or change
                        // it.
                        ArrayList<Long> dids = new ArrayList<>();
                        dids.add(dialog.id);
                        delegate.didSelectDialogs(DialogsActivity.this, dids, null, false);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return dialogs.size();
            }
        });
        fragmentView = list;
        return fragmentView;
    }
}
