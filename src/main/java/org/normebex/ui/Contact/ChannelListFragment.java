/*
 * Shows the current account's broadcast channels in a list split into three tabs (all, created,
 * joined), with search and swipe-to-leave. loadCachedChats reads a cached list on a background
 * thread. setChats then sorts and splits it into allChats, myChats and joinedChats on the UI
 * thread, and filterByTab hands the checked tab's list to the adapter. loadChatsFromServer fetches
 * fresh data, caches it and repeats that path. The adapter's inSearch flag, toggled by
 * onSearchClick and closeSearch, picks whether rows come from the tab list or from search results.
 * createView must run first, since initTabs builds the views and the adapter.
 */
package org.normebex.ui.Contact;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.AvatarMerger;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.Utilities;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.RadioColorHelper;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.ChannelIntroFragment;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.SearchUtils;
import org.normebex.ui.myviews.slidelayout.SlideLayout;
import org.normebex.ui.myviews.slidelayout.SlideDeleteView;
import org.normebex.ui.myviews.slidelayout.SlideHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ChannelListFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {


    /**
     * Checked button id selects which of the three chat lists is shown, and which empty-state and
     * footer text is used.
     */
    private RadioGroup tabGroup;
    private ChannelAdapter adapter;
    private SlideHelper slideHelper;
    private SearchView searchView;
    private TextView emptyView;
    private RelativeLayout tabLayout;
    private RelativeLayout contentLayout;
    private RecyclerListView listView;
    /**
     * Line under the tabs, shown only in dark theme when the non-search list has rows.
     */
    private View divider;
    /**
     * Non-null until the first load settles. While it exists, updateEmptyView keeps the empty
     * message hidden. It is dismissed and cleared once chats arrive.
     */
    private LoadingDialog loadingDialog;
    /**
     * Guards loadChatsFromServer so only one request runs at a time. It is cleared at the end of
     * the response callback.
     */
    private boolean loadingChats;
    /**
     * Rebuilt together by setChats on the UI thread, each sorted newest first. myChats and
     * joinedChats split allChats by the creator flag, so every channel is in allChats and in
     * exactly one of the other two.
     */
    private ArrayList<TLRPC.Chat> allChats = new ArrayList<>();
    private ArrayList<TLRPC.Chat> myChats = new ArrayList<>();
    private ArrayList<TLRPC.Chat> joinedChats = new ArrayList<>();


    @Override
    public boolean onBackPressed() {
        if (adapter.inSearch) {
            closeSearch();
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onFragmentCreate() {
        // Registers for channel-list changes, which didReceivedNotification answers with a fresh
        // server load. onFragmentDestroy removes the same observer.
        getNotificationCenter().addObserver(this, NotificationCenter.channelsUpdated);
        // Asks the messages controller to load its own chat list. This screen's channel list is
        // loaded separately, starting from initTabs.
        getMessagesController().loadChatList(2, true);
        return true;
    }
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.channelsUpdated);
    }

    @Override
    public View createView(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        actionBar.setTitle(LocaleController.getString("AutodownloadChannels", R.string.AutodownloadChannels));
        actionBar.setBackDrawable(Theme.backArrowDrawable);
        actionBar.showDivider();
        actionBar.getRightMenu().addItem(1, R.drawable.icon_menu_newchannel);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Id -1 is the back arrow: like onBackPressed, it leaves search first if search is
                // active. Id 1 is the new-channel item added above.
                if (id == -1) {
                    if (adapter.inSearch) {
                        closeSearch();
                    } else {
                        finishFragment();
                    }
                } else if (id == 1) {
                    presentFragment(new ChannelIntroFragment());
                }
            }
        });
        searchView = new SearchView(context);
        searchView.setHint(LocaleController.getString("SearchChannel", R.string.SearchChannel));
        searchView.setTextSize(13);
        searchView.setBackgroundColor(Color.parseColor(Theme.isDarkTheme() ? "#ff1c1c1e" : "#fff7f7f7"));
        // Search bar takes the top 58 dp. initTabs places the tab panel with a matching 58 dp top
        // margin so the two do not overlap.
        frameLayout.addView(searchView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(58)));
        // Created here so updateEmptyView hides the empty message until loadCachedChats decides
        // whether to show this dialog or drop it.
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setDismissible(false);
        // Builds the tabs, list and adapter and starts the cached load. It must run before the
        // search callbacks below, which use the adapter.
        initTabs(frameLayout, context);
        searchView.setCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onCancelClicked() {
                // Cancel with an empty field leaves search mode. With text in the field, it only
                // clears the text and keeps the user in search.
                if (TextUtils.isEmpty(searchView.getEditText().getText().toString())) {
                    closeSearch();
                } else {
                    searchView.getEditText().setText("");
                }
            }

            @Override
            public void onQueryChanged(String query) {
                adapter.setSearchQuery(query);
            }
        });
        searchView.setOnClickListener(this::onSearchClick);



        fragmentView = frameLayout;
        return frameLayout;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Resets and re-requests the messages controller's list with the same argument used in
        // onFragmentCreate, then refetches this screen's list. loadChatsFromServer ignores the
        // call while a request is still running.
        if (id == NotificationCenter.channelsUpdated) {
            getMessagesController().resetChatListState(2);
            getMessagesController().requestChatList(2);
            loadChatsFromServer();
        }
    }
    /**
     * Serves either the checked tab's chats plus one footer row, or search results with no footer,
     * depending on inSearch. chats holds a copy made by setData. searchResults and
     * highlightedNames are parallel lists filled together by applyResults, so index i of one
     * matches index i of the other.
     */
    private class ChannelAdapter extends RecyclerView.Adapter {
        private Timer searchTimer;
        private ArrayList<TLRPC.Chat> searchResults = new ArrayList<>();
        private ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        private ArrayList<CharSequence> highlightedNames = new ArrayList<>();
        private boolean refreshScheduled;
        boolean inSearch;
        private int currentAccount;


        public ChannelAdapter(int currentAccount) {
            this.currentAccount = currentAccount;

        }
        /**
         * Holders are recycled, so the menu is cleared before the single delete view is added;
         * without that, each bind would add another delete view. All rows share slideHelper, on
         * which applyResults and the tab listener call closeOpened.
         */
        private void bindDeleteSlide(SlideLayout slideLayout, TLRPC.Chat item) {

            slideLayout.setSlideEnabled(true);
            slideLayout.clearMenuViews();
            SlideDeleteView deleteView = new SlideDeleteView(slideLayout.getContext());
            deleteView.setContent(Theme.slideDeleteDrawable, LocaleController.getString("DeleteAndExit",R.string.DeleteAndExit));
            deleteView.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtilities.dp(68), ViewGroup.LayoutParams.MATCH_PARENT));
            deleteView.setBackgroundColor(Theme.getColor("key_global_slide_item_delete_bg"));
            slideLayout.addMenuView(deleteView);
            slideLayout.setSlideHelper(slideHelper);


        }
        /**
         * Index 0 is the delete view, the only menu view bindDeleteSlide adds. It opens the leave
         * dialog rather than removing the row directly.
         */
        private void onSlideDelete(TLRPC.Chat item,int pos) {
            if (pos ==0) {
                showLeaveDialog(item);
            }
        }
        /**
         * Runs on the search queue against a snapshot of allChats and posts its result through
         * setItems. Each title is tried against the query and, when it differs, the query's
         * transliteration. Break keeps each chat to one entry. For example, query "ne" gives "News
         * Today" a prefix highlight and "Anew" a contains highlight, while "Sport" is dropped.
         */
        private void filterChats(String query, ArrayList<TLRPC.Chat> data) {

            query = query.trim().toLowerCase();
            // Blank or whitespace-only query yields an empty result set rather than every chat.
            if (query.length() == 0) {
                setItems(new ArrayList<>(),new ArrayList<>());
                return;
            }
            String cyrQuery = LocaleController.getInstance().getTranslitString(query);
            // A transliteration equal to the query, or an empty one, adds nothing, so only one
            // query form is tried.
            if (query.equals(cyrQuery) || cyrQuery.length() == 0) {
                cyrQuery = null;
            }
            String[]queries = new String[1+(cyrQuery != null ? 1 : 0)];
            queries[0] = query;
            if (cyrQuery != null) {
                queries[1] = cyrQuery;
            }

            ArrayList<TLRPC.Chat> result = new ArrayList<>();
            ArrayList<CharSequence> highlightedResult = new ArrayList<>();
            for (int a = 0; a < data.size(); a++) {
                TLRPC.Chat chat = data.get(a);
                String name = chat.title.toLowerCase();
                String englishName = LocaleController.getInstance().getTranslitString(name);
                // A title whose transliteration is unchanged skips the second set of comparisons.
                if (name.equals(englishName)) {
                    englishName = null;
                }

                for (int i=0;i<queries.length;i++) {
                    boolean match = false;
                    String q = queries[i];
                    // Prefix and after-space matches are checked on both the lowered title and its
                    // transliteration, with a space passed as the separator.
                    if (name.startsWith(q) || SearchUtils.matchesAfterSeparator(" ",q,name)
                            || englishName != null && (englishName.startsWith(q) || SearchUtils.matchesAfterSeparator(" ",q,englishName))) {
                        match = true;
                    }
                    if (match) {
                        // Highlight is built from the original title, not the lowered copy, so the
                        // displayed letter case is kept.
                        highlightedResult.add(AndroidUtilities.generateSearchName(chat.title, null, q));
                        result.add(chat);
                        break;
                    }
                    // Substring fallback for the same query form. It is tested before the
                    // transliterated query is tried, so a substring hit on the typed query takes
                    // precedence over a prefix hit on its transliteration.
                    if (name.contains(q) || englishName != null && englishName.contains(q)) {
                        highlightedResult.add(AndroidUtilities.generateContainsSearchName(chat.title, englishName, q));
                        result.add(chat);
                        break;
                    }

                }
            }
            setItems(result, highlightedResult);
        }

        private void searchChats(String query) {
            // Copies allChats on the calling UI thread so the background filter never reads the
            // list while setChats rebuilds it. Search always covers all channels, whatever tab is
            // checked.
            ArrayList<TLRPC.Chat> chatCopy = new ArrayList<>();
            chatCopy.addAll(allChats);
            Utilities.searchQueue.postRunnable(() -> filterChats(query,chatCopy));
        }

        /**
         * Reached from getItemCount through updateCountOnUi. While loadingDialog exists, the
         * message stays hidden. Otherwise a zero count shows search or tab-specific text.
         * Non-search counts include the footer, so any loaded chat makes the count at least 2.
         */
        private void updateEmptyView(int count) {
            if (emptyView != null) {
                if (loadingDialog != null) {
                    emptyView.setVisibility(View.GONE);
                    return;
                }
                if (count == 0) {
                    if (inSearch) {
                        emptyView.setText(LocaleController.getString("NoChannelForSearchResult",R.string.NoChannelForSearchResult));
                    } else {
                        // Any other checked id leaves the previous text in place.
                        switch (tabGroup.getCheckedRadioButtonId()) {
                            case R.id.rb_all:
                                emptyView.setText(LocaleController.getString("NoChannels",R.string.NoChannels));
                                break;
                            case R.id.rb_my:
                                emptyView.setText(LocaleController.getString("NoChannelsICreated",R.string.NoChannelsICreated));
                                break;
                            case R.id.rb_joined:
                                emptyView.setText(LocaleController.getString("NoChannelsJoined",R.string.NoChannelsJoined));
                                break;
                        }
                    }

                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
        /**
         * Replaces both parallel lists in one step on the UI thread, so onBindViewHolder never
         * sees them with different sizes.
         */
        private void applyResults(ArrayList<TLRPC.Chat> users, ArrayList<CharSequence> names) {
            searchResults.clear();
            highlightedNames.clear();
            searchResults.addAll(users);
            highlightedNames.addAll(names);
            slideHelper.closeOpened();//关闭打开的侧滑
            notifyDataSetChanged();

        }
        /**
         * Notifies at once when the list is idle and not computing layout. Otherwise it retries
         * once per second until it is. refreshScheduled keeps repeated calls from queuing more
         * than one retry.
         */
        private void refreshThrottled() {
            if (listView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !listView.isComputingLayout()) {
                refreshScheduled = false;
                notifyDataSetChanged();
            } else {
                if (!refreshScheduled) {
                    refreshScheduled = true;
                    AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshScheduled = false;
                            refreshThrottled();
                        }
                    }, 1000);
                }
            }
        }

        /**
         * Timer callbacks run on the timer's own thread, so the search is started on the UI
         * thread, where allChats is copied.
         */
        private void runSearchOnUi(String query) {
            AndroidUtilities.runOnUIThread(() -> {
                searchChats(query);
            });
        }

        /**
         * getItemCount is called by RecyclerView during layout. Posting the empty-view update
         * defers it until after that pass.
         */
        private void updateCountOnUi(int count) {
            AndroidUtilities.runOnUIThread(() -> {
                updateEmptyView(count);
            });
        }
        /**
         * Restyles every recycled row from scratch: type icon, avatar, title, member count,
         * separator and theme colors. A channel whose photo carries users gets a merged 52 dp
         * bitmap. Otherwise the small photo loads over an AvatarDrawable placeholder.
         */
        private void bindChatItem(ChannelAdapter.ChannelHolder holder, TLRPC.Chat chat, int position) {

            holder.typeIcon.setElevation(getParentActivity().getResources().getDimension(R.dimen.groupIconElevation));
            holder.typeIcon.setTranslationZ(getParentActivity().getResources().getDimension(R.dimen.groupIconZ));
            holder.typeIcon.setBackground(getParentActivity().getResources().getDrawable(R.drawable.dialog_list_group_circle_bg));
            int padding = AndroidUtilities.dp(3);
            holder.typeIcon.setPadding(padding,padding,padding,padding);
            holder.typeIcon.setVisibility(View.GONE);
            if (chat != null) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageDrawable(Theme.channelTypeDrawable);

            }
            AvatarDrawable avatarDrawable = new AvatarDrawable();
            avatarDrawable.setAvatarType(0);
            TLRPC.FileLocation photo = null;

            TLRPC.User user = null;
            holder.avatar.setRoundRadius(AndroidUtilities.dp(25));
            if (user != null) {

                avatarDrawable.setInfo(user);
                if (UserObject.isUserSelf(user)) {
                    avatarDrawable.setAvatarType(1);
                } else {
                    if (user.photo != null) {
                        photo = user.photo.photo_small;
                    }
                }
            } else {
                if (chat.photo != null) {
                    photo = chat.photo.photo_small;
                }
                avatarDrawable.setInfo(chat);


            }

            if (chat.photo != null && chat.photo.users != null) {
                holder.avatar.setImageBitmap(AvatarMerger.loadMergedAvatar(chat.photo.users,AndroidUtilities.dp(52),AndroidUtilities.dp(52)));
            } else {
                holder.avatar.setImage(photo, "50_50", avatarDrawable);
            }
            holder.titleView.setText(chat.title);
            holder.memberCountView.setText(chat.participants_count + LocaleController.getString("ChannelMemberCount", R.string.ChannelMemberCount));
            holder.memberCountView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);

            // Separator is hidden under the last chat row. That is the last search result, or in
            // tab mode the row just above the footer.
            if (inSearch) {
                if (searchResults.size() > 0 && searchResults.size() - 1 == position) {
                    holder.lineView.setVisibility(View.INVISIBLE);
                } else {
                    holder.lineView.setVisibility(View.VISIBLE);
                }
            } else {
                if (chats.size() > 0 && chats.size() -1 == position ) {
                    holder.lineView.setVisibility(View.INVISIBLE);
                } else {
                    holder.lineView.setVisibility(View.VISIBLE);
                }
            }

            if (Theme.isDarkTheme()) {
                holder.itemView.setBackgroundColor(getParentActivity().getResources().getColor(R.color.color1c1c1e));
                holder.lineView.setBackgroundColor(getParentActivity().getResources().getColor(R.color.color414141));
                holder.titleView.setTextColor(getParentActivity().getResources().getColor(R.color.colorffffff));
                holder.memberCountView.setTextColor(getParentActivity().getResources().getColor(R.color.color979799));
            } else {
                holder.itemView.setBackgroundColor(getParentActivity().getResources().getColor(R.color.itemColor));
                holder.lineView.setBackgroundColor(getParentActivity().getResources().getColor(R.color.colorededed));
                holder.titleView.setTextColor(getParentActivity().getResources().getColor(R.color.color323232));
                holder.memberCountView.setTextColor(getParentActivity().getResources().getColor(R.color.color979799));
            }

        }
        /**
         * Returns null for out-of-range positions and for the footer, which is the last position
         * outside search. For example, with 3 chats, positions 0 to 2 return chats and 3 returns
         * null. openChat ignores null, so footer taps do nothing.
         */
        public TLRPC.Chat getChatAt(int pos) {
            if (pos >= 0 && pos < getItemCount()) {
                if (inSearch) {
                    return searchResults.get(pos);
                } else {
                    if (pos < getItemCount()-1) {
                        return chats.get(pos);
                    } else {
                        return null;//点击hint，跳过
                    }
                }
            }
            return null;
        }
        /**
         * Debounces typing: each call cancels the pending timer, so the search runs 200 ms after
         * the last change. The task cancels its own timer on its first run, so the 300 ms repeat
         * never fires. An empty query clears results at once without searching.
         */
        public void setSearchQuery(final String query) {
            try {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            } catch (Exception e) {
                FileLog.error(e);
            }
            if (TextUtils.isEmpty(query)) {
                searchResults.clear();
                highlightedNames.clear();
                notifyDataSetChanged();
            } else {
                final Timer timer = new Timer();
                searchTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            timer.cancel();
                            // Clears the field only if no newer timer has replaced it, so a later
                            // query's timer is not lost.
                            if (searchTimer == timer) {
                                searchTimer = null;
                            }
                        } catch (Exception e) {
                            FileLog.error(e);
                        }
                        runSearchOnUi(query);
                    }
                }, 200, 300);
            }
        }
        /**
         * Copies the list, so later changes to a tab list reach the adapter only through another
         * setData. A null argument keeps the current rows but still updates the divider and
         * refreshes the list.
         */
        public void setData(ArrayList<TLRPC.Chat> chats) {
            if (chats != null) {
                this.chats.clear();
                this.chats.addAll(chats);
            }
            // Divider shows only in dark theme, outside search, with at least one chat.
            if (Theme.isDarkTheme() && !inSearch && this.chats.size() > 0) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
            refreshThrottled();
        }
        @Override
        public int getItemCount() {
            // Non-search mode adds one footer row when there is at least one chat. For example, 3
            // chats give 4 rows and 0 chats give 0, so an empty tab shows no footer.
            int count;
            if (inSearch) {
                count = searchResults.size();
            } else {
                count = chats.size();
                if (count > 0) {
                    count += 1;
                }
            }
            updateCountOnUi(count);
            return count;
        }

        @Override
        public int getItemViewType(int pos) {
            // Type 1 is the footer, the last row outside search. Every search row is type 0.
            if (inSearch) {
                return 0;
            } else {
                if (pos == getItemCount() - 1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        /**
         * Called from the search queue as well as the UI thread, so the swap is always posted to
         * the UI thread.
         */
        public void setItems(ArrayList<TLRPC.Chat> users, ArrayList<CharSequence> names) {
            AndroidUtilities.runOnUIThread(() -> {
                applyResults(users, names);
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            TLRPC.Chat user = null;
            CharSequence name = null;
            int type = getItemViewType(pos);
            if (type == 0) {
                if (inSearch) {
                    user = searchResults.get(pos);
                    name = highlightedNames.get(pos);
                } else {
                    user = chats.get(pos);
                }
                bindChatItem((ChannelHolder) holder, user, pos);
                if (name != null) ((ChannelHolder) holder).titleView.setText(name);
                SlideLayout slideLayout = (SlideLayout) holder.itemView;
                bindDeleteSlide(slideLayout,user);

                final TLRPC.Chat user1 = user;
                slideLayout.setOnDeleteListener(pos1 -> {
                    onSlideDelete(user1,pos1);
                });


            } else if (type == 1) {
                TextView textView = (TextView) holder.itemView;
                // The default branch covers the all tab. The all and created tabs share one
                // format, given an empty label or the created label; the joined tab uses a second
                // format.
                switch (tabGroup.getCheckedRadioButtonId()) {
                    default:
                        textView.setText(String.format(LocaleController.getString("SaveChannelCount",R.string.SaveChannelCount),chats.size(),""));
                        break;
                    case R.id.rb_my:
                        String created = String.format(LocaleController.getString("Created",R.string.Created));
                        textView.setText(String.format(LocaleController.getString("SaveChannelCount",R.string.SaveChannelCount),chats.size(),created));
                        break;
                    case R.id.rb_joined:
                        String joined = String.format(LocaleController.getString("Joined",R.string.Joined));
                        textView.setText(String.format(LocaleController.getString("SaveChannelCount1",R.string.SaveChannelCount1),chats.size(),joined));
                        break;


                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            if (viewType == 0) {
                SlideLayout slideLayout = new SlideLayout(parent.getContext());
                slideLayout.setContentView(View.inflate(parent.getContext(), R.layout.item_group_channel,null));
                slideLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ChannelAdapter.ChannelHolder(slideLayout);
            } else if (viewType == 1) {
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setPadding(0, AndroidUtilities.dp(13), 0, AndroidUtilities.dp(13));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setTextColor(Theme.getColor(Theme.listFooterTextColorKey));
                return new RecyclerView.ViewHolder(textView) {
                };
            } else {
                v = new View(parent.getContext());
            }


            return new RecyclerView.ViewHolder(v) {

            };
        }

        /**
         * Finds its views inside the SlideLayout, which holds the inflated row layout as its
         * content.
         */
        class ChannelHolder extends RecyclerView.ViewHolder {
            public BackupImageView avatar;
            public ImageView typeIcon;
            public TextView titleView;
            public TextView memberCountView;
            public View lineView;


            public ChannelHolder(View itemView) {
                super(itemView);
                this.avatar = itemView.findViewById(R.id.iv_head_photo);
                this.typeIcon = itemView.findViewById(R.id.iv_type);
                this.titleView = itemView.findViewById(R.id.tv_name);
                this.memberCountView = itemView.findViewById(R.id.tv_member_number);
                this.lineView = itemView.findViewById(R.id.line);

            }
        }
    }

    /**
     * Does all list work on the UI thread, so the adapter and the search snapshot never see
     * half-built lists. It sorts the incoming list in place, newest first: compare(date 100, date
     * 200) returns 100, which places the newer chat first. Null input changes nothing. Null
     * entries and non-broadcast chats are skipped. Chats the messages controller does not know are
     * added to it.
     */
    private void setChats(ArrayList<TLRPC.Chat> chats) {
        if (chats != null) {
            AndroidUtilities.runOnUIThread(() -> {
                allChats.clear();
                myChats.clear();
                joinedChats.clear();
                Collections.sort(chats, new Comparator<TLRPC.Chat>() {
                    @Override
                    public int compare(TLRPC.Chat o1, TLRPC.Chat o2) {
                        return o2.date - o1.date;
                    }
                });
                for (TLRPC.Chat chat : chats) {
                    if (chat == null) {
                        continue;
                    }
                    if (chat.broadcast) { //Channel
                        allChats.add(chat);
                        if (chat.creator) {
                            myChats.add(chat);
                        } else {
                            joinedChats.add(chat);
                        }

                        if (getMessagesController().getChat(chat.id) == null) {
                            getMessagesController().putChat(chat, false);
                        }
                    }
                }
            });
        }
    }
    /**
     * Inflates the panel holding the radio tabs, list and empty text, then wires the adapter and
     * listeners and starts the cached load. The tab listener closes any open swipe row and swaps
     * the adapter's data to the chosen list.
     */
    private void initTabs(FrameLayout frameLayout, Context context) {

        View tabView = View.inflate(context, R.layout.view_tap_layout,null);
        tabLayout = tabView.findViewById(R.id.rl_tap);
        contentLayout = tabView.findViewById(R.id.rl_content);
        tabGroup = tabView.findViewById(R.id.rg_tap);
        RadioButton allBtn = tabView.findViewById(R.id.rb_all);
        RadioButton myBtn = tabView.findViewById(R.id.rb_my);
        RadioButton joinedBtn = tabView.findViewById(R.id.rb_joined);
        RadioButton joinedBtn1 = tabView.findViewById(R.id.rb_myManage);
        divider = tabView.findViewById(R.id.black_line);
        listView = tabView.findViewById(R.id.rv_list_data);
        emptyView = tabView.findViewById(R.id.tv_show_none);
        tabView.setBackgroundColor(Theme.isDarkTheme() ? Color.parseColor("#ff1c1c1e") : Color.parseColor("#fff7f7f7"));

        contentLayout.setBackgroundColor(Color.parseColor(Theme.isDarkTheme() ? "#ff000000" : "#fff7f7f7"));
        listView.setLayoutManager(new SafeLinearLayoutManager(context));
        adapter = new ChannelAdapter(currentAccount);
        slideHelper = new SlideHelper();
        // When the manage tab is hidden, the joined tab is the last one and takes the end-cap
        // background.
        if (joinedBtn1.getVisibility() == View.GONE) {
            joinedBtn.setBackground(Theme.tabEndBackgroundDrawable);
        }
        allBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        myBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        joinedBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        allBtn.setText(LocaleController.getString("allChannel",R.string.allChannel));
        myBtn.setText(LocaleController.getString("myChannel",R.string.myChannel));
        joinedBtn.setText(LocaleController.getString("joinedChannel",R.string.joinedChannel));
        // Height -2 is wrap content. The 58 top margin places the panel under the search bar.
        frameLayout.addView(tabView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,-2.0F,Gravity.TOP,0,58,0,0));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AndroidUtilities.dp(8));
        gradientDrawable.setColor(Theme.getColor("key_E3E4E5_393A3D"));
        tabGroup.setBackground(gradientDrawable);
        RadioColorHelper.applyColors(tabGroup, Theme.getColor("key_ffffff_6F7074"), 0, Theme.getColor("key_010101_ffffff"), Theme.getColor(Theme.radioTabCheckedColorKey));
        listView.setAdapter(adapter);
        loadCachedChats();
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll-state change hides the keyboard so it does not cover the list.
                searchView.hideKeyboard();

            }
        });
        listView.setOnItemClickListener((view, position) -> {
            onItemClick(view,position);
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                slideHelper.closeOpened();//关闭打开的侧滑
                filterByTab(checkedId);

            }
        });

    }
    /**
     * Enters search only once: hides tabs, divider and empty text, sets inSearch, and clears
     * results. The list shows nothing until the first query runs.
     */
    private void onSearchClick(View v) {
        if (!searchView.isSearchMode()) {
            emptyView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            adapter.inSearch = true;
            searchView.showSearch();
            adapter.setItems(new ArrayList<>(),new ArrayList<>());
        }
    }
    private void onItemClick(View view, int position) {
        // Footer and out-of-range positions give null, on which openChat returns.
        TLRPC.Chat chat = (TLRPC.Chat) adapter.getChatAt(position);
        openChat(chat);


    }
    /**
     * Non-creators leave the channel, and the row is removed from the adapter's copy only;
     * allChats and the tab lists keep it until the next load. On tablets a closeChats notification
     * with the negated chat id is posted. Creators get open chats closed and a needDeleteDialog
     * notification carrying the negated chat id as dialog id.
     */
    private void onLeaveConfirmed(TLRPC.Chat chat, TLRPC.ChatFull info, DialogInterface di, int which) {
        if (!chat.creator) {
            getMessagesController().deleteUserFromChat(chat.id,getUserConfig().getCurrentUser(),null);
            if (AndroidUtilities.isTablet()) {
                getNotificationCenter().postNotificationName(NotificationCenter.closeChats, (long) -chat.id);
            }
            adapter.chats.remove(chat);
            adapter.notifyDataSetChanged();
        } else {
            getNotificationCenter().removeObserver(this,NotificationCenter.closeChats);
            if (AndroidUtilities.isTablet()) {
                getNotificationCenter().postNotificationName(NotificationCenter.closeChats, -(long) chat.id);
            } else {
                getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
            }
            getNotificationCenter().postNotificationName(NotificationCenter.needDeleteDialog, (long) -chat.id, Boolean.FALSE, info, Boolean.TRUE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any id other than the three tab buttons leaves the adapter's data unchanged.
     */
    private void filterByTab(int id) {

        switch (id) {
            case R.id.rb_all:
                adapter.setData(allChats);
                break;
            case R.id.rb_my:
                adapter.setData(myChats);
                break;
            case R.id.rb_joined:
                adapter.setData(joinedChats);
                break;
        }
    }

    private void openChat(TLRPC.Chat chat) {
        // Null chat, as returned for the footer, is ignored. If checkCanOpenChat refuses, nothing
        // is opened.
        if (chat == null) {
            return ;
        }
        Bundle args = new Bundle();
        args.putInt("chat_id", chat.id);
        if (getMessagesController().checkCanOpenChat(args, this)) {
            presentFragment(new ChatActivity(args));
        }
    }
    /**
     * The message depends on megagroup and creator, giving four cases; a non-creator of a
     * broadcast channel, for example, sees the channel leave text. Creators get a disband button
     * instead of OK. info is an empty full-chat object passed through to onLeaveConfirmed.
     */
    private void showLeaveDialog(final TLRPC.Chat chat) {
        TLRPC.ChatFull info = new TLRPC.ChatFullEmpty();
        if (chat == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        if (chat.megagroup) {
            if (!chat.creator) {
                builder.setMessage(LocaleController.getString("MegaLeaveAlert", R.string.MegaLeaveAlert));
            } else {
                builder.setMessage(LocaleController.getString("MegaDeleteAlert", R.string.MegaDeleteAlert));
            }
        } else {
            if (!chat.creator) {
                builder.setMessage(LocaleController.getString("ChannelLeaveAlert", R.string.ChannelLeaveAlert));
            } else {
                builder.setMessage(LocaleController.getString("ChannelDeleteAlert", R.string.ChannelDeleteAlert));
            }
        }

        builder.setPositiveButton(chat.creator ? LocaleController.getString("DisbandGroup",R.string.DisbandGroup) : LocaleController.getString("OK",R.string.OK), (dialogInterface, which) -> onLeaveConfirmed(chat,info,dialogInterface,which));
        builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
        builder.setNegativeButton(LocaleController.getString("Cancel",R.string.Cancel),null);
        showDialog(builder.create());

    }
    private void closeSearch() {
        searchView.showLabel();
        adapter.inSearch = false;
        tabLayout.setVisibility(View.VISIBLE);
        // inSearch is cleared first so getItemCount counts the footer. A count above 1 means at
        // least one chat besides the footer.
        if (Theme.isDarkTheme() && !adapter.inSearch && adapter.getItemCount() > 1) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.GONE);
        searchView.getEditText().setText("");
        // Empties search results. Tab rows return because inSearch is now false.
        adapter.setItems(new ArrayList<>(),new ArrayList<>());
    }
    /**
     * Reads the cached list off the UI thread. setChats queues its rebuild to the UI thread before
     * this method queues its own runnable, so filterByTab runs on already filled lists. With
     * cached data, the loading dialog is dropped; with none, it is shown until the server answers.
     * Either way, a server load follows.
     */
    private void loadCachedChats() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TLRPC.Chat> chats = ContactPrefs.getInstance(currentAccount).getList("GroupAndChannel");
                setChats(chats);
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (chats != null && chats.size() > 0) {
                            if (loadingDialog != null) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                loadingDialog = null;
                            }
                            filterByTab(tabGroup.getCheckedRadioButtonId());
                        } else {
                            if (loadingDialog == null) {
                                loadingDialog = new LoadingDialog(getParentActivity());
                                loadingDialog.setDismissible(false);
                            }
                            showDialog(loadingDialog);
                            loadingDialog.setCanceledOnTouchOutside(false);
                        }
                        loadChatsFromServer();
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the channels request. On a chat-list response, it caches the result under the same key
     * loadCachedChats reads and rebuilds the lists. Any other response or an error still dismisses
     * the loading dialog and re-applies the current tab, so the screen stops waiting.
     */
    private void loadChatsFromServer() {
        if (loadingChats) {
            return;
        }
        loadingChats = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                TLRPC2.ChannelsRequest channelsRequest = new TLRPC2.ChannelsRequest();
                channelsRequest.type = 0;
                getConnectionsManager().sendRequest(channelsRequest, new RequestDelegate() {
                    @Override
                    public void run(TLObject response, TLRPC.RpcError error) {
                        if (response != null && response instanceof TLRPC.ChatsResponse) {
                            ArrayList<TLRPC.Chat> chats = ((TLRPC.ChatsResponse) response).chats;
                            ContactPrefs.getInstance(currentAccount).putList("GroupAndChannel", chats);
                            setChats(chats);
                        }
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                filterByTab(tabGroup.getCheckedRadioButtonId());
                            }
                        });
                        // Cleared only after the callback has queued its UI work, so calls
                        // arriving in the meantime are ignored.
                        loadingChats = false;
                    }
                });
            }
        }).start();
    }
}
