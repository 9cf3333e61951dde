/*
 * Tests the permissions screen: makeGroup builds a group on the stub server and also stores the
 * member in a static field, then open presents ChatPermissionsFragment with the cached full info.
 * open lays the view out once at a fixed size so the list has bound rows. tap clicks a
 * ShadowSectionCell by its label through the list's listener, and serverFull reads what the server
 * keeps, as either account. The local find and texts walk the view tree depth first without laying
 * it out again. After each test both controllers are cleared and the server is stopped.
 */
package org.normebex.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.Cells.ShadowSectionCell;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.OptBar;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A group's permissions screen, as group management opens it: the members' default restrictions
 * are saved on Done, slow mode as soon as it is picked, and only for who may ban members.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPermissionsJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** Milo (account 0) makes "Runners" with Lena (account 1); both accounts know the group and its full info. */
    private static TLRPC.User lena;

    /**
     * Also sets the static lena field, replaced on each call, so tests can address the member
     * afterwards. It returns only once account 0 has the full info that open hands to the
     * fragment.
     */
    private static int makeGroup() {
        lena = ServerCall.signUp(1, "+15557302", "Lena");
        ServerCall.signUp(0, "+15557301", "Milo");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Runners";
        TLRPC.InputUser input = new TLRPC.InputUser();
        input.user_id = lena.id;
        input.access_hash = lena.access_hash;
        create.users.add(input);
        TLRPC.Updates updates = (TLRPC.Updates) ServerCall.send(0, create).response;
        int chatId = updates.chats.get(0).id;
        // The updates go to account 0's controller, so loadFullChat and later input lookups know
        // the chat.
        MessagesController.getInstance(0).processUpdates(updates, false);
        MessagesController.getInstance(0).loadFullChat(chatId, 0, true);
        ServerCall.idleUntil(() -> MessagesController.getInstance(0).getChatFull(chatId) != null);
        return chatId;
    }

    private static ChatPermissionsFragment open(int chatId) {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        ChatPermissionsFragment fragment = new ChatPermissionsFragment(args);
        // The cached full info is handed over before presentation.
        fragment.setChatInfo(MessagesController.getInstance(0).getChatFull(chatId));
        assertTrue(activity.presentFragment(fragment));
        View view = fragment.getFragmentView();
        // A fixed 480 by 3000 layout lets the list create and bind its rows before tests search
        // them.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 3000);
        return fragment;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Returns the first match in depth-first order, the view itself included; a non-null text
        // must equal one TextView's text exactly.
        if (type.isInstance(view) && (text == null || texts(view).contains(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects every TextView's text in depth-first child order; tests read a row's value as the
     * text after its label.
     */
    private static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Reads the server's full chat as the given account, so a check does not depend on that
     * account's cache.
     */
    private static TLRPC.ChatFull serverFull(int account, int chatId) {
        TLRPC.TL_messages_getFullChat req = new TLRPC.TL_messages_getFullChat();
        req.chat_id = chatId;
        return (TLRPC.ChatFull) ServerCall.send(account, req).response;
    }

    private static void tap(ChatPermissionsFragment fragment, String rowText) {
        RecyclerListView listView = find(fragment.getFragmentView(), RecyclerListView.class, null);
        ShadowSectionCell row = find(listView, ShadowSectionCell.class, rowText);
        // Looks only for a ShadowSectionCell row, and sends the click straight to the list's
        // listener with the row's adapter position.
        listView.getOnItemClickListener().onItemClick(row, listView.getChildAdapterPosition(row));
    }

    @Test
    public void bannedMessagesAreSavedOnDoneAndTakeMediaWithThem() {
        int chatId = makeGroup();
        ChatPermissionsFragment fragment = open(chatId);
        assertTrue(find(fragment.getFragmentView(), ShadowSectionCell.class, "Banned send message").isChecked());

        tap(fragment, "Banned send message");
        // The tap changes only the screen; the server still shows messages as not banned until
        // Done.
        assertFalse(serverFull(0, chatId).defaultBannedRight.send_messages);
        // Item 1 of the right menu is Done, which sends the default restrictions.
        fragment.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(() -> serverFull(0, chatId).defaultBannedRight.send_messages);

        // Read as the member, the saved rights bar media, stickers, GIFs and link embeds along
        // with messages.
        TLRPC.ChatBannedRights saved = serverFull(1, chatId).defaultBannedRight;
        assertTrue(saved.send_media);
        assertTrue(saved.send_stickers && saved.send_gifs && saved.embed_links);
    }

    @Test
    public void slowModeIsSavedWhenPickedAndOnlyWhoMayBanChangesIt() {
        int chatId = makeGroup();
        ChatPermissionsFragment fragment = open(chatId);
        // Step 3 of the option bar is expected to give 60 seconds. It is saved without pressing
        // Done, as the wait on the member's view shows.
        find(fragment.getFragmentView(), OptBar.class, null).setProgress(3);
        ServerCall.idleUntil(() -> serverFull(1, chatId).slowModeSeconds == 60);

        TLRPC2.SetSlowModeRequest fromMember = new TLRPC2.SetSlowModeRequest();
        // The input channel comes from account 0's cache, but the request is sent as account 1, a
        // plain member.
        fromMember.channel = MessagesController.getInstance(0).getInputChannel(chatId);
        fromMember.seconds = 0;
        // The member is refused, and the server's value stays at 60.
        assertEquals("CHAT_ADMIN_REQUIRED", ServerCall.send(1, fromMember).error.text);
        assertEquals(60, serverFull(0, chatId).slowModeSeconds);
    }

    @Test
    public void aMembersOwnRestrictionShowsOnTheMembersRow() {
        int chatId = makeGroup();
        // Bars only media for the member before the screen opens.
        TLRPC.TL_channels_editBanned ban = new TLRPC.TL_channels_editBanned();
        ban.chat_id = chatId;
        ban.participant = MessagesController.getInstance(0).getInputUser(lena);
        ban.banned_rights = new TLRPC.ChatBannedRights();
        ban.banned_rights.send_media = true;
        assertEquals(null, ServerCall.send(0, ban).error);

        ChatPermissionsFragment fragment = open(chatId);
        // Relays out on each poll, because open laid out once, possibly before the member list had
        // loaded.
        ServerCall.idleUntil(() -> {
            View view = fragment.getFragmentView();
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 3000);
            return texts(view).contains("Lena");
        });
        java.util.List<String> shown = texts(fragment.getFragmentView());
        // The text after the member's name is that member's restriction summary.
        assertEquals("User restrictions no send media.", shown.get(shown.indexOf("Lena") + 1));
        // The summary appears exactly once, so no other row repeats it.
        assertEquals(1, java.util.Collections.frequency(shown, "User restrictions no send media."));
    }
}
