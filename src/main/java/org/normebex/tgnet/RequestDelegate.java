package org.normebex.tgnet;

/** Receives the reply of a request, or its error, on the UI thread. */
public interface RequestDelegate {
    void run(TLObject response, TLRPC.RpcError error);
}
