package org.normebex.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.HashMap;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.StatusTextCell;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.ShareFragment;
import org.normebex.ui.Stories.ProfileStoriesView;
import org.normebex.ui.Stories.StoriesController;
import org.normebex.ui.Stories.StoryController2;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.HeaderCell;
import org.normebex.ui.components.Interpolators;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.voip.VoIPHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Profile screen for one user. Pulling the list down past headerHeight puts it in the expanded
 * state (isActive), and updateExpandProgress maps that state onto the avatar, title, buttons and
 * colors.
 */
public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private TextView nameView;
    private LinearLayout titleContainer;
    private eightbitlab.com.blurview.BlurView blurView;
    private boolean headerLocked;
    private eightbitlab.com.blurview.BlurTarget blurAlgorithm;
    private SharedMediaLayout.FileActionView profileHeader;
    HeaderCell headerView;
    private HeaderLayout headerLayout;
    private StatusTextCell detailsCell;
    private AvatarDrawable avatarDrawable;
    private ActionButtonsLayout actionButtons;
    private ActionBarMenuItem backButton;
    private ActionBarMenuItem searchButton;
    private TLRPC.EncryptedChat chatInfo;
    private Context context;
    private int userId;
    private long dialogId;
    private int lastScrollState;
    private int headerRow;
    private boolean privateBanned;
    private float headerOffset;
    private TLRPC.User user;
    private int paddingTop;
    private float avatarTranslationY;
    private float startOffset;
    private float avatarScale;
    private boolean actionBarLocked;
    private ActionBarMenuItem menuItem;
    private boolean atBottom;
    private float collapsedY;
    boolean clickAllowed;
    private ActionBarMenuItem actionBarButton;
    private ProfileStoriesView storiesView;
    FrameLayout avatarContainer2;
    private ActionBarMenuItem actionBar2;
    private float footerTranslation;
    private ValueAnimator expandAnimator;
    RecyclerListView listView;
    LinearLayoutManager layoutManager;
    private GradientDrawable headerBackground;
    ProfileAdapter adapter;
    boolean isLandscape;
    AvatarView avatarView;
    private int avatarLeft;
    boolean isActive;
    private TextView titleView;
    private int avatarTop;
    boolean animationDisabled;
    private TLRPC2.UserFull userFullInfo;
    private boolean animateTransition = true;
    /**
     * Keys are adapter positions and values are pixel offsets; the avatar click adds the value to
     * its scroll distance.
     */
    HashMap<Integer, Integer> rowIndexMap = new HashMap<>();
    private int firstRow;
    final int headerHeight;
    private boolean isHeaderReady;
    private PhotoViewer.PhotoViewerProvider photoViewerListener;

    /**
     * Lays out the header for expandProgress in [0, 1], where 0 is collapsed and 1 is fully
     * expanded. Every value is recomputed from scratch, so calls can come in any order.
     */
    private void updateExpandProgress(float expandProgress) {
        int actionBarHeight = ActionBarView.getActionBarHeight() + ((fragmentActionBar.isStatusBarEnabled()) ? AndroidUtilities.statusBarHeight : 0);

        float cornerRadius = AndroidUtilities.dpf(50);
        avatarView.setRoundRadius((int) ((0 - cornerRadius) * expandProgress + cornerRadius));
        // The gravity flips at the midpoint, so the title stays centered for the first half of the
        // expansion and is start-aligned for the second half.
        if (expandProgress > 0.5) {
            titleContainer.setGravity(Gravity.START);
        } else {
            titleContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // Below headerHeight the title stays at 16sp. Otherwise it runs from 28 toward 16 as
        // progress rises.
        if (headerOffset < headerHeight) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtilities.interpolate(28, 16, expandProgress));
        }
        nameView.setTextSize(AndroidUtilities.interpolate(12, 14, expandProgress));
        detailsCell.getTextView().setTextSize(AndroidUtilities.interpolate(12, 14, expandProgress));

        isHeaderReady = true;

        float horizDefaultOffset = AndroidUtilities.dpf(8);
        float endTitleX = (AndroidUtilities.displayMetrics.widthPixels - (float) titleContainer.getMeasuredWidth()) / 2;
        float startTitleX = AndroidUtilities.dpf(20) - titleContainer.getLeft();
        float endTitleY = headerOffset + actionBarHeight - (titleContainer.getMeasuredHeight() + actionButtons.getMeasuredHeight());
        float midTitleX = endTitleX + horizDefaultOffset;
        float midTitleY = collapsedY + horizDefaultOffset;
        float currentTitleX = ((startTitleX - endTitleX) / 2 + midTitleX);
        float currentTitleY = ((endTitleY - collapsedY) / 2 + midTitleY);
        // Bernstein weights tt + tp + pp always sum to 1. At progress 0.5 they are 0.25, 0.5 and
        // 0.25, so the result is a quarter of each endpoint plus half of the control point.
        float t = (1 - expandProgress);
        float tt = t * t;
        float tp = t * 2 * expandProgress;
        float pp = expandProgress * expandProgress;
        // quadratic Bezier between the collapsed and expanded title positions
        currentTitleY = pp * endTitleY + (tp * currentTitleY + tt * collapsedY);
        AndroidUtilities.dpf(45);
        AndroidUtilities.dpf(20);
        titleContainer.getLeft();
        titleContainer.getMeasuredHeight();
        // The X endpoints are the reverse of Y. Progress 0 gives endTitleX, the centered position,
        // and progress 1 gives startTitleX, a 20dp inset.
        currentTitleX = startTitleX * pp + (currentTitleX * tp + endTitleX * tt);
        titleContainer.setTranslationX(currentTitleX);
        titleContainer.setTranslationY(currentTitleY);

        int buttonTranslation = AndroidUtilities.dp(20);
        // The buttons sit right under the title. They have an extra 20dp gap at progress 0 that
        // shrinks to none at progress 1.
        actionButtons.setTranslationY(titleContainer.getMeasuredHeight() + currentTitleY + AndroidUtilities.interpolate(buttonTranslation, 0, expandProgress));

        // Exact float equality holds only at the animator's end value of 1. Any intermediate value
        // takes the else branch, which hides the blur and clears the action bar background.
        if (expandProgress == 1.0F) {
            ViewGroup.LayoutParams params = blurView.getLayoutParams();
            params.height = titleContainer.getMeasuredHeight() + actionButtons.getHeight();

            blurView.setTranslationY(currentTitleY - AndroidUtilities.dp(20));
            blurView.setVisibility(View.VISIBLE);

            fragmentActionBar.setBackground(getBottomGradient());
        } else {
            blurView.setVisibility(View.GONE);
            fragmentActionBar.setBackground(null);
        }

        if (storiesView != null) {
            storiesView.setExpandProgress(expandProgress);
        }

        // -1 is opaque white as an ARGB int, so theme colors fade to white as the header expands
        // over the avatar.
        titleView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), -1, expandProgress));
        nameView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), -1, expandProgress));
        detailsCell.getTextView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), -1, expandProgress));
        actionButtons.setColors(
                ColorUtils.blendARGB(Theme.getColor("key_profile_container_bg"), 0x29_00_00_00, expandProgress),
                ColorUtils.blendARGB(Theme.getColor("mainColor"), -1, expandProgress)
        );
        fragmentActionBar.setIconColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), -1, expandProgress), false);
        if (actionBarButton != null) {
            // The progress is mapped onto 0..255. For example, 0.5 gives 127.
            headerBackground.setAlpha((int) (expandProgress * 255));

            actionBarButton.getTextView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), -1, expandProgress));
        }
        if(actionBar2 != null) {
            actionBar2.getTextView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), -1, expandProgress));
        }
        avatarView.setProgress(expandProgress);

        // The avatar container is 100dp square, so at progress 1 the scale becomes width / 100dp.
        // With a 1080px list at density 3 (300px) that is 3.6, which fills the width. At progress
        // 0 the scale is avatarScale.
        float scaleX = listView.getMeasuredWidth() * 1F / AndroidUtilities.dp(100) - avatarScale;
        scaleX = scaleX * expandProgress + avatarScale;
        // At progress 1 the height scales to headerOffset plus the action bar height, so the
        // avatar covers the whole header.
        float scaleY = (headerOffset + actionBarHeight) / AndroidUtilities.dp(100) - avatarScale;
        scaleY = scaleY * expandProgress + avatarScale;
        avatarContainer2.setScaleX(scaleX);
        avatarContainer2.setScaleY(scaleY);

        // At progress 0 this is avatarTranslationY. At progress 1 it simplifies to half the header
        // height + 13dp - avatarTranslationY.
        avatarContainer2.setTranslationY(avatarTranslationY + (((headerOffset + actionBarHeight) / 2 - avatarTranslationY + AndroidUtilities.dp(13) - avatarTranslationY) * expandProgress));

    }

    /**
     * Only acts while the search view is visible. It closes search and shows the title again.
     */
    private void restoreHeader() {
        if (fragmentActionBar.getSearchView() != null && fragmentActionBar.getSearchView().getVisibility() == View.VISIBLE) {
            fragmentActionBar.getSearchView().setVisibility(View.GONE);
            fragmentActionBar.getSearchView().closeSearchField();
            titleContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void setTitleEllipsizeEnd() {
        // Skips the setter when END is already set.
        if (titleView != null && titleView.getEllipsize() != TextUtils.TruncateAt.END && titleView != null) {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private void setupActionBar() {
        fragmentActionBar.setBackIconResource(R.drawable.ic_ab_back);
        if(!hasUserInfo()) {
            fragmentActionBar.setIconColor(Theme.getColor("actionBarDefaultIcon"), false);
        } else {
            fragmentActionBar.setIconColor(-1, false);
        }
        fragmentActionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(final int id) {
                // Clicks that arrive after the fragment has lost its activity are ignored.
                if (getParentActivity() == null) {
                    return;
                }
                if (id == -1) {
                    finishFragment();
                } else if (id == 8) {
                    showSearch();
                } else if (id == 5) {
                    // While the action bar is locked, the settings item behaves like back.
                    if (actionBarLocked) {
                        onBackPressed();
                    } else {
                        Bundle args = new Bundle();
                        args.putInt("user_id", userId);
                        // A dialogId of 0 falls back to the user id.
                        args.putLong("dialog_id", dialogId != 0 ? dialogId : userId);
                        args.putBoolean("privateBanned", privateBanned);
                        presentFragment(new ProfileSettingActivity(args));
                    }
                } else if(id == 6) {
                    shareProfile();
                } else if(id == 7) {
                    try {
                        long did;
                        if (chatInfo != null) {
                            // An encrypted chat is keyed by its id in the upper 32 bits, which
                            // keeps it apart from plain user ids.
                            did = (long) chatInfo.id << 32;
                        } else {
                            // Without a chat or a user there is nothing to make a shortcut for.
                            if (userId == 0) {
                                return;
                            }
                            did = userId;
                        }
                        boolean add = !AndroidUtilities.shortcutExists(accountId, did);
                        if (!add) {
                            AndroidUtilities.addShortcut(accountId, getParentActivity(), did);
                            AndroidUtilities.showToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", R.string.CreateSortcutHasExsitsPleaseDelete));
                        } else {
                            openDialog(did);
                        }
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                } else if (id == 3) {
                    // Ignored while the button is scaled to 0.2 or less.
                    if ((double) backButton.getScaleX() > 0.2) {
                        if (user == null) {
                            return;
                        }

                        VoIPHelper.startCall(UserProfileActivity.this, user);
                    }
                } else if(id == 1) {
                    if ((double) searchButton.getScaleX() > 0.2) {
                        sendFriendRequest();
                    }
                } else if(id == 4) {
                    openChat(false);
                }
            }
        });

        updateActionButtons(false);
    }

    private void toggleBlockUser() {
        if (getBlockedUsers().isBlocked(userId)) {
            getMessagesController().unblockUser(userId);
        } else {
            getMessagesController().blockUser(userId);
        }
    }

    /**
     * The 100x100dp container added here is the base size that the scale math in
     * updateExpandProgress divides by.
     */
    private void initHeader(Context context, FrameLayout frameLayout) {
        avatarContainer2 = new FrameLayout(context);

        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setProfileStyle(true);
        avatarView = new AvatarView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(50));
        frameLayout.addView(avatarContainer2, LayoutHelper.createFrame(100, 100, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In portrait, a click that can find a scroll target only scrolls the header open
                // and returns. The photo viewer opens only in landscape or when no target is
                // found.
                if (hasUserInfo()) {
                    if (!isLandscape) {
                        // headerLocked stops scrollVerticallyBy from clamping while this scroll
                        // runs.
                        headerLocked = true;
                        isActive = true;
                        View firstItem = listView.getChildAt(0);
                        if (firstItem != null) {
                            RecyclerView.ViewHolder holder = listView.findContainingViewHolder(firstItem);
                            if (holder != null) {
                                // A missing entry falls through to the photo viewer.
                                Integer visibleRowIndex = rowIndexMap.get(holder.getAdapterPosition());
                                if (visibleRowIndex != null) {
                                    listView.smoothScrollBy(0, -(listView.getPaddingTop() - firstItem.getTop() - fragmentActionBar.getMeasuredHeight() + visibleRowIndex), Interpolators.SMOOTH_SCROLL);
                                    return;
                                }
                            }
                        }
                    }
                    PhotoViewer.getInstance().setParentActivity(getParentActivity());
                    PhotoViewer.getInstance().openPhoto(user.photo.photo_big, photoViewerListener);
                }
            }
        });
        avatarContainer2.addView(avatarView, LayoutHelper.createFrame(-1, -1));

        storiesView = new ProfileStoriesView(context, accountId, userId, avatarContainer2, avatarView, null) {

            @Override
            protected void onStoriesTapped(StoriesController.StoryProvider provider) {
                final long dialogId = userId;
                StoryController2 storyController = getMessagesController().getStoryController();
                // Hidden, muted or pending stories open through showStory. Otherwise full info
                // with at least one story is needed, and the user's own profile is excluded.
                if (storyController.isStoryHidden(dialogId) || storyController.isStoryMuted(dialogId) || storyController.isStoryPending(dialogId)) {
                    getStoriesController().showStory(context, dialogId, provider);
                } else if (userFullInfo != null && userFullInfo.user_full.stories != null && !userFullInfo.user_full.stories.stories.isEmpty() && userId != getUserConfig().getClientUserId()) {

                    getStoriesController().showStories(context, userFullInfo.user_full.stories, provider);

                }
            }

            @Override
            protected void onStoriesCleared() {

            }

        };
        setRoundRadiusDefaults(false);

        StoriesInfo.Group.UserStatusState st = getMessagesController().getStoryController().getStoryState(this.userId);
        storiesView.setStoryState(st);
        if (avatarView != null) {
            avatarView.setHasStories(isContactSaved());
        }

        headerView = new HeaderCell(context, userId, fragmentActionBar, listView, getResourceProvider());
        blurAlgorithm = new eightbitlab.com.blurview.BlurTarget(context);
        blurAlgorithm.addView(headerView);
        frameLayout.addView(blurAlgorithm);

    }

    private void initMenu(FrameLayout frameLayout) {
        profileHeader = new SharedMediaLayout.FileActionView(context);
        SharedMediaLayout.FileActionView fileActionView = profileHeader;
        if (fileActionView != null && fileActionView.getDeleteButton() != null) {
            profileHeader.getDeleteButton().setVisibility(View.VISIBLE);
        }
        profileHeader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ViewGroup view2 = getCurrentTabView();
                if(view2 instanceof SharedMediaLayout) {
                    SharedMediaLayout layout = (SharedMediaLayout)view2;
                    switch (i) {
                        case 1:
                            layout.forwardSelectedMessages();
                            break;
                        case 0:
                            layout.shareSelected();
                            break;
                        case 2:
                            layout.handleMessageDelete(null);
                            break;
                        case 3:
                            layout.notifyMediaActivity();
                            break;
                    }
                }
            }
        });
        profileHeader.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        frameLayout.addView(profileHeader, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM));
        profileHeader.collapse(false);
    }

    private void setPageIndex(int currentPageIndex) {
        isFirstPage = currentPageIndex == 0;
    }

    private void setupExpandAnimator() {
        // Drives the header from 0 to 1 through updateAnimation.
        expandAnimator = ValueAnimator.ofFloat(0, 1);
        expandAnimator.addUpdateListener(animator -> updateAnimation(animator));
        expandAnimator.setInterpolator(Interpolators.DECELERATE);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 0x40FFFFFF is a translucent white selector, used when animations are disabled.
                fragmentActionBar.setThemeBackground(animationDisabled ? 0x40_FF_FF_FF : Theme.getColor("avatar_actionBarSelectorBlue"), false);
            }
        });
    }

    private void showChatPicker() {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putBoolean("ignoreAnonymousGroup", true);
        fragment.setArguments(args);
        fragment.setDelegate(new MemberPickCallback(this));
        presentFragment(fragment);
    }

    private void initRecyclerView(Context context, FrameLayout frameLayout) {
        listView = new RecyclerListView(context, null, null) {

            private VelocityTracker velocityTracker;
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }

            @Override
            protected boolean isChildInteractive(View child) {
                // The header row is never treated as an interactive child.
                return child != headerLayout;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int action = event.getAction();
                // Reset on every touch event, whatever the action.
                clickAllowed = false;
                if (action == MotionEvent.ACTION_DOWN) {
                    // One tracker is kept per gesture. It is reused with clear() on a new down,
                    // and created only when the previous one was recycled.
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }

                    velocityTracker.addMovement(event);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        // The 1000 unit makes the velocity pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        footerTranslation = velocityTracker.getYVelocity(event.getPointerId(event.getActionIndex()));
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

                    if (velocityTracker != null) {
                        // Recycled on up or cancel and nulled, so the next down obtains a fresh
                        // tracker.
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    // atBottom is only tracked in portrait.
                    if(!isLandscape) {
                        if (!listView.canScrollVertically(1)) {
                            atBottom = true;
                        } else {
                            atBottom = false;
                        }
                    }

                }

                boolean result = super.onTouchEvent(event);

                boolean cancel = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;

                // When a gesture ends in the expanded state, the list snaps. Scrolling by top -
                // headerHeight puts the first item's top exactly at headerHeight.
                if (cancel && isActive) {

                    View firstItem = layoutManager.findViewByPosition(0);
                    if (firstItem == null) return result;

                    if (animationDisabled) {
                        int offset = ActionBarView.getActionBarHeight() + (fragmentActionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0);
                        // Here the snap target is the list width minus the action bar, so the
                        // first item's top lands at width - offset.
                        int dy = firstItem.getTop() - listView.getMeasuredWidth() + offset;
                        listView.smoothScrollBy(0, dy, Interpolators.SMOOTH_SCROLL);
                    } else {
                        listView.smoothScrollBy(0, firstItem.getTop() - headerHeight, Interpolators.SMOOTH_SCROLL);
                    }
                }

                return result;
            }

            @Override
            protected void requestChildOnScreen(View child, View focused) {
            }

        };
        listView.setTag(6);
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        // Lets rows draw into the top padding under the header.
        listView.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                View firstItem = layoutManager.findViewByPosition(0);
                if (firstItem != null && !headerLocked) {
                    int firstItemTop = firstItem.getTop();
                    int firstItemDiff = firstItemTop - headerHeight;
                    // If not active and firstItemDiff > dy, the scroll would pull the top below
                    // headerHeight. The else branch handles that case.
                    if (isActive || firstItemDiff <= dy) {
                        if (isActive) {
                            // While expanded, further pulling down is halved during a drag to give
                            // resistance. For example, a finger move of 40px moves the list 20px.
                            if (dy < firstItemDiff) {
                                if (listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && !animationDisabled) {
                                    dy /= 2;
                                }
                            } else {
                                // Scrolling back up past headerHeight leaves the expanded state.
                                // dy is cut to land exactly on it: with top 500, headerHeight 300
                                // and dy 250, dy becomes 200.
                                isActive = false;
                                dy = firstItemDiff;
                            }
                        }
                    } else {
                        // Expanding needs user info, portrait and a phone. Otherwise the top is
                        // only held at headerHeight.
                        if (hasUserInfo() && !isLandscape && !AndroidUtilities.isTablet()) {
                            isActive = true;
                        }
                        // With top 300, headerHeight 300 and dy -40, dy becomes 0, so the row
                        // stops at headerHeight.
                        dy = firstItemDiff;
                    }

                }

                View lastItem = layoutManager.findViewByPosition(lastScrollState - 1);
                // Blocks non-drag scrolling (fling or programmatic) when the row at
                // lastScrollState - 1 is not laid out and headerOffset is at most 0.
                if (!(lastItem != null || !(headerOffset <= 0) || listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING)) {
                    dy = 0;
                }

                return super.scrollVerticallyBy(dy, recycler, state);
            }
        };
        layoutManager.setOrientation(RecyclerListView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        frameLayout.addView(listView, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT));
        listView.setAdapter(adapter = new ProfileAdapter(context));
        listView.setOnItemClickListener(this::onProfileRowClick);
        listView.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {
            private void copyToClipboard(String copyText, DialogInterface dialog, int which) {
                if (which == 0) {
                    try {
                        // Uses the application context, so copying still works while the parent
                        // activity is changing. Failures are logged and dropped.
                        ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);

                        ClipData clip = ClipData.newPlainText("label", copyText);
                        clipboard.setPrimaryClip(clip);
                        SnackView.SnackViewHelper.show(currentAccountView, LocaleController.getString("userNameCopied", R.string.userNameCopied), SnackView.SnackAction.COPY_TEXT);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int i) {
                // Rows other than the username row (paddingTop) and the name row (headerRow) go to
                // the call menu.
                if (i != paddingTop && i != headerRow) {
                    return showCallMenu(i);
                }
                String copyText;
                if (i == paddingTop) {
                    TLRPC.User currentUser = getMessagesController().getUser(userId);
                    if (currentUser != null && currentUser.username != null) {
                        copyText = "@" + currentUser.username;
                    } else {
                        // Returning false leaves the long press unconsumed when there is no
                        // username.
                        return false;
                    }
                } else {
                    // First and last name are joined with no separator.
                    copyText = i == headerRow ? userFullInfo.userNameInfo.getFirstName() + userFullInfo.userNameInfo.getLastName() : "";
                }
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                // The dialog has a single Copy item, so which == 0 means copy.
                builder.setItems(new CharSequence[]{LocaleController.getString("Copy", R.string.Copy)}, (dialog, which) -> copyToClipboard(copyText, dialog, which));
                showDialog(builder.create());
                return true;
            }
        });
    }
}
