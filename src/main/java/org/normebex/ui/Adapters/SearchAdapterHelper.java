/*
 * Runs one account's user, chat and channel member searches and keeps recent hashtags in local
 * storage. search cancels outstanding requests, then sends either a participant search (plus a
 * kicked search) or a global search. Each reply is kept only if its request number matches the
 * latest counter. Results sit in fields that SearchResponseTask also writes, and the delegate
 * hears of changes through onDataChanged. recordHashtags keeps hashtags newest first in memory and
 * saves them on the storage queue; loadRecentHashtags reads them back via setRecentHashtags. A
 * delegate must be set first, since it is called without null checks.
 */
package org.normebex.ui.Adapters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.normebex.SQLite.SQLiteCursor;
import org.normebex.SQLite.SQLitePreparedStatement;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

public class SearchAdapterHelper {

    protected static final class SearchItemHolder {
        public int index;
        public TLObject result;
        public CharSequence text;
    }

    /**
     * A hashtag's text together with the Unix time in seconds of its last use; recordHashtags also
     * uses the text as the key in recentHashtagMap.
     */
    public static class RecentHashtag {
        String hashtag;
        int date;
    }

    public interface SearchAdapterHelperDelegate {
        void onDataChanged();

        void onHashtagsLoaded(ArrayList<RecentHashtag> arrayList, HashMap<String, RecentHashtag> hashMap);
    }

    int accountId;
    /**
     * Holds the last list given to updateLocalResults; SearchResponseTask reapplies it after each
     * reply, so server results repeating these entries are dropped.
     */
    ArrayList<TLObject> localResults;
    private ArrayList<TLRPC.ChannelParticipant> kickedParticipants = new ArrayList();
    private String kickedQuery;
    /**
     * Each counter numbers its kind of request, and a callback whose captured number differs from
     * the current value is ignored. The matching request id holds the handle used for cancelling
     * and is reset to 0 when a reply arrives.
     */
    private int kickedRequestCounter;
    private int kickedRequestId = 0;
    String lastSearchQuery = null;
    private ArrayList<TLRPC.ChannelParticipant> participants = new ArrayList();
    private String participantsQuery;
    private int participantsRequestCounter;
    private int participantsRequestId = 0;
    /**
     * The list is newest first, and the map indexes the same objects by text so recordHashtags can
     * find and move an existing entry; both are null until loaded or first recorded.
     */
    private ArrayList<RecentHashtag> recentHashtags;
    private HashMap<String, RecentHashtag> recentHashtagMap;
    SearchAdapterHelperDelegate delegate;
    /**
     * Only setRecentHashtags sets this; after that, loadRecentHashtags skips the database read.
     */
    private boolean hashtagsLoaded = false;
    /**
     * Users are keyed by id and chats by negated id, so a user and a chat that share an id do not
     * collide.
     */
    HashMap<Integer, TLObject> resultsById = new HashMap();

    int searchRequestCounter;
    int searchRequestId = 0;
    ArrayList<TLObject> searchResults = new ArrayList();
    public boolean ignoreAnonymousChats = false;

    public SearchAdapterHelper(int currentAccount) {
        this.accountId = currentAccount;
    }

    // Stores at most 100 hashtags; any further ones are deleted from the table.
    private void saveRecentHashtags(final ArrayList<RecentHashtag> recentHashtags) {
        // This runs later on the storage queue, so recordHashtags passes a copy rather than the
        // live list it keeps editing.
        MessagesController.getInstance(this.accountId).getStorageQueue().postRunnable(new Runnable() {
            public void run() {
                try {
                    MessagesController.getInstance(SearchAdapterHelper.this.accountId).getDatabase().beginTransaction();
                    // Writes the first 100 entries, newest first; the hashtag text goes in the
                    // column that the select and delete below treat as id.
                    SQLitePreparedStatement state = MessagesController.getInstance(SearchAdapterHelper.this.accountId).getDatabase().executeFast("REPLACE INTO hashtag_recent_v2 VALUES(?, ?)");
                    int index = 0;
                    while (true) {
                        if (index >= recentHashtags.size()) {
                            break;
                        } else if (index == 100) {
                            break;
                        } else {
                            RecentHashtag hashtag = recentHashtags.get(index);
                            state.requery();
                            state.bindString(1, hashtag.hashtag);
                            state.bindInteger(2, hashtag.date);
                            state.step();
                            index++;
                        }
                    }
                    state.dispose();
                    MessagesController.getInstance(SearchAdapterHelper.this.accountId).getDatabase().commitTransaction();
                    // Rows for entries at index 100 and beyond are deleted; with 103 tags, for
                    // example, the three oldest are removed.
                    if (recentHashtags.size() >= 100) {
                        MessagesController.getInstance(SearchAdapterHelper.this.accountId).getDatabase().beginTransaction();
                        index = 100;
                        while (index < recentHashtags.size()) {
                            SQLitePreparedStatement deleteState = MessagesController.getInstance(SearchAdapterHelper.this.accountId).getDatabase().executeFast("DELETE FROM hashtag_recent_v2 WHERE id = ?");
                            deleteState.requery();
                            deleteState.bindString(1, recentHashtags.get(index).hashtag);
                            deleteState.step();
                            deleteState.dispose();
                            index++;
                        }
                        MessagesController.getInstance(SearchAdapterHelper.this.accountId).getDatabase().commitTransaction();
                    }
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }
        });
    }

    public String getLastSearchQuery() {
        return this.lastSearchQuery;
    }

    /**
     * Returns true when hashtags are already in memory. Otherwise it starts an asynchronous read
     * and returns false, and the results arrive later through setRecentHashtags and
     * onHashtagsLoaded. A second call made before the first read finishes starts another read.
     */
    public boolean loadRecentHashtags() {
        if (this.hashtagsLoaded) {
            return true;
        }
        MessagesController.getInstance(this.accountId).getStorageQueue().postRunnable(new Runnable() {
            public void run() {
                try {
                    SQLiteCursor cursor = MessagesController.getInstance(SearchAdapterHelper.this.accountId).getDatabase().queryFinalized("SELECT id, date FROM hashtag_recent_v2 WHERE 1");
                    final ArrayList<RecentHashtag> hashtags = new ArrayList();
                    final HashMap<String, RecentHashtag> hashtagsByText = new HashMap();
                    while (cursor.next()) {
                        RecentHashtag hashtag = new RecentHashtag();
                        hashtag.hashtag = cursor.stringValue(0);
                        hashtag.date = cursor.intValue(1);
                        hashtags.add(hashtag);
                        hashtagsByText.put(hashtag.hashtag, hashtag);
                    }
                    cursor.dispose();
                    // Newest first
                    Collections.sort(hashtags, new Comparator<RecentHashtag>() {
                        // Sorts by descending date; Collections.sort is stable, so entries with
                        // equal dates keep their table order.
                        public int compare(RecentHashtag lhs, RecentHashtag rhs) {
                            if (lhs.date < rhs.date) {
                                return 1;
                            }
                            if (lhs.date > rhs.date) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                    // The list and map are built on the storage thread, but the fields are
                    // assigned only on the UI thread.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        public void run() {
                            SearchAdapterHelper.this.setRecentHashtags(hashtags, hashtagsByText);
                        }
                    });
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }
        });
        return false;
    }

    /**
     * Only the flag is cleared; the in-memory lists stay, but the next loadRecentHashtags reads
     * the database again.
     */
    public void unloadRecentHashtags() {
        this.hashtagsLoaded = false;
    }

    // Drops server results that are already present in the local results.
    public void updateLocalResults(ArrayList<TLObject> localServerResults) {
        this.localResults = localServerResults;
        // Nothing is removed while there are no server results yet, but the list is still stored
        // so it can be applied when a reply arrives.
        if (!this.searchResults.isEmpty() && localServerResults != null) {
            int N = localServerResults.size();
            for (int a = 0; a < N; a++) {
                TLObject object = localServerResults.get(a);
                if (object instanceof TLRPC.User) {
                    TLRPC.User u = (TLRPC.User) object;
                    // Users are looked up by id and chats by negated id, matching how resultsById
                    // is filled; a local chat 42 removes the server entry stored under -42.
                    TLRPC.User obj = (TLRPC.User) this.resultsById.get(u.id);
                    if (obj != null) {
                        this.searchResults.remove(obj);
                        this.resultsById.remove(Integer.valueOf(obj.id));
                    }
                } else if (object instanceof TLRPC.Chat) {
                    TLRPC.Chat c = (TLRPC.Chat) object;
                    TLRPC.Chat obj = (TLRPC.Chat) this.resultsById.get(Integer.valueOf(-c.id));
                    if (obj != null) {
                        this.searchResults.remove(obj);
                        this.resultsById.remove(Integer.valueOf(-obj.id));
                    }
                }
            }
        }
    }

    /**
     * Depending on the flags, this sends a participant search (plus a kicked search when kicked is
     * true) or a global search; it never sends both.
     */
    public void search(final String query, final boolean allowUsername, final boolean allowChats, final boolean allowBots, final boolean allowSelf, final int channelId, final boolean kicked, final Integer... skipUsers) {
        // Every outstanding request is cancelled first, and the counters additionally guard
        // against replies that are already in flight.
        if (this.searchRequestId != 0) {
            ConnectionsManager.getInstance(this.accountId).cancelRequest(this.searchRequestId, true);
            this.searchRequestId = 0;
        }
        if (this.participantsRequestId != 0) {
            ConnectionsManager.getInstance(this.accountId).cancelRequest(this.participantsRequestId, true);
            this.participantsRequestId = 0;
        }
        if (this.kickedRequestId != 0) {
            ConnectionsManager.getInstance(this.accountId).cancelRequest(this.kickedRequestId, true);
            this.kickedRequestId = 0;
        }
        // A null query resets all results and counters and notifies the delegate at once.
        if (query == null) {
            this.participants.clear();
            this.kickedParticipants.clear();
            this.searchResults.clear();
            this.resultsById.clear();
            this.searchRequestCounter = 0;
            this.participantsRequestCounter = 0;
            this.kickedRequestCounter = 0;
            this.delegate.onDataChanged();
            return;
        }
        // The participant search runs only for a non-empty query with a non-zero channelId and
        // allowUsername false; in every other case the participant lists are cleared.
        if (query.length() <= 0 || channelId == 0 || allowUsername) {
            this.participants.clear();
            this.kickedParticipants.clear();
            this.participantsRequestCounter = 0;
            this.delegate.onDataChanged();
        } else {
            TLRPC.ParticipantsRequest req;
            if (kicked) {
                req = new TLRPC.KickedParticipantsRequest();
            } else {
                req = new TLRPC.ParticipantsSearchRequest();
            }
            req.q = query;
            // Incrementing the counter invalidates earlier callbacks. For example, two quick
            // searches capture 1 and 2, and when reply 1 arrives the counter is already 2, so that
            // reply is ignored.
            final int requestId = this.participantsRequestCounter + 1;
            this.participantsRequestCounter = requestId;
            this.participantsRequestId = MessagesController.getInstance(this.accountId).loadChannelParticipants(channelId, req, 0, 50, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    if (requestId == SearchAdapterHelper.this.participantsRequestCounter && error == null) {
                        TLRPC.ParticipantsList sb = (TLRPC.ParticipantsResponse) response;
                        SearchAdapterHelper.this.participantsQuery = query.toLowerCase();
                        MessagesController.getInstance(SearchAdapterHelper.this.accountId).putUsers(sb.users, false);
                        SearchAdapterHelper.this.participants = sb.participants;
                        // Unless allowSelf is set, the current user and every id in skipUsers are
                        // removed. The loop runs from the end so that removals do not shift items
                        // it has not yet visited.
                        if (!(allowSelf || SearchAdapterHelper.this.participants == null || SearchAdapterHelper.this.participants.isEmpty())) {
                            int a;
                            ArrayList<TLRPC.ChannelParticipant> participantsRefToRemove = SearchAdapterHelper.this.participants;
                            ArrayList<Integer> skipList = new ArrayList();
                            if (!(skipUsers == null || skipUsers.length == 0)) {
                                Collections.addAll(skipList, skipUsers);
                            }
                            for (a = SearchAdapterHelper.this.participants.size() - 1; a >= 0; a--) {
                                TLRPC.ChannelParticipant part = (TLRPC.ChannelParticipant) SearchAdapterHelper.this.participants.get(a);
                                if (part.user_id == UserConfig.getInstance(SearchAdapterHelper.this.accountId).getClientUserId()) {
                                    participantsRefToRemove.remove(part);
                                } else if (!skipList.isEmpty() && skipList.contains(part.user_id)) {
                                    participantsRefToRemove.remove(part);
                                }
                            }
                            SearchAdapterHelper.this.participants = participantsRefToRemove;
                        }
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            public void run() {
                                SearchAdapterHelper.this.delegate.onDataChanged();
                            }
                        });
                    }
                    // The id is cleared on every reply, including stale or failed ones.
                    SearchAdapterHelper.this.participantsRequestId = 0;
                }
            });
            // For kicked searches a second request is sent, with its own counter and id, and
            // filtered in the same way.
            if (kicked) {
                req = new TLRPC.KickedSearchRequest();
                req.q = query;
                final int kickedRequestNum = this.kickedRequestCounter + 1;
                this.kickedRequestCounter = kickedRequestNum;
                this.kickedRequestId = MessagesController.getInstance(this.accountId).loadChannelParticipants(channelId, req, 0, 50, new RequestDelegate() {
                    @Override
                    public void run(final TLObject response, final TLRPC.RpcError error) {
                        if (kickedRequestNum == SearchAdapterHelper.this.kickedRequestCounter && error == null) {
                            TLRPC.ParticipantsList sb = (TLRPC.ParticipantsResponse) response;
                            SearchAdapterHelper.this.kickedQuery = query.toLowerCase();
                            MessagesController.getInstance(SearchAdapterHelper.this.accountId).putUsers(sb.users, false);
                            SearchAdapterHelper.this.kickedParticipants = sb.participants;
                            if (!(allowSelf || SearchAdapterHelper.this.kickedParticipants == null || SearchAdapterHelper.this.kickedParticipants.isEmpty())) {
                                ArrayList<Integer> skipList = new ArrayList();
                                if (!(skipUsers == null || skipUsers.length == 0)) {
                                    Collections.addAll(skipList, skipUsers);
                                }
                                ArrayList<TLRPC.ChannelParticipant> participantsRefToRemove = SearchAdapterHelper.this.kickedParticipants;
                                for (int a = SearchAdapterHelper.this.kickedParticipants.size() - 1; a >= 0; a--) {
                                    TLRPC.ChannelParticipant part = (TLRPC.ChannelParticipant) SearchAdapterHelper.this.kickedParticipants.get(a);
                                    if (part.user_id == UserConfig.getInstance(SearchAdapterHelper.this.accountId).getClientUserId()) {
                                        participantsRefToRemove.remove(part);
                                    } else if (!skipList.isEmpty() && skipList.contains(part.user_id)) {
                                        participantsRefToRemove.remove(part);
                                    }
                                }
                                SearchAdapterHelper.this.kickedParticipants = participantsRefToRemove;
                            }
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                public void run() {
                                    SearchAdapterHelper.this.delegate.onDataChanged();
                                }
                            });
                        }
                        SearchAdapterHelper.this.kickedRequestId = 0;
                    }
                });
            }
        }
        if (allowUsername) {
            // The length test counts bytes in the platform default charset (UTF-8 on Android):
            // "abcd" is 4 bytes and only clears results, while non-ASCII text passes with fewer
            // characters.
            if (query.getBytes().length > 4) {
                TLRPC.ContactsSearchRequest req = new TLRPC.ContactsSearchRequest();
                req.q = query;
                req.limit = 20;
                int currentReqId = this.searchRequestCounter + 1;
                this.searchRequestCounter = currentReqId;
                // The reply goes to SearchRequestCallback, which carries this request number, the
                // filter flags and the query.
                this.searchRequestId = ConnectionsManager.getInstance(this.accountId).sendRequest(req, new SearchRequestCallback(this, currentReqId, allowChats, allowBots, allowSelf, query), 2);
            } else {
                this.searchResults.clear();
                this.resultsById.clear();
                this.searchRequestCounter = 0;
                this.delegate.onDataChanged();
            }
        }
    }

    public void setDelegate(SearchAdapterHelperDelegate searchAdapterHelperDelegate) {
        this.delegate = searchAdapterHelperDelegate;
    }

    /**
     * This replaces any hashtags recorded in memory before the load finished.
     */
    public void setRecentHashtags(ArrayList<RecentHashtag> hashtags, HashMap<String, RecentHashtag> hashtagsByText) {
        this.recentHashtags = hashtags;
        this.recentHashtagMap = hashtagsByText;
        this.hashtagsLoaded = true;
        this.delegate.onHashtagsLoaded(hashtags, hashtagsByText);
    }

    public void recordHashtags(CharSequence text) {
        if (text == null) {
            return;
        }
        // The pattern matches # at the start of the text or after whitespace, followed by word
        // characters, @ or dots; any leading whitespace is part of the match.
        Pattern pattern = Pattern.compile("(^|\\s)#[\\w@\\.]+");
        boolean changed = false;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Skip the leading whitespace matched by the pattern
            if (text.charAt(start) != '@' && text.charAt(start) != '#') {
                start++;
            }
            // In "hi #tag" the match is " #tag"; start has moved past the space, so this yields
            // "#tag".
            String hashtag = text.subSequence(start, end).toString();
            if (this.recentHashtagMap == null) {
                this.recentHashtagMap = new HashMap();
                this.recentHashtags = new ArrayList();
            }
            RecentHashtag currentHashtag = this.recentHashtagMap.get(hashtag);
            // A new tag is added to the map, and a known one is taken out of the list so it is not
            // listed twice; each tag found is then put at the front with the current time.
            if (currentHashtag == null) {
                currentHashtag = new RecentHashtag();
                currentHashtag.hashtag = hashtag;
                this.recentHashtagMap.put(hashtag, currentHashtag);
            } else {
                this.recentHashtags.remove(currentHashtag);
            }
            currentHashtag.date = (int) (System.currentTimeMillis() / 1000);
            this.recentHashtags.add(0, currentHashtag);
            changed = true;
        }
        // Saving happens once per call, after all tags are processed, and uses a copy of the list.
        if (changed) {
            saveRecentHashtags(new ArrayList<RecentHashtag>(this.recentHashtags));
        }
    }

    /**
     * Memory is cleared immediately and the table asynchronously; hashtagsLoaded is left as it is,
     * so a later loadRecentHashtags call may return true without reading.
     */
    public void clearRecentHashtags() {
        this.recentHashtags = new ArrayList();
        this.recentHashtagMap = new HashMap();
        MessagesController.getInstance(this.accountId).getStorageQueue().postRunnable(new Runnable() {
            public void run() {
                try {
                    MessagesController.getInstance(SearchAdapterHelper.this.accountId).getDatabase().executeFast("DELETE FROM hashtag_recent_v2 WHERE 1").stepThis().dispose();
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }
        });
    }

    /**
     * These getters return the live fields, so a later search or reply can clear or replace what a
     * caller holds.
     */
    public ArrayList<TLObject> getSearchResults() {
        return this.searchResults;
    }

    public ArrayList<TLRPC.ChannelParticipant> getParticipants() {
        return this.participants;
    }

    public ArrayList<TLRPC.ChannelParticipant> getKickedParticipants() {
        return this.kickedParticipants;
    }

    public ArrayList<RecentHashtag> getRecentHashtags() {
        return this.recentHashtags;
    }

    public String getParticipantsQuery() {
        return this.participantsQuery;
    }

    public String getKickedQuery() {
        return this.kickedQuery;
    }
}
