package org.normebex.ui.Stories;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.normebex.messenger.ImageReceiver;
import org.normebex.ui.ActionBar.Theme;

/**
 * Draws a user's avatar where a story ring may go. No user has stories to watch in this build
 * (StoriesView stays empty), so the avatar is drawn plain in the cell's rect.
 */
public class StoryController {

    /** A cell's drawing state: the rect its avatar takes. */
    public static class StoryCallback {
        public final RectF avatarRect = new RectF();
        public final boolean isDialogCell;
        public final Theme.ResourcesProvider resourcesProvider;

        public StoryCallback(boolean isDialogCell, Theme.ResourcesProvider resourcesProvider) {
            this.isDialogCell = isDialogCell;
            this.resourcesProvider = resourcesProvider;
        }

        /** Whether a touch on the avatar view opens the user's stories; with none to watch it never does. */
        public boolean checkTouch(android.view.MotionEvent event, android.view.View view) {
            return false;
        }
    }

    /** Draws the avatar of the user into the state's rect. */
    public static void drawAvatar(int userId, Canvas canvas, ImageReceiver imageReceiver, StoryCallback state) {
        RectF rect = state.avatarRect;
        imageReceiver.setImageCoords(rect.left, rect.top, rect.width(), rect.height());
        imageReceiver.draw(canvas);
    }

    /** A cell's state that also opens the stories of a dialog; a screen overrides open with its way to show them. */
    public static class StoryOpener extends StoryCallback {

        public StoryOpener(boolean isDialogCell, Theme.ResourcesProvider resourcesProvider) {
            super(isDialogCell, resourcesProvider);
        }

        /** Opens the dialog's stories; onDone runs once they are shown (here: nothing to show). */
        public void open(long dialogId, Runnable onDone) {
            if (onDone != null) {
                onDone.run();
            }
        }
    }

    /** The title of the quote a reply to a story shows above the message. */
    public static CharSequence getReplyTitle() {
        return org.normebex.messenger.LocaleController.getString("Story", x260ky.m720gs.a2m0t.wz00h.R.string.Story);
    }
}
