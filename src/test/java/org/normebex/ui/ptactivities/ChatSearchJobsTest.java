package org.normebex.ui.ptactivities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.find;
import static org.normebex.tgnet.ServerCall.texts;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.main.DialogsView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The chat tab's search: the chats of the list, and the server's users and groups of the query. */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchJobsTest {

    @After
    public void forgetState() {
        // All three accounts used by the test are cleaned, so no state carries into the next test.
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    @Test
    public void theChatTabsSearchFindsUsersAndGroupsByName() {
        // Bobby shares no chat with Ann, so his row can only come from the server's user search,
        // not from her chat list.
        ServerCall.signUp(1, "+15554201", "Bobby");
        TLRPC.User cid = ServerCall.signUp(2, "+15554202", "Cid");
        TLRPC.User ann = ServerCall.signUp(0, "+15554203", "Ann");
        // Cid, on account 2, creates the group "Hikers club" with Ann as its member.
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Hikers club";
        TLRPC.InputUser member = new TLRPC.InputUser();
        member.user_id = ann.id;
        create.users.add(member);
        ServerCall.send(2, create);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();
        // A finger's tap on the item, through the window laid out as a phone's screen.
        View window = activity.getWindow().getDecorView();
        // The window is measured and laid out at 720 by 1280, so the search item has a real
        // position. Without this its visible rect would be empty and the touch would miss it.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        assertTrue(main.searchItem.isShown());
        android.graphics.Rect at = new android.graphics.Rect();
        main.searchItem.getGlobalVisibleRect(at);
        long now = android.os.SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the item's center make up a tap.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        // Posted work on the main looper is run, so the search UI is open before the field is
        // looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        DialogsView chats = find(main.getFragmentView(), DialogsView.class);
        EditText field = find(chats, EditText.class);
        assertTrue(field.isShown());

        RecyclerListView rows = find(chats, RecyclerListView.class);
        field.setText("Bobby");
        ServerCall.idleUntil(() -> texts(rows).contains("Bobby"));
        assertTrue(texts(rows).contains("Bobby"));
        field.setText("Hikers");
        ServerCall.idleUntil(() -> texts(rows).contains("Hikers club"));
        assertTrue(texts(rows).contains("Hikers club"));
        // The Hikers query replaces the earlier results, so Bobby's row is gone.
        assertFalse(texts(rows).contains("Bobby"));
        field.setText("Nobody here");
        // A query with no match shows the "No result" text instead of rows.
        ServerCall.idleUntil(() -> shown(chats, "No result"));
        assertTrue(shown(chats, "No result"));
    }

    /**
     * True when TestSetup.shownText finds a view under view that shows the text.
     */
    private static boolean shown(View view, String text) {
        texts(view);
        return org.normebex.tgnet.TestSetup.shownText(view, text) != null;
    }
}
