package org.normebex.ui.Stories;

import android.content.Context;
import android.os.Bundle;

import org.normebex.messenger.MessagesController;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.Stories.ui.StoriesFragment;

import java.util.ArrayList;

/** Opens a dialog's stories in the stories screen. */
public class StoriesController {

    /** The view a story opens from and closes back to. */
    public interface StoryProvider {
    }

    private final int currentAccount;

    public StoriesController(int account) {
        currentAccount = account;
    }

    /** Whether the user's full profile, as loaded, holds stories. */
    public boolean hasStories(long dialogId) {
        TLRPC2.UserFull full = MessagesController.getInstance(currentAccount).getUserFull((int) dialogId);
        return full != null && full.user_full != null && full.user_full.stories != null && !full.user_full.stories.stories.isEmpty();
    }

    /** Opens the stories of the dialog as the loaded profile holds them. */
    public void showStory(Context context, long dialogId, StoryProvider provider) {
        TLRPC2.UserFull full = MessagesController.getInstance(currentAccount).getUserFull((int) dialogId);
        open(context, dialogId, full == null || full.user_full == null ? null : full.user_full.stories);
    }

    /** Opens the given stories of a user. */
    public void showStories(Context context, TLRPC2.PeerStories stories, StoryProvider provider) {
        open(context, stories == null ? 0 : stories.user_id, stories);
    }

    private void open(Context context, long dialogId, TLRPC2.PeerStories stories) {
        if (!(context instanceof LaunchActivity)) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("dialog_id", dialogId);
        ArrayList<Object> items = new ArrayList<>();
        if (stories != null) {
            items.addAll(stories.stories);
        }
        ((LaunchActivity) context).presentFragment(new StoriesFragment(args, items));
    }
}
