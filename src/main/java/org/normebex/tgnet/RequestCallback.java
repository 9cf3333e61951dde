package org.normebex.tgnet;

/** A callback that takes either a TL reply or plain results. */
public interface RequestCallback extends RequestDelegate {

    @Override
    default void run(TLObject response, TLRPC.RpcError error) {
        if (error == null) {
            onSuccess(response);
        } else {
            onError(error.text);
        }
    }

    default void onError(String error) {
    }

    default void onSuccess(Object... args) {
    }
}
