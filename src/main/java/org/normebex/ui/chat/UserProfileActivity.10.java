package org.normebex.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarDimens;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.ProfileCell;
import org.normebex.ui.Cells.LoadingCell;
import org.normebex.ui.Cells.StoryGridCell;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.ChatActivity;

/**
 * A profile screen that pairs a paged list of the user's chats with shared media tabs, all inside
 * one pager.
 */
public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private ChatsView chatsView;
    private HeaderLayout headerView;
    private Context context;
    private ProfileDividerView dividerView;
    private int userId;
    private long dialogId;
    private int revealX;
    private boolean searching;
    private boolean searchWas;
    int animationMode;
    private TLRPC.ChatFull chatInfo;
    private TLRPC.UserFull userInfo;
    private TLRPC.User user;
    private float collapseProgress;
    private long lastUpdateTime;
    private float startY;
    private StoryGridCell avatarCell;
    boolean isLandscape;
    AvatarView avatarView;
    private int revealY;
    private boolean animateTransition = true;
    private ArrayList<ViewGroup> pages = new ArrayList<>();
    private int lastTabCount;

    class ProfileAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;
        private boolean hasDivider = false;

        class DetailsCell extends FrameLayout {
            TextView titleView;

            public DetailsCell(Context context) {
                super(context);
                titleView = new TextView(ProfileAdapter.this.context);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

                addView(titleView, org.normebex.ui.components.LayoutHelper.createFrame(-2, -2, Gravity.CENTER_VERTICAL));
                View line = new View(context);
                line.setBackgroundColor(Theme.getColor("key_global_divider"));
                addView(line, org.normebex.ui.components.LayoutHelper.createFrameAligned(-1, 1, Gravity.BOTTOM));

            }

            public void setContent(Drawable leftDrawable, String content) {
                // Empty or null content keeps whatever text the title already shows.
                if (!TextUtils.isEmpty(content)) {
                    titleView.setText(content);
                }
                if (leftDrawable != null) {
                    titleView.setCompoundDrawablePadding(AndroidUtilities.dp(10));
                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // set to its intrinsic size first.
                    leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                    titleView.setCompoundDrawables(leftDrawable, null, null, null);

                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);

                if (titleView != null) {
                    final int l;

                    // the left inset of the title depends on the interface language
                    if (!LocaleController.getCurrentLanguageName().equals("English"))
                        l = ActionBarDimens.compute(90.0f, getMeasuredWidth(), 2);
                    else
                        l = ActionBarDimens.compute(132.0f, getMeasuredWidth(), 2);

                    final int t;

                    // The title is centred vertically. For example, a height of 44 and a title of
                    // 14 gives a top of 15.
                    t = (getMeasuredHeight() - titleView.getMeasuredHeight()) / 2;

                    titleView.layout(l, t, l + right - left, (getMeasuredHeight() + titleView.getMeasuredHeight()) / 2);
                }
            }
        }
    }

    /**
     * The chats list page. It loads chats in pages keyed by the last chat id and grows as the user
     * scrolls.
     */
    private class ChatsView extends FrameLayout {
        private ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        private RecyclerView chatsList;
        private ChatsAdapter adapter;
        private LinearLayoutManager layoutManager;
        private boolean isLoading;
        private boolean isEndReached;

        public ChatsView(@NonNull Context context) {
            super(context);
            setBackgroundColor(Theme.getColor("key_profile_container_bg"));
            chatsList = new RecyclerView(context);
            layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            chatsList.setLayoutManager(layoutManager);
            adapter = new ChatsAdapter();
            chatsList.setAdapter(adapter);
            chatsList.setOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // The count is the inclusive span between the first and last visible
                    // positions. For example, first 10 and last 19 gives 10, and NO_POSITION
                    // (nothing laid out) gives 0.
                    int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0
                            : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                    if (visibleItemCount > 0) {
                        int totalItemCount = adapter.getItemCount();
                        // This prefetches when the visible window comes within 5 rows of the end.
                        // With 50 chats and more pending, the count is 52, so it fires once first
                        // plus visible reaches 47. An empty list never pages from here; only the
                        // constructor's load fills it.
                        if (!isEndReached && !isLoading && !chats.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                            // Calculate the offset for the next page
                            int nextOffset = chats.get(chats.size() - 1).id;
                            loadChats(nextOffset, 100);
                        }
                    }
                }
            });
            addView(chatsList, org.normebex.ui.components.LayoutHelper.createFrame(-1, -1));
            // The first page asks for 50 chats, and scroll-driven pages ask for 100.
            loadChats(0, 50);
        }

        private void loadChats(int offsetId, int limit) {
            // This prevents overlapping requests; isLoading is set before the request is built.
            if (isLoading)
                return;
            isLoading = true;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            TLRPC.ChatHistoryRequest req = new TLRPC.ChatHistoryRequest();
            req.user_id = getMessagesController().getInputUser(user.id);
            if (req.user_id instanceof TLRPC.NullUserResult)
                return;
            req.limit = limit;
            req.max_id = offsetId;
            int reqId = getConnectionsManager().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    // The delegate may run off the UI thread, so the list and adapter are only
                    // touched inside this posted runnable.
                    org.normebex.messenger.AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.ChatsResponse res = (TLRPC.ChatsResponse) response;
                                getMessagesController().putChats(res.chats, false);
                                // Paging stops when a page is empty or its size differs from the
                                // requested limit. For example, limit 100 with 37 returned ends
                                // paging.
                                isEndReached = res.chats.isEmpty() || res.chats.size() != limit;
                                chats.addAll(res.chats);
                            } else {
                                // After an error no further page is requested from scrolling.
                                isEndReached = true;
                            }
                            if (chats.size() > 0) {
                                // addPages returns early once the chats page is present, so later
                                // pages do not rebuild the tabs.
                                if (headerView != null)
                                    headerView.addPages();
                                isLoading = false;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });
            getConnectionsManager().cancelRequest(reqId, classGuid);
        }

        public void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Adapter rows are the chats, an optional loading row, and a closing shadow row.
         */
        private class ChatsAdapter extends RecyclerView.Adapter {

            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view;
                switch (viewType) {
                    case 0:
                        view = new ChatHeaderView(context);
                        view.setLayoutParams(new RecyclerView.LayoutParams(-1, AndroidUtilities.dp(44)));
                        break;
                    case 1: {
                        view = new LoadingCell(context, null);
                        view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                        break;
                    }
                    default: {
                        view = new ProfileCell(context);
                        view.setBackgroundDrawable(Theme.getDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                        break;
                    }
                }
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Only chat rows carry data; loading and shadow rows need no binding.
                if (holder.getItemViewType() != 0)
                    return;
                ChatHeaderView chatHeaderView = (ChatHeaderView) holder.itemView;
                final TLRPC.Chat chat = chats.get(position);
                chatHeaderView.setChat(chat);
                chatHeaderView.setOnClickListener(v -> {
                    Bundle args = new Bundle();
                    args.putInt("chat_id", chat.id);
                    if (!getMessagesController().canOpenChat(args, UserProfileActivity.this)) {
                        return;
                    }
                    // The observer is registered before the notification is posted, so this
                    // fragment receives it.
                    getNotificationCenter().addObserver(UserProfileActivity.this, NotificationCenter.openedChatChanged);
                    getNotificationCenter().postNotificationName(NotificationCenter.openedChatChanged);
                    presentFragment(new ChatActivity(args), true);
                });
            }

            @Override
            public int getItemViewType(int position) {
                // Rows are the chats (0), then one loading row (1) right after them while more may
                // follow, then the shadow row (2). Once the end is reached, position chats.size()
                // is the shadow row.
                if (position < chats.size())
                    return 0;
                else if (!isEndReached && position == chats.size())
                    return 1; // loading view
                return 2;
            }

            @Override
            public int getItemCount() {
                // An empty list has no rows at all, not even loading or shadow. For example, 50
                // chats with more pending gives 52 rows, and 50 chats at the end gives 51.
                int count = chats.size();
                if (!chats.isEmpty()) {
                    count++; // closing shadow row below the chats
                    if (!isEndReached)
                        count++; // loading row while more chats may follow
                }
                return count;
            }
        }
    }

    /**
     * The tab strip and pager that hold the chats page and the shared media pages. Tab positions
     * and pages indices share one mapping.
     */
    class HeaderLayout extends LinearLayout {
        private ViewPager viewPager;
        private TabLayout tabLayout;
        private final String[] tabTitles = {
                LocaleController.getString("", R.string.Group),
                LocaleController.getString("Story", R.string.Story),
                LocaleController.getString("MediaVideo", R.string.MediaVideo),
                LocaleController.getString("MediaPhoto", R.string.MediaPhoto),
                LocaleController.getString("MediaDocument", R.string.MediaDocument),
                LocaleController.getString("MediaMusic", R.string.MediaMusic),
                LocaleController.getString("MediaAudio", R.string.MediaAudio),
                LocaleController.getString("MediaLink", R.string.MediaLink)
        };
        private TabsPagerAdapter pagerAdapter;

        public HeaderLayout(@NonNull Context context) {
            super(context);
            View headerLayout = LayoutInflater.from(context).inflate(R.layout.layout_groupinfo_bottom, this, false);
            viewPager = headerLayout.findViewById(R.id.group_viewpager);
            tabLayout = headerLayout.findViewById(R.id.group_tablayout);
            headerLayout.findViewById(R.id.divider).setBackgroundColor(Theme.getColor("key_profile_divider"));
            setBackgroundColor(Theme.getColor("key_profile_container_bg"));

            addView(headerLayout, org.normebex.ui.components.LayoutHelper.createLinear(-1, -1));
        }

        // puts the chats page first once there are chats to show
        private void addPages() {
            if (pages.contains(chatsView))
                return;
            // The chats page goes in at index 0 and shifts every media page right by one. The
            // adapter is set again so the pager recreates its items in the new order.
            pages.add(0, chatsView);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.removeAllTabs();
            for (int tabIndex : new int[]{0, 2, 3, 4, 5, 6}) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabTitles[tabIndex]);
                tabLayout.addTab(tab);
            }
        }

        private View createTabView(String tabText) {
            TextView textView = new TextView(getContext());
            textView.setText(tabText);
            textView.setGravity(Gravity.CENTER); // Center align text
            textView.setTextColor(Theme.getColor("key_group_tab_textNormal")); // Set initial color
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(26));

            textView.setBackgroundColor(Color.RED);
            return textView;
        }

        private void addMediaTabs() {
            tabLayout.removeAllTabs();
            for (int i = 0; i < 5; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabTitles[i + 2]);
                tabLayout.addTab(tab);
            }
        }

        public RecyclerView getCurrentRecyclerView() {
            int index = viewPager.getCurrentItem();
            // The pager position indexes straight into pages, so pages must stay in pager order.
            ViewGroup tab = pages.get(index);
            if (tab instanceof SharedMediaLayout)
                return ((SharedMediaLayout) tab).getChatRecycler();
            else if (tab instanceof StoryGridCell) {
                // For a StoryGridCell page, the list returned is avatarCell's, not one taken from
                // the page itself.
                return avatarCell.recyclerView;
            } else {
                return chatsView.chatsList;
            }
        }

        public void setupTabs(Context context) {
            GradientDrawable drawable = new GradientDrawable();
            float cornerRadius = AndroidUtilities.dp(3);
            float[] cornerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, 0, 0, 0, 0};
            drawable.setCornerRadii(cornerRadii);

            tabLayout.setSelectedTabIndicatorColor(Theme.getColor("key_group_tab_textSelected"));
            tabLayout.setSelectedTabIndicator(drawable); // Custom selector drawable
            tabLayout.setSelectedTabIndicatorHeight(AndroidUtilities.dp(3));
            tabLayout.setTabTextColors(Theme.getColor(Theme.KEY_TAB_TEXT_NORMAL), Theme.getColor("mainColor")); // Initial text color

            Bundle args = new Bundle();
            // When dialogId is 0, the user id serves as the dialog id for the media pages.
            args.putLong("dialog_id", dialogId != 0 ? dialogId : userId);
            args.putInt("classGuid", classGuid);
            args.putBoolean("showSearch", false);

            // The page list is rebuilt from scratch. chatsView is created here but only joins
            // pages through addPages once chats arrive.
            pages.clear();
            chatsView = new ChatsView(context);
            SharedMediaLayout sharedMediaLayout = new SharedMediaLayout(context, args, SharedMediaType.MEDIA, UserProfileActivity.this);
            SharedMediaLayout voicePage = new SharedMediaLayout(context, args, SharedMediaType.VOICE, UserProfileActivity.this);
            SharedMediaLayout documentPage = new SharedMediaLayout(context, args, SharedMediaType.DOCUMENTS, UserProfileActivity.this);
            SharedMediaLayout musicPage = new SharedMediaLayout(context, args, SharedMediaType.MUSIC, UserProfileActivity.this);
            SharedMediaLayout gifsPage = new SharedMediaLayout(context, args, SharedMediaType.GIFS, UserProfileActivity.this);
            SharedMediaLayout linksPage = new SharedMediaLayout(context, args, SharedMediaType.LINKS, UserProfileActivity.this);


            pages.add(sharedMediaLayout);
            pages.add(voicePage);
            pages.add(documentPage);
            pages.add(musicPage);
            pages.add(gifsPage);
            pages.add(linksPage);

            for (int i=0;i<pages.size();i++) {
                if (pages.get(i) instanceof SharedMediaLayout) {
                    ((SharedMediaLayout) pages.get(i)).updateAdapter();
                }
            }

            pagerAdapter = new TabsPagerAdapter(); // Custom adapter to handle each tab
            viewPager.setAdapter(pagerAdapter);
            // setupWithViewPager creates tabs from the adapter; addMediaTabs then replaces them
            // with titled media tabs.
            tabLayout.setupWithViewPager(viewPager);

            addMediaTabs();
            tabLayout.setTabIndicatorFullWidth(false); // Set tab indicators to not match the width of tab text
            updateTabLayout();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setPageIndex(tab.getPosition());

                    ViewGroup currentTabView = getCurrentTabView();
                    boolean isMediaContentType = false;
                    // The selected position is kept so updateTabLayout can reselect it after the
                    // tab mode changes.
                    lastTabCount = tab.getPosition();
                    tabLayout.getTabAt(lastTabCount).select();
                    // Header actions are refreshed only while the header sits at the very top of
                    // its parent.
                    if (headerView != null && headerView.getTop() == 0) {
                        if (currentTabView instanceof SharedMediaLayout) {
                            isMediaContentType = ((SharedMediaLayout) currentTabView).isMediaContentType();
                        }
                        onTabShown();
                        restoreHeader();
                        updateActionButtons(isMediaContentType);
                    }
                    if (currentTabView instanceof SharedMediaLayout) {
                        ((SharedMediaLayout) currentTabView).updateAdapter();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // The unselected tab's position indexes pages directly, the same mapping the
                    // pager uses.
                    ViewGroup currentTabView = pages.get(tab.getPosition());
                    if (currentTabView instanceof SharedMediaLayout) {
                        ((SharedMediaLayout) currentTabView).clearSelection();
                        ((SharedMediaLayout) currentTabView).closeSearch();
                        setSelectionMode(false);
                    }
                    if (tab.getCustomView() instanceof TextView) {
                        ((TextView) tab.getCustomView()).setTextColor(Theme.getColor("key_group_tab_textNormal"));
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            if (tabLayout.getTabAt(0) != null) {
                if (tabLayout.getTabAt(0).getCustomView() instanceof TextView) {
                    ((TextView) tabLayout.getTabAt(0).getCustomView()).setTextColor(Theme.getColor("key_group_tab_textSelected"));
                }
            }
        }

        public void updateTabLayout() {
            if (tabLayout != null) {
                // Gravity 0 is fill. Tabs are fixed in landscape and scroll in portrait, where
                // they may not fit.
                tabLayout.setTabGravity(0);
                tabLayout.setTabMode(isLandscape ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);

                tabLayout.getTabAt(UserProfileActivity.this.lastTabCount).select();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // In landscape the height is the display height minus the action bar. In portrait it
            // is the real screen height minus the action bar, the status bar when enabled, and the
            // navigation bar when present. For example, 2400 − (147 + 63) − 126 = 2064 px.
            // Children are measured to exactly that height.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h;
            if (isLandscape) {
                h = AndroidUtilities.displaySize.heightPixels - actionBar.getTotalHeight();
            } else {
                h = ActionBarView.getActionBarHeight() + (actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0);
                int navBarHeight = AndroidUtilities.hasNavigationBar(currentAccount()) ? AndroidUtilities.getNavigationBarHeight(context) : 0;
                h = AndroidUtilities.getRealScreenSize(currentAccount()).heightPixels - h - navBarHeight;
            }
            setMeasuredDimension(w, h);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child == null || child.getVisibility() == GONE) {
                    continue;
                }
                measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY), 0);
            }
        }

        /**
         * The pager is backed by the outer pages list, so its count follows that list's size.
         */
        private class TabsPagerAdapter extends PagerAdapter {

            public TabsPagerAdapter() {
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View tab = pages.get(position);
                // A view can have only one parent, and pages are reused when the adapter is set
                // again, so each page is detached from any earlier container first.
                if (tab.getParent() != null)
                    ((ViewGroup) tab.getParent()).removeView(tab);
                container.addView(tab);
                return tab;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Pages are their own keys in this adapter.
                return view == object;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        }
    }
}
