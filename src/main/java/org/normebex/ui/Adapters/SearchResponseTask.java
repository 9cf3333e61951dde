/*
 * Applies a global search reply to SearchAdapterHelper on the UI thread. When the reply is current
 * and error-free, it stores the returned users and chats. It then rebuilds searchResults and
 * resultsById from the result peers in order, applying the filters captured in
 * SearchRequestCallback. Finally it removes entries repeated in the local results and notifies the
 * delegate.
 */
package org.normebex.ui.Adapters;

import android.util.SparseArray;

import org.normebex.messenger.MessagesController;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

class SearchResponseTask implements Runnable {

  final TLRPC.RpcError error;
  final TLObject response;
  final SearchRequestCallback callback;


  SearchResponseTask(SearchRequestCallback callback, TLRPC.RpcError error, TLObject response) {
    this.callback = callback;
    this.error = error;
    this.response = response;
  }

  @Override
  public void run() {
    // A reply whose request number no longer matches the helper's counter is ignored, as is one
    // carrying an error; in both cases the request id is still cleared below.
    if (callback.requestId == callback.searchAdapter.searchRequestCounter && error == null) {
      TLRPC.SearchResponse res = (TLRPC.SearchResponse) response;
      callback.searchAdapter.searchResults.clear();
      callback.searchAdapter.resultsById.clear();
      MessagesController.getInstance(callback.searchAdapter.accountId).putChats(res.chats, false);
      MessagesController.getInstance(callback.searchAdapter.accountId).putUsers(res.users, false);
      MessagesController.getInstance(callback.searchAdapter.accountId).putUsersAndChats(res.users, res.chats, true, true);
      // Users and chats are indexed by id so that each result peer can be resolved directly; a
      // peer with channel_id 7, for example, looks up chat 7.
      SparseArray<TLRPC.Chat> chatsSparseArray = new SparseArray();
      SparseArray<TLRPC.User> usersSparseArray = new SparseArray();
      for (int a = 0; a < res.chats.size(); a++) {
        TLRPC.Chat chat = (TLRPC.Chat) res.chats.get(a);
        chatsSparseArray.put(chat.id, chat);
      }
      for (int a = 0; a < res.users.size(); a++) {
        TLRPC.User user = (TLRPC.User) res.users.get(a);
        usersSparseArray.put(user.id, user);
      }
      for (int a = 0; a < res.results.size(); a++) {
        TLRPC.Chat chat;
        TLRPC.User user;
        TLRPC.Peer peer = (TLRPC.Peer) res.results.get(a);
        // user_id is checked before chat_id and channel_id; a peer whose ids are all zero, or
        // whose object was not returned, adds nothing.
        if (peer.user_id != 0) {
          chat = null;
          user = (TLRPC.User) usersSparseArray.get(peer.user_id);
        } else if (peer.chat_id != 0) {
          chat = (TLRPC.Chat) chatsSparseArray.get(peer.chat_id);
          user = null;
        } else if (peer.channel_id != 0) {
          chat = (TLRPC.Chat) chatsSparseArray.get(peer.channel_id);
          user = null;
        } else {
          chat = null;
          user = null;
        }
        if (chat != null) {
          // Chats are kept only with allowChats, and anonymous ones are dropped when
          // ignoreAnonymousChats is set.
          if (callback.allowChats) {
            if (!callback.searchAdapter.ignoreAnonymousChats || !chat.anonymous) {
              callback.searchAdapter.searchResults.add(chat);
              // Chats are keyed by negative id to keep them apart from users
              callback.searchAdapter.resultsById.put(-chat.id, chat);
            }
          }
        } else if (user != null && (callback.allowBots || !user.bot) && (callback.allowSelf || !user.self)) {
          callback.searchAdapter.searchResults.add(user);
          callback.searchAdapter.resultsById.put(user.id, user);
        }
      }
      callback.searchAdapter.lastSearchQuery = callback.query.toLowerCase();
      // Server results that repeat local ones are removed before the delegate is notified.
      if (callback.searchAdapter.localResults != null) {
        callback.searchAdapter.updateLocalResults(callback.searchAdapter.localResults);
      }
      callback.searchAdapter.delegate.onDataChanged();
    }
    callback.searchAdapter.searchRequestId = 0;
  }
}
