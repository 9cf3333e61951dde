/*
 * Builds the contacts tab panel: a search bar over a sectioned contacts RecyclerView with a letter
 * index on the right, plus a hidden overlay that holds a separate search-results list. Scrolling
 * the list slides the search bar up with the first row and reports shown or hidden state to a
 * SearchStateListener. Opening search hides the action bar, lifts the panel and shows the overlay
 * until hideSearch restores the list. Both adapters get the same selectedIds list, so select mode,
 * select-all and bulk delete all read and write one selection. Notification observers are added in
 * onHide2 and removed in onBack, and contact or user updates in between rebind the contacts
 * adapter.
 */
package org.normebex.ui.main;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

import app.ui.headers.StickyHeaderDecoration;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.ContactsLayoutManager;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Adapters.SearchAdapter;
import org.normebex.ui.Contact.AddContactFragment;
import org.normebex.ui.Contact.ChannelListFragment;
import org.normebex.ui.Contact.GroupListFragment;
import org.normebex.ui.Contact.InviteContactsFragment;
import org.normebex.ui.Contact.NewFriendsFragment;
import org.normebex.ui.EditContactFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.NearbyPeopleActivity;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.ContactsHeaderView;
import org.normebex.ui.components.voip.VoipHelper;
import org.normebex.ui.fragments.ContactsListAdapter;
import org.normebex.ui.fragments.GlobalSearchAdapter;
import org.normebex.ui.myviews.EmptyView;
import org.normebex.ui.myviews.LetterSectionsView;
import org.normebex.ui.nearby.NearbyCache;
import org.normebex.ui.ptactivities.MainActivity_V2;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ContactsView extends MainPanelView implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Height of the search bar in LayoutHelper units. It is also the top offset of the search
     * overlay, so the bar stays visible above the results.
     */
    public static final int searchHeight = 50;
    private static final String LOG_TAG = "ContactsView ";
    private SearchView searchView;
    private RecyclerView contactsList;
    private ContactsLayoutManager layoutManager;
    private SearchStateListener searchStateListener;
    private FrameLayout searchContainer;
    private ContactsHeaderView.HeaderListener headerListener;
    private LetterSectionsView sectionIndex;
    /**
     * Set true by selectAllContacts and cleared by setSelectMode and clearSelection.
     * clearSelection does nothing unless this is true.
     */
    private boolean selectAll;
    /**
     * True from showSearchBar until restoreContactsList finishes. While it is set,
     * notifySearchScroll reports nothing and the back key closes search before anything else.
     */
    private boolean searchActive = false;
    private boolean selectMode = false;
    /**
     * This one list instance is handed to both adapters through setSelectedIds. It is therefore
     * only changed in place with clear, add and remove, never reassigned, so the adapters always
     * see the current selection.
     */
    private ArrayList<Long> selectedIds = new ArrayList<Long>();
    private ContactsListAdapter contactsAdapter;
    private GlobalSearchAdapter globalSearchAdapter;
    private RecyclerListView searchResultsList;
    private EmptyView emptyView;
    /**
     * Feeds the overlay list. onContactClick casts its items to TLRPC.User.
     */
    private SearchAdapter searchResultsAdapter;
    // 标记通讯录附近的人入口是否开启
    private boolean nearbyEnabled = false;
    /**
     * May be null. Every use in this class checks it before changing its visibility.
     */
    private FrameLayout addFriendContainer;
    private SelectionListener selectionListener;
    private SelectModeListener modeListener;
    /**
     * The same callback is also given to contactsAdapter and globalSearchAdapter, so a query typed
     * in any of their search headers ends up here.
     */
    private SearchView.SearchViewCallback searchListener = new SearchView.SearchViewCallback() {
        @Override
        public void onCancelClicked() {
            hideSearch(true);
        }

        @Override
        public void onQueryChanged(String query) {
            if (searchResultsAdapter == null) return;
            // A non-empty query puts the results adapter on the overlay list and switches the
            // empty message to the no-result text. An empty query skips all of this but is still
            // forwarded to search below.
            if (query.length() != 0) {
                if (searchResultsList != null) {
                    searchResultsList.setAdapter(searchResultsAdapter);
                    searchResultsAdapter.notifyDataSetChanged();
                    searchResultsList.setVerticalScrollBarEnabled(false);
                    searchResultsList.setBackgroundColor(Theme.getColor("key_global_divider"));
                }
                if (emptyView != null) {
                    emptyView.setMessage(LocaleController.getString("NoResult", R.string.NoResult));
                }
            }
            searchResultsAdapter.search(query);
        }
    };

    public ContactsView(MainActivity_V2 activity) {
        super(activity);
        // The top padding equals the action bar's full height so content starts below the bar.
        // Turning off clip-to-padding lets children draw into that padded strip.
        setClipToPadding(false);
        setPadding(0, activity.getActionBar().getTotalHeight(), 0, 0);
        setBackgroundColor(Theme.getColor("key_f8f8f8_1a1a1a"));
        // The nearby entry flag is read once here. It is read again only when
        // NEARBY_SETTING_CHANGED arrives.
        nearbyEnabled = activity.getAppConfig().getSharedPreferences().getBoolean("enableNearby", false);
        activity.getAppConfig().getSharedPreferences().getBoolean("enableNearby", false);

        searchView = new SearchView(getContext());
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The gradient drawable is passed to the helper together with the theme key and 8, and the
        // radius the helper returns becomes the corner radius of the search field's container.
        gradientDrawable.setCornerRadius(DrawableUtils.applyColorAndGetRadius("key_e3e4e5_000000", gradientDrawable, 8.0F));
        searchView.getContainer().setBackground(gradientDrawable);
        searchView.setBackgroundColor(Theme.getColor("dialog_actionBarBackground"));
        searchView.setNeedCancelButton(true);
        searchView.setCallback(searchListener);
        addView(searchView, LayoutHelper.createFrameSize(ViewGroup.LayoutParams.MATCH_PARENT, searchHeight));

        // This anonymous subclass records the width at each configuration change and, on the next
        // measure pass that yields a different width, re-measures the children that are already
        // attached.
        contactsList = new RecyclerView(getContext()) {
            boolean widthChanged = false;
            private int lastWidth;

            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                // Only the flag and the width before the change are stored here. The actual
                // comparison waits for onMeasure, because the new width is not known yet.
                widthChanged = true;
                lastWidth = getMeasuredWidth();
            }

            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, heightSpec);
                // re-measure children once the width differs after a configuration change
                if (widthChanged && lastWidth != getMeasuredWidth()) {
                    // The flag is cleared before the loop, so children are re-measured only once
                    // per configuration change. For example, a rotation that takes the width from
                    // 1080 to 2340 triggers one pass, and later measures at 2340 skip it.
                    widthChanged = false;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        child.measure(widthSpec, heightSpec);
                    }
                }
            }
        };
        addView(contactsList);
        applyBottomPadding(contactsList);

	    layoutManager = new ContactsLayoutManager(getContext());
        contactsList.setLayoutManager(layoutManager);
	    // Every header action first leaves select mode and then ignores the tap while a fragment
	    // transition runs. Select mode is therefore left even when the tap itself is dropped. Both
	    // onNewFriendsClick and onRequestsClick open NewFriendsFragment.
	    headerListener = new ContactsHeaderView.HeaderListener() {
            @Override
            public void onSearchClick() {
                if (isSelectMode()) setSelectMode(false);
                if (activity.getActionBarLayout().isTransitionRunning()) return;
                // A tap while the search view is already in search mode does nothing, so
                // showSearchBar never runs twice in a row.
                if (!searchView.isSearchMode()) {
                    showSearchBar();
                }
            }

            @Override
            public void onClearClick() {
            }

            @Override
            public void onNewFriendsClick() {
                if (isSelectMode()) setSelectMode(false);
                if (activity.getActionBarLayout().isTransitionRunning()) return;
                activity.presentFragment(new NewFriendsFragment());
            }

            @Override
            public void onNearbyClick() {
                if (isSelectMode()) setSelectMode(false);
                if (activity.getActionBarLayout().isTransitionRunning()) return;
                if (!searchView.isSearchMode()) {
                    activity.presentFragment(new NearbyPeopleActivity());
                }
            }

            @Override
            public void onChannelsClick() {
                if (isSelectMode()) setSelectMode(false);
                if (activity.getActionBarLayout().isTransitionRunning()) return;
                activity.presentFragment(new ChannelListFragment());
            }

            @Override
            public void onGroupsClick() {
                if (isSelectMode()) setSelectMode(false);
                if (activity.getActionBarLayout().isTransitionRunning()) return;
                activity.presentFragment(new GroupListFragment());
            }

            @Override
            public void onInviteClick() {
                if (isSelectMode()) setSelectMode(false);
                if (activity.getActionBarLayout().isTransitionRunning()) return;
                activity.presentFragment(new InviteContactsFragment());
            }

            @Override
            public void onSearchFocus(SearchView searchView) {

            }

	        @Override
	        public void onRequestsClick() {
		        if (isSelectMode()) setSelectMode(false);
		        if (activity.getActionBarLayout().isTransitionRunning()) return;
		        activity.presentFragment(new NewFriendsFragment());
	        }

	    };

        // setupContactsView uses contactsList, layoutManager, headerListener and searchListener.
        // All four must be assigned before this call.
        setupContactsView();

        searchContainer = new FrameLayout(getContext());
        searchContainer.setClickable(true);
        searchContainer.setBackgroundColor(getContext().getResources().getColor(R.color.searchContainerBg));
        searchContainer.setVisibility(GONE);
        // The overlay sits searchHeight below the panel's top edge and is clickable, so it covers
        // the contacts list and takes its touches while the search bar stays uncovered.
        addView(searchContainer, LayoutHelper.createFrameFull(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP, 0, searchHeight, 0, 0));

        searchResultsList = new RecyclerListView(getContext(), null, null);
        searchResultsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        searchResultsList.setSelectorType(1);
        searchResultsList.setVerticalScrollBarEnabled(true);
        // This local shadows the field. The field keeps the ContactsLayoutManager of contactsList,
        // which every scroll helper in this class uses.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        searchResultsList.setLayoutManager(layoutManager);

        emptyView = new EmptyView(getContext(),R.drawable.icon_default_search_null);
        emptyView.setBackgroundColor(Theme.getColor("key_global_divider"));
        emptyView.setMessage(LocaleController.getString("NoContactForSearchResult", R.string.NoContactForSearchResult));
        emptyView.setVisibility(GONE);
        searchResultsList.setVisibility(GONE);
        // emptyView is registered as the list's empty view and added to the same container, so
        // both occupy the overlay's area.
        searchResultsList.setEmptyView(emptyView);
        searchContainer.addView(searchResultsList);
        searchContainer.addView(emptyView);
        searchResultsAdapter = new SearchAdapter(activity.getAccountId(), getContext(), null, false, false, false,
                true,0);
        // Sharing selectedIds lets checkboxes in search results reflect and change the same
        // selection as the main list.
        searchResultsAdapter.setSelectedIds(selectedIds);
        searchResultsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state hides the keyboard, including the start of a drag.
                searchView.hideKeyboard();
            }
        });
        searchResultsList.setOnItemClickListener((view, position) -> onContactClick(activity, view, position));


    }

    // 通知搜索隐藏/显示
    private void notifySearchScroll() {
        // While search is open the overlay owns the screen, so scroll position is not reported to
        // the listener.
        if (searchActive) return;

        // A report is made only when row 0 is on screen. The search bar counts as hidden once that
        // row's top is above minus the search view height. For example, with a height of 150 px, a
        // top of -160 reports hidden and a top of -100 reports shown. When row 0 is scrolled off,
        // nothing is reported.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            View child = layoutManager.findViewByPosition(0);
            if (child != null && searchStateListener != null) {
                if (child.getTop() < -searchView.getMeasuredHeight()) {
                    searchStateListener.onSearchHidden();
                } else {
                    searchStateListener.onSearchShown();
                }
            }
        }
    }

    /**
     * Builds a 40 by 40 round button anchored bottom-right. Its background depends on whether the
     * theme is dark, and the icon is tinted with the theme icon colour using MULTIPLY. Tapping the
     * icon opens AddContactFragment.
     */
    private void setupAddFriendButton() {
        addFriendContainer = new FrameLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        addFriendContainer.addView(imageView, LayoutHelper.createFrameGravity(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addFriendContainer.setBackground(getContext().getResources().getDrawable(Theme.isDarkTheme()
                ? R.drawable.circle_bg : R.drawable.circle_bg_blue));
        imageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_icon_tint),
                PorterDuff.Mode.MULTIPLY));
        imageView.setImageResource(R.drawable.icon_contact_addfriend);
        addView(addFriendContainer, LayoutHelper.createFrameFull(40, 40, Gravity.BOTTOM | Gravity.RIGHT,
                0, 0, 32, 8));
        imageView.setOnClickListener(this::onAddFriendClick);
    }

    /**
     * selectedCount is captured when the dialog is built, and the first selectedCount ids are read
     * when the user confirms. All resolved users go to the contacts controller in one batch. The
     * listener is then told the selection was cleared, but selectedIds itself is not emptied here.
     */
    private void deleteSelectedContacts(int selectedCount, DialogInterface dialogInterface, int which) {
        ArrayList<TLRPC.User> arrayList = new ArrayList<>();
        for (int j = 0; j < selectedCount; j++) {
            long uid = selectedIds.get(j);
            String uidStr = uid + "";
            // The long id is turned into an int through its decimal text. Integer.parseInt throws
            // NumberFormatException for a value outside int range.
            int contactId = Integer.parseInt(uidStr);
            TLRPC.User user =
                    MessagesController.getInstance(activity.getAccountId()).getUser(contactId);
            arrayList.add(user);
        }
        activity.getContactsController().deleteContacts(arrayList);
        if (selectionListener != null) {
            selectionListener.onSelectionCleared();
        }
    }

    private void onAddFriendClick(View v) {
        activity.presentFragment(new AddContactFragment());
    }

    /**
     * onSearchOpened is called by showSearchBar. onSearchHidden and onSearchShown come from
     * notifySearchScroll as row 0 crosses the search bar height.
     */
    public interface SearchStateListener {
        void onSearchOpened();

        void onSearchHidden();

        void onSearchShown();
    }

    /**
     * Handles taps in the search results. A null item is ignored. In select mode the tap only
     * toggles that user, with position -1. Otherwise, for a friend, the user's dialog is hidden
     * and nearby distance data is recorded first. The chat opens only when a last fragment exists
     * and canOpenChat allows it.
     */
    private void onContactClick(MainActivity_V2 activity, View view, int position) {
        TLRPC.User selectedUser = (TLRPC.User) searchResultsAdapter.getItem(position);
        if (selectedUser == null) return;
        if (isSelectMode()) {
            long selectedId = selectedUser.id;
            toggleContactSelection(-1, selectedId);
            return;
        }
        if (searchResultsAdapter.isFriend(position)){
            ArrayList<TLRPC.User> arrayList = new ArrayList<>();
            arrayList.add(selectedUser);
            activity.getDialogHelper().hideDialogs(arrayList, false);
            NearbyCache.Companion.setDistanceInfo(selectedUser.id, 5, 0);
        }
        Bundle args = new Bundle();
        args.putInt("user_id", selectedUser.id);

        BaseFragment last_fragment = activity.getFragmentsLayout().getLastFragment();
        if (last_fragment != null) {
            if (activity.getDialogHelper().canOpenChat(args, last_fragment)) {
                activity.presentFragment(new ChatActivity(args));
            }
        }
    }

    /**
     * Pushes the adapter's current section titles into the letter index, and hides the index when
     * the adapter reports zero contacts.
     */
    private void onSectionsChanged(Object[] args) {
        if (sectionIndex != null) {
            sectionIndex.setSections(contactsAdapter.getSectionTitles());
            sectionIndex.setVisibility(contactsAdapter.getContactCount() > 0 ? VISIBLE : GONE);
        }
    }

    /**
     * After deletion the id is also dropped from the selection. Long.valueOf forces remove(Object)
     * instead of remove(int index), which would treat the id as a list position.
     */
    private void onDeleteContactConfirmed(TLRPC.User user, DialogInterface dialogInterface, int which) {
        ArrayList<TLRPC.User> arrayList = new ArrayList<>();
        arrayList.add(user);
        activity.getContactsController().deleteContacts(arrayList);
        if (selectedIds != null) {
            selectedIds.remove(Long.valueOf(user.id));
        }
    }

    private void setupContactsView() {
        // The sticky header decoration reads section headers from the same adapter as the list, so
        // it stays in step with what the list shows.
        StickyHeaderDecoration decoration = new StickyHeaderDecoration();
        decoration.setBackgroundColor(Theme.getColor("dialog_actionBarBackground"));

        contactsAdapter = new ContactsListAdapter();
        contactsAdapter.setSelectedIds(selectedIds);
        contactsAdapter.setShowSearchHeader(false);
        contactsAdapter.setShowAddFriend(true);
        contactsAdapter.setNearbyEnabled(nearbyEnabled);
        decoration.setAdapter(contactsAdapter);
        decoration.setFloating(true);
        contactsList.addItemDecoration(decoration);
        contactsList.setAdapter(contactsAdapter);

        sectionIndex = new LetterSectionsView(getContext(), false, false, true);
        sectionIndex.setSectionListener(new LetterSectionsView.SectionListener() {
            @Override
            public void onSectionsReleased() {

            }

            @Override
            public void onSectionSelected(String title) {
                // Index labels are mapped back to adapter section titles before lookup. "search"
                // jumps to the very top, "☆" becomes the StarFriend title, and the localized
                // string under key xian becomes the OnlineFriend title. onScrolled applies the
                // reverse mapping when it highlights a label.
                if (title == null) return;
                if ("search".equals(title)) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    return;
                }
                if ("☆".equals(title)) {
                    title = LocaleController.getString("StarFriend", R.string.StarFriend);
                } else if (LocaleController.getString("xian", R.string.xian).equals(title)) {
                    title = LocaleController.getString("OnlineFriend", R.string.OnlineFriend);
                }
                int sectionIndex = contactsAdapter.getSectionTitles().indexOf(title);
                // A label with no matching section, or a section without a position, is ignored
                // and the list does not move.
                if (sectionIndex < 0)
                    return;
                int position = contactsAdapter.getPositionForSection(sectionIndex);
                if (position < 0) return;
                // The section's first row is scrolled to an offset of minus the list's top
                // padding.
                layoutManager.scrollToPositionWithOffset(position, -contactsList.getPaddingTop());
                // Search bar visibility is reported right after the jump, so the listener matches
                // the new position.
                notifySearchScroll();
            }
        });
        addView(sectionIndex, LayoutHelper.createFrameGravity(25, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        contactsAdapter.setHeaderListener(headerListener);
        contactsAdapter.setSearchCallback(searchListener);
        contactsAdapter.setActionListener(new ContactsListAdapter.ContactsActionListener() {

            // The transition guard comes first. In select mode a tap only toggles the contact.
            // Otherwise the chat opens only when the parent activity is a LaunchActivity whose
            // last fragment passes canOpenChat, and any exception in that check is logged by its
            // message and swallowed.
            @Override
            public void onItemClick(int position, TLRPC.User user) {
                if (activity.getActionBarLayout().isTransitionRunning()) {
                    return;
                }
                if (isSelectMode()) {
                    toggleContactSelection(position, user.id);
                    return;
                }
                Bundle args = new Bundle();
                args.putInt("user_id", user.id);

                if (activity.getParentActivity() instanceof LaunchActivity) {
                    try {
                        if (activity.getDialogHelper().canOpenChat(args, ((LaunchActivity) activity.getParentActivity()).getActionBarLayout().getLastFragment())) {
                            activity.presentFragment(new ChatActivity(args));
                        }
                    } catch (Exception e) {
                        FileLog.error(e.getMessage());
                    }
                }

            }

            @Override
            public void onLongClick(TLRPC.User user) {
                if (activity.getActionBarLayout().isTransitionRunning() || isSelectMode()) return;
                SpannableStringBuilder menu_item_voice =
                        new SpannableStringBuilder(LocaleController.getString("ChatVoiceCall", R.string.ChatVoiceCall));
                menu_item_voice.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_light_color")),
                        0, menu_item_voice.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder menu_item_video =
                        new SpannableStringBuilder(LocaleController.getString("ChatVideoCall", R.string.ChatVideoCall));
                menu_item_video.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_light_color")),
                        0, menu_item_video.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder menu_item_note =
                        new SpannableStringBuilder(LocaleController.getString("EditNote", R.string.EditNote));
                menu_item_note.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_light_color")),
                        0, menu_item_note.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder menu_item_remove =
                        new SpannableStringBuilder(LocaleController.getString("RemoveFriend", R.string.RemoveFriend));
                // The remove entry gets a fixed colour literal, while the other three use the
                // theme's light colour.
                menu_item_remove.setSpan(new ForegroundColorSpan(0xffff3b30),
                        0, menu_item_remove.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                CharSequence[] actionList = new CharSequence[4];
                actionList[0] = menu_item_voice;
                actionList[1] = menu_item_video;
                actionList[2] = menu_item_note;
                actionList[3] = menu_item_remove;
                // The sheet cannot be cancelled through setCancelable, but
                // setCanceledOnTouchOutside is applied after create so a tap outside still
                // dismisses it.
                BottomSheet menu =
                        new BottomSheet.BottomSheetBuilder(getContext(), false).setApplyTopPadding(true)
                                .setApplyBottomPadding(true).setDimBehind(false).setCancelable(false)
                                .setItems(1, actionList,
                                        (dialogInterface, which) -> onMenuItem(user, dialogInterface, which)).setFullWidth(true).create();
                menu.setCanceledOnTouchOutside(true);
                activity.showDialog(menu);
            }

            private void onMenuItem(TLRPC.User user, DialogInterface dialog, int which) {
                onContactMenuAction(user, which);
            }
        });
        contactsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                notifySearchScroll();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                String currentSection;
                // Row 0 is the list's first item. While it is the first fully visible row, the
                // index highlights "search". Otherwise the section of that row is highlighted
                // after the same label mapping used by the index.
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (position == 0) {
                    currentSection = "search";
                    sectionIndex.setSelectedSection(currentSection);
                } else {
                    int section = contactsAdapter.getSectionIndexForPosition(position);
                    currentSection = contactsAdapter.getSectionTitle(section);
                    // A null section title returns from onScrolled altogether, so the search bar
                    // translation and the visibility report are skipped for that scroll event.
                    if (currentSection == null) return;
                    if (LocaleController.getString("OnlineFriend", R.string.OnlineFriend).equals(currentSection)) {
                        currentSection = LocaleController.getString("xian", R.string.xian);
                    } else if (LocaleController.getString("StarFriend", R.string.StarFriend).equals(currentSection)) {
                        currentSection = "☆";
                    }
                    sectionIndex.setSelectedSection(currentSection);
                }
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                final int h = searchView.getMeasuredHeight();
                // The search bar follows row 0's top, clamped to the range from minus the bar
                // height to 0. For example, with h = 150, a top of -60 gives -60, a top of -200
                // gives -150 and a top of 20 gives 0. When row 0 is off screen the bar is parked
                // at -h. Comparing before setting avoids needless redraws.
                if (firstPosition == 0) {
                    int top = 0;
                    View firstViewItem = layoutManager.findViewByPosition(0);
                    if (firstViewItem != null) {
                        top = firstViewItem.getTop();
                        if (top < -h) {
                            top = -h;
                        } else if (top > 0){
                            top = 0;
                        }
                        if (searchView.getTranslationY() != top) {
                            searchView.setTranslationY(top);
                        }
                    }
                } else {
                    if (searchView.getTranslationY() != -h) {
                        searchView.setTranslationY(-h);
                    }
                }
                notifySearchScroll();
            }
        });

        // Registers the sections callback, so index updates begin once the adapter reports
        // sections.
        bindContactsAdapter();
    }

    /**
     * Puts a GlobalSearchAdapter on the contacts list, wired to the same header and search
     * callbacks. didReceivedNotification refreshes it only when contactsAdapter is null.
     */
    private void setupSearchView() {
        globalSearchAdapter = new GlobalSearchAdapter();
        globalSearchAdapter.setShowHeaders(false);
        globalSearchAdapter.setShowDividers(true);
        contactsList.setAdapter(globalSearchAdapter);
        globalSearchAdapter.setHeaderListener(headerListener);
        globalSearchAdapter.refresh();
        globalSearchAdapter.setSearchCallback(searchListener);
    }

    /**
     * which is the index in the long-press menu's actionList. The voice entry passes 1 and the
     * video entry passes 2 as the last argument of startCall. Entry 2 opens EditContactFragment
     * for the user, and entry 3 asks for delete confirmation. A null user or any other index does
     * nothing.
     */
    private void onContactMenuAction(TLRPC.User user, int which) {
        if (user == null) return;
        switch (which) {
            case 0:
                VoipHelper.startCall(activity.getAccountId(), user, activity.getParentActivity(), activity.getDialogHelper().getUser(user.id),
                        1);
                break;
            case 1:
                VoipHelper.startCall(activity.getAccountId(), user, activity.getParentActivity(), activity.getDialogHelper().getUser(user.id),
                        2);
                break;
            case 2:
                Bundle args = new Bundle();
                args.putInt("user_id", user.id);
                activity.presentFragment(new EditContactFragment(args));
                break;
            case 3:
                confirmDeleteContact(user);
                break;
        }
    }

    private void showSearchBar() {
        // The keyboard is hidden before the transition check, so it closes even when the open
        // request is then dropped.
        AndroidUtilities.hideKeyboard(activity.getParentActivity(), activity.getResourcesProvider());
        if (activity.getActionBarLayout().isTransitionRunning()) {
            return;
        }
        if (contactsList.getLayoutManager() != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contactsList.getLayoutParams();
            // The list gets a top margin of 50 dp, the same as searchHeight. Only the params
            // object is changed here.
            layoutParams.topMargin = AndroidUtilities.dp(50);
        }
        // A synthetic ACTION_CANCEL ends any touch or fling gesture that the list is handling,
        // before scrolling is locked.
        contactsList.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        if (this.activity != null && this.activity instanceof MainActivity_V2) {
            activity.setPagerEnabled(false);
        }
        // The search bar is pulled fully into view and the whole panel moves up by the action
        // bar's height, since the bar is hidden further down. restoreContactsList undoes the panel
        // translation.
        searchView.setTranslationY(0);
        setTranslationY(-ActionBarView.getActionBarHeight());
        // This call has no null check, so setSearchStateListener must be called before search can
        // open.
        searchStateListener.onSearchOpened();
        // The list jumps to the top and then locks, so it does not move under the overlay.
        // restoreContactsList unlocks it.
        layoutManager.scrollToPositionWithOffset(0, 0);
        layoutManager.setScrollEnabled(false);
        searchView.showSearchAnimated(true);
        searchContainer.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        if (addFriendContainer != null) {
            addFriendContainer.setVisibility(View.GONE);
        }
        activity.getActionBar().hide(true);
        // Set last, so notifySearchScroll keeps reporting until the search UI is fully in place.
        searchActive = true;
    }

    /**
     * Entering and leaving select mode both empty the selection and reset selectAll. The mode
     * listener is told before the adapters redraw. Checkboxes show in both lists only in select
     * mode, and the add-friend button shows only outside it.
     */
    public void setSelectMode(boolean mode) {
        if (addFriendContainer != null) {
            addFriendContainer.setVisibility(mode ? View.GONE : View.VISIBLE);
        }
        if (selectedIds != null) {
            selectedIds.clear();
        }
      selectAll = false;

        this.selectMode = mode;
        if (modeListener != null) {
            modeListener.onSelectModeChanged();
        }

        if (contactsAdapter != null) {
            contactsAdapter.clearSelection();
            contactsAdapter.setCheckboxVisibility(mode ? View.VISIBLE : View.GONE);
            contactsAdapter.notifyDataSetChanged();
        }
        if (searchResultsAdapter != null) {
            searchResultsAdapter.setCheckboxVisibility(mode ? View.VISIBLE : View.GONE);
            searchResultsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setVisible(boolean value) {

    }

    /**
     * Acts only after a select-all. If selectAll is false, individually toggled ids stay selected.
     * Listeners and both adapters are refreshed with the now empty count.
     */
    public void clearSelection() {
        if (!selectAll) return;

        selectAll = false;

        if (selectedIds != null) {
            selectedIds.clear();
        }

        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedIds.size());
        }

        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
        if (searchResultsAdapter != null) {
            searchResultsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHide2() {
        // Registers for seven notification ids. onBack removes the same seven, so the two calls
        // must stay paired and their lists must stay in sync.
        activity.getNotificationCenter().addObserver(this, NotificationCenter.CONTACTS_CHANGED);
        activity.getNotificationCenter().addObserver(this, NotificationCenter.CONTACTS_SYNC_FINISHED);
        activity.getNotificationCenter().addObserver(this, NotificationCenter.USER_INFO_UPDATED);
        activity.getNotificationCenter().addObserver(this, NotificationCenter.CONTACT_STATUS_CHANGED);
        activity.getNotificationCenter().addObserver(this, NotificationCenter.CONTACTS_IMPORTED);
        activity.getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
        activity.getNotificationCenter().addObserver(this, NotificationCenter.NEARBY_SETTING_CHANGED);
    }

    /**
     * A no-op unless search is open. The pager is re-enabled only outside select mode. With view
     * true, restoreContactsList waits for the action bar's show animation to call onShown, so
     * searchActive stays true until then. With false, everything is restored at once.
     */
    public void hideSearch(boolean view) {
        if (!searchActive) {
            return;
        }
        if (searchResultsAdapter != null) {
            searchResultsAdapter.clearResults();
        }
        if (activity != null && activity instanceof MainActivity_V2 && !selectMode) {
            activity.setPagerEnabled(true);
        }
        if (view) {
            activity.getActionBar().setAnimatorCallback(new ActionBarView.AnimatorCallback() {
                @Override
                public void onShown() {
                    restoreContactsList();
                }
            });
            activity.getActionBar().show(true);
            searchView.showLabelAnimated(true);

        } else {
            activity.getActionBar().show(false);
            searchView.showLabelAnimated(false);
            restoreContactsList();
        }
    }

    public void confirmDeleteSelected() {
        // Requires select mode and at least one selected id. The count is captured now and is what
        // deleteSelectedContacts will read on confirm.
        int selectedCount = selectedIds == null ? 0 : selectedIds.size();
        if (!selectMode || selectedCount == 0) return;
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getContext());
        String message =
                String.format(LocaleController.getString("ConfirmDeleteMoreContactsDialog", R.string.ConfirmDeleteMoreContactsDialog), selectedCount);
        // For one contact, the literal substring "Contacts" in the formatted text is replaced with
        // the localized Contacts string. If the text does not contain that substring, it is left
        // unchanged.
        if (selectedCount == 1) {
            message = message.replace("Contacts", LocaleController.getString("Contacts", R.string.Contacts));
        }
        builder.setMessage(message);
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(LocaleController.getString("Delete", R.string.Delete));
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xffff0000), 0,
                spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setPositiveButton(spannableStringBuilder,
                (dialogInterface, which) -> deleteSelectedContacts(selectedCount, dialogInterface, which));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        activity.showDialog(builder.create());
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Only the flag changes here. No ids are added and nothing is redrawn.
     */
    public void setAllSelected(boolean allSelected) {
        selectAll = allSelected;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    @Override
    public void didReceivedNotification(int id, int currentAccount, Object... args) {
        // Every refresh path here prefers contactsAdapter and falls back to globalSearchAdapter
        // only when contactsAdapter is null.
        if (id == NotificationCenter.CONTACTS_CHANGED) {
            if (contactsAdapter != null) {
                bindContactsAdapter();
            } else if (globalSearchAdapter != null) {
                globalSearchAdapter.refresh();
            }
        } else if (id == NotificationCenter.USER_INFO_UPDATED) {
            // args[0] is read as an int bit set. A missing argument means 0, which matches neither
            // mask and refreshes nothing. Both mask branches do the same refresh. A non-Integer
            // first argument throws when it is unboxed.
            int chang_status = 0;
            if (args != null && args.length > 0){
                chang_status = (int) args[0];
            }
            if ((chang_status & 5) != 0){
                if (contactsAdapter != null) {
                    bindContactsAdapter();
                } else if (globalSearchAdapter != null) {
                    globalSearchAdapter.refresh();
                }
            }else if ((chang_status & 0x482) != 0){
                if (contactsAdapter != null) {
                    bindContactsAdapter();
                } else if (globalSearchAdapter != null) {
                    globalSearchAdapter.refresh();
                }
            }
            // Whatever the flags, if the keyboard is open, search focus is requested again 500 ms
            // later.
            if (AndroidUtilities.isKeyboardVisible(getContext()) && searchView != null) {
                AndroidUtilities.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchView.requestSearchFocus();
                    }
                }, 500);
            }
        } else if (id == NotificationCenter.CONTACTS_SYNC_FINISHED) {
            // The first argument must be a Boolean. The list is refreshed only when a second
            // argument is present, the first is true and the second equals 0. With one argument
            // nothing happens.
            boolean isSuccess = (Boolean) args[0];
            if (args.length > 1) {
                int operate = (Integer) args[1];
                if (isSuccess && operate == 0) {
                    if (contactsAdapter != null) {
                        bindContactsAdapter();
                    } else if (globalSearchAdapter != null) {
                        globalSearchAdapter.refresh();
                    }
                }
            }
        } else if (id == NotificationCenter.contactsDidLoad) {
            if (contactsAdapter != null) {
                bindContactsAdapter();
            } else if (globalSearchAdapter != null) {
                globalSearchAdapter.refresh();
            }
        } else if (id == NotificationCenter.NEARBY_SETTING_CHANGED) {
            // The flag is re-read from preferences and pushed to the adapter, so the nearby entry
            // follows the setting without rebuilding the view.
            nearbyEnabled = activity.getAppConfig().getSharedPreferences().getBoolean("enableNearby", false);
            if (contactsAdapter != null) {
                contactsAdapter.setNearbyEnabled(nearbyEnabled);
            }
        }
    }

    /**
     * Returns true once the search bar area has scrolled away: row 0 is off screen, its view is
     * missing (which includes an empty list, where the position is -1), or its top is above minus
     * the search height. For example, with h = 150, a top of -200 gives true and a top of -50
     * gives false. It returns false when there is no layout manager.
     */
    public boolean isListAtTop() {
        if (layoutManager == null) {
            return false;
        }
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position > 0) {
            return true;
        }
        View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            return true;
        }
        int top = view.getTop();
        int nearbyHeight = - searchView.getMeasuredHeight();
        return top < nearbyHeight;
    }

    public void showSearchBarAction() {
        showSearchBar();
    }

    /**
     * Works only in select mode. Search is closed without animation first, then the selection is
     * replaced by every key of contactsById, each widened to long. If contactsById is null,
     * nothing changes.
     */
    public void selectAllContacts() {
        if (!selectMode) return;
        if (selectMode) {
            hideSearch(false);
        }
        if (activity != null && ContactsController.getInstance(activity.getAccountId()).contactsById != null) {
            if (selectedIds != null){
                selectedIds.clear();
            }
            for (Map.Entry<Integer, TLRPC.ContactRecord> entry : ContactsController.getInstance(activity.getAccountId()).contactsById.entrySet()) {
                int key = entry.getKey();
                selectedIds.add((long) key);
            }
            selectAll = true;
            if (selectionListener != null) {
                selectionListener.onSelectionCountChanged(selectedIds.size());
            }
            if (contactsAdapter != null) {
                contactsAdapter.notifyDataSetChanged();
            }
            if (searchResultsAdapter != null) {
                searchResultsAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setSelectModeListener(SelectModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public void setSearchStateListener(SearchStateListener searchStateListener) {
        this.searchStateListener = searchStateListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Removes the seven observers added in onHide2, then asks the contacts controller to fetch the
     * invite link.
     */
    @Override
    public void onBack() {
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.CONTACTS_CHANGED);
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.CONTACTS_SYNC_FINISHED);
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.USER_INFO_UPDATED);
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.CONTACT_STATUS_CHANGED);
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.CONTACTS_IMPORTED);
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidLoad);
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.NEARBY_SETTING_CHANGED);
        activity.getContactsController().fetchInviteLink();
    }

    /**
     * Writes the selectAll flag directly. Nothing else is updated.
     */
    public void setWidthFlag(boolean flag) {
        this.selectAll = flag;
    }

    public void scrollToTop() {
        if (contactsList != null) {
            // Smooth-scrolls row 0 back into view.
            contactsList.smoothScrollToPosition(0);
        }
    }

    /**
     * Returns false when back is blocked or consumed here, and true to let the caller handle it.
     * Each press undoes one layer: search first, then select mode. For example, with search open
     * in select mode, the first press closes search, the second leaves select mode and the third
     * returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (activity.isBackBlocked()) {
            return false;
        }
        if (searchActive) {
            hideSearch(true);
            return false;
        }
        if (selectMode) {
            setSelectMode(false);
            return false;
        }
        return true;
    }

    /**
     * onSelectionCountChanged receives the new size after each toggle, select-all or clear.
     * onSelectionCleared follows a confirmed bulk delete.
     */
    public interface SelectionListener {
        void onSelectionCountChanged(int size);

        void onSelectionCleared();
    }

    public interface SelectModeListener {
        void onSelectModeChanged();
    }

    /**
     * Asks before deleting one contact. Confirming runs onDeleteContactConfirmed for that user,
     * and Cancel has no listener.
     */
    private void confirmDeleteContact(TLRPC.User user) {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getContext());
        builder.setMessage(LocaleController.getString("AreYouSureDeleteContact", R.string.AreYouSureDeleteContact));
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(LocaleController.getString("Delete", R.string.Delete));
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xffff0000), 0, spannableStringBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setPositiveButton(spannableStringBuilder,
                (dialogInterface, which) -> onDeleteContactConfirmed(user, dialogInterface, which));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        activity.showDialog(builder.create());
    }

    private void toggleContactSelection(int position, long uid) {
        // uid is boxed to Long, so contains and remove compare by value through remove(Object). A
        // second tap on the same id deselects it. Both lists are fully redrawn so their checkboxes
        // agree.
        if (selectedIds.contains(uid)) {
            selectedIds.remove(uid);
        } else {
            selectedIds.add(uid);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedIds.size());
        }
        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
        if (searchResultsAdapter != null) {
            searchResultsAdapter.notifyDataSetChanged();
        }
    }

    public void enterSelectMode() {
        setSelectMode(true);
    }

    /**
     * Only registers onSectionsChanged as the sections listener. Each contact-related notification
     * calls this again.
     */
    private void bindContactsAdapter() {
        if (contactsAdapter == null) return;
        contactsAdapter.setSectionsListener(this::onSectionsChanged);

    }

    /**
     * Undoes showSearchBar step by step: margin back to 0, scrolling unlocked, keyboard hidden and
     * query text emptied. The index is shown only if contacts exist, and the add-friend button
     * follows select mode.
     */
    private void restoreContactsList() {
        contactsList.setVisibility(VISIBLE);
        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }

        if (contactsList.getLayoutManager() != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contactsList.getLayoutParams();
            layoutParams.topMargin = 0;
        }
        layoutManager.setScrollEnabled(true);
        searchView.hideKeyboard();
        searchView.getEditText().setText("");
        if (sectionIndex != null) {
            sectionIndex.setVisibility(contactsAdapter.getContactCount() > 0 ? VISIBLE : GONE);
        }
        if (addFriendContainer != null) {
            addFriendContainer.setVisibility(selectMode ? GONE : VISIBLE);
        }
        searchContainer.setVisibility(GONE);
        // searchActive must be false before notifySearchScroll runs, or that call returns early
        // and the listener keeps its stale state.
        searchActive = false;
        setTranslationY(0);
        notifySearchScroll();
    }

}
