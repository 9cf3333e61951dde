/*
 * Shows one moment in a vertical list with a comment input bar under it, and keeps that moment's
 * comments in step with notifications. onFragmentCreate registers six observers and loads the
 * moment named by the "uid" and "mid" arguments. onMomentLoaded then puts the moment into the list
 * the adapter shares. createView builds a container with its own measure and layout for the action
 * bar, the list, the comment bar and the panels anchored to that bar. It also registers a
 * global-layout listener that tracks the keyboard. That listener, the send path and
 * onLayoutUpdated share currentCommentConfig, keyboardHeight, itemHeight and replyOffset to scroll
 * the targeted item just above the bar.
 */
package org.normebex.ui.moment.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import x260ky.m720gs.a2m0t.wz00h.R;

import com.jalvivo.mh.webapp_extensions.fragments.JsonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.normebex.messenger.AudioPlayer;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.ContainerLayout;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.cells.MomentCellView;
import org.normebex.ui.moment.componets.CommentListView;
import org.normebex.ui.moment.componets.CommentInputView;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.messenger.imagewatcher.ImageWatcher;
import org.normebex.ui.moment.messenger.video.VideoOverlay;
import org.normebex.ui.moment.model.CommentAction;
import org.normebex.ui.moment.viewholder.MomentAdapter;

public class MomentDetailFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private final static String TAG = "MomsDetailActivity";

    /**
     * The adapter is given this same list instance. onMomentLoaded therefore changes it in place,
     * clearing it and adding the one loaded moment, instead of replacing it.
     */
    private ArrayList<MomentDM> moments = new ArrayList<>();
    private CommentInputView commentView;
    /**
     * The item, and for replies the text comment, that the input bar is aimed at. Null means no
     * target. Sending, focusing the input and onLayoutUpdated each create a PUBLIC target at
     * position 0 when it is null.
     */
    private CommentAction currentCommentConfig;
    /**
     * Window height minus the visible frame height, with the frame top pinned to the status bar.
     * The keyboard listener compares against it to skip layout passes where nothing changed.
     */
    private int keyboardHeight;
    private int commentViewHeight;
    private int screenHeight;
    /**
     * Height of the targeted list item, recorded by scrollToComment only while that item is on
     * screen.
     */
    private int itemHeight;
    /**
     * Space from the bottom of the reply row down to the bottom of its list item. It is added to
     * the scroll offset for replies, so the reply row rather than the item's bottom lines up with
     * the bar.
     */
    private int replyOffset;
    private MomentAdapter adapter;
    private long momentUid;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ImageWatcher imageWatcher;
    /**
     * Kept in a field so onFragmentDestroy removes the same instance that registerKeyboardListener
     * added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * onFragmentCreate reads "mid" from these arguments as a long and "uid" as an int.
     */
    public MomentDetailFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.COMMENT_ADDED);
        getNotificationCenter().addObserver(this, NotificationCenter.COMMENT_REMOVED);
        getNotificationCenter().addObserver(this, NotificationCenter.CLOSE_DETAIL);
        getNotificationCenter().addObserver(this, NotificationCenter.MOMENT_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.STOP_VIDEO);
        getNotificationCenter().addObserver(this, NotificationCenter.CLOSE_ALL);
        // Paired with removeAdjustResize in onResume; both calls pass this fragment's classGuid.
        AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);
        if (arguments != null) {
            long mid = arguments.getLong("mid");
            int uid = arguments.getInt("uid");

            // Load errors are swallowed. On failure moments stays empty, and onSend then
            // returns early.
            getMomentsController().loadMoment(uid, mid,
                this::onMomentLoaded, MomentDetailFragment::ignoreThrowable);
        }
        // Creation always succeeds, even without arguments. In that case nothing is loaded and
        // moments stays empty.
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // The view is already detached here, so the listener is removed from the window's observer.
        AndroidUtilities.removeKeyboardListener(getParentActivity(), keyboardListener);
        keyboardListener = null;

        super.onFragmentDestroy();

        getNotificationCenter().removeObserver(this, NotificationCenter.COMMENT_ADDED);
        getNotificationCenter().removeObserver(this, NotificationCenter.COMMENT_REMOVED);
        getNotificationCenter().removeObserver(this, NotificationCenter.CLOSE_DETAIL);
        getNotificationCenter().removeObserver(this, NotificationCenter.MOMENT_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.STOP_VIDEO);
        getNotificationCenter().removeObserver(this, NotificationCenter.CLOSE_ALL);
        // Stops the shared audio player so playback started from this screen does not go on after
        // it closes.
        AudioPlayer.getInstance().stop();

        imageWatcher = null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View createView(final Context context) {
        actionBar.setAllowTitleUpdates(true);
        actionBar.setAnimationsEnabled(false);
        actionBar.setTitle(LocaleController.getString("MomentDetail", R.string.MomentDetail));
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setTitleColor(Theme.getColor(Theme.COLOR_ACTION_BAR_TITLE));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Only menu id -1 is handled, and it closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Measures and places the children itself. The action bar sits on top, the list takes the
        // height left above the comment bar, and panels anchored to the comment bar are placed
        // against it. commentBarHeight caches the bar's measured height from onMeasure for the
        // other children.
        fragmentView = new ContainerLayout(context) {
            int commentBarHeight = 0;
            @Override
            protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
                return super.drawChild(canvas, child, drawingTime);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                final int count = getChildCount();

                final int parentLeft = 0;
                final int parentRight = r - l;

                final int parentBottom = b - t;
                // On a phone whose keyboard is at most 20dp high, the comment bar's bottom spacing
                // is kept free at the bottom. Otherwise the padding is 0. Children with center or
                // bottom gravity are placed within the height that is left.
                int paddingBottom = getKeyboardHeight() <= AndroidUtilities.dp(20) && !AndroidUtilities.isTablet ? commentView.getBottomSpacing() : 0;
                setKeyboardPadding(paddingBottom);

                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

                        final int width = child.getMeasuredWidth();
                        final int height = child.getMeasuredHeight();
                        int childLeft;
                        int childTop;

                        int gravity = lp.gravity;
                        // -1 is FrameLayout's unspecified gravity and is treated as top-left.
                        if (gravity == -1) {
                            gravity = Gravity.TOP | Gravity.LEFT;
                        }

                        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                        // ANDing the two masks leaves the low three horizontal bits. For example,
                        // START (0x00800003) becomes 3, which is LEFT, and END becomes RIGHT,
                        // whatever the layout direction.
                        final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;

                        switch (horizontalGravity) {
                            case  Gravity.CENTER_HORIZONTAL:
                                // Centers the child in the width, then shifts it by the difference
                                // between its left and right margins.
                                childLeft = (parentRight - parentLeft - width) / 2 + lp.leftMargin - lp.rightMargin;
                                break;
                            case Gravity.RIGHT:
                                childLeft = r - width - lp.rightMargin;
                                break;
                            case  Gravity.LEFT:
                            default:
                                childLeft = parentLeft + lp.leftMargin;
                        }

                        switch (verticalGravity) {
                            case Gravity.TOP:
                                // Top-gravity children start below the visible action bar. The
                                // action bar itself is excluded so it does not push itself down.
                                childTop = lp.topMargin + getPaddingTop();
                                if (child != actionBar && actionBar.getVisibility() == VISIBLE) {
                                    childTop += actionBar.getMeasuredHeight();
                                }
                                break;
                            case Gravity.CENTER_VERTICAL:
                                childTop = ((parentBottom - paddingBottom) - height) / 2 + lp.topMargin - lp.bottomMargin;
                                break;
                            case Gravity.BOTTOM:
                                // Example: parentBottom 2000, paddingBottom 60 and a child 150
                                // high give childTop = 1790 - bottomMargin.
                                childTop = ((parentBottom - paddingBottom) - height) - lp.bottomMargin;
                                break;
                            default:
                                childTop = lp.topMargin;
                        }
                        if (commentView.isBottomAnchored(child)) {
                            // On a tablet the panel's bottom ends 1dp below the comment bar's top.
                            // On a phone the panel starts at the comment bar's bottom, so it fills
                            // the space below the bar.
                            childTop = AndroidUtilities.isTablet ? commentView.getTop() - child.getMeasuredHeight() + AndroidUtilities.dp(1) : commentView.getBottom();
                        } else if (child == recyclerView) {

                        } else if (child == actionBar) {
                            // Cancels the top padding added for TOP gravity, so the action bar
                            // sits at its top margin.
                            childTop -= getPaddingTop();
                        }
                        child.layout(childLeft, childTop, childLeft + width, childTop + height);
                    }
                }
                notifyLayoutFinished();
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                int maxWidth = widthSize;
                int maxHeight = heightSize;
                // The container always takes the full size offered by the specs, whatever its
                // children need.
                setMeasuredDimension(widthSize, heightSize);

                // Height left for content: the spec height minus top padding, minus the action bar
                // when it is visible, minus the bar's bottom spacing on a phone whose keyboard is
                // closed.
                int height = maxHeight - getPaddingTop();

                measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
                int actionBarHeight = actionBar.getMeasuredHeight();
                if (actionBar.getVisibility() == VISIBLE) {
                    height -= actionBarHeight;
                }
                if (getKeyboardHeight() <= AndroidUtilities.dp(20) && !AndroidUtilities.isTablet) {
                    height -= commentView.getBottomSpacing();
                }
                int count = getChildCount();
                // The comment bar is measured before the loop so its height is known when the list
                // and the anchored panels are sized. The loop skips it and the action bar, since
                // both are already measured.
                measureChildWithMargins(commentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                commentBarHeight = commentView.getMeasuredHeight();

                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child == null || child.getVisibility() == GONE) {
                        continue;
                    }

                    if (child == commentView || child == actionBar) {
                        continue;
                    }
                    if (child == recyclerView) {
                        int awidth = widthSize;
                        // The list gets the full width and a height of the content height minus
                        // the comment bar, plus 2dp, plus 48dp when the bar shows a top bar, and
                        // never less than 10dp. Example at density 3: content 1800 and bar 150
                        // with no top bar give 1800 - 150 + 6 = 1656.
                        int aheight = MeasureSpec.makeMeasureSpec(Math.max(AndroidUtilities.dp(10), height - commentBarHeight + AndroidUtilities.dp((commentView.hasTopBar() ? 48 : 0) + 2)), MeasureSpec.EXACTLY);
                        child.measure(MeasureSpec.makeMeasureSpec(awidth, MeasureSpec.EXACTLY), aheight);
                    } else {
                        if (commentView.isBottomAnchored(child)) {
                            if (AndroidUtilities.isTablet) {
                                if (AndroidUtilities.isLargeTablet()) {
                                    // On large tablets the panel is at most 320dp high. Otherwise
                                    // it takes the content height above the bar, plus the action
                                    // bar height minus the status bar height, plus the top
                                    // padding.
                                    child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.min(AndroidUtilities.dp(320), height - commentBarHeight + (actionBarHeight - AndroidUtilities.statusBarHeight) + getPaddingTop()), MeasureSpec.EXACTLY));
                                } else {
                                    child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - commentBarHeight + (actionBarHeight - AndroidUtilities.statusBarHeight) + getPaddingTop(), MeasureSpec.EXACTLY));
                                }
                            } else {
                                // On phones the panel height is taken directly from its layout
                                // params, so those params must hold a pixel height rather than
                                // MATCH_PARENT or WRAP_CONTENT.
                                child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY));
                            }
                        } else {
                            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                        }
                    }
                }
            }

        };
        ContainerLayout containerLayout = (ContainerLayout) fragmentView;
        recyclerView = new RecyclerView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayout.addView(recyclerView, layoutParams);
        recyclerView.setVerticalScrollBarEnabled(true);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MomentAdapter(context, moments, this);
        recyclerView.setAdapter(adapter);
        // Routes comment actions and media taps from the list rows back to this fragment.
        adapter.setDelegate(new MomentListListener(this, context));
        commentView = new CommentInputView(getParentActivity(), containerLayout, null, false, null, null);
        commentView.setAnimationDuration(250);
        commentView.setAttachEnabled(false);
        commentView.setHint(LocaleController.getString("Comment", R.string.Comment));
        // With only the list added, getChildCount() - 1 is 0, so the bar is inserted at index 0,
        // ahead of the list. The action bar is added later and ends up last.
        containerLayout.addView(commentView, containerLayout.getChildCount() - 1, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM));


        commentView.setListener(new CommentInputView.CommentInputListener() {
            @Override
            public void onTextChanged(CharSequence text, boolean bigChange) {
            }

            @Override
            public void onSend(CharSequence message, int type, int scheduleDate) {
                // Empty text is not sent, and nothing is sent before a moment has loaded.
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                if (moments.size() == 0) {
                    return;
                }
                if (currentCommentConfig == null) {
                    currentCommentConfig = new CommentAction();
                    currentCommentConfig.position = 0;
                    currentCommentConfig.actionType = CommentAction.CommentActionType.PUBLIC;
                }
                if (currentCommentConfig.actionType == CommentAction.CommentActionType.PUBLIC) {
                    MomentDM moment = moments.get(currentCommentConfig.position);
                    // A public comment passes 0 where a reply passes the replied-to comment's uid.
                    // Both success callbacks post COMMENT_ADDED with the moment's mid.
                    // didReceivedNotification replaces an earlier entry that has the same task id,
                    // so a second post for the same comment does not add a duplicate.
                    getMomentsController().sendComment(moment, message.toString(), 0,
                        cdm -> {
                            getNotificationCenter().postNotification(NotificationCenter.COMMENT_ADDED, moment.getMid(), cdm);
                            return null;
                        },
                        cdm -> {
                            getNotificationCenter().postNotification(NotificationCenter.COMMENT_ADDED, moment.getMid(), cdm);
                            return null;
                        },
                        MomentDetailFragment::ignoreError, false
                    );

                } else if (currentCommentConfig.actionType == CommentAction.CommentActionType.REPLY) {
                    MomentDM moment = moments.get(currentCommentConfig.position);
                    // commentPosition indexes getTextComments(), the same list that scrollToComment
                    // and the removal animation use.
                    CommentDM replyTo = moment.getTextComments().get(currentCommentConfig.commentPosition);

                    getMomentsController().sendComment(moment, message.toString(), replyTo.getUid(),
                        cdm -> {
                            getNotificationCenter().postNotification(NotificationCenter.COMMENT_ADDED, moment.getMid(), cdm);
                            return null;
                        },
                        cdm -> {
                            getNotificationCenter().postNotification(NotificationCenter.COMMENT_ADDED, moment.getMid(), cdm);
                            return null;
                        },
                        e -> {
                            e.printStackTrace();
                            return null;
                        }, false
                    );
                }
                // After sending, the bar is hidden but the current target is kept, so the next
                // message goes to the same item or comment.
                showCommentBar(View.GONE, currentCommentConfig);
            }

            @Override
            public void onLayoutUpdated() {
                // When the input bar's layout changes, a target is made sure to exist (a PUBLIC
                // one on item 0 if none). scrollToComment then refreshes itemHeight and
                // replyOffset, and the list is scrolled so the item ends above the bar and the
                // keyboard.
                if (layoutManager != null && currentCommentConfig != null) {
                    scrollToComment(currentCommentConfig);
                    layoutManager.scrollToPositionWithOffset(currentCommentConfig.position, getCommentOffsetWithKeyboard(currentCommentConfig));
                } else if (layoutManager != null && currentCommentConfig == null) {
                    currentCommentConfig = new CommentAction();
                    currentCommentConfig.position = 0;
                    currentCommentConfig.actionType = CommentAction.CommentActionType.PUBLIC;
                    scrollToComment(currentCommentConfig);
                    layoutManager.scrollToPositionWithOffset(currentCommentConfig.position, getCommentOffsetWithKeyboard(currentCommentConfig));
                }
            }

            @Override
            public void onSizeChanged(int height) {
            }
        });
        containerLayout.addView(actionBar);

        registerKeyboardListener();
        // Images open from index 0, show the nophotos drawable until loaded, and are fetched by
        // loadImage. Tapping an image opens its file menu through openMediaFile.
        imageWatcher = ImageWatcher.Builder.create(getParentActivity())
            .setStartIndex(0)
            .setPlaceholder(R.drawable.nophotos)
            .setImageLoader(this::loadImage)
            .build();

        imageWatcher.setOnItemClick((view, json, position) -> openMediaFile(context, view, json, position));

        commentView.getInputView().setOnFocusChangeListener(this::onCommentFocusChanged);

        return fragmentView;
    }

    @Override
    public void onPause() {
        // Leaving the screen pauses audio, hides the input and the keyboard, and closes any popup
        // the adapter has open.
        super.onPause();
        AudioPlayer.getInstance().pauseAll();
        if (commentView != null) {
            commentView.hideInput();
            commentView.setKeyboardVisible(false);
        }
        if (adapter != null && adapter.popupWindow != null) {
            adapter.popupWindow.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (adapter != null) {
            adapter.dismissPopup();
        }
        if (!imageWatcher.isShowing()) {
            if (commentView != null && commentView.isEmojiPanelOpen()) {
                commentView.setEmojiPanelOpen(false);
                return false;
            }
            if (VideoOverlay.getInstance().isShowing()) {
                VideoOverlay.getInstance().dismiss();
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.COMMENT_ADDED) {
            // args[0] is the mid of the moment the comment belongs to, and events for other
            // moments are ignored.
            if (moments.isEmpty() || moments.get(0).getMid() != (long) args[0]) {
                return;
            }
            List<CommentDM> comments = moments.get(0).getComments();
            CommentDM comment = (CommentDM) args[1];
            // Replaces the first comment with the same task id and appends the new one at the end.
            // Example: [A(t1), B(t2)] with B'(t2) arriving becomes [A, B'].
            for (int i = 0; i < comments.size(); i++) {
                CommentDM commentDM = comments.get(i);
                if (comment.getTaskId().equals(commentDM.getTaskId())) {
                    comments.remove(commentDM);
                    break;
                }
            }
            comments.add(comment);
            if (layoutManager != null) {
                // The moment is always at position 0, so only that cell is refreshed, and only
                // when it is on screen.
                MomentCellView cell = (MomentCellView) layoutManager.findViewByPosition(0);
                if (cell != null) {
                    cell.updateComments();
                    cell.refreshVisibility();
                }
            }
        } else if (id == NotificationCenter.COMMENT_REMOVED) {
            // args[1] is matched against a comment's aid, and args[2] against its task id.
            long uid = (long) args[1];
            String taskId = (String) args[2];
            MomentDM moment = moments.get(0);
            if (layoutManager != null) {
                MomentCellView cell = (MomentCellView) layoutManager.findViewByPosition(0);
                if (cell != null) {
                    int commentIndex = -1;
                    List<CommentDM> textComments = moment.getTextComments();
                    CommentDM commentDM;
                    for (int i = 0; i < textComments.size(); i++) {
                        commentDM = textComments.get(i);
                        // A comment matches when its nonzero aid equals uid, or when its task id
                        // equals taskId. An aid of 0 never matches by uid. The comment is removed
                        // from the full comment list, while its index is taken from the text
                        // comments.
                        if ((commentDM.getAid() == uid && commentDM.getAid() != 0) || commentDM.getTaskId().equals(taskId)) {
                            commentIndex = i;
                            moment.getComments().remove(commentDM);
                            break;
                        }
                    }
                    // The data is changed only while the cell at position 0 is on screen. The
                    // animation gets the text comments after the removal, together with the index
                    // the comment had before it.
                    if (commentIndex != -1) {
                        cell.commentList.animateRemoveItem(moment.getTextComments(), commentIndex);
                        cell.updateComments();
                        cell.refreshVisibility();
                    }
                }
            }
        } else if (id == NotificationCenter.CLOSE_DETAIL) {
            finishFragment();
        } else if (id == NotificationCenter.STOP_VIDEO) {
            VideoOverlay.getInstance().dismiss();
            AudioPlayer.getInstance().stop();
        } else if (id == NotificationCenter.CLOSE_ALL) {
            finishFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (commentView != null) {
            commentView.resumeInput();
        }
        // Undoes the request made with the same classGuid in onFragmentCreate. updateLayout then
        // asks for a new layout pass.
        AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid);

        updateLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Lays the screen out again, as the window's keyboard mode changed. */
    private void updateLayout() {
        if (fragmentView != null) {
            fragmentView.requestLayout();
        }
    }

    /** Closes the video playing over the moment, as when the viewer it played from hides. */
    void stopVideo() {
        VideoOverlay.getInstance().dismiss();
    }

    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        // Posts the transition state as false only after the opening animation ends, not after
        // closing.
        if (isOpen) {
            getNotificationCenter().postNotification(NotificationCenter.TRANSITION_STATE_CHANGED, false);
        }
    }

    
    /**
     * Makes the bar visible and aims it at commentAction, which may be null. The emoji panel is
     * closed first and the target measured before the hint is set. VISIBLE then shows the keyboard
     * and focuses the input, GONE hides the bar, and any other value leaves it visible.
     */
    public void showCommentBar(final int show, CommentAction commentAction) {
        currentCommentConfig = commentAction;

        if (commentView.isEmojiPanelOpen()) {
            commentView.setEmojiPanelOpen(false);
        }

        commentView.setVisibility(View.VISIBLE);
         
        scrollToComment(commentAction);

        if (commentAction != null && commentAction.actionType == CommentAction.CommentActionType.REPLY) {
            // A reply hint is built from the ReplayWho format string with the reply target's name.
            commentView.setHint(String.format(LocaleController.getString("Reply %s:", R.string.ReplayWho), commentAction.replyName));
        } else {

            commentView.setHint(LocaleController.getString("Comment", R.string.Comment));
        }
        if (show == View.VISIBLE) {
            commentView.showKeyboard();
            commentView.requestInputFocus();
        } else if (View.GONE == show) {
            commentView.hideCommentBar();
        }

    }

    /**
     * Measures the keyboard from the visible frame and stores keyboardHeight, screenHeight and
     * commentViewHeight for getCommentOffset. It then returns the offset that puts the item's
     * bottom above the bar. Example: screen 2400, item 800, keyboard 900, spacing 0, bar 150,
     * action bar 168 and dp(10) = 30 give 352.
     */
    private int getCommentOffsetWithKeyboard(CommentAction commentAction) {
        if (commentAction == null) {
            return 0;
        }
        Rect localRect = new Rect();
        fragmentView.getWindowVisibleDisplayFrame(localRect);

        int statusbar = AndroidUtilities.statusBarHeight;
        int allheight = fragmentView.getRootView().getHeight();

        // Pinning the top to the status bar makes the computed height the part hidden below the
        // visible frame, which is read as the keyboard height.
        if (localRect.top != statusbar) {
            localRect.top = statusbar;
        }

        int oldCurrentHeight = allheight - (localRect.bottom - localRect.top);
        keyboardHeight = oldCurrentHeight;
        screenHeight = allheight;
        commentViewHeight = commentView.getHeight();
        int offset = screenHeight - itemHeight - keyboardHeight - commentView.getBottomSpacing() - commentViewHeight - ActionBarView.getActionBarHeight() - AndroidUtilities.dp(10);
        if (commentAction.actionType == CommentAction.CommentActionType.REPLY) {
            offset = offset + replyOffset;
        }
        return offset;
    }

    /**
     * The same offset as getCommentOffsetWithKeyboard, but it leaves out the bottom spacing and
     * uses the values cached by the last measurement instead of measuring again. The keyboard
     * listener calls it right after refreshing those values.
     */
    private int getCommentOffset(CommentAction commentAction) {
        if (commentAction == null) {
            return 0;
        }
        int offset = screenHeight - itemHeight - keyboardHeight - commentViewHeight - ActionBarView.getActionBarHeight() - AndroidUtilities.dp(10);
        if (commentAction.actionType == CommentAction.CommentActionType.REPLY) {
            offset = offset + replyOffset;
        }
        return offset;
    }

    /**
     * The watcher's json string is parsed into a MomentFileDM and downloaded. The result goes
     * through FileLoadCallback, errors through LoadErrorCallback, and progress to FloatCallback.
     */
    private void loadImage(Context context, String json, final ImageWatcher.ImageLoadCallback loadCallback) {
        loadCallback.onLoadStarted(null);
        MomentFileDM img = new Gson().fromJson(json, MomentFileDM.class);

        getMomentsController().downloadFile(img, new FileLoadCallback(this, loadCallback),
            new LoadErrorCallback(this, loadCallback), new FloatCallback(this), 0
        );
    }

    private void hideImageWatcher() {
        imageWatcher.close();
    }

    private void openMediaFile(Context context, ImageView imageView, String json, int position) {
        MomentFileDM img = JsonUtils.fromJson(json, MomentFileDM.class);
        // hideImageWatcher is passed to the menu as its callback, so the menu can close the
        // watcher.
        MomentMediaHelper.getInstance().showMomentFileMenu(img, context, this, this::hideImageWatcher);
    }

    /**
     * Does not scroll. It records itemHeight for the targeted item and, for replies, replyOffset,
     * both of which the offset methods read. Values stay unchanged when the item is off screen.
     */
    private void scrollToComment(CommentAction commentAction) {
        if (commentAction == null) {
            return;
        }
        int pos = layoutManager.findFirstVisibleItemPosition();
        // Converts the adapter position to a child index by subtracting the first visible
        // position. The result is null when the item is not laid out.
        View view = layoutManager.getChildAt(commentAction.position - pos);
        if (view != null) {
            itemHeight = view.getHeight();
        }
        if (view != null && commentAction.actionType == CommentAction.CommentActionType.REPLY) {

            CommentListView commentListView = (CommentListView) view.findViewWithTag("commentListView");

            int replyMaxTop;
            if (commentListView != null) {
                // commentPosition is used directly as a child index of the comment list view.
                View replyView = commentListView.getChildAt(commentAction.commentPosition);
                if (replyView != null) {
                    // Sum the space below the reply view in each parent up to the list item
                    replyOffset = 0;
                    // Example: a reply ending at 200 inside a list 300 high adds 100, and that
                    // list ending at 900 inside an item 1000 high adds another 100, for a
                    // replyOffset of 200.
                    do {
                        replyMaxTop = replyView.getBottom();
                        ViewGroup parent = (ViewGroup) replyView.getParent();
                        replyView = parent;
                        if (parent != null) {
                            replyOffset = replyView.getHeight() - replyMaxTop + replyOffset;
                        }

                    } while (replyView != null && replyView != view);

                }
            }

        }
    }

    private void registerKeyboardListener() {
        keyboardListener = this::onKeyboardLayoutChanged;
        // The listener runs on every global layout of the fragment view, not only on keyboard
        // changes.
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    private void onCommentFocusChanged(View v, boolean hasFocus) {
        // Only the first focus without a target opens the bar, aimed publicly at item 0. Later
        // focus changes leave the target alone.
        if (hasFocus && currentCommentConfig == null) {
            currentCommentConfig = new CommentAction();
            currentCommentConfig.position = 0;
            currentCommentConfig.actionType = CommentAction.CommentActionType.PUBLIC;
            showCommentBar(View.VISIBLE, currentCommentConfig);
        }
    }

    // Tracks keyboard height changes and keeps the commented item above the input bar
    private void onKeyboardLayoutChanged() {
        Rect localRect = new Rect();

        if (fragmentView == null) {
            return;
        }
        fragmentView.getWindowVisibleDisplayFrame(localRect);

        int statusbar = AndroidUtilities.statusBarHeight;
        int allheight = fragmentView.getRootView().getHeight();

        if (localRect.top != statusbar) {
            localRect.top = statusbar;
        }
        int oldCurrentHeight = (allheight - (localRect.bottom - localRect.top));

        // An unchanged height ends the pass early, so layout passes that do not move the keyboard
        // cost nothing.
        if (oldCurrentHeight == keyboardHeight) {
            return;
        }

        // While the bar is hidden or the emoji panel is shown, keyboardHeight is not updated, so
        // the next real change is still seen as a change.
        if (commentView.getInputState() == CommentInputView.STATE_HIDDEN) {
            return;
        }
        if (commentView.isEmojiPanelOpen() && commentView.getInputState() == CommentInputView.STATE_EMOJI) {
            return;
        }

        keyboardHeight = oldCurrentHeight;
        screenHeight = allheight;
        commentViewHeight = commentView.getHeight();
        // A height under 20dp counts as a closed keyboard. The bar is then hidden and the target
        // cleared to null.
        if (keyboardHeight < AndroidUtilities.dp(20)) {
            showCommentBar(View.GONE, null);
        } else {
            if (layoutManager != null && currentCommentConfig != null) {
                // getCommentOffset reads the values refreshed just above.
                layoutManager.scrollToPositionWithOffset(currentCommentConfig.position, getCommentOffset(currentCommentConfig));
            }
        }
    }

    private Unit onMomentLoaded(MomentDM moment) {
        momentUid = moment.getUid();
        moments.clear();
        moments.add(moment);

        // A moment whose mid is 0 gets no comment bar. INVISIBLE still keeps the bar's space in
        // the layout.
        if (moment.getMid() == 0) {
            if (commentView != null) {
                commentView.setVisibility(View.INVISIBLE);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return null;
    }

    /**
     * Used as the error callback when a public comment is sent, so failures there are dropped.
     */
    public static Unit ignoreError(Throwable t) {
        return null;
    }

    /**
     * Used as the error callback of the moment load in onFragmentCreate.
     */
    private static Unit ignoreThrowable(Throwable t) {
        return null;
    }

}
