/*
 * Shows the channel linked to a group as a single row. The caller has to pass the group's full
 * info through setChatInfo before the view is built, because the row is built only once. When the
 * linked chat is known, the row shows its title and @username, and a tap opens its
 * ChannelProfileActivity. Otherwise a "no linked channel" row without an arrow is shown.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.chat.ChannelProfileActivity;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The channel a group is linked with (group management's "associated channel" row): a tap opens its profile. */
public class LinkedChannelActivity extends BaseFragment {

    private final int chatId;
    /**
     * Read only in createView, so a value set after the view exists does not change the row.
     */
    private TLRPC.ChatFull chatFull;

    public LinkedChannelActivity(int chatId) {
        this.chatId = chatId;
    }

    public void setChatInfo(TLRPC.ChatFull chatFull) {
        this.chatFull = chatFull;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("AssociatedChannel", R.string.AssociatedChannel));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        TextSettingsCell cell = new TextSettingsCell(context, false, true);
        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        // Id 0 is used both for "no full info" and for "no linked chat".
        int linkedId = chatFull == null ? 0 : chatFull.linked_chat_id;
        // The linked chat comes from the cache only; a chat that is not loaded gives the same row
        // as having no link.
        TLRPC.Chat linked = linkedId == 0 ? null : getMessagesController().getChat(linkedId);
        if (linked != null) {
            // An empty value, not "@", is shown when the channel has no username.
            cell.setTextAndValue(linked.title, linked.username == null ? "" : "@" + linked.username, false);
            cell.setOnClickListener(v -> {
                Bundle args = new Bundle();
                // The captured linkedId is non-zero here, because this branch runs only for a chat
                // that was found.
                args.putInt("chat_id", linkedId);
                presentFragment(new ChannelProfileActivity(args));
            });
        } else {
            cell.setText(LocaleController.getString("NoLinkedChannel", R.string.NoLinkedChannel), false);
            cell.setShowArrow(false);
        }
        layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));
        fragmentView = layout;
        return fragmentView;
    }
}
