package org.normebex.stubs.server;

import org.normebex.tgnet.TLRPC;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/** What the messenger server stand-in keeps in memory. */
class ServerState {

    static final int CODE_LIFETIME_SECONDS = 300;
    static final int CODES_PER_HOUR = 5;

    static class Account {
        int id;
        long accessHash;
        String firstName = "";
        String lastName = "";
        String phone;
        String email;
        String username;
        int lastSeen;
        byte[] passwordSalt;
        byte[] passwordHash;
        String passwordHint;
        String recoveryEmail;
        final LinkedHashSet<Integer> contacts = new LinkedHashSet<>();
        final LinkedHashSet<Integer> starred = new LinkedHashSet<>();
        final LinkedHashSet<Integer> blocked = new LinkedHashSet<>();
        String about = "";
        int ttlDays = 180;
        int authorizationTtlDays = 180;
        final Map<String, ArrayList<org.normebex.tgnet.TLRPC.PrivacyRule>> privacy = new HashMap<>();
        /** The statuses the user made, by id, and the one worn until wornUntil (0: until changed). */
        final java.util.LinkedHashMap<Integer, org.normebex.tgnet.TLRPC2.OnlineStatus> statuses = new java.util.LinkedHashMap<>();
        org.normebex.tgnet.TLRPC2.OnlineStatus wornStatus;
        int wornUntil;
        boolean muteWhileWorn;
        /** How long the messages of the chat with each peer are kept, in seconds (0: forever). */
        final Map<Integer, Integer> historyTtl = new HashMap<>();
        /** The period new chats take, in seconds (0: forever). */
        int defaultHistoryTtl;
        /** The profile's introduction and its details (gender, birthday, country, contact source). */
        String introduction = "";
        final org.normebex.tgnet.TLRPC2.UserDetailInfo details = new org.normebex.tgnet.TLRPC2.UserDetailInfo();
        /** A bot of the bot square: its users carry the bot flag. */
        boolean bot;
    }

    static class LoginCode {
        String target;
        String code;
        String hash;
        int sentAt;
        final ArrayList<Integer> sendTimes = new ArrayList<>();
    }

    static class Apply {
        int id;
        int from;
        int to;
        int date;
        int source;
        boolean accepted;
        boolean read;
        boolean deleted;
    }

    /** A group: its members in the order they joined, and who added each. */
    static class ChatRecord {
        int id;
        long accessHash;
        String title;
        int creator;
        int date;
        final LinkedHashMap<Integer, Integer> inviterByMember = new LinkedHashMap<>();
        final HashMap<Integer, Integer> joinDate = new HashMap<>();
        /** A channel: its members read what its creator posts. */
        boolean broadcast;
        String about = "";
        /** A game group's game type codes. */
        final ArrayList<Integer> tags = new ArrayList<>();
        /** An anonymous group. */
        boolean anonymous;
        /** A super group. */
        boolean megagroup;
        /** Where a group made from the nearby page stands, or null. */
        TLRPC.LocationBase place;
        /** The admins' rights and the restricted members' restrictions, by user. */
        final HashMap<Integer, TLRPC.ChatAdminRights> admins = new HashMap<>();
        final HashMap<Integer, TLRPC.ChatBannedRights> restricted = new HashMap<>();
        /** After how many seconds the group's messages delete themselves (0: never). */
        int ttlPeriod;
        /** The group's photo (a JPEG) and its id, or null and 0 when it has none. */
        byte[] photo;
        long photoId;
        /** Whether a channel's posts carry their authors' names. */
        boolean signatures;
        /** The members' nicknames in the group, by member. */
        final HashMap<Integer, String> nicknames = new HashMap<>();
        /** Group management's settings: all members silenced, private chats between members forbidden, admins' mention of all, slow mode seconds, members' default restrictions, member invites, reactions (null: all) and the public name (null: private). */
        boolean allBanned;
        boolean privateChat;
        boolean adminAtAll;
        int slowModeSeconds;
        TLRPC.ChatBannedRights defaultBanned = new TLRPC.ChatBannedRights();
        boolean democracy;
        TLRPC.ChatReactions reactions;
        String username;
    }

    static class StoredMessage {
        int id;
        int from;
        /** The user written to, or 0 for a group message. */
        int to;
        /** The group written to, or 0. */
        int chat;
        int date;
        String text;
        long randomId;
        boolean read;
        /** A media message's file, its name and type, and whether it went as a photo. */
        byte[] file;
        String fileName;
        String mimeType;
        boolean photo;
        /** A voice message its reader has listened to. */
        boolean listened;
        /** A contact card's user, phone and name, or null. */
        TLRPC.TL_messageMediaContact contact;
        /** A red packet message's packet, or null. */
        org.normebex.tgnet.TLRPC2.RedpacketMessage redpacket;
        /** A guaranteed trade message's trade, as JSON (TradeService keeps its state current), or null. */
        String trade;
    }

    /** One account's marks on one of its dialogs, set by the chat list's actions. */
    static class DialogPrefs {
        boolean pinned;
        int pinOrder;
        int folderId;
        int muteUntil;
        boolean unreadMark;
        /** Messages up to this id are gone from the account's view of the dialog. */
        int clearedUpTo;
        boolean deleted;
        /** What the peer last said it was doing in this dialog, and until when (seconds). */
        int typingAction;
        int typingUntil;
        /** In a group: the account read the group's messages up to this id. */
        int readUpTo;
    }

    static class SessionRecord {
        long hash;
        int created;
        int active;
        String device = "Robolectric";
    }

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, LoginCode> codes = new HashMap<>();
    final Map<Long, Session> sessions = new HashMap<>();
    final Map<Integer, ArrayList<SessionRecord>> authorizations = new HashMap<>();
    final ArrayList<Apply> applies = new ArrayList<>();
    final ArrayList<StoredMessage> messages = new ArrayList<>();
    final Map<Integer, ChatRecord> chats = new LinkedHashMap<>();
    private int nextChatId = 500000;
    final Map<Long, DialogPrefs> dialogPrefs = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    // Ids that are multiples of 1000 are the service's official accounts (the profile screens treat them so).
    private int nextUserId = 100001;
    private int nextApplyId = 1;
    private int nextMessageId = 1;

    /** How far the stand-in's clock has been moved on (MessengerServer.passTime), in seconds. */
    static int clockOffset;

    static int now() {
        return (int) (System.currentTimeMillis() / 1000) + clockOffset;
    }

    /**
     * A message from the user opens a new private chat with the peer (no messages between them
     * yet, no period set): the chat takes the user's default period for new chats.
     */
    void openChat(Account from, int peer) {
        if (peer == 0 || from.defaultHistoryTtl == 0 || from.historyTtl.containsKey(peer)) {
            return;
        }
        for (StoredMessage m : messages) {
            if (m.from == from.id && m.to == peer || m.from == peer && m.to == from.id) {
                return;
            }
        }
        from.historyTtl.put(peer, from.defaultHistoryTtl);
    }

    Session session(long connection) {
        Session session = sessions.get(connection);
        if (session == null) {
            session = new Session(this, connection);
            sessions.put(connection, session);
        }
        return session;
    }

    /** A phone number as the server keeps it: its digits only ("+1 555 0100" is "15550100"). */
    static String phoneDigits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    Account findAccount(String phoneOrEmail) {
        for (Account account : accounts.values()) {
            if (!phoneOrEmail.contains("@") && phoneDigits(phoneOrEmail).equals(account.phone) || phoneOrEmail.equalsIgnoreCase(String.valueOf(account.email))) {
                return account;
            }
        }
        return null;
    }

    Account createAccount(String firstName, String lastName) {
        Account account = new Account();
        account.id = nextUserId++;
        account.accessHash = random.nextLong();
        account.firstName = firstName;
        account.lastName = lastName == null ? "" : lastName;
        account.lastSeen = now();
        accounts.put(account.id, account);
        return account;
    }

    void setPassword(Account account, String password, String hint, String recoveryEmail) {
        account.passwordSalt = new byte[8];
        random.nextBytes(account.passwordSalt);
        account.passwordHash = passwordHash(account.passwordSalt, password);
        account.passwordHint = hint;
        account.recoveryEmail = recoveryEmail;
    }

    /** SHA-256 over salt, the UTF-8 password and the salt again, as the login screen computes it. */
    static byte[] passwordHash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            digest.update(password.getBytes(StandardCharsets.UTF_8));
            digest.update(salt);
            return digest.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    DialogPrefs dialogPrefs(int owner, int peer) {
        return dialogPrefs.computeIfAbsent(((long) owner << 32) | (peer & 0xffffffffL), key -> new DialogPrefs());
    }

    int nextChatId() {
        return nextChatId++;
    }

    int nextApplyId() {
        return nextApplyId++;
    }

    int nextMessageId() {
        return nextMessageId++;
    }
}
