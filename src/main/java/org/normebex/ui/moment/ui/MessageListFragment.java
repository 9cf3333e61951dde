/*
 * Shows the comment and like messages left on the user's moments, in one of two modes chosen by
 * the "type" argument. Type 1 pages through the full list using the lastMid cursor and offers a
 * Clear action, while any other type loads the unread list once. createView builds the
 * swipe-refresh layout and the RecyclerView, then starts loadMessages(true). The load callbacks
 * fill the shared messages list through addMessages and notify MessageAdapter, which reads that
 * list directly. A scroll listener drives paging, guarded by loadingMore and hasMore. Leaving the
 * screen posts MOMENT_CLEARED on back and UNREAD_STATE false on destroy.
 */
package org.normebex.ui.moment.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDescription;
import org.normebex.ui.chat.ChatLauncher;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.cells.OpinionMsgCell;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.util.NetworkUtils;
import org.normebex.ui.moment.view.swiperefresh.SwipeRefreshLayout;

import srv.comment.Comment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import x260ky.m720gs.a2m0t.wz00h.R;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class MessageListFragment extends BaseFragment implements OnRefreshLoadMoreListener, NotificationCenter.NotificationCenterDelegate {
    /**
     * Shows its spinner during the first load and on pull-to-refresh. The refresh-path callbacks
     * hide it on success and on error.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by the scroll listener before a page request, and cleared by the non-refresh branch of
     * onMessageListLoaded or onMessageListError, so scrolling cannot start a second request while
     * one is pending.
     */
    private boolean loadingMore;
    private RecyclerListView messageListView;
    private TextView clearButton;
    private MessageAdapter messageAdapter;
    private LinearLayoutManager messageLayoutManager;
    /**
     * Taken from the "type" argument. 1 selects the paged list with a Clear button, and any other
     * value, including 0 when no arguments are given, selects the unread list.
     */
    private int type;
    private ArrayList<Comment.MsgInfo> messages = new ArrayList<>();
    /**
     * Cleared by an empty page or by any unread load, which stops scroll paging. reloadMessages
     * sets it back to true.
     */
    private boolean hasMore = true;
    private boolean unreadLoaded = false;
    /**
     * Paging cursor passed to loadMessageList. It is 0 for a fresh load and replaced by the value
     * each successful page returns.
     */
    private long lastMid = 0;


    /**
     * Row layout: with N messages, positions 0..N-1 are message cells (type 0) and position N is
     * the footer (-1). With no messages there is a single placeholder row (-2). Example: N = 3
     * gives 4 rows, and position 3 is the footer.
     */
    private class MessageAdapter extends RecyclerView.Adapter {

        private Context context;
        private boolean footerEnabled = true;
        /**
         * The most recently created type -1 footer, which is the only view setFooterText edits.
         */
        private View footerView;
        /**
         * Visibility of the empty placeholder. It starts false, so the placeholder stays hidden
         * until a load reports an empty list.
         */
        private boolean noMsgVisible;

        public MessageAdapter(Context context) {
            this.context = context;
        }

        private class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }


        /**
         * Writes straight into the footer's TextView, which binding never resets, so the text
         * stays until the footer view is recreated. Calls with empty text, or made before any
         * footer exists, do nothing.
         */
        public void setFooterText(String text) {
            if (this.footerEnabled && this.footerView != null && !TextUtils.isEmpty(text)) {
                TextView textView = (TextView) this.footerView.findViewById(R.id.momentfootertext);
                textView.setText(text);
            }
        }

        public void setNoMsgVisible(boolean noMsgVisiable) {
            this.noMsgVisible = noMsgVisiable;
        }

        @Override
        public int getItemCount() {
            return messages.size() == 0 ? 1 : messages.size() + 1;
        }

        public int getItemViewType(int i) {
            if(messages.size()==0) {
                return -2;
            }
            else if (i < messages.size()) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            switch (viewHolder.getItemViewType()) {
                case 0:
                    Comment.MsgInfo msgInfo = messages.get(i);
                    OpinionMsgCell msgCell = (OpinionMsgCell) viewHolder.itemView;
                    // The commenter is looked up in the local user cache. When the user is not
                    // cached, the avatar is left unset and a fixed fallback name is shown.
                    TLRPC.User user = getMessagesController().getUser(msgInfo.getCommentUid());
                    String defName = null;
                    if (user != null) {
                        msgCell.setHeadUser(user);
                        defName = UserObject.getUserName(user);
                    }
                    else {
                        defName = "Uknown";
                    }

                    if (defName!=null) {
                        msgCell.setName(defName);
                    }


                    // A deleted comment shows the localized deleted text with a highlight span.
                    // Otherwise comment type 2 is a like (operation 1 shows the liked state), type
                    // 1 shows its content as a notice, and other types set nothing here.
                    if (msgInfo.getIsDeleted()) {
                        SpannableString ss = new SpannableString(LocaleController.getString("commentDelete", R.string.commentDelete));
                        BackgroundColorSpan span = new BackgroundColorSpan(Theme.getColor(Theme.deletedTextColorKey));
                        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        msgCell.setComment(ss);
                    } else {
                        if (msgInfo.getCommentType() == 2) {
                            msgCell.setLikeState(msgInfo.getCommentOperation() == 1);
                        } else if (msgInfo.getCommentType() == 1) {
                            msgCell.setNotice(msgInfo.getContent());
                        }
                    }

                    // textType chooses the preview of the commented moment: 0 is text, 4 and 6 are
                    // an image file with its name, 3 is video, 5 is audio, and 7 is an image named
                    // from the file id plus ".png".
                    if (msgInfo.getTextType() == 0) {
                        msgCell.setContent(msgInfo.getMomentText());
                    } else if (msgInfo.getTextType() == 4) {
                        msgCell.setRightImageFile(msgInfo.getMomentFid(), msgInfo.getMomentFileName(), false);
                    } else if (msgInfo.getTextType() == 5) {
                        msgCell.showAudioState();
                    } else if (msgInfo.getTextType() == 3) {
                        msgCell.setRightVideo(msgInfo.getMomentFid(), msgInfo.getMomentFileName());
                    } else if (msgInfo.getTextType() == 6) {
                        msgCell.setRightImageFile(msgInfo.getMomentFid(), msgInfo.getMomentFileName(), false);
                    } else if (msgInfo.getTextType() == 7) {
                        msgCell.setRightImageFile(msgInfo.getMomentFid(), msgInfo.getMomentFid() + ".png", true);
                    }

                    // Tapping the cell opens the moment's details, and tapping the avatar opens a
                    // chat with the commenter.
                    msgCell.setDelegate(new OpinionMsgCell.ItemClickDelegate() {
                        @Override
                        public void onClick() {
                            openMessage(msgInfo);
                        }
                    });

                    msgCell.getHeadImageView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserProfile(user, msgInfo, v);
                        }
                    });

                    msgCell.setDate(MomentMediaHelper.getInstance().formatRelativeTime(msgInfo.getPostTime()));
                    break;

                case -1:
                    viewHolder.itemView.setVisibility(messages.size() == 0 ? View.INVISIBLE : View.VISIBLE);
                    break;

                case -2:
                    viewHolder.itemView.setVisibility(noMsgVisible ? View.VISIBLE:View.INVISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = null;
            switch (i) {
                case 0:
                    view = new OpinionMsgCell(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case -1:
                    view = createNoMoreFooter(context);
                    // Remembered so that setFooterText can later change the loading or no-more
                    // text.
                    footerView = view;
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50.0f)));

                    break;
                case -2:
                    view = createEmptyFooter(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50.0f)));
                    break;
                default:
                    break;
            }
            return new FooterViewHolder(view);
        }

        /**
         * Builds the same "mid" and "uid" arguments as onMessageClick and opens
         * MomentDetailFragment with them.
         */
        private void openMessage(Comment.MsgInfo msgInfo) {
            long mid = msgInfo.getMid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("mid", mid);
            bundle.putInt("uid", msgInfo.getUid());
            presentFragment(new MomentDetailFragment(bundle));
        }

        /**
         * Does nothing when the commenter is not in the user cache. Otherwise the chat is opened
         * by commentUid under "user_id".
         */
        private void openUserProfile(TLRPC.User user, Comment.MsgInfo msg, View sourceView) {
            if (user != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", msg.getCommentUid());
                ChatLauncher.openChat(getParentLayout(), bundle);
            }
        }
    }


    /**
     * Uses the same text id as the no-more footer, but setFooterText only searches footerView, so
     * this placeholder keeps its "nomessage" text.
     */
    public View createEmptyFooter(Context context) {
        @SuppressLint("ResourceType") android.widget.LinearLayout theView = new android.widget.LinearLayout(context);
        theView.setOrientation(android.widget.LinearLayout.VERTICAL);
        TextView txt = new TextView(context);
        txt.setId(R.id.momentfootertext);
        txt.setText(LocaleController.getString("nomessage", R.string.nomessage));
        txt.setTextColor(Theme.getColor("moment_itemContentText"));
        txt.setGravity(Gravity.CENTER);
        theView.addView(txt, LayoutHelper.createLinear( LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        return theView;
    }

    private View createNoMoreFooter(Context context) {
        @SuppressLint("ResourceType") android.widget.LinearLayout theView = new android.widget.LinearLayout(context);
        theView.setOrientation(android.widget.LinearLayout.VERTICAL);
        TextView txt = new TextView(context);
        txt.setId(R.id.momentfootertext);
        txt.setText(LocaleController.getString("noMoreData", R.string.noMoreData));
        txt.setTextColor(Color.LTGRAY);
        txt.setGravity(Gravity.CENTER);
        theView.addView(txt, LayoutHelper.createLinear( LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        return theView;
    }


    /**
     * Loading is driven by the listener on swipeRefreshLayout and by the scroll listener set in
     * createView, not by these two callbacks.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    }




    public MessageListFragment(Bundle bundle) {
        super(bundle);
    }

    @Override
    public boolean onFragmentCreate() {
        // With no arguments, type stays 0 and the unread mode is used.
        Bundle bundle = arguments;
        if(bundle != null) {
            this.type = bundle.getInt("type");
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Pending controller requests are cancelled before UNREAD_STATE is posted through
        // onFragmentDestroy2.
        getMomentsController().cancelRequests();
        onFragmentDestroy2();
    }

    @Override
    public View createView(Context context) {
        actionBar.setAllowTitleUpdates(true);
        actionBar.setTitle(LocaleController.getString("Messages", R.string.AboutMessage));
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            // The local list is cleared once the server confirms the delete, and a failed delete
            // leaves it as it is. The button is disabled and the empty placeholder is shown.
            private void clearAllMessages(DialogInterface dialog, int which) {
                // The controller takes Kotlin lambdas, so both callbacks return null to stand for
                // Unit.
                getMomentsController().deleteAllMessages(() -> {
                    messages.clear();
                    clearButton.setEnabled(false);
                    clearButton.setTextColor(Color.GRAY);
                    messageAdapter.setNoMsgVisible(true);
                    messageAdapter.notifyDataSetChanged();
                    return null;
                }, error -> null);
            }

            @Override
            public void onMenuItemClick(int i) {
                if(i == -1) {
                    // Back from the action bar posts the same notification as onBackPressed, so
                    // both ways out report it.
                    getNotificationCenter().postNotificationName(NotificationCenter.MOMENT_CLEARED, 10, 10);
                    removeSelfFromStack();
                }
                else if(i == 1){
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
                    builder.setMessage(LocaleController.getString("ClearAllMessage", R.string.ClearAllMessage));
                    // OK runs the delete, while Cancel passes a null listener and so only
                    // dismisses the dialog.
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, which) -> clearAllMessages(dialog, which));
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel),null);
                    showDialog(builder.create());
                }
            }
        });

        ActionBarMenu menu = actionBar.getRightMenu();
        clearButton = new TextView(context);
        clearButton.setText(LocaleController.getString("Clear", R.string.ClearButton));
        clearButton.setTextSize(16.0f);

        clearButton.setLayoutParams(LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0.0f, 0.0f, 15.0f, 0.0f));
        clearButton.setGravity(Gravity.CENTER_VERTICAL);
        // Starts disabled and gray. A load callback enables it and gives it the theme color once a
        // non-empty list arrives.
        clearButton.setEnabled(false);
        clearButton.setTextColor(Color.GRAY);

        fragmentView = (ViewGroup) new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_recyclerlistview, null);
        ((ViewGroup)fragmentView).addView(view, LayoutHelper.createFrame( LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);

        // Created in every mode, since getThemeDescriptions refers to it, but only placed in the
        // menu for type 1.
        if (type == 1) {
            menu.addItemWithView(1, clearButton);
        }

        // Pull-to-refresh resets the cursor and hasMore, then reloads from the start.
        swipeRefreshLayout.setOnRefreshListener(() -> {reloadMessages();});

        messageListView = view.findViewById(R.id.swipe_target);
        messageListView.setVerticalScrollBarEnabled(true);

        messageLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        messageListView.setLayoutManager(messageLayoutManager);
        messageListView.setGlowColor(AvatarDrawable.getProfileColor(5));

        messageAdapter = new MessageAdapter(context);
        messageListView.setAdapter(messageAdapter);

        messageListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The request fires only when the last adapter row, the footer, is visible, no
                // load is pending, the list actually moved (dy != 0), and more pages remain.
                // Example: with 20 messages it fires once position 20 comes into view.
                if (messageLayoutManager.findLastVisibleItemPosition() == messageAdapter.getItemCount() - 1 && !loadingMore && dy != 0 && hasMore) {
                    FileLog.log("loadmore...  ");

                    loadingMore = true;
                    if (messageAdapter != null) {
                        messageAdapter.setFooterText(LocaleController.getString("loadMore", R.string.loadMore));
                    }
                    loadMessages(false);
                }
            }
        });
        // Taps on the footer or placeholder rows are dropped by the bounds check in
        // onMessageClick.
        messageListView.setOnItemClickListener((itemView, position) -> {onMessageClick(itemView, position); });

        // The first load counts as a refresh, so its callback clears the list and hides this
        // spinner.
        swipeRefreshLayout.setRefreshing(true);
        loadMessages(true);

        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {

        // Maps views and the named OpinionMsgCell fields to theme color keys, so the list and
        // action bar change color along with the theme.
        return new ThemeDescription[] {
                new ThemeDescription(messageListView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "moment_windowBackgroundColor"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_IMAGECOLOR, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "actionBarDefaultSelector"),
                new ThemeDescription(clearButton, ThemeDescription.FLAG_LINKCOLOR, null, null, null, null, "actionBarDefaultTitle"),

                new ThemeDescription(messageListView, 0, new Class[]{OpinionMsgCell.class}, null, new Drawable[]{Theme.avatarPrimaryDrawable, Theme.avatarSecondaryDrawable}, null, "avatar_text"),
                new ThemeDescription(messageListView, 0, new Class[]{OpinionMsgCell.class}, new String[]{"nameTextView"}, null, null, null, "moment_itemUserNameColor"),
                new ThemeDescription(messageListView, 0, new Class[]{OpinionMsgCell.class}, new String[]{"mContent"},null,null,null,"moment_contentTextColor"),
                new ThemeDescription(messageListView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{OpinionMsgCell.class}, new String[]{"mContent"},null,null,null,"moment_albumBackgroundGray"),
                new ThemeDescription(messageListView, 0, new Class[]{OpinionMsgCell.class}, new String[]{"cContent"},null,null,null,"moment_contentTextColorGray"),
                new ThemeDescription(messageListView, 0,  new Class[]{OpinionMsgCell.class}, new String[]{"dateTextViwe"}, null,null, null, "moment_dateTextColor"),
                new ThemeDescription(messageListView, 0, new Class[]{OpinionMsgCell.class}, new String[]{"opnImage"},null,null,null,"moment_supportIconColor"),
                new ThemeDescription(messageListView,ThemeDescription.FLAG_BACKGROUND, new Class[]{OpinionMsgCell.class}, new String[]{"divider"},null,null,null,"divider")
        };
    }

    /**
     * Appends to the field (the parameter shadows it, hence this.messages), in server order. Null
     * or empty input adds nothing. Example: a type 2 entry with operation 2 is dropped, while
     * operation 1 is kept and shown as liked.
     */
    private void addMessages(List<Comment.MsgInfo> messages) {
        if((messages == null) || (messages.isEmpty())) return;
        for (int index = 0; index < messages.size(); index++) {
            Comment.MsgInfo message = messages.get(index);
            // skip cancelled likes
            if ((message.getCommentType() == 2) &&( message.getCommentOperation() == 2)) {
                continue;
            }
            this.messages.add(message);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Posted before super.onBackPressed, while the fragment is still active.
        getNotificationCenter().postNotificationName(NotificationCenter.MOMENT_CLEARED, 10, 10);
        return super.onBackPressed();
    }

    /**
     * Runs last in onFragmentDestroy and posts UNREAD_STATE false.
     */
    protected void onFragmentDestroy2() {
        getNotificationCenter().postNotificationName(NotificationCenter.UNREAD_STATE, false);
    }

    private void onMessageClick(View view, int i) {
        // Positions at or beyond the message count belong to the footer or placeholder row, which
        // have no message.
        if (i >= messages.size()) {
            return;
        }
        Comment.MsgInfo message = messages.get(i);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mid", message.getMid());
        bundle.putInt("uid", message.getUid());
        presentFragment(new MomentDetailFragment(bundle));
    }

    /**
     * Only affects type 1 loads, since loadUnreadMessageList takes no cursor.
     */
    private void reloadMessages() {
        lastMid = 0;
        hasMore = true;
        loadMessages(true);
    }

    /**
     * Handles a paged result. A refresh replaces the list, while a load-more appends to it. The
     * end of the list is detected only by an empty page, not by the hasMore argument. Example: a
     * refresh returning 0 items shows the placeholder and leaves the Clear button as it was.
     */
    private Unit onMessageListLoaded(Boolean isRefresh, List list, Boolean hasMore, Long lastMid) {
        if (BuildVars.DEBUG) {
            FileLog.log("loadMessageList "+list.size());
        }
        // Qualified because the parameter shadows the field. The cursor is stored before
        // branching, so it advances on both refresh and load-more.
        MessageListFragment.this.lastMid = lastMid;
        if(isRefresh) {
            messages.clear();
            swipeRefreshLayout.setRefreshing(false);
            if(list.size() > 0) {
                clearButton.setEnabled(true);
                clearButton.setTextColor(Theme.getColor("location_momentLocationCancle"));
            }

            messageAdapter.setNoMsgVisible(list.size()==0);
        }
        else {
            loadingMore = false;
            // An empty page stops scroll paging and switches the footer text to "no more data".
            if (list.size() == 0) {
                MessageListFragment.this.hasMore = false;
                messageAdapter.setFooterText(LocaleController.getString("noMoreData", R.string.noMoreData));
            }
        }
        addMessages(list);
        messageAdapter.notifyDataSetChanged();
        return null;
    }

    /**
     * Only stops the spinner or releases loadingMore. Messages and lastMid stay unchanged, so the
     * next scroll retries from the same cursor.
     */
    private Unit onMessageListError(Boolean isRefresh, Throwable err) {
        FileLog.log("loadMessageList err "+err.getMessage());
        if (isRefresh) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            loadingMore = false;
        }
        return null;
    }

    /**
     * Replaces the whole list with the unread messages and turns off paging. Afterwards it starts
     * the controller's unread sync, but only when the fragment is attached and the network is
     * connected.
     */
    private Unit onUnreadListLoaded(List list) {
        FileLog.log("loadUnreadMessageList "+list.size());
        hasMore = false;
        messages.clear();
        addMessages(list);
        // The adapter may still be null at this point, so it is checked before use.
        if (messageAdapter != null) {
            messageAdapter.setNoMsgVisible(list.size() == 0);
            messageAdapter.notifyDataSetChanged();
        }
        if (list.size() > 0) {
            clearButton.setEnabled(true);
            clearButton.setTextColor(Theme.getColor("location_momentLocationCancle"));
        }
        swipeRefreshLayout.setRefreshing(false);
        unreadLoaded = true;
        if (getParentActivity() != null && NetworkUtils.INSTANCE.isConnected(getParentActivity())) {
            getMomentsController().startUnreadSync();
        }
        return null;
    }

    private Unit onUnreadListError(Throwable err) {
        FileLog.log("loadUnreadMessageList err "+err.getMessage());
        swipeRefreshLayout.setRefreshing(false);
        return null;
    }

    /**
     * In type 1 the cursor and the refresh flag are passed through to the paged callbacks. Any
     * other type ignores isRefresh and always replaces the list through onUnreadListLoaded.
     */
    private void loadMessages(final Boolean isRefresh) {
        if (type == 1) {
            getMomentsController().loadMessageList(lastMid,
                    (list, hasMore, lastMid) -> this.onMessageListLoaded(isRefresh, list, hasMore, lastMid),
                    error -> this.onMessageListError(isRefresh, error));
        }
        else {
            getMomentsController().loadUnreadMessageList((list) -> this.onUnreadListLoaded(list),
                    (error) -> this.onUnreadListError(error));
        }
    }
}
