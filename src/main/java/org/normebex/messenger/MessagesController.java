package org.normebex.messenger;

import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

import java.util.ArrayList;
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

    public void setConfirmed(boolean value) {
        confirmed = value;
    }

    /** Forgets everything of the account, as after a logout. */
    public void cleanup() {
        users.clear();
        chats.clear();
        dialogs_dict.clear();
        messagesByDialog.clear();
        confirmed = false;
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
        getConnectionsManager().sendRequest(request, (response, error) -> callback.accept(new Object[]{error != null ? error : response}));
    }
}
