package org.normebex.ui.chat;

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
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A user's profile, opened the way the chat list opens it (DialogsAdapter: "user_id" and the user), shows the user's name. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileJobsTest {

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aContactsProfileShowsTheirName() {
        ServerCall.server();
        TLRPC.User bob = ServerCall.signUp(1, "+15553301", "Bob");
        ServerCall.signUp(0, "+15553302", "Ann");
        MessagesController.getInstance(0).putUser(bob, false);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        UserProfileActivity profile = new UserProfileActivity(args);
        profile.setCurrentUser(bob);
        assertTrue(activity.presentFragment(profile));
        View view = profile.getFragmentView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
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
        org.normebex.ui.ChatActivity chat = new org.normebex.ui.ChatActivity(args);
        assertTrue(activity.presentFragment(chat));
        // the title
        ServerCall.find(chat.getFragmentView(), TextView.class).performClick();
        assertTrue(activity.getLastFragment() instanceof UserProfileActivity);
        View view = activity.getLastFragment().getFragmentView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        ServerCall.idleUntil(() -> shows(view, "Bob"));
        assertTrue(shows(view, "Bob"));
    }
}
