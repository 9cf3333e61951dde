package org.normebex.ui.Stories;

import org.normebex.messenger.MessagesController;
import org.normebex.tgnet.TLRPC2;

/**
 * The state of the users' stories for one account, read from the full profiles the account has
 * loaded (a profile's user_full.stories). This build keeps no hidden, muted or still-sending
 * stories: nothing here hides, mutes or posts one.
 */
public class StoryController2 {

    private final int currentAccount;

    public StoryController2(int account) {
        currentAccount = account;
    }

    private TLRPC2.PeerStories getStories(long dialogId) {
        TLRPC2.UserFull full = MessagesController.getInstance(currentAccount).getUserFull((int) dialogId);
        return full == null || full.user_full == null ? null : full.user_full.stories;
    }

    /** Whether the user's stories are left out of the account's stories strip. */
    public boolean isStoryHidden(long dialogId) {
        return false;
    }

    /** Whether the account silenced the user's new stories. */
    public boolean isStoryMuted(long dialogId) {
        return false;
    }

    /** Whether a story of the dialog is still being sent. */
    public boolean isStoryPending(long dialogId) {
        return false;
    }

    /** None when the user has no story, unread when one is newer than the last the account saw. */
    public StoriesInfo.Group.UserStatusState getStoryState(int userId) {
        return stateOf(getStories(userId));
    }

    static StoriesInfo.Group.UserStatusState stateOf(TLRPC2.PeerStories stories) {
        if (stories == null || stories.stories.isEmpty()) {
            return StoriesInfo.Group.UserStatusState.NONE;
        }
        for (TLRPC2.StoryItem story : stories.stories) {
            if (story.id > stories.max_read_id) {
                return StoriesInfo.Group.UserStatusState.UNREAD;
            }
        }
        return StoriesInfo.Group.UserStatusState.READ;
    }
}
