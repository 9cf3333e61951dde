/*
 * Robolectric tests that drive a user's profile screen against a local stub messenger server. Each
 * test starts the server, signs up accounts, caches the user under test in account 0's
 * MessagesController, builds a LaunchActivity, presents a fragment, then waits with
 * ServerCall.idleUntil for a text or state before asserting it. The view-tree helpers `shows` and
 * `mediaTab`, the server query `blocked`, and the navigation helpers `openProfile` and `back` are
 * shared across the tests. The last four tests render detail rows and the bio off-screen and check
 * pixels or visibility. Controller state for accounts 0 and 1 and the server are torn down after
 * every test.
 */
package org.normebex.ui.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.InfoRowCell;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.chat.profile.ExpandableBioView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A user's profile, opened the way the chat list opens it (DialogsAdapter: "user_id" and the user), shows the user's name. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileJobsTest {

    /**
     * Runs after every test, so the next one starts with empty controllers for accounts 0 and 1
     * and no server at the configured address.
     */
    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Searches depth-first, and the view itself counts. A match is a substring, so "Bob" is also
     * found inside "Bobby". Visibility is not checked, so hidden TextViews match too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The instanceof test sits in the loop condition, so for a leaf view the loop ends before
        // any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aContactsProfileShowsTheirName() {
        // The number passed to signUp is the account slot, so Bob lives in account 1 and Ann, the
        // viewer, in account 0.
        ServerCall.server();
        TLRPC.User bob = ServerCall.signUp(1, "+15553301", "Bob");
        ServerCall.signUp(0, "+15553302", "Ann");
        // Puts Bob into account 0's user cache, so the profile and chat screens can resolve him by
        // id.
        MessagesController.getInstance(0).putUser(bob, false);

        // setup() takes the activity through create, start and resume before any fragment is
        // presented.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        UserProfileActivity profile = new UserProfileActivity(args);
        // The profile gets Bob both as the "user_id" argument and as the user object, the same
        // pair the chat list passes.
        profile.setCurrentUser(bob);
        assertTrue(activity.presentFragment(profile));
        View view = profile.getFragmentView();
        // Gives the fragment view a fixed 480 by 800 size and lays it out before its tree is
        // searched.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        // Waits for the name to appear; the assertion after it fails the test if the wait ends
        // without it.
        ServerCall.idleUntil(() -> shows(view, "Bob"));
        assertTrue(shows(view, "Bob"));
    }

    @Test
    public void aContactsProfileOpensFromTheTitleOfTheirChat() {
        ServerCall.server();
        TLRPC.User bob = ServerCall.signUp(1, "+15553303", "Bob");
        ServerCall.signUp(0, "+15553304", "Ann");
        MessagesController.getInstance(0).putUser(bob, false);

        // The contacts page and the chat list open the chat with "user_id".
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        // The chat is opened with only the "user_id" key, the same way the contacts page and the
        // chat list open it.
        org.normebex.ui.ChatActivity chat = new org.normebex.ui.ChatActivity(args);
        assertTrue(activity.presentFragment(chat));
        // the title
        ServerCall.find(chat.getFragmentView(), TextView.class).performClick();
        // The title click must push a UserProfileActivity on top; the cast on the next lines
        // relies on this.
        assertTrue(activity.getLastFragment() instanceof UserProfileActivity);
        View view = activity.getLastFragment().getFragmentView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        ServerCall.idleUntil(() -> shows(view, "Bob"));
        assertTrue(shows(view, "Bob"));
    }

    /** Bob's profile lists the group Ann shares with him on its chats page. */
    @Test
    public void aContactsProfileListsTheGroupsInCommon() {
        ServerCall.server();
        TLRPC.User bob = ServerCall.signUp(1, "+15553311", "Bob");
        ServerCall.signUp(0, "+15553312", "Ann");
        MessagesController.getInstance(0).putUser(bob, false);
        // Ann (account 0) creates a group with Bob as a member before the profile opens, so the
        // profile's common-chats list has something to show.
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Kite surfers";
        create.users.add(MessagesController.getInstance(0).getInputUser(bob));
        ServerCall.send(0, create);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        UserProfileActivity profile = new UserProfileActivity(args);
        profile.setCurrentUser(bob);
        assertTrue(activity.presentFragment(profile));
        View view = profile.getFragmentView();
        // ServerCall.texts gathers the view's texts, and the group title must be one of them.
        ServerCall.idleUntil(() -> ServerCall.texts(view).contains("Kite surfers"));
        assertTrue(ServerCall.texts(view).contains("Kite surfers"));
    }

    /** The profile over the chat with the user, from the start: the main screen's chat list, the user's chat, its title. */
    private static UserProfileActivity openProfile(LaunchActivity activity, String name) {
        // Starts from the main screen on top and finds its chat list; the name must already be
        // shown before the row is searched for.
        View chats = ServerCall.find(activity.getLastFragment().getFragmentView(), org.normebex.ui.main.DialogsView.class);
        ServerCall.idleUntil(() -> shows(chats, name));
        ServerCall.texts(chats);
        View row = org.normebex.tgnet.TestSetup.shownText(chats, name);
        // Climbs from the text up to the direct child of the RecyclerView, because the row item
        // takes the click. If the text is not inside a RecyclerView, the climb reaches a non-View
        // parent and the cast fails.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The first TextView found in the chat screen is taken to be its title, and clicking it
        // must leave a UserProfileActivity on top, or the cast below fails.
        ServerCall.find(activity.getLastFragment().getFragmentView(), TextView.class).performClick();
        return (UserProfileActivity) activity.getLastFragment();
    }

    /** Leaves the screen on top with its back item, back to the profile. */
    private static void back(LaunchActivity activity, UserProfileActivity profile) {
        // Finishes whatever sits over the profile and waits until the profile is the top fragment
        // again.
        activity.getLastFragment().finishFragment();
        ServerCall.idleUntil(() -> activity.getLastFragment() == profile);
        assertTrue(activity.getLastFragment() == profile);
    }

    /**
     * From Bob's profile Ann edits his note, blocks and unblocks him in the profile's settings, sees
     * the two photos she sent him on its photo tab and the video on its video tab, and shares his card
     * with Cid; each screen opened from the profile pauses it, and she comes back to it.
     */
    @Test
    public void annEditsBobsNoteBlocksHimSeesHisPhotosAndSharesHimWithCid() throws Exception {
        // Three accounts: Bob in slot 1, Cid in slot 2 and Ann, the viewer, in slot 0.
        ServerCall.server();
        TLRPC.User bob = ServerCall.signUp(1, "+15553305", "Bob");
        TLRPC.User cid = ServerCall.signUp(2, "+15553306", "Cid");
        TLRPC.User ann = ServerCall.signUp(0, "+15553307", "Ann");
        // One request from Ann adds both Bob and Cid as contacts, and each is also cached in
        // account 0.
        org.normebex.tgnet.TLRPC2.AddContactsRequest add = new org.normebex.tgnet.TLRPC2.AddContactsRequest();
        for (TLRPC.User user : new TLRPC.User[]{bob, cid}) {
            org.normebex.tgnet.TLRPC2.ContactInput contact = new org.normebex.tgnet.TLRPC2.ContactInput();
            contact.userId = user.id;
            add.contacts.add(contact);
            MessagesController.getInstance(0).putUser(user, false);
        }
        ServerCall.send(0, add);
        java.util.ArrayList<org.normebex.messenger.SendMessagesHelper.SendingMediaInfo> photos = new java.util.ArrayList<>();
        // Writes three small cache files. For i = 0 and 1 these are "beach0.jpg" and "beach1.jpg",
        // captioned "beach 0" and "beach 1". For i = 2 it is "surf.mp4", captioned "surf" and
        // flagged as a video. The first byte is i, so the three files differ.
        for (int i = 0; i < 3; i++) {
            java.io.File file = new java.io.File(ApplicationLoader.applicationContext.getCacheDir(), i < 2 ? "beach" + i + ".jpg" : "surf.mp4");
            java.nio.file.Files.write(file.toPath(), new byte[]{(byte) i, 1, 2, 3});
            org.normebex.messenger.SendMessagesHelper.SendingMediaInfo photo = new org.normebex.messenger.SendMessagesHelper.SendingMediaInfo();
            photo.path = file.getPath();
            photo.caption = i < 2 ? "beach " + i : "surf";
            photo.isVideo = i == 2;
            photos.add(photo);
        }
        // Ann sends all three items to Bob in one call and waits until her history with Bob holds
        // exactly three messages.
        org.normebex.messenger.SendMessagesHelper.getInstance(0).sendMedia(photos, bob.id, null, null, false, false);
        ServerCall.idleUntil(() -> org.normebex.tgnet.TestSetup.history(0, bob.id).size() == 3);
        // Cid messages Ann so that Ann has a chat with Cid; the share step later picks Cid by
        // name.
        TLRPC.TL_messages_sendMessage hello = new TLRPC.TL_messages_sendMessage();
        hello.peer = new TLRPC.InputPeer();
        hello.peer.user_id = ann.id;
        hello.message = "hi Ann";
        ServerCall.send(2, hello);
        // Account 0 is selected before the activity is built, so the UI opens as Ann.
        org.normebex.messenger.UserConfig.selectedAccount = 0;
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        UserProfileActivity profile = openProfile(activity, "Bob");
        View view = profile.getFragmentView();

        // Edit note: the note shows on the profile and in Ann's contacts.
        org.normebex.tgnet.TestSetup.tap(view, "Edit note");
        org.normebex.ui.EditContactFragment note = (org.normebex.ui.EditContactFragment) activity.getLastFragment();
        ServerCall.find(note.getFragmentView(), android.widget.EditText.class).setText("Bobby");
        // The right menu's item at index 1 saves the note. The wait below needs both the return to
        // the profile and the new name shown.
        note.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() == profile && shows(view, "Bobby"));
        assertTrue(shows(view, "Bobby"));
        boolean listed = false;
        // The server's contact list must hold Bob with first name "Bobby", so the note is stored
        // as the contact's first name.
        for (TLRPC.User user : ((TLRPC.ContactsResponse) ServerCall.send(0, new TLRPC.GetContactsRequest()).response).users) {
            listed |= user.id == bob.id && "Bobby".equals(user.first_name);
        }
        assertTrue(listed);

        // The action bar's Edit: the profile's settings block and unblock him.
        ((View) org.normebex.tgnet.TestSetup.shownText(activity.getWindow().getDecorView(), "Edit").getParent()).performClick();
        ProfileSettingActivity settings = (ProfileSettingActivity) activity.getLastFragment();
        // The same row is tapped twice. The first tap needs the confirmation dialog's positive
        // button to block Bob. The second tap unblocks him with no dialog clicked.
        org.normebex.tgnet.TestSetup.tap(settings.getFragmentView(), activity.getString(R.string.AddToBlackListRow));
        ((org.normebex.ui.ActionBar.AlertDialog2) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        ServerCall.idleUntil(() -> blocked(bob.id));
        assertTrue(blocked(bob.id));
        org.normebex.tgnet.TestSetup.tap(settings.getFragmentView(), activity.getString(R.string.AddToBlackListRow));
        ServerCall.idleUntil(() -> !blocked(bob.id));
        assertFalse(blocked(bob.id));
        // Returns from the settings screen to the profile, which the media tabs below are read
        // from.
        back(activity, profile);

        // The photo tab lists the two photos, the video tab the video.
        View photoTab = mediaTab(view, "Media photo");
        ServerCall.idleUntil(() -> shows(photoTab, "beach 1"));
        assertTrue(shows(photoTab, "beach 0") && shows(photoTab, "beach 1") && !shows(photoTab, "surf"));
        View videoTab = mediaTab(view, "Media video");
        ServerCall.idleUntil(() -> shows(videoTab, "surf"));
        assertTrue(shows(videoTab, "surf") && !shows(videoTab, "beach"));

        // More, Share contact: Bob's card goes to Cid.
        org.normebex.tgnet.TestSetup.tap(view, "More");
        // Reads the private field popupLayout by reflection to reach the menu that "More" opened;
        // renaming that field breaks this step.
        java.lang.reflect.Field menu = UserProfileActivity.class.getDeclaredField("popupLayout");
        menu.setAccessible(true);
        View popup = (View) menu.get(profile);
        org.normebex.tgnet.TestSetup.tap(popup, activity.getString(R.string.ShareContact_v1));
        org.normebex.ui.ActionBar.BaseFragment share = activity.getLastFragment();
        ServerCall.idleUntil(() -> shows(share.getFragmentView(), "Cid"));
        org.normebex.tgnet.TestSetup.tap(share.getFragmentView(), "Cid");
        org.normebex.tgnet.TestSetup.tap(share.getFragmentView(), "Send");
        // Waits until the share screen has closed back to the profile and Cid's history with Ann
        // holds two messages, her earlier "hi Ann" and the card.
        ServerCall.idleUntil(() -> activity.getLastFragment() == profile && org.normebex.tgnet.TestSetup.history(2, ann.id).size() == 2);
        assertTrue(activity.getLastFragment() == profile);
        // The message at index 0 of Cid's history must be a contact card carrying Bob's id.
        assertTrue(((TLRPC.TL_messageMediaContact) org.normebex.tgnet.TestSetup.history(2, ann.id).get(0).media).user_id == bob.id);

        // Back on the main screen, the contacts tab lists Bob under his note.
        profile.finishFragment();
        activity.getLastFragment().finishFragment();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof org.normebex.ui.ptactivities.MainActivity_V2);
        org.normebex.ui.ptactivities.MainActivity_V2 main = (org.normebex.ui.ptactivities.MainActivity_V2) activity.getLastFragment();
        // Switches the main screen's bottom bar to the contacts tab before searching for the
        // contacts list.
        main.getBottomBar().getContactLayout().performClick();
        View contacts = ServerCall.find(main.getFragmentView(), org.normebex.ui.main.ContactsView.class);
        ServerCall.idleUntil(() -> ServerCall.texts(contacts).contains("Bobby"));
        assertTrue(ServerCall.texts(contacts).contains("Bobby"));
    }

    /** Taps the profile's media tab of that title; the page its pager shows then. */
    private static View mediaTab(View profile, String title) {
        ServerCall.texts(profile);
        // Finds the tab by its shown title, then climbs to the first clickable ancestor, which
        // takes the tap.
        View tab = org.normebex.tgnet.TestSetup.shownText(profile, title);
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        ServerCall.texts(profile);
        // The pager is taken as the direct parent of SharedMediaLayout; the cast fails if that
        // layout is nested differently.
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) ServerCall.find(profile, org.normebex.ui.SharedMediaLayout.class).getParent();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The visible page is the child laid out at the current item's offset. For example,
            // with item 1 selected and a width of 480, it is the child whose left edge is 480. If
            // no child matches, an AssertionError is thrown.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + title);
    }

    /**
     * Asks the server for account 0's block list on every call and looks for the id in it.
     */
    private static boolean blocked(int userId) {
        for (TLRPC.User user : ((TLRPC.TL_contacts_blocked) ServerCall.send(0, new TLRPC.TL_contacts_getBlocked()).response).users) {
            if (user.id == userId) {
                return true;
            }
        }
        return false;
    }

    /** The row as a list without a background of its own draws it, on white. */
    private static Bitmap drawn(View row) {
        // Hosts the row in a bare FrameLayout with no background of its own. The width is exactly
        // 480 and the height is unspecified, so the row sets its own height.
        FrameLayout list = new FrameLayout(row.getContext());
        list.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // The bitmap is filled white before drawing, so any non-white pixel was painted by the
        // row.
        Bitmap bitmap = Bitmap.createBitmap(480, list.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        list.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A detail row with its divider on shows the divider along its bottom. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDetailRowWithItsDividerOnShowsIt() {
        ServerCall.server();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        InfoRowCell row = new InfoRowCell(activity);
        row.showPlainText("Username", "@bob");
        row.setShowDivider(true);
        // Real pixels are drawn only under the NATIVE graphics mode set on this test.
        Bitmap bitmap = drawn(row);
        // Samples the middle of the bottom pixel row, x 240 of 480, where the divider must be
        // drawn.
        assertNotEquals(Color.WHITE, bitmap.getPixel(240, bitmap.getHeight() - 1));
    }

    /** The bio with its divider on shows the divider along its bottom. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBioWithItsDividerOnShowsIt() {
        ServerCall.server();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ExpandableBioView bio = new ExpandableBioView(activity);
        bio.setText("Likes tea");
        bio.setShowDivider(true);
        Bitmap bitmap = drawn(bio);
        // Samples the same bottom-middle pixel as for the detail row.
        assertNotEquals(Color.WHITE, bitmap.getPixel(240, bitmap.getHeight() - 1));
    }

    /** A row cleared for reuse and shown with an icon shows its content again. */
    @Test
    public void aReusedRowShownWithAnIconShowsItsContent() {
        ServerCall.server();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        InfoRowCell row = new InfoRowCell(activity);
        // resetViews runs before each show, once with a drawable icon and once with a resource
        // icon and tint; the content view must be visible after both.
        row.resetViews();
        row.showWithIcon("Share link", "t.me/owls", new android.graphics.drawable.ColorDrawable(Color.RED));
        assertTrue(row.getContentView().getVisibility() == View.VISIBLE);
        row.resetViews();
        row.showWithIconRes("Share link", "t.me/owls", R.drawable.icon_list_arrow_unfold, Color.RED);
        assertTrue(row.getContentView().getVisibility() == View.VISIBLE);
    }

    /** A bio reused for a long text after a short one is collapsed to three lines. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongBioAfterAShortOneIsCollapsed() {
        ServerCall.server();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ExpandableBioView bio = new ExpandableBioView(activity);
        // Expanding is enabled, and the short text is set first so the long one reuses a view that
        // was sized for it.
        bio.setCanExpand(true);
        bio.setText("Likes tea");
        // Twenty repetitions of the phrase far exceed three lines, so the collapsed text must end
        // in "...".
        bio.setText("Likes tea, long walks and old maps. ".repeat(20));
        assertTrue(bio.getTextView().getText().toString().endsWith("..."));
    }
}
