package org.normebex.stubs.server;

import org.normebex.messenger.UserNameInfo;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.util.HashMap;
import java.util.Map;

/**
 * The names an account gives its contacts (their notes): adding a contact with a first or last
 * name keeps them, and the account then sees the contact under them, in its contact list and in the
 * contact's profile (UserFull.userNameInfo).
 */
class ContactNotesService {

    private final MessengerServer server;
    /** Owner and contact (owner in the high 32 bits) to first and last name. */
    private final Map<Long, String[]> notes = new HashMap<>();

    ContactNotesService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        MessengerServer.Handler add = server.handlerOf(TLRPC2.AddContactsRequest.class);
        MessengerServer.Handler contacts = server.handlerOf(TLRPC.GetContactsRequest.class);
        MessengerServer.Handler fullUser = server.handlerOf(TLRPC.TL_users_getFullUser.class);
        server.on(TLRPC2.AddContactsRequest.class, (s, r) -> {
            TLRPC.AddContactsResult result = (TLRPC.AddContactsResult) add.handle(s, r);
            for (TLRPC2.ContactInput input : ((TLRPC2.AddContactsRequest) r).contacts) {
                if (!isEmpty(input.firstName) || !isEmpty(input.lastName)) {
                    notes.put(key(s.userId, input.userId), new String[]{trim(input.firstName), trim(input.lastName)});
                }
            }
            for (TLRPC.User user : result.users) {
                applyNote(s.userId, user);
            }
            return result;
        });
        server.on(TLRPC.GetContactsRequest.class, (s, r) -> {
            TLRPC.ContactsResponse result = (TLRPC.ContactsResponse) contacts.handle(s, r);
            for (TLRPC.User user : result.users) {
                applyNote(s.userId, user);
            }
            return result;
        });
        server.on(TLRPC.TL_users_getFullUser.class, (s, r) -> {
            TLObject result = fullUser.handle(s, r);
            if (result instanceof TLRPC2.UserFull) {
                TLRPC2.UserFull full = (TLRPC2.UserFull) result;
                String[] note = notes.get(key(s.userId, full.id));
                if (note != null) {
                    full.userNameInfo = new UserNameInfo();
                    full.userNameInfo.setFirstName(note[0]);
                    full.userNameInfo.setLastName(note[1]);
                    applyNote(s.userId, full.user);
                }
            }
            return result;
        });
    }

    private void applyNote(int owner, TLRPC.User user) {
        String[] note = user == null ? null : notes.get(key(owner, user.id));
        if (note != null) {
            user.first_name = note[0];
            user.last_name = note[1];
        }
    }

    private static long key(int owner, int contact) {
        return ((long) owner << 32) | (contact & 0xffffffffL);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
