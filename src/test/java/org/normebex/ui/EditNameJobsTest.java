package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TlRpcApi;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The user's own name, changed on its screen and kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class EditNameJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static void editTexts(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void nameChangedIsKeptByTheServerAndTheAccount() {
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = "+15550301";
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = code.phone_number;
        req.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(0, code).response).phone_code_hash;
        req.phone_code = server.sentCode(code.phone_number);
        req.first_name = "Ann";
        req.last_name = "";
        TLRPC.User me = ((TLRPC.AuthorizationResponse) ServerCall.send(0, req).response).user;
        UserConfig.getInstance(0).setCurrentUser(me);
        UserConfig.getInstance(0).setClientActivated(true);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        EditNameFragment fragment = new EditNameFragment();
        assertTrue(activity.presentFragment(fragment));
        List<EditText> fields = new ArrayList<>();
        editTexts(fragment.getFragmentView(), fields);
        assertEquals("Ann", fields.get(0).getText().toString());
        fields.get(0).setText("Annabel");
        fields.get(1).setText("Lee");
        View done = fragment.getActionBar().getRightMenu().getItem(1).getTextView();
        assertTrue(done.isClickable());
        done.performClick();
        ServerCall.idleUntil(fragment::isFinishing);

        assertTrue(fragment.isFinishing());
        assertEquals("Annabel", UserConfig.getInstance(0).getCurrentUser().first_name);
        TLRPC.TL_users_getFullUser full = new TLRPC.TL_users_getFullUser();
        full.id = new TLRPC.InputUser();
        full.id.user_id = me.id;
        TLRPC.User kept = ((TLRPC2.UserFull) ServerCall.send(0, full).response).user;
        assertEquals("Annabel", kept.first_name);
        assertEquals("Lee", kept.last_name);
    }
}
