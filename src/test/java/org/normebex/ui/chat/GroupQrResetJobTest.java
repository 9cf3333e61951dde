/*
 * Tests a group's QR dialog, opened from the first row of its ChannelProfileActivity list, under
 * Robolectric with native graphics so bitmaps are really drawn. The first test builds a super
 * group through the main screen's menus and reads the drawn code back into a link with shownLink.
 * It resets the code and asks the stub server's qr registry which links still resolve. The second
 * test makes the group by request and checks what the dialog's bottom button copies. forgetState
 * cleans accounts 0 and 1 and stops the server after each test.
 */
package org.normebex.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.builder.MainActionBarBuilder;
import org.normebex.ui.Cells.UserCell2;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import qrdecoder.DecodeHintsHolder;
import x260ky.m720gs.a2m0t.wz00h.R;

/** A super group made from the main screen; its QR code, opened from its profile's link row: a reset gives a new link and the old one leads nowhere. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupQrResetJobTest {

    /**
     * Read only for its qr registry, whose resolveGroupLink gives a link's group id or null.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Both signed-up accounts are cleaned, their UserConfig included, because the tests sign
        // in both and set selectedAccount.
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
            ContactsController.getInstance(account).cleanup();
            UserConfig.getInstance(account).clearConfig();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** The link the code drawn in the view holds, or null while none is drawn. */
    private static String shownLink(ImageView view) {
        // Any drawable that is not a bitmap, none included, counts as no code drawn yet.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Copies the code onto a white canvas 40 pixels larger, 20 on each side, so a 300 by 300
        // code becomes 340 by 340 and the decoder gets a blank margin.
        Bitmap picture = Bitmap.createBitmap(code.getWidth() + 40, code.getHeight() + 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffffffff);
        new Canvas(picture).drawBitmap(code, 20, 20, null);
        try {
            return DecodeHintsHolder.decodeQRCode(picture);
        } catch (Exception e) {
            return null;
        }
    }

    /** The shown list row of the profile's list at that position. */
    private static View row(View root, int position) {
        RecyclerView list = ServerCall.find(root, RecyclerView.class);
        ServerCall.texts(root);
        // findViewByPosition gives null when that position has no view laid out, which the callers
        // poll past.
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void aResetGivesANewLinkAndTheOldOneLeadsNowhere() throws Exception {
        TLRPC.User lena = ServerCall.signUp(1, "+15557301", "Lena");
        ServerCall.signUp(0, "+15557302", "Milo");
        // Account 0 adds the other user as a contact so the group's member picker can list them on
        // its contacts tab.
        TLRPC2.AddContactsRequest add = new TLRPC2.AddContactsRequest();
        TLRPC2.ContactInput contact = new TLRPC2.ContactInput();
        contact.userId = lena.id;
        add.contacts.add(contact);
        assertNull(ServerCall.send(0, add).error);

        // From the start: the main screen's "+" menu, New group, the super group card, Lena, a name.
        UserConfig.selectedAccount = 0;
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActionBarBuilder bar = ((MainActivity_V2) activity.getLastFragment()).actionBarBuilder;
        // The submenu is opened first, then its create-group item is clicked by the id the builder
        // reports.
        bar.getMoreButton().toggleSubMenu();
        bar.getMoreButton().getSubItem(bar.getCreateGroupId()).performClick();
        activity.getLastFragment().getFragmentView().findViewById(R.id.tv_super_group_intro_layout).performClick();
        BaseFragment picker = activity.getLastFragment();
        picker.getFragmentView().findViewById(R.id.rb_contacts).performClick();
        // Waits until the contacts tab shows a user row, then picks the first one.
        ServerCall.idleUntil(() -> ServerCall.find(picker.getFragmentView(), UserCell2.class) != null);
        ServerCall.find(picker.getFragmentView(), UserCell2.class).performClick();
        // The right menu's item 1 moves on from the picker; on the next screen it creates the
        // group under the typed name.
        picker.getActionBar().getRightMenu().getItem(1).performClick();
        BaseFragment last = activity.getLastFragment();
        ServerCall.find(last.getFragmentView(), EditText.class).setText("Night owls");
        last.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChatActivity);

        // The chat's title opens the group's profile; its link row, the group's code.
        // the chat's title
        ServerCall.find(activity.getLastFragment().getFragmentView(), TextView.class).performClick();
        ChannelProfileActivity profile = (ChannelProfileActivity) activity.getLastFragment();
        // The group's id is read back from the profile's own arguments, since the group was made
        // through the screens.
        int chatId = profile.getArguments().getInt("chat_id");
        ServerCall.idleUntil(() -> row(profile.getFragmentView(), 0) != null
                && ServerCall.texts(row(profile.getFragmentView(), 0)).toString().contains("https://"));
        row(profile.getFragmentView(), 0).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView code = dialog.findViewById(R.id.ivQrCode);
        ServerCall.idleUntil(() -> shownLink(code) != null);
        String old = shownLink(code);
        // The drawn link must resolve on the server to this group's id.
        assertEquals(Integer.valueOf(chatId), server.qr.resolveGroupLink(old));

        dialog.findViewById(R.id.ivResetQrCode).performClick();
        ((AlertDialog2) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Polls until a decodable code that differs from the old link is drawn.
        ServerCall.idleUntil(() -> shownLink(code) != null && !old.equals(shownLink(code)));

        String renewed = shownLink(code);
        assertNotEquals(old, renewed);
        assertEquals(Integer.valueOf(chatId), server.qr.resolveGroupLink(renewed));
        // Null means the old link no longer resolves to any group.
        assertNull(server.qr.resolveGroupLink(old));
    }

    /** "Copy link" under the code of a group its creator opens from the profile's link row puts the group's link on the clipboard. */
    @Test
    public void copyLinkPutsTheGroupsLinkOnTheClipboard() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557303", "Lena");
        ServerCall.signUp(0, "+15557304", "Milo");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Night owls";
        create.megagroup = true;
        create.users.add(MessagesController.getInstance(0).getInputUser(lena));
        TLRPC.Chat chat = ((TLRPC.Updates) ServerCall.send(0, create).response).chats.get(0);
        // Account 0 stores the created chat so the profile, opened directly by chat_id, can find
        // it.
        MessagesController.getInstance(0).putChat(chat, false);
        UserConfig.selectedAccount = 0;
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("chat_id", chat.id);
        ChannelProfileActivity profile = new ChannelProfileActivity(args);
        activity.presentFragment(profile);
        ServerCall.idleUntil(() -> row(profile.getFragmentView(), 0) != null
                && ServerCall.texts(row(profile.getFragmentView(), 0)).toString().contains("https://"));
        // The row's texts are kept before the click, so the copied link can be checked against
        // what was shown.
        java.util.List<String> shown = ServerCall.texts(row(profile.getFragmentView(), 0));
        row(profile.getFragmentView(), 0).performClick();

        ShadowDialog.getLatestDialog().findViewById(R.id.tvBottomButton).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ApplicationLoader.applicationContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // copied stays null when there is no primary clip; the assertion message prints both
        // values if it fails.
        String copied = clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
        assertTrue(shown + " " + copied, copied != null && copied.startsWith("https://") && shown.contains(copied));
    }
}
