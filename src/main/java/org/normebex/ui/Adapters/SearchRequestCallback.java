/*
 * Carries a global search's request number, filter flags and query from SearchAdapterHelper.search
 * to its reply, and hands the reply to SearchResponseTask on the UI thread.
 */
package org.normebex.ui.Adapters;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

class SearchRequestCallback implements RequestDelegate {

    final SearchAdapterHelper searchAdapter;

    final int requestId;

    final boolean allowChats;
    final boolean allowBots;
    final boolean allowSelf;
    final String query;

    SearchRequestCallback(SearchAdapterHelper searchAdapter, int requestId, boolean allowChats, boolean allowBots, boolean allowSelf,String query) {
        this.searchAdapter = searchAdapter;
        this.requestId = requestId;
        this.allowChats = allowChats;
        this.allowBots = allowBots;
        this.allowSelf = allowSelf;
        this.query = query;
    }


    @Override
    public void run(TLObject response, TLRPC.RpcError error) {
        // This method only posts the task; all processing happens on the UI thread, where
        // SearchAdapterHelper's result lists are also read.
        AndroidUtilities.runOnUIThread(new SearchResponseTask(this, error, response));
    }
}
