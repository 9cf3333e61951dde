/*
 * Shows a share picker that lets the user choose chats, or contacts in the tabbed mode, and hands
 * the chosen dialog ids to a caller-supplied callback. One selection list, owned by dialogsAdapter
 * and reached through getSelectedIds(), collects picks from every list, whether the chat list, the
 * contact list or either search adapter. Picks found through search that are not among the loaded
 * dialogs are kept in selectedDialogIds and listed above the loaded dialogs. Entering search swaps
 * the RecyclerView's adapter, collapses the send bar and hides the action bar, and leaving search
 * reverses each step. createView must run before clicks, search callbacks or notifications arrive,
 * because they all use the views and adapters it builds.
 */
package org.normebex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import x260ky.m720gs.a2m0t.wz00h.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.AvatarMerger;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Adapters.SearchAdapter;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.CheckBox;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.miniProgram.MiniProgramUtils;
import org.normebex.ui.myviews.DotCounterView;
import org.normebex.ui.myviews.EmptyView;
import org.normebex.ui.Cells.ContactCell;

public class ShareFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Argument key read in createView. When it is true, back and close also shut the top mini
     * program, and the send path waits 500 ms before finishing.
     */
    public static final String IS_FROM_MINI_PROGRAM = "isFromMiniProgram";

    /**
     * Created lazily on first use. Each one animates the send bar's height between 0 and 44dp over
     * 200 ms.
     */
    private ValueAnimator expandAnimator, collapseAnimator;
    /**
     * Whichever of expandSendBar or collapseSendBar runs first creates this and attaches it to
     * both animators. Both apply methods write the animated value into sendBar's height in the
     * same way, so either lambda works for both directions.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;
    /**
     * isSearchActive is set once a chat query arrives and cleared when the search view collapses.
     * hasMoreResults follows the expand and collapse callbacks. When both are true, scrolling to
     * the end pages the search adapter instead of the dialog list.
     */
    private boolean isSearchActive, hasMoreResults;
    private SearchAdapter contactsSearchAdapter;
    private org.normebex.ui.Adapters.DialogsAdapter searchResultAdapter;
    private ShareDialogsAdapter dialogsAdapter;
    private ContactsAdapter contactsAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerListView recyclerView;
    private FrameLayout sendBar;
    private DotCounterView selectedCounter;
    private TextView sendButton;
    /**
     * Ids picked from search that are not among the loaded dialogs. ShareDialogsAdapter lists them
     * before the loaded dialogs, and they are pruned once a dialogs reload brings them into the
     * loaded set.
     */
    private List<Long> selectedDialogIds = new ArrayList<>();
    /**
     * Ids stored as ints. Every check truncates a long dialog id with a cast and tries both signs.
     * The same list object is shared with searchResultAdapter.
     */
    private ArrayList<Integer> ignoreChatIds = new ArrayList<>();
    private SelectionCallback selectionCallback;
    private int dialogsType;
    private boolean ignoreAnonymousGroup;
    private ShareTabsView shareTabs;
    /**
     * Read from the "IsMoments" argument. Only when it is true are the chats/contacts tabs built
     * and the contacts list reachable.
     */
    private boolean isMoments = false;
    /**
     * True while the chats tab is active. It picks the adapter used after leaving search and the
     * branch taken in onQueryChanged and onItemClick.
     */
    private boolean showingChats = true;
    private SearchView searchView;
    private EmptyView emptyView;
    private TextView selectAllItem;
    private boolean isFromMiniProgram = false;

    /**
     * 0 means the select-all menu item will select every dialog next. 1 means it will clear the
     * selection, and the item then reads Cancel.
     */
    private int selectMode = 0;

    /**
     * Leaves search mode. It restores the search label, the send bar and the action bar, resets
     * the empty message for this dialogsType, and puts back the adapter of the current tab. It
     * also runs after a search pick and on cancel or back.
     */
    private void updateEmptyView() {

        searchView.showLabelAnimated(true);
        expandSendBar();
        ScreenHelper.show(true);

        if (dialogsType == 4) {
            emptyView.setMessage(LocaleController.getString("NoGroupToAdd", R.string.NoGroupToAdd));
        } else {
            emptyView.setMessage(LocaleController.getString("NoData", R.string.NoData));
        }

        // Without tabs only the dialog list exists, so the contacts adapter is never restored
        // here.
        if (isMoments) {
            shareTabs.setVisibility(View.VISIBLE);
            if (showingChats) {
                recyclerView.setAdapter(dialogsAdapter);
            } else {
                recyclerView.setAdapter(contactsAdapter);
            }
        } else {
            recyclerView.setAdapter(dialogsAdapter);
        }
    }

    /**
     * Cancels a running expansion so the two animators never drive the height at once. Neither
     * animation reads the current height: a collapse always runs from 44dp down to 0.
     */
    private void collapseSendBar() {
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }

        if (collapseAnimator == null) {
            collapseAnimator = ValueAnimator.ofInt(AndroidUtilities.dp(44), 0);
            collapseAnimator.setDuration(200);
            if (animatorUpdateListener == null) {
                animatorUpdateListener = animation -> {
                    applyCollapseHeight(animation);
                };
            }
            collapseAnimator.addUpdateListener(animatorUpdateListener);
        } else if (collapseAnimator.isRunning()) {
            return;
        }
        collapseAnimator.start();
    }

    /**
     * A click on the search view outside search mode enters it. Once searching, further clicks are
     * ignored.
     */
    private void onSearchClick(View view) {
        if (!searchView.isSearchMode()) {
            showNoResults();
        }
    }

    /**
     * Routes a row click by the adapter now shown. Dialog and contact rows toggle in place. A
     * search row is added to the selection, and the list then leaves search. The send button is
     * refreshed in every case.
     */
    private void onItemClick(View view, int position) {

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == dialogsAdapter) {
            dialogsAdapter.toggleItemSelection(view, position);
        } else if (recyclerView.getAdapter() == contactsAdapter) {
            contactsAdapter.toggleUserSelection(view, position);
        } else {

            if (showingChats) {
                Object obj = searchResultAdapter.getItem(position);
                boolean isUser = obj instanceof TLRPC.User;
                // Stays 0 when the item is none of the four handled types, and the selection steps
                // are then skipped.
                long dialog_id = 0;
                if (isUser) {
                    TLRPC.User user = (TLRPC.User) obj;
                    dialog_id = user.id;
                    // A user first seen in search results is put into the MessagesController cache
                    // so that ShareDialogCell.bind can look it up later by id.
                    if (searchResultAdapter.isNewEntry(position)) {
                        ArrayList<TLRPC.User> users = new ArrayList<>();
                        users.add(user);
                        getMessagesController().putUsers(users, false);
                    }
                    searchResultAdapter.putItem(dialog_id, user);
                }
                else if (obj instanceof TLRPC.Chat) {
                    if (searchResultAdapter.isNewEntry(position)) {
                        ArrayList<TLRPC.Chat> chats = new ArrayList<>();
                        chats.add((TLRPC.Chat) obj);
                        getMessagesController().putChats(chats, false);
                    }
                    TLRPC.Chat chat = (TLRPC.Chat) obj;
                    // Chats with a positive id become negative dialog ids, so chat 77 becomes
                    // dialog -77. bind later sees the negative lower half and calls getChat(77).
                    // Other ids take the channel form from AndroidUtilities.
                    if (chat.id > 0) {
                        dialog_id = -chat.id;
                    } else {
                        dialog_id = AndroidUtilities.getChannelDialogId(chat.id);
                    }
                    searchResultAdapter.putItem(dialog_id, chat);
                }
                else if (obj instanceof TLRPC.EncryptedChat) {
                    TLRPC.EncryptedChat chat = (TLRPC.EncryptedChat) obj;
                    // The encrypted chat id goes into the upper 32 bits and the lower half stays
                    // 0. Id 5 gives 5 << 32 = 21474836480, and bind reads that lower_id == 0 case
                    // as an encrypted chat with high_id 5.
                    dialog_id = ((long) chat.id) << 32;
                    searchResultAdapter.putItem(dialog_id, chat);
                }
                else if (obj instanceof MessageObject) {
                    MessageObject messageObject = (MessageObject) obj;
                    dialog_id = messageObject.getDialogId();
                    searchResultAdapter.setLastMessageId(searchResultAdapter.getLastMessageId());
                }
                //update selected dialogs
                if (dialog_id != 0) {
                    // ignoreChatIds holds ints and may list an id with either sign, so the
                    // truncated id is tried both ways. An ignored pick is neither shown above the
                    // loaded dialogs nor added to the selection set.
                    if (ignoreChatIds.contains((int)dialog_id) || ignoreChatIds.contains((int)-dialog_id)) {
                        return;
                    }

                    // Only ids missing from the loaded dialogs go into the pinned list, since
                    // loaded ones already have a row. The Saved Messages user is never pinned. Ids
                    // from the MessageObject branch leave isUser false and can always be pinned.
                    if (!getMessagesController().dialogs.containsKey(dialog_id)) {
                        if (!selectedDialogIds.contains(dialog_id)) {
                            if (!isUser || !UserObject.isSavedMessages((TLRPC.User) obj)) {
                                selectedDialogIds.add(dialog_id);
                            }
                        }
                    }

                    // Each new pick is also added to the shared selection, which is the list that
                    // is counted and sent.
                    if (dialogsAdapter.getSelectedIds() != null) {
                        if (!dialogsAdapter.getSelectedIds().contains(dialog_id)) {
                            dialogsAdapter.getSelectedIds().add(dialog_id);
                        }
                    }
                }
            } else {
                // On the contacts tab the search adapter holds users, whose id is used directly as
                // the dialog id.
                TLRPC.User user = (TLRPC.User) contactsSearchAdapter.getItem(position);
                if (user == null) {
                    return;
                }
                if (dialogsAdapter.getSelectedIds() != null) {
                    if (!dialogsAdapter.getSelectedIds().contains((long)user.id)) {
                        dialogsAdapter.getSelectedIds().add((long) user.id);
                    }
                }
            }

            // Picking a result ends the search, so the restored list shows the new pick checked.
            updateEmptyView();
        }
        updateSendButton();
    }

    /**
     * Does nothing while the selection is empty. Otherwise it passes a duplicate-free copy to the
     * callback and then clears the callback, so only the first send reaches the caller.
     */
    private void onSendClick(View view) {
        if (dialogsAdapter.getSelectedIds() != null && dialogsAdapter.getSelectedIds().size() == 0) {
            return;
        }
        ArrayList<Long> temp = dialogsAdapter.getSelectedIds();
        // A HashSet removes repeated ids, which onDialogAdded can create, but the order of the ids
        // is lost. This local shadows the field of the same name.
        ArrayList<Long> selectedDialogIds = new ArrayList<>(new HashSet<>(temp));
        if (selectionCallback != null) {

            selectionCallback.onSelected(selectedDialogIds);
            selectionCallback = null;
            // The fragment finishes only when a callback was set. Mini-program callers get a 500
            // ms delay and others finish on the next handler turn.
            ApplicationLoader.applicationHandler.postDelayed(this::finishFragment, isFromMiniProgram ? 500 : 0);
        }
    }

    /**
     * Applies the animated value, in pixels, as sendBar's layout height. setLayoutParams is needed
     * to request a new layout with the new height.
     */
    private void applyCollapseHeight(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = sendBar.getLayoutParams();
        params.height = value;
        sendBar.setLayoutParams(params);
    }

    private void applyExpandHeight(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = sendBar.getLayoutParams();
        params.height = value;
        sendBar.setLayoutParams(params);
    }

    /**
     * Enters search mode. It collapses the send bar, hides the action bar and tabs, and shows the
     * "NoResult" empty message for searches that find nothing.
     */
    private void showNoResults() {

        searchView.showSearchAnimated(true);
        collapseSendBar();
        ScreenHelper.hide(true);
        emptyView.setMessage(LocaleController.getString("NoResult", R.string.NoResult));

        if (isMoments) {
            shareTabs.setVisibility(View.GONE);
        }

        //reset search
        searchView.getEditText().setText("");
    }

    /**
     * Mirrors collapseSendBar: it cancels a running collapse, creates the 0 to 44dp animator on
     * first use, and leaves a running expansion alone.
     */
    private void expandSendBar() {
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }

        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofInt(0, AndroidUtilities.dp(44));
            expandAnimator.setDuration(200);
            if (animatorUpdateListener == null) {
                animatorUpdateListener = animation -> {
                    applyExpandHeight(animation);
                };
            }
            expandAnimator.addUpdateListener(animatorUpdateListener);
        } else if (expandAnimator.isRunning()) {
            return;
        }
        expandAnimator.start();
    }

    /**
     * The counter shows the number of distinct selected ids. The button turns grey and normal
     * weight when the selection is empty, and themed and bold when it is not.
     */
    private void updateSendButton() {
        ArrayList<Long> temp = dialogsAdapter.getSelectedIds();
        ArrayList<Long> selectedDialogIds = new ArrayList<>(new HashSet<>(temp));

        selectedCounter.setCount(selectedDialogIds.size());

        // This test uses the raw list size. It is zero only when the distinct count is zero too,
        // so the counter and the button style agree.
        if (dialogsAdapter.getSelectedIds().size() == 0) {
            sendButton.setTextColor(0xFF888888);
            sendButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            sendButton.setTextColor(Theme.getColor("key_global_light_color"));
            sendButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    /**
     * Search mode is closed first. When opened from a mini program, that program and this fragment
     * both close. In either case false is returned instead of deferring to the base handling.
     */
    @Override
    public boolean onBackPressed() {
        if (searchView.isSearchMode()) {
            updateEmptyView();
            return false;
        }

        if (isFromMiniProgram) {
            MiniProgramUtils.closeTopMiniProgram((FragmentActivity) getParentActivity());
            finishFragment();
            return false;
        }
        return super.onBackPressed();
    }

    /**
     * Registers for dialog reloads and contact updates, which are removed in onFragmentDestroy,
     * and requests the first 100 dialogs. getArguments() must be non-null here and in createView.
     */
    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.DIALOGS_NEED_RELOAD);
        getNotificationCenter().addObserver(this, NotificationCenter.CONTACTS_DID_UPDATE);
        getMessagesController().loadDialogs(0, 100, true);

        ignoreAnonymousGroup = getArguments().getBoolean("ignoreAnonymousGroup", false);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.DIALOGS_NEED_RELOAD);
        getNotificationCenter().removeObserver(this, NotificationCenter.CONTACTS_DID_UPDATE);
    }

    /**
     * Builds a vertical layout: optional tabs, a 58dp search view, a weighted list area holding
     * the RecyclerView and a shared empty view, and a 44dp send bar. It reads the title,
     * IsMoments, searchHint, dialogsType (default 3), isFromMiniProgram and sendText arguments.
     */
    @Override
    public View createView(Context context) {
        ScreenHelper.setBackDrawable(Theme.backIcon);
        ScreenHelper.setAllowTitleUpdates(true);
        ScreenHelper.setTitle(getArguments().getString("title", LocaleController.getString("ShareTo_", R.string.ShareTo_)));

        ScreenHelper.showDivider();

        ScreenHelper.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Menu id -1 is the back item and 1 is the select-all text item added just below.
                // A second select-all tap clears the selection, with selectMode tracking which of
                // the two acts comes next.
                if (id == -1) {
                    finishFragment();
                    if (isFromMiniProgram) {
                        MiniProgramUtils.closeTopMiniProgram((FragmentActivity) getParentActivity());
                    }
                } else if (id == 1) {
                    if (selectMode == 0) {
                        selectMode = 1;
                        dialogsAdapter.selectAllDialogs();
                        selectAllItem.setText(LocaleController.getString("Cancel", R.string.Cancel));
                    } else {
                        selectMode = 0;
                        dialogsAdapter.clearSelection();
                        selectAllItem.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                    }
                    updateSendButton();
                }
            }
        });

        // The item is created hidden, and nothing in this fragment makes it visible again.
        selectAllItem = ScreenHelper.getRightMenu().addTextItem(1, LocaleController.getString("SelectAll", R.string.SelectAll)).getTextView();
        selectAllItem.setTextColor(Theme.getColor("key_global_light_color"));
        selectAllItem.setTextSize(15.0f);
        selectAllItem.setVisibility(View.GONE);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setClickable(true);

        isMoments = getArguments().getBoolean("IsMoments", false);
        if (isMoments){
            //tabs def.
            android.widget.LinearLayout tabs_container = new android.widget.LinearLayout(context);
            tabs_container.setOrientation(LinearLayout.VERTICAL);
            shareTabs = new ShareTabsView(context);
            tabs_container.setBackgroundColor(Theme.getColor("key_share_select_bg"));
            tabs_container.addView(shareTabs, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0 , 8 , 0 , 8));
            linearLayout.addView(tabs_container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }

        searchView = new SearchView(context);
        searchView.setBackgroundColor(Theme.getColor("key_share_select_bg"));
        searchView.setNeedCancelButton(true);
        searchView.setHint(getArguments().getString("searchHint", LocaleController.getString("SearchDialog", R.string.SearchDialog)));
        searchView.setOnClickListener(this::onSearchClick);
        searchView.setCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onCollapsed() {
                hasMoreResults = false;
                isSearchActive = false;
            }

            @Override
            public void onCancelClicked() {
                updateEmptyView();
            }

            // On the chats tab the search adapter is put in place and fed the query. On the
            // contacts tab an empty query with no contacts adapter returns early. Otherwise
            // contactsSearchAdapter is installed and searched.
            @Override
            public void onQueryChanged(String query) {
                if (showingChats) {
                    if (query.length() != 0 || searchResultAdapter != null) {
                        isSearchActive = true;

                        // The adapter is swapped only once. notifyDataSetChanged makes the list
                        // rebind from the search adapter's current data right after the swap.
                        if (searchResultAdapter != null && recyclerView.getAdapter() != searchResultAdapter) {
                            recyclerView.setAdapter(searchResultAdapter);
                            searchResultAdapter.notifyDataSetChanged();
                        }
                    }

                    if (searchResultAdapter != null) {
                        searchResultAdapter.setSearchQuery(query);
                    }
                } else {

                    if (query.length() == 0 && contactsSearchAdapter == null) {
                        return;
                    } else {
                        if (recyclerView.getAdapter() != contactsSearchAdapter) {
                            recyclerView.setAdapter(contactsSearchAdapter);
                            contactsSearchAdapter.notifyDataSetChanged();
                        }
                    }

                    if (contactsSearchAdapter != null) {
                        contactsSearchAdapter.search(query);
                    }
                }
            }

            @Override
            public void onExpanded() {
                hasMoreResults = true;
            }
        });
        linearLayout.addView(searchView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 58, Gravity.CENTER_HORIZONTAL));

        // The RecyclerView swaps between four adapters: the dialog list, the contact list, and the
        // two search adapters. onItemClick finds out which one is showing by comparing against
        // them.
        recyclerView = new RecyclerListView(context, null, null);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        FrameLayout container = new FrameLayout(context);
        container.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        dialogsType = getArguments().getInt("dialogsType", 3);

        isFromMiniProgram = getArguments().getBoolean(IS_FROM_MINI_PROGRAM, false);

        // This adapter owns the selection list that every other list writes into. It also lists
        // the pinned selectedDialogIds ahead of the loaded dialogs.
        dialogsAdapter = new ShareDialogsAdapter(currentAccount, context, dialogsType, true);

        dialogsAdapter.setIgnoreAnonymousGroup(ignoreAnonymousGroup);

        emptyView = new EmptyView(context);
        if (dialogsType == 4) {
            emptyView.setMessage(LocaleController.getString("NoGroupToAdd", R.string.NoGroupToAdd));
        } else {
            emptyView.setMessage(LocaleController.getString("NoData", R.string.NoData));
        }

        // -1 is MATCH_PARENT in both directions, so the empty view overlays the whole list area.
        // All four adapters share this one empty view.
        container.addView(emptyView, LayoutHelper.createFrame(
                -1, -1));
        dialogsAdapter.setEmptyView(emptyView);

        recyclerView.setAdapter(dialogsAdapter);

        contactsAdapter = new ContactsAdapter();
        // Fills the contact list now, even when the contacts tab is never built.
        contactsAdapter.loadUsers();
        linearLayout.addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f, Gravity.BOTTOM));
        contactsAdapter.setEmptyView(emptyView);

        recyclerView.setOnItemClickListener((view, position) -> onItemClick(view, position));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 1 is RecyclerView.SCROLL_STATE_DRAGGING. A drag by the user hides the
                // keyboard.
                if (newState == 1) {
                    AndroidUtilities.hideKeyboard(ShareFragment.this.getParentActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Math.abs with +1 counts the visible rows. With rows 3 to 9 visible it gives 7.
                int visibleItemCount = Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                int totalItemCount = recyclerView.getAdapter().getItemCount();

                // During an active search, reaching the last row of the shown adapter asks for the
                // next page unless one is already loading. The return keeps dialog paging from
                // also running.
                if (hasMoreResults && isSearchActive) {

                    if (visibleItemCount > 0 && layoutManager.findLastVisibleItemPosition() == --totalItemCount) {
                        if (!searchResultAdapter.isLoadingMore()) {
                            searchResultAdapter.loadMore();
                        }
                    }
                    return;
                }
                // Measured against dialogsAdapter's count whatever adapter is shown. With 120
                // rows, paging starts once the last visible position reaches 110, and asks for 100
                // more dialogs. It reads from the cache until the server load state for index 0 is
                // set, and then only while that end state is not set.
                if (visibleItemCount > 0 && layoutManager.findLastVisibleItemPosition() >= dialogsAdapter.getItemCount() - 10) {
                    boolean fromCache = !ShareFragment.this.getMessagesController().getDialogsLoadState().get(0);
                    if (fromCache || !ShareFragment.this.getMessagesController().getDialogsEndState().get(0)) {
                        ShareFragment.this.getMessagesController().loadDialogs(-1, 100, fromCache);
                    }
                }
            }
        });

        //model for search results
        searchResultAdapter = new org.normebex.ui.Adapters.DialogsAdapter(context, dialogsType == 4 ? 10 : 0, dialogsType == 4 ? 4 : 3, false, ignoreAnonymousGroup);
        // The arguments before this line pick the search mode by dialogsType: 10 and 4 for type 4,
        // 0 and 3 otherwise. Here the search adapter receives the same ignore list object, which
        // setIgnoreChatIds replaces later if called.
        searchResultAdapter.setIgnoreChatIds(ignoreChatIds);
        searchResultAdapter.setDialogsListener(new org.normebex.ui.Adapters.DialogsAdapter.DialogsAdapterListener() {
            @Override
            public void onTouchAt(int x, int y) {

            }

            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onLoadFinished() {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onItemLongClick(boolean pinned, int position) {

            }

            @Override
            public void onAvatarClick(BackupImageView backupImageView) {

            }

            @Override
            public void onDialogAdded(long did) {
                // Same pinning rule as a clicked search result, but without the Saved Messages
                // exception. The id is then added to the selection without a duplicate check, and
                // send and the counter remove repeats through a HashSet.
                if (!getMessagesController().dialogs.containsKey(did)) {
                    if (!selectedDialogIds.contains(did)) {
                        selectedDialogIds.add(did);
                    }
                }
                ArrayList<Long> selected = dialogsAdapter.getSelectedIds();
                if (selected != null) {
                    selected.add(did);
                }
                updateEmptyView();
                updateSendButton();
            }

            @Override
            public void onChatRemoved(int i) {

            }

            @Override
            public void onSearchingChanged(boolean isSearching) {

            }
        });
        searchResultAdapter.setEmptyView(emptyView);

        //model for contacts
        contactsSearchAdapter = new SearchAdapter(getCurrentAccount(), context, null, false, false, false, true, 0);
        // Both search adapters report "no results" through the same empty view as the plain lists.
        contactsSearchAdapter.setEmptyView(emptyView);

        //footer view with send button
        sendBar = new FrameLayout(context);
        // The 1dp top padding keeps room for the 1dp divider drawn along the top edge.
        sendBar.setBackgroundColor(Theme.getColor("key_share_select_bg"));
        sendBar.setPadding(0, AndroidUtilities.dp(1), 0, 0);
        linearLayout.addView(sendBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, Gravity.BOTTOM));
        View divider = new View(context);
        divider.setBackgroundColor(Theme.getColor("key_global_divider"));
        sendBar.addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP));

        //count
        LinearLayout countLayout = new LinearLayout(context);
        countLayout.setOrientation(LinearLayout.HORIZONTAL);
        sendBar.addView(countLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        selectedCounter = new DotCounterView(context);
        // The counter sits left of the send text in a centred row. It starts at zero because
        // updateSendButton first runs on a click or a tab change.
        selectedCounter.setTextSize(AndroidUtilities.dp(12));
        selectedCounter.setTextColor(Theme.getColor(Theme.KEY_COUNTER_TEXT_COLOR));
        selectedCounter.setBackgroundColor(Theme.getColor("key_global_light_color"));
        countLayout.addView(selectedCounter);

        //send button
        sendButton = new TextView(context);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sendButton.setTextColor(0xFF888888);
        sendButton.setText(getArguments().getString("sendText", LocaleController.getString("Send", R.string.Send)));

        countLayout.addView(sendButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 6, 0, 0, 0));
        // The whole bar is the send target, not only the text.
        sendBar.setOnClickListener(this::onSendClick);

        fragmentView = linearLayout;
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On a dialogs reload, pinned ids that are now loaded are removed so each dialog shows in only
     * one row. The list is refreshed only when it is showing, and never while the RecyclerView is
     * computing layout, since RecyclerView forbids notify calls during layout.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.DIALOGS_NEED_RELOAD) {
            if (recyclerView != null) {
                for (int i = 0; i < selectedDialogIds.size(); i++) {
                    long did = selectedDialogIds.get(i);
                    if (getMessagesController().dialogs.containsKey(did)) {
                        // did is a primitive long, so Java boxes it and remove(Object) removes by
                        // value, not by index. The i-- keeps the loop from skipping the element
                        // that shifts into slot i.
                        selectedDialogIds.remove(did);
                        i--;
                    }
                }
                if(recyclerView.getAdapter() == dialogsAdapter && !recyclerView.isComputingLayout()) {
                    dialogsAdapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.CONTACTS_DID_UPDATE) {
            if(recyclerView.getAdapter() == dialogsAdapter && !recyclerView.isComputingLayout()) {
                dialogsAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setSelectionCallback(SelectionCallback callback) {
        selectionCallback = callback;
    }

    /**
     * Replaces the list object instead of copying from it. The search adapter is updated only if
     * createView has already created it, and it receives the same list in createView otherwise.
     */
    public void setIgnoreChatIds(ArrayList<Integer> chatIds) {
        ignoreChatIds = chatIds;
        if (searchResultAdapter != null) {
            searchResultAdapter.setIgnoreChatIds(chatIds);
        }
    }

    /**
     * Receives the distinct selected dialog ids, in no set order, once per fragment at most,
     * because onSendClick clears the callback.
     */
    public interface SelectionCallback {
        void onSelected(ArrayList<Long> dids);
    }

    /**
     * Lists pinned ids first, then the loaded dialogs, and holds the selection shared by the whole
     * fragment. With 2 pinned ids and 5 dialogs the count is 7, and position 3 maps to dialog
     * index 1.
     */
    private class ShareDialogsAdapter extends org.normebex.ui.Adapters.BaseDialogsAdapter {

        ShareDialogsAdapter(int currentAccount, Context context, int type, boolean onlySelect) {
            super(currentAccount, context, type, onlySelect);
        }

        /**
         * Empties the shared selection. Pinned rows still draw checked, because onBindViewHolder
         * always checks them.
         */
        void clearSelection() {
            if (getSelectedIds() != null) {
                getSelectedIds().clear();
            }
            notifyDataSetChanged();
        }

        // dialogs picked from search that are not in the loaded list come first
        Object getItemAt(int position) {
            // Out-of-range positions return a plain Object, which onBindViewHolder matches to
            // neither branch, so nothing is bound.
            if (position >= 0 && position < getItemCount()) {
                if (position < selectedDialogIds.size()) {
                    return selectedDialogIds.get(position);
                } else if (getDialogs() != null) {
                    return getDialogs().get(position - selectedDialogIds.size());
                }
            }
            return new Object();
        }

        @Override
        public int getItemCount() {
            return selectedDialogIds.size() + (getDialogs() == null ? 0 : getDialogs().size());
        }

        /**
         * Replaces the selection with every loaded dialog that is not ignored. Pinned ids that are
         * not loaded are left out of the selection.
         */
        void selectAllDialogs(){
            if (getDialogs() != null){
                if (getSelectedIds() != null){
                    getSelectedIds().clear();
                    for (TLRPC.Dialog2 d : getDialogs()) {
                        if (ignoreChatIds.contains((int) d.id) || ignoreChatIds.contains((int) -d.id)) {
                            continue;
                        }
                        getSelectedIds().add(Long.valueOf(d.id));
                    }
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Resolves the row's id the same way getItemAt does, with 0 when out of range, and skips
         * ignored ids. Otherwise it flips membership in the shared selection and the cell's
         * checkbox without a rebind.
         */
        void toggleItemSelection(View visibleView, int position) {
            //update selected dialogs
            ShareDialogCell cell = (ShareDialogCell) visibleView;
            long id = 0;
            if (position < selectedDialogIds.size()){
                id = selectedDialogIds.get(position);
            } else if (getDialogs() == null){
                id = 0;
            }else{
                int position_ = selectedDialogIds.size();
                if (position < getDialogs().size() + position_) {
                    id = getDialogs().get(position - selectedDialogIds.size()).id;
                }
            }

            if (ignoreChatIds.contains((int)id) || ignoreChatIds.contains((int)-id))
                return;

            // id is a long, so it is boxed and remove(Object) drops one matching entry by value.
            if (getSelectedIds() != null && getSelectedIds().contains(id)) {
                getSelectedIds().remove(id);
                cell.setChecked(false);
            } else {
                if (getSelectedIds() != null) {
                    getSelectedIds().add(id);
                }
                cell.setChecked(true);
            }
        }

        /**
         * Cells are recycled, so the enabled state is reset first, and a later dim or check
         * applies only to this binding.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ShareDialogCell cell = (ShareDialogCell) holder.itemView;

            Object item = getItemAt(position);
            cell.setEnabledState();

            // Pinned ids always draw checked, whatever the selection holds.
            if (item instanceof Long){
                //selected dialog id
                cell.bind((Long) item);
                cell.setChecked(true);
            }
            else if (item instanceof TLRPC.Dialog2) {
                //real dialogs
                TLRPC.Dialog2 dialog = (TLRPC.Dialog2) item;
                long id = dialog.id;

                cell.bind(id);

                // Ignored dialogs are bound and dimmed to half opacity. Clicks on them are refused
                // in toggleItemSelection.
                if (ignoreChatIds.contains((int)id) || ignoreChatIds.contains((int)-id)){
                    cell.setDisabledState();
                }

                if (getSelectedIds() != null && getSelectedIds().contains(id)) {
                    cell.setChecked(true);
                } else {
                    cell.setChecked(false);
                }
            }
        }

        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is a ShareDialogCell, which onBindViewHolder relies on in its cast.
            View view = new ShareDialogCell(parent.getContext());
            view.setBackgroundColor(Theme.getColor("key_share_list_bg"));
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * A fixed-height row showing a checkbox, a round avatar with an optional type badge, a title
     * and a verified mark. It draws its own bottom divider and a highlight while checked.
     */
    private class ShareDialogCell extends FrameLayout {

        private BackupImageView avatarView;
        private TextView titleView;
        private ImageView groupIcon;
        private CheckBox checkBox;

        private AvatarDrawable avatarDrawable;
        private int iconSize;
        private boolean isVerified;

        TLRPC.Chat chat = null;
        TLRPC.User user = null;

        public ShareDialogCell(@NonNull Context context) {
            super(context);

            initViews();
        }

        private void initViews() {
            // A FrameLayout skips onDraw by default. This lets the divider, the highlight and the
            // verified icon in onDraw be painted.
            setWillNotDraw(false);

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL));

            avatarView = new BackupImageView(getContext());
            avatarView.setRoundRadius(AndroidUtilities.dp(19));
            // The 19dp corner radius on a 37dp square makes the avatar round. The 45dp left margin
            // leaves room for the checkbox at 15dp.
            linearLayout.addView(avatarView, LayoutHelper.createLinear(37, 37, 45, 0, 10, 0));

            checkBox = new CheckBox(getContext(), 22, null);
            checkBox.setVisibility(VISIBLE);
            checkBox.setType(1);
            checkBox.setKeys(null, null, "divider");
            checkBox.getCheckBoxView().setDrawBackground(true);
            addView(checkBox, LayoutHelper.createFrame(22, 22, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

            titleView = new TextView(getContext());
            titleView.setTextSize(15);
            titleView.setMaxLines(1);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setPadding(AndroidUtilities.dp(3), 0, AndroidUtilities.dp(3), 0);
            titleView.setTextColor(Theme.getColor("key_global_general_text_color"));
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleView.setCompoundDrawablePadding(AndroidUtilities.dp(2));
            linearLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 15, 0));

            groupIcon = new ImageView(getContext());
            groupIcon.setBackgroundResource(R.drawable.dialog_list_group_circle_bg);
            groupIcon.setElevation(AndroidUtilities.dp(1.5f));
            groupIcon.setTranslationZ(getContext().getResources().getDimension(R.dimen.groupIconZ));
            // The 14dp badge is placed at 69dp from the left and pushed down 11.5dp, so it
            // overlaps the avatar's lower right. The raised elevation keeps it drawn above the
            // avatar.
            addView(groupIcon, LayoutHelper.createFrame(14, 14, Gravity.CENTER_VERTICAL, 69, 11.5f, 0, 0));
            int padding = AndroidUtilities.dp(2.5f);
            groupIcon.setPadding(padding, padding, padding, padding);
            groupIcon.setVisibility(GONE);

            avatarDrawable = new AvatarDrawable();
            iconSize = AndroidUtilities.dp(14);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The measured height is forced to 58dp whatever the children ask for. The width is
            // kept as measured.
            setMeasuredDimension(getMeasuredWidth(), AndroidUtilities.dp(58));
        }

        public void setDisabledState() {
            setAlpha(0.5f);
        }

        public void setEnabledState() {
            setAlpha(1.0f);
        }

        /**
         * invalidate is needed because onDraw paints the highlight from the checkbox state.
         */
        public void setChecked(boolean checked) {
            checkBox.setChecked(checked, true);
            invalidate();
        }

        /**
         * Resolves a dialog id to a user, chat or encrypted chat from the MessagesController
         * cache. It then sets the avatar, the title, the title colour, the badge and the verified
         * flag. Ids missing from the cache leave both user and chat null.
         */
        public void bind(long did) {
            chat = null;
            user = null;
            // lower 32 bits hold the peer id, higher ones the encrypted chat id or a channel marker
            int lower_id = (int) did;
            // The shift is arithmetic, so a negative id such as -77 gives high_id -1 and reaches
            // the lower_id < 0 branch, not the high_id == 1 one.
            int high_id = (int) (did >> 32);
            isVerified = false;

            TLRPC.EncryptedChat encryptedChat = null;
            if (lower_id != 0) {
                // An upper half of 1 means the lower half is looked up directly as a chat id.
                if (high_id == 1) {
                    chat = getMessagesController().getChat(lower_id);
                    if (chat != null) {
                        isVerified = chat.verified;
                    }
                } else {
                    if (lower_id < 0) {
                        chat = getMessagesController().getChat(-lower_id);
                        if (chat != null) {
                            isVerified = chat.verified;
                        }
                    } else {
                        user = getMessagesController().getUser(lower_id);
                        if (user != null) {
                            isVerified = user.verified;
                        }
                    }
                }
            } else {
                // For an encrypted chat the cell shows the peer user, with the secret-chat title
                // colour and badge.
                encryptedChat = getMessagesController().getEncryptedChat(high_id);
                if (encryptedChat != null) {
                    user = getMessagesController().getUser(encryptedChat.user_id);
                }
            }
            String title;
            TLRPC.FileLocation photoPath = null;

            if (user != null) {
                avatarDrawable.setInfo(user);

                // Saved Messages gets a special avatar type and no photo path, along with its own
                // localized title.
                if (UserObject.isSavedMessages(user)) {
                    avatarDrawable.setAvatarType(1);
                    photoPath = null;
                } else {
                    photoPath = UserObject.getUserPhoto(user, false);
                }

                if (UserObject.isSavedMessages(user)) {
                    title = LocaleController.getString("SavedMessages", R.string.SavedMessages);
                } else {
                    title = UserObject.getDisplayName(user, true);
                }

                if (encryptedChat != null) {
                    titleView.setTextColor(Theme.getColor("chats_secretName1"));
                } else {
                    titleView.setTextColor(Theme.getColor("chats_name1"));
                }
            } else {
                titleView.setTextColor(Theme.getColor("key_global_general_text_color"));
                if (chat != null) {
                    title = chat.title;
                    if (chat.photo != null) {
                        photoPath = chat.photo.photo_small;
                    }
                    avatarDrawable.setInfo(chat);
                } else {
                    title = null;
                }
            }

            // When nothing resolves, title stays null and the recycled cell keeps its previous
            // text.
            if (title != null) {
                titleView.setText(title);
            }

            // Chats whose photo lists users get a merged avatar bitmap at 37dp square. All other
            // rows load photoPath with avatarDrawable as the placeholder.
            if (chat != null && chat.photo != null && chat.photo.users != null) {
                Bitmap merge = AvatarMerger.loadMergedAvatar(chat.photo.users, AndroidUtilities.dp(37), AndroidUtilities.dp(37));
                avatarView.setImageBitmap(merge);
            } else {
                avatarView.setImage(photoPath, "50_50", avatarDrawable);
            }

            // Badge precedence: secret chat, then anonymous, megagroup, broadcast, and plain
            // group. A user row with no encrypted chat gets no badge.
            Drawable drawable = null;
            if (encryptedChat != null) {
                drawable = Theme.secretChatIcon;
            } else {
                if (chat != null) {
                    if (chat.anonymous) {
                        drawable = Theme.anonymousIcon;
                    } else {
                        if (chat.megagroup) {
                            drawable = Theme.megagroupIcon;
                        } else if (chat.broadcast) {
                            drawable = Theme.broadcastIcon;
                        } else {
                            drawable = Theme.defaultGroupIcon;
                        }
                    }
                }
            }

            if (drawable != null) {
                drawable.setBounds(0, 0, iconSize, iconSize);
                groupIcon.setVisibility(View.VISIBLE);
                groupIcon.setImageDrawable(drawable);
            } else {
                groupIcon.setVisibility(View.GONE);
            }
        }
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The divider starts past the 61dp avatar area in left-to-right layouts and ends 61dp
            // short in right-to-left ones. It is drawn 0.5dp above the bottom edge.
            int startPadding = LocaleController.isRTL ? 0 : AndroidUtilities.dp(61);
            int endPadding = getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(61) : 0);
            canvas.drawLine(startPadding, getMeasuredHeight() - AndroidUtilities.dp(0.5f), endPadding, getMeasuredHeight() - AndroidUtilities.dp(0.5f), Theme.getDividerPaint(0.5f));

            if (checkBox != null && checkBox.isChecked()) {
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), Theme.highlightPaint);
            }

            if (isVerified) {
                int verY = getMeasuredHeight() / 2;
                // The verified icon sits just right of the title, centred vertically and iconSize
                // (14dp) square, so it moves with the title's width.
                Theme.verifiedIcon.setBounds(titleView.getRight(), verY - iconSize / 2, titleView.getRight() + iconSize, verY + iconSize / 2);
                Theme.verifiedIcon.draw(canvas);
            }
        }
    }

    /**
     * A two-segment toggle that switches the fragment between its chat and contact lists. It
     * paints its own outline and middle divider behind the two tabs.
     */
    public class ShareTabsView extends LinearLayout{


        private TextView chatsTab, contactsTab;
        private Paint dividerPaint = new Paint();
        private final GradientDrawable chatsBackground = new GradientDrawable();
        private final GradientDrawable contactsBackground = new GradientDrawable();


        public ShareTabsView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context){
            setWillNotDraw(false);
            // The 0.5dp padding, and the contacts tab's 0.5dp left margin, let the grey fill from
            // onDraw show as an outline and a divider between the tabs.
            setPadding(AndroidUtilities.dp(0.5f), AndroidUtilities.dp(0.5f), AndroidUtilities.dp(0.5f), AndroidUtilities.dp(0.5f));
            setOrientation(LinearLayout.HORIZONTAL);
            dividerPaint.setStyle(Paint.Style.FILL);
            dividerPaint.setColor(Color.parseColor("#ffb2b2b2"));
            dividerPaint.setAntiAlias(true);
            dividerPaint.setStrokeWidth(1);

            chatsTab = new TextView(context);
            chatsTab.setGravity(Gravity.CENTER);
            chatsTab.setText(LocaleController.getString("ShareToChats", R.string.ShareToChats));
            chatsTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            chatsTab.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(5), AndroidUtilities.dp(10), AndroidUtilities.dp(5));
            chatsTab.setTextColor(Theme.getColor("key_shareToChatSelectText"));
            chatsTab.setMaxLines(1);
            int normalTextSize = AndroidUtilities.sp(26);
            chatsTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalTextSize);
            // The radius is computed as dp(sp(10)) here and again in onDraw, so the outline
            // matches the tab corners.
            int roundSize = AndroidUtilities.dp(AndroidUtilities.sp(10));

            // GradientDrawable radii go in pairs, clockwise from top-left. This rounds the chats
            // tab's top-left and bottom-left corners, and the contacts array rounds the top-right
            // and bottom-right ones.
            chatsBackground.setCornerRadii(new float[]{roundSize, roundSize, 0, 0, 0, 0, roundSize, roundSize});
            chatsBackground.setColor(Theme.getColor("key_shareToChatSelect"));
            chatsTab.setBackground(chatsBackground);

            addView(chatsTab, LayoutHelper.createLinear(90, LayoutHelper.WRAP_CONTENT, 1, Gravity.CENTER_VERTICAL, 0, 0, 0, 0));
            chatsTab.setOnClickListener(this::onChatsTabClick);


            contactsTab = new TextView(context);
            contactsTab.setGravity(Gravity.CENTER);
            contactsTab.setText(LocaleController.getString("ShareToContacts", R.string.ShareToContacts));
            contactsTab.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(5), AndroidUtilities.dp(10), AndroidUtilities.dp(5));
            contactsTab.setTextColor(Theme.getColor("key_shareToContactsSelectText"));
            contactsTab.setMaxLines(1);
            contactsTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalTextSize);

            contactsBackground.setCornerRadii(new float[]{0, 0, roundSize, roundSize, roundSize, roundSize, 0, 0});
            contactsBackground.setColor(Theme.getColor("key_shareToContactsSelect"));
            contactsTab.setBackground(contactsBackground);

            addView(contactsTab, LayoutHelper.createLinear(90, LayoutHelper.WRAP_CONTENT, 1, Gravity.CENTER_VERTICAL, 0.5f, 0, 0, 0));
            contactsTab.setOnClickListener(this::onContactsTabClick);
        }

        /**
         * Acts only when switching tabs. It swaps the colours, refreshes the send button, shows
         * the dialog list and restores the chat search hint. A "searchHint" argument overrides
         * both tabs' defaults.
         */
        private void onChatsTabClick(View v){
            if (!showingChats) {
                showingChats = true;
                setTabSelected(true);
                updateSendButton();
                recyclerView.setAdapter(dialogsAdapter);
                searchView.setHint(getArguments().getString("searchHint", LocaleController.getString("SearchDialog", R.string.SearchDialog)));
            }
        }

        /**
         * Mirror of onChatsTabClick. The selection is shared, so picks from both tabs are sent
         * together.
         */
        private void onContactsTabClick(View v){
            if (showingChats) {
                showingChats = false;
                setTabSelected(false);
                updateSendButton();
                recyclerView.setAdapter(contactsAdapter);
                searchView.setHint(getArguments().getString("searchHint", LocaleController.getString("SearchContactOrUserName", R.string.SearchContactOrUserName)));
            }
        }

        /**
         * The "ChatSelect" colour keys mark whichever tab is active and the "ContactsSelect" keys
         * the inactive one, so the keys trade places between the tabs on each switch.
         */
        private void setTabSelected(Boolean isSelectShareToChat) {
            if (isSelectShareToChat){
                chatsTab.setTextColor(Theme.getColor("key_shareToChatSelectText"));
                chatsTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                contactsTab.setTextColor(Theme.getColor("key_shareToContactsSelectText"));
                contactsTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                chatsBackground.setColor(Theme.getColor("key_shareToChatSelect"));
                contactsBackground.setColor(Theme.getColor("key_shareToContactsSelect"));
            } else {
                chatsTab.setTextColor(Theme.getColor("key_shareToContactsSelectText"));
                chatsTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                contactsTab.setTextColor(Theme.getColor("key_shareToChatSelectText"));
                contactsTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                chatsBackground.setColor(Theme.getColor("key_shareToContactsSelect"));
                contactsBackground.setColor(Theme.getColor("key_shareToChatSelect"));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int roundSize = AndroidUtilities.dp(AndroidUtilities.sp(10));
            // LinearLayout draws onDraw before its children, so the tabs cover this grey fill
            // except at the padding edges and the central line.
            canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), roundSize, roundSize, dividerPaint);
            canvas.drawLine(getMeasuredWidth()/2f, 0, getMeasuredWidth()/2f, getMeasuredHeight(), dividerPaint);

        }
    }

    /**
     * Lists the account's contacts, without the user's own entry, as ContactCells whose checks
     * mirror the shared selection. Toggling a contact writes its user id into that selection.
     */
    public class ContactsAdapter extends RecyclerListView.SelectionAdapter {
        private ArrayList<TLRPC.ContactRecord> users = new ArrayList<>();
        private View emptyView;
        private int userCount = 0;

        private int currentAccount;

        private void refreshAdapter() { notifyDataSetChanged(); }

        /**
         * Called when sortContactsForSections completes. The refresh is posted to the UI thread
         * before notifying observers.
         */
        private void onUsersLoaded(Object[] args) { AndroidUtilities.runOnUIThread(this::notifyDataSetChanged); }

        public ContactsAdapter() {
            currentAccount = UserConfig.selectedAccount;
        }

        /**
         * Posted to the UI thread. It shows the shared empty view for 0 contacts and hides it
         * otherwise.
         */
        private void updateEmptyVisibility(int size) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (emptyView != null) {
                        if (size == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        public void setEmptyView(View view) {
            emptyView = view;
        }

        /**
         * Converts the user id to a Long so it matches the selection's entries. Removal goes
         * through indexOf, which drops only the first match. The send button is refreshed directly
         * here.
         */
        void toggleUserSelection(View visibleView, int position) {
            ContactCell cell = (ContactCell) visibleView;
            Long id = (long) users.get(position).user_id;

            if (dialogsAdapter.getSelectedIds() != null && dialogsAdapter.getSelectedIds().contains(id)) {
                dialogsAdapter.getSelectedIds().remove(dialogsAdapter.getSelectedIds().indexOf(id));
                cell.setChecked(false, true);
            } else {
                if (dialogsAdapter.getSelectedIds() != null) {
                    dialogsAdapter.getSelectedIds().add(id);
                }
                cell.setChecked(true, true);
            }
            updateSendButton();
        }

        /**
         * Copies the contact list and removes the first entry whose id equals the client user's.
         * userCount is fixed here, so later contact changes show only after another loadUsers
         * call.
         */
        public void loadUsers() {
            ContactsAdapter adapter = this;
            users.clear();
            users.addAll(ContactsController.getInstance(currentAccount).contactList);
            for (int i = 0; i < users.size(); i++) {
                if (UserConfig.getInstance(currentAccount).getClientUserId() == users.get(i).user_id) {
                    users.remove(i);
                    break;
                }
            }
            userCount = users.size();
            ContactsController.getInstance(currentAccount).sortContactsForSections(users, (Object[] args) -> adapter.onUsersLoaded(args));
        }

        @Override
        public int getItemCount() {
            // Each count query also posts an empty-view update, so the shared empty view follows
            // this list while it is showing.
            updateEmptyVisibility(userCount);
            return userCount;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContactCell cell = (ContactCell) holder.itemView;
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(this.users.get(position).user_id);
            cell.setData(user, null, null, 0);
            // Reset to unchecked first because cells are recycled, then checked again if the user
            // is in the shared selection. The status line is hidden in this picker.
            cell.setChecked(false, true);
            cell.setCellType(0);
            if (cell.statusView.getVisibility() == View.VISIBLE) {
                cell.statusView.setVisibility(View.GONE);
            }
            if (dialogsAdapter.getSelectedIds().contains((long) users.get(position).user_id)) {
                cell.setChecked(true, true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new ContactCell(parent.getContext());
            // The background colour set on the next line replaces this selector drawable.
            view.setBackground(Theme.getSelectorDrawable(false));
            view.setBackgroundColor(Theme.getColor("key_share_list_bg"));
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {};
        }
    }
}
