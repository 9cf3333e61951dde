package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.util.ArrayList;
import java.util.Locale;

/** Search, contacts, stars, friend requests, statuses and privacy rules. */
class ContactsService {

    private final MessengerServer server;
    private final ServerState state;

    ContactsService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC.ContactsSearchRequest.class, (s, r) -> search(s.requireUser(), (TLRPC.ContactsSearchRequest) r));
        server.on(TLRPC.GetContactsRequest.class, (s, r) -> contacts(s.requireUser()));
        server.on(TLRPC2.AddContactsRequest.class, (s, r) -> add(s.requireUser(), (TLRPC2.AddContactsRequest) r));
        server.on(TLRPC2.DeleteContactsRequest.class, (s, r) -> delete(s.requireUser(), (TLRPC2.DeleteContactsRequest) r));
        server.on(TLRPC2.ToggleStarRequest.class, (s, r) -> star(s.requireUser(), (TLRPC2.ToggleStarRequest) r));
        server.on(TLRPC2.ContactApplyRequest.class, (s, r) -> apply(s.requireUser(), (TLRPC2.ContactApplyRequest) r));
        server.on(TLRPC2.AcceptContactApplyRequest.class, (s, r) -> accept(s.requireUser(), ((TLRPC2.AcceptContactApplyRequest) r).apply_id));
        server.on(TLRPC2.ContactApplyListRequest.class, (s, r) -> applies(s.requireUser(), (TLRPC2.ContactApplyListRequest) r));
        server.on(TLRPC2.MarkAppliesReadRequest.class, (s, r) -> markRead(s.requireUser(), ((TLRPC2.MarkAppliesReadRequest) r).max_apply_id));
        server.on(TLRPC2.UpdateActionRequest.class, (s, r) -> action(s.requireUser(), ((TLRPC2.UpdateActionRequest) r).action));
        server.on(TLRPC.GetTtlRequest.class, (s, r) -> ttl(s.requireUser()));
        server.on(TLRPC.AccountSetTtlRequest.class, (s, r) -> setTtl(s.requireUser(), ((TLRPC.AccountSetTtlRequest) r).ttl));
        server.on(TLRPC.GetInviteLinkRequest.class, (s, r) -> inviteLink(s.requireUser()));
        server.on(TLRPC.ResetContactsRequest.class, (s, r) -> resetContacts(s.requireUser()));
        server.on(TLRPC2.CheckPhoneRequest.class, (s, r) -> checkPhone(s.requireUser(), ((TLRPC2.CheckPhoneRequest) r).phone));
        server.on(TLRPC.GetStatusesRequest.class, (s, r) -> statuses(s.requireUser()));
        server.on(TLRPC.TL_users_getFullUser.class, (s, r) -> fullUser(s.requireUser(), ((TLRPC.TL_users_getFullUser) r).id));
        server.on(TLRPC.TL_contacts_block.class, (s, r) -> block(s.requireUser(), ((TLRPC.TL_contacts_block) r).id, true));
        server.on(TLRPC.TL_contacts_unblock.class, (s, r) -> block(s.requireUser(), ((TLRPC.TL_contacts_unblock) r).id, false));
        server.on(TLRPC.GetPrivacyRulesRequest.class, (s, r) -> privacy(s.requireUser(), (TLRPC.GetPrivacyRulesRequest) r));
        server.on(TLRPC.TL_account_updateUsername.class, (s, r) -> username(s.requireUser(), ((TLRPC.TL_account_updateUsername) r).username));
    }

    /** 5 to 32 letters, digits or underscores, starting with a letter, and no one else's (case aside); empty clears it. */
    private TLObject username(ServerState.Account me, String username) {
        String name = username == null ? "" : username.trim();
        if (!name.isEmpty()) {
            if (!name.matches("[A-Za-z][A-Za-z0-9_]{4,31}")) {
                throw new MessengerServer.Failure(400, "USERNAME_INVALID");
            }
            for (ServerState.Account account : state.accounts.values()) {
                if (account.id != me.id && name.equalsIgnoreCase(account.username)) {
                    throw new MessengerServer.Failure(400, "USERNAME_OCCUPIED");
                }
            }
        }
        me.username = name.isEmpty() ? null : name;
        return Converters.user(me, me);
    }

    private ServerState.Account target(int userId) {
        ServerState.Account account = state.accounts.get(userId);
        if (account == null) {
            throw new MessengerServer.Failure(400, "USER_ID_INVALID");
        }
        return account;
    }

    /** Users whose username, name, phone (with or without its "+") or email holds the query, the searcher aside, and the groups of the searcher or public ones whose title holds it. */
    private TLObject search(ServerState.Account me, TLRPC.ContactsSearchRequest req) {
        String q = req.q == null ? "" : req.q.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            throw new MessengerServer.Failure(400, "SEARCH_QUERY_EMPTY");
        }
        TLRPC.SearchResponse result = new TLRPC.SearchResponse();
        for (ServerState.Account account : state.accounts.values()) {
            if (account.id == me.id || result.users.size() >= (req.limit > 0 ? req.limit : 20)) {
                continue;
            }
            String name = (account.firstName + " " + account.lastName).toLowerCase(Locale.ROOT);
            if (name.contains(q) || contains(account.username, q) || account.phone != null && contains("+" + account.phone, q) || contains(account.email, q)) {
                result.users.add(Converters.user(account, me));
                TLRPC.TL_peerUser peer = new TLRPC.TL_peerUser();
                peer.user_id = account.id;
                result.results.add(peer);
            }
        }
        for (ServerState.ChatRecord chat : state.chats.values()) {
            if (chat.title != null && chat.title.toLowerCase(Locale.ROOT).contains(q) && (chat.inviterByMember.containsKey(me.id) || chat.username != null)) {
                result.chats.add(Converters.chat(chat, me));
                TLRPC.TL_peerChat peer = new TLRPC.TL_peerChat();
                peer.chat_id = chat.id;
                result.results.add(peer);
            }
        }
        return result;
    }

    private static boolean contains(String value, String q) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(q);
    }

    private TLObject contacts(ServerState.Account me) {
        TLRPC.ContactsResponse result = new TLRPC.ContactsResponse();
        for (int id : me.contacts) {
            ServerState.Account contact = state.accounts.get(id);
            TLRPC.ContactRecord record = new TLRPC.ContactRecord();
            record.user_id = id;
            record.mutual = contact.contacts.contains(me.id);
            result.contacts.add(record);
            result.users.add(Converters.user(contact, me));
        }
        result.saved_count = me.contacts.size();
        return result;
    }

    private TLObject add(ServerState.Account me, TLRPC2.AddContactsRequest req) {
        TLRPC.AddContactsResult result = new TLRPC.AddContactsResult();
        for (TLRPC2.ContactInput input : req.contacts) {
            ServerState.Account contact = target(input.userId);
            if (contact.id == me.id) {
                throw new MessengerServer.Failure(400, "CONTACT_ID_INVALID");
            }
            me.contacts.add(contact.id);
            result.users.add(Converters.user(contact, me));
        }
        return result;
    }

    private TLObject delete(ServerState.Account me, TLRPC2.DeleteContactsRequest req) {
        TLRPC.Updates updates = new TLRPC.Updates();
        for (TLRPC.InputUser input : req.id) {
            me.contacts.remove(input.user_id);
            me.starred.remove(input.user_id);
            ServerState.Account contact = state.accounts.get(input.user_id);
            if (contact != null) {
                contact.contacts.remove(me.id);
                updates.users.add(Converters.user(contact, me));
            }
        }
        return updates;
    }

    private TLObject star(ServerState.Account me, TLRPC2.ToggleStarRequest req) {
        if (req.id == null || !me.contacts.contains(req.id.user_id)) {
            throw new MessengerServer.Failure(400, "CONTACT_ID_INVALID");
        }
        if (req.flags != 0) {
            me.starred.add(req.id.user_id);
        } else {
            me.starred.remove(req.id.user_id);
        }
        return new TLRPC.Updates();
    }

    /** A friend request to the user in contactApplyFrom; asking a contact again is refused. */
    private TLObject apply(ServerState.Account me, TLRPC2.ContactApplyRequest req) {
        if (req.contactApplyFrom == null || req.contactApplyFrom.inputUser == null) {
            throw new MessengerServer.Failure(400, "USER_ID_INVALID");
        }
        ServerState.Account to = target(req.contactApplyFrom.inputUser.user_id);
        if (to.id == me.id) {
            throw new MessengerServer.Failure(400, "CONTACT_ID_INVALID");
        }
        if (me.contacts.contains(to.id) && to.contacts.contains(me.id)) {
            throw new MessengerServer.Failure(400, "CONTACT_ALREADY_EXISTS");
        }
        ServerState.Apply apply = new ServerState.Apply();
        apply.id = state.nextApplyId();
        apply.from = me.id;
        apply.to = to.id;
        apply.date = ServerState.now();
        apply.source = sourceType(req.contactApplyFrom);
        state.applies.add(apply);
        me.contacts.add(to.id);
        server.push(to.id, viewer -> {
            TLRPC.Updates updates = new TLRPC.Updates();
            updates.updates.add(update(apply));
            updates.users.add(Converters.user(me, viewer));
            updates.date = apply.date;
            return updates;
        });
        return new TLRPC2.UpdatesEmpty();
    }

    /** The request as its receiver's app reads it. */
    private static TLRPC2.UpdateContactApply update(ServerState.Apply apply) {
        TLRPC2.ContactApplication application = new TLRPC2.ContactApplication();
        application.apply_id = apply.id;
        application.from_id = apply.from;
        application.date = apply.date;
        application.source = apply.source;
        TLRPC2.UpdateContactApply update = new TLRPC2.UpdateContactApply();
        update.contactApply = application;
        return update;
    }

    /** The app's code for how the user was found, from the kind of ContactApplyFrom. */
    private static int sourceType(TLRPC2.ContactApplyFrom from) {
        if (from instanceof TLRPC2.ContactApplyFromToken) return 2;
        if (from instanceof TLRPC2.ContactApplyFromQr) return 3;
        if (from instanceof TLRPC2.ContactApplyFromPhone) return 4;
        if (from instanceof TLRPC2.ContactApplyFromUsername) return 5;
        if (from instanceof TLRPC2.ContactApplyFromChat) return 6;
        if (from instanceof TLRPC2.ContactApplyFromChannel) return 8;
        if (from instanceof TLRPC2.ContactApplyFromLink) return 9;
        if (from instanceof TLRPC2.InputUserWrapper) return 11;
        if (from instanceof TLRPC2.ContactApplyFromEmail) return 13;
        return 12;
    }

    /** Accepting makes the two users each other's contacts. */
    private TLObject accept(ServerState.Account me, int applyId) {
        for (ServerState.Apply apply : state.applies) {
            if (apply.id == applyId && apply.to == me.id && !apply.deleted) {
                apply.accepted = true;
                ServerState.Account from = target(apply.from);
                me.contacts.add(from.id);
                from.contacts.add(me.id);
                TLRPC.AddContactsResult result = new TLRPC.AddContactsResult();
                result.users.add(Converters.user(from, me));
                return result;
            }
        }
        throw new MessengerServer.Failure(400, "APPLY_ID_INVALID");
    }

    /** The requests sent to me after apply_id, newest last, with the count not yet accepted. */
    private TLObject applies(ServerState.Account me, TLRPC2.ContactApplyListRequest req) {
        TLRPC2.UpdatesCombined result = new TLRPC2.UpdatesCombined();
        result.users = new TLRPC.UserList();
        result.other_updates = new TLRPC.UserList();
        result.state = new TLRPC2.ApplyState();
        ArrayList<ServerState.Apply> mine = new ArrayList<>();
        for (ServerState.Apply apply : state.applies) {
            if (apply.to == me.id && !apply.deleted && apply.id > req.apply_id) {
                mine.add(apply);
            }
        }
        int limit = req.total_limit > 0 ? req.total_limit : 100;
        for (ServerState.Apply apply : mine.subList(Math.max(0, mine.size() - limit), mine.size())) {
            result.other_updates.objects.add(update(apply));
            result.users.objects.add(Converters.user(target(apply.from), me));
            if (!apply.accepted && !apply.read) {
                result.state.unread_count++;
            }
            result.state.max_apply_id = Math.max(result.state.max_apply_id, apply.id);
        }
        return result;
    }

    private TLObject fullUser(ServerState.Account me, TLRPC.InputUser id) {
        ServerState.Account account = target(id == null ? 0 : id.user_id);
        TLRPC.TLUserFull profile = new TLRPC.TLUserFull();
        profile.id = account.id;
        profile.user = Converters.user(account, me);
        profile.about = account.about;
        profile.blocked = me.blocked.contains(account.id);
        TLRPC2.UserFull full = new TLRPC2.UserFull();
        full.id = profile.id;
        full.user = profile.user;
        full.about = profile.about;
        full.blocked = profile.blocked;
        full.user_full = profile;
        profile.phone_calls_available = full.phone_calls_available = CallsService.takesCalls(account, me.id);
        full.ttl_period = me.historyTtl.getOrDefault(account.id, 0);
        profile.introduction = account.introduction;
        full.introduction = account.introduction;
        // The viewer's note on the user: an empty one until the viewer gives one (ContactNotesService).
        full.userNameInfo = new org.normebex.messenger.UserNameInfo();
        // A copy: the client keeps and changes what it is answered.
        full.userDetailInfo = new TLRPC2.UserDetailInfo(account.details.birth_date, account.details.source,
                account.details.gender, account.details.country_code);
        // people nearby asks for a gender (0 male, 1 female) first: 2 while it is not said
        full.userDetailInfo.nearbyState = account.details.gender == 2 ? 2 : 0;
        return full;
    }

    private TLObject block(ServerState.Account me, TLRPC.InputUser id, boolean block) {
        ServerState.Account account = target(id == null ? 0 : id.user_id);
        if (account.id == me.id) {
            throw new MessengerServer.Failure(400, "USER_ID_INVALID");
        }
        if (block) {
            me.blocked.add(account.id);
        } else {
            me.blocked.remove(account.id);
        }
        return new TLRPC.Updates();
    }

    private TLObject markRead(ServerState.Account me, int maxApplyId) {
        for (ServerState.Apply apply : state.applies) {
            if (apply.to == me.id && apply.id <= maxApplyId) {
                apply.read = true;
            }
        }
        return new TLRPC2.UpdatesEmpty();
    }

    /** Deletes the listed friend requests sent to me. */
    private TLObject action(ServerState.Account me, TLObject action) {
        if (!(action instanceof TLRPC2.DeleteApplyAction)) {
            throw new MessengerServer.Failure(400, "ACTION_INVALID");
        }
        for (ServerState.Apply apply : state.applies) {
            if (apply.to == me.id && ((TLRPC2.DeleteApplyAction) action).id.contains(apply.id)) {
                apply.deleted = true;
            }
        }
        return new TLRPC2.UpdatesEmpty();
    }

    private TLObject ttl(ServerState.Account me) {
        TLRPC.TtlResponse ttl = new TLRPC.AccountDaysTtl();
        ttl.days = me.ttlDays;
        return ttl;
    }

    /** How long an unused account lives: 30 days to a year. */
    private TLObject setTtl(ServerState.Account me, TLRPC.TtlResponse ttl) {
        if (ttl == null || ttl.days < 30 || ttl.days > 366) {
            throw new MessengerServer.Failure(400, "TTL_DAYS_INVALID");
        }
        me.ttlDays = ttl.days;
        return new TLRPC.TL_auth_loginSuccess();
    }

    private TLObject inviteLink(ServerState.Account me) {
        TLRPC.InviteLinkResponse response = new TLRPC.InviteLinkResponse();
        response.message = "https://m.app.example/u/" + me.id;
        return response;
    }

    private TLObject resetContacts(ServerState.Account me) {
        me.contacts.clear();
        me.starred.clear();
        return new TLRPC.TL_auth_loginSuccess();
    }

    /** The users registered with the phone number. */
    private TLObject checkPhone(ServerState.Account me, String phone) {
        TLRPC.UserList result = new TLRPC.UserList();
        ServerState.Account account = phone == null ? null : state.findAccount(phone);
        if (account != null) {
            result.objects.add(Converters.user(account, me));
        }
        return result;
    }

    private TLObject statuses(ServerState.Account me) {
        TLRPC.UserList result = new TLRPC.UserList();
        for (int id : me.contacts) {
            TLRPC.ContactStatusEntry entry = new TLRPC.ContactStatusEntry();
            entry.user_id = id;
            entry.status = Converters.user(state.accounts.get(id), me).status;
            result.objects.add(entry);
        }
        return result;
    }

    /** The rules kept for the key; none kept means everybody is allowed. */
    private TLObject privacy(ServerState.Account me, TLRPC.GetPrivacyRulesRequest req) {
        if (req.key == null) {
            throw new MessengerServer.Failure(400, "PRIVACY_KEY_INVALID");
        }
        TLRPC.PrivacyRulesResponse result = new TLRPC.PrivacyRulesResponse();
        ArrayList<TLRPC.PrivacyRule> rules = me.privacy.get(req.key.getClass().getSimpleName());
        if (rules == null) {
            result.rules.add(new TLRPC.TL_privacyValueAllowAll());
        } else {
            result.rules.addAll(rules);
            for (TLRPC.PrivacyRule rule : rules) {
                for (Long id : rule.users) {
                    ServerState.Account account = state.accounts.get(id.intValue());
                    if (account != null) {
                        result.users.add(Converters.user(account, me));
                    }
                }
            }
        }
        return result;
    }
}
