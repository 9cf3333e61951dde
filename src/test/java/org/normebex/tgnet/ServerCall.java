/*
 * Lets tests drive the app's networking synchronously. send() hands a request to
 * ConnectionsManager, then runs the Robolectric main looper until the callback has filled the
 * instance's fields, failing after five seconds. signUp builds on send to get a code and register,
 * then makes the user current on the account. The remaining static methods wait on the looper or
 * read view trees for other tests.
 */
package org.normebex.tgnet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Test helper: sends a request through ConnectionsManager and waits for the answer on the UI thread. */
public class ServerCall {

    /**
     * The callback in send sets response, error and onUiThread together; read them only after
     * await returns.
     */
    public TLObject response;
    public TLRPC.RpcError error;
    /**
     * True when the callback ran on the main looper's thread.
     */
    public boolean onUiThread;
    /**
     * This is the flag await polls; the callback sets it last, after the other fields.
     */
    private boolean done;

    /** The stand-in at the address the app's setting names. */
    public static MessengerServer server() {
        return MessengerServer.start(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** Signs a new user up by phone on the account, through the stand-in, and makes them its logged-in user. */
    public static TLRPC.User signUp(int account, String phone, String name) {
        MessengerServer server = server();
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = phone;
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = phone;
        // The code hash from the send-code answer has to go into SignUp together with the code.
        req.phone_code_hash = ((TLRPC.SentCodeResponse) send(account, code).response).phone_code_hash;
        req.phone_code = server.sentCode(phone);
        req.first_name = name;
        req.last_name = "";
        // Any error makes response null, so a refused sign-up shows up here as a
        // NullPointerException.
        TLRPC.User user = ((TLRPC.AuthorizationResponse) send(account, req).response).user;
        UserConfig.getInstance(account).setCurrentUser(user);
        UserConfig.getInstance(account).setClientActivated(true);
        return user;
    }

    public static ServerCall send(int account, TLObject request) {
        ServerCall call = new ServerCall();
        ConnectionsManager.getInstance(account).sendRequest(request, (response, error) -> {
            call.response = response;
            call.error = error;
            call.onUiThread = Looper.myLooper() == Looper.getMainLooper();
            call.done = true;
        });
        call.await();
        return call;
    }

    public void await() {
        // The deadline is five seconds of wall-clock time. Each round idles the main looper, then
        // sleeps 2 ms so background threads can post.
        long end = System.currentTimeMillis() + 5000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException ignored) {
            }
        }
        // Unlike idleUntil, a timeout here fails the test with "no answer".
        if (!done) {
            throw new AssertionError("no answer");
        }
    }

    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // Returns without failing on timeout, so callers check the condition again themselves.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** The texts of a screen's text views, laid out at 480 x 1600. */
    public static List<String> texts(View view) {
        // Layout runs before the texts are read; the list holds every TextView's text, depth first
        // in child order, empty ones included.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first view of that type in the tree, depth first. */
    public static <T> T find(View view, Class<T> type) {
        // The root view itself counts as a match.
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
        // Returns null when no view in the tree has that type.
        return null;
    }

    public String errorText() {
        // Returns null when the call succeeded.
        return error == null ? null : error.text;
    }
}
