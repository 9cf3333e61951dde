package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

/** The signed-in user's own profile (name and bio) and the chat wallpapers on offer. */
class ProfileService {

    static final int ABOUT_MAX_LENGTH = 70;

    private final MessengerServer server;
    /** The wallpapers the server offers: plain colours, by id. */
    private final java.util.LinkedHashMap<Integer, Integer> wallpaperColors = new java.util.LinkedHashMap<>();

    ProfileService(MessengerServer server) {
        this.server = server;
        int[] colors = {0xdbe9f4, 0xe6f4d7, 0xf8e7d2, 0xece0f5, 0x2b3a4a};
        for (int i = 0; i < colors.length; i++) {
            wallpaperColors.put(i + 1, colors[i]);
        }
    }

    void register() {
        server.on(TLRPC.UpdateProfileRequest.class, (s, r) -> updateProfile(s.requireUser(), (TLRPC.UpdateProfileRequest) r));
        server.on(TLRPC.TL_account_getWallpapers.class, (s, r) -> wallpapers(s.requireUser()));
        // No account keeps a profile photo here, so removing it leaves the user as it is.
        server.on(TLRPC.DeletePhotoRequest.class, (s, r) -> Converters.user(s.requireUser(), s.requireUser()));
    }

    /** Keeps the new name and bio (a null bio leaves it as it was) and answers with the user as its owner sees it. */
    private TLObject updateProfile(ServerState.Account me, TLRPC.UpdateProfileRequest req) {
        String first = req.first_name == null ? "" : req.first_name.trim();
        String last = req.last_name == null ? "" : req.last_name.trim();
        if (first.isEmpty() && last.isEmpty()) {
            throw new MessengerServer.Failure(400, "FIRSTNAME_LASTNAME_EMPTY");
        }
        if (req.about != null && req.about.length() > ABOUT_MAX_LENGTH) {
            throw new MessengerServer.Failure(400, "ABOUT_TOO_LONG");
        }
        me.firstName = first;
        me.lastName = last;
        if (req.about != null) {
            me.about = req.about;
        }
        return Converters.user(me, me);
    }

    private TLObject wallpapers(ServerState.Account me) {
        TLRPC.TL_account_wallPapers result = new TLRPC.TL_account_wallPapers();
        for (java.util.Map.Entry<Integer, Integer> entry : wallpaperColors.entrySet()) {
            TLRPC.TL_wallPaperSolid wallpaper = new TLRPC.TL_wallPaperSolid();
            wallpaper.id = entry.getKey();
            wallpaper.bg_color = entry.getValue();
            result.objects.add(wallpaper);
        }
        return result;
    }
}
