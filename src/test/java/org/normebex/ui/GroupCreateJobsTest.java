package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.find;
import static org.normebex.tgnet.ServerCall.texts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.SectionHeaderView;
import org.normebex.ui.Cells.TextSwitchCell;
import org.normebex.ui.Cells.UserCell2;
import org.normebex.ui.Contact.GroupListFragment;
import org.normebex.ui.main.DialogsView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Making a group from the group type screen: pick a contact, name the group, both are in it. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
            ContactsController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(int account, String phone, String name) {
        TLRPC.User user = ServerCall.signUp(account, phone, name);
        MessagesController.getInstance(account).putUser(user, false);
        return user;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private TLRPC.User contactOfAccount0(TLRPC.User other) {
        ContactsController contacts = ContactsController.getInstance(0);
        Object[] added = new Object[1];
        contacts.addContact(other, null, args -> added[0] = args[0]);
        ServerCall.idleUntil(() -> added[0] != null);
        contacts.loadContacts(false, 0);
        ServerCall.idleUntil(() -> !contacts.sectionMap.isEmpty() && !contacts.isLoading());
        return other;
    }

    /** The picker's contact cells. */
    private static ArrayList<UserCell2> cells(View view, ArrayList<UserCell2> out) {
        if (view instanceof UserCell2) {
            out.add((UserCell2) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            cells(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** From the group type screen's card, through the picker (every contact picked) and the last step, to the group made. */
    private LaunchActivity makeGroupFromCard(int cardId, String title) {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        CreateGroupTypeFragment types = new CreateGroupTypeFragment();
        assertTrue(activity.presentFragment(types));
        types.getFragmentView().findViewById(cardId).performClick();
        GroupCreateActivity picker = (GroupCreateActivity) activity.getLastFragment();

        View view = picker.getFragmentView();
        view.findViewById(R.id.rb_contacts).performClick();
        ServerCall.idleUntil(() -> {
            layout(view);
            return find(view, UserCell2.class) != null;
        });
        // The picker's action bar lies above its search field.
        int[] bar = new int[2], field = new int[2];
        picker.getActionBar().getLocationInWindow(bar);
        find(view, EditText.class).getLocationInWindow(field);
        assertTrue(picker.getActionBar().getHeight() > 0 && field[1] >= bar[1] + picker.getActionBar().getHeight());
        for (int i = 0, count = cells(view, new ArrayList<>()).size(); i < count; i++) {
            layout(view);
            cells(view, new ArrayList<>()).get(i).performClick();
        }
        TestSetup.tap(view, picker.getParentActivity().getString(R.string.Next));

        GroupCreateFinalFragment last = (GroupCreateFinalFragment) activity.getLastFragment();
        find(last.getFragmentView(), EditText.class).setText(title);
        // The last step's Done shows in its action bar, above the name field.
        TestSetup.tap(last.getFragmentView(), last.getParentActivity().getString(R.string.Done));
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChatActivity);
        return activity;
    }

    @Test
    public void aGroupMadeWithAPickedContactIsInBothMembersGroups() {
        signUp(0, "+15556001", "Hana");
        contactOfAccount0(signUp(1, "+15556002", "Ivan"));
        LaunchActivity activity = makeGroupFromCard(R.id.tv_group_intro_layout, "Book club");

        for (int account = 0; account < 2; account++) {
            TLRPC.ChatsResponse groups = (TLRPC.ChatsResponse) ServerCall.send(account, new TLRPC2.GetGroupsRequest()).response;
            assertEquals(1, groups.chats.size());
            assertEquals("Book club", groups.chats.get(0).title);
            assertEquals(2, groups.chats.get(0).participants_count);
            assertFalse(groups.chats.get(0).anonymous);
        }
        // My groups, as the contacts tab's row opens it, lists the new group.
        GroupListFragment mine = new GroupListFragment();
        assertTrue(activity.presentFragment(mine));
        ServerCall.idleUntil(() -> texts(mine.getFragmentView()).contains("Book club"));
        assertTrue(texts(mine.getFragmentView()).contains("Book club"));
    }

    /** A group of three made from the app is in each member's chat list; a text sent in it arrives in another member's shown list. */
    @Test
    public void aGroupOfThreeIsInEachMembersChatListAndItsMessagesArriveLive() {
        signUp(0, "+15556005", "Lena");
        contactOfAccount0(signUp(1, "+15556006", "Milo"));
        contactOfAccount0(signUp(2, "+15556007", "Nora"));
        UserConfig.selectedAccount = 1;
        LaunchActivity milo = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View miloChats = find(milo.getLastFragment().getFragmentView(), DialogsView.class);
        UserConfig.selectedAccount = 0;
        LaunchActivity lena = makeGroupFromCard(R.id.tv_group_intro_layout, "Trio");

        View chat = lena.getLastFragment().getFragmentView();
        find(chat, EditText.class).setText("hi both");
        TestSetup.tap(chat, "Send");
        ServerCall.idleUntil(() -> texts(miloChats).contains("Trio") && texts(miloChats).contains("hi both"));
        assertTrue(texts(miloChats).contains("hi both"));
        assertTrue(texts(miloChats).contains("1"));

        TLRPC.TL_messages_getDialogs getDialogs = new TLRPC.TL_messages_getDialogs();
        TLRPC.TL_messages_dialogs nora = (TLRPC.TL_messages_dialogs) ServerCall.send(2, getDialogs).response;
        assertEquals("Trio", nora.chats.get(0).title);
        assertEquals(1, nora.dialogs.get(0).unread_count);
        assertEquals("hi both", nora.messages.get(0).message);
        // Lena's own list, under the screens she made the group with.
        View lenaChats = find(lena.getActionBarLayout().fragmentsStack.get(0).getFragmentView(), DialogsView.class);
        ServerCall.idleUntil(() -> texts(lenaChats).contains("Trio"));
        assertTrue(texts(lenaChats).contains("hi both"));
    }

    @Test
    public void theAnonymousCardMakesAnAnonymousGroup() {
        signUp(0, "+15556003", "Jade");
        contactOfAccount0(signUp(1, "+15556004", "Kurt"));
        makeGroupFromCard(R.id.tv_anonymous_group_intro_layout, "Masks");

        TLRPC.ChatsResponse groups = (TLRPC.ChatsResponse) ServerCall.send(1, new TLRPC2.GetGroupsRequest()).response;
        assertEquals("Masks", groups.chats.get(0).title);
        assertTrue(groups.chats.get(0).anonymous);
    }

    /** The picker's section header shows its shadow behind the letter. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePickersSectionHeaderShowsItsShadow() {
        signUp(0, "+15556008", "Olga");
        contactOfAccount0(signUp(1, "+15556009", "Pavel"));
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        CreateGroupTypeFragment types = new CreateGroupTypeFragment();
        assertTrue(activity.presentFragment(types));
        types.getFragmentView().findViewById(R.id.tv_group_intro_layout).performClick();
        View view = activity.getLastFragment().getFragmentView();
        view.findViewById(R.id.rb_contacts).performClick();
        ServerCall.idleUntil(() -> {
            layout(view);
            return find(view, SectionHeaderView.class) != null;
        });
        SectionHeaderView header = find(view, SectionHeaderView.class);
        Bitmap bitmap = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(bitmap));
        assertNotEquals(Theme.getColor("global_window_background"), bitmap.getPixel(1, 1));
    }

    /** A switch row built with a divider shows the divider along its bottom. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSwitchRowBuiltWithADividerShowsIt() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextSwitchCell row = new TextSwitchCell(activity, true);
        row.showTitleOnly("Anonymous");
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(480, row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        assertEquals(Theme.getColor("divider"), bitmap.getPixel(240, row.getHeight() - 1));
    }
}
