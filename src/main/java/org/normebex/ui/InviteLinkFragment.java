/*
 * Shows a group's exported invite link and copies it to the clipboard on tap. On creation the
 * fragment registers for chatInfoDidLoad and asks for the chat's full info. The view first shows
 * whatever full info is already cached, and a later load for this chat fills in the text. The
 * observer is removed when the fragment is destroyed.
 */
package org.normebex.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The group's invite link, as its full info gives it; a tap on the link copies it. */
public class InviteLinkFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Id of the group whose invite link is shown; incoming notifications are checked against it.
     */
    private final int chatId;
    /**
     * Stays null until createView runs, so showLink checks for null before it writes.
     */
    private TextView linkView;

    public InviteLinkFragment(int chatId) {
        this.chatId = chatId;
    }

    @Override
    public boolean onFragmentCreate() {
        // The observer is registered before the load starts, so an answer that comes back quickly
        // still reaches this fragment.
        getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad);
        // The load runs under this fragment's classGuid; its result arrives through
        // didReceivedNotification, not as a return value.
        getMessagesController().loadFullChat(chatId, classGuid, true);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Removed here so no chatInfoDidLoad notification reaches this fragment after it is
        // destroyed.
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("InviteToGroupByLink", R.string.InviteToGroupByLink));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        linkView = new TextView(context);
        linkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        linkView.setTextColor(Theme.getColor("windowBackgroundWhiteBlueText"));
        linkView.setGravity(Gravity.CENTER);
        linkView.setOnClickListener(v -> {
            // The text is empty until an invite is known, so a tap before then does nothing; the
            // toast shows only when addToClipboard reports success.
            if (linkView.length() > 0 && AndroidUtilities.addToClipboard(linkView.getText())) {
                AndroidUtilities.showToast(LocaleController.getString("LinkCopied", R.string.LinkCopied));
            }
        });
        layout.addView(linkView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 24, 16, 24));
        // The cached full info may be null or may lack an invite, and showLink then leaves the
        // text empty until the load answers.
        showLink(getMessagesController().getChatFull(chatId));
        fragmentView = layout;
        return fragmentView;
    }

    private void showLink(TLRPC.ChatFull full) {
        // Any of the three can be missing: no view yet, no full info, or a chat without an
        // exported invite. In each of those cases the text is left as it is.
        if (linkView != null && full != null && full.exported_invite != null) {
            linkView.setText(full.exported_invite.link);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // chatInfoDidLoad also fires for other chats, so only a ChatFull whose id equals chatId
        // updates the link.
        if (id == NotificationCenter.chatInfoDidLoad && args[0] instanceof TLRPC.ChatFull && ((TLRPC.ChatFull) args[0]).id == chatId) {
            showLink((TLRPC.ChatFull) args[0]);
        }
    }
}
