package org.normebex.messenger.query;

import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC;

/** An account's shared media types, as AccountAccessor hands it out. */
public class SharedMediaType {

    /** The kinds of shared media of a chat; each indexes the per-kind arrays (COUNT long). */
    public static final int PHOTO = 0;
    public static final int VIDEO = 1;
    public static final int DOCUMENT = 2;
    public static final int MUSIC = 3;
    public static final int LINK = 4;
    /** Voice messages. */
    public static final int AUDIO = 5;
    public static final int GIFS = 6;
    /** Photos and videos together. */
    public static final int MEDIA = 7;
    public static final int COUNT = 8;
    /** Every kind at once. */
    public static final int ALL = -1;

    // The names other callers use for the same kinds.
    public static final int TYPES_COUNT = COUNT;
    public static final int PHOTO_VIDEO = MEDIA;
    public static final int FILES = DOCUMENT;
    public static final int DOCUMENTS = DOCUMENT;
    public static final int LINKS = LINK;
    public static final int VOICE = AUDIO;
    public static final int MEDIA_MUSIC = MUSIC;
    public static final int TYPE_PHOTO = PHOTO;
    public static final int TYPE_VIDEO = VIDEO;
    public static final int TYPE_LINKS = LINK;
    public static final int TYPE_DEFAULT = MEDIA;

    private static final SharedMediaType[] Instance = new SharedMediaType[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static SharedMediaType getInstance(int num) {
        SharedMediaType localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (SharedMediaType.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new SharedMediaType(num);
                }
            }
        }
        return localInstance;
    }

    public SharedMediaType(int num) {
        currentAccount = num;
    }

    /** The kind a message's media belongs to, or -1 when it is none of them. */
    public static int getMediaType(TLRPC.Message message) {
        if (message == null) {
            return -1;
        }
        if (message.media instanceof TLRPC.TL_messageMediaPhoto) {
            return PHOTO;
        }
        if (message.media instanceof TLRPC.TL_messageMediaDocument) {
            TLRPC.Document document = ((TLRPC.TL_messageMediaDocument) message.media).document;
            String mime = document == null || document.mime_type == null ? "" : document.mime_type;
            if (mime.equals("image/gif")) {
                return GIFS;
            }
            if (mime.startsWith("video/")) {
                return VIDEO;
            }
            if (mime.equals("audio/ogg")) {
                return AUDIO;
            }
            if (mime.startsWith("audio/")) {
                return MUSIC;
            }
            return DOCUMENT;
        }
        if (message.message != null && (message.message.contains("http://") || message.message.contains("https://"))) {
            return LINK;
        }
        return -1;
    }

    private static boolean isOfType(TLRPC.Message message, int type) {
        int kind = getMediaType(message);
        if (type == MEDIA) {
            return kind == PHOTO || kind == VIDEO;
        }
        if (type == ALL) {
            return kind != -1;
        }
        return kind == type;
    }

    /**
     * Reads a page of the dialog's history older than maxId (0: the newest) and keeps the
     * messages of the type; mediaDidLoad then carries the dialog id, how many were found, the
     * messages, the classGuid, the type and whether the history's end was reached.
     */
    public void loadMedia(long dialogId, int count, int maxId, int type, boolean fromCache, int classGuid) {
        org.normebex.messenger.MessagesController controller = org.normebex.messenger.MessagesController.getInstance(currentAccount);
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = controller.getInputPeer((int) dialogId);
        req.max_id = maxId == Integer.MAX_VALUE ? 0 : maxId;
        req.limit = count;
        org.normebex.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> org.normebex.messenger.AndroidUtilities.runOnUIThread(() -> {
            java.util.ArrayList<org.normebex.messenger.MessageObject> objects = new java.util.ArrayList<>();
            boolean endReached = true;
            if (response instanceof TLRPC.MessagesResponse) {
                TLRPC.MessagesResponse res = (TLRPC.MessagesResponse) response;
                for (TLRPC.User user : res.users) {
                    controller.putUser(user, false);
                }
                for (TLRPC.Message message : res.messages) {
                    if (isOfType(message, type)) {
                        objects.add(new org.normebex.messenger.MessageObject(currentAccount, message, false));
                    }
                }
                endReached = res.messages.size() < count;
            }
            org.normebex.messenger.NotificationCenter.getInstance(currentAccount).postNotificationName(org.normebex.messenger.NotificationCenter.mediaDidLoad,
                    dialogId, objects.size(), objects, classGuid, type, endReached);
        }));
    }

    /**
     * Counts the dialog's messages of the type over its history (the newest 1000);
     * NOTIFY_MEDIA_COUNT_LOADED then carries the dialog id, the count, whether it came from the
     * cache and the type.
     */
    public void getMediaCount(long dialogId, int type, int classGuid, boolean fromCache) {
        org.normebex.messenger.MessagesController controller = org.normebex.messenger.MessagesController.getInstance(currentAccount);
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = controller.getInputPeer((int) dialogId);
        req.limit = 1000;
        int reqId = org.normebex.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            int found = 0;
            if (response instanceof TLRPC.MessagesResponse) {
                for (TLRPC.Message message : ((TLRPC.MessagesResponse) response).messages) {
                    if (isOfType(message, type)) {
                        found++;
                    }
                }
            }
            int total = found;
            org.normebex.messenger.AndroidUtilities.runOnUIThread(() -> org.normebex.messenger.NotificationCenter.getInstance(currentAccount)
                    .postNotificationName(org.normebex.messenger.NotificationCenter.NOTIFY_MEDIA_COUNT_LOADED, dialogId, total, fromCache, type));
        });
        org.normebex.tgnet.ConnectionsManager.getInstance(currentAccount).bindRequestToGuid(reqId, classGuid);
    }
}
