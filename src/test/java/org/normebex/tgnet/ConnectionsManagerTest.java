package org.normebex.tgnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.DataCenter;
import org.normebex.messenger.ObtainAddress;
import org.normebex.stubs.server.MessengerServer;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsManagerTest {

    private static TlRpcApi.SendPhoneCode codeRequest(String phone) {
        TlRpcApi.SendPhoneCode req = new TlRpcApi.SendPhoneCode();
        req.phone_number = phone;
        return req;
    }

    @Test
    public void requestReachesTheServerAndItsAnswerComesBackOnTheUiThread() {
        MessengerServer server = ServerCall.server();
        ServerCall call = ServerCall.send(0, codeRequest("+15550001"));
        assertNull(call.error);
        assertTrue(call.onUiThread);
        TLRPC.SentCodeResponse sent = (TLRPC.SentCodeResponse) call.response;
        assertEquals(server.sentCode("+15550001").length(), sent.type.length);
        // Expected false for a phone that has not signed up yet.
        assertEquals(false, sent.phone_registered);
    }

    @Test
    public void requestsGoToTheDatacenterAddressSet() {
        ServerCall.server();
        ConnectionsManager manager = ConnectionsManager.getInstance(1);
        // This is the address the test expects before any datacenter change.
        assertEquals("127.0.0.1", manager.getCurrentIp());
        ArrayList<ObtainAddress.AddressInfo> addresses = new ArrayList<>();
        addresses.add(new ObtainAddress.AddressInfo("127.0.0.2", 443, 0));
        manager.setDataCenter(new DataCenter(2, addresses, false));
        ServerCall call = ServerCall.send(1, codeRequest("+15550002"));
        // The request is expected to fail and the state to stay Connecting, so requests follow the
        // new address set rather than the old one.
        assertEquals("CONNECTION_NOT_INITED", call.errorText());
        assertEquals(ConnectionsManager.ConnectionStateConnecting, manager.getConnectionState());
    }

    @Test
    public void cancelledRequestGetsNoAnswer() {
        ServerCall.server();
        boolean[] answered = new boolean[1];
        ConnectionsManager manager = ConnectionsManager.getInstance(0);
        int guid = ConnectionsManager.generateClassGuid();
        // The returned token is what ties this request to the guid, and cancelling the guid should
        // drop its callback.
        int token = manager.sendRequest(codeRequest("+15550003"), (response, error) -> answered[0] = true);
        manager.bindRequestToGuid(token, guid);
        manager.cancelRequestsForGuid(guid);
        // A second request is sent on the same account and waited for. Once its answer is in,
        // answered staying false shows the cancelled callback never ran.
        ServerCall after = ServerCall.send(0, codeRequest("+15550004"));
        assertNotNull(after.response);
        assertEquals(false, answered[0]);
    }

    /** What a JSON service answers in this test. */
    public static class Total {
        /**
         * Filled from the JSON's "total" field, matched by field name.
         */
        int total;
    }

    @Test
    public void jsonRequestComesBackReadIntoItsClass() {
        MessengerServer server = ServerCall.server();
        // The service answers twice the length of the body: "{}" has length 2, so total should be
        // 4.
        server.registerJsonService(990, json -> "{\"total\":" + (json.length() * 2) + "}");
        // Account 2 is signed up by phone code before any JSON request is made.
        TLRPC.SentCodeResponse sent = (TLRPC.SentCodeResponse) ServerCall.send(2, codeRequest("+15550005")).response;
        TLRPC.SignUp signUp = new TLRPC.SignUp();
        signUp.phone_number = "+15550005";
        signUp.phone_code_hash = sent.phone_code_hash;
        signUp.phone_code = server.sentCode("+15550005");
        signUp.first_name = "Json";
        ServerCall.send(2, signUp);

        TLRPC2.ConnectionRequest request = new TLRPC2.ConnectionRequest();
        request.header = 990;
        request.data = "{}";
        Total[] total = new Total[1];
        ConnectionsManager.getInstance(2).sendRequestObservable(request, Total.class).subscribe(t -> total[0] = t);
        ServerCall.idleUntil(() -> total[0] != null);
        assertEquals(4, total[0].total);

        // No service is registered for 991, and the observable is expected to fail with
        // "HEADER_INVALID" as its message.
        request.header = 991;
        Throwable[] failure = new Throwable[1];
        ConnectionsManager.getInstance(2).sendRequestObservable(request, Total.class).subscribe(t -> { }, e -> failure[0] = e);
        ServerCall.idleUntil(() -> failure[0] != null);
        assertEquals("HEADER_INVALID", failure[0].getMessage());
    }
}
