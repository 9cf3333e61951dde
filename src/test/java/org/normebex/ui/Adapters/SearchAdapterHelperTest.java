/*
 * Runs SearchAdapterHelper for account 0 against the stub server. Users are signed up on accounts
 * 0, 1 and 2, and account 0 creates a group holding the other two. A member search for "o" in that
 * group is then run, and the test waits for getParticipantsQuery to report the query before
 * reading getParticipants. Hashtags recorded by one helper are read back by a second helper, whose
 * delegate stores the loaded list in the shared field, which the test waits on. forgetState resets
 * account 0 and stops the server after every test.
 */
package org.normebex.ui.Adapters;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Searching a group's members and keeping recent hashtags. */
@RunWith(RobolectricTestRunner.class)
public class SearchAdapterHelperTest {

    private final MessengerServer server = ServerCall.server();
    /**
     * Filled only by the delegate's onHashtagsLoaded, so it stays null until a load finishes; the
     * hashtag test polls it for that reason.
     */
    private ArrayList<SearchAdapterHelper.RecentHashtag> loaded;

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(int account, String phone, String name) {
        return ServerCall.signUp(account, phone, name);
    }

    private SearchAdapterHelper helper() {
        // Every helper is built for account 0, the account that signs up first in each test.
        SearchAdapterHelper helper = new SearchAdapterHelper(0);
        helper.setDelegate(new SearchAdapterHelper.SearchAdapterHelperDelegate() {
            @Override
            public void onDataChanged() {
            }

            @Override
            public void onHashtagsLoaded(ArrayList<SearchAdapterHelper.RecentHashtag> list, HashMap<String, SearchAdapterHelper.RecentHashtag> map) {
                loaded = list;
            }
        });
        return helper;
    }

    @Test
    public void memberSearchFindsTheMatchingMembersButNotMe() {
        signUp(0, "+15555001", "Otto");
        TLRPC.User bob = signUp(1, "+15555002", "Bob");
        TLRPC.User carl = signUp(2, "+15555003", "Carl");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Team";
        for (TLRPC.User user : new TLRPC.User[]{bob, carl}) {
            TLRPC.InputUser input = new TLRPC.InputUser();
            input.user_id = user.id;
            create.users.add(input);
        }
        // The group's id comes from the first chat in the Updates that the create request returns.
        int chatId = ((TLRPC.Updates) ServerCall.send(0, create).response).chats.get(0).id;

        SearchAdapterHelper helper = helper();
        helper.search("o", false, false, false, false, chatId, false);
        // Waits until the helper reports "o" as its participants query, which the test takes as
        // the point where the results for it can be read.
        ServerCall.idleUntil(() -> "o".equals(helper.getParticipantsQuery()));
        // Bob has an o and Carl does not, so only Bob may come back; Otto, the searching account
        // itself, must not be listed.
        assertEquals(1, helper.getParticipants().size());
        assertEquals(bob.id, helper.getParticipants().get(0).user_id);
    }

    @Test
    public void memberSearchDropsMeAndASkippedMemberNextToMe() {
        signUp(0, "+15555005", "Olga");
        TLRPC.User bob = signUp(1, "+15555006", "Bob");
        TLRPC.User tom = signUp(2, "+15555007", "Tom");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Crew";
        for (TLRPC.User user : new TLRPC.User[]{bob, tom}) {
            TLRPC.InputUser input = new TLRPC.InputUser();
            input.user_id = user.id;
            create.users.add(input);
        }
        int chatId = ((TLRPC.Updates) ServerCall.send(0, create).response).chats.get(0).id;

        SearchAdapterHelper helper = helper();
        // The extra last argument is Bob's id, so Bob must be dropped just like the searcher Olga,
        // leaving Tom as the only match for "o".
        helper.search("o", false, false, false, false, chatId, false, bob.id);
        ServerCall.idleUntil(() -> "o".equals(helper.getParticipantsQuery()));
        assertEquals(1, helper.getParticipants().size());
        assertEquals(tom.id, helper.getParticipants().get(0).user_id);
    }

    @Test
    public void recordedHashtagsAreReadBackNewestFirst() {
        signUp(0, "+15555004", "Pia");
        SearchAdapterHelper writer = helper();
        // One tag is taken from each text wherever it appears in the text; "#new" is recorded
        // second.
        writer.recordHashtags("#old first");
        writer.recordHashtags("then #new");
        SearchAdapterHelper reader = helper();
        // A separate helper loads the tags, so they must have been kept beyond the writer
        // instance; the newest, "#new", must come first of the two.
        reader.loadRecentHashtags();
        ServerCall.idleUntil(() -> loaded != null);
        assertEquals(2, loaded.size());
        assertEquals("#new", loaded.get(0).hashtag);
    }
}
