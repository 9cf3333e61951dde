package org.normebex.messenger;

import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.RequestCallback;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account's users, chats and dialogs as last heard from the server, and the requests that
 * change them.
 */
public class MessagesController {

    private static final MessagesController[] Instance = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    public final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, TLRPC.Dialog> dialogs_dict = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, ArrayList<TLRPC.Message>> messagesByDialog = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.TLUserFull> fullUsers = new ConcurrentHashMap<>();
    /** The stored contact list, by user id (the storage side that getMessagesStorage() reaches). */
    private final ConcurrentHashMap<Integer, TLRPC.ContactRecord> storedContacts = new ConcurrentHashMap<>();
    private static final DispatchQueue storageQueue = new DispatchQueue("storageQueue");
    /** Ids of the users this account blocked. */
    public final HashSet<Integer> blockedUsers = new HashSet<>();
    private boolean confirmed;

    public static MessagesController getInstance(int num) {
        MessagesController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesController(num);
                }
            }
        }
        return localInstance;
    }

    public MessagesController(int num) {
        currentAccount = num;
    }

    private ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    public TLRPC.User getUser(Integer id) {
        return id == null ? null : users.get(id);
    }

    public TLRPC.Chat getChat(Integer id) {
        return id == null ? null : chats.get(id);
    }

    /** Keeps the user; a user from the cache doesn't replace one already known. */
    public boolean putUser(TLRPC.User user, boolean fromCache) {
        if (user == null) {
            return false;
        }
        if (fromCache && users.containsKey(user.id)) {
            return false;
        }
        users.put(user.id, user);
        if (user.id == UserConfig.getInstance(currentAccount).getClientUserId()) {
            UserConfig.getInstance(currentAccount).setCurrentUser(user);
            UserConfig.getInstance(currentAccount).saveConfig(true);
        }
        return true;
    }

    public void putUsers(ArrayList<TLRPC.User> users, boolean fromCache) {
        if (users != null) {
            for (TLRPC.User user : users) {
                putUser(user, fromCache);
            }
        }
    }

    public void putChat(TLRPC.Chat chat, boolean fromCache) {
        if (chat != null && !(fromCache && chats.containsKey(chat.id))) {
            chats.put(chat.id, chat);
        }
    }

    public void putChats(ArrayList<TLRPC.Chat> chats, boolean fromCache) {
        if (chats != null) {
            for (TLRPC.Chat chat : chats) {
                putChat(chat, fromCache);
            }
        }
    }

    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
        putUsers(users, false);
        putChats(chats, false);
    }

    public TLRPC.TLUserFull getUserFull(int userId) {
        return fullUsers.get(userId);
    }

    public TLRPC.TLUserFull getSelfUserFull() {
        return getUserFull(UserConfig.getInstance(currentAccount).getClientUserId());
    }

    public void loadFullUser(TLRPC.User user, int classGuid, boolean force) {
        loadFullUser(user, classGuid, force, null);
    }

    /**
     * Loads the user's full profile unless it is known and force isn't set; the result is kept,
     * userInfoDidLoad posted with the user id and the profile, and the callback handed the profile.
     */
    public void loadFullUser(TLRPC.User user, int classGuid, boolean force, RequestCallback callback) {
        if (user == null) {
            return;
        }
        TLRPC.TLUserFull known = fullUsers.get(user.id);
        if (known != null && !force) {
            if (callback != null) {
                callback.onSuccess(known);
            }
            return;
        }
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = getInputUser(user);
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.TLUserFull) {
                TLRPC.TLUserFull userFull = (TLRPC.TLUserFull) response;
                putUser(userFull.user, false);
                fullUsers.put(user.id, userFull);
                if (userFull.blocked) {
                    blockedUsers.add(user.id);
                } else {
                    blockedUsers.remove(user.id);
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.userInfoDidLoad, user.id, userFull);
                if (callback != null) {
                    callback.onSuccess(userFull);
                }
            }
        });
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    public void blockUser(int userId) {
        toggleBlocked(userId, true);
    }

    public void unblockUser(int userId) {
        toggleBlocked(userId, false);
    }

    /** Blocks or unblocks the user on the server; blockedUsersDidLoad is posted once it answers. */
    private void toggleBlocked(int userId, boolean block) {
        TLRPC.User user = getUser(userId);
        if (user == null) {
            return;
        }
        TLObject req;
        if (block) {
            TLRPC.TL_contacts_block blockReq = new TLRPC.TL_contacts_block();
            blockReq.id = getInputUser(user);
            req = blockReq;
        } else {
            TLRPC.TL_contacts_unblock unblockReq = new TLRPC.TL_contacts_unblock();
            unblockReq.id = getInputUser(user);
            req = unblockReq;
        }
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                if (block) {
                    blockedUsers.add(userId);
                } else {
                    blockedUsers.remove(userId);
                }
                TLRPC.TLUserFull userFull = fullUsers.get(userId);
                if (userFull != null) {
                    userFull.blocked = block;
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.blockedUsersDidLoad);
            }
        });
    }

    public TLRPC.InputChannel getInputChannel(TLRPC.Chat chat) {
        TLRPC.InputChannel inputChannel = new TLRPC.TL_inputChannel();
        if (chat != null) {
            inputChannel.channel_id = chat.id;
            inputChannel.chat_id = chat.id;
            inputChannel.access_hash = chat.access_hash;
        }
        return inputChannel;
    }

    public TLRPC.InputChannel getInputChannel(int chatId) {
        TLRPC.InputChannel inputChannel = getInputChannel(getChat(chatId));
        inputChannel.channel_id = chatId;
        inputChannel.chat_id = chatId;
        return inputChannel;
    }

    public TLRPC.InputUser getInputUser(TLRPC.User user) {
        if (user == null) {
            return new TLRPC.TL_inputUserEmpty();
        }
        TLRPC.InputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.user_id = user.id;
        inputUser.access_hash = user.access_hash;
        return inputUser;
    }

    public TLRPC.InputUser getInputUser(int userId) {
        return getInputUser(getUser(userId));
    }

    /** The input peer of a user (positive id) or a chat (negative id). */
    public TLRPC.InputPeer getInputPeer(int id) {
        TLRPC.InputPeer inputPeer;
        if (id < 0) {
            TLRPC.Chat chat = getChat(-id);
            inputPeer = chat != null && chat.megagroup || chat != null && chat.broadcast ? new TLRPC.TL_inputPeerChannel() : new TLRPC.TL_inputPeerChat();
            inputPeer.chat_id = -id;
            inputPeer.channel_id = inputPeer instanceof TLRPC.InputPeerChannel ? -id : 0;
            inputPeer.access_hash = chat != null ? chat.access_hash : 0;
        } else {
            TLRPC.User user = getUser(id);
            inputPeer = new TLRPC.InputPeer();
            inputPeer.user_id = id;
            inputPeer.access_hash = user != null ? user.access_hash : 0;
            inputPeer.inputUser = getInputUser(user);
        }
        return inputPeer;
    }

    /** Files a new or sent message under its dialog. */
    public void putMessage(TLRPC.Message message) {
        ArrayList<TLRPC.Message> list = messagesByDialog.get(message.dialog_id);
        if (list == null) {
            list = new ArrayList<>();
            messagesByDialog.put(message.dialog_id, list);
        }
        for (TLRPC.Message known : list) {
            if (known.id == message.id) {
                return;
            }
        }
        list.add(message);
        TLRPC.Dialog dialog = dialogs_dict.get(message.dialog_id);
        if (dialog == null) {
            dialog = new TLRPC.TL_dialog();
            dialog.id = message.dialog_id;
            dialog.peer = message.peer_id;
            dialogs_dict.put(dialog.id, dialog);
        }
        if (message.id > dialog.top_message) {
            dialog.top_message = message.id;
            dialog.last_message_date = message.date;
        }
        if (!message.out && message.unread) {
            dialog.unread_count++;
        }
    }

    /** Takes in what an Updates reply carries: its users, chats and new messages. */
    public void processUpdates(TLRPC.Updates updates, boolean fromQueue) {
        putUsers(updates.users, false);
        putChats(updates.chats, false);
        for (TLObject update : updates.updates) {
            if (update instanceof TLRPC.TL_updateNewMessage) {
                putMessage(((TLRPC.TL_updateNewMessage) update).message);
            }
        }
    }

    // ---- storage ----

    /** The queue storage work runs on, off the UI thread. */
    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    public void putUsers(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
        putUsersAndChats(users, chats, withTransaction, useQueue);
    }

    /** Stores contact records; deleteAll replaces the stored list. */
    public void putContacts(ArrayList<TLRPC.ContactRecord> contacts, boolean deleteAll) {
        if (deleteAll) {
            storedContacts.clear();
        }
        for (TLRPC.ContactRecord record : contacts) {
            storedContacts.put(record.user_id, record);
        }
    }

    public void deleteContactsInStorage(ArrayList<Integer> userIds) {
        for (Integer id : userIds) {
            storedContacts.remove(id);
        }
    }

    /** The stored contacts, each with its user when known. */
    public HashMap<TLRPC.ContactRecord, TLRPC.User> getContactRecords() {
        HashMap<TLRPC.ContactRecord, TLRPC.User> result = new HashMap<>();
        for (TLRPC.ContactRecord record : storedContacts.values()) {
            result.put(record, getUser(record.user_id));
        }
        return result;
    }

    /** Takes in users carrying only a fresh status: the known user of each id gets it. */
    public void putStatuses(ArrayList<TLRPC.User> statusUsers, boolean withTransaction, boolean useQueue, boolean replace) {
        for (TLRPC.User statusUser : statusUsers) {
            TLRPC.User user = getUser(statusUser.id);
            if (user != null) {
                user.status = statusUser.status;
            }
        }
    }

    public TLRPC.Chat getChatSync(int chatId) {
        return getChat(chatId);
    }

    public void saveConfig(boolean withUser) {
        UserConfig.getInstance(currentAccount).saveConfig(withUser);
    }

    public void setConfirmed(boolean value) {
        confirmed = value;
    }

    /** Forgets everything of the account, as after a logout. */
    public void cleanup() {
        users.clear();
        chats.clear();
        dialogs_dict.clear();
        messagesByDialog.clear();
        fullUsers.clear();
        blockedUsers.clear();
        storedContacts.clear();
        confirmed = false;
    }
}
