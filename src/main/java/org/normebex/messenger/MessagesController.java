package org.normebex.messenger;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.RequestCallback;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.components.ResultCallback;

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
    public final ConcurrentHashMap<Long, TLRPC.Dialog2> dialogs_dict = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, ArrayList<TLRPC.Message>> messagesByDialog = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC2.UserFull> fullUsers = new ConcurrentHashMap<>();
    /** The stored contact list, by user id (the storage side that getMessagesStorage() reaches). */
    private final ConcurrentHashMap<Integer, TLRPC.ContactRecord> storedContacts = new ConcurrentHashMap<>();
    private static final DispatchQueue storageQueue = new DispatchQueue("storageQueue");
    private final ConcurrentHashMap<Integer, TLRPC.ChatFull> fullChats = new ConcurrentHashMap<>();
    /** Users last seen online, by id. */
    public final ConcurrentHashMap<Integer, Integer> onlineUsers = new ConcurrentHashMap<>();
    /** Ids of the users this account blocked. */
    public final HashSet<Integer> blockedUsers = new HashSet<>();
    private boolean confirmed;
    /** Set when the server's config turns the wallet off for this account. */
    public boolean walletDisabled;
    /** Which chats the server lets red packets be sent in (the attach menu offers them there only). */
    public boolean hasGroupRedpacket, hasSuperGroupRedpacket, hasPrivateRedpacket, hasChannelRedpacket;
    /** What the wallet offers in chats, once its config is loaded; null until then. */
    public WalletInfo walletInfo;

    public static class WalletInfo {
        public boolean hasRedpacket;
        public boolean hasDigitalWallet;
    }
    /** Set when the server's config switches FansX on for this account. */
    public boolean fansXSwitch;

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

    /** The selected account's controller. */
    public static MessagesController getGlobalInstance() {
        return getInstance(UserConfig.selectedAccount);
    }

    public MessagesController(int num) {
        currentAccount = num;
        NotificationCenter.getInstance(num).addObserver(deleteDialogObserver, NotificationCenter.needDeleteDialog);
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

    public TLRPC2.UserFull getUserFull(int userId) {
        return fullUsers.get(userId);
    }

    public TLRPC2.UserFull getSelfUserFull() {
        return getUserFull(UserConfig.getInstance(currentAccount).getClientUserId());
    }

    public void loadFullUser(TLRPC.User user, int classGuid, boolean force) {
        loadFullUser(user, classGuid, force, null);
    }

    /**
     * Loads the user's full profile unless it is known and force isn't set; the result is kept,
     * userInfoDidLoad and USER_FULL_LOADED posted with the user id and the profile, and the callback handed the profile.
     */
    public void loadFullUser(TLRPC.User user, int classGuid, boolean force, RequestCallback callback) {
        if (user == null) {
            return;
        }
        TLRPC2.UserFull known = fullUsers.get(user.id);
        if (known != null && !force) {
            if (callback != null) {
                callback.onSuccess(known);
            }
            return;
        }
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = getInputUser(user);
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC2.UserFull) {
                TLRPC2.UserFull userFull = (TLRPC2.UserFull) response;
                putUser(userFull.user, false);
                fullUsers.put(user.id, userFull);
                if (userFull.blocked) {
                    blockedUsers.add(user.id);
                } else {
                    blockedUsers.remove(user.id);
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.userInfoDidLoad, user.id, userFull);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.USER_FULL_LOADED, user.id, userFull);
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
                TLRPC2.UserFull userFull = fullUsers.get(userId);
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

    /** Files a new or sent message under its dialog; false when it was filed already. */
    public boolean putMessage(TLRPC.Message message) {
        ArrayList<TLRPC.Message> list = messagesByDialog.get(message.dialog_id);
        if (list == null) {
            list = new ArrayList<>();
            messagesByDialog.put(message.dialog_id, list);
        }
        for (TLRPC.Message known : list) {
            if (known.id == message.id) {
                return false;
            }
        }
        list.add(message);
        TLRPC.Dialog dialog = dialogs_dict.get(message.dialog_id);
        if (dialog == null) {
            dialog = new TLRPC.Dialog2();
            dialog.id = message.dialog_id;
            dialog.peer = message.to_id;
            dialogs_dict.put(dialog.id, (TLRPC.Dialog2) dialog);
        }
        if (message.id > dialog.top_message) {
            dialog.top_message = message.id;
            dialog.last_message_date = message.date;
        }
        if (!message.out && message.unread) {
            dialog.unread_count++;
        }
        return true;
    }

    /**
     * Takes in what an Updates reply or push carries: its users, chats and new messages (each
     * once), friend requests and changes of the account's calls.
     */
    public void processUpdates(TLRPC.Updates updates, boolean fromQueue) {
        putUsers(updates.users, false);
        putChats(updates.chats, false);
        for (TLObject update : updates.updates) {
            if (update instanceof TLRPC.TL_updateNewMessage) {
                if (putMessage(((TLRPC.TL_updateNewMessage) update).message)) {
                    onNewMessage(((TLRPC.TL_updateNewMessage) update).message);
                }
            } else if (update instanceof TLRPC2.UpdateContactApply) {
                ArrayList<TLObject> applies = new ArrayList<>();
                applies.add(update);
                ContactsController.getInstance(currentAccount).applyContactUpdates(updates.users, applies, null, false);
            } else if (update instanceof TLRPC.TL_updatePhoneCall) {
                org.normebex.messenger.voip.VoIPService.onPhoneCallUpdate(currentAccount, ((TLRPC.TL_updatePhoneCall) update).phone_call);
            }
        }
    }

    // ---- groups ----

    public TLRPC.ChatFull getChatFull(int chatId) {
        return fullChats.get(chatId);
    }

    /**
     * Loads the group's full info with its members unless it is known and force isn't set, then
     * posts chatInfoDidLoad with it.
     */
    public void loadFullChat(int chatId, int classGuid, boolean force) {
        TLRPC.ChatFull known = fullChats.get(chatId);
        if (known != null && !force) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.chatInfoDidLoad, known, 0, false, false);
            return;
        }
        TLRPC.TL_messages_getFullChat req = new TLRPC.TL_messages_getFullChat();
        req.chat_id = chatId;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.ChatFull) {
                TLRPC.ChatFull chatFull = (TLRPC.ChatFull) response;
                fullChats.put(chatId, chatFull);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.chatInfoDidLoad, chatFull, 0, false, false);
            }
        });
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    /**
     * With chatId 0 makes a group of the current user and the users, else adds the users to the
     * group. The chats the reply holds are kept, a new group is announced with chatDidCreated, and
     * the callback gets true on success, then the group's id.
     */
    public void updateChatMembers(int chatId, ArrayList<TLRPC.InputUser> users, BaseFragment fragment, ResultCallback callback) {
        TLObject req;
        if (chatId == 0) {
            TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
            create.users = users;
            req = create;
        } else {
            TLRPC.TL_messages_addChatUser add = new TLRPC.TL_messages_addChatUser();
            add.chat_id = chatId;
            add.users = users;
            req = add;
        }
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.Updates)) {
                if (callback != null) {
                    callback.onResult(false, chatId);
                }
                return;
            }
            TLRPC.Updates updates = (TLRPC.Updates) response;
            processUpdates(updates, false);
            int resultId = updates.chats.isEmpty() ? chatId : updates.chats.get(0).id;
            if (chatId == 0) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.chatDidCreated, resultId);
            } else {
                loadFullChat(chatId, 0, true);
            }
            if (callback != null) {
                callback.onResult(true, resultId);
            }
        });
    }

    public void addUserToChat(int chatId, TLRPC.User user, TLRPC.ChatFull info, int forwardCount, String botHash, BaseFragment fragment) {
        if (user == null) {
            return;
        }
        ArrayList<TLRPC.InputUser> users = new ArrayList<>();
        users.add(getInputUser(user));
        updateChatMembers(chatId, users, fragment, null);
    }

    /** Removes the user from the group; for the current user this leaves it. */
    public void deleteUserFromChat(int chatId, TLRPC.User user, TLRPC.ChatFull info) {
        if (user == null) {
            return;
        }
        TLRPC.TL_messages_deleteChatUser req = new TLRPC.TL_messages_deleteChatUser();
        req.chat_id = chatId;
        req.user_id = getInputUser(user);
        boolean self = user.id == UserConfig.getInstance(currentAccount).getClientUserId();
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.Updates)) {
                return;
            }
            processUpdates((TLRPC.Updates) response, false);
            if (self) {
                fullChats.remove(chatId);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
            } else {
                loadFullChat(chatId, 0, true);
            }
        });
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
        fullChats.clear();
        dialogMessage.clear();
        dialogsByFolder.clear();
        allDialogs.clear();
        encryptedChats.clear();
        dialogsEndReached.clear();
        dialogsLoading.clear();
        hiddenDialogIds.clear();
        confirmed = false;
    }

    /** The app session (SessionTracker) the account's current login belongs to. */
    public String loginSessionId;

    public void notifyUserSessionChanged(int account, String sessionId) {
        loginSessionId = sessionId;
    }

    /** The account's user has signed in: the screens that show the user's info refresh. */
    public void onLogin(TLRPC.AuthorizationResponse authorization) {
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
    }

    /**
     * Behind a captcha: asks again for the login code of the account (an email address or a phone
     * number) with the captcha's token and answer. The reply, or the error, reaches the callback
     * on the UI thread as its one argument.
     */
    public void performLogin(String account, int loginType, String password, String captchaToken, String captchaAnswer, java.util.function.Consumer<Object[]> callback) {
        TLRPC.CaptchaData answer = new TLRPC.CaptchaData();
        answer.data = captchaAnswer;
        TLObject request;
        if (account != null && account.contains("@")) {
            org.normebex.tgnet.TlRpcApi.RequestEmailCode req = new org.normebex.tgnet.TlRpcApi.RequestEmailCode();
            req.api_id = BuildVars.APP_ID;
            req.api_hash = BuildVars.APP_HASH;
            req.email = account;
            req.for_sign_in = true;
            req.captcha_token = captchaToken;
            req.captcha_answer = answer;
            request = req;
        } else {
            org.normebex.tgnet.TlRpcApi.SendPhoneCode req = new org.normebex.tgnet.TlRpcApi.SendPhoneCode();
            req.api_id = BuildVars.APP_ID;
            req.api_hash = BuildVars.APP_HASH;
            req.phone_number = account;
            req.captcha_token = captchaToken;
            req.captcha_answer = answer;
            request = req;
        }
        getConnectionsManager().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> callback.accept(new Object[]{error != null ? error : response})));
    }

    // ---- the chat list and a chat's history ----

    /** dialogs_dict under the name the chat list's callers use. */
    public final ConcurrentHashMap<Long, TLRPC.Dialog2> dialogsDict = dialogs_dict;
    /** Each dialog's last message. */
    public final ConcurrentHashMap<Long, MessageObject> dialogMessage = new ConcurrentHashMap<>();
    private final SparseArray<ArrayList<TLRPC.Dialog2>> dialogsByFolder = new SparseArray<>();
    private final SparseBooleanArray dialogsEndReached = new SparseBooleanArray();
    private final SparseBooleanArray dialogsLoading = new SparseBooleanArray();
    private final TLRPC.TgDialogHeader archiveHeader = new TLRPC.TgDialogHeader();
    /** The chats' list (folder 0), as the chat list's actions name it. */
    public final ArrayList<TLRPC.Dialog2> allDialogs = new ArrayList<>();
    /** The account's secret chats by id. */
    private final ConcurrentHashMap<Integer, TLRPC.EncryptedChat> encryptedChats = new ConcurrentHashMap<>();

    /** The unread messages of the account's dialogs, a dialog marked unread counting one. */
    public int getUnreadCount() {
        int count = 0;
        for (TLRPC.Dialog2 dialog : dialogs_dict.values()) {
            count += dialog.unread_count > 0 ? dialog.unread_count : dialog.unread_mark ? 1 : 0;
        }
        return count;
    }

    /** The peer of a dialog id: a user for a positive id, else the group or channel -id. */
    public TLRPC.Peer getPeer(int id) {
        TLRPC.Peer peer;
        if (id > 0) {
            peer = new TLRPC.TL_peerUser();
            peer.user_id = id;
        } else {
            TLRPC.Chat chat = getChat(-id);
            if (ChatObject.isChannel(chat)) {
                peer = new TLRPC.TL_peerChannel();
                peer.channel_id = -id;
            } else {
                peer = new TLRPC.TL_peerChat();
                peer.chat_id = -id;
            }
        }
        return peer;
    }

    /** Adds the picked users to the group; the history choice and the rest are the picker's. */
    public void addUsersToChat(int chatId, TLRPC.User user, ArrayList<TLRPC.InputUser> users, TLRPC.ChatFull info,
                               int forwardCount, String botHash, boolean syncHistory, BaseFragment fragment, int flags) {
        if (users == null || users.isEmpty()) {
            return;
        }
        updateChatMembers(chatId, users, fragment, null);
    }

    public TLRPC.EncryptedChat getEncryptedChat(int id) {
        return encryptedChats.get(id);
    }

    /** The id of the secret chat with the user, 0 without one. */
    public int getEncryptedChatId(int userId) {
        for (TLRPC.EncryptedChat chat : encryptedChats.values()) {
            if (chat.user_id == userId) {
                return chat.id;
            }
        }
        return 0;
    }

    /** A mention was read: the dialog's unread mentions go down by one. */
    public void markMentionMessageAsRead(int messageId, int channelId, long dialogId) {
        TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
        if (dialog != null && dialog.unread_mentions_count > 0) {
            dialog.unread_mentions_count--;
        }
    }

    public void markMentionsAsRead(long dialogId) {
        resetMentionsCount(dialogId, 0);
    }

    public void resetMentionsCount(long dialogId, int count) {
        TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
        if (dialog != null) {
            dialog.unread_mentions_count = count;
        }
    }

    public void setDialogUnread(long dialogId, boolean unread) {
        TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
        if (dialog != null) {
            dialog.unread_mark = unread;
        }
    }

    private void postDialogsChanged() {
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    /** The dialogs of a folder (0 the chats, 1 the archive); the chats start with the archive's row while it holds any. */
    public ArrayList<TLRPC.Dialog2> getDialogs(int folderId) {
        ArrayList<TLRPC.Dialog2> list = dialogsByFolder.get(folderId);
        if (list == null) {
            list = folderId == 0 ? allDialogs : new ArrayList<>();
            dialogsByFolder.put(folderId, list);
        }
        return list;
    }

    public SparseBooleanArray getDialogsEndReached() {
        return dialogsEndReached;
    }

    public SparseBooleanArray getDialogsLoading() {
        return dialogsLoading;
    }

    /** Pinned first, the last pinned on top, then by the last message, newest first. */
    private void sortDialogs(int folderId) {
        ArrayList<TLRPC.Dialog2> list = getDialogs(folderId);
        list.remove(archiveHeader);
        list.sort((a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1)
                : a.pinned ? Integer.compare(b.pinnedNum, a.pinnedNum)
                : a.last_message_date != b.last_message_date ? Integer.compare(b.last_message_date, a.last_message_date)
                : Integer.compare(b.top_message, a.top_message));
        if (folderId == 0 && !getDialogs(1).isEmpty()) {
            list.add(0, archiveHeader);
        }
    }

    /** Puts a dialog the server sent in place of the one known, in its folder's list. */
    private void applyDialog(TLRPC.Dialog2 dialog) {
        TLRPC.Dialog2 old = dialogs_dict.get(dialog.id);
        if (old != null) {
            getDialogs(old.folder_id).remove(old);
        }
        dialogs_dict.put(dialog.id, dialog);
        getDialogs(dialog.folder_id).add(dialog);
        sortDialogs(1);
        sortDialogs(0);
    }

    /** Asks the server for a folder's dialogs; the chats' reply is followed by the archive's. */
    public void loadDialogs(int folderId, int count, boolean fromCache) {
        if (dialogsLoading.get(folderId)) {
            return;
        }
        dialogsLoading.put(folderId, true);
        hiddenDialogsController.load();
        TLRPC.TL_messages_getDialogs req = new TLRPC.TL_messages_getDialogs();
        req.folder_id = folderId;
        req.limit = count;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            dialogsLoading.put(folderId, false);
            if (response instanceof TLRPC.TL_messages_dialogs) {
                TLRPC.TL_messages_dialogs res = (TLRPC.TL_messages_dialogs) response;
                putUsers(res.users, false);
                putChats(res.chats, false);
                for (TLRPC.Dialog2 known : getDialogs(folderId)) {
                    dialogs_dict.remove(known.id);
                }
                getDialogs(folderId).clear();
                for (TLRPC.Message message : res.messages) {
                    dialogMessage.put(message.dialog_id, new MessageObject(currentAccount, message, false));
                }
                for (TLRPC.Dialog2 dialog : res.dialogs) {
                    applyDialog(dialog);
                }
                sortDialogs(folderId == 0 ? 1 : 0);
                sortDialogs(folderId);
                dialogsEndReached.put(folderId, res.dialogs.size() < count || count <= 0);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsDidLoad, folderId);
                postDialogsChanged();
            }
            if (folderId == 0) {
                loadDialogs(1, count, fromCache);
            }
        });
    }

    private void sendDialogRequest(TLObject req) {
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.Dialog2) {
                applyDialog((TLRPC.Dialog2) response);
                postDialogsChanged();
            }
        });
    }

    public boolean isDialogMuted(long dialogId) {
        TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
        return dialog != null && dialog.notify_settings != null
                && dialog.notify_settings.mute_until > getConnectionsManager().getCurrentTime();
    }

    /** Sends the dialog's notify_settings, as set here, to the server. */
    public void updateDialogNotifySettings(long dialogId) {
        TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
        TLRPC.TL_account_updateNotifySettings req = new TLRPC.TL_account_updateNotifySettings();
        req.peer = getInputPeer((int) dialogId);
        req.settings = dialog != null && dialog.notify_settings != null ? dialog.notify_settings : new TLRPC.NotifySettings();
        sendDialogRequest(req);
    }

    /** Keeps a dialog's flags (NotifyConfig writes 1 for muted, 0 for not) on the dialog held for it. */
    public void setDialogFlags(long dialogId, int flags) {
        TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
        if (dialog != null) {
            dialog.flags = flags;
        }
    }

    public int getPinnedDialogsCount() {
        int count = 0;
        for (TLRPC.Dialog2 dialog : getDialogs(0)) {
            if (dialog.pinned && !(dialog instanceof TLRPC.TgDialogHeader)) {
                count++;
            }
        }
        return count;
    }

    public void pinDialog(long dialogId, boolean pin, TLRPC.InputPeer peer, long taskId) {
        TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
        if (dialog != null) {
            int top = 0;
            for (TLRPC.Dialog2 d : getDialogs(dialog.folder_id)) {
                top = Math.max(top, d.pinnedNum);
            }
            dialog.pinned = pin;
            dialog.pinnedNum = pin ? top + 1 : 0;
            sortDialogs(dialog.folder_id);
            postDialogsChanged();
        }
        TLRPC.TL_messages_toggleDialogPin req = new TLRPC.TL_messages_toggleDialogPin();
        req.peer = peer != null ? peer : getInputPeer((int) dialogId);
        req.pinned = pin;
        sendDialogRequest(req);
    }

    public void markDialogAsRead(long dialogId, int maxPositiveId, int maxNegativeId, int maxDate, boolean popup, boolean countDiff, int threadId, boolean readNow) {
        TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
        if (dialog != null) {
            dialog.unread_count = 0;
            dialog.unread_mark = false;
            postDialogsChanged();
        }
        TLRPC.TL_messages_readHistory req = new TLRPC.TL_messages_readHistory();
        req.peer = getInputPeer((int) dialogId);
        req.max_id = Math.max(maxPositiveId, 0);
        sendDialogRequest(req);
    }

    public void markDialogAsUnread(long dialogId, TLRPC.InputPeer peer, long taskId) {
        TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
        if (dialog != null) {
            dialog.unread_mark = true;
            postDialogsChanged();
        }
        TLRPC.TL_messages_markDialogUnread req = new TLRPC.TL_messages_markDialogUnread();
        req.peer = peer != null ? peer : getInputPeer((int) dialogId);
        req.unread = true;
        sendDialogRequest(req);
    }

    /** Moves the dialogs to a folder: 1 archives them, 0 brings them back. */
    public void addDialogsToFolder(ArrayList<Long> dialogIds, int folderId, int pinnedNum, ArrayList<TLRPC.InputPeer> peers, long taskId) {
        for (long dialogId : dialogIds) {
            TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
            if (dialog != null && dialog.folder_id != folderId) {
                getDialogs(dialog.folder_id).remove(dialog);
                dialog.folder_id = folderId;
                getDialogs(folderId).add(dialog);
            }
            TLRPC.TL_folders_editPeerFolders req = new TLRPC.TL_folders_editPeerFolders();
            req.peer = getInputPeer((int) dialogId);
            req.folder_id = folderId;
            sendDialogRequest(req);
        }
        sortDialogs(1);
        sortDialogs(0);
        postDialogsChanged();
    }

    /** Mode 0 deletes the dialog; any other mode clears its history and keeps it in the list. */
    public void deleteDialog(long dialogId, int mode) {
        deleteDialog(dialogId, mode, false);
    }

    /** As deleteDialog; with revoke the peer loses the messages too. */
    public void deleteDialog(long dialogId, int mode, boolean revoke) {
        boolean clear = mode != 0;
        messagesByDialog.remove(dialogId);
        dialogMessage.remove(dialogId);
        TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
        if (dialog != null) {
            dialog.unread_count = 0;
            dialog.top_message = 0;
            if (!clear) {
                dialogs_dict.remove(dialogId);
                getDialogs(dialog.folder_id).remove(dialog);
                sortDialogs(0);
            }
        }
        TLRPC.TL_messages_deleteHistory req = new TLRPC.TL_messages_deleteHistory();
        req.peer = getInputPeer((int) dialogId);
        req.just_clear = clear;
        req.revoke = revoke;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (clear && response instanceof TLRPC.Dialog2) {
                applyDialog((TLRPC.Dialog2) response);
            }
            postDialogsChanged();
        });
        postDialogsChanged();
    }

    /** Whether voice messages offer their text (VoiceToTextController asks the server for it). */
    public boolean voiceToTextEnabled = true;

    /** Keeps a voice message's text state: 0 none shown, 1 being converted, 2 shown with the text. */
    public void updateConvertState(MessageObject messageObject, int state, String text) {
        messageObject.messageOwner.convert_state = state;
        messageObject.messageOwner.converted_string = text;
    }

    public void convertVoiceToText(MessageObject messageObject, int state, String text) {
        updateConvertState(messageObject, state, text);
    }

    /** The reader has listened to the voice message. */
    public void markVoiceAsPlayed(MessageObject messageObject) {
        messageObject.messageOwner.media_unread = false;
        messageObject.messageOwner.audio_played = 1;
    }

    /** Asks for the dialog's messages older than maxId (all when 0); messagesDidLoad brings them, oldest first. */
    public void loadMessages(long dialogId, int count, int maxId, int classGuid) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = getInputPeer((int) dialogId);
        req.max_id = maxId;
        req.limit = count;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.MessagesResponse)) {
                return;
            }
            TLRPC.MessagesResponse res = (TLRPC.MessagesResponse) response;
            putUsers(res.users, false);
            putChats(res.chats, false);
            ArrayList<MessageObject> objects = new ArrayList<>();
            for (int i = res.messages.size() - 1; i >= 0; i--) {
                objects.add(new MessageObject(currentAccount, res.messages.get(i), false));
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messagesDidLoad, dialogId, objects, classGuid);
        });
    }

    /** Dialogs this device keeps out of sight in the chat list. */
    public final ArrayList<Long> hiddenDialogIds = new ArrayList<>();
    public final HiddenDialogsController hiddenDialogsController = new HiddenDialogsController(this);

    /** Takes the ad rows out of the chat list. */
    public void removeDialogAds(ArrayList<TLRPC.AdItem> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        for (TLRPC.AdItem ad : ads) {
            getDialogs(ad.folder_id).remove(ad);
        }
        postDialogsChanged();
    }

    /** A new message moves its dialog up the list and goes to the open chat. */
    private void onNewMessage(TLRPC.Message message) {
        TLRPC.Dialog2 dialog = dialogs_dict.get(message.dialog_id);
        if (dialog != null && !getDialogs(dialog.folder_id).contains(dialog)) {
            getDialogs(dialog.folder_id).add(dialog);
        }
        MessageObject object = new MessageObject(currentAccount, message, false);
        MessageObject last = dialogMessage.get(message.dialog_id);
        if (last == null || last.getId() <= message.id) {
            dialogMessage.put(message.dialog_id, object);
        }
        sortDialogs(dialog == null ? 0 : dialog.folder_id);
        ArrayList<MessageObject> objects = new ArrayList<>();
        objects.add(object);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didReceiveNewMessages, message.dialog_id, objects);
        postDialogsChanged();
    }

    /** Logs the account out (on the server too when sendRequest is set) and tells its observers. */
    public void logOut(boolean sendRequest) {
        AccountController.getInstance(currentAccount).performLogout(sendRequest);
    }

    // ---- the lists of my groups (type 1) and my channels (type 2) ----

    /** The groups and the channels the account is in, as the server last listed them. */
    public final ArrayList<TLRPC.Chat> groupDialogs = new ArrayList<>();
    public final ArrayList<TLRPC.Chat> channelDialogs = new ArrayList<>();
    private final boolean[] chatListLoaded = new boolean[3];

    /** Loads the list of the type from the server unless it is loaded and onlyOnce is set. */
    public void loadChatList(int type, boolean onlyOnce) {
        if (!onlyOnce || !chatListLoaded[type]) {
            requestChatList(type);
        }
    }

    /** Marks the list of the type stale, so the next load asks the server again. */
    public void resetChatListState(int type) {
        chatListLoaded[type] = false;
    }

    public void requestChatList(int type) {
        TLObject req;
        if (type == 2) {
            req = new TLRPC2.ChannelsRequest();
        } else {
            req = new TLRPC2.GetGroupsRequest();
        }
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.ChatsResponse)) {
                return;
            }
            ArrayList<TLRPC.Chat> list = ((TLRPC.ChatsResponse) response).chats;
            AndroidUtilities.runOnUIThread(() -> {
                putChats(list, false);
                ArrayList<TLRPC.Chat> target = type == 2 ? channelDialogs : groupDialogs;
                target.clear();
                for (TLRPC.Chat chat : list) {
                    if (chat.broadcast == (type == 2)) {
                        target.add(chat);
                    }
                }
                chatListLoaded[type] = true;
            });
        });
    }

    /** A chat opens unless the chat or user it names is one the account may not reach. */
    public boolean checkCanOpenChat(android.os.Bundle args, BaseFragment fragment) {
        if (args == null) {
            return true;
        }
        int chatId = args.getInt("chat_id", 0);
        if (chatId != 0) {
            TLRPC.Chat chat = getChat(chatId);
            return chat == null || !chat.kicked;
        }
        return true;
    }

    /** Sends the message's link as text to its dialog. */
    public void sendMessage(SendMessagesHelper.PwdRedPacketMessage message) {
        SendMessagesHelper.getInstance(currentAccount).sendMessage(message.media.url, message.dialogId, null, null, null);
    }

    /** The phone book as last synced, by contact key, and the phones marked deleted in it. */
    private final HashMap<String, ContactsController.ContactEntry> phoneBook = new HashMap<>();
    private final HashSet<String> deletedPhones = new HashSet<>();

    /** Hands the stored contacts and their users to ContactsController as a cache load. */
    public void loadContactsFromCache() {
        getStorageQueue().postRunnable(() -> {
            ArrayList<TLRPC.ContactRecord> contacts = new ArrayList<>();
            ArrayList<TLRPC.User> contactUsers = new ArrayList<>();
            for (TLRPC.ContactRecord record : storedContacts.values()) {
                contacts.add(record);
                TLRPC.User user = getUser(record.user_id);
                if (user != null) {
                    contactUsers.add(user);
                }
            }
            ContactsController.getInstance(currentAccount).postContactsLoaded(contacts, contactUsers, 1);
        });
    }

    /** Stores phone-book entries by contact key; deleteAll replaces the stored phone book. */
    public void putMigratedContacts(HashMap<String, ContactsController.ContactEntry> contacts, boolean deleteAll) {
        synchronized (phoneBook) {
            if (deleteAll) {
                phoneBook.clear();
            }
            phoneBook.putAll(contacts);
        }
    }

    /**
     * Both arguments are comma-joined phones: toAdd are in the contacts again, toDelete are marked
     * deleted. toAdd is null for a removed contact whose phone the account was not shown.
     */
    public void updateContactPhones(String toAdd, String toDelete) {
        synchronized (phoneBook) {
            if (toAdd != null) {
                for (String phone : toAdd.split(",")) {
                    deletedPhones.remove(phone);
                }
            }
            for (String phone : toDelete.split(",")) {
                if (!phone.isEmpty()) {
                    deletedPhones.add(phone);
                }
            }
        }
    }

    /** Whether a verification may switch from the email code to a code sent to the phone. */
    public static boolean showPhoneVerify = true;

    /** The chats' text size in sp, as the chat settings last set it. */
    public static int fontSize = org.normebex.messenger.config.AppConfig.INSTANCE.getFontSize();

    /** Set when the user picks the dark theme in the chat settings, cleared when they pick the system's. */
    public boolean darkThemeEnabled;

    /** Whether the theme may follow the system's night mode. */
    public boolean systemThemeSupported = android.os.Build.VERSION.SDK_INT >= 29;

    /** The selected account's controller. */
    public static MessagesController getInstance() {
        return getInstance(UserConfig.selectedAccount);
    }

    /** The game types a game group can be made for, as the server last listed them. */
    public ArrayList<TLRPC2.GameTagField> gameTypes = new ArrayList<>();

    /** Loads the game types, unless they are loaded and onlyOnce is set, then posts gameTypesLoaded. */
    public void loadGameTypes(boolean onlyOnce) {
        if (onlyOnce && !gameTypes.isEmpty()) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.gameTypesLoaded);
            return;
        }
        getConnectionsManager().sendRequest(new TLRPC2.GameTypesRequest(), (response, error) -> {
            if (response instanceof TLRPC2.GameTypesResponse) {
                ArrayList<TLRPC2.GameTagField> types = ((TLRPC2.GameTypesResponse) response).types;
                AndroidUtilities.runOnUIThread(() -> {
                    gameTypes = types;
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.gameTypesLoaded);
                });
            }
        });
    }

    private org.normebex.SQLite.SQLiteDatabase database;

    /** The account's local database (its recent hashtags), opened on first use. */
    public synchronized org.normebex.SQLite.SQLiteDatabase getDatabase() {
        if (database == null) {
            java.io.File file = new java.io.File(ApplicationLoader.applicationContext.getFilesDir(), "cache4_" + currentAccount + ".db");
            database = new org.normebex.SQLite.SQLiteDatabase(file.getPath());
            database.executeFast("CREATE TABLE IF NOT EXISTS hashtag_recent_v2(id TEXT PRIMARY KEY, date INTEGER)").stepThis().dispose();
        }
        return database;
    }

    /** Asks for members of the group (the request says which: a search, the removed ones); returns the request id. */
    public int loadChannelParticipants(int chatId, TLRPC.ParticipantsRequest req, int offset, int limit, org.normebex.tgnet.RequestDelegate delegate) {
        req.channel = new TLRPC.TL_inputChannel();
        req.channel.channel_id = chatId;
        req.channel.chat_id = chatId;
        TLRPC.Chat chat = getChat(chatId);
        if (chat != null) {
            req.channel.access_hash = chat.access_hash;
        }
        req.offset = offset;
        req.limit = limit;
        return getConnectionsManager().sendRequest(req, delegate);
    }

    /**
     * Fetches the user's discover settings and keeps them in the account's settings file: every
     * entry the server offers may be edited (canEditX) and shows unless the user hid it (showX).
     */
    public void loadDiscoverySettings() {
        getConnectionsManager().sendRequest(new TLRPC.TL_getDiscoverySettings(), (response, error) -> {
            if (!(response instanceof TLRPC.TL_discoverySettings)) {
                return;
            }
            TLRPC.TL_discoverySettings settings = (TLRPC.TL_discoverySettings) response;
            boolean[] hidden = {settings.show_user_moment, settings.show_game_center, settings.show_nearby_people,
                    settings.show_applet, settings.show_bot_mall, settings.show_sticker, settings.show_market,
                    settings.show_live_streaming, settings.show_fansx, settings.show_stories, settings.show_scan};
            String[] keys = {"UserMoment", "GameCenter", "NearbyPeople", "Applet", "BotMall", "Sticker", "Market",
                    "LiveStreaming", "FansX", "Story", "Scan"};
            android.content.SharedPreferences.Editor editor = new AccountAccessor(currentAccount).getPreferences().edit();
            for (int i = 0; i < keys.length; i++) {
                editor.putBoolean("canEdit" + keys[i], true).putBoolean("show" + keys[i], !hidden[i]);
            }
            editor.commit();
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.discoveryEntriesLoaded));
        });
    }

    // ---- the share screen's names ----

    /** dialogs_dict under the share screen's name. */
    public final ConcurrentHashMap<Long, TLRPC.Dialog2> dialogs = dialogs_dict;

    /** Per folder: whether a load is running. */
    public SparseBooleanArray getDialogsLoadState() {
        return dialogsLoading;
    }

    /** Per folder: whether the server has no more dialogs. */
    public SparseBooleanArray getDialogsEndState() {
        return dialogsEndReached;
    }

    // ---- opening a chat by its username ----

    /** Opens the chat of the user or group with the given username, which the server's search finds. */
    public void openByUserName(String username, BaseFragment fragment, int type) {
        if (username == null || username.isEmpty() || fragment == null) {
            return;
        }
        TLRPC.ContactsSearchRequest req = new TLRPC.ContactsSearchRequest();
        req.q = username;
        req.limit = 20;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (!(response instanceof TLRPC.SearchResponse)) {
                return;
            }
            TLRPC.SearchResponse res = (TLRPC.SearchResponse) response;
            putUsers(res.users, false);
            putChats(res.chats, false);
            android.os.Bundle args = new android.os.Bundle();
            for (TLRPC.User user : res.users) {
                if (username.equalsIgnoreCase(user.username)) {
                    args.putInt("user_id", user.id);
                }
            }
            for (TLRPC.Chat chat : res.chats) {
                if (args.isEmpty() && username.equalsIgnoreCase(chat.username)) {
                    args.putInt("chat_id", chat.id);
                }
            }
            if (!args.isEmpty()) {
                fragment.presentFragment(new org.normebex.ui.ChatActivity(args));
            }
        }));
    }

    // ---- binding a phone or email, the login password (login part) ----

    /** What the account is bound to (a TLRPC2.PasswordSettings, or the error) as the callback's one argument; the request ends with the screen guid. */
    public void getBindInfo(int guid, java.util.function.Consumer<Object[]> callback) {
        int token = getConnectionsManager().sendRequest(new TLRPC2.GetBindInfoRequest(),
                (response, error) -> callback.accept(new Object[]{error != null ? error : response}));
        getConnectionsManager().bindRequestToGuid(token, guid);
    }

    /**
     * Sends a code to the phone number (even types of AccountInfoActivity) or email address (odd
     * types), with a captcha's token and answer when one was asked. The callback gets the reply
     * or error, then the request.
     */
    public void sendBindVerifyCode(int type, String account, String captchaToken, String captchaAnswer, java.util.function.Consumer<Object[]> callback) {
        TLRPC.CaptchaData answer = null;
        if (captchaToken == null || captchaToken.isEmpty()) {
            captchaToken = null;
        } else {
            answer = new TLRPC.CaptchaData();
            answer.data = captchaAnswer;
        }
        TLObject request;
        if (type % 2 == 0) {
            org.normebex.tgnet.TlRpcApi.SendPhoneCode req = new org.normebex.tgnet.TlRpcApi.SendPhoneCode();
            req.api_id = BuildVars.APP_ID;
            req.api_hash = BuildVars.APP_HASH;
            req.phone_number = account;
            req.captcha_token = captchaToken;
            req.captcha_answer = answer;
            request = req;
        } else {
            org.normebex.tgnet.TlRpcApi.RequestEmailCode req = new org.normebex.tgnet.TlRpcApi.RequestEmailCode();
            req.api_id = BuildVars.APP_ID;
            req.api_hash = BuildVars.APP_HASH;
            req.email = account;
            req.captcha_token = captchaToken;
            req.captcha_answer = answer;
            request = req;
        }
        getConnectionsManager().sendRequest(request, (response, error) -> callback.accept(new Object[]{error != null ? error : response, request}));
    }

    /** Binds the phone number (even types) or email (odd types) with the code sent to it; the callback gets the user or the error. No caller passes a password yet. */
    public void bindPhoneOrEmail(int type, String account, String code, String codeHash, String password, java.util.function.Consumer<Object[]> callback) {
        TLRPC2.BindAccountRequest req = new TLRPC2.BindAccountRequest();
        req.email = type % 2 != 0;
        req.account = account;
        req.code = code;
        req.code_hash = codeHash;
        getConnectionsManager().sendRequest(req, (response, error) -> callback.accept(new Object[]{error != null ? error : response}));
    }

    /** Checks the code sent to the account's phone or email before its password is reset. No caller passes a password yet. */
    public void checkResetPasswordCode(String account, String code, String codeHash, String password, java.util.function.Consumer<Object[]> callback) {
        TLRPC2.CheckResetCodeRequest req = new TLRPC2.CheckResetCodeRequest();
        req.account = account;
        req.code = code;
        req.code_hash = codeHash;
        getConnectionsManager().sendRequest(req, (response, error) -> callback.accept(new Object[]{error != null ? error : response}));
    }

    /** The login password's salt (a TLRPC.PasswordSettingsBase) of the account, or the error. */
    public void loadPasswordCheckInfo(int account, java.util.function.Consumer<Object[]> callback) {
        ConnectionsManager.getInstance(account).sendRequest(new TLRPC.GetPasswordRequest(),
                (response, error) -> callback.accept(new Object[]{error != null ? error : response}));
    }

    /** Sets the login password, or changes it: the old one is hashed with the salt in checkInfo. */
    public void changeLoginPassword(TLRPC.PasswordSettingsBase checkInfo, String oldPassword, String newPassword, java.util.function.Consumer<Object[]> callback) {
        TLRPC2.ChangeLoginPasswordRequest req = new TLRPC2.ChangeLoginPasswordRequest();
        if (checkInfo != null && checkInfo.current_salt != null) {
            req.old_password_hash = loginPasswordHash(checkInfo.current_salt, oldPassword);
        }
        req.new_salt = new byte[8];
        Utilities.random.nextBytes(req.new_salt);
        req.new_password_hash = loginPasswordHash(req.new_salt, newPassword);
        getConnectionsManager().sendRequest(req, (response, error) -> callback.accept(new Object[]{error != null ? error : response}));
    }

    /** A new login password for the account behind the code sent to its phone or email. */
    public void resetLoginPassword(String account, String code, String codeHash, String newPassword, java.util.function.Consumer<Object[]> callback) {
        TLRPC2.ResetLoginPasswordRequest req = new TLRPC2.ResetLoginPasswordRequest();
        req.account = account;
        req.code = code;
        req.code_hash = codeHash;
        req.new_salt = new byte[8];
        Utilities.random.nextBytes(req.new_salt);
        req.new_password_hash = loginPasswordHash(req.new_salt, newPassword);
        getConnectionsManager().sendRequest(req, (response, error) -> callback.accept(new Object[]{error != null ? error : response}));
    }

    /** SHA-256 over salt, the UTF-8 password and the salt again, as the login screen's password check sends it. */
    private static byte[] loginPasswordHash(byte[] salt, String password) {
        byte[] bytes = (password == null ? "" : password).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] buffer = new byte[salt.length * 2 + bytes.length];
        System.arraycopy(salt, 0, buffer, 0, salt.length);
        System.arraycopy(bytes, 0, buffer, salt.length, bytes.length);
        System.arraycopy(salt, 0, buffer, buffer.length - salt.length, salt.length);
        return Utilities.computeSHA256(buffer);
    }

    // ---- the archive's limits and single-dialog moves ----

    /** How many dialogs the archive holds at most, without and with premium. */
    public int archiveLimit = 100;
    /** The largest file (MB) a user may send, and a premium user. */
    public int fileSizeLimitMb = 2000;
    public int fileSizeLimitPremiumMb = 4000;
    public int archivePremiumLimit = 1000;

    /** Whether archiving that many more dialogs goes over the archive's limit. */
    public boolean isArchiveLimitReached(int adding) {
        return getDialogs(1).size() + adding > archiveLimit;
    }

    public boolean isArchivePremiumLimitReached(int adding) {
        return getDialogs(1).size() + adding > archivePremiumLimit;
    }

    /** Moves one dialog to a folder (0 the chats, 1 the archive), as addDialogsToFolder does. */
    public void updateDialog(long dialogId, int folderId, int pinnedNum, long taskId) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(dialogId);
        addDialogsToFolder(ids, folderId, pinnedNum, null, taskId);
    }

    /** Keeps a secret chat the server set up. */
    public void putEncryptedChat(TLRPC.EncryptedChat chat) {
        encryptedChats.put(chat.id, chat);
    }

    /** Keeps the secret chat's new state (its sequence numbers and key use); the flag is kept for callers. */
    public void updateEncryptedChat(TLRPC.EncryptedChat chat, boolean updateDialog) {
        putEncryptedChat(chat);
    }

    /** Keeps the sequence numbers a secret chat's message went out with, for a resend. */
    public void setMessageSeq(int messageId, int seqIn, int seqOut) {
        messageSeqs.put(messageId, new int[]{seqIn, seqOut});
    }

    private final java.util.concurrent.ConcurrentHashMap<Integer, int[]> messageSeqs = new java.util.concurrent.ConcurrentHashMap<>();

    /** Asks the server for the QR code of the peer (one's own with a SelfPeer); the callback gets it, or null on an error, on the UI thread. */
    public void getQrCodeInfo(TLRPC.InputChannel peer, org.normebex.ui.components.ValueCallback2<org.normebex.tgnet.PTRPC2.GroupQrCode> callback) {
        org.normebex.tgnet.PTRPC2.QrCodeRequest req = new org.normebex.tgnet.PTRPC2.QrCodeRequest();
        req.peer = peer;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() ->
                callback.onValue(response instanceof org.normebex.tgnet.PTRPC2.GroupQrCode ? (org.normebex.tgnet.PTRPC2.GroupQrCode) response : null)));
    }

    // ---- the member picker's limits ----

    /** Most members a new group may get, and the picker's cap for a group; channels take more. */
    public int maxGroupMembers = 200;
    public int maxChannelMembers = 200000;
    public int defaultMaxMembers = 200;
    /** A group bigger than this can't be merged into a new one. */
    public int maxParticipantsLimit = 200;
    /** The picker warns instead of adding once this many users are chosen. */
    public int softUserLimit = 200;

    /** Asks for the group's members that the filter picks (recent ones, admins); returns the request id. */
    public int loadChannelParticipants(int chatId, TLRPC.ChannelParticipantsFilter filter, int offset, int limit, org.normebex.tgnet.RequestDelegate delegate) {
        TLRPC.ParticipantsRequest req = new TLRPC.ParticipantsRequest();
        req.filter = filter;
        req.q = filter == null ? null : filter.q;
        return loadChannelParticipants(chatId, req, offset, limit, delegate);
    }

    /** Asks for the group's statistics; groupDataLoaded brings them (a TLRPC2.TLRPCChatFull). */
    public void loadGroupData(int chatId) {
        TLRPC2.GetGroupDataRequest req = new TLRPC2.GetGroupDataRequest();
        req.chat_id = chatId;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC2.TLRPCChatFull) {
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.groupDataLoaded, response));
            }
        });
    }

    /** The user as stored for this account, looked up at once (null when unknown). */
    public TLRPC.User getUserSync(int id) {
        return getUser(id);
    }

    /** The signed-in user's own full profile, once loaded. */
    public TLRPC2.UserFull getSelfInfo() {
        return fullUsers.get(UserConfig.getInstance(currentAccount).getClientUserId());
    }

    /** The host of the app's own links (t/stickers, profiles, games), as the server's QR links use it. */
    public static String linkPrefix = "u.chat-one.example";

    /**
     * Public groups whose title holds the query, after the group offsetId (0: the first page).
     * The callback gets the query, the offset and the found peers (empty on failure), on the UI
     * thread, with their chats stored first.
     */
    public void searchGroups(String query, int offsetId, org.normebex.ui.components.ResultCallback callback) {
        TLRPC2.SearchGroupsRequest req = new TLRPC2.SearchGroupsRequest();
        req.q = query;
        req.offset_id = offsetId;
        req.limit = 20;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            ArrayList<TLRPC.Peer> peers = new ArrayList<>();
            if (response instanceof TLRPC.SearchResponse) {
                putChats(((TLRPC.SearchResponse) response).chats, false);
                peers.addAll(((TLRPC.SearchResponse) response).results);
            }
            callback.onResult(query, offsetId, peers);
        }));
    }

    /** The QR link of the peer (SelfPeer: the current user) and its style; null on failure; on the UI thread. */
    public void requestQrCode(TLRPC.InputChannel peer, org.normebex.ui.components.ValueCallback2<TLRPC2.QrCodeInfo> callback) {
        org.normebex.tgnet.PTRPC2.QrCodeRequest req = new org.normebex.tgnet.PTRPC2.QrCodeRequest();
        req.peer = peer;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            TLRPC2.QrCodeInfo info = null;
            if (response instanceof org.normebex.tgnet.PTRPC2.GroupQrCode) {
                info = new TLRPC2.QrCodeInfo();
                info.link = ((org.normebex.tgnet.PTRPC2.GroupQrCode) response).link;
                info.styleId = ((org.normebex.tgnet.PTRPC2.GroupQrCode) response).styleId;
            }
            callback.onValue(info);
        }));
    }

    /** The names of the game type codes among the loaded game types; unknown codes are left out. */
    public ArrayList<String> resolveTags(ArrayList<Integer> tags) {
        ArrayList<String> names = new ArrayList<>();
        if (tags == null) {
            return names;
        }
        for (Integer code : tags) {
            for (TLRPC2.GameTagField type : gameTypes) {
                if (code != null && type.code == code) {
                    names.add(type.name);
                    break;
                }
            }
        }
        return names;
    }

    /** Whether the Me tab says that no phone is bound yet when the account has neither phone nor email. */
    public static boolean showPhoneBindHint = true;

    /** Removes the own profile photo (null: the current one) on the server; the user then shows none. */
    public void deleteUserPhoto(TLRPC.Photo photo) {
        TLRPC.DeletePhotoRequest req = new TLRPC.DeletePhotoRequest();
        req.photo_id = photo == null ? 0 : photo.id;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.User)) {
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                TLRPC.User self = getUser(UserConfig.getInstance(currentAccount).getClientUserId());
                if (self != null) {
                    self.photo = ((TLRPC.User) response).photo;
                    UserConfig.getInstance(currentAccount).setCurrentUser(self);
                }
                clearUserPhotos(UserConfig.getInstance(currentAccount).getClientUserId());
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.avatarUpdated);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
            });
        });
    }

    /** Forgets the profile photo kept with the user's full profile, so that the next load brings the current one. */
    public void clearUserPhotos(int userId) {
        TLRPC2.UserFull full = fullUsers.get(userId);
        if (full != null && full.user_full != null) {
            full.user_full.profile_photo = null;
        }
    }

    /** The text of a custom status: its title, else its emoji. */
    public String getStatusText(TLRPC.MessageStatus status) {
        if (status != null && !android.text.TextUtils.isEmpty(status.title)) {
            return status.title;
        }
        return status == null || status.emoji == null ? "" : status.emoji;
    }
    /** The feature keys of the account's config that loadConfig keeps in the account's settings. */
    private static final String[] CONFIG_KEYS = {"showWallet", "showBot", "appMarketSwitch", "wallet_enabled_v2",
            "discovery_knockknock", "enableMiniprogram", "enableNearby", "enableMomment", "enableGameCenter",
            "vclubEnabled", "gameliveEnabled", "fansXEnabled", "rpm_enabled", "chan_rpm_enabled"};

    /**
     * Fetches the features the server offers the account and keeps each one on or off in the
     * account's settings, then tells the discover tab (discoveryConfigLoaded).
     */
    public void loadConfig() {
        getConnectionsManager().sendRequest(new TLRPC.TL_getAppConfig(), (response, error) -> {
            if (!(response instanceof TLRPC.TL_appConfig)) {
                return;
            }
            TLRPC.TL_appConfig config = (TLRPC.TL_appConfig) response;
            android.content.SharedPreferences.Editor editor = new AccountAccessor(currentAccount).getPreferences().edit();
            for (String key : CONFIG_KEYS) {
                editor.putBoolean(key, config.enabled.contains(key));
            }
            editor.commit();
            // The wallet's and red packets' flags the chat's attach panel reads.
            WalletInfo info = new WalletInfo();
            info.hasDigitalWallet = config.enabled.contains("showWallet");
            info.hasRedpacket = config.enabled.contains("rpm_enabled");
            hasPrivateRedpacket = hasGroupRedpacket = hasSuperGroupRedpacket = info.hasRedpacket;
            hasChannelRedpacket = info.hasRedpacket && config.enabled.contains("chan_rpm_enabled");
            walletInfo = info;
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.discoveryConfigLoaded));
        });
    }

    /** Whether the account has ads turned off; the ad service stand-in serves none either way. */
    public boolean adsDisabled;

    /** Tells the dialog's peer what the user is doing now (the action's code, e.g. 6 for a game). */
    public void sendTyping(long dialogId, int action, int classGuid) {
        if (dialogId == 0) {
            return;
        }
        TLRPC.TL_messages_setTyping req = new TLRPC.TL_messages_setTyping();
        req.peer = getInputPeer((int) dialogId);
        req.action = action;
        sendDialogRequest(req);
    }

    /** Whether the wallet page shows its balance (the wallet home's eye toggle). */
    public boolean showWalletBalance = true;

    /** Whether the wallet settings' red dot (pay password set, pay settings not yet seen) is hidden. */
    public boolean walletDotHidden;

    /** Whether the server offers a web3 page beside the wallet; off unless its config says so. */
    public boolean web3Enabled;

    /** The wallet page and its entries are open unless the server disabled the wallet. */
    public boolean isWalletEnabled() {
        return !walletDisabled;
    }

    public boolean isWeb3Enabled() {
        return web3Enabled;
    }


    // ---- online statuses ----

    /** What a status request ends with: result[0] is TL_auth_loginSuccess, else the TL_rpc_error. */
    public interface StatusCallback {
        void run(Object[] result);
    }

    public interface SyncCallback {
        void run(boolean enabled);
    }

    /** The server's own statuses, the same for every account. */
    public static TLRPC2.OnlineStatusList defaultUserStatus;
    /** The statuses the user made. */
    public TLRPC2.OnlineStatusList userStatus;
    private boolean statusSyncEnabled;

    public String getStatusTitle(TLRPC.MessageStatus status) {
        return status == null || status.title == null ? "" : status.title;
    }

    /** Forgets the user's statuses, so that only a fresh load shows them. */
    public void resetStatusCache() {
        userStatus = null;
    }

    public void refreshUserStatus() {
        loadOnlineStatuses(null);
    }

    public void loadSyncStatus() {
        loadOnlineStatuses(null);
    }

    /** Tells the callback whether the account may post its status to its moments. */
    public void checkSyncEnabled(SyncCallback callback) {
        loadOnlineStatuses(callback);
    }

    private void loadOnlineStatuses(SyncCallback callback) {
        getConnectionsManager().sendRequest(new TLRPC2.GetOnlineStatusesRequest(), (response, error) -> {
            if (!(response instanceof TLRPC2.OnlineStatuses)) {
                return;
            }
            TLRPC2.OnlineStatuses statuses = (TLRPC2.OnlineStatuses) response;
            AndroidUtilities.runOnUIThread(() -> {
                defaultUserStatus = statuses.defaults;
                userStatus = statuses.own;
                statusSyncEnabled = statuses.sync_enabled;
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.statusListLoaded);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.syncStatusChanged);
                if (callback != null) {
                    callback.run(statusSyncEnabled);
                }
            });
        });
    }

    private void sendStatusRequest(TLObject request, StatusCallback callback) {
        getConnectionsManager().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            Object result = response;
            if (error != null) {
                TLRPC.TL_rpc_error rpcError = new TLRPC.TL_rpc_error();
                rpcError.code = error.code;
                rpcError.text = error.text;
                result = rpcError;
            }
            if (callback != null) {
                callback.run(new Object[]{result});
            }
        }));
    }

    /** Keeps the user's status under the id (null: deletes it). */
    public void updateOnlineStatus(int id, TLRPC2.OnlineStatus status, StatusCallback callback) {
        TLRPC2.SaveOnlineStatusRequest req = new TLRPC2.SaveOnlineStatusRequest();
        req.id = id;
        req.status = status;
        sendStatusRequest(req, callback);
    }

    public void deleteUserStatus(int id, Object unused, StatusCallback callback) {
        updateOnlineStatus(id, null, callback);
    }

    /** Puts the status on for its own duration (null: takes the worn one off). */
    public void sendUserStatus(TLRPC2.OnlineStatus status, Object unused, boolean closeNotify, StatusCallback callback) {
        TLRPC2.ApplyOnlineStatusRequest req = new TLRPC2.ApplyOnlineStatusRequest();
        req.status = status;
        req.expires = status == null || status.duration == 0 ? 0 : (int) (getConnectionsManager().getCurrentTime() + status.duration);
        req.closeNotify = closeNotify;
        sendStatusRequest(req, callback);
    }

    /**
     * Puts the status on until the end the duration gives: an official duration counts from now
     * (0: until changed), a customized one is a date and time.
     */
    public void applyOnlineStatus(TLRPC2.OnlineStatus status, Object duration, boolean sync2Moment, StatusCallback callback) {
        TLRPC2.ApplyOnlineStatusRequest req = new TLRPC2.ApplyOnlineStatusRequest();
        req.status = status;
        long seconds = status == null ? 0 : status.duration;
        if (duration instanceof org.normebex.ui.EditOnlineStatusFragment.OfficalDuration) {
            seconds = ((org.normebex.ui.EditOnlineStatusFragment.OfficalDuration) duration).getDuration();
        }
        req.expires = seconds == 0 ? 0 : (int) (getConnectionsManager().getCurrentTime() + seconds);
        if (duration instanceof org.normebex.ui.EditOnlineStatusFragment.CustomizeDuration) {
            org.normebex.ui.EditOnlineStatusFragment.CustomizeDuration end = (org.normebex.ui.EditOnlineStatusFragment.CustomizeDuration) duration;
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.clear();
            calendar.set(end.getYear(), end.getMonth(), end.getDay(), end.getHour(), end.getMinute());
            req.expires = (int) (calendar.getTimeInMillis() / 1000);
        }
        req.sync2Moment = sync2Moment;
        req.closeNotify = org.normebex.messenger.config.AppConfigs2.Companion.getInstance(currentAccount).getNotificationsConfig().getBoolean("closeNotifyWithPersonalizedStatus", true);
        sendStatusRequest(req, callback);
    }

    /** Whether notifications are muted while a personalized status is worn. */
    public void setCloseNotify(boolean closeNotify) {
        org.normebex.messenger.config.AppConfigs2.Companion.getInstance(currentAccount).getNotificationsConfig().edit().putBoolean("closeNotifyWithPersonalizedStatus", closeNotify).apply();
    }

    public void loadUserInfo(int userId) {
        loadUserInfo(userId, 0, true, null);
    }

    public void loadFullUserInfo(int userId) {
        loadUserInfo(userId, 0, true, null);
    }

    /** Loads the user and the full profile again from the server. */
    public void loadUserInfo(int userId, int classGuid, boolean force, Runnable callback) {
        TLRPC.User user = getUser(userId);
        if (user == null) {
            return;
        }
        loadFullUser(user, classGuid, force, new RequestCallback() {
            @Override
            public void onSuccess(Object... args) {
                AndroidUtilities.runOnUIThread(() -> {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.userInfoUpdated, userId);
                    if (callback != null) {
                        callback.run();
                    }
                });
            }
        });
    }

    // ---- verification before ending sessions ----

    /** Whether the account has a login password, as the last verify status said. */
    public static boolean hasPasscode;

    /**
     * Loads how the account can prove itself; verifyStatusLoaded brings (a code can be sent to
     * its phone or email, it has a login password, its bind info).
     */
    public void checkVerifyStatus() {
        getConnectionsManager().sendRequest(new TLRPC2.GetBindInfoRequest(), (response, error) -> {
            if (!(response instanceof TLRPC2.PasswordSettings)) {
                return;
            }
            TLRPC2.PasswordSettings settings = (TLRPC2.PasswordSettings) response;
            AndroidUtilities.runOnUIThread(() -> {
                TLRPC.User self = getUser(UserConfig.getInstance(currentAccount).getClientUserId());
                boolean codeEnabled = !android.text.TextUtils.isEmpty(settings.email) || self != null && !android.text.TextUtils.isEmpty(self.phone);
                hasPasscode = settings.hasLoginPassword;
                UserConfig.getInstance(currentAccount).passwordSettings = settings;
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.verifyStatusLoaded, codeEnabled, settings.hasLoginPassword, settings);
            });
        });
    }

    /** The account's sessions changed: its user is loaded again and the screens told. */
    public void updateAccountState(int account, int flags) {
        loadUserInfo(UserConfig.getInstance(account).getClientUserId(), 0, true, null);
    }

    /** Whether a phone number can be bound to an account (the profile's and security screen's phone rows). */
    public static boolean phoneBindEnabled = true;
    /** Whether the wallet is hidden from this app's screens. */
    public static boolean walletHidden;

    /** The controller of the account that is shown. */
    public static MessagesController getDefaultInstance() {
        return getInstance(UserConfig.selectedAccount);
    }

    /** Whether the chats have the archive's row, which the list scrolls away above its top. */
    public boolean hasHiddenArchive() {
        return !getDialogs(1).isEmpty();
    }

    /** The user's full profile, as the profile settings name it. */
    public TLRPC2.UserFull getTLUserFull(int userId) {
        return getUserFull(userId);
    }

    /** Sends a link as a text message to a dialog (the feedback page's "send to chat"). */
    public void sendUrl(String url, long dialogId) {
        SendMessagesHelper.getInstance(currentAccount).sendMessage(url, dialogId, null, null, null);
    }

    /** The largest upload the server takes, in MB: for a premium account and for any other. */
    public int uploadMaxFileSize = 2000;
    public int uploadMaxFileSizePremium = 4000;
    /** The longest caption a picked photo may carry, and the longer one a premium user may write. */
    public int maxCaptionLength = 1024;
    public int maxDocumentLength = 4096;

    /** Clears or deletes a dialog's history as the request says. */
    public void clearHistory(DialogMarkRequest request) {
        deleteDialog(request.dialogId, request.mode, request.revoke);
    }

    public void submitDialogRequest(DialogMarkRequest request) {
        clearHistory(request);
    }

    /** Mutes the dialog for good, here and on the server. */
    public void muteDialog(long dialogId) {
        NotificationsController.getInstance(currentAccount).setMuted(dialogId, true);
    }

    public void unmuteDialog(long dialogId) {
        NotificationsController.getInstance(currentAccount).setMuted(dialogId, false);
    }

    /** Mutes the dialog for that many seconds. */
    public void muteDialogFor(long dialogId, int seconds) {
        NotificationsController.getInstance(currentAccount).muteFor(dialogId, seconds);
    }

    /** The account's main settings file. */
    public android.content.SharedPreferences getMainSettings() {
        return org.normebex.messenger.config.AppConfigs2.Companion.getInstance(currentAccount).getMainConfig();
    }

    /** Forgets the full profiles kept for users other than the account's own (the Me tab does this when it is left). */
    public void clearCache() {
        int self = UserConfig.getInstance(currentAccount).getClientUserId();
        fullUsers.keySet().removeIf(id -> id != self);
    }

    /** Loads the account's own full profile from the server again. */
    public void refreshCache() {
        TLRPC.User self = UserConfig.getInstance(currentAccount).getCurrentUser();
        if (self != null) {
            loadFullUser(self, 0, true);
        }
    }

    private org.normebex.ui.Stories.StoryController2 storyController;
    private org.normebex.ui.Stories.StoriesController storiesController;

    /** The state of the users' stories for this account. */
    public org.normebex.ui.Stories.StoryController2 getStoryController() {
        if (storyController == null) {
            storyController = new org.normebex.ui.Stories.StoryController2(currentAccount);
        }
        return storyController;
    }

    /** Opens users' stories for this account. */
    public org.normebex.ui.Stories.StoriesController getStoriesController() {
        if (storiesController == null) {
            storiesController = new org.normebex.ui.Stories.StoriesController(currentAccount);
        }
        return storiesController;
    }

    /**
     * Sets after how many seconds the messages of the chat with the user delete themselves; the
     * user's full profile keeps the period the server answers and autoDeleteTimerChanged says so.
     */
    public void setCacheTimeout(int userId, int seconds) {
        TLRPC.TL_messages_setHistoryTTL req = new TLRPC.TL_messages_setHistoryTTL();
        req.peer = getInputPeer(userId);
        req.period = seconds;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && response instanceof TLRPC.TL_historyTTL) {
                int period = ((TLRPC.TL_historyTTL) response).period;
                TLRPC.UserFull full = getUserFull(userId);
                if (full != null) {
                    full.ttl_period = period;
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.autoDeleteTimerChanged, userId, period);
            }
        }));
    }

    /** Asks the group for one member's participant record (rights, restrictions); the reply is a ChannelParticipantResponse. */
    public void loadParticipant(TLRPC.Chat chat, TLRPC.User user, org.normebex.tgnet.RequestDelegate delegate) {
        if (chat == null || user == null) {
            return;
        }
        TLRPC.TL_channels_getParticipant req = new TLRPC.TL_channels_getParticipant();
        req.channel = getInputChannel(chat);
        req.user_id = getInputUser(user);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, delegate);
    }

    /** The custom status's text: its emoji and title. */
    public String formatStatus(TLRPC2.OnlineStatus status) {
        if (status == null) {
            return "";
        }
        String emoji = status.emoji == null ? "" : status.emoji;
        String title = status.title == null ? "" : status.title;
        return (emoji + " " + title).trim();
    }

    /** Keeps the group's full info as changed in place (its tags or place), for the screens that read it next. */
    public void updateChatFullInStorage(TLRPC.ChatFull chatFull, boolean fromCache) {
        if (chatFull != null) {
            fullChats.put(chatFull.id, chatFull);
        }
    }

    /** Sets the group's tags; once the server has them, CHAT_TAG_UPDATED brings the peer, 1 and the tags. */
    public void setChatTags(TLRPC.InputChannel peer, ArrayList<Integer> tags) {
        TLRPC2.SetChatTagsRequest req = new TLRPC2.SetChatTagsRequest();
        req.peer = peer;
        req.tags = tags == null ? new ArrayList<>() : tags;
        sendChatProperty(req, peer, 1, req.tags);
    }

    /** Sets where the group stands; once the server has it, CHAT_TAG_UPDATED brings the peer, 2 and the place. */
    public void setChatLocation(TLRPC.InputChannel peer, TLRPC.LocationBase location) {
        TLRPC2.SetChatLocationRequest req = new TLRPC2.SetChatLocationRequest();
        req.peer = peer;
        req.location = location;
        sendChatProperty(req, peer, 2, location);
    }

    private void sendChatProperty(TLObject req, TLRPC.InputChannel peer, int kind, Object value) {
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.ChatFull) {
                fullChats.put(((TLRPC.ChatFull) response).id, (TLRPC.ChatFull) response);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.CHAT_TAG_UPDATED, peer, kind, value);
            }
        }));
    }

    /**
     * Sets after how many seconds the messages of a group's dialog (a negated chat id) delete
     * themselves; the group's full info keeps the period the server answers and
     * autoDeleteTimerChanged says so.
     */
    public void setDialogHistoryTTL(long dialogId, int period) {
        TLRPC.TL_messages_setHistoryTTL req = new TLRPC.TL_messages_setHistoryTTL();
        req.peer = getInputPeer((int) dialogId);
        req.period = period;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && response instanceof TLRPC.TL_historyTTL) {
                int kept = ((TLRPC.TL_historyTTL) response).period;
                TLRPC.ChatFull full = dialogId < 0 ? fullChats.get((int) -dialogId) : null;
                if (full != null) {
                    full.ttl_period = kept;
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.autoDeleteTimerChanged, dialogId, kept);
            }
        }));
    }

    /** Set when a chat was left, so that the lists showing chats rebuild on resume. */
    public boolean dialogsNeedRefresh;

    /** Removes a user (0: the current user) from the chat of a dialog id (a negated chat id). */
    public void deleteUserFromChat(long dialogId, int userId) {
        int uid = userId != 0 ? userId : UserConfig.getInstance(currentAccount).getClientUserId();
        if (uid == UserConfig.getInstance(currentAccount).getClientUserId()) {
            dialogsNeedRefresh = true;
        }
        deleteUserFromChat((int) -dialogId, getUser(uid), null);
    }

    /** Set when the current user leaves a group right after handing it to another member. */
    public boolean leavingAfterTransfer;

    /**
     * Adds the picked users to the group once the history they may see is chosen (a day of -1
     * hides it); the group's full info already holds that choice.
     */
    public void addUsersToChatWithHistory(int chatId, TLRPC.User user, ArrayList<TLRPC.InputUser> users, TLRPC.ChatFull info,
                                          int forwardCount, String botHash, boolean shareHistory, BaseFragment fragment,
                                          int preHistoryDay, long syncDate, long flags) {
        addUsersToChat(chatId, user, users, info, forwardCount, botHash, shareHistory, fragment, (int) flags);
    }

    /** The chat as a request names it. */
    public TLRPC.InputChat getInputChat(TLRPC.Chat chat) {
        TLRPC.InputChat inputChat = new TLRPC.InputChat();
        if (chat != null) {
            inputChat.chat_id = chat.id;
            inputChat.channel_id = ChatObject.isChannel(chat) ? chat.id : 0;
            inputChat.access_hash = chat.access_hash;
        }
        return inputChat;
    }

    /**
     * Hands the group to the user; the password hash proves the creator. ownershipTransferred
     * follows with the chat id, ownershipTransferFailed with the reply and the error.
     */
    public void transferChatOwnership(TLRPC.InputChat chat, TLRPC.InputUser user, byte[] passwordHash) {
        TLRPC.TL_channels_editCreator req = new TLRPC.TL_channels_editCreator();
        req.channel = chat;
        req.user_id = user;
        req.password = passwordHash;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                loadFullChat(chat.chat_id, 0, true);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.ownershipTransferred, chat.chat_id);
            } else {
                TLRPC.TL_TLChannelResponse failed = new TLRPC.TL_TLChannelResponse();
                failed.channel = chat;
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.ownershipTransferFailed, failed, error);
            }
        }));
    }

    /**
     * Loads the account's premium offer (limits, tier prices, when its premium ends); once it is
     * in, getPremiumConfig has it and premiumInfoUpdated tells the screens.
     */
    public void loadPremiumInfo() {
        TLRPC2.ConnectionRequest req = new TLRPC2.ConnectionRequest();
        req.header = org.normebex.ui.premium.PremiumConfig.PREMIUM_INFO_HEADER;
        req.data = "{}";
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.CaptchaAnswer)) {
                return;
            }
            org.normebex.ui.premium.PremiumConfig config = new com.google.gson.Gson().fromJson(((TLRPC.CaptchaAnswer) response).data, org.normebex.ui.premium.PremiumConfig.class);
            AndroidUtilities.runOnUIThread(() -> {
                org.normebex.ui.premium.PremiumConfig.update(currentAccount, config);
                UserConfig.getInstance(currentAccount).premiumExpireTime = config.getPremiumExpireDate();
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.premiumInfoUpdated);
            });
        });
    }

    /**
     * Sets the group's photo to the picture the file names (its path, as the photo picker saved
     * it), uploaded in parts first, or removes the photo when file is null. Once the server has
     * it, the chat is updated and updateInterfaces posted with the avatar bit (8).
     */
    public void changeChatAvatar(int chatId, TLRPC.InputFile file) {
        TLRPC.InputChannel peer = getInputChannel(chatId);
        Utilities.globalQueue.postRunnable(() -> {
            TLRPC.TL_messages_editChatPhoto req = new TLRPC.TL_messages_editChatPhoto();
            req.peer = peer;
            if (file != null) {
                if (!sendFileParts(file, null)) {
                    return;
                }
                req.file = file;
            }
            getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (response instanceof TLRPC.Chat) {
                    putChat((TLRPC.Chat) response, false);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, 8);
                }
            }));
        });
    }

    /**
     * Whether the group (by its input channel, else by the chat) is among the account's saved
     * groups or channels, the lists the groups page loads.
     */
    public boolean isGroupSaved(TLRPC.InputChannel peer, TLRPC.Chat chat) {
        int id = peer != null ? (peer.channel_id != 0 ? peer.channel_id : peer.chat_id) : chat != null ? chat.id : 0;
        for (TLRPC.Chat saved : groupDialogs) {
            if (saved.id == id) {
                return true;
            }
        }
        for (TLRPC.Chat saved : channelDialogs) {
            if (saved.id == id) {
                return true;
            }
        }
        return false;
    }

    /** Renames the group; once the server has it, the chat is updated and updateInterfaces posted with the name bit (16). */
    public void changeChatTitle(int chatId, String title) {
        TLRPC.TL_messages_editChatTitle req = new TLRPC.TL_messages_editChatTitle();
        req.peer = getInputChannel(chatId);
        req.title = title;
        sendChatChange(req, 16);
    }

    /** Turns the authors' signatures under the channel's posts on or off. */
    public void toggleChannelSignatures(int chatId, boolean enabled) {
        TLRPC.TL_channels_toggleSignatures req = new TLRPC.TL_channels_toggleSignatures();
        req.peer = getInputChannel(chatId);
        req.enabled = enabled;
        sendChatChange(req, 0x2000);
    }

    private void sendChatChange(TLObject req, int mask) {
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.Chat) {
                putChat((TLRPC.Chat) response, false);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, mask);
            }
        }));
    }

    /**
     * Sets the group's description; once the server has it, the screen's full info and the kept
     * one take it and chatInfoDidLoad brings the full info.
     */
    public void updateChatAbout(int chatId, String about, TLRPC.ChatFull info) {
        TLRPC.TL_messages_editChatAbout req = new TLRPC.TL_messages_editChatAbout();
        req.peer = getInputChannel(chatId);
        req.about = about;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.ChatFull) {
                TLRPC.ChatFull full = (TLRPC.ChatFull) response;
                if (info != null) {
                    info.about = full.about;
                }
                fullChats.put(chatId, full);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.chatInfoDidLoad, full, 0, false, false);
            }
        }));
    }

    /**
     * Uploads the picture the file names (its path, as the photo picker saved it) in parts; the
     * callback runs on the UI thread with the file once the server has the last part.
     */
    public void uploadPhotoFile(TLRPC.InputFile file, org.normebex.ui.components.ResultCallback callback) {
        Utilities.globalQueue.postRunnable(() -> sendFileParts(file, (response, error) -> {
            if (error == null && callback != null) {
                AndroidUtilities.runOnUIThread(() -> callback.onResult(file));
            }
        }));
    }

    /**
     * Sends the file's parts to the server; onLastPart gets the reply to the last one. False when
     * the file can't be read.
     */
    private boolean sendFileParts(TLRPC.InputFile file, org.normebex.tgnet.RequestDelegate onLastPart) {
        byte[] bytes;
        try {
            bytes = java.nio.file.Files.readAllBytes(new java.io.File(file.name).toPath());
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
        int partSize = 512 * 1024;
        file.parts = Math.max(1, (bytes.length + partSize - 1) / partSize);
        for (int part = 0; part < file.parts; part++) {
            TLRPC.TL_upload_saveFilePart save = new TLRPC.TL_upload_saveFilePart();
            save.file_id = file.id;
            save.file_part = part;
            save.bytes = java.util.Arrays.copyOfRange(bytes, part * partSize, Math.min(bytes.length, (part + 1) * partSize));
            getConnectionsManager().sendRequest(save, part == file.parts - 1 ? onLastPart : null);
        }
        return true;
    }

    /** Asks for the fraud warning of paying the peer (type 2: transfer to a user, 3: red packet to a chat); the callback gets the alert. */
    public void requestFraudAlert(int type, TLObject peer, ResultCallback callback) {
        TLRPC2.GetFraudAlertRequest req = new TLRPC2.GetFraudAlertRequest();
        req.type = type;
        req.peer = peer;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC2.FraudAlert) {
                AndroidUtilities.runOnUIThread(() -> callback.onResult(response));
            }
        });
    }

    /** Closes the fraud warning id (of the chat, or null for a user's); the callback gets the closed alert. */
    public void closeFraudAlert(int id, TLRPC.Chat chat, ResultCallback callback) {
        TLRPC2.CloseFraudAlertRequest req = new TLRPC2.CloseFraudAlertRequest();
        req.id = id;
        req.channel = chat != null ? getInputChannel(chat) : null;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC2.FraudAlert) {
                AndroidUtilities.runOnUIThread(() -> callback.onResult(response));
            }
        });
    }

    /**
     * Whether the notify settings of the peer's dialog (a group's by its channel or chat id, else
     * the user's) are held, as the dialog list brought them; the callback, when given, gets them.
     */
    public boolean loadPeerSettings(TLRPC.InputPeer peer, ResultCallback callback) {
        if (peer == null) {
            return false;
        }
        int chatId = peer.channel_id != 0 ? peer.channel_id : peer.chat_id;
        TLRPC.Dialog2 dialog = dialogs_dict.get(chatId != 0 ? -(long) chatId : (long) peer.user_id);
        if (dialog == null || dialog.notify_settings == null) {
            return false;
        }
        if (callback != null) {
            callback.onResult(dialog.notify_settings);
        }
        return true;
    }

    /** Asks for the group's statistics as a member sees them; channelExpansionLoaded brings them (a TLRPC2.TLRPCChatFull). */
    public void loadChannelExpansion(int chatId) {
        TLRPC2.GetGroupDataRequest req = new TLRPC2.GetGroupDataRequest();
        req.chat_id = chatId;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC2.TLRPCChatFull) {
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.channelExpansionLoaded, response));
            }
        });
    }

    /** Asks whether the user may give the group a place; the callback gets the server's answer (a LoginSuccessResponse when he may, else the error), on the UI thread. */
    public void checkGeoGroupLimit(TLRPC.InputChannel peer, ResultCallback callback) {
        TLRPC2.CheckGeoGroupLimitRequest req = new TLRPC2.CheckGeoGroupLimitRequest();
        req.peer = peer;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> callback.onResult(response != null ? response : error)));
    }

    /** Whether the server offers the account the places of groups (its nearby feature). */
    public boolean isGeoEnabled() {
        return new AccountAccessor(currentAccount).getPreferences().getBoolean("enableNearby", false);
    }

    /**
     * Sets the nickname the user goes by in the group. Unless it is saved already (an anonymous
     * group's, which its screen had the server take), the server is asked first; a refused one
     * shows a toast. Then the held full info and member take it and groupNickNameChanged brings it.
     */
    public void setGroupNickName(int chatId, int userId, String nickName, boolean saved, BaseFragment fragment) {
        if (saved) {
            applyGroupNickName(chatId, userId, nickName);
            return;
        }
        TLRPC2.EditGroupNickNameRequest req = new TLRPC2.EditGroupNickNameRequest();
        req.channel = getInputChannel(chatId);
        req.nickName = nickName;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.LoginSuccessResponse) {
                applyGroupNickName(chatId, userId, nickName);
            } else {
                AndroidUtilities.showToast(LocaleController.getString("GroupNickNameNotAvailable", x260ky.m720gs.a2m0t.wz00h.R.string.GroupNickNameNotAvailable));
            }
        }));
    }

    private void applyGroupNickName(int chatId, int userId, String nickName) {
        TLRPC.ChatFull full = fullChats.get(chatId);
        if (full instanceof TLRPC.TL_channelFull) {
            ((TLRPC.TL_channelFull) full).nick_name = nickName;
        }
        if (full != null && full.participants != null) {
            for (TLRPC.ChatParticipant participant : full.participants.participants) {
                if (participant.user_id == userId) {
                    participant.nickname = nickName.isEmpty() ? null : nickName;
                }
            }
        }
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.groupNickNameChanged, nickName);
    }

    /** Uploads the picture the file names (its path), in parts; the callback gets the file once the server has them all. */
    public void uploadChatAvatar(TLRPC.InputFile file, ResultCallback callback) {
        Utilities.globalQueue.postRunnable(() -> sendFileParts(file, (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> callback.onResult(file));
            }
        }));
    }

    // ---- group management settings ----

    /** Sends a setting kept on the group's full info; the full info the server answers is kept and chatInfoDidLoad brings it. */
    private void sendFullChatSetting(TLObject req, Runnable onDone) {
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.ChatFull) {
                TLRPC.ChatFull full = (TLRPC.ChatFull) response;
                fullChats.put(full.id, full);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.chatInfoDidLoad, full, 0, false, false, 1);
                if (onDone != null) {
                    onDone.run();
                }
            }
        }));
    }

    /** Lets the group's admins mention all members at once, or not; canAdminAtAllChanged says what the server kept. */
    public void toggleAdminAtAll(int chatId, boolean enabled) {
        TLRPC2.ToggleAdminAtAllRequest req = new TLRPC2.ToggleAdminAtAllRequest();
        req.channel = getInputChannel(chatId);
        req.enabled = enabled;
        sendFullChatSetting(req, () -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.canAdminAtAllChanged,
                fullChats.get(chatId) != null && fullChats.get(chatId).can_admin_atall));
    }

    /** Sets how many seconds a member waits between two messages (0 turns slow mode off). */
    public void setSlowMode(int chatId, int seconds) {
        TLRPC2.SetSlowModeRequest req = new TLRPC2.SetSlowModeRequest();
        req.channel = getInputChannel(chatId);
        req.seconds = seconds;
        sendFullChatSetting(req, null);
    }

    /** Sets what members may not do unless an exception says otherwise. */
    public void setChatDefaultBannedRights(int chatId, TLRPC.ChatBannedRights rights) {
        TLRPC2.SetDefaultBannedRightsRequest req = new TLRPC2.SetDefaultBannedRightsRequest();
        req.channel = getInputChannel(chatId);
        req.banned_rights = rights;
        sendFullChatSetting(req, null);
    }

    /** Sets the reactions the group's messages take; reactionsChanged brings the chat id. */
    public void setChatReactions(int chatId, TLRPC.ChatReactions reactions) {
        TLRPC2.SetChatReactionsRequest req = new TLRPC2.SetChatReactionsRequest();
        req.channel = getInputChannel(chatId);
        req.reactions = reactions;
        sendFullChatSetting(req, () -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.reactionsChanged, chatId));
    }

    /** Lets members invite others, or not. */
    public void setChatDemocracy(int chatId, boolean enabled) {
        TLRPC2.ToggleDemocracyRequest req = new TLRPC2.ToggleDemocracyRequest();
        req.channel = getInputChannel(chatId);
        req.enabled = enabled;
        sendChatChange(req, 0x2000);
    }

    /** Sets the group's public name (empty: a private group); the error, if any, goes to the callback, else null once the chat is updated. */
    public void updateChannelUserName(int chatId, String username, ResultCallback callback) {
        TLRPC2.UpdateChannelUsernameRequest req = new TLRPC2.UpdateChannelUsernameRequest();
        req.channel = getInputChannel(chatId);
        req.username = username;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.Updates) {
                processUpdates((TLRPC.Updates) response, false);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, 0x2000);
            }
            if (callback != null) {
                callback.onResult(error);
            }
        }));
    }

    /** Restricts a member as the rights say (none: lifts the member's restrictions); the changed chat comes back. */
    public void setUserBannedRights(int chatId, TLRPC.User user, TLRPC.ChatBannedRights rights, boolean isChannel, BaseFragment fragment) {
        TLRPC.TL_channels_editBanned req = new TLRPC.TL_channels_editBanned();
        req.chat_id = chatId;
        req.participant = getInputUser(user);
        req.banned_rights = rights;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.Updates) {
                processUpdates((TLRPC.Updates) response, false);
                loadFullChat(chatId, 0, true);
            } else if (error != null && fragment != null) {
                org.normebex.ui.components.AlertsCreator.processError(currentAccount, error, fragment, req);
            }
        }));
    }

    /**
     * Brings the group's kept full info with chatInfoDidLoad (byChannelUsers marks it as the
     * members screens' own), then releases the semaphore of a caller waiting for it; returns it.
     */
    public TLRPC.ChatFull loadChatInfo(int chatId, java.util.concurrent.Semaphore semaphore, boolean force, boolean byChannelUsers) {
        TLRPC.ChatFull full = fullChats.get(chatId);
        if (full != null) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.chatInfoDidLoad, full, 0, false, false, byChannelUsers ? 1 : 0);
        } else if (force) {
            loadFullChat(chatId, 0, true);
        }
        if (semaphore != null) {
            semaphore.release();
        }
        return full;
    }

    /** Whether the wallet's pay password has an email bound: the wallet info names one, or one was bound since. */
    public boolean getEmailBindEnabled() {
        return UserConfig.getInstance(currentAccount).emailBound
                || !android.text.TextUtils.isEmpty(org.normebex.ui.wallet.model.WalletState.getWalletInfo().getEmail_state());
    }

    /**
     * needDeleteDialog (dialog id, false, the chat's full info or null, revoke), posted by a group's
     * profile, the group lists and the chat list's actions: a chat the current user is still in is
     * left, unless its creator disbands it (revoke); the dialog then goes from the list.
     */
    private final NotificationCenter.NotificationCenterDelegate deleteDialogObserver = (id, account, args) -> {
        long dialogId = (Long) args[0];
        boolean revoke = args.length > 3 && Boolean.TRUE.equals(args[3]);
        TLRPC.Chat chat = dialogId < 0 ? getChat((int) -dialogId) : null;
        if (chat != null && !ChatObject.isNotInChat(chat) && !(revoke && chat.creator)) {
            deleteUserFromChat((int) -dialogId, UserConfig.getInstance(account).getCurrentUser(),
                    args.length > 2 ? (TLRPC.ChatFull) args[2] : null);
        }
        deleteDialog(dialogId, 0, revoke);
    };

    /** Whether the mini programs' pull-down panel offers its search (on unless a setting turns it off). */
    public boolean miniProgramSearchEnabled = true;

    /** A message changed in place (a red packet taken or expired): the screens that show it reload. */
    public void updateMessage(TLRPC.Message message) {
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.RED_PACKET_UPDATED, message);
    }

    /** Asks for the user's member record in the chat; the delegate gets the reply or the error. */
    public void loadChatForUser(TLRPC.Chat chat, TLRPC.User user, org.normebex.tgnet.RequestDelegate delegate) {
        if (chat == null || user == null) {
            return;
        }
        TLRPC.TL_channels_getParticipant req = new TLRPC.TL_channels_getParticipant();
        req.channel = getInputChannel(chat.id);
        req.user_id = getInputUser(user);
        getConnectionsManager().sendRequest(req, delegate);
    }

    /** A full profile is loaded on demand and not followed afterwards: a closing profile has nothing to stop. */
    public void removeLoadingUser(int userId) {
    }

    /** Statuses come with the users themselves: there is no subscription to end. */
    public void unsubscribeUserStatus(int userId) {
    }

    // ---- a dialog's top message asked again (DialogMessagesCallback answers) ----

    /** The lower ids of the dialogs whose top message is being asked for. */
    public final HashSet<Integer> pendingTaskIds = new HashSet<>();

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    /** The account's message store is this controller (as AccountAccessor.getMessagesStorage gives it). */
    public MessagesController getMessagesStorage() {
        return this;
    }

    /** The top message the server gave is a service message: asks for the one before it, in the same task. */
    public void handleServiceMessage(TLRPC.Dialog2 dialog, TLRPC.InputChannel peer, long taskId, int maxId) {
        pendingTaskIds.add((int) dialog.id);
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = peer instanceof TLRPC.InputPeer ? (TLRPC.InputPeer) peer : getInputPeer((int) dialog.id);
        req.max_id = maxId;
        req.limit = 1;
        getConnectionsManager().sendRequest(req, new DialogMessagesCallback(this, dialog, peer, taskId, 0, (int) dialog.id));
    }

    /** Takes in dialogs with their users, chats and top messages; onDone (may be null) runs after. */
    public void processDialogsResponse(TLRPC.MessagesBase res, Runnable onDone) {
        putUsers(res.users, false);
        putChats(res.chats, false);
        for (TLRPC.Message message : res.messages) {
            dialogMessage.put(message.dialog_id, new MessageObject(currentAccount, message, false));
        }
        for (TLRPC.Dialog dialog : res.dialogs) {
            applyDialog((TLRPC.Dialog2) dialog);
        }
        postDialogsChanged();
        if (onDone != null) {
            onDone.run();
        }
    }

    /** Sorts the dialog's folder again and tells the chat list. */
    public void refreshDialog(long dialogId) {
        TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
        if (dialog != null) {
            sortDialogs(dialog.folder_id);
            postDialogsChanged();
        }
    }

    /** Asks for the dialog's last count messages and takes the newest as its top message. */
    public void reloadDialog(long dialogId, int count) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = getInputPeer((int) dialogId);
        req.limit = count;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            TLRPC.Dialog2 dialog = dialogs_dict.get(dialogId);
            if (dialog == null || !(response instanceof TLRPC.MessagesResponse) || ((TLRPC.MessagesResponse) response).messages.isEmpty()) {
                return;
            }
            TLRPC.MessagesResponse res = (TLRPC.MessagesResponse) response;
            putUsers(res.users, false);
            putChats(res.chats, false);
            for (TLRPC.Message message : res.messages) {
                message.dialog_id = dialogId;
            }
            TLRPC.Message top = res.messages.get(0);
            dialog.top_message = top.id;
            dialog.last_message_date = top.date;
            dialogMessage.put(dialogId, new MessageObject(currentAccount, top, false));
            putMessages(res.messages, true, true, false, getUserConfig().getClientUserId(), true);
            refreshDialog(dialogId);
        });
    }

    /** Files messages under their dialogs, each once; the dialogs themselves are left as they are. */
    public void putMessages(ArrayList<TLRPC.Message> messages, boolean withTransaction, boolean useQueue, boolean doNotUpdateDialogDate, int clientUserId, boolean scheduled) {
        for (TLRPC.Message message : messages) {
            ArrayList<TLRPC.Message> list = messagesByDialog.get(message.dialog_id);
            if (list == null) {
                list = new ArrayList<>();
                messagesByDialog.put(message.dialog_id, list);
            }
            boolean known = false;
            for (TLRPC.Message m : list) {
                known |= m.id == message.id;
            }
            if (!known) {
                list.add(message);
            }
        }
    }

    /** Drops the messages filed under the id. */
    public void deleteMessages(long dialogId) {
        messagesByDialog.remove(dialogId);
    }
}
