package org.normebex.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.main.DialogsView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The main screen of a logged-in account: its pages, and the chat list from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(int account, String phone, String name) {
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = phone;
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = phone;
        req.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(account, code).response).phone_code_hash;
        req.phone_code = server.sentCode(phone);
        req.first_name = name;
        req.last_name = "";
        TLRPC.User user = ((TLRPC.AuthorizationResponse) ServerCall.send(account, req).response).user;
        UserConfig config = UserConfig.getInstance(account);
        config.setCurrentUser(user);
        config.setClientActivated(true);
        return user;
    }

    private static void send(int account, int to, String text) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = to;
        req.message = text;
        ServerCall.send(account, req);
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void mainScreenShowsItsPagesAndTheChatListFromTheServer() {
        TLRPC.User ann = signUp(0, "+15553001", "Ann");
        signUp(1, "+15553002", "Bob");
        send(1, ann.id, "hi Ann");

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity_V2 main = new MainActivity_V2();
        main.setCurrentAccount(0);
        assertTrue(activity.presentFragment(main));

        texts(main.getFragmentView());
        ViewPager pager = find(main.getFragmentView(), ViewPager.class);
        assertTrue(pager.getAdapter().getCount() >= 4);
        DialogsView chats = find(pager, DialogsView.class);
        ServerCall.idleUntil(() -> texts(chats).contains("Bob"));
        assertTrue(texts(chats).contains("Bob"));
        assertEquals(1, MessagesController.getInstance(0).getDialogs(0).size());
    }
}
