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

    /** Where the file of the location is kept in the cache: its volume and local id name it. */
    public static java.io.File getPathToAttach(org.normebex.tgnet.TLRPC.FileLocation location, boolean forceCache) {
        return new java.io.File(AndroidUtilities.getCacheDir(), location.volume_id + "_" + location.local_id + ".jpg");
    }
}
