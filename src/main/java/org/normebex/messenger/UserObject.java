package org.normebex.messenger;

import org.normebex.tgnet.TLRPC;

/** What is read off a user. */
public class UserObject {

    /** The user's profile photo, the big or the small one; null without a photo. */
    public static TLRPC.FileLocation getAvatarLocation(TLRPC.User user, boolean big) {
        if (user == null || user.photo == null) {
            return null;
        }
        return big ? user.photo.photo_big : user.photo.photo_small;
    }
}
