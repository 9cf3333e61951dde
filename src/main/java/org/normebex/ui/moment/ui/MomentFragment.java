/*
 * Shows the moments feed: a cover header, a pull-to-refresh list with paging, inline comment input
 * above the keyboard, and ad groups mixed into the rows. Loads go through getMomentsController();
 * success callbacks post NotificationCenter events, and didReceivedNotification applies them to
 * the shared moments list before telling the adapter. Moments are drawn at adapter position index
 * + 2, because rows 0 and 1 come before them, so every notify call adds 2. Scroll position, header
 * scroll and the last list are kept in MomentMediaHelper so a new instance can restore them.
 * Observers are added in onFragmentCreate and removed in onFragmentDestroy, and commentView exists
 * only after onCreateView.
 */
package org.normebex.ui.moment.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import org.jetbrains.annotations.NotNull;

import x260ky.m720gs.a2m0t.wz00h.R;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import android.annotation.SuppressLint;

import org.normebex.logstatistic.StatisticLogger;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.AudioPlayer;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.ChatInviteRequest;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.ad.AdDetailInfo;
import org.normebex.messenger.ad.AdImageLoaderHolder;
import org.normebex.messenger.ad.AdTimelineInfo;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.messenger.config.ConfigHolder;
import org.normebex.ui.ActionBar.ActionBarClickListener;
import org.normebex.ui.ActionBar.ActionBarLayout;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.MomentStateUtils;
import org.normebex.ui.components.ContainerLayout;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.moment.cells.MomentCellView;
import org.normebex.ui.moment.cells.MomentHeaderCell;
import org.normebex.ui.moment.componets.CommentInputView;
import org.normebex.ui.moment.componets.CommentListView;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.SettingDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.messenger.MomentRegistry;
import org.normebex.ui.moment.messenger.video.VideoOverlay;
import org.normebex.ui.moment.model.CommentAction;
import org.normebex.ui.moment.view.likeView.ColorEvaluator;
import org.normebex.ui.moment.view.potatoswiperefresh.SwipeRefreshLayout;
import org.normebex.ui.moment.viewholder.AdCycleViewHolder2;
import org.normebex.ui.moment.viewholder.MomentViewHolder;
import org.normebex.ui.myviews.DotCounterView;
import org.normebex.ui.nearby.view.OptionsDialog;
import org.normebex.ui.userguidance.GuidanceHelper;

import srv.contact.Contact;

public class MomentFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Backing list handed to the adapter after every change; element i is adapter row i + 2. Ad
     * wrapper items from mergeAds live in the same list, so indexes count ads too.
     */
    private ArrayList<MomentDM> moments = new ArrayList();
    private ArrayList<MomentDM> pendingMoments = new ArrayList();
    private org.normebex.ui.moment.viewholder.MomentAdapter2 adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Package-visible so MomentItemListener can read the first visible row and scroll after a
     * removal.
     */
    LinearLayoutManager layoutManager;
    private Context context;
    private int unreadCount;
    /**
     * Header scroll distance in pixels, taken from MomentMediaHelper.headerScrollY when there is
     * no unread count; onCreateView makes the action bar opaque when it passes 200dp and resets it
     * to 0 when the saved scroll is at the very top.
     */
    private int titleAlpha = 0;
    /** The account whose feed this is. */
    private final int accountId = currentAccount;
    /** When the feed started loading and when the screen closed (ms), for the statistics of its duration. */
    private long loadStartTime;
    /**
     * Set in onFragmentDestroy and passed with loadStartTime to StatisticLogger.logDuration.
     */
    private long loadEndTime;
    /**
     * While a comment is being written, keeps the moment it answers above the input when the
     * keyboard opens or closes.
     */
    private final android.view.ViewTreeObserver.OnGlobalLayoutListener keyboardListener = () -> {
        // Runs on every global layout while commenting; updateReplyOffset must come first because
        // computeCommentOffset reads the itemHeight and replyOffset it measures.
        if (this.commentView != null && this.commentView.getVisibility() == View.VISIBLE && this.layoutManager != null && this.commentConfig != null) {
            updateReplyOffset(this.commentConfig);
            this.layoutManager.scrollToPositionWithOffset(this.commentConfig.position, computeCommentOffset(this.commentConfig));
        }
    };
    /**
     * Added to the window's decor view by listenKeyboardLayout and removed in onFragmentDestroy;
     * onKeyboardLayout hides the input when the keyboard goes away.
     */
    private final android.view.ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = () -> onKeyboardLayout();
    private String headerUrl = "";
    /**
     * Set by the scroll listener before loadMore and cleared by both load-more callbacks, so only
     * one page request is in flight at a time.
     */
    private boolean isLoadingMore;

    private SettingDM setting;

    // last time of a user interaction (like, comment)
    public static long lastInteractionTime;

    /**
     * Geometry cached in pixels by onKeyboardLayout and computeCommentOffset, then read by
     * computeBaseOffset; keyboardHeight also lets onKeyboardLayout skip layouts where the keyboard
     * did not change.
     */
    private int keyboardHeight;
    private int inputHeight;
    private int rootHeight;
    private int itemHeight;
    private int replyOffset;
    /**
     * Base height of the cover header; updateCoverOffset adds the pull distance to it.
     */
    private int coverHeight = AndroidUtilities.dpRound(340);


    /**
     * Cleared when a load-more page arrives empty, which stops further paging; onRefresh sets it
     * again.
     */
    private boolean hasMore = true;
    /**
     * Paging cursor: mid and uid of the last item of the most recent page, set by updateLastIds
     * and sent by loadMore.
     */
    private long lastMid;
    private long lastUid;

    /**
     * Set only when the list is scrolled to top by notification; refreshMoments ignores calls
     * within 2000 ms of it.
     */
    private long lastRefreshTime;

    /**
     * True when MomentMediaHelper still holds moments from an earlier visit; it delays attaching
     * the adapter by 50 ms and makes mergeAds skip its one deferred notifyDataSetChanged.
     */
    private boolean skipNextRefresh;
    /**
     * Kept so item removals and inserts can put an animator back, since a full refresh sets the
     * list's animator to null.
     */
    private DefaultItemAnimator itemAnimator;
    private AlertDialog2 loadingDialog;
    /**
     * Makes the settling scroll state close the comment input only once until the list is idle
     * again.
     */
    private boolean isTouchScrolling;
    private DotCounterView unreadDot;
    /**
     * Target of the open comment input; position is an adapter row (moment index + 2), and null
     * means nothing is being answered.
     */
    private CommentAction commentConfig;
    private final int noPosition;

    /**
     * Id of the last comment target; MomentItemListener clears the typed text when the next target
     * differs.
     */
    long lastCommentUid;
    CommentInputView commentView;
    /**
     * Ad rows currently mixed into moments, kept so the next batch can remove them first.
     */
    private ArrayList<MomentDM> adItems;

    public MomentFragment(Bundle args) {
        super(args);
        noPosition = -1;
    }

    private void setAdItems(ArrayList<AdDetailInfo> it) {
        //移除旧广告
        if(adItems != null && !adItems.isEmpty()) {
            for (MomentDM d : adItems) {
                moments.remove(d);
            }
            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.notifyDataSetChanged();
            }
        }
        adItems = new ArrayList<>();
        for(AdDetailInfo i: it){
            MomentDM f = new MomentDM();
            f.setAdDetailInfo(i);
            adItems.add(f);
        }
    }

    /**
     * Takes a new set of ad groups: the rows of the previous set are removed from moments and the
     * adapter rebound, then each group is wrapped in a MomentDM. Nothing is inserted here;
     * mergeAds places the new items.
     */
    private void setAdCycleItems(List<List<AdDetailInfo>> it) {
        //移除旧广告
        if(adItems != null && !adItems.isEmpty()) {
            // Removal goes by List.remove(Object), so it drops the first matching element of each
            // old ad item.
            for (MomentDM d : adItems) {
                moments.remove(d);
            }
            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.notifyDataSetChanged();
            }
        }
        // Replaced rather than cleared, so a caller holding the old list keeps its contents.
        adItems = new ArrayList<>();
        for(List<AdDetailInfo> i: it){
            MomentDM f = new MomentDM();
            f.setAdCycleDetailInfo(i);
            adItems.add(f);
        }
    }

    private void dismissLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Fetches the privacy setting of the signed-in user (not of uid). Both listeners store it;
     * only the second goes on to applyPrivacySetting, which then finds setting set and calls
     * updateUserPrivateSetting for uid. An error only closes the loading dialog and logs.
     */
    private void loadSettingThenUpdate(int uid) {
        getMomentsController().loadUserSetting(getUserConfig().getClientUserId(), new MomentsProtoController.SettingListener() {
            @Override
            public void onSettingLoaded(@NotNull SettingDM settingDM) {
                setting = settingDM;
            }
        }, new MomentsProtoController.SettingListener() {
            @Override
            public void onSettingLoaded(@NotNull SettingDM settingDM) {
                setting = settingDM;
                applyPrivacySetting(uid);
            }
        }, new MomentsProtoController.ErrorCallback() {
            @Override
            public void onError(@NotNull Throwable it) {
                // showLoading was opened by the caller, so every failure path has to close it.
                dismissLoading();
                if (BuildVars.LOGS_ENABLED){
                    FileLog.y(it);
                }
            }
        });
    }

    /**
     * Pages of 10 needed to reach an item index, rounded up and at least 1. Example: 25 gives 3,
     * 20 gives 2, 0 or a negative index gives 1.
     */
    private int pageCount(int lastDataPostition) {
        int page = (lastDataPostition % 10 == 0) ? lastDataPostition / 10 : lastDataPostition / 10 + 1;
        return page > 0 ? page : 1;
    }

    /**
     * Offset for scrollToPositionWithOffset that puts the commented moment just above the input
     * and keyboard. Example: root 2000, frame top forced to 60 and bottom 1200 give keyboard 2000
     * - 1140 = 860; with item 500, emoji padding 0, input 120 and action bar 140 the result is
     * 2000 - 500 - 860 - 0 - 120 - 140 = 380.
     */
    private int computeCommentOffset(CommentAction action) {
        if(action == null){return 0;}
        Rect rect = new Rect();
        fragmentView.getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = AndroidUtilities.statusBarHeight;
        int rootViewVisibleHeight = fragmentView.getRootView().getHeight();
        //按statubar的高度修正visibleBottom的高度
        if (rect.top != statusBarHeight) {
            rect.top = statusBarHeight;
        }
        // Whatever the frame reports, its top is taken as the status bar height, so the keyboard
        // height is the root height minus the visible span below the status bar.
        keyboardHeight = rootViewVisibleHeight - (rect.bottom - rect.top);

        rootHeight = rootViewVisibleHeight;
        inputHeight = commentView.getHeight();
        int screenHeight = rootHeight;
        // Items larger than the remaining space give a negative offset, which scrolls the item's
        // top above the list top so its bottom still meets the input.
        final int offset = screenHeight - itemHeight - keyboardHeight -
                commentView.getEmojiPadding() - inputHeight - ActionBarView.getCurrentActionBarHeight();
        // For a reply the bottom of the answered comment line, not of the whole item, should touch
        // the input, so the gap below that line is added back.
        if (action.actionType == CommentAction.CommentActionType.REPLY) {
            return offset + replyOffset;
        }
        return offset;
    }

    /**
     * Same placement as computeCommentOffset but from the cached sizes of onKeyboardLayout,
     * without emoji padding or action bar height; returns 0 with no target.
     */
    private int computeBaseOffset(CommentAction action) {
        if(action == null){return 0;}
        int screenHeight = rootHeight;
        final int offset = screenHeight - itemHeight - keyboardHeight - inputHeight;
        if (action.actionType == CommentAction.CommentActionType.REPLY) {
            return offset + replyOffset;
        }
        return offset;
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        if(BuildVars.LOGS_ENABLED)FileLog.p("onActivityResultFragment "+requestCode);
    }

    public static void onBackIconClicked(MomentFragment fragment, View view) {
        fragment.finishFragment();
    }

    /**
     * Comma-separated uid list of the current setting with uid appended once. Example: "5,7" with
     * uid 9 gives "5,7,9", with uid 7 stays "5,7", and an empty list gives "9". setting must be
     * non-null here.
     */
    @NotNull
    private String buildNotViewList(int uid) {
        String not_look = setting.getNotView();
        if (TextUtils.isEmpty(not_look)) {
            not_look = String.valueOf(uid);
        } else {
            // The append only happens on the last element, so it runs only when no earlier element
            // matched.
            String[] str_not_look = not_look.split(",");
            for (int i = 0; i < str_not_look.length; i++) {
                // already in the not view list, keep it unchanged
                if (str_not_look[i].equals(String.valueOf(uid))) {
                    break;
                } else {
                    if(i == str_not_look.length-1){
                        not_look = setting.getNotView()  + ","+ uid;
                    }
                }
            }
        }
        return not_look;
    }

    /**
     * Looks the reply target up by action.commentId among the moment's text comments; null when it
     * is gone, and onSend then sends nothing.
     */
    private CommentDM findCommentById(MomentDM moment, CommentAction action) {
        List<CommentDM> comments = moment.getTextComments();
        for (CommentDM c : comments) {
            if (c.getId() == action.commentId)
                return c;
        }
        return null;
    }

    private void onNavigateBackClicked(View view) {
        finishFragment();
    }

    /**
     * The badge on the send button follows the stored red-point flag, which is cleared when the
     * send screen is opened.
     */
    private void updateUnreadVisibility() {
        if (getMomentPreferences().isMomentsIsShowRedPoint()) {
            unreadDot.setVisibility(View.VISIBLE);
        } else {
            unreadDot.setVisibility(View.GONE);
        }
    }

    /**
     * Pull-to-refresh handler; paging is allowed again because a refresh restarts from the newest
     * items.
     */
    private void onRefresh() {
        AndroidUtilities.performHapticFeedback(swipeRefreshLayout);
        hasMore = true;
        refreshMoments();
    }

    /**
     * Pull listener: grows the header by the pull distance, e.g. 340dp + 60 px while pulled 60 px.
     */
    private void updateCoverOffset(int offset) {
        try {
            // Child 0 is the header only while the list is at the top; otherwise the cast throws
            // and the exception is dropped, so the pull has no visible effect.
            View cover = recyclerView.getChildAt(0);
            ((MomentHeaderCell) cover).applyOffset(offset);
            ((MomentHeaderCell) cover).setContainerHeight(coverHeight + offset);
        } catch (Exception e) {
        }
    }

    private static void showLoadMoreFailed() {
        MomentMediaHelper.getInstance().showToast(LocaleController.getString("loadMoreFailed", R.string.loadMoreFailed));
    }

    /**
     * Load-more callback: moves the cursor to the new page's last item, preloads its media and
     * posts momentsLoadedMore, whose handler appends the rows. The parameter hides the moments
     * field.
     */
    private Unit onLoadMoreSuccess(List<MomentDM> moments) {
        isLoadingMore = false;
        if (BuildVars.LOGS_ENABLED) FileLog.p("loadmore " + moments.size() + " " + MomentFragment.this.moments.size());
        // The cursor follows the page just received, not the merged list; an empty page leaves it
        // unchanged.
        updateLastIds(moments);
        MomentMediaHelper.getInstance().preloadMoments(accountId, moments);
        getNotificationCenter().postNotificationName(NotificationCenter.momentsLoadedMore, moments);
        return null;
    }

    /**
     * A failed page only frees the guard, so the next scroll to the footer tries again with the
     * same cursor.
     */
    private Unit onLoadMoreError(Exception e) {
        isLoadingMore = false;
        return null;
    }

    /**
     * Moves the cursor, preloads and posts momentsRefreshed; the handler replaces the whole list.
     */
    private void onRefreshSuccess(List<MomentDM> moments, Long it){
        updateLastIds(moments);
        MomentMediaHelper.getInstance().preloadMoments(accountId, moments);
        getNotificationCenter().postNotificationName(NotificationCenter.momentsRefreshed, moments);
    }
    /**
     * First-page callback: ends the spinner and dialog at once, while the data is applied by
     * onRefreshSuccess on the main thread.
     */
    private Unit onFirstLoadSuccess(List<MomentDM> moments){
        swipeRefreshLayout.setRefreshing(false);
        dismissLoading();
        // always show the result after a 500 ms delay
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe( time -> onRefreshSuccess(moments,time));
        return null;
    }

    private Unit onFirstLoadError(Exception e) {
        swipeRefreshLayout.setRefreshing(false);
        dismissLoading();
        getNotificationCenter().postNotificationName(NotificationCenter.momentsRefreshFailed);
        return null;
    }

    /**
     * Global-layout handler for keyboard changes. It measures the keyboard height from the visible
     * frame and either hides the comment input when the keyboard is gone or scrolls the target
     * item above it.
     */
    private void onKeyboardLayout() {
        Rect r = new Rect();
        View contentView = fragmentView;
        if (contentView == null) {
            return;
        }
        // fragmentView is null before onCreateView, so the check above guards early layouts.
        contentView.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = AndroidUtilities.statusBarHeight;
        int rootViewVisibleHeight = fragmentView.getRootView().getHeight();

        //按statubar的高度修正visibleBottom的高度
        if (r.top != statusBarHeight) {
            r.top = statusBarHeight;
        }
        // With top set to 0 the keyboard height is the root height minus the visible bottom; e.g.
        // root 2000 and bottom 1140 give 860.
        r.top = 0;
        int keyboard_height = rootViewVisibleHeight - (r.bottom - r.top);

        //软键盘变化高度没有变化则直接返回
        if(keyboard_height == keyboardHeight){
            return ;
        }
        // While the input switches between keyboard and emoji panel the height changes briefly,
        // and reacting would hide the input.
        if(commentView.getInputState() == CommentInputView.STATE_SWITCHING)
            return;
        // With the emoji panel open the soft keyboard is expected to be down, so a small height
        // must not close the input.
        if(commentView.isPopupShowing() && commentView.getInputState() == CommentInputView.STATE_POPUP){
            return;
        }
        // Cached only after the early returns, so a skipped layout leaves the old keyboard height
        // to compare against next time.
        keyboardHeight = keyboard_height;
        rootHeight = rootViewVisibleHeight;
        inputHeight = commentView.getHeight();

        // Below 20dp the keyboard is taken as closed; hiding the input also clears commentConfig.
        if (keyboard_height < AndroidUtilities.dp(20)) {
            setCommentInputVisibility(View.GONE, null);
        } else {
            if (layoutManager == null ||  commentConfig == null) {
                return;
            }
            // Uses computeBaseOffset, which reads the values just cached above.
            layoutManager.scrollToPositionWithOffset(commentConfig.position, computeBaseOffset(commentConfig));
        }
    }


    /**
     * Handles the two-item user menu built in showUserMenu: index 0 adds uid to the not-view list,
     * index 1 opens the report screen for uid.
     */
    private void onCommentMenuSelected(BottomSheet bs, int uid, View view, int index, int index1) {
        bs.dismiss();
        // The dialog stays until updateUserPrivateSetting or loadSettingThenUpdate fails, or until
        // the refresh it starts finishes.
        if(index == 0){
            showLoading();
            applyPrivacySetting(uid);
        } else if (index == 1) {//举报
            presentFragment(AndroidUtilities.createReportFragment(new ChatInviteRequest(String.valueOf(uid),5,0)));
        }
    }

    /**
     * Ad callback: filters every group of timeline_v2, caches each ad, keeps at most 5 ads per
     * group, drops empty groups, then replaces the ad rows and merges them. A null result or null
     * group list leaves the current ads in place.
     */
    private Unit processAds(AdImageLoaderHolder storeInstance, AdTimelineInfo adTimelineInfo){
        if(adTimelineInfo == null)
            return null;
        List<List<AdDetailInfo>> cycleAds = adTimelineInfo.getTimeline_v2();
        if(cycleAds == null){
            return null;
        }
        // Groups are removed while walking, so idx is stepped back after each removal to look at
        // the group that moved into its place.
        for(int idx = 0; idx< cycleAds.size();idx++){
            List<AdDetailInfo> items = cycleAds.get(idx);
            // The filtered list replaces the group's contents later, only when something survives.
            items = storeInstance.filterAds(items);
            // When the last group is removed the loop ends at once, skipping the idx-- below.
            if(items.isEmpty()){
                if(idx == cycleAds.size()-1){
                    cycleAds.remove(idx);
                    break;
                }else {
                    cycleAds.remove(idx);
                }
            }else {
                for (int i = 0; i < items.size(); i++) {
                    AdDetailInfo data = items.get(i);
                    try {
                        // The ad serialized to JSON is the key under which it is cached and saved.
                        String imageCaptionKey = new Gson().toJson(data);
                        if (imageCaptionKey == null || imageCaptionKey.isEmpty()) {
                            items.remove(i);
                            i--;
                        } else if (!storeInstance.isAdCached(AdImageLoaderHolder.AdPlacement.MOMENT_AD, data.getId()) &&
                                !storeInstance.cacheAd(imageCaptionKey, AdImageLoaderHolder.AdPlacement.MOMENT_AD, data.getId())) {
                            items.remove(i);
                            i--;
                        } else {
                            // Reached when the ad was already cached or was cached now; both cases
                            // save it for this placement.
                            storeInstance.saveAd(imageCaptionKey, AdImageLoaderHolder.AdPlacement.MOMENT_AD, data.getId());
                        }
                    } catch (Exception e) {
                        FileLog.y(e);
                    }
                }
                //保证队列中数量不可以超过5条
                for (int i = 0; i < items.size(); i++) {
                    // Trims to 5 items by removing index 5 repeatedly. Example: 7 items; at i = 5
                    // one is removed leaving 6, i is stepped back, the next pass removes another
                    // leaving 5, and the loop ends.
                    if (i > 4) {
                        items.remove(5);
                        i--;
                    }
                }

                // The group list itself is refilled, so the object inside cycleAds stays the same.
                if(items.size()>0) {
                    cycleAds.get(idx).clear();
                    cycleAds.get(idx).addAll(items);
                    continue;
                }
                // A group emptied by the caching step is dropped the same way as one emptied by
                // filterAds.
                if(idx == cycleAds.size()-1){
                    cycleAds.remove(idx);
                    break;
                }else {
                    cycleAds.remove(idx);
                }
            }
            // an entry was removed, so look at the same index again
            idx--;
        }

        // Old ad rows are removed before the new ones are placed; both steps are needed or ads
        // pile up.
        setAdCycleItems(cycleAds);
        mergeAds();
        return null;
    }

    /**
     * Starts the cover download and, in the same call, decides whether to refresh the feed.
     */
    private void loadCover(){
        // Both callbacks post coverLoaded on the UI thread, with the file path on success and
        // "err" on failure; the handler gives either string to the adapter's header.
        getMomentsController().downloadCover(getUserConfig().getClientUserId(), it -> {
            if(BuildVars.LOGS_ENABLED) FileLog.p("loadcover success");
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getNotificationCenter().postNotificationName(NotificationCenter.coverLoaded, it.getAbsolutePath());
                }
            });
            return null;
        }, it -> {
            if(BuildVars.LOGS_ENABLED) FileLog.p("loadcover failed ");
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getNotificationCenter().postNotificationName(NotificationCenter.coverLoaded, "err");
                }
            });
            return null;
        });
        // An empty list always loads from the start with the spinner showing.
        if(moments.size() == 0){
            swipeRefreshLayout.setRefreshing(true);
            refreshMoments();
        }else{
            // With a list restored but the feed not marked read, the saved scroll is reset to the
            // top so the refreshed newest items are in view.
            if(!MomentStateUtils.isMomentRead(accountId)) {
                MomentMediaHelper.getInstance().setOffset(0);
                MomentMediaHelper.getInstance().setPosition(0);
                recyclerView.scrollToPosition(0);
                swipeRefreshLayout.setRefreshing(true);
                refreshMoments();
            }
        }
    }

    /**
     * Measures the commented item: itemHeight from its view, and for a reply replyOffset, the
     * distance from the replied line's bottom to the item's bottom. Items off screen leave both
     * values from the last call.
     */
    private void updateReplyOffset(CommentAction commentConfig) {
        if (commentConfig == null) {
            return;
        }
        // The layout manager's children are only the visible rows, so the child index is the
        // adapter position minus the first visible position.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View commentItem = layoutManager.getChildAt(commentConfig.position
                - firstVisiblePosition);
        if (commentItem != null) {
            // itemHeight is set for both comment and reply; a public comment uses it without
            // replyOffset.
            itemHeight = commentItem.getHeight();
        }
        if (commentItem != null && commentConfig.actionType == CommentAction.CommentActionType.REPLY) {
            CommentListView listView = commentItem.findViewWithTag("commentListView");
            if (listView != null) {
                View replyItem = listView.getChildAt(commentConfig.commentPosition);
                if (replyItem != null) {
                    // Reset only when the reply row is found; otherwise the value of an earlier
                    // reply stays.
                    replyOffset = 0;
                    View view = replyItem;
                    // Walks up from the reply row to the item view, adding at each level the space
                    // between the child's bottom and its parent's bottom. Example: row bottom 200
                    // in a list 300 high adds 100; list bottom 700 in a cell 800 high adds 100;
                    // total 200.
                    do {
                        int bottom = view.getBottom();
                        view = (View) view.getParent();
                        if (view != null) {
                            replyOffset += view.getHeight() - bottom;
                        }
                    } while (view != null && view != commentItem);
                }
            }
        }
    }


    /**
     * Adds uid to the signed-in user's not-view list and refreshes the feed. With no setting yet
     * it is loaded first; callers open the loading dialog beforehand.
     */
    final void applyPrivacySetting(int uid) {
        if (setting == null) {
            loadSettingThenUpdate(uid);
        } else {
            updateUserPrivateSetting(uid);
        }
    }

    private void openSendMoment() {
        presentFragment(new MomentsSendActivity(null));
    }

    /**
     * Drops one ad after its row asks for removal: a group holding only that ad loses its whole
     * row, a larger group loses just the ad and its row is rebound. Rows not in moments are
     * ignored.
     */
    private void removeAdFromList(MomentDM moment, AdDetailInfo info){
        int i = moments.indexOf(moment);
        if(i>=0){
            List<AdDetailInfo> infos = moment.getAdCycleDetailInfo();
            if(infos != null){
                // Only groups of one ad remove the row; a group already emptied another way keeps
                // its row.
                if(infos.size() == 1){
                    moments.remove(moment);
                    // i + 2 converts the moments index to the adapter row.
                    notifyItemRemovedAt(i+2);
                    if(adItems != null){
                        adItems.remove(moment);
                    }
                }else{
                    // Also taken off the matching entry in adItems, so a later setAdCycleItems
                    // compares against the updated group.
                    List<AdDetailInfo> origin = moments.get(i).getAdCycleDetailInfo();
                    if(origin != null) {
                        origin.remove(info);
                    }
                    if(adItems != null) {
                        int idx = adItems.indexOf(moment);
                        if(idx >= 0 && adItems.size()>idx) {
                            List<AdDetailInfo> infoo = adItems.get(idx).getAdCycleDetailInfo();
                            if(infoo!= null)
                                infoo.remove(info);
                        }
                    }
                    if (adapter != null) {
                        adapter.setMoments(moments);
                        adapter.notifyItemChanged(i+2);
                    }
                }
            }

        }
    }

    /**
     * Animates the removal of adapter row a and rebinds every row after it. Rows 0 and below are
     * ignored, so the header is never removed.
     */
    private void notifyItemRemovedAt(final int a) {
        if (adapter != null && a > 0) {
            //若列表animator为空，则先恢复动画
            if (recyclerView.getItemAnimator() == null) {
                recyclerView.setItemAnimator(itemAnimator);
            }
            adapter.setMoments(moments);
            adapter.notifyItemRemoved(a);
            // Posted so the rebind comes after the removal has been dispatched; rows after a shift
            // up by one and must show their new positions. The empty payload makes it a partial
            // bind.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemRangeChanged(a, adapter.getItemCount()-a, "");
                }
            });
        }
    }

    /**
     * Takes the paging cursor from the last element; a null or empty list keeps the old cursor.
     */
    private void updateLastIds (List<MomentDM> lastUpdate){
        if(lastUpdate != null && lastUpdate.size() > 0) {
            lastMid = lastUpdate.get(lastUpdate.size() - 1).getMid();
            lastUid = lastUpdate.get(lastUpdate.size() - 1).getUid();
        }
    }

    /**
     * Sends the whole privacy setting with the not-view list extended by uid and the other fields
     * copied from setting. On success the new setting is stored, the moments cache is invalidated
     * and the feed reloads; on failure the loading dialog closes.
     */
    private void updateUserPrivateSetting(int uid) {
        Contact.PrivateSetting.Builder builder = Contact.PrivateSetting.newBuilder()
                .setUserId(getUserConfig().getClientUserId())
                .setNotView(this.buildNotViewList(uid))
                .setInvisible(this.setting == null ? "" : this.setting.getInvisible())
                .setVisibleRange(this.setting == null ? 1 : this.setting.getVisibleRange())
                .setStrangerView(this.setting == null ? 10 : this.setting.getStrangerView());
        getMomentsController().updatePrivateSetting(builder, new MomentsProtoController.SettingListener() {
            @Override
            public void onSettingLoaded(@NotNull SettingDM settingDM) {
                setting = settingDM;
                // Invalidated before the refresh so the reload leaves out the hidden user's
                // moments.
                getMomentsCache().invalidate();
                refreshMoments();
            }
        }, new MomentsProtoController.ErrorCallback() {
            @Override
            public void onError(@NotNull Throwable throwable) {
                dismissLoading();
                FileLog.p("updateUserPrivateSetting "+throwable.getMessage());
            }
        });
    }

    /**
     * Needs a parent activity; it must run after commentView exists because onKeyboardLayout reads
     * it.
     */
    private void listenKeyboardLayout(){
        getParentActivity().getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Creates the loading dialog once and reuses it; it cannot be cancelled by the user, so every
     * path that opens it has to call dismissLoading.
     */
    final void showLoading() {
        if(loadingDialog == null){
            loadingDialog = new AlertDialog2(getParentActivity(), 1);
            loadingDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    /**
     * Inserts ad i at index (i + 1) * 5 + i, so one ad follows every five moments. Example: 12
     * moments and 3 ads give a limit of min(3, 12 / 5) = 2; ad 0 goes to index 5 and ad 1 to index
     * 11, with five moments between them.
     */
    private void mergeAds(){
        if(adItems == null || adItems.isEmpty() || moments == null)
            return;
        // The limit is taken from the size before insertion, so ads that would fall past the
        // loaded moments wait for the next merge.
        int limite = Math.min(adItems.size(),moments.size()/5);
        // one ad after every five moments
        for(int i = 0;i<limite;i++){
            // Each earlier insertion has moved later indexes up by one, which the + i accounts
            // for.
            moments.add((i+1)*5+i, adItems.get(i));
        }
        if (adapter != null) {
            adapter.setMoments(moments);
            // After a restore the adapter is still being attached with a delay, so the first full
            // rebind is skipped.
            if(skipNextRefresh) {
                skipNextRefresh = false;
            }else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Bottom sheet with two options, hide this user's moments and report; the clicked index goes
     * to onCommentMenuSelected together with the sheet so it can be dismissed.
     */
    private void showUserMenu(int uid){
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(context,false);
        BottomSheet s = builder.create();
        OptionsDialog dialog = new OptionsDialog(context,new OptionsDialog.OptionItem[]{
                new OptionsDialog.OptionItem(LocaleController.getString("dontLookHisMoment",R.string.dontLookHisMoment)),
                new OptionsDialog.OptionItem(LocaleController.getString("Report",R.string.Report))
        });
        // Both items are given as labels only; the index is what chooses the action.
        dialog.setOnItemClickListener(((view, i, i1) -> onCommentMenuSelected(s,uid,view,i,i1)));
        builder.setCustomView(dialog);
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);
        s.show();

    }

    /**
     * Loads ads for an id; processAds receives the result. Without an ad holder for the account
     * nothing happens.
     */
    private void loadAdDetail(String id){
        AdImageLoaderHolder instance = AdImageLoaderHolder.Companion.getInstance(accountId);
        if(instance == null)
            return;
        instance.loadAds(id, it -> processAds(instance,it));
    }

    /**
     * Opens or closes the comment input for a target. config null clears the target and leaves the
     * hint as it was; VISIBLE focuses the field, GONE closes the keyboard.
     */
    public void setCommentInputVisibility(int visibility, CommentAction config) {
        this.commentConfig = config;
        // The emoji panel is closed first so the input state starts from the keyboard.
        if(commentView.isPopupShowing()) {
            commentView.hidePopup(false);
        }
        commentView.setVisibility(visibility);
        // Measured here so the first layout after opening already has itemHeight and replyOffset.
        updateReplyOffset(config);
        if (config != null) {
            if (config.actionType == CommentAction.CommentActionType.REPLY) {
                commentView.setHint(String.format(LocaleController.getString("Reply %s:", R.string.ReplayWho), config.replyName));
            } else {
                commentView.setHint(LocaleController.getString("Comment", R.string.Comment));
            }
        }
        // Values other than VISIBLE and GONE only set the visibility.
        if (visibility == View.VISIBLE) {
            commentView.showInput();
            commentView.requestInputFocus();
        } else if (View.GONE == visibility) {
            commentView.closeKeyboard();
        }
    }


    /**
     * Scale from 0 to full size over 500 ms together with a fade whose progress is multiplied by
     * 10, so the fade input reaches 1 after 50 ms and keeps rising after that.
     */
    public Animation createShowAnimation(){
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                return v * 10;
            }
        });
        alphaAnimation.setDuration(500);

        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, -1, 0);
        scaleAnimation.setDuration(500);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        return set;
    }


    /**
     * Back closes one layer per press: the emoji panel, then the comment input, then the video
     * overlay. Returning false keeps the screen; true lets it close. Media is paused first in
     * every case.
     */
    @Override
    public boolean onBackPressed() {
        if(adapter != null){
            adapter.pauseMedia();
        }
        // Only the panel is hidden; the input itself stays open for the next back press.
        if (commentView != null && commentView.isPopupShowing()) {
            commentView.hidePopup(true);
            return false;
        } else if (commentView != null && commentView.getVisibility() == View.VISIBLE ) {
            commentView.setVisibility(View.GONE);
            return false;
        }else if(VideoOverlay.getInstance().isShowing()){
            VideoOverlay.getInstance().dismiss();
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Near the top of the feed, first row and less than 200dp scrolled, the header is told to be
     * transparent again.
     */
    @Override
    public void onBecomeFullyVisible() {
        if(MomentMediaHelper.getInstance().getPosition()<1 && MomentMediaHelper.getInstance().getOffset()< AndroidUtilities.dp(200)) {
            getNotificationCenter().postNotificationName(NotificationCenter.momentHeaderTransparent, true);
        }
    }

    /**
     * Resumes the comment input and ad rows, re-adds the keyboard listener removed in onPause and
     * sets the status bar colour for the current scroll. A refresh requested elsewhere through
     * ConfigHolder runs once here and the flag is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null) {
            adapter.pauseMedia();
        }
        if(commentView != null){
            commentView.onResume();
        }
        // Ad rows read this shared flag; onPause sets it and onResume clears it.
        AdCycleViewHolder2.paused = false;
        AndroidUtilities.addKeyboardListener(getParentActivity(), keyboardListener);
        updateSystemBars();

        ConfigHolder config = ConfigHolder.INSTANCE;
        // The flag is cleared after refreshMoments, which may skip the load within 2 s of a
        // scroll-to-top.
        if (config.isMomentRefreshNeeded()) {
            refreshMoments();
            config.setMomentRefreshNeeded(false);
        }
    }

    /**
     * Reads the unread count and header URL, registers for every event handled in
     * didReceivedNotification, and preloads media for cached moments.
     */
    @Override
    public boolean onFragmentCreate() {
        // The unread count is read only when the fragment was given arguments; otherwise it stays
        // 0 and the saved header scroll is used for titleAlpha.
        if (arguments != null) {
            unreadCount = AppConfigs2.Companion.getDefault().getMainConfig().getInt("momentUnreadMessageCount",0);
        }
        headerUrl = AppConfigs2.Companion.getDefault().getMomConfig().getString("headerUrl","");
        // Every observer added here is removed in onFragmentDestroy; a new event has to be added
        // in both places.
        getNotificationCenter().addObserver(this, NotificationCenter.COVER_FILE_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.momentPublished);
        getNotificationCenter().addObserver(this, NotificationCenter.textCommentAdded);
        getNotificationCenter().addObserver(this, NotificationCenter.likeSent);
        getNotificationCenter().addObserver(this, NotificationCenter.unlikeSent);
        getNotificationCenter().addObserver(this, NotificationCenter.replyCommentAdded);
        getNotificationCenter().addObserver(this, NotificationCenter.commentAdd);
        getNotificationCenter().addObserver(this, NotificationCenter.commentDelete);
        getNotificationCenter().addObserver(this, NotificationCenter.unreadCountChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.momentsRefreshed);
        getNotificationCenter().addObserver(this, NotificationCenter.momentsRefreshFailed);
        getNotificationCenter().addObserver(this, NotificationCenter.momentsLoadedMore);
        getNotificationCenter().addObserver(this, NotificationCenter.textCommentRemoved);
        getNotificationCenter().addObserver(this, NotificationCenter.coverLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.momentDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.stopMomentMedia);
        getNotificationCenter().addObserver(this, NotificationCenter.momentItemChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.momentsScrollToTop);
        getNotificationCenter().addObserver(this, NotificationCenter.momentSettingChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.momentAdDetailLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.momentAdRemoved);
        getNotificationCenter().addObserver(this, NotificationCenter.momentFooterShown);
        if(unreadCount == 0){
            titleAlpha = MomentMediaHelper.headerScrollY;
        }

        // Visible position minus 2 is the moment index of the last row seen earlier, so enough
        // local pages are loaded to cover it plus one more. Example: last visible row 27 gives
        // index 25, 3 pages, and 4 pages requested.
        int pageCount = pageCount(MomentMediaHelper.getInstance().getVisiblePosition()-2);
        List<MomentDM> localData = getMomentsController().getLocalMoments(pageCount+1);
        MomentMediaHelper.getInstance().preloadMoments(accountId, localData);
        updateLastIds(localData);

        // Start of the duration logged in onFragmentDestroy.
        loadStartTime = System.currentTimeMillis();

        // The badge is updated once the publish-dot check answers, whatever it returns.
        MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).checkPublishDot(new ResultCallback() {
            @Override
            public void onResult(Object... objects) {
                updateUnreadVisibility();
            }
        });

        return true;
    }

    /**
     * Clears the list, drops adapter and list view, releases the controller and comment input,
     * removes all observers and listeners, and logs how long the screen was open. commentView must
     * exist, so onCreateView has to have run.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (moments != null && moments.size() > 0) {
            moments.clear();
        }
        if (adapter != null) {
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        AdCycleViewHolder2.scrollState = 0;
        MomentRegistry.getInstance().unregister(getParentActivity());
        getMomentsController().release();
        // Called without a null check, unlike the other views in this method.
        commentView.onDestroy();
        // The same events as in onFragmentCreate, in a different order.
        getNotificationCenter().removeObserver(this, NotificationCenter.COVER_FILE_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentPublished);
        getNotificationCenter().removeObserver(this, NotificationCenter.textCommentAdded);
        getNotificationCenter().removeObserver(this, NotificationCenter.likeSent);
        getNotificationCenter().removeObserver(this, NotificationCenter.unlikeSent);
        getNotificationCenter().removeObserver(this, NotificationCenter.replyCommentAdded);
        getNotificationCenter().removeObserver(this, NotificationCenter.commentAdd);
        getNotificationCenter().removeObserver(this, NotificationCenter.commentDelete);
        getNotificationCenter().removeObserver(this, NotificationCenter.unreadCountChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentsRefreshed);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentsRefreshFailed);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentsLoadedMore);
        getNotificationCenter().removeObserver(this, NotificationCenter.textCommentRemoved);
        getNotificationCenter().removeObserver(this, NotificationCenter.coverLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.stopMomentMedia);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentItemChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentsScrollToTop);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentSettingChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentAdDetailLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentAdRemoved);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentFooterShown);
        // The keyboard listener is also removed in onPause; removing it twice is harmless for the
        // listener set.
        AndroidUtilities.removeKeyboardListener(getParentActivity(),keyboardListener);
        if (getParentActivity() != null) {
            getParentActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.headerView.stop();
        }

        getNotificationCenter().postNotificationName(NotificationCenter.momentHeaderTransparent, false);

        GuidanceHelper.hideGuide(4);

        // The logged duration runs from onFragmentCreate to here, not from the first loaded page.
        loadEndTime = System.currentTimeMillis();

        StatisticLogger.logDuration(5,loadStartTime,loadEndTime);
        getAccountInstance().getAdImageLoaderHolder().clearAdSlot(AdImageLoaderHolder.AdPlacement.MOMENT_AD.ordinal(),"");
    }

    @SuppressLint("RtlHardcoded")
    /** Notes the page opened for the usage statistics. */
    private void setPageName(Context context, String page) {
        StatisticLogger.send("page|" + page);
    }

    /**
     * Builds the screen: action bar, a custom container that places the comment input and emoji
     * panel, the refresh layout with the list, scroll handling and the comment input. Order
     * matters: commentView must exist before listenKeyboardLayout and the container's layout, and
     * loadCover needs the refresh layout and list.
     */
    @Override
    public View onCreateView(final Context context) {
        this.context = context;
        setPageName(context, "moments");
        // Ads are requested before the list exists; their result reaches processAds through the
        // ad-detail event.
        AdImageLoaderHolder.Companion.getInstance(accountId).requestMomentAds();
        this.actionBar.setAllowOverlayTitle(true);
        this.actionBar.setAddToContainer(false);
        this.actionBar.setTitle(LocaleController.getString("Moments", R.string.Moments));
        this.actionBar.setTitleColor(Theme.getColor(Theme.key_momentHeaderText));
        this.actionBar.setItemsColor(Theme.getColor(Theme.key_momentHeaderText), false);
        this.actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        this.actionBar.getBackButton().setOnClickListener(new MomentBackClickListener(this));
        if(BuildVars.DEBUG_VERSION) FileLog.p("statusstate "+titleAlpha+" "+MomentMediaHelper.getInstance().getPosition()+" "+MomentMediaHelper.getInstance().getOffset());
        // Saved position 0 with offset 0 means the feed was at the very top, so the stored header
        // scroll is reset.
        if(MomentMediaHelper.getInstance().getPosition() == 0 && MomentMediaHelper.getInstance().getOffset() == 0){
            MomentMediaHelper.headerScrollY = 0;
            titleAlpha = 0;
        }
        // The bar is either fully opaque or fully clear at start; the scroll listener fades it in
        // between.
        int moment_bg_alpha = titleAlpha > AndroidUtilities.dp(200) ? 255 : 0;
        actionBar.getBackground().setAlpha(moment_bg_alpha);
        // Menu item 1 is the send-moment button; onItemClick matches it, and -1 is the back
        // button.
        actionBar.createMenu().addItemWithWidth(1,R.drawable.photo_w,AndroidUtilities.dp(56));
        unreadDot = actionBar.createBadgeView();

        updateUnreadVisibility();

        // When the guide's action is taken, the step is marked done, the send screen opens and the
        // red point is cleared, as when the button is tapped.
        GuidanceHelper.showGuide(accountId, context,null, new ResultCallback() {
            @Override
            public void onResult(Object... objs) {
                GuidanceHelper.setStepState(4,1);
                openSendMoment();
                GuidanceHelper.markStepDone(accountId, 4);
                getNotificationCenter().postNotificationName(NotificationCenter.momentGuideFinished);
                unreadDot.setVisibility(View.GONE);
                getMomentPreferences().setMomentsIsShowRedPoint(false);
            }
        }, 4, 1);

        // Item 1 hides the badge and opens the send screen; -1 closes the feed.
        this.actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    MomentFragment.this.finishFragment();
                }
                else if(id == 1){
                    unreadDot.setVisibility(View.GONE);
                    getMomentPreferences().setMomentsIsShowRedPoint(false);
                    openSendMoment();
                }
            }
        });

        // Tapping the bar scrolls to the top and refreshes when the feed is not marked read.
        this.actionBar.setOnClickListener(new ActionBarClickListener() {
            @Override
            public void onSingleTap() {
                if(MomentFragment.this.recyclerView == null || MomentFragment.this.layoutManager == null){
                    return;
                }
                // From far down the list first jumps to row 10, so the smooth scroll covers at
                // most ten rows.
                if(MomentFragment.this.layoutManager.findFirstVisibleItemPosition()>10){
                    MomentFragment.this.recyclerView.scrollToPosition(10);
                }
                MomentFragment.this.recyclerView.smoothScrollToPosition(0);

                // The refresh can be skipped by refreshMoments' 2 s guard, which also stops the
                // spinner.
                if(!MomentStateUtils.isMomentRead(accountId)) {
                    MomentFragment.this.swipeRefreshLayout.setRefreshing(true);
                    MomentFragment.this.refreshMoments();
                }
            }

            @Override
            public void onDoubleTap() {

            }
        });

        // Root container: keeps the comment input at the bottom, puts the emoji panel where the
        // keyboard would be, and lets the action bar overlap the top padding.
        ContainerLayout contentView = new ContainerLayout(context) {

            int commentInputMeasuredHeight = 0;

            @Override
            protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
                boolean r = super.drawChild(canvas, child, drawingTime);
                if (child == MomentFragment.this.actionBar) {
                    ActionBarLayout layout = MomentFragment.this.parentLayout;
                }
                return r;
            }

            @Override
            protected boolean isActionBarVisible() {
                return MomentFragment.this.actionBar.getVisibility() == View.VISIBLE;
            }

            // Lays out children like a FrameLayout, except for the emoji panel, placed against the
            // comment input, and the action bar, moved up by the top padding.
            @SuppressLint("RtlHardcoded")
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                int count = this.getChildCount();

                // With no soft keyboard shown and no hardware keyboard, the emoji panel takes the
                // keyboard's place, so its height is reserved at the bottom; bottom-aligned
                // children such as the input end above it.
                int paddingBottom = ((this.getKeyboardHeight() <= AndroidUtilities.dp(20) && !AndroidUtilities.isHardwareKeyboard) ? MomentFragment.this.commentView.getEmojiPadding() : 0);
                this.setBottomInset(paddingBottom);
                for (int i = 0; i < count; ++i) {
                    View child = this.getChildAt(i);
                    if (child.getVisibility() == View.GONE) continue;
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)child.getLayoutParams();
                    int width = child.getMeasuredWidth();
                    int height = child.getMeasuredHeight();
                    int childLeft = 0;
                    int childTop = 0;
                    int gravity = lp.gravity;
                    if (gravity == -1) {
                        // -1 means no gravity was set.
                        gravity = Gravity.TOP | Gravity.LEFT;
                    }

                    int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL: {
                            childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin;
                            break;
                        }
                        case Gravity.RIGHT: {
                            childLeft = r - width - lp.rightMargin;
                            break;
                        }
                        default: {
                            childLeft = lp.leftMargin;
                        }
                    }
                    switch (verticalGravity) {
                        case Gravity.CENTER_VERTICAL: {
                            childTop = (b - paddingBottom - t - height) / 2 + lp.topMargin - lp.bottomMargin;
                            break;
                        }
                        case Gravity.TOP: {
                            childTop = lp.topMargin + this.getPaddingTop();
                            break;
                        }
                        case Gravity.BOTTOM: {
                            childTop = b - paddingBottom - t - height - lp.bottomMargin;
                            break;
                        }
                        default: {
                            childTop = lp.topMargin;
                        }
                    }
                    // With a hardware keyboard the panel opens above the input, overlapping it by
                    // 1dp; otherwise it sits right below the input, in the reserved bottom space.
                    if (MomentFragment.this.commentView.isPopupView(child)) {
                        if (AndroidUtilities.isHardwareKeyboard) {
                            childTop = MomentFragment.this.commentView.getTop() - child.getMeasuredHeight()+ AndroidUtilities.dp(1);
                        } else {
                            childTop = MomentFragment.this.commentView.getBottom();
                        }
                    } else if (child != MomentFragment.this.recyclerView && child == MomentFragment.this.actionBar){
                        childTop -= this.getPaddingTop();
                    }
                    child.layout(childLeft, childTop, childLeft + width, childTop + height);
                }
                // Lets the container report its new height after every layout.
                this.notifyHeightChanged();
            }

            // Takes the full size, measures action bar and comment input first because the emoji
            // panel's height depends on them, then measures the other visible children.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                this.setMeasuredDimension(widthSize, heightSize);
                int contentSize = heightSize - this.getPaddingTop();
                // Measured before the loop so its height is known for the panel; the loop skips
                // it.
                this.measureChildWithMargins(MomentFragment.this.actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
                int actionBarHeight = MomentFragment.this.actionBar.getMeasuredHeight();

                // Same reservation as in onLayout, so measured sizes and placement agree.
                if (this.getKeyboardHeight() <= AndroidUtilities.dp(20) && !AndroidUtilities.isHardwareKeyboard) {
                    contentSize -= MomentFragment.this.commentView.getEmojiPadding();
                }
                int count = this.getChildCount();
                // The input is measured even when hidden, so commentInputMeasuredHeight is always
                // current.
                measureChildWithMargins(MomentFragment.this.commentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                commentInputMeasuredHeight = MomentFragment.this.commentView.getMeasuredHeight();
                for (int i = 0; i < count; ++i) {
                    View child = this.getChildAt(i);
                    if (child != null && child.getVisibility() != View.GONE && child != MomentFragment.this.commentView && child != MomentFragment.this.actionBar) {
                        if (MomentFragment.this.commentView.isPopupView(child)) {
                            if (AndroidUtilities.isHardwareKeyboard) {
                                // With a hardware keyboard the panel fills the content height left
                                // above the input, plus the action bar and top padding minus the
                                // status bar; on fold screens it is capped at 320dp.
                                if(AndroidUtilities.isFoldScreen()){
                                    int w = View.MeasureSpec.makeMeasureSpec(widthSize, 1073741824);
                                    int maxInputLayoutHeight = AndroidUtilities.dp(320);
                                    int h = View.MeasureSpec.makeMeasureSpec(Math.min(maxInputLayoutHeight,contentSize - commentInputMeasuredHeight + actionBarHeight-AndroidUtilities.statusBarHeight+this.getPaddingTop()), 1073741824);
                                    child.measure(w, h);
                                }else{
                                    int w = View.MeasureSpec.makeMeasureSpec(widthSize, 1073741824);
                                    int h = View.MeasureSpec.makeMeasureSpec(contentSize - commentInputMeasuredHeight + actionBarHeight-AndroidUtilities.statusBarHeight+this.getPaddingTop(), 1073741824);
                                    child.measure(w, h);
                                }
                            } else {
                                // With a soft keyboard the panel takes the fixed height from its
                                // layout params, which is the space the keyboard left.
                                int w = MeasureSpec.makeMeasureSpec(widthSize, 1073741824);
                                int h = MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, 1073741824);
                                child.measure(w, h);
                            }
                        } else {
                            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                        }
                    }
                }
            }
        };
        this.fragmentView = contentView;

        View momentFragmentView = LayoutInflater.from(context).inflate(R.layout.layout_circlerefresh_moment,null,false);
        contentView.addView(momentFragmentView,LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        this.swipeRefreshLayout = (SwipeRefreshLayout) momentFragmentView.findViewById(R.id.swipeToLoadLayout);

        // Paging is driven by the list's scroll listener, not by the refresh layout.
        swipeRefreshLayout.setLoadMoreEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(MomentFragment.this::onRefresh);
        swipeRefreshLayout.setOnPullListener(MomentFragment.this::updateCoverOffset);

        this.recyclerView = momentFragmentView.findViewById(R.id.swipe_target);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        this.recyclerView.setClickable(true);
        this.recyclerView.setVerticalScrollBarEnabled(false);
        //obtain a default itemAnimator to when deleting a moment item.
        itemAnimator = new DefaultItemAnimator();
        itemAnimator.setRemoveDuration(200);
        itemAnimator.setMoveDuration(200);
        ((androidx.recyclerview.widget.SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Restores the scroll saved in MomentMediaHelper by the scroll listener on an earlier
        // visit.
        this.layoutManager.scrollToPositionWithOffset(MomentMediaHelper.getInstance().getPosition(),MomentMediaHelper.getInstance().getOffset());
        // Saved moments mean this is a restore; see skipNextRefresh.
        if(MomentMediaHelper.getInstance().getMoments().size()>0){
            skipNextRefresh = true;
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter = new org.normebex.ui.moment.viewholder.MomentAdapter2(context,moments,this,headerUrl);
        adapter.setListener(new MomentItemListener(this,context));
        adapter.setCommentCount(this.unreadCount);
        adapter.setEmptyHidden(moments.size() == 0);
        adapter.setHasStableIds(true);

        // On a restore the adapter is attached 50 ms later; otherwise it is posted with no delay.
        AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, skipNextRefresh ? 50 : 0);

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Header opacity from how far row 0 has scrolled: alpha = |top| / 340dp * 255, capped
            // at 255, e.g. top at -170dp gives 127. The distance is also stored as headerScrollY
            // for the status bar and the next visit.
            private int computeScrollAlpha() {
                View storyView = layoutManager.findViewByPosition(0);
                int def = AndroidUtilities.dp(340);
                if (storyView != null) {
                    int top = storyView.getTop();
                    // When row 0 is not laid out it is fully scrolled away, so full opacity and a
                    // headerScrollY of 340dp are used.
                    float alpha = ((float) Math.abs(top) / (float) def * 255);
                    MomentMediaHelper.headerScrollY = Math.abs(top);
                    return (int) (alpha > 255 ? 255 : alpha);
                } else {
                    MomentMediaHelper.headerScrollY = def;
                    return 255;
                }
            }

            // Saves the scroll for the next visit whenever the scroll state changes, and closes
            // the comment input when a fling starts settling.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The position saved with setPosition is that of the first child, so the saved
                // offset belongs to the same row.
                View storyView = layoutManager.getChildAt(0);
                if (storyView != null) {
                    MomentMediaHelper.getInstance().setOffset(storyView.getTop());
                    MomentMediaHelper.getInstance().setVisiblePosition(layoutManager.findLastVisibleItemPosition());
                    MomentMediaHelper.getInstance().setPosition(layoutManager.getPosition(storyView));
                }
                AdCycleViewHolder2.scrollState = newState;
                if (getParentActivity() == null){
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isTouchScrolling = false;
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (commentView != null) {
                        if (commentView.getVisibility() == View.VISIBLE && !isTouchScrolling) {
                            isTouchScrolling = true;
                            commentView.closeKeyboard();
                            commentView.hidePopup(false);
                            commentView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Fades the bar in with the header scroll, blends icon and title colours by the same
            // fraction, and starts loading the next page when the last row shows.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                int a = computeScrollAlpha();
                actionBar.getBackground().setAlpha(a);
                getNotificationCenter().postNotificationName(NotificationCenter.momentHeaderTransparent, a < 255);
                // a / 255 is the blend fraction, so at 0 the header colour is used and at 255 the
                // other theme colour.
                int defaultColor = (int) ColorEvaluator.getInstance().evaluate(a / 255f, Theme.getColor(Theme.key_momentHeaderText), Theme.getColor("location_momentLocationCancle"));
                int fontColor = (int)ColorEvaluator.getInstance().evaluate(a / 255f, Theme.getColor(Theme.key_momentHeaderText), Theme.getColor("moment_blackTextColor"));

                actionBar.setItemsColor(defaultColor, false);
                actionBar.setBackIconTint(defaultColor);
                actionBar.setTitleColor(fontColor);

                // The last row is the footer; dy != 0 keeps layout passes without scrolling from
                // starting a load, and hasMore stops paging after an empty page.
                if(adapter != null && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount()-1 && !isLoadingMore && dy != 0){
                    if(hasMore) {
                        isLoadingMore = true;
                        if (adapter != null) {
                            adapter.setFooter(LocaleController.getString("loadMore", R.string.loadMore));
                        }
                        loadMore();
                    }
                }
            }
        });
        // Comments are limited to 200 characters without voice; the input is added at the bottom
        // of the container.
        commentView = new CommentInputView(getParentActivity(), contentView,null, false,null,null);
        commentView.setMaxLength(200);
        commentView.setVoiceEnabled(false);
        contentView.addView(commentView, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM));
        commentView.setDelegate(new CommentInputView.CommentInputListener() {
            @Override
            public void onTextChanged(CharSequence s, boolean fromDraft) {

            }

            @Override
            public void onSizeChanged(int height) {

            }

            // When the input changes size the target item is measured and scrolled again to stay
            // above it.
            @Override
            public void onLayoutUpdated() {
                if(layoutManager != null && commentConfig != null){
                    updateReplyOffset(commentConfig);
                    layoutManager.scrollToPositionWithOffset(commentConfig.position, computeCommentOffset(commentConfig));
                }
            }

            // Sends the typed text for the current target; both callbacks post the new comment,
            // and the handlers replace an entry with the same taskId, so two posts leave one
            // comment. The input closes after sending.
            @Override
            public void onSend(CharSequence text, int resultMode, int resultParam) {
                if(TextUtils.isEmpty(text))return;
                if (commentConfig.actionType == CommentAction.CommentActionType.PUBLIC) {
                    // position - 2 is the moment index; it must be below the list size, e.g.
                    // position 7 needs at least 6 moments.
                    if (moments.size() < commentConfig.position - 1){
                        return;
                    }
                    MomentDM moment = moments.get(commentConfig.position - 2);
                    // A public comment is sent with 0 as the replied user.
                    getMomentsController().sendComment(moment, text.toString(),0,
                            new Function1<CommentDM, Unit>() {
                                @Override
                                public Unit invoke(CommentDM comment) {
                                    if(BuildVars.LOGS_ENABLED) FileLog.p("addTextComment 1");
                                    getNotificationCenter().postNotificationName(NotificationCenter.textCommentAdded, moment.getMid(), comment);
                                    return null;
                                }
                            },it -> {
                                if(BuildVars.LOGS_ENABLED) FileLog.p("addTextComment 2");
                                getNotificationCenter().postNotificationName(NotificationCenter.textCommentAdded, moment.getMid(), it);
                                return null;
                            },new ExceptionIgnorer(),false);
                } else if (commentConfig.actionType == CommentAction.CommentActionType.REPLY) {
                    // A reply carries the replied comment's uid; when the comment is not found
                    // nothing is sent.
                    MomentDM moment = moments.get(commentConfig.position - 2);
                    CommentDM comment = findCommentById(moment, commentConfig);
                    if (comment != null){
                        getMomentsController().sendComment(moment,text.toString(),comment.getUid(),
                                new Function1<CommentDM, Unit>() {
                                    @Override
                                    public Unit invoke(CommentDM comment) {
                                        getNotificationCenter().postNotificationName(NotificationCenter.replyCommentAdded, comment);
                                        return null;
                                    }
                                },it -> {
                                    getNotificationCenter().postNotificationName(NotificationCenter.replyCommentAdded, it);
                                    return null;
                                },new ExceptionPrinter(),false);
                    }
                }
                // Reached after both branches, so the input closes even when nothing was sent.
                setCommentInputVisibility(View.GONE,null);
                }
        });
        commentView.setVisibility(View.GONE);

        // Added last, so the action bar draws above the list and comment input.
        contentView.addView(this.actionBar);
        // Must come after commentView is created, because onKeyboardLayout reads it.
        listenKeyboardLayout();
        // Runs last because it may start the spinner and scroll the list built above.
        loadCover();

        return this.fragmentView;
    }

    /**
     * Stops input, popups and media, removes the keyboard listener and saves the list to
     * MomentMediaHelper, which onCreateView uses to detect a restore.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (commentView != null) {
            commentView.onPause();
            commentView.setFieldFocused(false);
        }
        if (adapter != null && adapter.popupWindow != null) {
            adapter.popupWindow.dismiss();
        }
        AdCycleViewHolder2.paused = true;
        AndroidUtilities.removeKeyboardListener(getParentActivity(), keyboardListener);
        // An empty list is not saved, so the helper keeps the previous one.
        if (moments != null && moments.size() > 0) {
            MomentMediaHelper.getInstance().setMoments(moments);
        }
        AudioPlayer.getInstance().pauseAll();
        getNotificationCenter().postNotificationName(NotificationCenter.momentHeaderTransparent, false);
    }

    /**
     * Applies every feed event to the moments list and then rebinds the affected adapter row, at
     * moment index + 2. Lookups go by mid or taskId; a moment not found leaves the list unchanged.
     */
    @SuppressLint("CheckResult")
    @Override
    public void didReceivedNotification(int id, int account, final Object... args) {
        // Row 1 shows the unread comment count; it is rebound only when the count changes.
        if (id == NotificationCenter.unreadCountChanged) {
            int unreadCount = (int) args[0];
            int seenCount = (int) args[1];
            if (adapter != null && adapter.getCommentCount() != unreadCount) {
                adapter.setCommentCount(unreadCount);
                adapter.notifyItemChanged(1);
            }
        } else if (id == NotificationCenter.commentAdd) {
            if(BuildVars.LOGS_ENABLED)FileLog.p("NotificationCenter.commentAdd");
            lastInteractionTime = System.currentTimeMillis();
            // An incoming comment or like is added to its moment unless it is already there.
            CommentDM comment = (CommentDM) args[0];
            int position = 0;

            // Stops at the first moment with the comment's mid; position stays 0 when none
            // matches, and row 0 is never rebound then.
            for (int i = 0; i < moments.size(); i++) {
                MomentDM item = moments.get(i);
                if (item.getMid() == comment.getMid()) {
                    List<CommentDM> comments = item.getComments();
                    for (int j = 0; j < comments.size(); j++) {
                        CommentDM c = comments.get(j);
                        if (c.getTaskId().equals(comment.getTaskId())) {
                            // the sender's own callbacks already put this comment in
                            return;
                        }
                        // A second entry by the same user with comment type 2 and the same
                        // operation, 1 or 2, is a repeat of one already listed and is ignored.
                        if (c.getUid() == comment.getUid()
                                && c.getCommentType() == 2
                                && c.getCommentType() == comment.getCommentType()
                                && (c.getOperation() == 2 || c.getOperation() == 1)
                                && c.getOperation() == comment.getOperation()) {
                            return;
                        }
                    }
                    // Operation 1 of type 2 goes to the front; everything else goes to the end.
                    if(comment.getOperation() == 1 && comment.getCommentType() == 2){
                        //move the new like to head
                        item.getComments().add(0,comment);
                    }else {
                        item.getComments().add(comment);
                    }
                    position = i + 2;
                    break;
                }
            }
            if (adapter != null && position != 0) {
                adapter.setMoments(moments);
                adapter.notifyItemChanged(position);
            }

        } else if (id == NotificationCenter.commentDelete) {

            if(BuildVars.LOGS_ENABLED)FileLog.p("NotificationCenter commentdelete ");
            lastInteractionTime = System.currentTimeMillis();
            // args are the moment's mid and the removed comment's aid; only the first comment with
            // that aid is removed.
            long mid = (long)args[0];
            long commentId = (long)args[1];
            MomentDM m = null;
            int position = 0;
            for (int i = 0; i < moments.size(); i++) {
                MomentDM item = moments.get(i);
                if (item.getMid() == mid) {
                    m = item;
                    position = i + 2;
                    break;
                }
            }
            if (m != null) {
                List<CommentDM> comments = m.getComments();
                for (int j = 0; j < comments.size(); j++) {
                    CommentDM c = comments.get(j);
                    // Deletion matches aid, while additions match taskId.
                    if (c.getAid() == commentId) {
                        comments.remove(c);
                        break;
                    }
                }
            }
            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.notifyItemChanged(position);
            }
        } else if (id == NotificationCenter.replyCommentAdded) {
            // A sent reply replaces the pending entry with the same taskId, or is appended when
            // there is none.
            CommentDM comment = (CommentDM) args[0];
            int position = 0;
            for (int i = 0; i < moments.size(); i++) {
                MomentDM item = moments.get(i);
                if (item.getMid() == comment.getMid()) {
                    List<CommentDM> comments = item.getComments();
                    for (int j = 0; j < comments.size(); j++) {
                        CommentDM c = comments.get(j);
                        // Removing before adding keeps one entry when both send callbacks deliver
                        // the same reply.
                        if (c.getTaskId().equals(comment.getTaskId())) {
                            comments.remove(c);
                            break;
                        }
                    }
                    comments.add(comment);
                    position = i + 2;
                    break;
                }
            }

            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.notifyItemChanged(position);
            }

        } else if (id == NotificationCenter.likeSent) {
            lastInteractionTime = System.currentTimeMillis();
            // With args[0] non-zero, args[1] is the moment's mid; with 0, args[1] is the like
            // itself.
            int success = (int) args[0];
            if (success != 0) {
                CommentDM comment = null;
                MomentDM m = null;
                int position = 0;
                for (int i = 0; i < moments.size(); i++) {
                    MomentDM item = moments.get(i);
                    if (item.getMid() == (long)args[1]) {
                        m = item;
                        position = i + 2;
                        break;
                    }
                }
                if (m != null) {
                    // The row is rebound only when the controller still has a pending like on the
                    // moment.
                    comment = getMomentsController().findPendingLike(m);
                }
                if (adapter != null && comment != null) {
                    adapter.setMoments(moments);
                    adapter.notifyItemChanged(position);
                }
            } else {
                // applyLikeResult updates the list and returns the adapter row, or -1 when nothing
                // changed.
                CommentDM commentDM = (CommentDM) args[1];


                // Published likes are not rebound here.
                int idx  = getMomentsController().applyLikeResult(moments,commentDM);
                if (adapter != null && idx != -1 && !commentDM.isPublish()){
                    adapter.setMoments(moments);
                    adapter.notifyItemChanged(idx);
                }
            }
        } else if (id == NotificationCenter.unlikeSent) {
            lastInteractionTime = System.currentTimeMillis();
            // Same shapes as likeSent, using the controller's unlike lookups.
            int success = (int) args[0];
            if (success != 0) {
                CommentDM comment = null;
                MomentDM m = null;
                int position = 0;
                for (int i = 0; i < moments.size(); i++) {
                    MomentDM item = moments.get(i);
                    if (item.getMid() == (long)args[1]) {
                        m = item;
                        position = i + 2;
                        break;
                    }
                }
                if (m != null) {
                    comment = getMomentsController().findPendingUnlike(m);
                }
                if (adapter != null && comment != null) {
                    adapter.setMoments(moments);
                    adapter.notifyItemChanged(position);
                }
            } else {
                CommentDM commentDM = (CommentDM) args[1];
                int idx  = getMomentsController().applyUnlikeResult(moments,commentDM);
                if (adapter != null && idx != -1 && !commentDM.isPublish()){
                    adapter.setMoments(moments);
                    adapter.notifyItemChanged(idx);
                }
            }
        } else if (id == NotificationCenter.momentPublished) {
            // args[0] 0 adds a new moment at the top, at adapter row 2; 1 replaces the moment with
            // the same taskId.
            if ((int) args[0] == 0) {
                MomentDM moment = (MomentDM) args[1];
                moments.add(0, moment);

                if (adapter != null) {
                    adapter.setMoments(moments);
                    // The first moment replaces the empty view, so the whole list is rebound
                    // instead of inserting.
                    if (moments.size() == 1) {
                        adapter.notifyDataSetChanged();
                    } else {
                        //还原defaultItemAnimator
                        if (recyclerView.getItemAnimator() == null){
                            recyclerView.setItemAnimator(itemAnimator);
                        }

                        // The animator is back so the insert animates; rows 3 and below are
                        // rebound after it because their positions moved.
                        adapter.notifyItemInserted(2);
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemRangeChanged(3, adapter.getItemCount()-3,"");
                            }
                        });
                    }
                }
            } else if ((int) args[0] == 1 ){
                //update moment
                MomentDM update = (MomentDM) args[1];
                for(int i = 0; i < moments.size(); i ++){
                    MomentDM m = moments.get(i);
                    if(m.getTaskId().equals(update.getTaskId())){
                        moments.set(i,update);
                        if (adapter != null) {
                            adapter.setMoments(moments);
                            adapter.notifyItemChanged(i+2,"");
                        }
                        break;
                    }
                }
            }
        } else if (id == NotificationCenter.textCommentAdded) {
            // Like a reply: replaces the entry with the same taskId or appends; both send
            // callbacks of onSend post this event.
            long mid = (long) args[0];
            CommentDM comment = (CommentDM) args[1];
            int position = 0;
            for (int i = 0; i < moments.size(); i++) {
                MomentDM m = moments.get(i);
                if (m.getMid() == mid) {
                    List<CommentDM> comments = m.getComments();
                    for (int j = 0; j < comments.size(); j++) {
                        CommentDM c = comments.get(j);
                        // taskId must be non-null on every listed comment, since equals is called
                        // on it.
                        if (c.getTaskId().equals(comment.getTaskId())) {
                            comments.remove(c);
                            break;
                        }
                    }
                    comments.add(comment);
                    position = i + 2;
                    break;
                }
            }
            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.notifyItemChanged(position,"");
            }
        } else if (id == NotificationCenter.textCommentRemoved) { // remove text comment
            // Removes a text comment, matched by a non-zero aid or by taskId, and animates the
            // removal in the visible cell.
            long mid = (long) args[0];
            long commentId = (long) args[1];
            String taskId = (String) args[2];
            MomentDM moment = null;
            int commentIdx = -1;
          // The loop does not stop at a match, so with duplicate mids the last one is used.
          for (int i = 0; i < moments.size(); i ++) {
              MomentDM item  = moments.get(i);
              if (item.getMid() == mid){
                    moment = item;
              }
          }
          if (moment != null) {
              List<CommentDM> comments = moment.getTextComments();
              for (int new_index =0; new_index < comments.size(); new_index++) {
                  CommentDM comment = comments.get(new_index);
                    // The index is taken in the text-comment list, which the cell animates, while
                    // the comment is removed from the full list.
                    if ((comment.getAid() == commentId && comment.getAid() != 0) || comment.getTaskId().equals(taskId)) {
                        commentIdx = new_index;
                        moment.getComments().remove(comment);
                        break;
                    }
                }
                if (commentIdx != -1) {
                    // A cell off screen has no holder; it shows the new list when bound next.
                    int textCommentPosition = moments.indexOf(moment) + 2;
                    // The cast assumes this row is a moment cell, which holds while ads and
                    // moments keep their positions.
                    MomentViewHolder holder = (MomentViewHolder) recyclerView.findViewHolderForAdapterPosition(textCommentPosition);
                    if(holder != null){
                        ((MomentCellView)holder.itemView).commentList.animateRemoveItem(moment.getTextComments(),commentIdx);
                        ((MomentCellView)holder.itemView).refreshLayout();
                    }
                }
            }
        } else if (id == NotificationCenter.momentsLoadedMore) {
            //更多数据
            List<MomentDM> more = (List<MomentDM>) args[0];
            // New rows start at oldSize + 2; the count is taken after removeDuplicates, so only
            // what remains is inserted.
            int oldSize = moments.size();
            moments.addAll(more);
            // Runs on the whole list, so a page overlapping loaded items does not show them twice.
            getMomentsController().removeDuplicates(moments);
            if(more.size() == 0){
                hasMore = false;
            }

            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.setFooter(more.size()!=0?LocaleController.getString("loadMore", R.string.loadMore):"");
                // Rows 0 and 1 come before the moments, and the footer stays after the new rows.
                adapter.notifyItemRangeInserted(oldSize + 2, moments.size() - oldSize);
            }

            // Requested again so mergeAds places ads among the new rows.
            AdImageLoaderHolder.Companion.getInstance(accountId).requestMomentAds();
        } else if (id == NotificationCenter.momentsRefreshed) {
            //重新加载了所有数据
            List<MomentDM> all = (List<MomentDM>) args[0];
            // A refresh replaces the whole list, including any ad rows; the ad request below
            // brings them back.
            moments.clear();
            moments.addAll(all);

            if (adapter != null) {
                adapter.setMoments(moments);
                AudioPlayer.getInstance().pauseAll();

                this.adapter.setEmptyHidden(false);
                // The animator is removed so the rebind below does not animate; insert and remove
                // paths put it back.
                recyclerView.setItemAnimator(null);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemRangeChanged(2, adapter.getItemCount()-2,"");
                    }
                });
            }

            AdImageLoaderHolder.Companion.getInstance(accountId).requestMomentAds();
        } else if (id == NotificationCenter.momentsRefreshFailed) {
            // The toast waits 500 ms, the same delay as a successful refresh.
            AndroidUtilities.runOnUIThreadDelayed(()-> showLoadMoreFailed(), 500);

        } else if (id == NotificationCenter.momentDeleted) {
            // 0 means not found, since found moments give 2 or more.
            long mid = (long) args[0];
            int index_momentlist = 0;
            for (int i = 0; i < moments.size(); i ++) {
                MomentDM item  = moments.get(i);
                if (item.getMid() == mid){
                    index_momentlist = i+2;
                    break;
                }
            }
            // The moment is removed from the list before the row removal is notified, as
            // notifyItemRemovedAt rebinds the adapter from moments.
            if (index_momentlist != 0) {
                moments.remove(index_momentlist -2);
                notifyItemRemovedAt(index_momentlist);
            }
        }
        else if (id == NotificationCenter.COVER_FILE_CHANGED) {
            if(BuildVars.LOGS_ENABLED)FileLog.p("changecover momentactivity");
            // The header shows the local file at once, before the upload answers.
            String path = (String) args[0];
            File file = new File(path);

            if (adapter != null) {
                adapter.setUrl(path);
                adapter.notifyItemChanged(0);
            }

            // Upload success does nothing further; failure only prints the stack trace.
            getMomentsController().uploadCover(file, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    return null;
                }
            }, new Function1<Exception, Unit>() {
                @Override
                public Unit invoke(Exception e) {
                    e.printStackTrace();
                    return null;
                }
            });
        }else if (id == NotificationCenter.coverLoaded) {
            // args[0] is a file path, or "err" when the download failed.
            if (adapter != null) {
                adapter.setUrl(((String)args[0]));
                adapter.notifyItemChanged(0);
            }
        } else if (id == NotificationCenter.stopMomentMedia) {
            VideoOverlay.getInstance().dismiss();
            AudioPlayer.getInstance().pauseAll();
        }else if(id == NotificationCenter.momentItemChanged){
            // args[0] is an adapter row, passed on as is.
            int index = (int)(args[0]);
            if(adapter != null) {
                adapter.notifyItemChanged(index);
            }
        }else if(id == NotificationCenter.momentsScrollToTop){
            if(recyclerView != null) {
                // Setting lastRefreshTime here makes refreshMoments skip loads for the next 2 s.
                recyclerView.scrollToPosition(0);
                lastRefreshTime = System.currentTimeMillis();
            }
        }else if(id == NotificationCenter.momentAdDetailLoaded){
            // Only a String id starts an ad load; other values are ignored.
            Object o = args[0];
            if(o instanceof String){
                loadAdDetail((String) o);
            }
        }else if(id == NotificationCenter.momentAdRemoved){
            // args are the ad's row item and the ad inside it.
            removeAdFromList((MomentDM)args[0], (AdDetailInfo) args[1]);
        }else if(id == NotificationCenter.momentSettingChanged){
            // The loading dialog appears only when this fragment is on top; the refresh runs
            // either way.
            if (parentLayout.getLastFragment() instanceof MomentFragment) {
                showLoading();
            }
            refreshMoments();
        }else if(id == NotificationCenter.momentFooterShown){
            if(adapter != null) {
                // When the footer, view type 8, is the second-to-last row and the list can still
                // scroll down, the list is scrolled to its last row.
                int pos = layoutManager.findLastVisibleItemPosition();
                if (adapter.getItemViewType(pos) == 8 && adapter.getItemCount() == pos + 2) {
                    if (recyclerView.canScrollVertically(1)) {
                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    /**
     * After returning in landscape the header row is rebound.
     */
    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        if (getParentActivity() != null && getParentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (backward && adapter != null) {
                adapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * Requests the page after the cursor set by updateLastIds; the uid is narrowed to int.
     */
    public void loadMore() {
        if (BuildVars.LOGS_ENABLED) FileLog.p("loadmore lastmid " + lastMid);
        getMomentsController().loadMoments(false, lastMid, (int)lastUid,
                this::onLoadMoreSuccess,this::onLoadMoreError);
    }

    /**
     * Reloads from the newest moments, with 0 as the cursor. Within 2000 ms of the last
     * scroll-to-top the call only stops the spinner, e.g. 1500 ms after it nothing is loaded.
     */
    @SuppressLint("CheckResult")
    public void refreshMoments(){
        if ((System.currentTimeMillis()-lastRefreshTime)<2000) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        getMomentsController().loadMoments(true,
                0, 0,
                this::onFirstLoadSuccess, this::onFirstLoadError);
    }

    /**
     * Status bar icons: light over the cover, dark once the header has scrolled past 200dp and the
     * bar is opaque.
     */
    private void updateSystemBars() {
        if (getParentActivity() == null) {
            return;
        }
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), MomentMediaHelper.headerScrollY > AndroidUtilities.dp(200));
    }

    /** The media viewer over the feed closed: the feed's status bar comes back. */
    public void onMediaViewerClosed() {
        updateSystemBars();
    }
}
