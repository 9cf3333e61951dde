/*
 * Signs up account 0 on the server reached through ServerCall, loads the user's full profile, and
 * opens the bio editing fragment with its starting text passed as the "sign" argument. The test
 * replaces the text, appends a newline to trigger saving and waits until the fragment is
 * finishing. It then checks the bio through a users.getFullUser request, in MessagesController's
 * cached self profile, and that the first name was left alone. forgetState cleans up account 0 and
 * stops the server after each test.
 */
package org.normebex.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The user's own profile: the bio edited on its screen and kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(String phone, String name) {
        // Uses account 0, the same account the full-user requests and MessagesController calls
        // below use.
        return ServerCall.signUp(0, phone, name);
    }

    private static TLRPC2.UserFull fullUser(TLRPC.User user) {
        // Only the user's id is set on the request; a response that is not a TLRPC2.UserFull ends
        // in a ClassCastException.
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = new TLRPC.InputUser();
        req.id.user_id = user.id;
        return (TLRPC2.UserFull) ServerCall.send(0, req).response;
    }

    @Test
    public void bioEnteredIsKeptByTheServerAndTheScreenCloses() {
        TLRPC.User me = signUp("+15550101", "Ann");
        MessagesController.getInstance(0).loadFullUser(me, 0, true);
        // Waits for the self profile to be cached, since the last checks read getSelfUserFull and
        // dereference it.
        ServerCall.idleUntil(() -> MessagesController.getInstance(0).getSelfUserFull() != null);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SignatureEditFragment fragment = new SignatureEditFragment();
        Bundle args = new Bundle();
        args.putString("sign", "old bio");
        fragment.setArguments(args);
        assertTrue(activity.presentFragment(fragment));

        EditText input = findEditText(fragment.getFragmentView());
        // The "sign" argument fills the field when the screen opens.
        assertEquals("old bio", input.getText().toString());
        input.setText("Likes long walks");
        // Enter in the field saves, like the done button.
        input.append("\n");
        // The save is asynchronous; the wait ends once the fragment starts finishing, which is the
        // screen closing.
        ServerCall.idleUntil(fragment::isFinishing);

        assertTrue(fragment.isFinishing());
        assertEquals("Likes long walks", fullUser(me).about);
        assertEquals("Likes long walks", MessagesController.getInstance(0).getSelfUserFull().user_full.about);
        // The name is read back to show saving the bio left it unchanged.
        assertEquals("Ann", fullUser(me).user.first_name);
    }

    /**
     * Depth-first search returning the first EditText in child order, the view itself included, or
     * null.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
