package org.normebex.messenger;

/** An account's file loader, as AccountAccessor hands it out. */
public class FileLoader {

    private static final FileLoader[] Instance = new FileLoader[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static FileLoader getInstance(int num) {
        FileLoader localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (FileLoader.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new FileLoader(num);
                }
            }
        }
        return localInstance;
    }

    public FileLoader(int num) {
        currentAccount = num;
    }

    /** Where files of a kind are kept: 4 is the cache; the others are folders of the app's files. */
    public static java.io.File getDirectory(int type) {
        java.io.File dir = type == 4 ? AndroidUtilities.getCacheDir() : new java.io.File(ApplicationLoader.getFilesDirectory(), "media" + type);
        dir.mkdirs();
        return dir;
    }

    /** The size whose longer side is nearest the given one, or null for no sizes. */
    public static org.normebex.tgnet.TLRPC.PhotoSize getClosestPhotoSize(java.util.ArrayList<org.normebex.tgnet.TLRPC.PhotoSize> sizes, int side) {
        org.normebex.tgnet.TLRPC.PhotoSize closest = null;
        if (sizes != null) {
            for (org.normebex.tgnet.TLRPC.PhotoSize size : sizes) {
                if (size == null || size.location == null) {
                    continue;
                }
                int longer = Math.max(size.w, size.h);
                if (closest == null || Math.abs(longer - side) < Math.abs(Math.max(closest.w, closest.h) - side)) {
                    closest = size;
                }
            }
        }
        return closest;
    }

    private final java.util.HashSet<String> loading = new java.util.HashSet<>();

    private static String fileName(org.normebex.tgnet.TLRPC.PhotoSize size) {
        return size.location.volume_id + "_" + size.location.local_id + ".jpg";
    }

    /**
     * Fetches the photo of the size into the cache; FILE_DID_LOAD or FILE_DID_FAIL is posted with
     * its file name. The messenger server keeps no photo files here, so one not already in the
     * cache fails.
     */
    public void loadFile(org.normebex.tgnet.TLRPC.PhotoSize size, String ext, int cacheType) {
        if (size == null || size.location == null) {
            return;
        }
        String name = fileName(size);
        loading.add(name);
        boolean present = new java.io.File(getDirectory(4), name).exists();
        AndroidUtilities.runOnUIThread(() -> {
            if (loading.remove(name)) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(present ? NotificationCenter.FILE_DID_LOAD : NotificationCenter.FILE_DID_FAIL, name);
            }
        });
    }

    /**
     * Fetches the document's file from the server to where its message's file is kept (media 3);
     * once it ends, DownloadController no longer counts it as being fetched, and FILE_DID_LOAD or
     * FILE_DID_FAIL is posted with its key.
     */
    public void loadFile(org.normebex.tgnet.TLRPC.Document document, boolean cacheOnly, int cacheType) {
        if (document == null) {
            return;
        }
        String name = MessageObject.getDocumentKey(document);
        loading.add(name);
        org.normebex.tgnet.TLRPC.TL_upload_getFile req = new org.normebex.tgnet.TLRPC.TL_upload_getFile();
        req.document_id = document.id;
        org.normebex.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            boolean saved = false;
            if (response instanceof org.normebex.tgnet.TLRPC.TL_upload_file) {
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(documentFile(3, document))) {
                    out.write(((org.normebex.tgnet.TLRPC.TL_upload_file) response).bytes);
                    saved = true;
                } catch (java.io.IOException e) {
                    FileLog.e(e);
                }
            }
            boolean loaded = saved;
            AndroidUtilities.runOnUIThread(() -> {
                DownloadController.getInstance(currentAccount).cancelDownloadFile(document);
                if (loading.remove(name)) {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(loaded ? NotificationCenter.FILE_DID_LOAD : NotificationCenter.FILE_DID_FAIL, name);
                }
            });
        });
    }

    /** Stops a load: nothing is posted for it. */
    public void cancelLoadFile(org.normebex.tgnet.TLRPC.PhotoSize size) {
        if (size != null && size.location != null) {
            loading.remove(fileName(size));
        }
    }

    public void cancelLoadFile(org.normebex.tgnet.TLRPC.Document document) {
        if (document != null) {
            loading.remove(MessageObject.getDocumentKey(document));
        }
    }

    /** Where the file of the location is kept in the cache: its volume and local id name it. */
    public static java.io.File getPathToAttach(org.normebex.tgnet.TLRPC.FileLocation location, boolean forceCache) {
        return new java.io.File(AndroidUtilities.getCacheDir(), location.volume_id + "_" + location.local_id + ".jpg");
    }

    /**
     * Where the file of a message's media is: the path it was sent from while that file is there,
     * else the app's folder for its kind (photos in the cache, documents in media 3) named by the
     * photo's id or the document's id and name.
     */
    public static java.io.File getPathToMessage(org.normebex.tgnet.TLRPC.Message message, boolean forceCache) {
        if (message == null) {
            return null;
        }
        if (message.attachPath != null && message.attachPath.length() != 0 && new java.io.File(message.attachPath).exists()) {
            return new java.io.File(message.attachPath);
        }
        if (message.media instanceof org.normebex.tgnet.TLRPC.TL_messageMediaPhoto && ((org.normebex.tgnet.TLRPC.TL_messageMediaPhoto) message.media).photo != null) {
            return new java.io.File(getDirectory(4), "photo_" + ((org.normebex.tgnet.TLRPC.TL_messageMediaPhoto) message.media).photo.id + ".jpg");
        }
        if (message.media != null && message.media.document != null) {
            return documentFile(forceCache ? 4 : 3, message.media.document);
        }
        return null;
    }

    /** A document's file in the folder of the type: in a folder of its id, under its file name. */
    private static java.io.File documentFile(int type, org.normebex.tgnet.TLRPC.Document document) {
        java.io.File dir = new java.io.File(getDirectory(type), String.valueOf(document.id));
        dir.mkdirs();
        String name = new java.io.File(getDocumentFileName(document)).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "doc_" + document.id;
        }
        return new java.io.File(dir, name);
    }

    /** The name a document's file is kept under: the name it was sent under, else one from its id. */
    public static String getDocumentFileName(org.normebex.tgnet.TLRPC.Document document) {
        if (document == null) {
            return "";
        }
        for (org.normebex.tgnet.TLRPC.DocumentAttribute attribute : document.attributes) {
            if (attribute instanceof org.normebex.tgnet.TLRPC.TL_documentAttributeFilename) {
                return ((org.normebex.tgnet.TLRPC.TL_documentAttributeFilename) attribute).file_name;
            }
        }
        return "doc_" + document.id;
    }

    public static java.io.File getPathToAttach(org.normebex.tgnet.TLRPC.Message message) {
        return getPathToMessage(message, false);
    }

    /** Deletes the partial downloads (".temp" files) left in the cache. */
    public void cleanup() {
        java.io.File[] files = getDirectory(4).listFiles();
        if (files == null) {
            return;
        }
        for (java.io.File file : files) {
            if (file.isFile() && file.getName().endsWith(".temp")) {
                file.delete();
            }
        }
    }

    /**
     * Fetches the user's profile photo, the big one or the small one, into the cache; as loadFile,
     * FILE_DID_LOAD or FILE_DID_FAIL tells the outcome. A user without a photo fetches nothing.
     */
    public void loadUserProfile(int userId, boolean big, int classGuid) {
        org.normebex.tgnet.TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(userId);
        if (user == null || user.photo == null) {
            return;
        }
        org.normebex.tgnet.TLRPC.PhotoSize size = new org.normebex.tgnet.TLRPC.PhotoSize();
        size.location = big ? user.photo.photo_big : user.photo.photo_small;
        loadFile(size, "jpg", 0);
    }
}
