/*
 * Tests a group's edit screen, which open() presents with the chat_id argument and the cached full
 * info. texts() first lays the screen out at a fixed size so the list rows exist, then collects
 * every TextView text depth-first. tapRow() finds a text and clicks the list row that holds it,
 * and typeInEditor() fills the GreetingActivity editor that the row opened and waits for it to
 * close. The tests cover four cases: a channel creator editing name, description and photo; a
 * member of an anonymous group, who sees statistics and may not take a nickname already in use;
 * the five placed-groups limit; and the tag row of a supergroup.
 */
package org.normebex.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.nearby.ui.GreetingActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A group's edit screen, opened the way its profile's edit row opens it (args: chat_id, the full info). */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoEditJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static List<String> texts(View view) {
        // Measuring and laying out at 480×2400 makes the RecyclerView bind its rows; without a
        // layout, few or no row views would exist to read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2400);
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Walks children in order and adds the text of each TextView; other leaf views add nothing.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first TextView whose text equals the given one, depth-first, or null if there is
     * none.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(View screen, String text) {
        // Called only for its layout, so that the row views exist before the search.
        texts(screen);
        View row = find(screen, text);
        assertNotNull(text, row);
        // Climbs to the direct child of the RecyclerView, the row view that takes the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Types the text in the editor the row opened and confirms it with the editor's menu item. */
    private static void typeInEditor(LaunchActivity activity, String text) {
        // The tapped row must have pushed a GreetingActivity, or this cast fails.
        GreetingActivity editor = (GreetingActivity) activity.getLastFragment();
        editor.getEditText().setText(text);
        editor.getSendButton().performClick();
        // Waits until the editor has left the top of the stack, so the next step sees the edit
        // screen again.
        ServerCall.idleUntil(() -> !(activity.getLastFragment() instanceof GreetingActivity));
    }

    /** The group's full info as the stand-in keeps it. */
    private static TLRPC.ChatFull serverFull(int account, int chatId) {
        TLRPC.TL_messages_getFullChat req = new TLRPC.TL_messages_getFullChat();
        req.chat_id = chatId;
        // Asks the account's server for the full chat, so assertions check what the server stored
        // rather than the local cache.
        return (TLRPC.ChatFull) ServerCall.send(account, req).response;
    }

    private static TLRPC.Chat newChannel(String title) {
        TLRPC2.CreateChannelRequest create = new TLRPC2.CreateChannelRequest();
        create.title = title;
        TLRPC.Updates updates = (TLRPC.Updates) ServerCall.send(0, create).response;
        // The new chat is cached on account 0, so that open() and getChat can find it.
        MessagesController.getInstance(0).putChat(updates.chats.get(0), false);
        return updates.chats.get(0);
    }

    private static GroupInfoEditActivity open(LaunchActivity activity, int chatId) {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        GroupInfoEditActivity edit = new GroupInfoEditActivity();
        edit.setChatInfo(MessagesController.getInstance(0).getChatFull(chatId));
        edit.setArguments(args);
        assertTrue(activity.presentFragment(edit));
        return edit;
    }

    @Test
    public void theCreatorRenamesDescribesAndPicturesHisChannel() throws Exception {
        ServerCall.signUp(0, "+15557301", "Milo");
        TLRPC.Chat channel = newChannel("Runners");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GroupInfoEditActivity edit = open(activity, channel.id);
        View screen = edit.getFragmentView();
        // "Group about 1" is the text of the description row, and it is tapped below.
        ServerCall.idleUntil(() -> texts(screen).contains("Group about 1"));

        tapRow(screen, "Runners");
        typeInEditor(activity, "Trail runners");
        ServerCall.idleUntil(() -> texts(screen).contains("Trail runners"));
        // The title is checked in the local cache, while the description below is checked on the
        // server.
        assertEquals("Trail runners", MessagesController.getInstance(0).getChat(channel.id).title);

        tapRow(screen, "Group about 1");
        typeInEditor(activity, "Sunday long runs");
        ServerCall.idleUntil(() -> texts(screen).contains("Sunday long runs"));
        assertEquals("Sunday long runs", serverFull(0, channel.id).about);

        tapRow(screen, "Set avatar");
        Dialog options = ShadowDialog.getLatestDialog();
        // The channel has no photo yet, so the options dialog must offer no "Delete head".
        assertNull(find(options.getWindow().getDecorView(), "Delete head"));
        find(options.getWindow().getDecorView(), "Select pic").performClick();
        // "Select pic" starts a GET_CONTENT intent, and the test answers it with a 40×30 PNG
        // written to the cache dir.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(activity.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waits until the uploaded photo reaches the cached chat.
        ServerCall.idleUntil(() -> MessagesController.getInstance(0).getChat(channel.id).photo != null);
        assertNotNull(MessagesController.getInstance(0).getChat(channel.id).photo);
    }

    /** A group of Milo (account 1) with Lena (account 0), as Lena's group list brings it to her. */
    private static int groupOfMiloWithLena(boolean anonymous, TLRPC.User lena) {
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Night owls";
        create.anonymous = anonymous;
        TLRPC.InputUser input = new TLRPC.InputUser();
        input.user_id = lena.id;
        input.access_hash = lena.access_hash;
        create.users.add(input);
        // Milo on account 1 creates the group with Lena as its member.
        int chatId = ((TLRPC.Updates) ServerCall.send(1, create).response).chats.get(0).id;
        // Lena's group list is fetched and cached on account 0, so her edit screen can find the
        // chat.
        for (TLRPC.Chat chat : ((TLRPC.TL_messages_chats) ServerCall.send(0, new TLRPC2.GetGroupsRequest()).response).chats) {
            MessagesController.getInstance(0).putChat(chat, false);
        }
        return chatId;
    }

    /**
     * Returns null when the user is not a participant or has no nickname.
     */
    private static String nicknameOf(TLRPC.ChatFull full, int userId) {
        for (TLRPC.ChatParticipant participant : full.participants.participants) {
            if (participant.user_id == userId) {
                return participant.nickname;
            }
        }
        return null;
    }

    @Test
    public void aMemberSeesTheStatisticsInsteadOfTheNameAndPhotoAndCantTakeAnotherMembersNickname() {
        TLRPC.User lena = ServerCall.signUp(0, "+15557312", "Lena");
        ServerCall.signUp(1, "+15557311", "Milo");
        int chatId = groupOfMiloWithLena(true, lena);
        // Milo takes "Owl" in this group first, so that Lena's attempt below collides with it.
        org.normebex.tgnet.PTRPC2.SetAnonymousNickName taken = new org.normebex.tgnet.PTRPC2.SetAnonymousNickName();
        taken.channel = MessagesController.getInstance(1).getInputChannel(chatId);
        taken.nickName = "Owl";
        assertNull(ServerCall.send(1, taken).error);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GroupInfoEditActivity edit = open(activity, chatId);
        View screen = edit.getFragmentView();
        // A member's screen shows the statistics rows but neither the avatar row nor the title.
        ServerCall.idleUntil(() -> texts(screen).contains("Yesterday message count"));
        List<String> shown = texts(screen);
        assertTrue(shown.contains("Sex rate"));
        assertFalse(shown.contains("Set avatar"));
        assertFalse(shown.contains("Night owls"));

        tapRow(screen, "My nick in group");
        typeInEditor(activity, "Owl");
        // The taken nickname is refused with a toast, and the server keeps no nickname for Lena.
        ServerCall.idleUntil(() -> "Group nick name not available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Group nick name not available", ShadowToast.getTextOfLatestToast());
        assertNull(nicknameOf(serverFull(0, chatId), lena.id));

        tapRow(screen, "My nick in group");
        // A free name is accepted and stored on the server.
        typeInEditor(activity, "Lark");
        ServerCall.idleUntil(() -> "Lark".equals(nicknameOf(serverFull(0, chatId), lena.id)));
        assertEquals("Lark", nicknameOf(serverFull(0, chatId), lena.id));
    }

    private static int groupWithPlace(String title, boolean placed, TLRPC.User member) {
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = title;
        create.users.add(MessagesController.getInstance(0).getInputUser(member));
        // Only placed groups get a geo point; its address is "<title> street", which the test
        // later waits for.
        if (placed) {
            create.geo_point = new TLRPC2.TlGeoLocationInfo();
            create.geo_point.address = title + " street";
        }
        TLRPC.Chat chat = ((TLRPC.Updates) ServerCall.send(0, create).response).chats.get(0);
        MessagesController.getInstance(0).putChat(chat, false);
        return chat.id;
    }

    @Test
    public void aCreatorAtTheLimitOfPlacedGroupsMovesAPlaceButGivesNoNewOne() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557322", "Lena");
        ServerCall.signUp(0, "+15557321", "Milo");
        int placed = 0;
        // Makes five placed groups; placed ends holding the id of the last, Club 4.
        for (int i = 0; i < 5; i++) {
            placed = groupWithPlace("Club " + i, true, lena);
        }
        // A sixth group is made without a place.
        int unplaced = groupWithPlace("Club 5", false, lena);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        GroupInfoEditActivity edit = open(activity, unplaced);
        ServerCall.idleUntil(() -> texts(edit.getFragmentView()).contains("Group location"));
        tapRow(edit.getFragmentView(), "Group location");
        // Tapping the location row of the unplaced group shows the limit toast, and the edit
        // screen stays on top.
        ServerCall.idleUntil(() -> "Geo group count limit".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Geo group count limit", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getLastFragment() == edit);

        GroupInfoEditActivity other = open(activity, placed);
        // Placed groups may still change their place, so the row opens the location screen.
        ServerCall.idleUntil(() -> texts(other.getFragmentView()).contains("Club 4 street"));
        tapRow(other.getFragmentView(), "Group location");
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof org.normebex.ui.moment.ui.MomentLocationActivity);
        assertTrue(activity.getLastFragment() instanceof org.normebex.ui.moment.ui.MomentLocationActivity);
    }

    @Test
    public void theCreatorOfASuperGroupOpensItsEditScreenAndItsTags() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557332", "Lena");
        ServerCall.signUp(0, "+15557331", "Milo");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Hill climbers";
        // Makes the group a supergroup, which is the case this test covers.
        create.megagroup = true;
        create.users.add(MessagesController.getInstance(0).getInputUser(lena));
        TLRPC.Chat chat = ((TLRPC.Updates) ServerCall.send(0, create).response).chats.get(0);
        MessagesController.getInstance(0).putChat(chat, false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        GroupInfoEditActivity edit = open(activity, chat.id);
        View screen = edit.getFragmentView();
        ServerCall.idleUntil(() -> texts(screen).contains("Group label"));
        tapRow(screen, "Group label");
        // Checked right after the tap, with no wait.
        assertTrue(activity.getLastFragment() instanceof ContactsSelectActivity);
    }
}
