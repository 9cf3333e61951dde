/*
 * Shows a list of moment records as feed cells in a RecyclerView, choosing a holder from each
 * record's text type and first file type, with one placeholder row when the list is empty.
 * bindItem fills each cell and then attaches two listeners: one sends media taps (images, video,
 * audio, files, links) to viewers, the audio player and browsers, and the other sends cell actions
 * (delete, like, comment, avatar) to dialogs, a popup menu and the moments controller. Like and
 * dislike toggles share one 500 ms tap guard in lastClickTime, and the like/comment popup is kept
 * in popupWindow so that dismissPopup can close it. Changes are broadcast through
 * NotificationCenter, usually before the matching server request finishes.
 */
package org.normebex.ui.moment.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.AudioPlayer;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.GameWebView;
import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.chat.ChatLauncher;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.miniProgram.MiniProgramUtils;
import org.normebex.ui.moment.AudioPlayView2;
import org.normebex.ui.moment.cells.MomentCellView;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.model.CommentAction;
import org.normebex.ui.moment.ui.AllowListFragment;
import org.normebex.ui.ptactivities.InnerBrowseActivity;

public class MomentAdapter extends RecyclerView.Adapter {

    /**
     * Used to build every cell, the load-more row, popups and bottom sheets.
     */
    Context context;
    BaseFragment fragment;
    private ArrayList<MomentDM> moments;
    MomentAdapterDelegate delegate;
    /**
     * Timestamp of the last accepted like or dislike tap. It is shared by toggleLike and
     * toggleUpvote, so a dislike tap within 500 ms of a like tap is dropped as well.
     */
    private long lastClickTime;
    /**
     * Set when the popup is dismissed. onMoreClick ignores taps within 200 ms of it, so a tap that
     * lands right after the popup closes does not reopen it at once.
     */
    long lastDismissTime = 0;
    /**
     * Read once, when the adapter is built. Every controller, player and notification call uses
     * this account, even if the selected account changes later.
     */
    int accountId = UserConfig.selectedAccount;
    /**
     * Replaced on each onMoreClick and closed by dismissPopup or by a menu choice.
     */
    public PopupWindow popupWindow;
    /**
     * Shown when the moment is not upvoted. Id 1 toggles the upvote and id 3 opens a public
     * comment.
     */
    MomentMediaHelper.MenuItem2[] likeMenuItems = new MomentMediaHelper.MenuItem2[]{
            new MomentMediaHelper.MenuItem2(1, LocaleController.getString("momentLike", R.string.momentLike)),
            new MomentMediaHelper.MenuItem2(3, LocaleController.getString("comment", R.string.comment))
    };
    /**
     * Shown when the moment is already upvoted. Id 2 runs the same toggle as id 1, so the current
     * state decides whether it adds or removes the vote.
     */
    MomentMediaHelper.MenuItem2[] cancelMenuItems = new MomentMediaHelper.MenuItem2[]{
            new MomentMediaHelper.MenuItem2(2, LocaleController.getString("Cancel", R.string.Cancel)),
            new MomentMediaHelper.MenuItem2(3, LocaleController.getString("comment", R.string.comment))
    };


    /**
     * The adapter holds the caller's list object itself, so items the caller adds or removes show
     * up after it notifies the adapter.
     */
    public MomentAdapter(Context context, ArrayList<MomentDM> messages, BaseFragment fragment) {
        this.context = context;
        this.moments = messages;
        this.fragment = fragment;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType. Types 2 to 5 build the same cell and differ only
        // in the holder that wraps it. Types 6 and 7 share a cell built with true as its second
        // argument. Type -1 inflates the empty layout, and type 0 is the 50 dp load-more row.
        RecyclerView.ViewHolder view = null;
        switch (viewType) {
            case 2:
                MomentCellView cell2 = new MomentCellView(context, false, 1);
                cell2.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                view = new AdPlaceholderViewHolder(cell2);
                break;
            case 3:
                MomentCellView cell3 = new MomentCellView(context, false, 1);
                cell3.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                view = new ImageViewHolder(cell3);
                break;
            case 4:
                MomentCellView cell4 = new MomentCellView(context, false, 1);
                cell4.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                view = new VideoViewHolder(cell4);
                break;
            case 5:
                MomentCellView cell5 = new MomentCellView(context, false, 1);
                cell5.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                view = new AudioViewHolder(cell5);
                break;
            case 6:
            case 7:
                MomentCellView cell6 = new MomentCellView(context, true, 1);
                cell6.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                view = new UrlViewHolder(cell6);
                break;
            // Returned for a record whose mid is 0. It shows the "momentdetailempty" text in
            // bindItem.
            case -1:
                view = new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_moment_empty, parent, false));
                break;
            // Returned only when the list is null or empty. getItemCount then reports 1, so this
            // row is the only one.
            case 0:
                View cell = createLoadMoreView(context);
                cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50)));
                view = new EmptyViewHolder(cell);
                break;
            default:
                view = null;
                break;
        }

        return view;
    }

    /**
     * Builds a vertical LinearLayout holding one centered light-grey label that fills it; the
     * caller fixes the row height at 50 dp.
     */
    private View createLoadMoreView(Context context) {
        android.widget.LinearLayout empty = new android.widget.LinearLayout(context);
        empty.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setTextSize(15.0f);
        text.setText(LocaleController.getString("loadMore", R.string.loadMore));
        text.setTextColor(0xffcccccc);
        text.setGravity(Gravity.CENTER);
        empty.addView(text, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        return empty;
    }

    /**
     * Left empty because all binding goes through the payload overload below.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Only the first payload is read, and it must be a String; with no payloads an empty
        // string is passed on.
        String payload = payloads.isEmpty() ? "" : (String) payloads.get(0);
        bindItem(holder, position, payload);
    }

    /**
     * The load-more and empty rows need no data and return early. Every other holder is cast to
     * MomentViewHolder and gets new listener objects on each bind, so the callbacks use this
     * position's record m and this cell.
     */
    public void bindItem(RecyclerView.ViewHolder holder, int position, String payload) {

        if (holder.getItemViewType() == 0) {
            return;
        }
        if (holder.getItemViewType() == -1) {
            TextView empty = ((LinearLayout) holder.itemView).findViewById(R.id.tv_empty);
            empty.setText(LocaleController.getString("momentdetailempty", R.string.momentdetailempty));
            return;
        }


        MomentViewHolder viewHolder = (MomentViewHolder) holder;
        MomentCellView itemView = (MomentCellView) viewHolder.itemView;
        // position indexes the list directly; view types other than 0 and -1 occur only when the
        // list is non-empty.
        MomentDM m = moments.get(position);
        viewHolder.bindData(m);
        // The uid is narrowed to int for the cached user lookup; the cell gets whatever the cache
        // returns, which may be null.
        itemView.bind(m, MessagesController.getInstance(accountId).getUser((int) m.getUid()));
        // The ad container is hidden on every bind, whatever the holder type.
        itemView.updateAdContainerVisible(false);
        viewHolder.setActionDelegate(new MomentViewHolder.MomentActionDelegate() {
            @Override
            public void onImagesClicked(ArrayList<BackupImageView> imageReceiverArrayList, ArrayList<MomentFileDM> arrayList, int index) {
                if (delegate != null) {
                    delegate.onImagesClick(imageReceiverArrayList, arrayList, index);
                }
            }

            @Override
            public void onImageClicked(boolean isSilent, MomentFileDM videoFileDM, BackupImageView imageReceiver) {
                // Stops any playing voice clip before the video viewer opens, so the two do not
                // play over each other.
                AudioPlayer.getInstance().stop();
                showVideoViewer(isSilent, videoFileDM, imageReceiver);
            }

            @Override
            public void onFileClicked(File audioPath) {
                MomentMediaHelper.getInstance().openFile(context, fragment, audioPath);
            }

            @Override
            public void onAudioClicked(boolean isRemote, MomentFileDM audioFile, AudioPlayView2 audioView, int duration, boolean isEarpiece) {

                // A remote clip plays from its local copy if one exists. Otherwise it is
                // downloaded first, and the finished file goes straight to AudioPlayer.play
                // without the pause check in playAudio. The error and progress callbacks do
                // nothing.
                if(isRemote){
                    File path = audioFile.getFileIfExist();
                    if(path != null) {
                        playAudio(audioView, duration, path, isEarpiece);
                    }else {
                        MomentsProtoController.Companion.getInstance(accountId).downloadFile(audioFile, new Function1<File, Unit>() {
                            @Override
                            public Unit invoke(File file) {
                                AudioPlayer.getInstance().play(accountId, file, audioView, duration);
                                AudioPlayer.getInstance().setUseEarpiece(isEarpiece);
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
                }else {
                    // For a local clip, the stored file name is used as a path; if that file is
                    // missing the tap is ignored.
                    File path = new File(audioFile.getFileName());
                    if(!path.exists()){
                        return;
                    }
                    playAudio(audioView, duration, path, isEarpiece);
                }

            }

            @Override
            public void onLinkClicked(boolean isGame, String url, String title) {
                if(!isGame){
                    Bundle b2 = new Bundle();
                    String tempUrl = null;
                    if (!url.startsWith("http://") && !url.startsWith("ftp://") && !url.startsWith("https://")) {
                        tempUrl = "http://" + url;
                    } else {
                        tempUrl = url;
                    }
                    b2.putString("url", tempUrl);
                    InnerBrowseActivity innerBrowseActivity = new InnerBrowseActivity(b2);
                    fragment.presentFragment(innerBrowseActivity);
                }else {
                    // On a phone that is not on the excluded-device list, the URL is offered to
                    // the mini-program handler first and otherwise opened in GameWebView.
                    // Elsewhere the fallback is shareScore. The username falls back to an empty
                    // string when there is no current user or it has no name.
                    TLRPC.User user = UserConfig.getInstance(accountId).getCurrentUser();
                    if (!AndroidUtilities.isTablet() && GameWebView.ShareScoreHelper.isNotExcludedDevice()) {
                        // The fragment's parent activity must be a FragmentActivity for this cast
                        // to succeed.
                        if (!MiniProgramUtils.openUrlIfMiniProgram((androidx.fragment.app.FragmentActivity) fragment.getParentActivity(), url, 4)) {
                            GameWebView gameWebView = new GameWebView(url, user != null && !TextUtils.isEmpty(user.username) ? user.username : "", title, title, null);
                            fragment.presentFragment(gameWebView);
                        }
                    } else {
                        if (!MiniProgramUtils.openUrlIfMiniProgram((androidx.fragment.app.FragmentActivity) fragment.getParentActivity(), url, 4)) {
                            GameWebView.ShareScoreHelper.shareScore(accountId, url, null, fragment.getParentActivity(), title, user != null && user.username != null ? user.username : "");
                        }
                    }
                }
            }
        });
        // Handles actions raised from inside the cell, such as delete, like, comment and avatar
        // taps.
        itemView.setListener(new MomentCellView.MomentActionListener() {
            @Override
            public void onDeleteMoment(long mid, File audioFile) {
                // stop the audio of this moment if it is the one playing
                if (audioFile != null) {
                    File playingFile = AudioPlayer.getInstance().getPlayingFile();
                    if (playingFile != null && audioFile.getAbsolutePath().equals(playingFile.getAbsolutePath())) {
                        AudioPlayer.getInstance().stop();
                    }
                }
                // Nothing is deleted until the positive button is pressed; the negative button
                // only closes the dialog. The audio was stopped above, so it stays stopped even if
                // the user cancels.
                AlertDialog2.Builder builder = new AlertDialog2.Builder(fragment.getParentActivity());
                builder.setTitle("ExampleChat");
                builder.setMessage(LocaleController.getString("AreSureDelete", R.string.AreSureDelete));
                builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete), (dialog, which) -> confirmDelete(mid, dialog, which));
                builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                fragment.showDialog(builder.create());
            }

            @Override
            public void onLocationClick(String state, String allowList) {
                // The state and allow-list strings are passed through as fragment arguments
                // without being parsed here.
                AllowListFragment allowListFragment = new AllowListFragment();
                Bundle b = new Bundle();
                b.putString("state", state);
                b.putString("allowList", allowList);
                allowListFragment.setArguments(b);
                openFragment(allowListFragment);
            }

            @Override
            public void onAvatarClick(int uid) {
                // Opens the chat only if the user is in the local cache; onCommentUserClick below
                // opens it by id without that check.
                TLRPC.User u = MessagesController.getInstance(accountId).getUser(uid);
                if (u != null) {
                    Bundle b = new Bundle();
                    b.putInt("user_id", u.id);
                    ChatLauncher.openChat(fragment.getParentLayout(), b);
                }
            }

            @Override
            public void onCommentUserClick(int uid) {
                Bundle b = new Bundle();
                b.putInt("user_id", uid);
                ChatLauncher.openChat(fragment.getParentLayout(), b);
            }

            @Override
            public void onMoreClick(View selectedView, final long mid) {
                // Taps within 200 ms of the popup closing are dropped, as described at
                // lastDismissTime.
                if (System.currentTimeMillis() - lastDismissTime < 200)
                    return;
                // The menu set depends on whether m is upvoted when the popup opens. m is the
                // record captured at bind time.
                popupWindow = MomentMediaHelper.createLikeCommentPopup(context, m.isUpvote() ? cancelMenuItems : likeMenuItems, new MomentMediaHelper.PopupActionListener() {
                    @Override
                    public void onSelect(int id) {

                        if (id == 1 || id == 2) {
                            //换赞和取消操作
                            toggleUpvote(m, m.isUpvote(), itemView);
                        } else if (id == 3) {
                            // The comment request always uses position 0 and the PUBLIC type.
                            // Without a delegate the choice does nothing, but the popup is still
                            // dismissed below.
                            if (delegate != null) {
                                //打开评论
                                CommentAction commentAction = new CommentAction();
                                commentAction.position = 0;
                                commentAction.actionType = CommentAction.CommentActionType.PUBLIC;
                                delegate.onCommentAction(0, commentAction);
                            }

                        }
                        // Dismissing here also fires the dismiss listener set below, which
                        // refreshes lastDismissTime.
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                // The popup is placed on screen at the anchor's top, 165 dp to the left of its
                // left edge.
                int[] anchorLoc = new int[2];
                selectedView.getLocationOnScreen(anchorLoc);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        lastDismissTime = System.currentTimeMillis();
                    }
                });
                popupWindow.showAtLocation(selectedView, Gravity.LEFT | Gravity.TOP, anchorLoc[0] - AndroidUtilities.dp(165), anchorLoc[1]);

            }

            @Override
            public void onCommentClick(int position, CommentDM commentItem, long rowId) {
                //本人的话，删除评论 其他人回复评论
                if (UserConfig.getInstance(accountId).getClientUserId() == commentItem.getUid()) {
                    // Builds a bottom sheet with a red Delete row and a themed Cancel row, each 50
                    // tall. Both rows close the sheet through the fragment's visible dialog.
                    BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(context, false);
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    TextView deleteView = new TextView(context);
                    deleteView.setTextSize(AndroidUtilities.dp(5.0F));
                    deleteView.setGravity(Gravity.CENTER);
                    deleteView.setTextColor(0xffff0000);
                    deleteView.setText(LocaleController.getString("Delete", R.string.Delete));
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(fragment.getVisibleDialog() != null){
                                fragment.getVisibleDialog().dismiss();
                            }
                            // The deletion is broadcast before the server request is sent, so
                            // listeners drop the comment right away. The success and error
                            // callbacks both do nothing.
                            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.momentCommentDeleted, rowId, commentItem.getAid(), commentItem.getTaskId());
                            MomentsProtoController.Companion.getInstance(accountId).deleteCommentTask(commentItem.getMid(), commentItem.getAid(), commentItem.getMUid(), 1, commentItem.getTaskId(), new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    return null;
                                }
                            }, new Function1<Exception, Unit>() {
                                @Override
                                public Unit invoke(Exception e) {
                                    return null;
                                }
                            });
                        }
                    });
                    linearLayout.addView(deleteView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

                    TextView cancelView = new TextView(context);
                    cancelView.setTextSize(AndroidUtilities.dp(5.0F));
                    cancelView.setGravity(Gravity.CENTER);
                    cancelView.setText(LocaleController.getString("Cancel", R.string.Cancel));
                    cancelView.setTextColor(Theme.getColor("moment_itemContentText"));
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(fragment.getVisibleDialog() != null){
                                fragment.getVisibleDialog().dismiss();
                            }
                        }
                    });
                    linearLayout.addView(cancelView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

                    builder.setCustomView(linearLayout);

                    fragment.showDialog(builder.create());
                } else {
                    // The reply request carries the tapped comment's index and a reply name. If
                    // the author is not cached, the uid is used as the name, so uid 42 gives "42".
                    CommentAction commentAction = new CommentAction();
                    commentAction.position = 0;
                    commentAction.commentPosition = position;
                    commentAction.actionType = CommentAction.CommentActionType.REPLY;
                    TLRPC.User u = MessagesController.getInstance(accountId).getUser(commentItem.getUid());
                    commentAction.replyName = u != null ? MomentMediaHelper.getInstance().formatUserName(u) : String.valueOf(commentItem.getUid());
                    if (delegate != null) {
                        delegate.onCommentAction(0, commentAction);
                    }
                }
            }

            @Override
            public void onMomentChanged(MomentDM momentDM, boolean isUnlike, MomentCellView itemView) {
                toggleLike(momentDM, isUnlike, itemView);
            }

            // This callback and the ones after it, up to onMomentClick, do nothing in this
            // adapter.
            @Override
            public void onReportUser(int i) {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onDontLookUser(int position) {

            }

            @Override
            public void onUserClick(TLRPC.User user) {

            }

            @Override
            public void onUpvoteUserClick(int uid) {

            }

            @Override
            public void onMomentUpdate(MomentDM previous, boolean delete, MomentCellView itemView) {
            }

            @Override
            public void onExpandToggle() {
            }

            @Override
            public void onMomentClick(long mid) {
            }

            // Broadcasts momentDeleted first so that lists drop the item, then asks the controller
            // to delete the moment. Only the error callback acts, by printing the stack trace.
            private void confirmDelete(long mid, DialogInterface dialog, int which) {


                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.momentDeleted, mid);
                MomentsProtoController.Companion.getInstance(accountId).deleteMoment(mid, () -> emptyCallback(), e -> onDeleteError(e));

            }

            // These helpers adapt Java lambdas to the Kotlin Unit-returning callbacks. Returning
            // null is how Java code completes a Unit function.
            private Unit emptyCallback() {
                return null;
            }

            private Unit onDeleteError(Exception e) {
                e.printStackTrace();
                return null;
            }

            private Unit returnNull() {
                return null;
            }

            private Unit logError(Exception e) {
                e.printStackTrace();
                return null;
            }
        });


        // Both vote animations are called with false on every bind; toggleLike, toggleUpvote and
        // their callbacks call them with true only after a user action.
        itemView.animateUpvote(false);
        itemView.animateDownvote(false);
    }

    /**
     * Does nothing when no popup has been created or the popup is already hidden.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields one row, which is the load-more row of type 0. A list
        // of 3 gives 3.
        return (null == moments || moments.size() <= 0) ? 1 : moments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A record with mid 0 maps to -1, and text types 6 and 7 keep their own types. Otherwise
        // the first file decides: type 1 gives 2 if flags equals 8 and 3 if not, type 2 gives 4,
        // and type 3 gives 5. No files or any other file type falls back to 2. For example, an
        // image moment with flags 8 gets type 2. getFiles must not return null.
        if (null != moments && moments.size() > 0) {
            MomentDM m = moments.get(position);
            if (m.getMid() == 0) {
                return -1;
            }
            if (m.getTextTp() == 6) {
                return 6;
            }
            if (m.getTextTp() == 7) {
                return 7;
            }
            List<MomentFileDM> data = m.getFiles();
            if (data.size() > 0) {
                int t = data.get(0).getType();
                if (t == 1) {
                    return m.getFlags() == 8 ? 2 : 3;

                } else if (t == 2) {
                    return 4;
                } else if (t == 3) {
                    return 5;
                }
            }
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * May be set to null; every use checks for null first.
     */
    public void setDelegate(MomentAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Opens the shared media viewer in single-item mode with autoplay on and the given mute flag.
     * The parent activity must be set before openMedia. The listener places the opening animation
     * over the tapped thumbnail and reuses its bitmap.
     */
    private void showVideoViewer(boolean isSilent, final MomentFileDM data, BackupImageView backupImageView) {
        ArrayList<MomentFileDM> videos = new ArrayList<>();
        videos.add(data);
        MomentMediaViewer.getInstance().setSingleMode(true);
        MomentMediaViewer.getInstance().setAutoPlay(true);
        MomentMediaViewer.getInstance().setSilent(isSilent);
        MomentMediaViewer.getInstance().setParentActivity(fragment.getParentActivity());
        MomentMediaViewer.getInstance().openMedia(videos, 0, new MomentMediaViewer.MediaViewerListener() {
            @Override
            public void onMenuRequested(int index) {
                if (delegate != null) {
                    delegate.onMediaClick(data);
                }
            }

            @Override
            public MomentMediaViewer.MediaViewerPosition getPlaceForPhoto(int index) {

                // The viewer gets the thumbnail's window position, its round radius and its
                // horizontal scale. A size of -1 is passed as is.
                final int coords2[] = new int[2];
                backupImageView.getLocationInWindow(coords2);
                MomentMediaViewer.MediaViewerPosition object = new MomentMediaViewer.MediaViewerPosition();
                object.viewX = coords2[0];
                object.viewY = coords2[1] - 0;
                object.parentView = backupImageView;
                object.imageReceiver = backupImageView.getImageReceiver();
                object.thumb = object.imageReceiver.getBitmap();
                object.size = -1;
                object.radius = backupImageView.getRoundRadius();
                object.scale = backupImageView.getScaleX();
                Log.d("OpenPhoto", "switch to index:" + index);
                return object;


            }

            @Override
            public Bitmap getThumbForPhoto(int index) {
                return backupImageView.getImageReceiver().getBitmap();

            }
        });
    }

    /**
     * If this same path is playing and not paused, a tap that asks for the earpiece only switches
     * the output, and any other tap pauses it. In every other case play is called and the earpiece
     * flag is applied after it. For example, tapping the playing clip with isEarpiece false pauses
     * it, and tapping it again while paused calls play.
     */
    private void playAudio(AudioPlayView2 audioView, int duration, File path, boolean isEarpiece) {
        File currentFile = AudioPlayer.getInstance().getPlayingFile();
        boolean paused = AudioPlayer.getInstance().isPaused();
        boolean sameFilePlayed = currentFile != null && currentFile.getAbsolutePath().equals(path.getAbsolutePath()) && !paused;
        if (sameFilePlayed) {
            if (isEarpiece) {
                AudioPlayer.getInstance().setUseEarpiece(isEarpiece);
            } else {
                AudioPlayer.getInstance().pause(path);
            }
        } else {
            AudioPlayer.getInstance().play(accountId, path, audioView, duration);
            AudioPlayer.getInstance().setUseEarpiece(isEarpiece);
        }
    }

    /**
     * Implemented by the host screen to open the image gallery, handle the viewer's menu request
     * and start comment input.
     */
    public interface MomentAdapterDelegate {
        void onImagesClick(List<BackupImageView> imageReceivers, List<MomentFileDM> items, int index);

        void onMediaClick(MomentFileDM dm);

        void onCommentAction(int position, CommentAction action);


    }

    /**
     * Holds both the empty-state row and the load-more row; neither needs bound data.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Opens the given fragment on top of the host fragment.
     */
    final void openFragment(BaseFragment toActivity) {
        fragment.presentFragment(toActivity);
    }

    /**
     * Dropped taps do not update lastClickTime, so the 500 ms window runs from the last accepted
     * tap. Taps at 0, 300 and 600 ms give accepted, dropped, accepted. When isUnlike is true, the
     * own entry is removed locally, the change is broadcast with 1 and the mid, and the cell is
     * refreshed before the server delete is sent. Otherwise a kind-2 comment is sent.
     */
    final void toggleLike(MomentDM momentDM, boolean isUnlike, MomentCellView circleCell) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        if (isUnlike) {
            CommentDM remove = MomentsProtoController.Companion.getInstance(accountId).removeOwnLike(momentDM);
            if (null != remove) {
                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.momentDislikeChanged, 1, momentDM.getMid());
                circleCell.animateDownvote(true);
                circleCell.updateVotes();
                circleCell.refreshVisibility();
                MomentsProtoController.Companion.getInstance(accountId).deleteCommentTask(remove.getMid(), remove.getAid(), remove.getMUid(), 3, remove.getTaskId(), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        return null;
                    }
                }, new Function1<Exception, Unit>() {
                    @Override
                    public Unit invoke(Exception e) {
                        return null;
                    }
                });
            }
        } else {
            // sendComment takes two result callbacks. The first also animates and refreshes the
            // cell, while the second only updates the model and broadcasts; the error callback
            // does nothing.
            MomentsProtoController.Companion.getInstance(accountId).sendComment(momentDM, 2, new Function1<CommentDM, Unit>() {
                @Override
                public Unit invoke(CommentDM commentDM) {
                    return onDislikeResultWithCell(momentDM, circleCell, commentDM);
                }
            }, new Function1<CommentDM, Unit>() {
                @Override
                public Unit invoke(CommentDM commentDM) {
                    return onDislikeResult(momentDM, commentDM);
                }
            }, new Function1<Exception, Unit>() {
                @Override
                public Unit invoke(Exception e) {
                    return null;
                }
            }, false);

        }
    }


    /**
     * Has the same 500 ms guard and the same shape as toggleLike, but uses removeOwnComment,
     * momentLikeChanged, delete kind 2 and send kind 1. Unlike toggleLike, a failed delete puts
     * the removed entry back.
     */
    final void toggleUpvote(MomentDM momentDM, boolean isLike, MomentCellView cell) {

        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        if (isLike) {
            CommentDM remove = MomentsProtoController.Companion.getInstance(accountId).removeOwnComment(momentDM);
            if (null != remove) {
                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.momentLikeChanged, 1, momentDM.getMid());
                cell.animateUpvote(true);
                cell.updateVotes();
                cell.refreshVisibility();
                MomentsProtoController.Companion.getInstance(accountId).deleteCommentTask(remove.getMid(), remove.getAid(), remove.getMUid(), 2, remove.getTaskId(), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        return null;
                    }
                }, new Function1<Exception, Unit>() {
                    @Override
                    public Unit invoke(Exception e) {
                        // The error callback may run off the main thread, so the restore is posted
                        // to the UI thread before the cell is touched. It merges the removed entry
                        // back, broadcasts it with 0 and refreshes the cell.
                        AndroidUtilities.runOnUIThread(() -> {
                            MomentsProtoController.Companion.getInstance(accountId).mergeComment(momentDM, remove);
                            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.momentLikeChanged, 0, remove);
                            cell.updateVotes();
                            cell.refreshVisibility();
                        });
                        return null;
                    }
                });
            }
        } else {
            MomentsProtoController.Companion.getInstance(accountId).sendComment(momentDM, 1, new Function1<CommentDM, Unit>() {
                @Override
                public Unit invoke(CommentDM commentDM) {
                    if (BuildVars.DEBUG_VERSION) {
                        FileLog.debug("processDislike like 1 ");
                    }
                    // Merges the server's entry into the moment before broadcasting, so listeners
                    // see the updated vote list.
                    MomentsProtoController.Companion.getInstance(accountId).mergeComment(momentDM, commentDM);
                    NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.momentLikeChanged, 0, commentDM);
                    cell.animateUpvote(true);
                    cell.updateVotes();
                    cell.refreshVisibility();
                    return null;
                }
            }, new Function1<CommentDM, Unit>() {
                @Override
                public Unit invoke(CommentDM commentDM) {
                    if (BuildVars.DEBUG_VERSION) {
                        FileLog.debug("processDislike like 2 ");
                    }
                    MomentsProtoController.Companion.getInstance(accountId).mergeComment(momentDM, commentDM);
                    NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.momentLikeChanged, 0, commentDM);
                    return null;
                }
            }, new Function1<Exception, Unit>() {
                @Override
                public Unit invoke(Exception e) {
                    return null;
                }
            }, false);

        }
    }


    /**
     * Applies the returned entry to the moment and broadcasts it with 0, without touching any
     * cell.
     */
    private Unit onDislikeResult(MomentDM momentDM, CommentDM commentDM) {
        if (BuildVars.DEBUG_VERSION) {
            FileLog.debug("processDislike down 2");
        }
        MomentsProtoController.Companion.getInstance(accountId).applyCommentToMoment(momentDM, commentDM);

        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.momentDislikeChanged, 0, commentDM);
        return null;
    }

    /**
     * Does the same as onDislikeResult, then plays the downvote animation and refreshes the cell's
     * counts and visibility.
     */
    private Unit onDislikeResultWithCell(MomentDM momentDM, MomentCellView cell, CommentDM commentDM) {
        if (BuildVars.DEBUG_VERSION) {
            FileLog.debug("processDislike down 1");
        }
        MomentsProtoController.Companion.getInstance(accountId).applyCommentToMoment(momentDM, commentDM);

        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.momentDislikeChanged, 0, commentDM);
        cell.animateDownvote(true);
        cell.updateVotes();
        cell.refreshVisibility();
        return null;


    }


}
