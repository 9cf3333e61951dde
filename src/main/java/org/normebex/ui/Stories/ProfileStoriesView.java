package org.normebex.ui.Stories;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.Theme;

/**
 * The ring a profile draws around the user's avatar while the user has stories: in the accent
 * colour while one is unseen, grey once all are seen. A tap on the avatar inside the ring opens
 * them (onStoriesTapped); the ring goes when the stories do (onStoriesCleared).
 */
public class ProfileStoriesView extends View implements StoriesController.StoryProvider {

    private final View container;
    private final View avatarView;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StoriesInfo.Group.UserStatusState state = StoriesInfo.Group.UserStatusState.NONE;

    public ProfileStoriesView(Context context, int account, long dialogId, View container, View avatarView, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.container = container;
        this.avatarView = avatarView;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    /** The header moved (opened out from this centre): the ring, drawn where the avatar is, is redrawn. */
    public void setExpandCoords(float x, boolean animated, float y) {
        invalidate();
    }

    /** The header opened out by progress (0 to 1): the ring is redrawn around the avatar. */
    public void setExpandProgress(float progress) {
        invalidate();
    }

    /** The collapsed bar laid out again: the ring is redrawn around the avatar. */
    public void updatePosition(float left, float right, float y, boolean animated) {
        invalidate();
    }

    public void setStoryState(StoriesInfo.Group.UserStatusState state) {
        this.state = state == null ? StoriesInfo.Group.UserStatusState.NONE : state;
        invalidate();
    }

    /** The user's stories as the full profile gives them; none left clears the ring. */
    public void setStories(TLRPC2.PeerStories stories) {
        StoriesInfo.Group.UserStatusState newState = StoryController2.stateOf(stories);
        boolean cleared = state != StoriesInfo.Group.UserStatusState.NONE && newState == StoriesInfo.Group.UserStatusState.NONE;
        setStoryState(newState);
        if (cleared) {
            onStoriesCleared();
        }
    }

    private boolean avatarRect(float[] out) {
        if (avatarView == null || container == null || container.getVisibility() != VISIBLE || avatarView.getWidth() == 0) {
            return false;
        }
        int[] self = new int[2];
        int[] avatar = new int[2];
        getLocationInWindow(self);
        avatarView.getLocationInWindow(avatar);
        out[0] = avatar[0] - self[0] + avatarView.getWidth() / 2f;
        out[1] = avatar[1] - self[1] + avatarView.getHeight() / 2f;
        out[2] = Math.min(avatarView.getWidth(), avatarView.getHeight()) / 2f;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == StoriesInfo.Group.UserStatusState.NONE) {
            return;
        }
        float[] rect = new float[3];
        if (!avatarRect(rect)) {
            return;
        }
        ringPaint.setColor(Theme.getColor(state == StoriesInfo.Group.UserStatusState.UNREAD ? "mainColor" : "windowBackgroundWhiteGrayText"));
        canvas.drawCircle(rect[0], rect[1], rect[2] + AndroidUtilities.dp(3), ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == StoriesInfo.Group.UserStatusState.NONE) {
            return false;
        }
        float[] rect = new float[3];
        if (!avatarRect(rect)) {
            return false;
        }
        float dx = event.getX() - rect[0];
        float dy = event.getY() - rect[1];
        if (dx * dx + dy * dy > rect[2] * rect[2]) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onStoriesTapped(this);
        }
        return true;
    }

    /** The stories were tapped: the profile opens them from this view. */
    protected void onStoriesTapped(StoriesController.StoryProvider provider) {
    }

    /** The user's last story went away. */
    protected void onStoriesCleared() {
    }
}
