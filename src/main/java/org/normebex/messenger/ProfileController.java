package org.normebex.messenger;

import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.util.function.Consumer;

/** The signed-in user's own profile: the full profile kept for it, and reloading it from the server. */
public class ProfileController {

    private static final ProfileController[] Instance = new ProfileController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static ProfileController getInstance(int num) {
        ProfileController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ProfileController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ProfileController(num);
                }
            }
        }
        return localInstance;
    }

    public ProfileController(int num) {
        currentAccount = num;
    }

    /** The full profile of the signed-in user as last loaded, or null. */
    public TLRPC2.UserFull getCurrentUserFull() {
        return MessagesController.getInstance(currentAccount).getSelfUserFull();
    }

    /** Loads the signed-in user's full profile again from the server. */
    public void reloadProfile() {
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
        MessagesController.getInstance(currentAccount).loadFullUser(user, 0, true);
    }

    /**
     * Tells, on the UI thread after the caller returns, whether a profile change may also be
     * posted to the moments: only a signed-in account has moments to post to.
     */
    public void loadMomentSyncEnabled(Consumer<Boolean> callback) {
        boolean enabled = UserConfig.getInstance(currentAccount).isClientActivated();
        AndroidUtilities.runOnUIThread(() -> callback.accept(enabled));
    }
}
