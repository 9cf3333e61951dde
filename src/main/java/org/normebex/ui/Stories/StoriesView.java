package org.normebex.ui.Stories;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The strip of stories above the chat list, one child per user with stories to watch. While it
 * holds none, the screens above it show their plain title.
 */
public class StoriesView extends FrameLayout {

    private final int currentAccount;

    public StoriesView(Context context, int currentAccount) {
        super(context);
        this.currentAccount = currentAccount;
    }

    public boolean hasStories() {
        return getChildCount() > 0;
    }
}
