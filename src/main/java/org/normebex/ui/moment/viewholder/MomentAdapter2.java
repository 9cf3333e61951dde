/*
 * Feeds a RecyclerView with a moments timeline: row 0 is a profile header, row 1 a new-comments
 * bar, and each later row maps to moments[position - 2], with a footer row at the end when the
 * list is non-empty. getItemViewType picks a cell kind from the moment's text type, ad flag and
 * first attached file, onCreateViewHolder builds the matching holder, and bindMomentHolder,
 * reached through the payload overload of onBindViewHolder, fills it and wires its callbacks. Taps
 * inside a moment cell go through MomentCellCallback, which calls back into processLike and
 * processDislike, opens chats, dialogs and popups, or forwards to the MomentActionListener set by
 * the owning fragment. Like and dislike share a 500 ms debounce kept in
 * MomentFragment.lastInteractionTime, and the like popup shares popupWindow and
 * lastPopupDismissTime with the adapter.
 */
package org.normebex.ui.moment.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import report.AdReportEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.AudioPlayer;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.ad.AdDetailInfo;
import org.normebex.messenger.ad.AdImageLoaderHolder;
import org.normebex.messenger.browser.BrowserLauncher;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.GameWebView;
import org.normebex.ui.MomentCommentFragment;
import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.chat.ChatLauncher;
import org.normebex.ui.miniProgram.MiniProgram;
import org.normebex.ui.miniProgram.MiniProgramReporter;
import org.normebex.ui.miniProgram.MiniProgramUtils;
import org.normebex.ui.moment.AudioPlayView2;
import org.normebex.ui.moment.cells.MomentCellView;
import org.normebex.ui.moment.cells.MomentHeaderCell;
import org.normebex.ui.moment.cells.NewMessagesCell;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.model.CommentAction;
import org.normebex.ui.moment.ui.AllowListFragment;
import org.normebex.ui.moment.ui.ExceptionIgnorer;
import org.normebex.ui.moment.ui.MessageListFragment;
import org.normebex.ui.moment.ui.MomentAlbumActivity;
import org.normebex.ui.moment.ui.MomentFragment;
import org.normebex.ui.ptactivities.InnerBrowseActivity;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Extends the raw RecyclerView.Adapter, so holders are cast to their concrete types in
 * bindMomentHolder according to the view type each holder was created with.
 */
public class MomentAdapter2 extends RecyclerView.Adapter {
    /**
     * Holds the like/comment popup most recently created by MomentCellCallback.onMoreClick; only
     * one reference is kept, so a newer popup replaces the older one here and dismissPopup closes
     * only that one.
     */
    public PopupWindow popupWindow;

    private static final int TYPE_HEADER_CELL = 0;
    private static final int TYPE_COMMENT_BAR = 1;
    private static final int TYPE_TEXT_CELL = 2;
    private static final int TYPE_SINGLE_IMAGE_CELL = 3;
    private static final int TYPE_SINGLE_VIDEO_CELL = 4;
    private static final int TYPE_SINGLE_AUDIO_CELL = 5;
    /**
     * TYPE_URL_CELL and TYPE_VOTE_CELL double as values of MomentDM.getTextTp: getItemViewType
     * compares a moment's text type directly against them, so a text type of 6 or 7 selects these
     * cells.
     */
    private static final int TYPE_URL_CELL = 6;
    private static final int TYPE_VOTE_CELL = 7;
    public static final int AD_VIEW_TYPE = 8; // 广告视图类型
    /**
     * Negative types mark rows that are not moments; TYPE_EMPTY is also returned for a moment
     * whose first file has a type other than 1, 2 or 3, so such a moment is shown with the empty
     * placeholder layout.
     */
    private static final int TYPE_FOOTER = -2;
    private static final int TYPE_EMPTY = -1;

    MomentActionListener listener;
    /**
     * Captured once when the adapter is built, so a later switch of the selected account does not
     * change which controllers and users this adapter reads.
     */
    int accountId = UserConfig.selectedAccount;
    /**
     * The adapter's own list; the constructor and setMoments copy elements into it, so changes to
     * the caller's list show only after setMoments is called again.
     */
    private ArrayList<MomentDM> moments = new ArrayList<>();


    private String url;
    /**
     * Kept together with hasComments by setCommentCount; both are read only when the comment bar
     * row at position 1 is bound.
     */
    private int commentCount;
    private boolean hasComments;
    Context context;
    MomentFragment fragment;


    /**
     * The fragment is cast to MomentFragment, so any other BaseFragment fails here; a null or
     * empty list leaves the internal list empty, giving the header, bar and empty placeholder
     * rows.
     */
    public MomentAdapter2(Context context, ArrayList<MomentDM> moments, BaseFragment fragment, String url) {
        this.context = context;
        this.fragment = (MomentFragment) fragment;
        this.url = url;
        if (moments == null || moments.size() <= 0) {
            return;
        }
        this.moments.clear();
        this.moments.addAll(moments);
    }

    /**
     * emptyHidden starts as true, so the empty placeholder stays gone until this is called with
     * false; the change shows on the next bind of the empty row.
     */
    public void setEmptyHidden(boolean hide) {
        emptyHidden = hide;
    }

    /**
     * Creates the footer lazily so text can be set before the footer row was ever laid out;
     * onCreateViewHolder reuses the same view, so the text set here is what the footer row shows.
     */
    public void setFooter(String footer) {
        if (footerView == null) {
            footerView = createFooterView(context);
        }
        footerText.setText(footer);
    }

    /** Pauses the voice moment playing, as when the feed is left. */
    public void pauseMedia() {
        AudioPlayer.getInstance().pauseAll();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param count 评论数
     */
    public void setCommentCount(int count) {
        // Does not notify the adapter; for example a count of 3 makes the next bind of row 1 show
        // 3 with its container visible, while 0 hides the container.
        commentCount = count;
        hasComments = count > 0;
    }

    /**
     * Implemented by the owning screen; every call site checks for a null listener first, so
     * events are dropped until setListener is called.
     */
    public interface MomentActionListener {

        void onImagesClick(List<BackupImageView> cells, ArrayList<MomentFileDM> files, int pos);


        void onRefresh();

        void onFileClick(MomentFileDM file);

        void onActionSelected(int id, CommentAction action, long mid);

        void onReplyClick(int uid);

        void onUserClicked(int uid);


        void onMomentRemoved(int position);
    }

    /**
     * Set by the popup's dismiss listener; onMoreClick ignores a tap that arrives within 200 ms of
     * the last dismissal, so the same touch does not close and reopen the popup.
     */
    long lastPopupDismissTime = 0;
    /**
     * Menu ids are read in onSelect: 1 and 2 both toggle the like through processLike, 3 opens a
     * public comment. Labels are resolved once when the adapter is built.
     */
    MomentMediaHelper.MenuItem2[] likeMenuItems = new MomentMediaHelper.MenuItem2[]{new MomentMediaHelper.MenuItem2(1, LocaleController.getString("momentLike", R.string.momentLike)), new MomentMediaHelper.MenuItem2(3, LocaleController.getString("comment", R.string.comment))};
    /**
     * Shown instead of likeMenuItems when the moment is already upvoted, so the first entry
     * cancels rather than likes.
     */
    MomentMediaHelper.MenuItem2[] unlikeMenuItems = new MomentMediaHelper.MenuItem2[]{new MomentMediaHelper.MenuItem2(2, LocaleController.getString("Cancel", R.string.Cancel)), new MomentMediaHelper.MenuItem2(3, LocaleController.getString("comment", R.string.comment))};

    public void setListener(MomentActionListener listener) {
        this.listener = listener;
    }

    public void setMoments(ArrayList<MomentDM> moments) {
        // A null list is ignored; an empty one clears the feed (its last moment deleted). Callers
        // must notify the adapter after calling it.
        if (moments == null) {
            return;
        }
        this.moments.clear();
        this.moments.addAll(moments);
    }



    /**
     * Pushes onto the owning MomentFragment's navigation stack; used by the comment bar, the
     * header avatar and the allow-list link.
     */
    final void startFragment(BaseFragment fragment) {
        this.fragment.presentFragment(fragment);
    }

    //动作
    final void processDislike(MomentDM model, boolean unlike, MomentCellView circleCell) {
        // The timestamp is shared with processLike, so a dislike 300 ms after a like is dropped
        // while one 500 ms or more later goes through.
        if (System.currentTimeMillis() - MomentFragment.lastInteractionTime < 500) {
            return;
        }
        MomentFragment.lastInteractionTime = System.currentTimeMillis();

        // Undoing a dislike removes the user's own entry locally first; when removeOwnLike finds
        // none, no animation runs and no delete request is sent.
        if (unlike) {
            CommentDM commentDM = MomentsProtoController.Companion.getInstance(accountId).removeOwnLike(model);
            if (commentDM != null) {
                if (BuildVars.LOGS_ENABLED) FileLog.d("processDislike cancledown ");
                circleCell.animateDownvote(true);
                // The server delete uses type 3 and ignores both success and failure, so a failed
                // delete leaves the local state already removed.
                MomentsProtoController.Companion.getInstance(accountId).deleteCommentTask(commentDM.getMid(), commentDM.getAid(), commentDM.getMUid(), 3, commentDM.getTaskId(), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        return null;
                    }
                }, new ExceptionIgnorer());
            }
        } else {
            // Sends a type 2 comment; both callbacks apply the comment to the model, but only the
            // first animates the cell, and errors go to an ExceptionIgnorer.
            MomentsProtoController.Companion.getInstance(accountId).sendComment(model, 2,
                    (c) -> {
                        if (BuildVars.LOGS_ENABLED) FileLog.d("processDislike down 1");
                        MomentsProtoController.Companion.getInstance(accountId).applyCommentToMoment(model, c);
                        circleCell.animateDownvote(true);
                        return null;
                    },
                    (c) -> {

                        return onDislikeComment(model, c);
                    }
                    , new ExceptionIgnorer(), false);
        }
    }

    public static Unit onDislikeFailed(final Exception e) {
        return null;
    }

    /**
     * Second callback of the dislike send: applies the stored comment to the model without
     * touching the cell.
     */
    private Unit onDislikeComment(final MomentDM model, final CommentDM saved) {
        if (BuildVars.LOGS_ENABLED) FileLog.d("processDislike down 2");
        MomentsProtoController.Companion.getInstance(accountId).applyCommentToMoment(model, saved);
        return null;
    }


    /**
     * Toggles the current user's like, reached both from the cell's vote control and from the
     * popup menu, with the same 500 ms debounce as processDislike.
     */
    final void processLike(MomentDM model, boolean unlike, MomentCellView circleCell) {
        if (System.currentTimeMillis() - MomentFragment.lastInteractionTime < 500) {
            return;
        }
        MomentFragment.lastInteractionTime = System.currentTimeMillis();

        if (unlike) {
            // The local like is removed and the counts and action area redrawn before the server
            // delete. A failed delete puts the like back on the moment and the cell.
            CommentDM commentDM = MomentsProtoController.Companion.getInstance(accountId).removeOwnComment(model);
            if (commentDM != null) {
                circleCell.animateUpvote(true);
                circleCell.updateVotes();
                circleCell.updateActionVisibility();
                MomentsProtoController.Companion.getInstance(accountId).deleteCommentTask(commentDM.getMid(), commentDM.getAid(), commentDM.getMUid(), 2, commentDM.getTaskId(), new MomentCommentFragment(), (e) -> onLikeCommentSaved(model, circleCell, commentDM));
            }
        } else {
            // Sends a type 1 comment; the first callback merges it and redraws the cell, the
            // second only merges it into the model.
            MomentsProtoController.Companion.getInstance(accountId).sendComment(model, 1,
                    (c) -> {
                        return onLikeCommentSaved(model, circleCell, c);
                    },
                    (c) -> {
                        return onDislikeCommentSaved(model, c);
                    }
                    , new ExceptionIgnorer(), false);


        }
    }

    /**
     * Used both after a new like and to restore a like whose server delete failed; the comment is
     * merged first so updateVotes and updateActionVisibility run after the model holds it.
     */
    private Unit onLikeCommentSaved(MomentDM model, MomentCellView circleCell, CommentDM saved) {

        MomentsProtoController.Companion.getInstance(accountId).mergeComment(model, saved);
        circleCell.animateUpvote(true);
        circleCell.updateVotes();
        circleCell.updateActionVisibility();
        return null;
    }

    private static Unit onLikeFailed(Exception e) {
        return null;
    }

    public static Unit onLikeFailedStatic(Exception e) {

        return null;
    }

    private static Unit onCommentFailed(Exception e) {

        return null;
    }

    public static Unit onOpFailedStatic(Exception e) {

        return null;
    }

    private static Unit onSuccessIgnored() {

        return null;
    }

    public static Unit onOpSucceeded() {

        return null;
    }

    public static Unit onOpFailed(Exception e) {
        return null;
    }

    /**
     * Receives the second callback of processLike's send; merges the comment into the model
     * without redrawing the cell.
     */
    private Unit onDislikeCommentSaved(MomentDM model, CommentDM saved) {

        if (BuildVars.LOGS_ENABLED) FileLog.d("processDislike like 2 ");
        MomentsProtoController.Companion.getInstance(accountId).mergeComment(model, saved);
        return null;
    }

    private static Unit onDeleteFailed(Exception e) {

        return null;
    }

    private static Unit onIgnoredError(Exception e) {

        return null;
    }

    /**
     * Only reports an open, with source code 5, when the href parses as a mini program URL; it
     * does not navigate, so openAdLink still opens the link in the browser afterwards.
     */
    private void openMiniProgram(String href) {
        if (href != null && !href.equals("")) {
            if (MiniProgramUtils.isMiniProgramUrl(href)) {
                MiniProgram app = MiniProgramUtils.parseAppUrl(href);
                if (app != null) {
                    MiniProgramReporter.reportAppOpen(app.getAppId(), 5);
                }
            }

        }
    }

    /**
     * Opens the shared MomentMediaViewer on a one-item list at index 0, in single and preview
     * mode, muted when isPublish is true.
     */
    private void showMediaViewer(boolean isPublish, MomentFileDM dm, BackupImageView backupImageView) {
        ArrayList<MomentFileDM> photos = new ArrayList<>();
        photos.add(dm);

        MomentMediaViewer.getInstance().setSingleMode(true);
        MomentMediaViewer.getInstance().setPreviewMode(true);
        MomentMediaViewer.getInstance().setSilent(isPublish);
        MomentMediaViewer.getInstance().setParentActivity(fragment.getParentActivity());

        // The viewer is a singleton, so its back button and menu are hidden on every open to undo
        // whatever a previous caller showed.
        View topView = MomentMediaViewer.getInstance().getActionBar().getBackButton();
        if (topView != null) {
            topView.setVisibility(View.GONE);
        }
        ActionBarMenu menu = MomentMediaViewer.getInstance().getMenu();
        if (menu != null) {
            menu.hideAll();
        }

        // The listener returns the thumbnail's window position, image receiver and bitmap so the
        // viewer can animate from the tapped image; a menu request is forwarded as onFileClick for
        // the same file.
        MomentMediaViewer.getInstance().openMedia(photos, 0, new MomentMediaViewer.MediaViewerListener() {
            @Override
            public void onMenuRequested(int index) {
                if (listener != null) {
                    listener.onFileClick(dm);
                }
            }

            @Override
            public MomentMediaViewer.MediaViewerPosition getPlaceForPhoto(int index) {
                int[] coords = new int[2];
                backupImageView.getLocationInWindow(coords);
                MomentMediaViewer.MediaViewerPosition object = new MomentMediaViewer.MediaViewerPosition();
                object.viewX = coords[0];
                object.viewY = coords[1] - 0;
                object.parentView = backupImageView;
                object.imageReceiver = backupImageView.getImageReceiver();
                object.thumb = object.imageReceiver.getBitmap();
                object.size = -1;
                object.radius = backupImageView.getRoundRadius();
                object.scale = backupImageView.getScaleX();
                return object;
            }

            @Override
            public Bitmap getThumbForPhoto(int index) {
                return backupImageView.getImageReceiver().getBitmap();
            }
        });
    }

    @Override
    public int getItemCount() {
        // For example 4 moments give 7 rows: header 0, bar 1, moments 2 to 5 and footer 6; an
        // empty list gives 3 rows, the third being the empty placeholder.
        return moments.size() + 3; // Header + Comment Bar + Moments + loading
    }

    @Override
    public long getItemId(int i) {
        // Shifts ids by the two leading rows, so the first moment gets id 0, the bar -1 and the
        // header -2.
        return i - 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in a fixed order: header and bar by position, then the empty list, then the
        // last row as footer, and only then the moment itself.
        if (position == 0) {
            return TYPE_HEADER_CELL; // Header
        } else if (position == 1) {
            return TYPE_COMMENT_BAR; // New Messages
        } else if (moments.size() == 0) {
            return TYPE_EMPTY;
        } else {
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            } else {
                // Text type wins over everything else, so a moment with text type 6 that is also
                // an ad is still shown as a URL cell.
                if (moments.get(position - 2).getTextTp() == TYPE_URL_CELL) {
                    return TYPE_URL_CELL;
                }
                if (moments.get(position - 2).getTextTp() == TYPE_VOTE_CELL) {
                    return TYPE_VOTE_CELL;
                }

                // 检查是否为广告类型
                MomentDM moment = moments.get(position - 2);
                if (moment.isAd()) {
                    return AD_VIEW_TYPE;
                }

                List<MomentFileDM> files = moment.getFiles();
                // Only the first file decides the cell; a type 1 file gives an image cell unless
                // the moment's flags equal 8, which gives a text cell, and a moment without files
                // is text.
                if (files.size() > 0) {
                    if (files.get(0).getType() == 1) {
                        if (moment.getFlags() == 8) {
                            return TYPE_TEXT_CELL; // Text Only
                        }
                        return TYPE_SINGLE_IMAGE_CELL; // Single Image
                    }
                    if (files.get(0).getType() == 2) {
                        return TYPE_SINGLE_VIDEO_CELL;
                    }
                    if (files.get(0).getType() == 3) {
                        return TYPE_SINGLE_AUDIO_CELL;
                    }
                    return TYPE_EMPTY;
                }
                return TYPE_TEXT_CELL; // Text Only
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Each type gets a fresh view except the footer; URL and vote rows build MomentCellView
        // with true as the second argument, all other moment rows with false.
        View view = null;
        switch (i) {

            case TYPE_URL_CELL:
            case TYPE_VOTE_CELL:
                view = new MomentCellView(context, true, 0);
                view.setLayoutParams(new RecyclerView.LayoutParams(MomentCellView.LayoutParams.MATCH_PARENT, MomentCellView.LayoutParams.WRAP_CONTENT));
                return new UrlViewHolder(view);
            case TYPE_EMPTY:
                view = LayoutInflater.from(context).inflate(R.layout.layout_moment_empty, parent, false);
                return new SimpleViewHolder(view);
            case TYPE_HEADER_CELL: // Header
                view = new MomentHeaderCell(context, null, null, null);
                return new SimpleViewHolder(view);
            case TYPE_COMMENT_BAR: // New Messages
                view = new NewMessagesCell(context);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new SimpleViewHolder(view);
            case TYPE_SINGLE_IMAGE_CELL: // Single Image
                view = new MomentCellView(context, false, 0);
                view.setLayoutParams(new RecyclerView.LayoutParams(MomentCellView.LayoutParams.MATCH_PARENT, MomentCellView.LayoutParams.WRAP_CONTENT));
                return new ImageViewHolder(view);
            case TYPE_SINGLE_VIDEO_CELL: // Single Video
                view = new MomentCellView(context, false, 0);
                view.setLayoutParams(new RecyclerView.LayoutParams(MomentCellView.LayoutParams.MATCH_PARENT, MomentCellView.LayoutParams.WRAP_CONTENT));
                return new VideoViewHolder(view);
            case TYPE_SINGLE_AUDIO_CELL: // Single Audio
                view = new MomentCellView(context, false, 0);
                view.setLayoutParams(new RecyclerView.LayoutParams(MomentCellView.LayoutParams.MATCH_PARENT, MomentCellView.LayoutParams.WRAP_CONTENT));
                return new AudioViewHolder(view);
            case TYPE_TEXT_CELL: // Text Only
                view = new MomentCellView(context, false, 0);
                view.setLayoutParams(new RecyclerView.LayoutParams(MomentCellView.LayoutParams.MATCH_PARENT, MomentCellView.LayoutParams.WRAP_CONTENT));
                return new TextViewHolder(view);
            case TYPE_FOOTER:
                // The footer view is created once and reused, fixed at 50 dp high, so setFooter
                // can update its text at any time.
                if (footerView == null) {
                    footerView = createFooterView(context);
                }
                footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50)));
                return new SimpleViewHolder(footerView);
            case AD_VIEW_TYPE:
                // Ad rows inflate the carousel layout; AdCycleViewHolder2 receives the fragment so
                // its own views can act on it.
                view = LayoutInflater.from(context).inflate(R.layout.layout_moment_ad_cycle, parent, false);
                return new AdCycleViewHolder2(context, view, fragment);
        }
        return null;
    }



    @Override
    public void onViewRecycled(@NonNull @org.jetbrains.annotations.NotNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // 当Cell被回收时停止自动轮播
        if (holder instanceof AdCycleViewHolder2) {
            ((AdCycleViewHolder2) holder).stopAutoScroll();
        }
    }


    /**
     * Safe to call when no popup was ever created; only a popup that is still showing is
     * dismissed.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Left empty because RecyclerView binds through the payload overload below, which handles
     * every row.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindMomentHolder(holder, position);
    }

    /**
     * 绑定 Moment 项到 ViewHolder
     *
     * @param holder ViewHolder
     * @param adapterPosition Adapter 中的位置
     */
    private void bindMomentHolder(RecyclerView.ViewHolder holder, int adapterPosition) {
        if (holder.getItemViewType() == TYPE_HEADER_CELL) {
            MomentHeaderCell cell = (MomentHeaderCell) holder.itemView;
            // The header always shows the current account's own user, whatever moments are listed.
            TLRPC.User mainUser = MessagesController.getInstance(accountId).getUser(UserConfig.getInstance(accountId).getClientUserId());
            cell.setUser(mainUser, "50_50");
            // Spaces are stripped from the formatted name, so "A B" is shown as "AB".
            cell.setName(MomentMediaHelper.getInstance().formatUserName(mainUser).replace(" ", ""));
            cell.setContainerHeight(AndroidUtilities.dp2(340));
            // 设置封面图片
            if (url != null) {
                cell.setCover(url);
            }
            // 设置封面图点击事件
            cell.getAvatarView().setOnClickListener(v -> {
                onProfileClick(v);
            });
            cell.getBackgroundImage().setOnClickListener(v -> {
                onMoreClick(v);
            });
        } else if (holder.getItemViewType() == TYPE_COMMENT_BAR) {
            // 更新 Comment Bar
            NewMessagesCell cell = (NewMessagesCell) holder.itemView;
            cell.setCount(commentCount);
            cell.setContainerVisible(hasComments);
            // The avatar shown in the bar belongs to the user id stored under "momentLastUid" in
            // the main config, 0 when nothing was stored.
            int lastUid = AppConfigs2.Companion.getDefault().getMainConfig().getInt("momentLastUid", 0);
            TLRPC.User user = MessagesController.getInstance(accountId).getUser(lastUid);
            cell.setUser(user);
            // A new delegate is set on every bind; tapping the bar opens MessageListFragment with
            // type 2.
            cell.setDelegate(new NewMessagesCell.BarClickDelegate() {
                @Override
                public void onClick() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    startFragment(new MessageListFragment(bundle));
                }
            });
        } else if (holder.getItemViewType() == TYPE_EMPTY) {
            LinearLayout emptyView = (LinearLayout) holder.itemView;
            TextView tvEmpty = emptyView.findViewById(R.id.tv_empty);
            tvEmpty.setText(LocaleController.getString("momentemptytext", R.string.momentemptytext));
            // Visibility follows emptyHidden each time the row is bound, so setEmptyHidden needs a
            // rebind to take effect.
            if (emptyHidden) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (holder.getItemViewType() == TYPE_FOOTER) {
            // INVISIBLE keeps the 50 dp slot instead of collapsing it when there are no moments.
            holder.itemView.setVisibility(moments.size() <= 0 ? View.INVISIBLE : View.VISIBLE);
        } else if (holder.getItemViewType() == AD_VIEW_TYPE) {
            // 绑定广告横向循环列表 - 只适用于广告项目
            bindAdCycle((AdCycleViewHolder2) holder, adapterPosition);

        } else {
            // 普通moment项目处理
            MomentViewHolder momentHolder = (MomentViewHolder) holder;
            MomentCellView cell = (MomentCellView) momentHolder.itemView;
            MomentDM moment = moments.get(adapterPosition - 2);
            momentHolder.bindData(moment);
            // 设置交互监听器
            momentHolder.setActionDelegate(new MomentViewHolder.MomentActionDelegate() {
                @Override
                public void onImagesClicked(ArrayList<BackupImageView> cell, ArrayList<MomentFileDM> files, int pos) {
                    if (listener != null) {
                        listener.onImagesClick(cell, files, pos);
                    }
                }

                @Override
                public void onImageClicked(boolean videoPublished, MomentFileDM file, BackupImageView image) {
                    // Any playing audio is stopped before the media viewer opens.
                    AudioPlayer.getInstance().stop();
                    showMediaViewer(videoPublished, file, image);
                }

                @Override
                public void onFileClicked(File file) {
                    MomentMediaHelper.getInstance().openFile(context, fragment, file);
                }

                @Override
                public void onAudioClicked(boolean published, MomentFileDM file, AudioPlayView2 view, int pos, boolean shouldPlay) {
                    // Published audio with a local copy toggles: if that same file is playing and
                    // not paused, shouldPlay turns on autoplay and otherwise pauses; any other
                    // state starts playback of this file.
                    if (published) {
                        File outFile = file.getFileIfExist();
                        if (outFile != null) {
                            if (BuildVars.LOGS_ENABLED) FileLog.d("play audio : ");
                            File file2 = AudioPlayer.getInstance().getPlayingFile();
                            boolean isPause = AudioPlayer.getInstance().isPaused();
                            if (file2 != null && file2.getAbsolutePath().equals(outFile.getAbsolutePath()) && !isPause) {
                                if (shouldPlay) {
                                    AudioPlayer.getInstance().setAutoPlay(true);
                                } else {
                                    AudioPlayer.getInstance().pause(outFile);
                                }
                            } else {
                                AudioPlayer.getInstance().play(accountId, outFile, view, pos);
                                AudioPlayer.getInstance().setAutoPlay(shouldPlay);
                            }
                        } else {
                            // Without a local copy the file is downloaded first and played when it
                            // arrives; download failures and progress are ignored.
                            if (BuildVars.LOGS_ENABLED) FileLog.d("load audio : ");
                            MomentsProtoController.Companion.getInstance(accountId).downloadFile(file, new Function1<File, Unit>() {
                                @Override
                                public Unit invoke(File f) {
                                    AudioPlayer.getInstance().play(accountId, f, view, pos);
                                    AudioPlayer.getInstance().setAutoPlay(shouldPlay);
                                    return null;
                                }
                            }, new Function1<Throwable, Unit>() {
                                @Override
                                public Unit invoke(Throwable throwable) {
                                    return null;
                                }
                            }, new Function1<Float, Unit>() {
                                @Override
                                public Unit invoke(Float aFloat) {
                                    return null;
                                }
                            }, 1);
                        }
                    } else {
                        // Unpublished audio is read from the path in getFileName; a missing file
                        // does nothing, otherwise it toggles between pause and play.
                        File file2 = new File(file.getFileName());
                        if (file2.exists()) {
                            File playing = AudioPlayer.getInstance().getPlayingFile();
                            boolean isPause = AudioPlayer.getInstance().isPaused();
                            if (playing != null && playing.getAbsolutePath().equals(file2.getAbsolutePath()) && !isPause) {
                                AudioPlayer.getInstance().pause(file2);
                            } else {
                                AudioPlayer.getInstance().play(accountId, file2, view, pos);
                            }
                        }
                    }
                }

                @Override
                public void onLinkClicked(boolean isGame, String href, String shortName) {
                    if (!isGame) {
                        Bundle bundle = new Bundle();
                        if (!href.startsWith("http://") && !href.startsWith("ftp://") && !href.startsWith("https://")) {
                            href = "http://" + href;
                        }
                        bundle.putString("url", href);
                        fragment.presentFragment(new InnerBrowseActivity(bundle));

                    } else {
                        TLRPC.User curUser = UserConfig.getInstance(accountId).getCurrentUser();
                        // Games first try to open as a mini program with source 4; if that fails,
                        // tablets and devices where isNotExcludedDevice returns false share the
                        // score, others open a GameWebView. A missing username becomes an empty
                        // string in both branches.
                        if (AndroidUtilities.isTablet() || !GameWebView.ShareScoreHelper.isNotExcludedDevice()) {
                            if (!MiniProgramUtils.openUrlIfMiniProgram((androidx.fragment.app.FragmentActivity) fragment.getParentActivity(), href, 4)) {
                                GameWebView.ShareScoreHelper.shareScore(UserConfig.selectedAccount, href, null,
                                        fragment.getParentActivity(), shortName, curUser != null && curUser.username != null ? curUser.username : "");
                            }
                        } else {
                            if (!MiniProgramUtils.openUrlIfMiniProgram((androidx.fragment.app.FragmentActivity) fragment.getParentActivity(), href, 4)) {
                                GameWebView game = new GameWebView(href, curUser != null && !TextUtils.isEmpty(curUser.username) ? curUser.username : "", shortName, shortName, null);
                                fragment.presentFragment(game);
                            }
                        }
                    }
                }
            });

            // 绑定数据到 CellView
            cell.bind(moment, MessagesController.getInstance(accountId).getUser((int) moment.getUid()));

            // Both vote animations are called with false on each bind, while the interactive paths
            // in processLike and processDislike call them with true.
            cell.animateUpvote(false);
            cell.animateDownvote(false);


            // 设置交互监听器
            cell.setListener(new MomentCellCallback(this, moment, cell, adapterPosition));
        }
    }

    /**
     * 绑定广告横向循环列表
     * 将广告数据绑定到 AdCycleViewHolder 中的横向 RecyclerView
     *
     * @param holder         AdCycleViewHolder
     * @param adapterPosition Adapter 中的位置
     */
    private void bindAdCycle(AdCycleViewHolder2 holder, int adapterPosition) {
        MomentDM moment = moments.get(adapterPosition - 2);
        List<AdDetailInfo> adDetailInfos = moment.getAdCycleDetailInfo();
        AdImageLoaderHolder adLoader = AdImageLoaderHolder.Companion.getInstance(accountId);
        if (adDetailInfos == null || adLoader == null) {
            return;
        }

        // 设置点击监听器
        holder.setItemClickListener(new AdCycleViewHolder2.AdCycleClickListener() {

            @Override
            public void onAdRemoved(AdDetailInfo adInfo) {
                // Removing an ad posts momentAdRemoved with the moment and the ad, records the
                // close at the server clock's current time, then reports event 3 for that ad.
                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.momentAdRemoved, moment, adInfo);

                long cu = ConnectionsManager.getInstance(accountId).getCurrentTime();
                // 记录广告移除事件
                adLoader.closeAd(cu, AdImageLoaderHolder.AdPlacement.MOMENT_AD, adInfo.getId());

                adLoader.report(new AdReportEvent(adLoader.getReportTag(), adInfo.getId(), 3,
                UserConfig.getInstance(accountId).getClientUserId(), AdReportEvent.nextId(), AdImageLoaderHolder.AdPlacement.MOMENT_AD.ordinal()));
            }

            @Override
            public void onAdClicked(AdDetailInfo adInfo) {
                // 小程序打开处理
                openAdLink(adInfo);
            }

            @Override
            public void onAdTextClicked(AdDetailInfo adInfo) {
                onAdTitleClicked(adInfo, null);
            }

            @Override
            public void onAdAvatarClicked(AdDetailInfo adInfo) {
                onAdImageClicked(adInfo, null);
            }
        });


        // 绑定数据
        holder.bind(moment, adapterPosition);

        // 记录广告展示事件
        for (AdDetailInfo adInfo : adDetailInfos) {
            // Impressions are reported with event 1 on every bind, so an ad row scrolled back into
            // view is reported again.
            adLoader.report(new AdReportEvent(adLoader.getReportTag(), adInfo.getId(), 1,
                UserConfig.getInstance(accountId).getClientUserId(), AdReportEvent.nextId(), AdImageLoaderHolder.AdPlacement.MOMENT_AD.ordinal()));
        }
    }

    /**
     * 绑定单个广告项数据
     *
     * @param holder         MomentViewHolder
     * @param adapterPosition Adapter 中的位置
     */
    private void bindAdItem(MomentViewHolder holder, int adapterPosition) {
        MomentDM moment = moments.get(adapterPosition - 2);

        // 获取广告信息
        AdDetailInfo adInfo = moment.getAdDetailInfo();
        if (adInfo == null) {
            return;
        }

        // 获取 AdImageLoaderHolder 实例用于记录事件
        AdImageLoaderHolder adLoader = AdImageLoaderHolder.Companion.getInstance(accountId);
        if (adLoader == null) {
            return;
        }

        MomentCellView cellView = (MomentCellView) holder.itemView;
        // hideViews runs before the ad view is shown, so content from a moment previously bound to
        // this cell does not show through.
        cellView.hideViews();
        cellView.getAdView().setVisibility(View.VISIBLE);


        // 设置头像圆角
        cellView.getAvatarView().setRoundRadius(AndroidUtilities.dp(50));
        // 设置广告数据
        holder.bindData(moment);

        // 记录广告展示事件
        adLoader.report(new AdReportEvent(adLoader.getReportTag(), adInfo.getId(), 1,
                UserConfig.getInstance(accountId).getClientUserId(), AdReportEvent.nextId(), AdImageLoaderHolder.AdPlacement.MOMENT_AD.ordinal()));

        // 设置广告关闭事件
        cellView.getAdView().setOnCloseClick(() -> reportAdClick(moment, adLoader, adInfo));

        // 设置标题、图片、按钮的点击事件
        cellView.setOnClickListener(v -> {
            onAdTitleClicked(adInfo, v);
        });

        cellView.getContentText().setOnTextClickListener(v -> {
            onAdTitleClicked(adInfo, v);
        });

        cellView.getAvatarView().setOnClickListener(v -> {
            onAdImageClicked(adInfo, v);
        });
    }

    /**
     * 处理广告标题点击
     */
    private void onAdTitleClicked(AdDetailInfo adInfo, View v) {
        openAdLink(adInfo);
    }

    /**
     * 处理广告图片点击
     */
    private void onAdImageClicked(AdDetailInfo adInfo, View v) {
        openAdLink(adInfo);
    }

    /**
     * 处理广告按钮点击
     */
    private void onAdButtonClicked(AdDetailInfo adInfo, View v) {
        openAdLink(adInfo);
    }

    /**
     * 上报广告移除事件
     */
    private Unit reportAdClick(MomentDM moment, AdImageLoaderHolder adLoader, AdDetailInfo adInfo) {
        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.momentAdRemoved, moment);


        long cu = ConnectionsManager.getInstance(accountId).getCurrentTime();
        // 记录广告移除事件
        adLoader.closeAd(cu, AdImageLoaderHolder.AdPlacement.MOMENT_AD, adInfo.getId());

        adLoader.report(new AdReportEvent(adLoader.getReportTag(), adInfo.getId(), 3,
                UserConfig.getInstance(accountId).getClientUserId(), AdReportEvent.nextId(), AdImageLoaderHolder.AdPlacement.MOMENT_AD.ordinal()));
        return null;
    }

    /**
     * 打开广告链接
     *
     * @param adInfo 广告信息
     */
    private void openAdLink(AdDetailInfo adInfo) {
        AdImageLoaderHolder adLoader = AdImageLoaderHolder.Companion.getInstance(accountId);

        if (adInfo.getId() == null || adInfo.getHref() == null || adInfo.getHref().isEmpty()) {
            return;
        }

        openMiniProgram(adInfo.getHref());

        String href = adInfo.getHref();
        BrowserLauncher.openUrl(context, href);


        // 记录广告点击事件
        adLoader.report(new AdReportEvent(adLoader.getReportTag(), adInfo.getId(), 2,
                UserConfig.getInstance(accountId).getClientUserId(), AdReportEvent.nextId(), AdImageLoaderHolder.AdPlacement.MOMENT_AD.ordinal()));
    }

    /**
     * Also assigns the footerText field as a side effect, which setFooter relies on when it writes
     * text right after creating the view.
     */
    private View createFooterView(Context context) {
        android.widget.LinearLayout footerView = new android.widget.LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerText = new TextView(context);
        footerText.setId(R.id.momentfootertext);
        // Light grey centred text filling the footer.
        footerText.setTextColor(0xffcccccc);
        footerText.setGravity(Gravity.CENTER);
        footerView.addView(footerText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        return footerView;
    }

    private TextView footerText;
    private View footerView;

    /**
     * Simple ViewHolder for header views (non-Moment items)
     */
    private class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Opens the album of the current account's own user, not of a listed author.
     */
    private void onProfileClick(View view) {
        // Handle profile click
        Bundle args = new Bundle();
        args.putInt("uid", UserConfig.getInstance(accountId).getClientUserId());
        startFragment(new MomentAlbumActivity(args));
    }

    /**
     * Cover taps only ask the listener to refresh; nothing happens when no listener is set.
     */
    private void onMoreClick(View view) {
        // Handle more options click
        if (listener != null)
            listener.onRefresh();
    }


    /**
     * Starts hidden, so an empty feed shows no placeholder text until setEmptyHidden(false).
     */
    private boolean emptyHidden = true;

    /**
     * Static nested listener given to each MomentCellView; it holds the adapter explicitly and the
     * adapter position at bind time, which it passes into CommentAction and onMomentRemoved.
     */
    static class MomentCellCallback implements MomentCellView.MomentActionListener {
        final int position;
        final MomentCellView cell;
        final MomentDM moment;
        final MomentAdapter2 adapter;

        MomentCellCallback(final MomentAdapter2 adapter, final MomentDM moment, final MomentCellView cell, final int position) {
            this.adapter = adapter;
            this.moment = moment;
            this.cell = cell;
            this.position = position;
        }

        public static Unit printFailure(Exception e) {
            e.printStackTrace();
            return null;
        }

        public static Unit onSuccess() {
            return null;
        }

        private static Unit onDone() {
            return null;
        }

        private static Unit printError(Exception e) {
            e.printStackTrace();
            return null;
        }

        @Override
        public void onDontLookUser(int uid) {
            if (adapter.listener != null)
                adapter.listener.onReplyClick(uid);
        }

        @Override
        public void onUserClick(TLRPC.User user) {
            // A null user does nothing; otherwise a chat with that user is opened.
            if (user != null) {
                Bundle args = new Bundle();
                args.putInt("user_id", user.id);
                ChatLauncher.openChat(adapter.fragment.getContext(), args);
            }
        }

        @Override
        public void onCommentUserClick(int userId) {
            Bundle args = new Bundle();
            args.putInt("user_id", userId);
            ChatLauncher.openChat(adapter.fragment.getContext(), args);
        }

        @Override
        public void onAvatarClick(int pos) {
            TLRPC.User user = MessagesController.getInstance(adapter.accountId).getUser(pos);
            if (user != null) {
                Bundle args = new Bundle();
                args.putInt("user_id", user.id);
                ChatLauncher.openChat(adapter.fragment.getContext(), args);
            }
        }

        @Override
        public void onMomentChanged(MomentDM model, boolean unlike, MomentCellView circleCell) {
            // The cell's vote toggle leads to processLike, with unlike saying whether the like is
            // being removed.
            adapter.processLike(model, unlike, circleCell);
        }

        @Override
        public void onMomentUpdate(MomentDM moment, boolean unlike, MomentCellView circleCell) {
            // The other vote toggle leads to processDislike.
            adapter.processDislike(moment, unlike, circleCell);
        }

        @Override
        public void onDeleteMoment(long mid, File audio) {

            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(adapter.fragment.getParentActivity());
            builder.setTitle("Orbit");
            builder.setMessage(LocaleController.getString("AreSureDelete", R.string.AreSureDelete));
            builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete), (di, i) -> {
                deleteMoment(mid, audio, di, i);
            });
            builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);

            adapter.fragment.showDialog(builder.create());

        }

        private void deleteMoment(long mid, File audio, DialogInterface dialogInterface, int actionIndex) {
            // Posts momentDeleted before the server request so the list can drop the moment at
            // once, and stops the player when it is playing this moment's audio, compared by
            // absolute path.
            NotificationCenter.getInstance(adapter.accountId).postNotificationName(NotificationCenter.momentDeleted, mid);
            if (audio != null) {
                File currentFile = AudioPlayer.getInstance().getPlayingFile();
                if (currentFile != null && audio.getAbsolutePath().equals(currentFile.getAbsolutePath())) {
                    AudioPlayer.getInstance().stop();
                }
            }
            // Server errors go to MomentDeleteErrorHandler; nothing here restores the moment
            // locally.
            MomentsProtoController.Companion.getInstance(adapter.accountId).deleteMoment(mid, new MomentCommentFragment(), new MomentDeleteErrorHandler());
        }

        @Override
        public void onUpvoteUserClick(int uid) {
            TLRPC.User user = MessagesController.getInstance(adapter.accountId).getUser(uid);
            if (user != null) {
                Bundle args = new Bundle();
                args.putInt("user_id", user.id);
                ChatLauncher.openChat(adapter.fragment.getContext(), args);
            }
        }

        @Override
        public void onMomentClick(long mid) {
            CommentAction action = new CommentAction(position, CommentAction.CommentActionType.PUBLIC);
            if (adapter.listener != null) {
                adapter.listener.onActionSelected(0, action, mid);
            }
        }


        @Override
        public void onMoreClick(View view, long mid) {
            // Drops taps within 200 ms of the last popup dismissal.
            if (System.currentTimeMillis() - adapter.lastPopupDismissTime < 200) {
                return;
            }
            // The menu is chosen from the moment's current upvote state, so a liked moment offers
            // cancel instead of like.
            adapter.popupWindow = MomentMediaHelper.createLikeCommentPopup(adapter.context, moment.isUpvote() ? adapter.unlikeMenuItems : adapter.likeMenuItems,
                    new MomentMediaHelper.PopupActionListener() {
                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onSelect(int i) {
                            // 1: 点赞, 2: 取消, 3: 评论
                            if (i == 1 || i == 2) {
                                adapter.processLike(
                                        moment, moment.isUpvote(), cell
                                );
                            } else if (i == 3) {
                                CommentAction action = new CommentAction(position, CommentAction.CommentActionType.PUBLIC);
                                if (adapter.listener != null) {
                                    adapter.listener.onActionSelected(0, action, mid);
                                }
                            }
                            // Dismissing here fires the dismiss listener, which records
                            // lastPopupDismissTime.
                            adapter.popupWindow.dismiss();
                        }
                    });
            int[] coords = new int[2];
            view.getLocationOnScreen(coords);
            adapter.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    adapter.lastPopupDismissTime = System.currentTimeMillis();
                }
            });
            // Placed 165 dp left of the anchor's screen x at the anchor's top; an anchor at x =
            // 900 px with density 3 puts the popup at 900 - 495 = 405 px.
            adapter.popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, coords[0] - AndroidUtilities.dp(165), coords[1]);
        }

        @Override
        public void onCommentClick(int commentPosition, CommentDM comment, long mid) {
            // The user's own comment offers a delete sheet, anyone else's starts a reply.
            if (UserConfig.getInstance(adapter.accountId).getClientUserId() == comment.getUid()) {
                final BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(adapter.context,
                        false);
                LinearLayout linearLayout = new LinearLayout(adapter.context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                TextView reportTv = new TextView(adapter.context);
                reportTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                reportTv.setGravity(Gravity.CENTER);
                reportTv.setTextColor(0xffff0000);
                reportTv.setText(LocaleController.getString("Delete", R.string.Delete));
                reportTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter.fragment.getVisibleDialog() != null) {
                            adapter.fragment.getVisibleDialog().dismiss();
                        }
                        // momentCommentDeleted is posted before the server delete with type 1, so
                        // the list updates at once; the server's success or failure is only
                        // logged.
                        NotificationCenter.getInstance(adapter.accountId).postNotificationName(NotificationCenter.momentCommentDeleted,
                                mid, comment.getAid(), comment.getTaskId());
                        if (BuildVars.LOGS_ENABLED)
                            FileLog.d("deletecomment outparam " + mid + " " + comment.getAid() + " " + comment.getMUid() + " " + comment.getTaskId());
                        MomentsProtoController.Companion.getInstance(adapter.accountId).deleteCommentTask(mid, comment.getAid(), comment.getMUid(), 1, comment.getTaskId(), new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                if (BuildVars.LOGS_ENABLED) FileLog.d("deletecomment 1");
                                return null;
                            }
                        }, new Function1<Exception, Unit>() {
                            @Override
                            public Unit invoke(Exception e) {
                                if (BuildVars.LOGS_ENABLED) FileLog.d("deletecomment 2 " + e.getMessage());
                                return null;
                            }
                        });
                    }
                });
                linearLayout.addView(reportTv, LayoutHelper.createLinearParams(LayoutHelper.MATCH_PARENT, 50));

                TextView cancelTv = new TextView(adapter.context);
                cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                cancelTv.setGravity(Gravity.CENTER);
                cancelTv.setText(LocaleController.getString("Cancel", R.string.Cancel));
                cancelTv.setTextColor(Theme.getColor("moment_itemContentText"));
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the sheet if it is still the visible dialog.
                        if (adapter.fragment.getVisibleDialog() != null) {
                            adapter.fragment.getVisibleDialog().dismiss();
                        }
                    }
                });
                linearLayout.addView(cancelTv, LayoutHelper.createLinearParams(LayoutHelper.MATCH_PARENT, 50));
                bottomSheetBuilder.setCustomView(linearLayout);
                adapter.fragment.showDialog(bottomSheetBuilder.create());
            } else {
                // A reply carries the moment position, the comment position and the comment id;
                // the listener receives the comment's aid in place of the moment id.
                CommentAction action = new CommentAction(position, commentPosition, CommentAction.CommentActionType.REPLY, comment.getId());
                TLRPC.User u = MessagesController.getInstance(adapter.accountId).getUser(comment.getUid());
                String name = "";
                if (u != null) {
                    name = MomentMediaHelper.getInstance().formatUserName(u);
                }
                // Falls back to the literal "Unknow" when the commenter is not in the user cache.
                action.targetName = u == null ? "Unknow" : name;
                if (adapter.listener != null) {
                    adapter.listener.onActionSelected(0, action, comment.getAid());
                }
            }
        }

        @Override
        public void onLocationClick(String state, String stateList) {
            // Passes the visibility state and allow list strings as arguments to
            // AllowListFragment.
            AllowListFragment fragment = new AllowListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("state", state);
            bundle.putString("allowList", stateList);
            fragment.setArguments(bundle);
            adapter.startFragment(fragment);
        }

        @Override
        public void onExpandToggle() {
            // Forwards the bind-time position as onMomentRemoved.
            if (adapter.listener != null) {
                adapter.listener.onMomentRemoved(position);
            }
        }

        @Override
        public void onReportUser(int uid) {
            // Forwards the uid to the listener's onUserClicked.
            if (adapter.listener != null) {
                adapter.listener.onUserClicked(uid);
            }
        }

        @Override
        public void onRefresh() {

        }
    }
}
