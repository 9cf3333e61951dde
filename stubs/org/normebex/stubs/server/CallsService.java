package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in part: the signalling of one-to-one calls. A user calls another, who may accept; either
 * side ends the call with a reason. A user already in a call that hasn't ended is busy, and a
 * user who blocked the caller can't be called. No media passes here. Each user's call log lists
 * the calls made and taken, newest first, less those the user deleted from it. Whether a user takes calls
 * from another, by the user's Calls privacy rules, goes into the user's full profile.
 */
class CallsService {

    private final MessengerServer server;
    private final Map<Long, TLRPC.PhoneCall> calls = new LinkedHashMap<>();
    /** The calls each user deleted from their log. */
    private final Map<Integer, Set<Long>> deleted = new HashMap<>();

    CallsService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(TLRPC.TL_phone_requestCall.class, (s, r) -> request(s.requireUser(), (TLRPC.TL_phone_requestCall) r));
        server.on(TLRPC.TL_phone_acceptCall.class, (s, r) -> accept(s.requireUser(), ((TLRPC.TL_phone_acceptCall) r).peer));
        server.on(TLRPC.TL_phone_discardCall.class, (s, r) -> discard(s.requireUser(), (TLRPC.TL_phone_discardCall) r));
        server.on(TLRPC.TL_phone_getCallLog.class, (s, r) -> log(s.requireUser()));
        server.on(TLRPC.TL_phone_deleteCallLog.class, (s, r) -> deleteFromLog(s.requireUser(), ((TLRPC.TL_phone_deleteCallLog) r).peer));
    }

    /**
     * The key the app's Calls privacy row keeps its rules under: the row reads the rules slot 2,
     * which ContactsController fills from this key, and PrivacyRulesFragment(2) sets it.
     */
    private static final String CALLS_KEY = TLRPC.PrivacyKeyChatInvite.class.getSimpleName();

    /**
     * Whether the user takes calls from the caller: the first of the user's Calls rules that
     * names the caller, or takes everybody, contacts (the caller among them) or nobody, decides;
     * without rules everybody may call, and with rules of which none decides, nobody. No one calls
     * a bot or themselves.
     */
    static boolean takesCalls(ServerState.Account user, int callerId) {
        if (user == null || user.bot || user.id == callerId) {
            return false;
        }
        java.util.List<TLRPC.PrivacyRule> rules = user.privacy.get(CALLS_KEY);
        if (rules == null) {
            return true;
        }
        for (TLRPC.PrivacyRule rule : rules) {
            boolean named = rule.users.contains((long) callerId);
            if (rule instanceof TLRPC.PrivacyValueAllowAll || rule instanceof TLRPC.PrivacyValueAllowUsers && named
                    || rule instanceof TLRPC.TL_privacyValueAllowContacts && user.contacts.contains(callerId)) {
                return true;
            }
            if (rule instanceof TLRPC.PrivacyValueDisallowAll || rule instanceof TLRPC.PrivacyValueDisallowUsers && named) {
                return false;
            }
        }
        return false;
    }

    private synchronized TLObject request(ServerState.Account me, TLRPC.TL_phone_requestCall req) {
        ServerState.Account peer = req.user_id == null ? null : server.state.accounts.get(req.user_id.user_id);
        if (peer == null || peer.id == me.id) {
            throw new MessengerServer.Failure(400, "USER_ID_INVALID");
        }
        if (peer.blocked.contains(me.id)) {
            throw new MessengerServer.Failure(403, "USER_PRIVACY_RESTRICTED");
        }
        if (inCall(peer.id) || inCall(me.id)) {
            throw new MessengerServer.Failure(400, "USER_BUSY");
        }
        TLRPC.PhoneCall call = new TLRPC.TL_phoneCallWaiting();
        call.id = server.state.random.nextLong() & Long.MAX_VALUE;
        call.access_hash = server.state.random.nextLong();
        call.date = ServerState.now();
        call.admin_id = me.id;
        call.participant_id = peer.id;
        call.video = req.video;
        calls.put(call.id, call);
        push(call, peer.id, me);
        return answer(me, call, peer);
    }

    private synchronized TLObject accept(ServerState.Account me, TLRPC.TL_inputPhoneCall peer) {
        TLRPC.PhoneCall call = find(peer);
        if (call.participant_id != me.id || !(call instanceof TLRPC.TL_phoneCallWaiting)) {
            throw new MessengerServer.Failure(400, "CALL_ALREADY_ACCEPTED");
        }
        TLRPC.PhoneCall accepted = replace(call, new TLRPC.TL_phoneCallAccepted());
        push(accepted, call.admin_id, me);
        return answer(me, accepted, server.state.accounts.get(call.admin_id));
    }

    private synchronized TLObject discard(ServerState.Account me, TLRPC.TL_phone_discardCall req) {
        TLRPC.PhoneCall call = find(req.peer);
        if (call.admin_id != me.id && call.participant_id != me.id) {
            throw new MessengerServer.Failure(400, "CALL_PEER_INVALID");
        }
        if (call instanceof TLRPC.TL_phoneCallDiscarded) {
            throw new MessengerServer.Failure(400, "CALL_ALREADY_DECLINED");
        }
        TLRPC.PhoneCall ended = replace(call, new TLRPC.TL_phoneCallDiscarded());
        ended.reason = req.reason != null ? req.reason : new TLRPC.TL_phoneCallDiscardReasonHangup();
        ended.duration = call instanceof TLRPC.TL_phoneCallAccepted ? Math.max(0, req.duration) : 0;
        int other = call.admin_id == me.id ? call.participant_id : call.admin_id;
        push(ended, other, me);
        return answer(me, ended, server.state.accounts.get(other));
    }

    private synchronized TLObject log(ServerState.Account me) {
        TLRPC.TL_phone_callLog log = new TLRPC.TL_phone_callLog();
        Set<Long> gone = deleted.getOrDefault(me.id, new HashSet<>());
        for (TLRPC.PhoneCall call : calls.values()) {
            if ((call.admin_id == me.id || call.participant_id == me.id) && !gone.contains(call.id)) {
                log.calls.add(0, call);
                ServerState.Account other = server.state.accounts.get(call.admin_id == me.id ? call.participant_id : call.admin_id);
                if (other != null && log.users.stream().noneMatch(u -> u.id == other.id)) {
                    log.users.add(Converters.user(other, me));
                }
            }
        }
        return log;
    }

    private synchronized TLObject deleteFromLog(ServerState.Account me, TLRPC.TL_inputPhoneCall peer) {
        TLRPC.PhoneCall call = find(peer);
        if (call.admin_id != me.id && call.participant_id != me.id) {
            throw new MessengerServer.Failure(400, "CALL_PEER_INVALID");
        }
        deleted.computeIfAbsent(me.id, k -> new HashSet<>()).add(call.id);
        return new TLRPC.TL_boolTrue();
    }

    /** Tells the other side's connections of the call's change, with the user who made it. */
    private void push(TLRPC.PhoneCall call, int to, ServerState.Account by) {
        server.push(to, viewer -> {
            TLRPC.Updates updates = new TLRPC.Updates();
            TLRPC.TL_updatePhoneCall update = new TLRPC.TL_updatePhoneCall();
            update.phone_call = call;
            updates.updates.add(update);
            updates.users.add(Converters.user(by, viewer));
            updates.date = ServerState.now();
            return updates;
        });
    }

    /** The caller's other device calls the user, as a person there would; the call's id. */
    synchronized long call(int callerId, int userId) {
        TLRPC.TL_phone_requestCall req = new TLRPC.TL_phone_requestCall();
        req.user_id = new TLRPC.TL_inputUser();
        req.user_id.user_id = userId;
        return ((TLRPC.TL_phone_phoneCall) request(server.state.accounts.get(callerId), req)).phone_call.id;
    }

    /** The user's other device accepts, or declines, the call waiting for the user. */
    synchronized void answer(int userId, boolean accept) {
        for (TLRPC.PhoneCall call : calls.values()) {
            if (call instanceof TLRPC.TL_phoneCallWaiting && call.participant_id == userId) {
                TLRPC.TL_inputPhoneCall peer = new TLRPC.TL_inputPhoneCall();
                peer.id = call.id;
                peer.access_hash = call.access_hash;
                if (accept) {
                    accept(server.state.accounts.get(userId), peer);
                } else {
                    TLRPC.TL_phone_discardCall req = new TLRPC.TL_phone_discardCall();
                    req.peer = peer;
                    req.reason = new TLRPC.TL_phoneCallDiscardReasonDeclined();
                    discard(server.state.accounts.get(userId), req);
                }
                return;
            }
        }
        throw new IllegalStateException("no call waiting for " + userId);
    }

    /** The call's state as the server keeps it, or null. */
    synchronized TLRPC.PhoneCall state(long callId) {
        return calls.get(callId);
    }

    private TLRPC.PhoneCall find(TLRPC.TL_inputPhoneCall peer) {
        TLRPC.PhoneCall call = peer == null ? null : calls.get(peer.id);
        if (call == null || call.access_hash != peer.access_hash) {
            throw new MessengerServer.Failure(400, "CALL_PEER_INVALID");
        }
        return call;
    }

    private boolean inCall(int userId) {
        for (TLRPC.PhoneCall call : calls.values()) {
            if (!(call instanceof TLRPC.TL_phoneCallDiscarded) && (call.admin_id == userId || call.participant_id == userId)) {
                return true;
            }
        }
        return false;
    }

    private TLRPC.PhoneCall replace(TLRPC.PhoneCall from, TLRPC.PhoneCall to) {
        to.id = from.id;
        to.access_hash = from.access_hash;
        to.date = from.date;
        to.admin_id = from.admin_id;
        to.participant_id = from.participant_id;
        to.video = from.video;
        calls.put(to.id, to);
        return to;
    }

    private TLRPC.TL_phone_phoneCall answer(ServerState.Account me, TLRPC.PhoneCall call, ServerState.Account peer) {
        TLRPC.TL_phone_phoneCall answer = new TLRPC.TL_phone_phoneCall();
        answer.phone_call = call;
        if (peer != null) {
            answer.users.add(Converters.user(peer, me));
        }
        return answer;
    }
}
