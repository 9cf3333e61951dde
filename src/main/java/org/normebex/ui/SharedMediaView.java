/*
 * createView builds the action bar, a row of three tabs and a container. showPage makes each tab's
 * SharedMediaLayout on first use and shows only the chosen one. Every page receives the fragment's
 * arguments, so it reads the same dialog_id. canDeleteMessages and openChatFromMessage tell users
 * from chats by the sign of the dialog id.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.LocaleController;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The shared media of one dialog (args: "dialog_id"): its photos and videos, files and links, one
 * tab each, every tab a SharedMediaLayout page.
 */
public class SharedMediaView extends BaseFragment {

    /**
     * Index-aligned with the tab titles and with `pages`. The first tab's MEDIA page holds photos
     * and videos together.
     */
    private static final int[] TYPES = {SharedMediaType.MEDIA, SharedMediaType.DOCUMENT, SharedMediaType.LINK};

    /**
     * Filled lazily; a slot stays null until its tab is first shown.
     */
    private final SharedMediaLayout[] pages = new SharedMediaLayout[TYPES.length];
    private final TextView[] tabTitles = new TextView[TYPES.length];
    private FrameLayout pageContainer;

    public SharedMediaView(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackDrawable(Theme.backArrowDrawable);
        actionBar.setTitle(LocaleController.getString("SharedMedia", R.string.SharedMedia));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Only menu id -1 is handled; it closes the screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        fragmentView = layout;

        LinearLayout tabs = new LinearLayout(context);
        String[] titles = {LocaleController.getString("Media", R.string.Media),
                LocaleController.getString("SharedFilesTab", R.string.SharedFilesTab),
                LocaleController.getString("SharedLinksTab", R.string.SharedLinksTab)};
        // The titles must line up with TYPES, since showPage indexes the tabs, pages and types
        // together.
        for (int a = 0; a < titles.length; a++) {
            final int index = a;
            TextView tab = new TextView(context);
            tab.setText(titles[a]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tab.setBackground(Theme.getSelectorDrawable(false));
            tab.setOnClickListener(v -> showPage(index));
            tabTitles[a] = tab;
            tabs.addView(tab, LayoutHelper.createLinear(0, 48, 1f));
        }
        layout.addView(tabs, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        pageContainer = new FrameLayout(context);
        layout.addView(pageContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Only the first tab's page is built, and its media loaded, when the screen opens.
        showPage(0);
        return fragmentView;
    }

    /** Shows the tab's page, made (and its media loaded) the first time it is shown. */
    private void showPage(int index) {
        if (pages[index] == null) {
            // The fragment's own arguments are handed on, so the page reads dialog_id from them.
            pages[index] = new SharedMediaLayout(pageContainer.getContext(), getArguments(), TYPES[index], this);
            pageContainer.addView(pages[index], LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        }
        // Pages not yet built are skipped, but every tab title is recolored. The chosen tab shows
        // blue, the rest grey.
        for (int a = 0; a < pages.length; a++) {
            if (pages[a] != null) {
                pages[a].setVisibility(a == index ? View.VISIBLE : View.GONE);
            }
            tabTitles[a].setTextColor(Theme.getColor(a == index ? "windowBackgroundWhiteBlueText" : "windowBackgroundWhiteGrayText"));
        }
    }

    /** The dialog's own messages can be deleted in a private chat; in a group only with the right to. */
    public boolean canDeleteMessages() {
        // A missing argument gives 0, which is not positive and goes on to the chat lookup.
        long dialogId = getArguments() != null ? getArguments().getLong("dialog_id", 0) : 0;
        if (dialogId > 0) {
            return true;
        }
        // A chat dialog id is negated to get the chat id.
        org.normebex.tgnet.TLRPC.Chat chat = getMessagesController().getChat((int) -dialogId);
        // && binds before ||, so a creator always may delete, and an admin may delete only with
        // the delete_messages right.
        return chat != null && (chat.creator || chat.admin_rights != null && chat.admin_rights.delete_messages);
    }

    /** Opens the chat the message is in. */
    public void openChatFromMessage(org.normebex.messenger.MessageObject message) {
        Bundle args = new Bundle();
        long dialogId = message.getDialogId();
        // A positive id opens the chat as user_id, a negative one as chat_id with its sign
        // removed. Both are narrowed to int.
        if (dialogId > 0) {
            args.putInt("user_id", (int) dialogId);
        } else {
            args.putInt("chat_id", (int) -dialogId);
        }
        // Passes the message id as message_id to the ChatActivity opened next.
        args.putInt("message_id", message.getId());
        presentFragment(new ChatActivity(args));
    }
}
