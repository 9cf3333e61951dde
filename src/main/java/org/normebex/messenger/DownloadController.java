package org.normebex.messenger;

import android.content.SharedPreferences;

/**
 * What the account downloads by itself on a mobile network, on Wi-Fi and when roaming: for each
 * kind of chat, which kinds of media, and up to what size each kind. The presets are kept in the
 * account's main settings.
 */
public class DownloadController {

    public static final int AUTODOWNLOAD_TYPE_PHOTO = 1;
    public static final int AUTODOWNLOAD_TYPE_VIDEO = 4;
    public static final int AUTODOWNLOAD_TYPE_DOCUMENT = 8;

    /**
     * mask[0..3]: the media types (the AUTODOWNLOAD_TYPE bits) downloaded in chats with contacts,
     * other private chats, groups and channels; sizes[0..2]: the largest photo, video and document
     * downloaded, in bytes.
     */
    public static class Preset {
        public int[] mask = new int[4];
        public int[] sizes = new int[3];

        public Preset(int[] mask, int[] sizes) {
            System.arraycopy(mask, 0, this.mask, 0, 4);
            System.arraycopy(sizes, 0, this.sizes, 0, 3);
        }

        /** Reads the form toString writes, "m0_m1_m2_m3_s0_s1_s2"; a malformed one keeps the defaults given. */
        public Preset(String value, Preset defaults) {
            this(defaults.mask, defaults.sizes);
            if (value == null) {
                return;
            }
            String[] parts = value.split("_");
            if (parts.length < 7) {
                return;
            }
            try {
                for (int a = 0; a < 4; a++) {
                    mask[a] = Integer.parseInt(parts[a]);
                }
                for (int a = 0; a < 3; a++) {
                    sizes[a] = Integer.parseInt(parts[4 + a]);
                }
            } catch (NumberFormatException e) {
                System.arraycopy(defaults.mask, 0, mask, 0, 4);
                System.arraycopy(defaults.sizes, 0, sizes, 0, 3);
            }
        }

        @Override
        public String toString() {
            return mask[0] + "_" + mask[1] + "_" + mask[2] + "_" + mask[3] + "_" + sizes[0] + "_" + sizes[1] + "_" + sizes[2];
        }
    }

    private static final DownloadController[] Instance = new DownloadController[UserConfig.MAX_ACCOUNT_COUNT];

    private static final Preset MOBILE_DEFAULT = new Preset(new int[]{1, 1, 1, 1}, new int[]{1024 * 1024, 10 * 1024 * 1024, 1024 * 1024});
    private static final Preset WIFI_DEFAULT = new Preset(new int[]{13, 13, 13, 13}, new int[]{1024 * 1024, 15 * 1024 * 1024, 3 * 1024 * 1024});
    private static final Preset ROAMING_DEFAULT = new Preset(new int[]{0, 0, 0, 0}, new int[]{1024 * 1024, 1024 * 1024, 1024 * 1024});

    private final int currentAccount;
    public Preset mobilePreset;
    public Preset wifiPreset;
    public Preset roamingPreset;

    public static DownloadController getInstance(int num) {
        DownloadController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (DownloadController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new DownloadController(num);
                }
            }
        }
        return localInstance;
    }

    public DownloadController(int num) {
        currentAccount = num;
        updatePresets();
    }

    /** The index of a type bit in Preset.sizes: photo 0, video 1, document 2. */
    public static int typeToIndex(int type) {
        if (type == AUTODOWNLOAD_TYPE_VIDEO) {
            return 1;
        } else if (type == AUTODOWNLOAD_TYPE_DOCUMENT) {
            return 2;
        }
        return 0;
    }

    /** Reads the presets again from the account's main settings, where the settings screens keep them. */
    public void updatePresets() {
        SharedPreferences preferences = AccountController.getInstance(currentAccount).getMainSettings();
        mobilePreset = new Preset(preferences.getString("mobilePreset", null), MOBILE_DEFAULT);
        wifiPreset = new Preset(preferences.getString("wifiPreset", null), WIFI_DEFAULT);
        roamingPreset = new Preset(preferences.getString("roamingPreset", null), ROAMING_DEFAULT);
    }

    public Preset getCurrentMobilePreset() {
        return mobilePreset;
    }

    public Preset getCurrentWifiPreset() {
        return wifiPreset;
    }

    public Preset getCurrentRoamingPreset() {
        return roamingPreset;
    }

    private final java.util.HashSet<String> downloadingFiles = new java.util.HashSet<>();
    private final java.util.HashSet<Integer> selectedMessageIds = new java.util.HashSet<>();

    /** Whether a file of the name (as FileLoader names it) is being fetched. */
    public boolean isDownloadingFile(String fileName) {
        return downloadingFiles.contains(fileName);
    }

    /** Starts fetching the document's file. */
    public void startDownloadFile(org.normebex.tgnet.TLRPC.Document document, boolean force, int cacheType) {
        if (document != null) {
            downloadingFiles.add(FileLoader.getDocumentFileName(document));
            FileLoader.getInstance(currentAccount).loadFile(document, false, cacheType);
        }
    }

    public void cancelDownloadFile(org.normebex.tgnet.TLRPC.Document document) {
        if (document != null) {
            downloadingFiles.remove(FileLoader.getDocumentFileName(document));
        }
    }

    /** A screen chose the message (to send or forward it) or let it go. */
    public void onAddToSelection(org.normebex.tgnet.TLRPC.Message message) {
        selectedMessageIds.add(message.id);
    }

    public void onRemoveFromSelection(org.normebex.tgnet.TLRPC.Message message) {
        selectedMessageIds.remove(message.id);
    }
}
