package org.normebex.messenger;

import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLRPC;

/** The account's requests that screens send by name rather than building the call themselves. */
public class RequestApi {

    private final int currentAccount;

    public RequestApi(int account) {
        currentAccount = account;
    }

    /** Changes the signed-in user's name (and bio, when the request carries one); the answer is the user as changed. */
    public int updateProfile(TLRPC.UpdateProfileRequest request, RequestDelegate delegate) {
        return ConnectionsManager.getInstance(currentAccount).sendRequest(request, delegate);
    }
}
