package org.normebex.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import eightbitlab.com.blurview.BlurView;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.StatusTextCell;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.Stories.ProfileStoriesView;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.HeaderCell;
import org.normebex.ui.components.common.RecyclerListView;

public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate{

    private int currentAccount;
    private TLRPC.User user;

    private boolean isHeaderReady;
    boolean isLandscape;
    int animationMode;
    private float actionBarAlpha;
    private float avatarTranslationY;
    private float avatarScale;
    private float infoTranslationX;
    private float collapsedY;
    float animatedFraction;
    private TextView nameView;
    private TextView locationView;
    private TextView titleView;
    private ProfileStoriesView storiesView;

    boolean hasUsername;
    RecyclerListView listView;

    final int headerHeight;
    private float headerOffset;
    boolean animationDisabled;
    private float headerFraction;

    /**
     * Start and end of the interpolation driven by animatedFraction; each direction change
     * rewrites both ends.
     */
    private float[] alphaRange = new float[]{0, 1};
    HeaderCell avatarContainer;
    FrameLayout avatarContainer2;
    private BlurView blurView;

    private boolean headerLocked;

    private PhotoViewer.PhotoOpenInfo photoViewerListener;

    boolean isRefreshing;
    float animationStart;
    private float animationProgress;

    private ValueAnimator expandAnimator;

    private boolean friendRequestSent;

    private int backgroundState;
    private long dialogId;
    private int pagerItemsSize;
    private int tabsYOffset;

    /**
     * Recomputes header, avatar, title and button placement from headerOffset. Does nothing until
     * the fragment view exists.
     */
    private void updateHeaderLayout() {
        if (fragmentView == null) return;

        // The status bar counts only when the action bar draws under it.
        int actionBarHeight = actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
        actionBarHeight += ActionBarView.getActionBarHeight();

        if (listView != null && !isRefreshing) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            // Reassigning only on change avoids a relayout on every call.
            if (layoutParams.topMargin != actionBarHeight) {
                layoutParams.topMargin = actionBarHeight;
                listView.setLayoutParams(layoutParams);
            }
        }
        if (isHeaderReady) {
            // Zero specs are UNSPECIFIED, so the container is measured at its content size.
            titleContainer.measure(0, 0);
            isHeaderReady = false;
        }
        if (avatarView != null) {
            // Share of the normal header shown, capped at 1: an offset of 150 with headerHeight
            // 300 gives 0.5.
            float height = Math.min(1f, headerOffset / headerHeight);
            listView.setTopGlowOffset((int) headerOffset);

            // Overscroll is off only while the header is pulled between its normal height and the
            // full-expand limit.
            listView.setOverScrollMode(headerOffset > headerHeight && headerOffset < listView.getMeasuredWidth() - actionBarHeight ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
            actionBarAlpha = -AndroidUtilities.dpf(47) * height;
            // At height 0 the avatar sits headerHeight above the status bar line; at 1 it is the
            // action bar height less 20 dp below it.
            avatarTranslationY = (ActionBarView.getActionBarHeight() - AndroidUtilities.dp(20)) * height
                    + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0)
                    + AndroidUtilities.lerp(-headerHeight, 0, height);
            int y1 = AndroidUtilities.statusBarHeight + AndroidUtilities.dp(4);
            int y2 = actionBar.getBottomOffset() + AndroidUtilities.dp(90);
            collapsedY = AndroidUtilities.lerp(y1, y2, height);
            // During a refresh the title follows animationStart rather than the live offset.
            float currentTitleY = (isRefreshing ? animationStart : headerOffset);
            nameView.setTextColor(Theme.getColor(Theme.key_profileName));

            if (storiesView != null) {
                storiesView.setExpandCoords(((FrameLayout) fragmentView).getMeasuredWidth() / 2f, false, (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBarView.getActionBarHeight() / 2f);
            }
            if (currentTitleY > headerHeight || animationDisabled) {
                // how far the header is pulled past its normal height, 0..1
                headerFraction = Math.max(0, Math.min(1, (currentTitleY - headerHeight) / (listView.getMeasuredWidth() - actionBarHeight - headerHeight)));

                // Scale ramps from 1 to about 1.4286 over the first tenth of headerFraction and
                // then holds; 0.05 gives about 1.214. The 0.1 threshold below is the same point.
                float div = 1.0f + Math.min(1, headerFraction * 10) * 0.42857146f;
                avatarScale = div;
                collapsedY += currentTitleY - headerHeight;

                // Clamps |footerTranslation| to 1100..1650 dp, so the coefficient is always 1 to
                // 1.5; a larger coefficient shortens both expand and collapse animations.
                float distanceCoeff = Math.min(AndroidUtilities.dpf(1650), Math.max(AndroidUtilities.dpf(1100), Math.abs(footerTranslation))) / AndroidUtilities.dpf(1100);
                if (headerLocked || headerFraction >= 0.1f) {
                    if (!animationDisabled) {
                        // The flag is set here so the expand animation starts only once per
                        // crossing; the else branch clears it again.
                        animationDisabled = true;
                        expandAnimator.cancel();
                        // Continue from the value currently interpolated between alphaRange's
                        // ends, so reversing mid-animation carries on from the visible state. The
                        // duration scales with the distance left: start 0.4 at coefficient 1 gives
                        // 150 ms.
                        float start = AndroidUtilities.lerpRange(alphaRange, animatedFraction);
                        alphaRange[0] = start;
                        alphaRange[1] = 1;
                        expandAnimator.setDuration((long) ((1.0f - start) * 250 / distanceCoeff));
                        expandAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The listener removes itself so it fires for this expand run
                                // only, not for a later collapse run on the same animator.
                                expandAnimator.removeListener(this);

                                avatarView.clearForeground();
                                avatarContainer2.setVisibility(View.GONE);
                                avatarContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Show the current full image on the small avatar while the
                                // containers swap, so the switch is not visible.
                                avatarView.setForegroundImage(avatarContainer.getImageLocation(0), null, avatarView.getImageReceiver().getDrawable());
                                avatarContainer.resetCurrentItem();
                            }
                        });
                        expandAnimator.start();
                    }

                    ViewGroup.LayoutParams layoutParams = avatarContainer.getLayoutParams();
                    // Only request layout when the size actually changes, since this runs on every
                    // scroll step.
                    if (layoutParams.width != listView.getMeasuredWidth() || layoutParams.height != (int) (currentTitleY + actionBarHeight)) {
                        layoutParams.width = listView.getMeasuredWidth();
                        layoutParams.height = (int) (currentTitleY + actionBarHeight);
                        avatarContainer.requestLayout();
                    }
                    // While the expand animation runs, the title, blur and buttons are left where
                    // they are.
                    if (!expandAnimator.isRunning()) {
                        float offset;
                        if (isRefreshing && animationMode == 2) {
                            // Slides the title from 50 dp up at progress 0 to its place at
                            // progress 1.
                            offset = -(1f - animationProgress) * AndroidUtilities.dp(50);
                        } else {
                            offset = 0f;
                        }
                        titleContainer.setGravity(Gravity.START | Gravity.LEFT);
                        // Translation that puts the container's left edge 16 dp from the parent's
                        // left.
                        infoTranslationX = (AndroidUtilities.dpf(16) - titleContainer.getLeft());
                        titleContainer.setTranslationX(infoTranslationX);

                        // Places the title so that the bottom of title plus buttons meets the
                        // bottom of the header.
                        titleContainer.setTranslationY(currentTitleY + actionBarHeight - (titleContainer.getMeasuredHeight() + actionButtons.getMeasuredHeight()) + offset);
                        ViewGroup.LayoutParams bvLp = blurView.getLayoutParams();
                        bvLp.height = titleContainer.getMeasuredHeight() + actionButtons.getMeasuredHeight() + AndroidUtilities.dp(20);
                        // The blur starts 20 dp above the title, matching the extra 20 dp added to
                        // its height.
                        blurView.setTranslationY(currentTitleY + actionBarHeight - (titleContainer.getMeasuredHeight() + actionButtons.getMeasuredHeight()) + offset - AndroidUtilities.dp(20));
                        blurView.setVisibility(View.VISIBLE);

                        actionButtons.setTranslationY(currentTitleY + actionBarHeight - actionButtons.getMeasuredHeight());
                        actionBar.setBackground(getBottomGradient());

                        titleView.setTextSize(1, 16);
                        nameView.setTextSize(14);
                        detailsCell.getTextView().setTextSize(14);
                        // Makes the next call re-measure titleContainer after the text sizes above
                        // changed.
                        isHeaderReady = true;

                        titleView.setTextColor(0xffffffff);
                        nameView.setTextColor(0xffffffff);
                        detailsCell.getTextView().setTextColor(0xffffffff);
                        actionButtons.setColors(0x29000000, 0xffffffff);
                        if (actionBarButton != null) {
                            actionBarButton.getTextView().setTextColor(0xffffffff);
                        }
                    }

                    // Opens the photo viewer once when the header is pulled to the screen width.
                    // Clearing hasUsername blocks reopening until the collapse branch runs.
                    if (headerOffset >= AndroidUtilities.displayMetrics.widthPixels) {
                        if (!PhotoViewer.getInstance().isVisible() && hasUsername) {
                            hasUsername = false;
                            PhotoViewer.getInstance().setParentActivity(getParentActivity());
                            PhotoViewer.getInstance().openPhoto(user.photo.photo_big, photoViewerListener);
                        }
                    }
                    if (storiesView != null) {
                        storiesView.setExpandProgress(1f);
                    }
                } else {
                    if (animationDisabled) {
                        animationDisabled = false;
                        hasUsername = false;
                        expandAnimator.cancel();
                        float start = AndroidUtilities.lerpRange(alphaRange, animatedFraction);
                        alphaRange[0] = start;
                        alphaRange[1] = 0;
                        if (!isLandscape) {
                            // Collapse time is proportional to how far it has expanded; in
                            // landscape it jumps at once.
                            expandAnimator.setDuration((long) (250 * start / distanceCoeff));
                        } else {
                            expandAnimator.setDuration(0);
                        }

                        BackupImageView imageView = avatarContainer.getCurrentImageView();
                        if (imageView != null) {
                            avatarView.setForegroundDrawable(imageView.getImageReceiver().getDrawable());
                        }
                        avatarView.setForegroundAlpha(1f);
                        avatarContainer2.setVisibility(View.VISIBLE);
                        avatarContainer.setVisibility(View.GONE);
                        expandAnimator.start();
                    }
                    if (expandAnimator == null || !expandAnimator.isRunning()) {
                        infoTranslationX = (AndroidUtilities.displayMetrics.widthPixels - titleContainer.getMeasuredWidth()) / 2.0f;
                        titleContainer.setTranslationX(infoTranslationX);
                        titleContainer.setTranslationY(collapsedY);
                        actionButtons.setTranslationY(collapsedY + titleContainer.getMeasuredHeight() + AndroidUtilities.dp(20));

                        avatarContainer2.setScaleX(avatarScale);
                        avatarContainer2.setScaleY(avatarScale);
                        avatarContainer2.setTranslationY(avatarTranslationY);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarContainer2.getLayoutParams();
                        if (layoutParams.width != AndroidUtilities.dp(100) || layoutParams.height != AndroidUtilities.dp(100)) {
                            layoutParams.width = AndroidUtilities.dp(100);
                            layoutParams.height = AndroidUtilities.dp(100);
                            avatarContainer2.setLayoutParams(layoutParams);
                        }
                    }
                }
            } else {
                // Inside the normal header range the title size follows height, 16 to 28 dip.
                titleView.setTextSize(1, AndroidUtilities.lerp(16, 28, height));
            }
            if (isRefreshing && animationMode == 2) {
                float scale = (((actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBarView.getActionBarHeight() / 2.0f) - AndroidUtilities.density * 21);
                float tx = scale + actionBar.getTranslationY();
                // Avatar scale goes from 1 at progress 0 to about 2.43 at progress 1; 0.5 gives
                // about 1.71.
                avatarScale = animationProgress * 1.4285715f + 1.0f;
                float radius = AndroidUtilities.dpf(50);
                avatarView.setRoundRadius((int) ((0 - radius) * animationProgress + radius));
                float ceiledY = (float) Math.ceil(tx);
                // Moves from the rounded-up start position at progress 0 to 0 at progress 1.
                avatarContainer2.setTranslationY((0 - ceiledY) * animationProgress + ceiledY);
                avatarContainer2.setScaleX(avatarScale);
                avatarContainer2.setScaleY(avatarScale);
                // Action bar icons blend from the theme color to white as progress goes to 1.
                actionBar.setItemsColor(ColorUtils.blendARGB(Theme.getColorByKey("actionBarDefaultIcon"), 0xffffffff, animationProgress), false);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarContainer2.getLayoutParams();
                float size = AndroidUtilities.dpf(100);
                layoutParams.width = layoutParams.height = (int) ((((headerOffset + actionBarHeight) / avatarScale) - size) * animationProgress + size);
                avatarContainer2.requestLayout();
            } else if (headerOffset <= headerHeight) {

                avatarScale = org.normebex.messenger.video.MathUtils.map(headerHeight - headerOffset, headerHeight, 0.5f, 1.0f);
                if (headerOffset == 0 && backgroundState == 0) {
                    backgroundState = 1;
                    actionBar.setBackgroundColor(Theme.getColorByKey("discoveryBackground"));
                } else if (backgroundState == 1) {
                    backgroundState = 0;
                    actionBar.setBackgroundColor(0);
                }
                // Below 100 dp the avatar is laid out even while the animation runs.
                if (expandAnimator == null || !expandAnimator.isRunning() || headerOffset < AndroidUtilities.dp(100)) {
                    avatarContainer2.setScaleX(avatarScale);
                    avatarContainer2.setScaleY(avatarScale);
                    avatarContainer2.setTranslationY((float) Math.ceil(avatarTranslationY));
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarContainer2.getLayoutParams();
                    if (layoutParams.width != AndroidUtilities.dp(100) || layoutParams.height != AndroidUtilities.dp(100)) {
                        layoutParams.width = AndroidUtilities.dp(100);
                        layoutParams.height = AndroidUtilities.dp(100);
                        avatarContainer2.setLayoutParams(layoutParams);
                    }
                }

                detailsCell.setAlpha(AndroidUtilities.lerp(0, 1, height));

                // Zero at half height and 1 at full; below half the buttons are hidden, so a
                // negative alpha is never seen. 0.75 gives 0.5.
                actionButtons.setAlpha(height * 2 - 1);
                if (height < 0.5f) {
                    actionButtons.setVisibility(View.GONE);
                } else {
                    actionButtons.setVisibility(View.VISIBLE);
                }

               // Centers the title container horizontally on the screen.
               infoTranslationX = (AndroidUtilities.displayMetrics.widthPixels - titleContainer.getMeasuredWidth()) / 2.0f;
                if (expandAnimator == null || !expandAnimator.isRunning()) {
                    titleContainer.setTranslationX(infoTranslationX);
                    titleContainer.setTranslationY(collapsedY);
                    actionButtons.setTranslationY(collapsedY + titleContainer.getMeasuredHeight() + AndroidUtilities.dp(20));
                }
            }
        }
    }

    /**
     * True only when the current tab is a SharedMediaLayout showing media content.
     */
    private boolean isListExpanded() {
        ViewGroup tabView = getCurrentTabView();
        if (tabView instanceof SharedMediaLayout) {
            return ((SharedMediaLayout) tabView).isMediaContentType();
        }
        return false;
    }

    /**
     * Non-negative ids go in as user_id, negative ids as chat_id with the sign removed; -42 gives
     * chat_id 42. The cast keeps only the low 32 bits.
     */
    public static ProfileActivity createProfileFragment(long dialogId) {
        Bundle args = new Bundle();
        int lowerId = (int) dialogId;
        if (dialogId >= 0) {
            args.putInt("user_id", lowerId);
        } else {
            args.putInt("chat_id", -lowerId);
        }
        ProfileActivity fragment = new ProfileActivity(args);
        return fragment;
    }

    private boolean isTopic;
    private boolean animateTransition = true;
    private boolean canShowAvatar = true;


    private StatusTextCell detailsCell;

    private ActionButtonsLayout actionButtons;

    private AvatarDrawable avatarDrawable;
    private ActionBarMenuItem actionBarButton;

    private ActionBarMenuItem searchButton;


    private int cacheTimeout;

    private int savedScrollPosition;
    private LinearLayout titleContainer;

    AvatarView avatarView;

    private ProfileDividerView dividerView;
    private float footerTranslation;
}
