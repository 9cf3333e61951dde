/*
 * Lists the account's groups under four tabs (all, created, managed, joined), with a search field
 * and swipe actions for leaving, transferring or disbanding a group. Chats are first read from the
 * local ContactPrefs cache on a background thread and then refreshed from the server with
 * GetGroupsRequest. Both paths feed categorizeChats, which sorts the chats and splits them into
 * the category lists on the UI thread; filterByTab then hands the selected list to ChatAdapter.
 * ChatAdapter shows that list plus a trailing count footer, or, while isSearching is set,
 * debounced search results computed on the search queue. A swipe action opens a dialog whose
 * choice leaves the chat, disbands it, or fetches password settings to decide whether an ownership
 * transfer can go ahead.
 */
package org.normebex.ui.Contact;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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

import org.normebex.messenger.AvatarMerger;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.CreateGroupTypeFragment;
import org.normebex.ui.SearchUtils;
import org.normebex.ui.chat.ChatMembersFragment;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.RadioColorHelper;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.myviews.LoadingView;
import org.normebex.ui.myviews.slidelayout.SlideDeleteView;
import org.normebex.ui.myviews.slidelayout.SlideHelper;
import org.normebex.ui.myviews.slidelayout.SlideLayout;

import x260ky.m720gs.a2m0t.wz00h.R;

public class GroupListFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * One controller shared by every swipeable row, so an open row menu can be closed from one
     * place when the tab changes or new search results arrive.
     */
    private org.normebex.ui.myviews.slidelayout.SlideHelper slideController;
    private boolean initialized = false;
    /**
     * Every non-broadcast chat, newest first. categorizeChats rebuilds it from scratch, and
     * searchChats copies it, so search always covers all groups whatever tab is selected.
     */
    private ArrayList<TLRPC.Chat> allChats = new ArrayList<>();
    /**
     * Each non-broadcast chat goes into exactly one of these three lists. It goes here if the user
     * is the creator, into managedChats if ChatObject.isManaged holds, and into joinedChats
     * otherwise.
     */
    private ArrayList<TLRPC.Chat> createdChats = new ArrayList<>();
    private ArrayList<TLRPC.Chat> joinedChats = new ArrayList<>();
    private ArrayList<TLRPC.Chat> managedChats = new ArrayList<>();
    private RelativeLayout tapLayout;
    private RadioGroup tabGroup;
    private RelativeLayout contentLayout;
    private RecyclerListView listView;
    private TextView emptyView;
    private View blackLine;
    private SearchView searchView;
    private ChatAdapter chatAdapter;
    /**
     * Created in createView, and again by loadGroupsFromCache when the cache is empty; it is set
     * to null after dismissal. ChatAdapter.updateEmptyView treats a non-null value as "still
     * loading" and keeps the empty text hidden.
     */
    private org.normebex.ui.components.dialog.LoadingDialog loadingDialog;
    /**
     * Ensures fetchGroups has only one server request in flight; it is cleared inside the response
     * callback.
     */
    private boolean isLoading;
    private LoadingView loadingView;
    /**
     * Holds the id that sendRequest returned for the password lookup started by deleteChat.
     */
    private int requestId;
    /**
     * Password settings from the most recent lookup; handleTransferResult stores them here after
     * lengthening their new_salt.
     */
    private TLRPC.PasswordSettingsBase passwordSettings;

    /**
     * Does not delete directly. It shows the loading view, asks the server for the account's
     * password settings, and sends the reply through postTransferResult to handleTransferResult on
     * the UI thread. The empty ChatFull travels along and is later handed to ChatMembersFragment.
     */
    private void deleteChat(TLRPC.Chat chat) {
        loadingView.showOnUiThread();
        TLRPC.ChatFull chatFull = new TLRPC.TL_chatFullEmpty();
        requestId = getConnectionsManager().sendRequest(new TLRPC.TL_account_getPassword(), (response, error) -> postTransferResult(chat, chatFull, response, error), 10);
    }

    /**
     * Maps the checked radio id to its category list and passes it to the adapter, which copies
     * it. An id that matches no case, for example -1 when no button is checked, leaves the
     * adapter's list as it was.
     */
    private void filterByTab(int tapId) {
        switch (tapId) {
            case R.id.rb_all:
                chatAdapter.setChats(allChats);
                break;
            case R.id.rb_joined:
                chatAdapter.setChats(joinedChats);
                break;
            case R.id.rb_my:
                chatAdapter.setChats(createdChats);
                break;
            case R.id.rb_myManage:
                chatAdapter.setChats(managedChats);
                break;
        }
    }

    /**
     * Returns early when getChat gives null, which is what the footer row yields.
     * MessagesController.checkCanOpenChat may still refuse, and then nothing is presented.
     */
    private void openChat(TLRPC.Chat chat) {
        if (chat == null) return;
        Bundle args = new Bundle();
        args.putInt("chat_id", chat.id);
        if (getMessagesController().checkCanOpenChat(args, this))
            presentFragment(new ChatActivity(args));
    }

    /**
     * A creator sees a prompt to choose a new moderator and a transfer button; anyone else sees
     * the plain leave confirmation. Both buttons go to onDeleteConfirmed, which branches on
     * chat.creator again.
     */
    private void showLeaveDialog(final TLRPC.Chat chat) {
        if (chat == null) return;
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        if (chat.creator) {
            builder.setMessage(LocaleController.getString("chooseModerator", R.string.chooseModerator));
        } else {
            builder.setMessage(LocaleController.getString("AreYouSureDeleteAndExit", R.string.AreYouSureDeleteAndExit));

        }
        builder.setPositiveButton(LocaleController.getString(chat.creator ? "transferModerator" : "OK", chat.creator ? R.string.transferModerator : R.string.OK), (dialogInterface, which) -> onDeleteConfirmed(chat, dialogInterface, which));
        builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    /**
     * Leaves search mode and restores the tab strip. isSearching is cleared before the separator
     * check, so the check looks at the tab list. There the count includes the footer, so "more
     * than one" means at least one real chat.
     */
    private void resetSearch() {
        searchView.showLabel();
        chatAdapter.isSearching = false;
        tapLayout.setVisibility(View.VISIBLE);
        if (Theme.isDarkTheme() && !chatAdapter.isSearching && chatAdapter.getItemCount() > 1)
            blackLine.setVisibility(View.VISIBLE);
        else blackLine.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        searchView.getEditText().setText("");
        // Clears the result lists through the UI-thread path, so search rows left over cannot be
        // shown if search is entered again.
        chatAdapter.publishSearchResults(new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Reads the cached chats on a new thread so the UI thread is not blocked. If the cache holds
     * chats, any loading dialog is dismissed and the cached list is shown at once. Otherwise the
     * non-dismissible loading dialog is shown. Either way fetchGroups then runs, and its result
     * replaces both the cache and the lists.
     */
    private void loadGroupsFromCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result may be null; categorizeChats ignores null, and the size check below
                // treats null like an empty cache.
                final ArrayList<TLRPC.Chat> chats = ContactPrefs.getInstance(currentAccount).getList("GroupAndChannel");
                categorizeChats(chats);
                AndroidUtilities.runOnUiThread(new Runnable() {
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
                                loadingDialog = new org.normebex.ui.components.dialog.LoadingDialog(getParentActivity());
                                loadingDialog.setDismissible(false);
                            }
                            // Reuses the dialog from createView if it is still set, and creates
                            // one only if an earlier dismissal cleared the field.
                            showDialog(loadingDialog);
                            loadingDialog.setCanceledOnTouchOutside(false);
                        }
                        fetchGroups();
                    }
                });
            }
        }).start();
    }

    /**
     * Shown for managed anonymous chats, which get no transfer option. Confirming deletes the
     * dialog whose id is the negative chat id.
     */
    private void showDisbandDialog(TLRPC.Chat chat) {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(LocaleController.getString("AreYouSureDeleteAndExit", R.string.AreYouSureDeleteAndExit));
        builder.setPositiveButton(LocaleController.getString("DisbandChannel", R.string.DisbandChannel), (dialog, which) -> onDisbandConfirmed(chat, dialog, which));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
        showDialog(builder.create());
    }

    /**
     * A bottom sheet with two entries, in this order: transfer (index 0) and disband (index 1).
     * onChannelOptionChosen relies on those indexes.
     */
    private void showChannelOptions(TLRPC.Chat chat) {
        new org.normebex.ui.ActionBar.BottomSheet.BottomSheetBuilder(getContext(), false).setItems(3, new String[]{LocaleController.getString("transferModerator", R.string.transferModerator), LocaleController.getString("DisbandChannel", R.string.DisbandChannel)}, (dialog, which) -> onChannelOptionChosen(chat, dialog, which)).show();
    }

    /**
     * Returns at once if a fetch is already running. Otherwise it sends GetGroupsRequest with type
     * 0 from a new thread. A ChatsResponse is written to the cache and categorized. The loading
     * dialog is dismissed and the current tab re-filtered whether or not the request succeeded, so
     * on error the earlier lists stay on screen.
     */
    private void fetchGroups() {
        if (isLoading) return;
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                TLRPC2.GetGroupsRequest request = new TLRPC2.GetGroupsRequest();
                request.type = 0;
                getConnectionsManager().sendRequest(request, new RequestDelegate() {
                    @Override
                    public void run(TLObject response, TLRPC.RpcError error) {
                        // instanceof is already false for null, so only ChatsResponse replies
                        // reach the cache.
                        if (response != null && response instanceof TLRPC.ChatsResponse) {
                            ArrayList<TLRPC.Chat> chats = ((TLRPC.ChatsResponse) response).chats;
                            ContactPrefs.getInstance(currentAccount).putList("GroupAndChannel", chats);
                            categorizeChats(chats);
                        }
                        AndroidUtilities.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                filterByTab(tabGroup.getCheckedRadioButtonId());
                            }
                        });
                        // Cleared on the network callback thread, not after the posted UI refresh
                        // has run.
                        isLoading = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Rows are recycled, so the menu is rebuilt on every bind. It always holds exactly one view,
     * at action index 0, which is the only index onItemAction handles. Managed anonymous chats get
     * a Disband label, other managed chats get Transfer-or-disband, and the rest get the delete
     * icon with Delete-and-exit.
     */
    private void bindSlideActions(org.normebex.ui.myviews.slidelayout.SlideLayout layout, TLRPC.Chat chat) {
        layout.setSlideEnabled(true);
        layout.clearMenuViews();
        org.normebex.ui.myviews.slidelayout.SlideDeleteView deleteView = new org.normebex.ui.myviews.slidelayout.SlideDeleteView(layout.getContext());
        if (ChatObject.isManaged(chat)) {
            deleteView.setContent(null, chat.anonymous ? LocaleController.getString("DisbandChannel", R.string.DisbandChannel) : LocaleController.getString("TransferOrDisband", R.string.TransferOrDisband));
        } else {
            deleteView.setContent(Theme.deleteIcon, LocaleController.getString("DeleteAndExit", R.string.DeleteAndExit));
        }
        deleteView.setBackgroundColor(Theme.getColor("key_global_slide_item_delete_bg"));
        // Fixed 68dp width for the revealed action, filling the row's height.
        deleteView.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtilities.dp(68), LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addMenuView(deleteView);
        layout.setSlideHelper(slideController);
    }

    /**
     * Safe to call from background threads: all list changes are posted to the UI thread, the same
     * thread that reads them. The passed list is sorted in place. Broadcast chats and null entries
     * are skipped. Chats that MessagesController does not know yet are added to it, so openChat
     * can find them later.
     */
    private void categorizeChats(ArrayList<TLRPC.Chat> chats) {
        if (chats != null) {
            AndroidUtilities.runOnUiThread(() -> {
            allChats.clear();
            createdChats.clear();
            joinedChats.clear();
            managedChats.clear();

            Collections.sort(chats, new Comparator<TLRPC.Chat>() {
                @Override
                public int compare(TLRPC.Chat o1, TLRPC.Chat o2) {
                    // Descending by date. For example, o1.date 100 and o2.date 200 return 100,
                    // which puts o2, the newer chat, first.
                    return o2.date - o1.date;
                }
            });

            for (TLRPC.Chat chat : chats) {
                if (chat != null && !chat.broadcast) {
                    allChats.add(chat);
                    if (chat.creator) {
                        createdChats.add(chat);
                    } else if (ChatObject.isManaged(chat)) {
                        managedChats.add(chat);
                    } else {
                        joinedChats.add(chat);
                    }
                    // Only adds missing chats, so entries MessagesController already holds are not
                    // replaced by these list objects.
                    if (getMessagesController().getChat(chat.id) == null) {
                        getMessagesController().putChat(chat, false);
                    }
                }
            }
            });
        }
    }

    /**
     * Inflates the tab strip and list, and places them 58dp from the top so they sit under the
     * 58dp search view added in createView. It then creates the adapter and slide controller,
     * styles the tabs, and starts the cache load.
     */
    private void initTabs(FrameLayout fl, Context context) {
        View tabs = View.inflate(context, R.layout.view_tap_layout, null);
        tapLayout = tabs.findViewById(R.id.rl_tap);
        contentLayout = tabs.findViewById(R.id.rl_content);
        tabGroup = tabs.findViewById(R.id.rg_tap);
        RadioButton tapAll = tabs.findViewById(R.id.rb_all);
        RadioButton tapMy = tabs.findViewById(R.id.rb_my);
        RadioButton tapJoined = tabs.findViewById(R.id.rb_joined);
        RadioButton tapMyManage = tabs.findViewById(R.id.rb_myManage);
        blackLine = tabs.findViewById(R.id.black_line);
        listView = tabs.findViewById(R.id.rv_list_data);
        emptyView = tabs.findViewById(R.id.tv_show_none);
        tapLayout.setBackgroundColor(Theme.isDarkTheme() ? Color.parseColor("#ff1c1c1e") : Color.parseColor("#fff7f7f7"));
        contentLayout.setBackgroundColor(Theme.isDarkTheme() ? Color.parseColor("#ff000000") : Color.parseColor("#fff7f7f7"));
        listView.setLayoutManager(new SafeLinearLayoutManager(context));
        chatAdapter = new ChatAdapter(currentAccount);
        slideController = new SlideHelper();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((float) AndroidUtilities.dp(8));
        gradientDrawable.setColor(Theme.getColor("key_E3E4E5_393A3D"));
        tabGroup.setBackground(gradientDrawable);
        tapAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tapMy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tapJoined.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tapMyManage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tapAll.setText(LocaleController.getString("allGroup", R.string.allGroup));
        tapMy.setText(LocaleController.getString("myGroup", R.string.myGroup));
        tapJoined.setText(LocaleController.getString("joinedGroup", R.string.joinedGroup));
        tapMyManage.setText(LocaleController.getString("myManage", R.string.myManage));
        FrameLayout.LayoutParams params = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 58, 0, 0);
        fl.addView(tabs, params);
        org.normebex.ui.components.RadioColorHelper.applyColors(tabGroup, Theme.getColor("key_ffffff_6F7074"), 0, Theme.getColor("key_010101_ffffff"),
                Theme.getColor(Theme.keySelected));
        listView.setAdapter(chatAdapter);
        // Runs only after the adapter is attached, because its UI callback calls filterByTab,
        // which uses chatAdapter and tabGroup.
        loadGroupsFromCache();
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state, including the start of a drag, hides the soft
                // keyboard of the search field.
                searchView.hideKeyboard();
            }
        });
        listView.setOnItemClickListener((v, position) -> onItemClick(v, position));


        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Closes any open swipe menu before the list is swapped, so a menu opened on a row
                // of the old tab does not stay open on a different chat.
                slideController.closeOpened();
                filterByTab(checkedId);
            }
        });
    }

    /**
     * Does nothing if search mode is already active. isSearching is set before the empty results
     * are published, so getItemCount counts search results, none at first, and no footer.
     */
    private void onSearchClick(View view) {
        if (!searchView.isSearchMode()) {
            emptyView.setVisibility(View.GONE);
            tapLayout.setVisibility(View.GONE);
            blackLine.setVisibility(View.GONE);
            chatAdapter.isSearching = true;
            searchView.showSearch();
            chatAdapter.publishSearchResults(new ArrayList<>(), new ArrayList<>());
        }
    }

    /**
     * position comes straight from the list; the footer position maps to null, and openChat
     * ignores null.
     */
    private void onItemClick(View v, int position) {
        openChat(chatAdapter.getChat(position));
    }

    /**
     * Runs on the UI thread. On a server error it only hides the loading view. Otherwise a
     * Password with has_recovery opens ChatMembersFragment in transfer-and-delete mode (type 1)
     * for this chat. Any other settings trigger a dialog that offers to set up verification or to
     * leave this screen. Any exception is printed, and no dialog or screen follows.
     */
    private void handleTransferResult(TLRPC.RpcError error, TLObject response, TLRPC.Chat chat, TLRPC.ChatFull chatFull) {
        loadingView.hideOnUiThread();
        if (error == null) {
            try {
                passwordSettings = (TLRPC.PasswordSettingsBase) response;
                // Lengthens the salt by eight bytes and copies the old bytes to the front; for
                // example, a 16-byte new_salt becomes a 24-byte array.
                byte[] salt = new byte[passwordSettings.new_salt.length + 8];
                System.arraycopy(passwordSettings.new_salt, 0, salt, 0, passwordSettings.new_salt.length);
                passwordSettings.new_salt = salt;
                // throws when the pattern is missing, which ends in the catch below
                passwordSettings.email_unconfirmed_pattern.length();
                if (passwordSettings instanceof TLRPC.Password && passwordSettings.has_recovery ) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("chat_id", chat.id);
                    bundle.putInt("type", 1);
                    bundle.putBoolean("istransferAndDelete", true);
                    ChatMembersFragment fragment = new ChatMembersFragment(bundle);
                    fragment.setChatInfo2(chatFull);
                    presentFragment(fragment);
                } else {
                    showAlertDialog(LocaleController.getString("TransferGroupHint", R.string.TransferGroupHint),
                            LocaleController.getString("EnableVerification", R.string.EnableVerification),
                            new TransferHintClickListener(this),
                            LocaleController.getString("", R.string.Cancel),
                            new TransferCancelClickListener(this));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The network callback does not run on the UI thread, so the result is posted there before any
     * view or fragment is touched.
     */
    private void postTransferResult(TLRPC.Chat chat, TLRPC.ChatFull chatFull, TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUiThread(() -> handleTransferResult(error, response, chat, chatFull));
    }

    /**
     * Non-creators leave at once. A channel is left by calling deleteUserFromChat with the negated
     * id, and a basic group by removing the current user. The chatLeft notification is posted only
     * when notifications are enabled. The row is removed from the adapter's own copy, so the
     * category lists keep the chat until the next fetch. Creators go to deleteChat for the
     * transfer check.
     */
    private void onDeleteConfirmed(TLRPC.Chat chat, DialogInterface dialogInterface, int which) {
        if (!chat.creator) {
            if (ChatObject.isChannel(chat)) {
                getMessagesController().deleteUserFromChat(-chat.id, 0);
            } else {
                getMessagesController().deleteUserFromChat(chat.id, getMessagesController().getUser(getUserConfig().getClientUserId()), null);
            }
            if (AndroidUtilities.isNotificationsEnabled()) {
                getNotificationCenter().postNotificationName(NotificationCenter.chatLeft, (long) -chat.id);
            }
            chatAdapter.chats.remove(chat);
            chatAdapter.notifyDataSetChanged();
        } else {
            deleteChat(chat);
        }
    }

    /**
     * Uses the negated chat id as the dialog id, as the other delete paths in this class do.
     */
    private void onDisbandConfirmed(TLRPC.Chat chat, DialogInterface dialog, int which) {
        getDialogActions().deleteDialog(-chat.id, true);
    }

    /**
     * Index 0 starts the transfer check. Index 1 deletes the dialog and passes isManaged as the
     * flag; any other index does nothing.
     */
    private void onChannelOptionChosen(TLRPC.Chat chat, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                deleteChat(chat);
                break;
            case 1:
                getDialogActions().deleteDialog(-chat.id, ChatObject.isManaged(chat));
                break;
        }
    }


    /**
     * During search, back only leaves search mode and returns false without calling super. Outside
     * search the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (chatAdapter.isSearching) {
            resetSearch();
            return false;
        }
        return super.onBackPressed();
    }

    /**
     * Observers registered here are removed in onFragmentDestroy. Type-1 chat list loading also
     * starts here, before any view exists.
     */
    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.dialogsNeedReload);
        getNotificationCenter().addObserver(this, NotificationCenter.groupListUpdated);
        getMessagesController().loadChatList(1, true);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogsNeedReload);
        getNotificationCenter().removeObserver(this, NotificationCenter.groupListUpdated);
    }

    /**
     * Builds the screen in layer order: search bar first, then the full-screen loading view, then
     * the tabs and list added by initTabs. Because FrameLayout draws later children on top, the
     * tab content draws above the loading view. The loading dialog is created before initTabs,
     * which starts the cache load that reads it.
     */
    @Override
    public View createView(Context context) {
        FrameLayout fl = new FrameLayout(context);
        ScreenHelper.setTitle(LocaleController.getString("GroupsAndChannels", R.string.GroupsAndChannels));
        ScreenHelper.setBackDrawable(Theme.backIcon);
        ScreenHelper.showDivider();
        ScreenHelper.getRightMenu().addItem(1, R.drawable.icon_menu_newgroup);
        ScreenHelper.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // -1 is the back button: inside search it leaves search mode, otherwise it closes
                // the fragment.
                if (id == -1) {
                    if(chatAdapter.isSearching)
                        resetSearch();
                    else
                        finishFragment();
                } else if (id == 1) {
                    presentFragment(new CreateGroupTypeFragment());
                }
            }
        });

        searchView = new SearchView(context);
        searchView.setHint(LocaleController.getString("SearchGroups", R.string.SearchGroups));
        searchView.setTextSize(13);
        searchView.setBackgroundColor(Color.parseColor(Theme.isDarkTheme() ? "#ff1c1c1e" : "#fff7f7f7"));
        // The 58dp height is the same offset that initTabs uses as the top margin of the tab
        // layout.
        fl.addView(searchView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(58)));

        loadingDialog = new org.normebex.ui.components.dialog.LoadingDialog(getParentActivity());
        loadingDialog.setDismissible(false);

        loadingView = new LoadingView(context);
        // Stays hidden until deleteChat shows it, and handleTransferResult hides it again.
        loadingView.hideOnUiThread();
        fl.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        initTabs(fl, context);

        searchView.setCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onCancelClicked() {
                String query = searchView.getEditText().getText().toString();
                // Pressing cancel with an empty field leaves search mode; with text in the field
                // it only clears the text and stays in search.
                if (TextUtils.isEmpty(query)) {
                    resetSearch();
                } else {
                    searchView.getEditText().setText("");
                }
            }

            @Override
            public void onQueryChanged(String query) {
                // Each keystroke goes to the adapter's debounce, which searches only after typing
                // has paused.
                chatAdapter.setSearchQuery(query);
            }
        });

        searchView.setOnClickListener(v -> onSearchClick(v));

        fragmentView = fl;
        return fragmentView;
    }

    /**
     * dialogsNeedReload resets and re-requests the type-1 chat list before refetching groups.
     * groupListUpdated dismisses the loading dialog but keeps the field set. Until fetchGroups'
     * callback clears it, updateEmptyView still treats loading as in progress.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.dialogsNeedReload) {
            getMessagesController().resetChatListState(1);
            getMessagesController().requestChatList(1);
            fetchGroups();
        } else if (id == NotificationCenter.groupListUpdated) {
            Dialog dialog = loadingDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            fetchGroups();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only repaints existing rows; the flag is read here, not cleared.
        if (getMessagesController().dialogsNeedRefresh) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Two modes, selected by isSearching. Normally it shows chats plus one footer row (view type
     * 1) with the count. In search it shows searchResults, whose highlighted titles in
     * searchTitles share the same indexes. Both result lists are replaced together on the UI
     * thread.
     */
    private class ChatAdapter extends RecyclerView.Adapter {
        private ArrayList<TLRPC.Chat> searchResults = new ArrayList<>();
        /**
         * The adapter's own copy, filled by setChats; edits here do not reach the fragment's
         * category lists.
         */
        private ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        private ArrayList<CharSequence> searchTitles = new ArrayList<>();
        /**
         * The pending debounce timer, or null once it has fired.
         */
        private Timer timer;
        private int currentAccount;
        private boolean isSearching;
        /**
         * Makes sure at most one delayed refreshList retry is queued at a time.
         */
        private boolean refreshPending;

        public ChatAdapter(int currentAccount) {
            this.currentAccount = currentAccount;
        }

        /**
         * Only action index 0 exists, because bindSlideActions adds a single menu view. Managed
         * anonymous chats go to the disband dialog, other managed chats to the transfer/disband
         * sheet, and all others to the leave dialog.
         */
        private void onItemAction(TLRPC.Chat chat, int position) {
            if (position == 0) {
                boolean isManaged = ChatObject.isManaged(chat);
                if (isManaged) {
                    if (chat.anonymous)
                        showDisbandDialog(chat);
                    else
                        showChannelOptions(chat);
                } else {
                    showLeaveDialog(chat);
                }
            }
        }

        /**
         * RecyclerView rejects a data change while it is computing layout, and a refresh during
         * scrolling would disturb the scroll. In both cases the refresh is retried after 1000ms
         * and checked again. For example, three calls during one fling queue one retry, not three.
         */
        private void refreshList() {
            if (listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || listView.isComputingLayout()) {
                if (!refreshPending) {
                    refreshPending = true;
                    AndroidUtilities.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshPending = false;
                            refreshList();
                        }
                    }, 1000);
                }
                return;
            }
            refreshPending = false;
            notifyDataSetChanged();
        }

        /**
         * Copies allChats on the UI thread, where that list is changed, and matches against the
         * copy on Utilities.searchQueue. The query is trimmed and lowercased; an empty result
         * clears the results. A transliterated form is added as a second term unless it is empty
         * or equal to the first.
         */
        private void searchChats(String query) {
            AndroidUtilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<TLRPC.Chat> copy = new ArrayList<>();
                    copy.addAll(allChats);
                    Utilities.searchQueue.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // For example, the query " Ab " becomes "ab"; whitespace alone becomes
                            // empty and clears the results.
                            String q = query.trim().toLowerCase();
                            if (q.length() == 0) {
                                publishSearchResults(new ArrayList<>(), new ArrayList<>());
                                return;
                            }
                            String search1 = q.trim().toLowerCase();
                            String search2 = LocaleController.getInstance().getTranslit(search1);
                            if (search1.equals(search2) || search2.length() == 0) search2 = null;
                            String search[] = new String[1 + (search2 != null ? 1 : 0)];
                            search[0] = search1;
                            if (search2 != null) {
                                search[1] = search2;
                            }
                            ArrayList<TLRPC.Chat> resultArray = new ArrayList<>();
                            ArrayList<CharSequence> resultArrayNames = new ArrayList<>();
                            for (int a = 0; a < copy.size(); a++) {
                                TLRPC.Chat chat = copy.get(a);
                                String name2 = chat.title;
                                String name = name2.toLowerCase();
                                String tName = LocaleController.getInstance().getTranslit(name);
                                if (name.equals(tName)) {
                                    tName = null;
                                }

                                // Rank 1 is a match at the start of the title or of a
                                // space-separated word, in the plain or transliterated title; rank
                                // 2 is a match anywhere inside. The first term that matches adds
                                // the chat once, with a highlight that fits its rank.
                                int found = 0;
                                for (String q1 : search) {
                                    // For the term "ab", "abc group" ranks 1 because the title
                                    // starts with it, while "xabc" falls to the contains test
                                    // below and ranks 2.
                                    if (name.startsWith(q1) || SearchUtils.matchesAfterSeparator(" ", q1, name) || tName != null && (tName.startsWith(q1) || SearchUtils.matchesAfterSeparator(" ", q1, tName))) {
                                        found = 1;
                                    } else if (name.contains(q1) || tName != null && tName.contains(q1)) {
                                        found = 2;
                                    }

                                    if (found != 0) {
                                        if (found == 1)
                                            resultArrayNames.add(AndroidUtilities.highlightStartMatch(chat.title, null, q1));
                                        else
                                            resultArrayNames.add(AndroidUtilities.highlightSubstringMatch(chat.title, tName, q1));
                                        resultArray.add(chat);
                                        break;
                                    }
                                }
                            }
                            publishSearchResults(resultArray, resultArrayNames);
                        }
                    });
                }
            });
        }

        /**
         * Called from getItemCount with that count and posted to the UI thread. While
         * loadingDialog is set, the empty text stays hidden. A count of zero shows the search
         * message in search mode, or the current tab's message otherwise. In tab mode the footer
         * makes the count zero only when the list has no chats.
         */
        private void updateEmptyView(final int itemCount) {
            AndroidUtilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (emptyView != null) {
                        if (loadingDialog != null) {
                            emptyView.setVisibility(View.GONE);
                            return;
                        }
                        if (itemCount == 0) {
                            if (isSearching) {
                                emptyView.setText(LocaleController.getString("NoGroupForSearchResult", R.string.NoGroupForSearchResult));
                            } else {
                                switch (tabGroup.getCheckedRadioButtonId()) {
                                    case R.id.rb_my:
                                        emptyView.setText(LocaleController.getString("NoGroupsICreated", R.string.NoGroupsICreated));
                                        break;
                                    case R.id.rb_joined:
                                        emptyView.setText(LocaleController.getString("NoGroupsJoined", R.string.NoGroupsJoined));
                                        break;
                                    case R.id.rb_all:
                                        emptyView.setText(LocaleController.getString("NoGroups", R.string.NoGroups));
                                        break;
                                    case R.id.rb_myManage:
                                        emptyView.setText(LocaleController.getString("NoGroupsManaged", R.string.NoGroupsManaged));
                                        break;
                                    default:
                                        break;
                                }
                            }
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        class ChatViewHolder extends RecyclerView.ViewHolder {
            public BackupImageView avatar;
            public ImageView typeIcon;
            public TextView nameText;
            public TextView memberCountText;
            public View divider;

            public ChatViewHolder(View itemView) {
                super(itemView);
                this.avatar = itemView.findViewById(R.id.iv_head_photo);
                this.typeIcon = itemView.findViewById(R.id.iv_type);
                this.nameText = itemView.findViewById(R.id.tv_name);
                this.memberCountText = itemView.findViewById(R.id.tv_member_number);
                // Member count text is aligned to the reading direction of the current locale.
                memberCountText.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
                divider = itemView.findViewById(R.id.line);
            }
        }

        /**
         * Chooses the type icon in order: anonymous, then megagroup, then plain group. If the chat
         * photo lists users, the avatar is a 52dp bitmap merged from them; otherwise photo_small
         * is loaded with a generated placeholder. The member line joins the count with a localized
         * suffix, for example 12 followed by the GroupMemberCount string.
         */
        private void bindChatHolder(ChatViewHolder holder, TLRPC.Chat chat, int position) {
            holder.typeIcon.setElevation(getParentActivity().getResources().getDimension(R.dimen.groupIconElevation));
            holder.typeIcon.setTranslationZ(getParentActivity().getResources().getDimension(R.dimen.groupIconZ));
            holder.typeIcon.setBackground(getParentActivity().getResources().getDrawable(R.drawable.dialog_list_group_circle_bg));
            int padding = AndroidUtilities.dp(3);
            holder.typeIcon.setPadding(padding, padding, padding, padding);
            holder.typeIcon.setVisibility(View.GONE);
            if (chat != null) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                if (chat.anonymous) {
                    holder.typeIcon.setImageDrawable(Theme.anonymousGroupIcon);
                } else if (chat.megagroup) {
                    holder.typeIcon.setImageDrawable(Theme.megagroupIcon);
                } else {
                    holder.typeIcon.setImageDrawable(Theme.groupIcon);
                }
            }

            AvatarDrawable avatarDrawable = new AvatarDrawable();
            avatarDrawable.setAvatarType(0);
            TLRPC.FileLocation photoPath = null;
            TLRPC.User user = null;
            holder.avatar.setRoundRadius(AndroidUtilities.dp(25));
            if (user != null) {
                avatarDrawable.setInfo(user);
                if (UserObject.isDeleted(user)) {
                    avatarDrawable.setAvatarType(1);
                } else {
                    if (user.photo != null) {
                        photoPath = user.photo.photo_small;
                    }
                }
            } else {
                if (chat.photo != null) {
                    photoPath = chat.photo.photo_small;
                }
                avatarDrawable.setInfo(chat);
            }
            if (chat.photo != null && chat.photo.users != null)  {
                Bitmap bitmap = AvatarMerger.loadMergedAvatar(chat.photo.users, AndroidUtilities.dp(52), AndroidUtilities.dp(52));
                holder.avatar.setImageBitmap(bitmap);
            } else {
                holder.avatar.setImage(photoPath, "50_50", avatarDrawable);
            }
            holder.nameText.setText(chat.title);
            holder.memberCountText.setText(chat.participants_count + LocaleController.getString("GroupMemberCount", R.string.GroupMemberCount));

            // Hides the divider on the last real row. With three chats in tab mode, position 2
            // hides it; position 3 is the footer and never comes here.
            if(isSearching) {
                if(searchResults.size() > 0 && searchResults.size() - 1 == position) {
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } else {
                if(chats.size() > 0 && chats.size() - 1 == position) {
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

            if (Theme.isDarkTheme()) {
                holder.itemView.setBackgroundColor(getParentActivity().getResources().getColor(R.color.color1c1c1e));
                holder.divider.setBackgroundColor(getParentActivity().getResources().getColor(R.color.color414141));
                holder.nameText.setTextColor(getParentActivity().getResources().getColor(R.color.colorffffff));
                holder.memberCountText.setTextColor(getParentActivity().getResources().getColor(R.color.color979799));
            } else {
                holder.itemView.setBackgroundColor(getParentActivity().getResources().getColor(R.color.itemColor));
                holder.divider.setBackgroundColor(getParentActivity().getResources().getColor(R.color.colorededed));
                holder.nameText.setTextColor(getParentActivity().getResources().getColor(R.color.color323232));
                holder.memberCountText.setTextColor(getParentActivity().getResources().getColor(R.color.color979799));
            }
        }

        /**
         * Returns null when out of range. In tab mode the last position is the footer, so with
         * three chats the count is 4 and position 3 gives null, as the row click expects.
         */
        public TLRPC.Chat getChat(int position) {
            if (position < 0 || position >= getItemCount())
                return null;
            if (isSearching) {
                return searchResults.get(position);
            }
            if (position < getItemCount() - 1) {
                return chats.get(position);
            }
            return null;
        }

        /**
         * Debounces typing. Any pending timer is cancelled. An empty query clears the results
         * right away on the caller's thread. Otherwise a new timer fires once after 200ms: its
         * task cancels its own timer before searching, so the 300ms period never repeats. If "a"
         * and then "ab" arrive within 200ms, only "ab" is searched.
         */
        public void setSearchQuery(final String query) {
            try {
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e2) {
                FileLog.e(e2);
            }
            if (TextUtils.isEmpty(query)) {
                searchResults.clear();
                searchTitles.clear();
                notifyDataSetChanged();
            } else {
                final Timer searchTimer = new Timer();
                timer = searchTimer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            searchTimer.cancel();
                            // Clears the field only if no newer query has replaced this timer in
                            // the meantime.
                            if (timer == searchTimer) timer = null;
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                        searchChats(query);
                    }
                }, 200, 300);
            }
        }

        /**
         * Copies the given list, so later changes to the category lists do not reach the rows
         * already shown; null keeps the previous contents. The dark-theme separator shows only
         * outside search and when there are chats.
         */
        public void setChats(ArrayList<TLRPC.Chat> _chats) {
            if (_chats != null) {
                chats.clear();
                chats.addAll(_chats);
            }
            if (Theme.isDarkTheme() && !isSearching && chats.size() > 0) {
                blackLine.setVisibility(View.VISIBLE);
            } else {
                blackLine.setVisibility(View.GONE);
            }
            refreshList();
        }

        /**
         * May be called from the search queue. Both lists are replaced together on the UI thread,
         * so row indexes in searchResults and searchTitles stay aligned. Any open swipe menu is
         * closed, since its row may now show another chat.
         */
        public void publishSearchResults(final ArrayList<TLRPC.Chat> result, final ArrayList<CharSequence> titles) {
            AndroidUtilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchResults.clear();
                    searchTitles.clear();
                    searchResults.addAll(result);
                    searchTitles.addAll(titles);
                    slideController.closeOpened();
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Every call also schedules an empty-view update with the computed count. In tab mode one
         * row is added for the footer; for example, 3 chats give 4 items, and 0 chats give 0 with
         * no footer.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            if (isSearching) {
                count = searchResults.size();
            } else {
                count = chats.size();
                if (count > 0) {
                    count += 1;
                }
            }
            updateEmptyView(count);
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Search mode has no footer, so every position is a chat row.
            if(isSearching) return 0;
            if (position == getItemCount() - 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // Type 0 binds a chat row and wires its swipe action; type 1 fills the footer text.
            int type = getItemViewType(position);
            if (type == 0) {
                TLRPC.Chat chat = null;
                CharSequence titleCs = null;
                if (isSearching) {
                    chat = searchResults.get(position);
                    titleCs = searchTitles.get(position);
                } else {
                    chat = chats.get(position);
                }
                ChatViewHolder holder = (ChatViewHolder) viewHolder;
                bindChatHolder(holder, chat, position);
                // Replaces the plain title that bindChatHolder set with the highlighted one from
                // search.
                if (titleCs != null) holder.nameText.setText(titleCs);

                org.normebex.ui.myviews.slidelayout.SlideLayout slideLayout = (org.normebex.ui.myviews.slidelayout.SlideLayout) holder.itemView;
                // A final copy for the lambda below, since chat is assigned in two branches.
                TLRPC.Chat finalChat = chat;
                bindSlideActions(slideLayout, chat);
                // The listener passes the action index, which onItemAction checks against 0.
                slideLayout.setOnDeleteListener(actionIndex -> onItemAction(finalChat, actionIndex));
            } else if (type == 1) {
                TextView textView = (TextView) viewHolder.itemView;
                String subType;
                // Fills SaveGroupCount with the number of chats and the current tab's label; the
                // all tab passes an empty label.
                switch (tabGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_joined:
                        subType = String.format(LocaleController.getString("Joined", R.string.Joined));
                        textView.setText(String.format(LocaleController.getString("SaveGroupCount", R.string.SaveGroupCount), chats.size(), subType));
                        break;
                    case R.id.rb_my:
                        subType = String.format(LocaleController.getString("Created", R.string.Created));
                        textView.setText(String.format(LocaleController.getString("SaveGroupCount", R.string.SaveGroupCount), chats.size(), subType));
                        break;
                    case R.id.rb_myManage:
                        subType = String.format(LocaleController.getString("Managed", R.string.Managed));
                        textView.setText(String.format(LocaleController.getString("SaveGroupCount", R.string.SaveGroupCount), chats.size(), subType));
                        break;
                    default:
                        textView.setText(String.format(LocaleController.getString("SaveGroupCount", R.string.SaveGroupCount), chats.size(), ""));
                        break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Type 0 wraps the group item layout in a SlideLayout, and ChatViewHolder finds the
            // item's views through it. Type 1 is the centered footer text. getItemViewType returns
            // only 0 or 1, so the last branch's blank view is never requested by this adapter.
            if (viewType == 0) {
                org.normebex.ui.myviews.slidelayout.SlideLayout slideLayout = new org.normebex.ui.myviews.slidelayout.SlideLayout(viewGroup.getContext());
                slideLayout.setContentView(View.inflate(viewGroup.getContext(), R.layout.item_group_channel, null));
                slideLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                slideLayout.setBackground(Theme.getSelectorDrawable(false));
                return new ChatViewHolder(slideLayout);
            } else if (viewType == 1) {
                TextView textView = new TextView(viewGroup.getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setPadding(0, AndroidUtilities.dp(13), 0, AndroidUtilities.dp(13));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                textView.setTextColor(Theme.getColor(Theme.keyTextSecondary));
                return new RecyclerView.ViewHolder(textView) {
                };
            } else {
                View view = new View(viewGroup.getContext());
                return new RecyclerView.ViewHolder(view) {
                };
            }
        }
    }

}
