package org.normebex.ui;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.Utilities;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDescription;
import org.normebex.ui.Adapters.SearchAdapterHelper;
import org.normebex.ui.Cells.TextSwitchCell;
import org.normebex.ui.Cells.ChatCell;
import org.normebex.ui.Cells.SectionHeaderView;
import org.normebex.ui.Cells.UserCell2;
import org.normebex.ui.Contact.ContactPrefs;
import org.normebex.ui.components.EditTextBoldCursor;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.RadioColorHelper;
import org.normebex.ui.components.RecipientSpan;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.myviews.LetterSectionsView;

/**
 * The fragment is also the click listener set on every chip, so onClick receives only
 * RecipientSpan views and casts them without checking.
 */
public class GroupCreateActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {
    /**
     * Menu id of the Next item; the menu listener sends this id to submitSelection and treats -1
     * as the back button.
     */
    private final static int DEFAULT_TYPE = 1;
    /**
     * Selection cap for chatType 2; the check in onItemClick uses >=, so with 20 users picked a
     * 21st tap shows the limit dialog and adds nothing.
     */
    private final static int MAX_CHANNEL_SELECTION = 20;
    private EmptyStateView emptyView;
    ContactsAdapter contactsAdapter;
    private SearchAdapter chatsAdapter;

    private AnimatorSet animatorSet;
    private RecyclerListView listView;
    private EditTextBoldCursor searchField;
    private RelativeLayout tapLayout;
    private RadioGroup tapRadioGroup;
    private RadioButton recentRadio;
    private RadioButton contactsRadio;
    private View blackLine;
    private View nextButton;
    /**
     * Tracks whether the Next button is shown as active; updateHeader recolors it only when this
     * flag and the emptiness of selectedSpans disagree, then flips the flag.
     */
    private boolean nextEnabled;
    /**
     * Raised by chip removal so the scroll view ignores exactly one requestChildRectangleOnScreen
     * call; that call clears it again.
     */
    private boolean skipScrollRequest;
    private boolean globalSearchActive;
    private boolean isFirstOpen = true;
    private boolean singleSelect = false;
    private boolean useGlobalSearch = true;
    private boolean useLink = true;
    /**
     * Y offset of the search field's line inside SpanContainer, written in its onMeasure and added
     * to scroll rectangles, because children are placed by translation rather than layout
     * position.
     */
    private int topOffset;
    private GroupCreateDelegate delegate;
    private MessageSyncDelegate messageSyncDelegate;
    private boolean checkMessageSync;
    private String friendTitle;
    private LinearLayoutManager layoutManager;
    /**
     * Mode read from arguments: 2 runs the invite flow through updateChatMembers and hides the tab
     * bar, 3 only changes the title to share, and 0 selects maxGroupMembers where any other value
     * selects maxChannelMembers.
     */
    private int chatType = 0;
    private boolean allowRemove;
    private boolean isFriend;
    /**
     * Shown by the contacts footer; getItemCount recounts it from the section lists on each call
     * and onContactsLoaded sets it from the controller's contact list.
     */
    private int contactsCount = 0;
    /**
     * Total written by getMembersCountText, and read by the limit checks in onItemClick; it is
     * only refreshed in the new group or broadcast title path, so in other modes it stays 0.
     */
    private int membersCount = 0;
    private int extraCount;
    private ScrollView scrollView;
    private SpanContainer spanContainer;
    private LinearLayout membersLayout;
    private View tapView;
    private LetterSectionsView sectionsView;
    private Context context;
    private RecipientSpan focusedSpan;
    private Boolean isSuperGroupFlag = false;
    private Boolean isGameGroupFlag = false;
    /**
     * Mirrors the contacts radio button; the ContactsAdapter constructor reads it to decide
     * between contact sections and recent dialog users.
     */
    public boolean contactsSelected;
    /**
     * Mirrors the recent radio button; ContactsAdapter reads it on every count and bind, so it
     * switches the adapter to allUsers without rebuilding.
     */
    public boolean recentSelected = false;
    /**
     * Filled from the messages controller when the field is initialized; onFragmentCreate then
     * replaces it with the group or channel member limit.
     */
    private int maxMembers = getMessagesController().defaultMaxMembers;
    private int maxParticipants = getMessagesController().maxParticipantsLimit;

    /**
     * Passed unchanged to GroupCreateFinalFragment when a new group is submitted.
     */
    private ArrayList<Integer> tagFields;
    private boolean isAlwaysShare;
    private boolean searching;
    private boolean isNeverShare;
    private boolean addToGroup;
    private boolean loading;
    private boolean isGroup;

    /**
     * Selected users keyed by span key; onItemClick looks entries up by user.id, so a user chip's
     * key has to equal that user's id.
     */
    private final HashMap<Integer, RecipientSpan> selectedUsers = new HashMap<>();
    /**
     * Selected chats keyed by span key; lookups use -chat.id and getMembersCountText resolves a
     * key with getChat(-key), so a chat chip's key is the negated chat id.
     */
    private final HashMap<Integer, RecipientSpan> selectedChats = new HashMap<>();
    /**
     * Chips in the order they were added; backspace on an empty field removes the last one, and
     * its emptiness drives the Next button and the search hint.
     */
    private ArrayList<RecipientSpan> selectedSpans = new ArrayList<>();
    /**
     * Group chats for the manage tab; processChats swaps in a new list on the UI thread, and
     * SearchAdapter copies from it when the tab is chosen or a search starts.
     */
    private ArrayList<TLRPC.Chat> allChats = new ArrayList<>();

    private TLRPC.LocationBase groupPlace;
    /**
     * User ids from the "ids" argument; outside add-to-group mode they become initial chips, in
     * add-to-group mode bound rows for these ids are faded and disabled, and fillParticipants
     * appends loaded member ids.
     */
    private List<Integer> initialUserIds;
    private TLRPC.ChannelParticipantList participants = null;
    /**
     * Full chat info taken from the first matching chatInfoDidLoad; once set it blocks later
     * copies of that notification, and it is handed to messageSyncDelegate with each result.
     */
    private TLRPC.ChatFull syncInfo;
    private TLRPC.ChatFull pendingSync;
    private TLRPC.Chat currentChat;
    /**
     * Callback that receives only user ids; chats chosen on the manage tab are not included.
     */
    public interface GroupCreateDelegate {
        void onUsersSelected(ArrayList<Integer> userIds);
    }

    /**
     * Callback that receives the chosen ids; the flag is true from submitSelection, selectUser and
     * the Sync button, false from UnSync.
     */
    public interface MessageSyncDelegate {
        void onSyncChosen(ArrayList<Integer> userIds, boolean result, TLRPC.ChatFull chatInfo);
    }

    /**
     * Returns false only when chatType is not 2, allowRemove is false and nothing is selected or
     * Next is inactive; onEditorAction passes the result back, so Done is consumed only when
     * something happened.
     */
    private boolean submitSelection() {
        // Invite flow: users whose input form comes back null from getInputUser are left out of
        // the request.
        if (chatType == 2) {
            ArrayList<TLRPC.InputUser> users = new ArrayList<>();
            for (Integer key : selectedUsers.keySet()) {
                TLRPC.User user = getMessagesController().getUser(key);
                TLRPC.InputUser inputUser = getMessagesController().getInputUser(user);
                if (inputUser != null) {
                    users.add(inputUser);
                }
            }
            // A new chat (chatId 0) or any user to add sends the member update; an existing chat
            // with no users goes straight to the chat screen after posting closeChats.
            if (chatId == 0 || !users.isEmpty()) {
                getMessagesController().updateChatMembers(chatId, users, this, os -> onInviteResult(os));
            } else {
                getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
                Bundle args = new Bundle();
                args.putInt("chat_id", chatId);
                presentFragment(new ChatActivity(args), true);
            }
        } else {
            // allowRemove lets an empty selection through. Example: allowRemove false, nextEnabled
            // true, no users and no chats gives false and nothing opens.
            if (allowRemove || (nextEnabled && !(selectedUsers.isEmpty() && selectedChats.isEmpty()))) {
                ArrayList<Integer> result = new ArrayList<>(selectedUsers.keySet());
                ArrayList<Integer> groupResult = new ArrayList<>(selectedChats.keySet());
                // Picker modes return the user ids to whichever delegates are set and close this
                // screen; selected chat ids are not passed on in this branch.
                if (isAlwaysShare || isNeverShare || isFriend || addToGroup) {
                    if (delegate != null) {
                        delegate.onUsersSelected(result);
                    }
                    if (messageSyncDelegate != null) {
                        messageSyncDelegate.onSyncChosen(result, true, syncInfo);
                    }
                    finishFragment();
                } else {
                    // Game groups receive only the user ids and chatType; selected chats are
                    // dropped here.
                    if (isGameGroupFlag) {
                        Bundle args = new Bundle();
                        args.putIntegerArrayList("result", result);
                        args.putInt("chatType", chatType);
                        presentFragment(new GameTypeSelectFragment(args));
                    } else {
                        // Plain group or broadcast creation forwards both id lists, the mode, the
                        // super group flag, the tags and the place to the final screen.
                        Bundle args = new Bundle();
                        args.putIntegerArrayList("result", result);
                        args.putIntegerArrayList("resultGroup", groupResult);
                        args.putInt("chatType", chatType);
                        args.putBoolean("IsSuperGroup", isSuperGroupFlag);
                        GroupCreateFinalFragment fragment = new GroupCreateFinalFragment(args);
                        fragment.setTags(tagFields);
                        fragment.setGroupPlace(groupPlace);
                        presentFragment(fragment);
                    }
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads cached chats on a worker thread so preferences access stays off the UI thread.
     */
    private void loadGroupsAsync() {
        new Thread(() -> loadChatsBackground()).start();
    }

    /**
     * Cached chats are processed first, then a server request is started from the UI thread, so
     * the manage tab can show stale data until the reply replaces allChats.
     */
    private void loadChatsBackground() {
        processChats(ContactPrefs.getInstance(currentAccount).getList("GroupAndChannel"));
        AndroidUtilities.runOnUIThread(() -> requestChats());
    }

    public GroupCreateActivity() {
        // A plain group: every argument onFragmentCreate reads takes its default.
        super(new Bundle());
    }

    /**
     * All mode flags are read from these arguments in onFragmentCreate, not here.
     */
    public GroupCreateActivity(Bundle args) {
        super(args);
    }

    /**
     * Receives only user ids, from submitSelection or from selectUser in single-select mode.
     */
    public void setDelegate(GroupCreateDelegate groupCreateActivityDelegate) {
        delegate = groupCreateActivityDelegate;
    }

    /**
     * Forwarded to GroupCreateFinalFragment when a regular group is submitted.
     */
    public void setGroupPlace(TLRPC.LocationBase groupPlace) {
        this.groupPlace = groupPlace;
    }

    public void setTagFields(ArrayList<Integer> tagFields) {
        this.tagFields = tagFields;
    }

    /**
     * When false, search shows only locally filtered users, with no global results and no
     * GlobalSearch header row.
     */
    public void setUseGlobalSearch(boolean useGlobalSearch) {
        this.useGlobalSearch = useGlobalSearch;
    }

    /**
     * Read in createView to decide whether the invite-link row is added, so it has to be set
     * before the view is created.
     */
    public void setUseLink(boolean useLink) {
        this.useLink = useLink;
    }

    public void setMessageSyncDelegate(MessageSyncDelegate withMessageSyncDelegate) {
        messageSyncDelegate = withMessageSyncDelegate;
    }

    private void reloadChats() {
        requestChats();
    }

    /**
     * Only a ChatsResponse is cached under "GroupAndChannel" and processed; loading is cleared for
     * every reply, including errors, so a later requestChats can try again.
     */
    private void onChatsLoaded(TLObject response, TLRPC.RpcError error) {
        if (response instanceof TLRPC.ChatsResponse) {
            TLRPC.ChatsResponse resp = (TLRPC.ChatsResponse) response;
            ArrayList<TLRPC.Chat> response1 = resp.chats;
            ContactPrefs.getInstance(currentAccount).putList("GroupAndChannel", response1);
            processChats(response1);
        }
        loading = false;
    }

    private void requestChatsFromServer() {
        // Set on the worker thread that sends the request and cleared in onChatsLoaded;
        // requestChats reads it to avoid a second request.
        loading = true;
        TlRpcApi.GetChatsRequest req = new TlRpcApi.GetChatsRequest();
        req.type = 0;
        getConnectionsManager().sendRequest(req, (response, error) -> onChatsLoaded(response, error));
    }

    /**
     * Skips when a request is already out; the send itself happens on a new thread.
     */
    private void requestChats() {
        if (loading) return;
        new Thread(() -> requestChatsFromServer()).start();
    }

    /**
     * Hops to the UI thread before any fragment navigation, since the member update callback is
     * not known to arrive there.
     */
    private void onInviteResult(Object[] args) {
        AndroidUtilities.runOnUIThread(() -> onInvitedResult(args));
    }

    private void onInvitedResult(Object[] args) {
        // Succeeds only when the first element is a Boolean true; null, empty or false args leave
        // this screen open.
        if (args != null && args.length != 0 && args[0] != null && (Boolean) args[0]) {
            getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
            Bundle bundle = new Bundle();
            bundle.putInt("chat_id", chatId);
            presentFragment(new ChatActivity(bundle), true);
        }
    }

    /**
     * The subtitle branch runs only in friend mode outside the share modes: chatType 2 shows a
     * plural member count, other types show "selected of maxMembers", or the zero text when
     * nothing is chosen.
     */
    private void updateHeader() {
        if (!isAlwaysShare && !isNeverShare && isFriend) {
            if (chatType == 2) {
                actionBar.setSubtitle(LocaleController.getPluralString("Members", selectedUsers.size()));
            } else {
                if (selectedUsers.isEmpty()) {
                    actionBar.setSubtitle(LocaleController.formatString("MembersCountZero", R.string.MembersCountZero, LocaleController.getPluralString("Members", maxMembers)));
                } else {
                    actionBar.setSubtitle(LocaleController.formatString("MembersCount", R.string.MembersCount, selectedUsers.size(), maxMembers));
                }
            }
        }
        // Example: nextEnabled false and one chip added gives the icon color and nextEnabled true;
        // removing the last chip reverses both.
        if (chatType != 2) {
            if (nextEnabled && selectedSpans.isEmpty()) {
                ((ActionBarMenuItem) nextButton).getTextView().setTextColor(Theme.getColor("key_section_text_color2"));
                nextEnabled = false;
            } else if (!nextEnabled && !selectedSpans.isEmpty()) {
                ((ActionBarMenuItem) nextButton).getTextView().setTextColor(Theme.getColor("actionBarDefaultIcon"));
                nextEnabled = true;
            }
            // Enabled state is reapplied on every call, not only when the color changes.
            nextButton.setEnabled(nextEnabled);
            // Besides the title, this also recomputes membersCount in new group or broadcast mode
            // through getMembersCountText.
            updateActionBarTitle();
        }
        // In invite mode only the text color follows the chips; the enabled state and nextEnabled
        // are not touched.
        if (chatType == 2) {
            ((ActionBarMenuItem) nextButton).getTextView().setTextColor(Theme.getColor(!selectedSpans.isEmpty() ? "actionBarDefaultIcon" : "key_section_text_color2"));
            updateActionBarTitle();
        }
    }

    /**
     * Adds the invite-link row below the chips and divider inside the scrolling members layout;
     * tapping it opens InviteLinkFragment for chatId.
     */
    private void addInviteLinkView(Context context) {
        TextSwitchCell headerCell = new TextSwitchCell(context, false);
        headerCell.showTitleWithIcon(LocaleController.getString("InviteToGroupByLink", R.string.InviteToGroupByLink), R.drawable.icon_info_invitelink);
        headerCell.getLeadingIcon().clearColorFilter();
        headerCell.setEnabled(true);
        membersLayout.addView(headerCell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerCell.setOnClickListener(view -> onInviteLinkClick(view));
    }

    /**
     * Orders newer chats first by plain int subtraction. Example: first.date 100 and second.date
     * 200 give 100, so first sorts after second.
     */
    public static int compareByDateDesc(TLRPC.Chat first, TLRPC.Chat second) {
        return second.date - first.date;
    }

    /**
     * Same newest-first order as compareByDateDesc, kept private.
     */
    private static int compareByDate(TLRPC.Chat first, TLRPC.Chat second) {
        return second.date - first.date;
    }

    /**
     * Every avatar background key routes through cellDelegate, which ignores the key and color and
     * only refreshes the status of visible user cells.
     */
    @Override
    public ThemeDescription[] getThemeDescriptions() {
        ThemeDescription.ThemeDescriptionDelegate cellDelegate = (key, color) -> updateCheckBoxes(key, color);
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null, "windowBackgroundWhite"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMS, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLE, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTOR, null, null, null, null, "actionBarDefaultSelector"),

                new ThemeDescription(scrollView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundWhite"),

                new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "listSelectorSDK21"),
                new ThemeDescription(listView, ThemeDescription.FLAG_FASTSCROLL, null, null, null, null, "fastScrollActive"),
                new ThemeDescription(listView, ThemeDescription.FLAG_FASTSCROLL, null, null, null, null, "fastScrollInactive"),
                new ThemeDescription(listView, ThemeDescription.FLAG_FASTSCROLL, null, null, null, null, "fastScrollText"),

                new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.DIVIDER_PAINT, null, null, "divider"),

                new ThemeDescription(emptyView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "emptyListPlaceholder"),
                new ThemeDescription(emptyView, ThemeDescription.FLAG_PROGRESSBAR, null, null, null, null, "progressCircle"),

                new ThemeDescription(searchField, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(searchField, ThemeDescription.FLAG_CHECKTAG, null, null, null, null, "groupcreate_hintText"),
                new ThemeDescription(searchField, ThemeDescription.FLAG_CURSORCOLOR, null, null, null, null, "groupcreate_cursor"),

                new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{SectionHeaderView.class}, null, null, null, "graySection"),
                new ThemeDescription(listView, 0, new Class[]{SectionHeaderView.class}, new String[]{"drawable"}, null, null, null, "groupcreate_sectionShadow"),
                new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[]{SectionHeaderView.class}, new String[]{"textView"}, null, null, null, "groupcreate_sectionText"),
                new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[]{UserCell2.class}, new String[]{"textView"}, null, null, null, "groupcreate_sectionText"),
                new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[]{UserCell2.class}, new String[]{"checkBox"}, null, null, null, "groupcreate_checkbox"),
                new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[]{UserCell2.class}, new String[]{"checkBox"}, null, null, null, "groupcreate_checkboxCheck"),
                new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR | ThemeDescription.FLAG_CHECKBOX, new Class[]{UserCell2.class}, new String[]{"statusTextView"}, null, null, null, "groupcreate_onlineText"),
                new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR | ThemeDescription.FLAG_CHECKBOX, new Class[]{UserCell2.class}, new String[]{"statusTextView"}, null, null, null, "groupcreate_offlineText"),
                new ThemeDescription(listView, 0, new Class[]{UserCell2.class}, null, new Drawable[]{Theme.AVATAR_DRAWABLE_1, Theme.AVATAR_DRAWABLE_2, Theme.AVATAR_DRAWABLE_3}, null, "avatar_text"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundRed"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundOrange"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundViolet"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundGreen"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundCyan"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundBlue"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundPink"),

                new ThemeDescription(spanContainer, 0, new Class[]{RecipientSpan.class}, null, null, null, "avatar_backgroundGroupCreateSpanBlue"),
                new ThemeDescription(spanContainer, 0, new Class[]{RecipientSpan.class}, null, null, null, "groupcreate_spanBackground"),
                new ThemeDescription(spanContainer, 0, new Class[]{RecipientSpan.class}, null, null, null, "groupcreate_spanText"),
                new ThemeDescription(spanContainer, 0, new Class[]{RecipientSpan.class}, null, null, null, "avatar_backgroundBlue"),
        };
    }

    @Override
    public boolean onFragmentCreate() {
        // Each flag falls back to its default when the caller left it out, so the no-argument
        // constructor yields a plain new group.
        friendTitle = arguments.getString("friendTitle", "");
        chatType = arguments.getInt("chatType", 0);
        isAlwaysShare = arguments.getBoolean("isAlwaysShare", false);
        isNeverShare = arguments.getBoolean("isNeverShare", false);
        addToGroup = arguments.getBoolean("addToGroup", false);
        checkMessageSync = arguments.getBoolean("checkMessasgeSync", false);
        isGroup = arguments.getBoolean("isGroup", false);
        isFriend = arguments.getBoolean("isFriend", false);
        allowRemove = arguments.getBoolean("isAllowRemove", false);
        // Bundle.getInt yields 0 when "chatId" is missing, which submitSelection treats as a chat
        // that does not exist yet.
        chatId = arguments.getInt("chatId");
        initialUserIds = arguments.getIntegerArrayList("ids");
        singleSelect = arguments.getBoolean("singleSelect", false);
        // Only chatType 0 uses the group limit; every other type, including the invite flow, uses
        // the channel limit.
        maxMembers = chatType == 0 ? getMessagesController().maxGroupMembers : getMessagesController().maxChannelMembers;
        isSuperGroupFlag = arguments.getBoolean("IsSupperGroup", false);
        isGameGroupFlag = arguments.getBoolean("IsGameGroup", false);
        // Without a given id list, existing members are unknown in add-to-group mode, so the full
        // chat is requested; its chatInfoDidLoad reply starts the participant load.
        if (initialUserIds == null && addToGroup) {
            loadChatFull();
        }

        // These four registrations must match the removals in onFragmentDestroy, or the center
        // keeps calling a destroyed fragment.
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.chatDidCreated);
        getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad);

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatDidCreated);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
    }

    private void loadChatFull() {
        getMessagesController().loadFullChat(chatId, 0, true);
    }

    /**
     * Key and mask are ignored; every visible user cell simply redraws its status with mask 0.
     */
    private void updateCheckBoxes(String key, int mask) {
        int count = listView.getChildCount();
        for (int a = 0; a < count; a++) {
            View child = listView.getChildAt(a);
            if (child instanceof UserCell2) {
                UserCell2 userCell2 = (UserCell2) child;
                userCell2.updateStatus(0);
            }
        }
    }

    @Override
    public View createView(Context context) {
        // Kept for the adapters and dialogs built later from onItemClick and applyTabFilter.
        this.context = context;
        searching = false;
        globalSearchActive = false;
        // Selection state is reset because the view can be rebuilt; the initial chips are re-added
        // from initialUserIds further down.
        selectedSpans.clear();
        selectedUsers.clear();
        focusedSpan = null;

        // Invite mode starts active; for every other type the first chip turns the button on
        // through updateHeader.
        nextEnabled = chatType == 2;

        actionBar.setBackButtonResource(R.drawable.ic_ab_back);
        actionBar.setAllowTitleUpdates(true);
        actionBar.showDivider();
        updateActionBarTitle();
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DEFAULT_TYPE) {
                    submitSelection();
                }
            }
        });

        ActionBarMenu menu = actionBar.getRightMenu();
        // A blank item with id -100 is added first; nextButton is then repointed at the Next item,
        // which all later casts to ActionBarMenuItem rely on.
        nextButton = menu.addItem(-100, " ");
        nextButton = menu.addItem(DEFAULT_TYPE, LocaleController.getString("Next", R.string.Next));
        ((ActionBarMenuItem) nextButton).getTextView().setTextColor(Theme.getColor("key_section_text_color2"));

        // Stacks the views vertically: the action bar, then the chip ScrollView, the tab bar below it when
        // shown, then the list and empty view. The section index bar is centered vertically on the
        // right edge.
        fragmentView = new ViewGroup(context) {
            @Override
            protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
                boolean b = super.drawChild(canvas, child, drawingTime);
                // The header shadow is drawn in the same pass right after the empty view, at the
                // scroll view's measured height.
                if (child == emptyView) {
                    shadowDrawer.draw(canvas, scrollView.getMeasuredHeight());
                }
                return b;
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // The action bar, added to this view by ActionBarLayout, sits on top; the rest below it.
                int top = barHeight();
                if (top > 0) {
                    actionBar.layout(0, 0, actionBar.getMeasuredWidth(), top);
                }
                scrollView.layout(0, top, scrollView.getMeasuredWidth(), top + scrollView.getMeasuredHeight());

                // tapView exists only when not adding to a group and chatType is not 2; every use
                // is guarded by this same test because it is null otherwise.
                if (!addToGroup && chatType != 2) {
                    tapView.layout(0, top + scrollView.getMeasuredHeight(), tapView.getMeasuredWidth(), top + scrollView.getMeasuredHeight() + tapView.getMeasuredHeight());
                }

                // Example: bar 150, chips 300 and tab bar 174 pixels put the list and empty view
                // at y 624.
                int listTop = top + scrollView.getMeasuredHeight() + (!addToGroup && chatType != 2 ? tapView.getMeasuredHeight() : 0);
                listView.layout(0, listTop, listView.getMeasuredWidth(), listTop + listView.getMeasuredHeight());
                emptyView.layout(0, listTop, emptyView.getMeasuredWidth(), listTop + emptyView.getMeasuredHeight());

                // Centers the index bar in the space below the action bar. Example: height 2000,
                // bar 150 and bar index 1000 give y 150 + 850 / 2 = 575.
                int sidebarY = top + (b - t - top - sectionsView.getMeasuredHeight()) / 2;
                sectionsView.layout(r - l - sectionsView.getMeasuredWidth(), sidebarY, r - l, sidebarY + sectionsView.getMeasuredHeight());
            }

            // Counts the action bar only when it is attached to this view and not GONE; otherwise
            // content starts at the top.
            private int barHeight() {
                return actionBar != null && actionBar.getParent() == this && actionBar.getVisibility() != GONE ? actionBar.getMeasuredHeight() : 0;
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(width, height);
                if (actionBar != null && actionBar.getParent() == this && actionBar.getVisibility() != GONE) {
                    actionBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                }
                height -= barHeight();

                // The chip area may grow to 144dp on tablets and in portrait, or 100dp in
                // landscape; AT_MOST lets it shrink to its content and scroll beyond.
                int scrollHeight = AndroidUtilities.isTablet() || height > width ? AndroidUtilities.dp(144) : AndroidUtilities.dp(100);
                scrollView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(scrollHeight, MeasureSpec.AT_MOST));

                if (!addToGroup && chatType != 2) {
                    tapView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY));
                }
                // The list and empty view get what is left. Example: 1850 pixels after the bar,
                // chips 300 and tab bar 174 leave 1376.
                int listHeight = height - scrollView.getMeasuredHeight() - (!addToGroup && chatType != 2 ? tapView.getMeasuredHeight() : 0);
                listView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.EXACTLY));
                emptyView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.EXACTLY));
                sectionsView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        };

        ViewGroup frameLayout = (ViewGroup)fragmentView;

        scrollView = new ScrollView(context) {
            @Override
            public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
                // One request is dropped right after a chip removal so the chip area does not jump
                // while the chip fades out.
                if (skipScrollRequest) {
                    skipScrollRequest = false;
                    return false;
                } else {
                    // SpanContainer lays every child out at 0,0 and moves it by translation, so
                    // the rectangle is shifted by topOffset to where the search field really is,
                    // with 20dp of margin above and 50dp below. Example: a 0 to 32dp rectangle
                    // with topOffset 88dp becomes 108dp to 170dp.
                    rectangle.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
                    rectangle.top += AndroidUtilities.dp(20) + topOffset;
                    rectangle.bottom += AndroidUtilities.dp(50) + topOffset;
                    return super.requestChildRectangleOnScreen(child, rectangle, immediate);
                }
            }
        };
        scrollView.setVerticalScrollBarEnabled(false);
        AndroidUtilities.setEdgeEffectColor(scrollView, Theme.getColor("windowBackgroundWhite"));
        frameLayout.addView(scrollView);

        // Vertical stack inside the scroll view: chip container, a thin divider, and in
        // add-to-group mode possibly the invite-link row.
        membersLayout = new LinearLayout(context);
        membersLayout.setOrientation(LinearLayout.VERTICAL);
        spanContainer = new SpanContainer(context);
        membersLayout.addView(spanContainer, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View dumDivider = new View(context);
        dumDivider.setBackgroundColor(Theme.getColor("customDivider"));
        membersLayout.addView(dumDivider, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));

        TLRPC.Chat chat = getMessagesController().getChat(chatId);
        // The invite-link row needs linking enabled, add-to-group mode and permission on the chat
        // to add users.
        if (useLink && addToGroup && ChatObject.canAddUsers(chat)) {
            addInviteLinkView(context);
        }

        scrollView.addView(membersLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchField = new EditTextBoldCursor(context) {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouchEvent(MotionEvent event) {
                // Touching the field drops chip focus first, so the next backspace edits text
                // instead of acting on a highlighted chip.
                if (focusedSpan != null) {
                    focusedSpan.deselect();
                    focusedSpan = null;
                }
                return super.onTouchEvent(event);
            }
        };
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        searchField.setHintColor(Theme.getColor("groupcreate_hintText"));
        searchField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        searchField.setCursorColor(Theme.getColor("groupcreate_cursor"));
        searchField.setCursorWidth(1.5f);
        searchField.setInputType(655536);
        searchField.setSingleLine(true);
        searchField.setBackgroundDrawable(null);
        searchField.setVerticalScrollBarEnabled(false);
        searchField.setHorizontalScrollBarEnabled(false);
        searchField.setTextIsSelectable(false);
        searchField.setPadding(0, 0, 0, 0);
        // Done reaches onEditorAction, which submits; the no-extract flag keeps landscape
        // keyboards from covering the screen with a full-screen editor.
        searchField.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        int gravity;
        gravity = LocaleController.isRTL ? Gravity.END : Gravity.START;
        searchField.setGravity(gravity | Gravity.CENTER_VERTICAL);
        spanContainer.addView(searchField);

        // Hint chosen by mode: invite and plain modes ask for a contact, add-to-group asks to
        // search members, and the share modes use allow or not-open texts that depend on isGroup.
        if (chatType == 2) {
            searchField.setHintText(LocaleController.getString("PleaseSelectContact", R.string.PleaseSelectContact));
        } else {
            if (addToGroup) {
                searchField.setHintText(LocaleController.getString("SearchMembers", R.string.SearchMembers));
            } else {
                if (isAlwaysShare) {
                    if (isGroup) {
                        searchField.setHintText(LocaleController.getString("AlwaysAllowPlaceholder", R.string.AlwaysAllowPlaceholder));
                    } else {
                        searchField.setHintText(LocaleController.getString("AlwaysShareWithPlaceholder", R.string.AlwaysShareWithPlaceholder));
                    }
                } else if (isNeverShare) {
                    if (isGroup) {
                        searchField.setHintText( LocaleController.getString("NeverAllowPlaceholder", R.string.NeverAllowPlaceholder));
                    } else {
                        searchField.setHintText(LocaleController.getString("not_open_to_them", R.string.not_open_to_them));
                    }
                } else {
                    searchField.setHintText(LocaleController.getString("PleaseSelectContact", R.string.PleaseSelectContact));
                }

            }
        }

        // Creating the action mode returns false, so selecting text never opens the copy and paste
        // toolbar.
        searchField.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        searchField.setOnEditorActionListener((view, id, event) -> onEditorAction(view, id, event));
        searchField.setOnKeyListener(new View.OnKeyListener() {
            // Remembered at key down, so a backspace that deletes the last typed letter does not
            // also remove a chip on key up.
            private boolean wasEmpty;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Example: text "a", backspace: at key down the length is 1, so wasEmpty
                        // is false and only the letter is deleted.
                        wasEmpty = searchField.length() == 0;
                    } else if (event.getAction() == KeyEvent.ACTION_UP && wasEmpty) {
                        if (!selectedSpans.isEmpty()) {
                            // The last chip is a user chip if selectedUsers holds it, otherwise it
                            // is treated as a chat chip; both removals also drop it from
                            // selectedSpans.
                            if(selectedUsers.containsValue(selectedSpans.get(selectedSpans.size() - 1))) {
                                spanContainer.removeUserSpan(selectedSpans.get(selectedSpans.size() - 1));
                            } else {
                                spanContainer.removeChatSpan(selectedSpans.get(selectedSpans.size() - 1));
                            }
                            updateHeader();
                            // Visible rows are re-checked here because the chip was removed
                            // without a list click.
                            refreshCheckedStates();
                            // Consuming the event keeps the field from handling a second delete.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The query goes to whichever adapter the list shows now: chat filtering on the
                // manage tab, user filtering everywhere else.
                if (searchField.length() != 0) {
                    searching = true;
                    globalSearchActive = true;

                    if (listView.getAdapter() instanceof SearchAdapter) {
                        chatsAdapter.searchMode = true;
                        chatsAdapter.search(searchField.getText().toString());
                    } else if (listView.getAdapter() instanceof ContactsAdapter) {
                        contactsAdapter.setSearching(true);
                        contactsAdapter.setSearchQuery(searchField.getText().toString());
                        // While a contact query is active, vertical scrolling of the list is
                        // switched off and its scroll bar shown; resetSearch reverses both.
                        listView.setVerticalScrollEnabled(false);
                        listView.setVerticalScrollBarEnabled(true);
                        emptyView.setTitle(LocaleController.getString("NoContacts", R.string.NoContacts));
                    }
                } else {
                    // An empty field, including one cleared after a pick, ends search mode and
                    // restores the normal list.
                    resetSearch();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // In add-to-group mode these ids mean existing members, so they are not made into chips.
        if (initialUserIds != null && !addToGroup) {
            for (int a = 0; a < initialUserIds.size(); a++) {
                final Integer uid = initialUserIds.get(a);
                // Id 0 entries are skipped; every other id becomes a chip and a selectedUsers
                // entry.
                if (uid != 0) {
                    TLRPC.User user = getMessagesController().getUser(uid);
                    final RecipientSpan span = new RecipientSpan(searchField.getContext(), user, null);
                    spanContainer.addUserSpan(span);
                    span.setOnClickListener(GroupCreateActivity.this);
                    selectedUsers.put(uid, span);
                }
            }
        }

        emptyView = new EmptyStateView(context);
        // Shows a spinner while the contacts controller is still loading; contactsDidLoad later
        // switches it to the empty text.
        if (getContactsController().isLoading()) {
            emptyView.showLoading();
        } else {
            emptyView.showEmpty();
        }
        emptyView.setLoadingAllowed(true);
        emptyView.setTitle(LocaleController.getString("NoContacts",R.string.NoContacts));
        frameLayout.addView(emptyView);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listView = new RecyclerListView(context, null, null);
        listView.setEmptyView(emptyView);
        listView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        // Built once and reused each time the manage tab is chosen, unlike contactsAdapter which
        // is rebuilt on tab changes.
        chatsAdapter = new SearchAdapter(context);
        // Must exist before the ContactsAdapter below, whose constructor sets its sections and
        // listener in contacts mode.
        sectionsView = new LetterSectionsView(context, false, false, false);
        listView.setAdapter(contactsAdapter = new ContactsAdapter(context));
        listView.setLayoutManager(layoutManager);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalScrollbarPosition(LocaleController.isRTL ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT);
        frameLayout.addView(listView);
        listView.setOnItemClickListener((view, position) -> onItemClick(view, position));
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting a drag hides the keyboard so the list has the screen.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AndroidUtilities.hideKeyboard(searchField);
                }
            }
        });

        frameLayout.addView(sectionsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Runs after nextButton and spanContainer exist, since it colors the button and counts
        // chips.
        updateHeader();
        if (!addToGroup && chatType != 2) {
            tapView = View.inflate(context, R.layout.view_group_create_tap_layout, null);
            tapLayout = tapView.findViewById(R.id.rl_tap);
            tapRadioGroup = tapView.findViewById(R.id.rg_tap);
            recentRadio = tapView.findViewById(R.id.rb_recent);
            contactsRadio = tapView.findViewById(R.id.rb_contacts);
            RadioButton manageRadio = tapView.findViewById(R.id.rb_manage);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(AndroidUtilities.dp(8));
            gradientDrawable.setColor(Theme.getColor("key_E3E4E5_393A3D"));
            tapRadioGroup.setBackground(gradientDrawable);
            // The ContactsAdapter above was built before these reads, so its data source came from
            // the earlier value of contactsSelected; recentSelected takes effect at once because
            // the adapter reads it live.
            recentSelected = recentRadio.isChecked();
            contactsSelected = contactsRadio.isChecked();
            blackLine = tapView.findViewById(R.id.black_line);

            recentRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contactsRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            manageRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            recentRadio.setText(LocaleController.getString("GroupCreateRecent", R.string.GroupCreateRecent));
            contactsRadio.setText(LocaleController.getString("GroupCreateContacts", R.string.GroupCreateContacts));
            manageRadio.setText(LocaleController.getString("GroupCreateManageGroup",R.string.GroupCreateManageGroup));
            // Share exception lists offer only the recent and contacts tabs.
            if (isAlwaysShare || isNeverShare) {
                manageRadio.setVisibility(View.GONE);
            }
            frameLayout.addView(tapView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP, 0, 58, 0, 0));

            tapRadioGroup.setOnCheckedChangeListener((group, checkedId) -> applyTabFilter(checkedId));
            // Chat loading only starts in modes that show the tab bar with its manage tab.
            loadGroupsAsync();

            // The letter index shows only on the contacts tab.
            sectionsView.setVisibility(contactsSelected ? View.VISIBLE : View.GONE);
            RadioColorHelper.applyColors(tapRadioGroup,
                    Theme.getColor("key_ffffff_6F7074"),
                    0,
                    Theme.getColor("key_010101_ffffff"),
                    Theme.getColor(Theme.KEY_TAB_CHECKED));
        }
        // Sorting finishes in onContactsLoaded, which rebuilds the sections; the line after it
        // pushes whatever sections the adapter holds right now.
        contactsAdapter.loadContacts();
        sectionsView.setSections(contactsAdapter.getSections());

        return fragmentView;
    }

    private void applyTabFilter(int checkedId) {
        // Clearing the text first runs resetSearch against the adapter still installed, before the
        // swap below.
        searchField.setText(null);
        contactsSelected = contactsRadio.isChecked();
        recentSelected = recentRadio.isChecked();
        // Contacts and recent both build a fresh ContactsAdapter; which data it loads follows
        // contactsSelected, which was just updated.
        if (checkedId == R.id.rb_contacts) {
            emptyView.setTitle(LocaleController.getString("NoContacts", R.string.NoContacts));
            if (null != listView) {
                contactsAdapter = new ContactsAdapter(context);
                listView.setAdapter(contactsAdapter);
                contactsAdapter.loadContacts();
            }
            sectionsView.setVisibility(contactsSelected ? View.VISIBLE : View.GONE);
        } else if (checkedId == R.id.rb_recent) {
            emptyView.setTitle(LocaleController.getString("NoContacts", R.string.NoContacts));
            if (null != listView) {
                contactsAdapter = new ContactsAdapter(context);
                listView.setAdapter(contactsAdapter);
                contactsAdapter.loadContacts();
            }
            sectionsView.setVisibility(contactsSelected ? View.VISIBLE : View.GONE);
        } else if (checkedId == R.id.rb_manage) {
            emptyView.setTitle(LocaleController.getString("NoGroupForSearchResult", R.string.NoGroupForSearchResult));
            if (null != listView) {
                // setChats copies allChats into the adapter, so a later replacement of allChats
                // shows only when this tab is chosen again.
                listView.setAdapter(chatsAdapter);
                chatsAdapter.notifyDataSetChanged();
            }
            chatsAdapter.setChats(allChats);
            // On the manage tab contactsSelected is false, so the index bar hides.
            sectionsView.setVisibility(contactsSelected ? View.VISIBLE : View.GONE);
        } else {
            sectionsView.setVisibility(contactsSelected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Undoes what afterTextChanged set for the adapter currently shown and restores its
     * empty-state title.
     */
    private void resetSearch() {
        searching = false;
        globalSearchActive = false;
        if (listView.getAdapter() instanceof SearchAdapter) {
            chatsAdapter.searchMode = false;
            chatsAdapter.search(null);
            emptyView.setTitle(LocaleController.getString("NoGroupForSearchResult", R.string.NoGroupForSearchResult));
        } else {
            contactsAdapter.setSearching(false);
            contactsAdapter.setSearchQuery(null);
            listView.setVerticalScrollEnabled(true);
            listView.setVerticalScrollBarEnabled(false);
            emptyView.setTitle(LocaleController.getString("NoContacts", R.string.NoContacts));
        }
    }

    /**
     * Sync reports true and UnSync reports false to messageSyncDelegate; the dialog cannot be
     * cancelled, so one of the two must be chosen, and each closes this screen only when a
     * delegate is set.
     */
    private void showSyncDialog(final ArrayList<Integer> result) {
        final AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(LocaleController.getString("CheckMessageSync", R.string.CheckMessageSync));
        builder.setNegativeButton(LocaleController.getString("UnSync", R.string.UnSync), (dialog, which) -> {
            if (messageSyncDelegate != null) {
                messageSyncDelegate.onSyncChosen(result, false, syncInfo);
                finishFragment();
            }
        });

        builder.setPositiveButton(LocaleController.getString("Sync", R.string.Sync), (dialog, which) -> onSyncConfirm(result, dialog, which));
        builder.setButtonsColor(Theme.getColor("dialogButton"), Theme.getColor("dialogTextGray2"));
        // Any dialog the fragment is showing is dismissed before this one opens.
        if (visibleDialog != null) {
            visibleDialog.dismiss();
        }
        AlertDialog2 alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void onSyncConfirm(ArrayList<Integer> result, DialogInterface dialog, int which) {
        if (messageSyncDelegate != null) {
            messageSyncDelegate.onSyncChosen(result, true, syncInfo);
            finishFragment();
        }
    }

    /**
     * Checks run in order: invite mode, add-to-group, friend mode, share modes, chatType 3, then
     * new group or broadcast list. Never-allow lists get the same title whatever isGroup is.
     */
    private void updateActionBarTitle() {
        if (chatType == 2) {
            actionBar.setTitle(LocaleController.getString("ChannelMembers", R.string.ChannelMembers));
            // Invite mode shows the bare number of selected users as subtitle.
            actionBar.setSubtitle("" + selectedUsers.size());
        } else if (addToGroup) {
            actionBar.setTitle(LocaleController.getString("AddMember", R.string.AddMember));
        } else {
            if (isFriend) {
                actionBar.setTitle(friendTitle);
            } else {
                if (isAlwaysShare) {
                    if (isGroup) {
                        actionBar.setTitle(LocaleController.getString("AlwaysAllow", R.string.AlwaysAllow));
                    } else {
                        actionBar.setTitle(LocaleController.getString("AlwaysShareWithTitle", R.string.AlwaysShareWithTitle));
                    }
                } else if (isNeverShare) {
                    actionBar.setTitle(LocaleController.getString("NeverAllow", R.string.NeverAllow));
                } else if (chatType == 3) {
                    actionBar.setTitle(LocaleController.getString("share", R.string.share));
                } else {
                    actionBar.setTitle(
                            chatType == 0 ? LocaleController.getString("NewGroup", R.string.NewGroup)
                            : LocaleController.getString("NewBroadcastList", R.string.NewBroadcastList)
                    );
                    // The argument does not change the text; the call also stores the new total in
                    // membersCount.
                    actionBar.setSubtitle(getMembersCountText(chatType));
                }
            }
        }
    }

    /**
     * Single-select returns right away with a list of one id to both delegates and closes; a null
     * user does nothing.
     */
    private void selectUser(TLRPC.User user){
        if (user == null) return;
        {
            ArrayList<Integer> result = new ArrayList<>();
            result.add(user.id);
            if (delegate != null) {
                delegate.onUsersSelected(result);
            }
            if (messageSyncDelegate != null) {
                messageSyncDelegate.onSyncChosen(result, true, syncInfo);
            }
            finishFragment();
        }
    }

    /**
     * Chat rows come from the manage tab and user rows from ContactsAdapter; after the chat
     * branch, only UserCell2 rows carry on.
     */
    private void onItemClick(View view, int position) {
        if (view instanceof ChatCell) {
            ChatCell cell = (ChatCell) view;
            Object object = cell.getChat();
            if (object instanceof TLRPC.Chat) {
                TLRPC.Chat chat = (TLRPC.Chat) object;
                int participantsCount = chat.participants_count;
                // Checked before the toggle, so a chat over the participant limit can neither be
                // added nor removed by tapping its row.
                if (participantsCount > maxParticipants) {
                    ToastUtils.make().setBgColor(0xff2b2b2b).setTextColor(0xffffffff).setGravity(Gravity.CENTER, 0, 0)
                        .show(LocaleController.formatString("GroupMergeError", R.string.GroupMergeError, maxParticipants));
                    return;
                }
                boolean remove;
                if (selectedChats.containsKey(-chat.id)) {
                    remove = true;
                    final RecipientSpan span = selectedChats.get(-chat.id);
                    spanContainer.removeChatSpan(span);
                } else  {
                    remove = false;
                    // Uses membersCount from the last header refresh. Example: 150 counted, a chat
                    // with 60 and maxMembers 200 give 210, so a toast shows and nothing is added.
                    if (membersCount + participantsCount > maxMembers) {
                        ToastUtils.make().setBgColor(0xff2b2b2b).setTextColor(0xffffffff).setGravity(Gravity.CENTER, 0, 0)
                            .show(LocaleController.formatString("GroupMemberExceedsLimit", R.string.GroupMemberExceedsLimit, maxMembers));
                        return;
                    }
                    final RecipientSpan span = new RecipientSpan(searchField.getContext(), object, null);
                    spanContainer.addChatSpan(span);
                    span.setOnClickListener(GroupCreateActivity.this);
                }
                // Animates the row's check to the new state; updateHeader then refreshes the count
                // and the Next button.
                cell.setChecked(!remove, true);
                updateHeader();
                // A pick made from search results clears the query, which resets the list.
                if (searchField.length() > 0) {
                    searchField.setText(null);
                }
            }
        }
        if (!(view instanceof  UserCell2)) return;
        UserCell2 cell = (UserCell2) view;
        // Disabled rows, such as the user's own account or existing members, ignore taps.
        if (!cell.isEnabled()) {
            return;
        }
        TLRPC.User user = cell.getUser();
        if (user == null) {
            return;
        }
        if (singleSelect) {
            selectUser(user);
            return;
        }
        boolean remove;
        // Deselecting removes the chip and posts selectedUserRemoved with the user id.
        if (selectedUsers.containsKey(user.id)) {
            remove = true;
            final RecipientSpan span = selectedUsers.get(user.id);
            if (span != null) {
                spanContainer.removeUserSpan(span);
            }
            getNotificationCenter().postNotificationName(NotificationCenter.selectedUserRemoved, user.id);
        } else {
            remove = false;
            // A maxMembers of 0 turns this cap off; reaching the cap exactly ignores the tap
            // without any message.
            if (maxMembers != 0 && selectedUsers.size() == maxMembers) {
                return;
            }
            if (chatType == 2 && selectedUsers.size() >= MAX_CHANNEL_SELECTION) {
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                builder.setMessage(LocaleController.formatString("GroupMemberExceedsLimit", R.string.GroupMemberExceedsLimit, MAX_CHANNEL_SELECTION));
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                builder.show().setCanceledOnTouchOutside(true);
                return;
            }
            // New groups count chat participants too. Example: membersCount 200 and maxMembers 200
            // give 201, so the limit dialog shows.
            if (chatType == 0 && membersCount + 1 > maxMembers) {
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                builder.setMessage(LocaleController.formatString("GroupMemberExceedsLimit", R.string.GroupMemberExceedsLimit, maxMembers));
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                builder.show().setCanceledOnTouchOutside(true);
                return;
            }
            // Equality with the soft limit shows an alert through showDialog and refuses this
            // pick; the next tap meets the same size and is refused again.
            if (chatType == 0 && selectedUsers.size() == getMessagesController().softUserLimit) {
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                builder.setMessage(LocaleController.getString("SoftUserLimitAlert", R.string.SoftUserLimitAlert));
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                showDialog(builder.create());
                return;
            }
            getMessagesController().putUser(user, !searching);
            final RecipientSpan span = new RecipientSpan(searchField.getContext(), user, null);
            spanContainer.addUserSpan(span);
            span.setOnClickListener(GroupCreateActivity.this);
        }
        contactsAdapter.notifyDataSetChanged();
        updateHeader();
        // During a search the keyboard is hidden instead of animating the row, since clearing the
        // query below rebinds all rows anyway.
        if (searching || globalSearchActive) {
            AndroidUtilities.hideKeyboard(searchField);
        } else {
            cell.setChecked(!remove, true);
        }
        if (searchField.length() > 0) {
            searchField.setText(null);
        }
    }

    /**
     * Checks every visible row against the selection maps; used after chips are removed by
     * backspace or chip taps, where no row was clicked.
     */
    private void refreshCheckedStates() {
        int count = listView.getChildCount();
        for (int a = 0; a < count; a++) {
            View view = listView.getChildAt(a);
            if (view instanceof UserCell2) {
                UserCell2 cell = (UserCell2) view;

                TLRPC.User user = cell.getUser();
                if (user != null) {
                    boolean checked = selectedUsers.containsKey(user.id);
                    cell.setChecked(checked, true);
                }
            } else if (view instanceof ChatCell) {
                ChatCell cell = (ChatCell) view;
                Object object = cell.getChat();
                if (object instanceof TLRPC.Chat) {
                    TLRPC.Chat chat = (TLRPC.Chat) object;
                    // Chat rows are matched by negated chat id, the same key chat chips use.
                    boolean checked = selectedChats.containsKey(-chat.id);
                    cell.setChecked(checked, true);
                }
            }
        }
    }

    /**
     * Starts at 1 and adds each selected chat's participant count and the number of selected
     * users, then stores the total in membersCount. Example: one chat of 30 and 4 users give 35,
     * shown gray as "35/limit".
     */
    private Spanned getMembersCountText(int componentCount) {
        int totalCount = 1;
        for (Integer key : selectedChats.keySet()) {
            totalCount += getMessagesController().getChat(-key).participants_count;
        }
        totalCount += selectedUsers.size();
        Spanned result = Html.fromHtml(" <font color=\"#787878\">" + totalCount + "/" + getMessagesController().maxParticipantsLimit + "</font>");
        membersCount = totalCount;
        return result;
    }

    /**
     * Same total as getMembersCountText behind the localized NewGroup title, and it also stores it
     * in membersCount.
     */
    private Spanned getNewGroupTitle() {
        int totalCount = 1;
        for (Integer key : selectedChats.keySet()) {
            totalCount += getMessagesController().getChat(-key).participants_count;
        }
        totalCount += selectedUsers.size();
        Spanned result = Html.fromHtml(LocaleController.getString("NewGroup", R.string.NewGroup) + " <font color=\"#787878\">" + totalCount + "</font>");
        membersCount = totalCount;
        return result;
    }

    /**
     * Counts chips, users and chats alike, with 0 when the list is null.
     */
    private Spanned getAddMembersTitle() {
        return Html.fromHtml(LocaleController.getString("ChannelAddMembers",
                R.string.ChannelAddMembers) + " <font color=\"#787878\">" + (selectedSpans == null ? 0 : selectedSpans.size()) + "</font>");
    }

    private void onInviteLinkClick(View view) {
        presentFragment(new InviteLinkFragment(chatId));
    }

    /**
     * Only Done submits; other editor actions are not consumed.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            return submitSelection();
        }
        return false;
    }

    /**
     * Rows come from one of three sources: sectioned contacts (each section is a header row plus
     * its contacts, then one footer), recent dialog users in allUsers, or search results. The
     * source is picked in the constructor and by the searching and recentSelected flags.
     */
    class ContactsAdapter extends RecyclerListView.FastScrollAdapter {

        private final int sectionHeaderHeight = AndroidUtilities.dp(20);
        private Context context;
        /**
         * Section title to contact records; the lists are the controller's own objects, stored by
         * reference, not copied.
         */
        private HashMap<String, ArrayList<TLRPC.ContactRecord>> sectionUsers = new HashMap<>();
        private ArrayList<TLRPC.User> filteredUsers = new ArrayList<>();
        private ArrayList<CharSequence> filteredNames = new ArrayList<>();
        /**
         * Section titles in display order, with the starred section moved to the front when it has
         * contacts.
         */
        ArrayList<String> sections = new ArrayList<>();
        private SearchAdapterHelper searchHelper;
        private boolean searching;
        private ArrayList<TLRPC.User> allUsers = new ArrayList<>();
        private Timer searchTimer;

        ContactsAdapter(Context context) {
            this.context = context;
            // Contact sections are used in add-to-group mode, invite mode or when the contacts tab
            // is chosen; otherwise the recent users from dialogs are loaded.
            if (addToGroup || contactsSelected || chatType == 2) {
                for (String s : ContactsController.getInstance(currentAccount).sectionMap.keySet()) {
                    ArrayList<TLRPC.ContactRecord> arr = ContactsController.getInstance(currentAccount).sectionMap.get(s);
                    if (null != arr) {
                        sectionUsers.put(s, arr);
                    }
                }
                sections.addAll(ContactsController.getInstance(currentAccount).sectionTitles);
                // Starred contacts live under the localized StarFriend title, so that string is
                // both the key in sectionUsers and the first section title.
                String star = LocaleController.getString("StarFriend", R.string.StarFriend);
                if (sectionUsers.containsKey(star)) {
                    sections.add(0, star);
                }
                sectionsView.setSections(sections);
                sectionsView.setListener(new LetterSectionsView.SectionListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSection(String section) {
                        if (section == null) {
                            return;
                        }
                        if ("\u2606".equals(section)) {
                            section = LocaleController.getString("StarFriend", R.string.StarFriend);
                        }

                        // Goes through the contactsAdapter field, so after a tab switch the bar
                        // follows the newest adapter rather than this one.
                        int sectionIndex = contactsAdapter.getSections().indexOf(section);
                        if (sectionIndex < 0) {
                            return;
                        }

                        int startPosition = contactsAdapter.getSectionStartPosition(sectionIndex);
                        if (startPosition < 0) {
                            return;
                        }

                        // Offset 0 puts the section header at the top of the list.
                        layoutManager.scrollToPositionWithOffset(startPosition, 0);
                    }
                });
            } else {
                // Users come from all dialogs; ids with no cached user, the user's own account,
                // bots and deleted accounts are skipped.
                ArrayList<TLRPC.Dialog2> dialogs = getMessagesController().allDialogs;
                for (int i = 0; i < dialogs.size(); i++) {
                    TLRPC.Dialog2 dialog = dialogs.get(i);
                    TLRPC.User user = getMessagesController().getUser((int) dialog.id);
                    if (user != null && !user.self && !UserObject.isBot(user) && !UserObject.isDeleted(user)) {
                        allUsers.add(user);
                    }
                }
                try {
                    int currentTime = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
                    // User2's value goes in status1 and user1's in status2, so larger values sort
                    // first: positive expiry times descending, then negative values descending,
                    // then users with no status last. The own account would get current time plus
                    // 50000 and top the list. Example: expiries 500 and 900 put the 900 user
                    // first.
                    Collections.sort(allUsers, (user1, user2) -> {
                        int status1 = 0;
                        int status2 = 0;
                        if (user1 instanceof TLRPC.User && user2 instanceof TLRPC.User) {
                            if (user2.self) {
                                status1 = currentTime + 50000;
                            } else if (user2.status != null) {
                                status1 = user2.status.expires;
                            }
                            if (user1.self) {
                                status2 = currentTime + 50000;
                            } else if (user1.status != null) {
                                status2 = user1.status.expires;
                            }
                            if (status1 > 0 && status2 > 0) {
                                if (status1 > status2) {
                                    return 1;
                                } else if (status1 < status2) {
                                    return -1;
                                }
                                return 0;
                            } else if (status1 < 0 && status2 < 0) {
                                if (status1 > status2) {
                                    return 1;
                                } else if (status1 < status2) {
                                    return -1;
                                }
                                return 0;
                            } else if (status1 < 0 && status2 > 0 || status1 == 0 && status2 != 0) {
                                return -1;
                            } else if (status2 < 0 && status1 > 0 || status2 == 0 && status1 != 0) {
                                return 1;
                            }
                        }
                        return 0;
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs the global search alongside the local filter; each data change rebinds the
            // whole list.
            searchHelper = new SearchAdapterHelper(currentAccount);
            searchHelper.setDelegate(new SearchAdapterHelper.SearchAdapterHelperDelegate() {
                @Override
                public void onDataChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onHashtagsLoaded(ArrayList<SearchAdapterHelper.RecentHashtag> arrayList, HashMap<String, SearchAdapterHelper.RecentHashtag> hashMap) {

                }
            });
        }

        /**
         * The starred section, when present, spans its header and its contacts. Example: starred
         * first with 3 contacts covers positions 0 to 3.
         */
        private boolean isStarSection(int position) {
            if (!hasStarFriend()) {
                return false;
            }
            String star = LocaleController.getString("StarFriend", R.string.StarFriend);
            int sectionIndex = sections.indexOf(star);
            if (sectionIndex < 0 || sectionIndex >= getSectionCount()) {
                return false;
            }
            int sectionStart = getSectionStartPosition(sectionIndex);
            int sectionSize = getSectionSize(sectionIndex);
            return position >= sectionStart && position < sectionStart + sectionSize;
        }

        /**
         * The last row of each section gets no divider. Example: a header and 3 contacts fill
         * in-section positions 0 to 3, and only 3 drops the divider.
         */
        private boolean hasDivider(int position) {
            int section = getSectionForPosition(position);
            int totalSize = getSectionSize(section);
            return getPositionInSection(position) != totalSize - 1;
        }

        /**
         * Rebuilds sections from the controller's current maps, puts the starred section first,
         * updates contactsCount and the index bar, then rebinds.
         */
        private void onContactsLoaded(Object[] args) {
            HashMap<String, ArrayList<TLRPC.ContactRecord>> newSections = new HashMap<>();
            for (String s : ContactsController.getInstance(currentAccount).sectionMap.keySet()) {
                ArrayList<TLRPC.ContactRecord> arr = ContactsController.getInstance(currentAccount).sectionMap.get(s);
                if (null != arr) {
                    newSections.put(s, arr);
                }
                if (null != arr)
                    arr.size();
            }
            ArrayList<String> newSectionArr = new ArrayList<>();
            newSectionArr.addAll(ContactsController.getInstance(currentAccount).sectionTitles);
            String star = LocaleController.getString("StarFriend", R.string.StarFriend);
            if (newSections.containsKey(star)) {
                newSectionArr.add(0, star);
            }
            contactsCount = ContactsController.getInstance(currentAccount).contactList.size();
            sections.clear();
            sections.addAll(newSectionArr);
            sectionUsers.clear();
            sectionUsers.putAll(newSections);
            sectionsView.setSections(newSectionArr);
            notifyDataSetChanged();
        }

        /**
         * Replaces both lists at once on the UI thread, so rows and names stay at matching
         * indexes.
         */
        private void setFilteredResults(ArrayList searchResults, ArrayList searchResultNames) {
            filteredUsers = searchResults;
            filteredNames = searchResultNames;
            notifyDataSetChanged();
        }

        /**
         * The filter runs on the search queue, so results are handed to the UI thread before lists
         * are swapped.
         */
        private void postFilteredResults(final ArrayList<TLRPC.User> searchResults, final ArrayList<CharSequence> searchResultNames) {
            AndroidUtilities.runOnUIThread(() -> setFilteredResults(searchResults, searchResultNames));
        }

        public int getSectionCount() {
            return sections.size();
        }

        /**
         * Only user rows that are enabled can be clicked; headers and the footer cannot.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            View view = holder.itemView;
            if (view instanceof UserCell2) {
                return ((UserCell2) view).isEnabled();
            }
            return false;
        }

        @Override
        public String getSectionTitle(int position) {
            // Positions past the last section, such as the footer, give null.
            int section = getSectionForPosition(position);
            if (section >= 0 && section < sections.size()) {
                return sections.get(section);
            }
            return null;
        }

        @Override
        public void getPositionForScrollProgress(RecyclerListView listView, float progress, int[] scrollPosition) {
            int count = getItemCount();
            // Maps scroll progress linearly onto rows. Example: 200 rows at 0.25 give row 50.
            scrollPosition[0] = (int)(count * progress);
        }

        /**
         * Row 0 of a section is its header, so contacts start at row 1. Example: A with 2 contacts
         * fills positions 0 to 2, so position 4 is row 1 of B, its first contact.
         */
        TLRPC.User getUserAt(int position) {
            int section = getSectionForPosition(position);
            int row = getPositionInSection(position);
            ArrayList<TLRPC.ContactRecord> arr = sectionUsers.get(sections.get(section));
            if (null != arr) {
                TLRPC.ContactRecord c = arr.get(row - 1);
                if (c != null) {
                    return getMessagesController().getUser(c.user_id);
                }
            }
            return null;
        }

        public ArrayList<String> getSections() {
            return sections;
        }

        /**
         * Sums the sizes of all earlier sections, headers included; negative indexes give -1.
         */
        int getSectionStartPosition(int sectionIndex) {
            if (sectionIndex < 0) {
                return -1;
            }

            int position = 0;
            for (int i = 0; i < sectionIndex; i++) {
                position += getSectionSize(i);
            }
            return position;
        }

        public boolean hasStarFriend() {
            return sectionUsers.containsKey(LocaleController.getString("StarFriend", R.string.StarFriend));
        }

        @Override
        public int getItemCount() {
            int extra = 0;
            // Example: 3 local matches and 2 global results give 3 + 2 + 1 = 6 rows, the extra one
            // being the GlobalSearch header at position 3.
            if (searching && useGlobalSearch) {
                int searchItems = filteredUsers.size();
                int type = searchHelper.getSearchResults().size();
                if (type != 0) {
                    extra = type + 1;
                }
                return searchItems + extra;
            } else if (searching) {
                return filteredUsers.size();
            } else if (recentSelected) {
                return allUsers.size();
            } else {
                // Example: A with 2 contacts and B with 3 give 2 headers + 5 contacts = 7 rows,
                // plus 1 footer = 8; with no contacts at all there is no footer.
                contactsCount = 0;
                int count = sections.size();
                for (int i = 0; i < sections.size(); i++) {
                    String letter = sections.get(i);
                    ArrayList<TLRPC.ContactRecord> arr = sectionUsers.get(letter);
                    if (null != arr) {
                        count += arr.size();
                        contactsCount += arr.size();
                    }
                }
                // one extra row for the contact count footer
                if (count > sections.size()) {
                    count++;
                }
                return count;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // In global search the row right after the local matches is the header; every other
            // row is a user.
            if (searching && useGlobalSearch) {
                if (position == filteredUsers.size()) {
                    return 0;
                }
                return 1;
            }
            if (searching) {
                return 1;
            }
            if (recentSelected) {
                return 1;
            }
            // The last row is the footer, a section's row 0 its header, and the rest users.
            if (position == getItemCount() - 1) {
                return 2;
            } else if (getPositionInSection(position) == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * A section with no list still counts as 1 for its header; indexes outside the range give
         * -1.
         */
        public int getSectionSize(int sectionIndex) {
            if (sectionIndex < 0 || sectionIndex >= sections.size()) {
                return -1;
            }
            String letter = sections.get(sectionIndex);
            ArrayList<TLRPC.ContactRecord> arr = sectionUsers.get(letter);
            if (null == arr) {
                return 1;
            }
            return arr.size() + 1;
        }

        /**
         * Returns the row within the owning section, 0 being the header, or -1 when the position
         * falls outside every section.
         */
        public int getPositionInSection(int itemPosition) {
            int sectionIndex = getSectionForPosition(itemPosition);
            if (sectionIndex < 0) {
                return -1;
            }
            int position = 0;
            for (int i = 0; i < sectionIndex; i++) {
                position += getSectionSize(i);
            }
            return itemPosition - position;
        }

        /**
         * Linear scan over section sizes. Example: A with 3 rows and B with 4 put positions 0 to 6
         * in sections, so 7, the footer, gives -1.
         */
        public int getSectionForPosition(int position) {
            if (position < 0) {
                return -1;
            }
            int totalItems = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                int sectionSize = getSectionSize(i);
                if (position >= totalItems && position < totalItems + sectionSize) {
                    return i;
                }
                totalItems += sectionSize;
            }
            return -1;
        }

        /**
         * Debounces typing: each call cancels the previous timer, and the new one fires after
         * 200ms. The task cancels its own timer on the first run, so the 300ms period never
         * repeats, and it clears searchTimer only if no newer timer has replaced it.
         */
        public void setSearchQuery(final String query) {
            try {
                if (searchTimer != null)
                    searchTimer.cancel();
            } catch (Exception e) {
                FileLog.e(e);
            }
            // A null query clears local results and the global search at once, without waiting.
            if (query == null) {
                filteredUsers.clear();
                filteredNames.clear();
                searchHelper.search(null, true, false, false, false, 0, false);
                notifyDataSetChanged();
            } else {
                final Timer timer = new Timer();
                searchTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            timer.cancel();
                            if (searchTimer == timer) {
                                searchTimer = null;
                            }
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                        AndroidUtilities.runOnUIThread(() -> runSearch(query));
                    }

                    private void runSearch(String query) {
                        searchHelper.search(query, true, false, true, false, 0, false);
                        // The global search starts on the UI thread, and the local name filter
                        // runs on the shared search queue.
                        Utilities.searchQueue.postRunnable(() -> filterContacts(query));
                    }

                    private void filterContacts(String query) {
                        final String search1 = query.trim().toLowerCase();
                        // A query of only spaces trims to empty and gives no results.
                        if (search1.length() == 0) {
                            postFilteredResults(new ArrayList<>(), new ArrayList<>());
                            return;
                        }
                        // The transliterated query is tried only when it differs from the original
                        // and is not empty.
                        String search2 = LocaleController.getInstance().transliterate(search1);
                        if (search1.equals(search2) || search2.length() == 0) {
                            search2 = null;
                        }
                        String[] search = new String[1 + (search2 != null ? 1 : 0)];
                        search[0] = search1;
                        if (search2 != null) {
                            search[1] = search2;
                        }

                        ArrayList<TLRPC.User> resultArray = new ArrayList<>();
                        ArrayList<CharSequence> resultArrayNames = new ArrayList<>();
                        // Scans allUsers, which only the dialogs branch of the constructor fills.
                        for (int a = 0; a < allUsers.size(); a++) {
                            TLRPC.User user = allUsers.get(a);
                            String name = ContactsController.formatNameWithSpace(user.first_name, user.last_name).toLowerCase();
                            String tName = LocaleController.getInstance().transliterate(name);
                            if (name.equals(tName)) {
                                tName = null;
                            }

                            int found = 0;
                            for (String q : search) {
                                // A name matches on a prefix or a word start, also in its
                                // transliterated form; failing that, a username prefix matches.
                                // Example: "an" matches "maria anders" through " an".
                                if (name.startsWith(q) || name.contains(" " + q) || tName != null && (tName.startsWith(q) || tName.contains(" " + q))) {
                                    found = 1;
                                } else if (user.username != null && user.username.startsWith(q)) {
                                    found = 2;
                                }

                                FileLog.d("found " + found  + " " + name + "--" + tName + "--" + user.username + "-");
                                if (found != 0) {
                                    if (found == 1) {
                                        // Name matches are highlighted on the name; username
                                        // matches become "@username" with the "@query"
                                        // highlighted.
                                        resultArrayNames.add(AndroidUtilities.formatName(user.first_name, user.last_name, q));
                                    } else {
                                        resultArrayNames.add(AndroidUtilities.formatName("@" + user.username, null, "@" + q));
                                    }
                                    resultArray.add(user);
                                    // The first query form that matches adds the user once and
                                    // stops trying the rest.
                                    break;
                                }
                            }
                        }
                        postFilteredResults(resultArray, resultArrayNames);
                    }
                }, 200, 300);
            }
        }

        public void setSearching(boolean value) {
            // Repeated calls with the same value skip a needless full rebind.
            if (searching == value) {
                return;
            }
            searching = value;
            notifyDataSetChanged();
        }

        public void loadContacts() {
            ContactsController.getInstance(currentAccount).sortContacts(os -> onContactsLoaded(os));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int a) {
            switch (holder.getItemViewType()) {
                case 0: {
                    SectionHeaderView headerView = (SectionHeaderView) holder.itemView;
                    // The only header row during a search is the GlobalSearch divider; otherwise
                    // the title comes from the section at this position.
                    if (searching) {
                        headerView.setTitle(LocaleController.getString("GlobalSearch", R.string.GlobalSearch));
                    } else {
                        headerView.setTitle(getSectionTitle(a));
                    }
                    ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
                    if (layoutParams != null) {
                        // Headers are forced to 20dp and full width however the view was inflated.
                        layoutParams.height = sectionHeaderHeight;
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        headerView.setLayoutParams(layoutParams);
                    }
                    break;
                }
                case 1: {
                    UserCell2 cell = (UserCell2) holder.itemView;
                    TLRPC.User user;
                    CharSequence username = null;
                    CharSequence name = null;
                    if (searching && useGlobalSearch) {
                        int count = filteredUsers.size();
                        int localCount = searchHelper.getSearchResults().size();
                        // Example: 3 local matches put global result 0 at position 4, since
                        // position 3 is the header.
                        if (a >= 0 && a < count) {
                            user = filteredUsers.get(a);
                        } else if (a > count && a <= localCount + count) {
                            user = (TLRPC.User) searchHelper.getSearchResults().get(a - count - 1);
                        } else {
                            user = null;
                        }
                        if (user != null) {
                            if (a < count) {
                                name = filteredNames.get(a);
                                // A local match that came from the username starts with
                                // "@username", so it moves to the username slot and the name slot
                                // stays empty.
                                if (name != null && !TextUtils.isEmpty(user.username)) {
                                    if (name.toString().startsWith("@" + user.username)) {
                                        username = name;
                                        name = null;
                                    }
                                }
                            } else if (a > count) {
                                if (!TextUtils.isEmpty(user.username)) {
                                    // Colors the first query-length characters of the username,
                                    // without a leading "@"; if the query is longer, setSpan
                                    // throws and the plain username is shown.
                                    String foundUserName = searchHelper.getLastSearchQuery();
                                    if (foundUserName.startsWith("@")) {
                                        foundUserName = foundUserName.substring(1);
                                    }
                                    try {
                                        SpannableStringBuilder ssb = new SpannableStringBuilder(user.username);
                                        ssb.setSpan(new ForegroundColorSpan(Theme.getColor("windowBackgroundWhiteBlueText4")), 0, foundUserName.length(), 33);
                                        username = ssb;
                                    } catch (Exception e) {
                                        username = user.username;
                                    }
                                }
                            }
                        }
                    } else if (searching) {
                        user = filteredUsers.get(a);
                    } else if (recentSelected) {
                        user = allUsers.get(a);
                    } else {
                        user = getUserAt(a);
                    }
                    cell.setStarFriend(isStarSection(a));
                    cell.setSectionDivider(hasDivider(a));
                    cell.setUser(user, name, username);
                    if (user != null) {
                        // The own account is always faded and disabled; in add-to-group mode,
                        // users already in initialUserIds are faded and disabled too.
                        if (getUserConfig().getClientUserId() == user.id) {
                            cell.setAlpha(0.5f);
                            cell.setEnabled(false);
                        } else if (addToGroup) {
                            if (initialUserIds != null) {
                                cell.setAlpha(!initialUserIds.contains(user.id) ? 1.0f : 0.5f);
                                cell.setEnabled(!initialUserIds.contains(user.id));
                            }
                        } else {
                            cell.setAlpha(1.0f);
                            cell.setEnabled(true);
                        }
                        boolean checked = selectedUsers.containsKey(user.id);
                        // Binding sets the check without animation so recycled rows do not replay
                        // it.
                        cell.setChecked(checked, false);
                    }
                    break;
                }
                case 2: {
                    TextView footerView = (TextView) holder.itemView;
                    // The footer fills the localized ContactCount template with contactsCount.
                    footerView.setText(String.format(LocaleController.getString("ContactCount", R.string.ContactCount), contactsCount));
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                // 0 is a section header, 2 the contact-count footer, and 1 or any other type a
                // user row.
                case 0:
                    view = new SectionHeaderView(context);
                    view.setBackgroundColor(Theme.getColor("global_window_background"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 2: {
                    TextView footerView = new TextView(parent.getContext());
                    footerView.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
                    footerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    footerView.setPadding(0,AndroidUtilities.dp(13),0,AndroidUtilities.dp(13));
                    footerView.setGravity(Gravity.CENTER);
                    footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    footerView.setTextColor(Theme.getColor("key_contacts_count"));
                    view = footerView;
                }
                break;
                case 1:
                default:
                    view = new UserCell2(context, true);
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }

        /**
         * Recycled user cells are reset through UserCell2.recycle.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            View itemView = holder.itemView;
            if (itemView instanceof UserCell2) {
                ((UserCell2) itemView).recycle();
            }
        }
    }

    /**
     * Lists group chats for the manage tab, either the full copied list or the filtered results,
     * depending on searchMode; filtering runs on the search queue and results come back on the UI
     * thread.
     */
    public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList<TLRPC.Chat> searchResults = new ArrayList<>();
        private ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        private Timer searchTimer;
        private boolean pendingUpdate = false;
        private boolean searchMode = false;

        public SearchAdapter(Context context) {
            this.context = context;
        }

        /**
         * Runs the delayed retry from scheduleUpdate; clearing the flag first lets the retry post
         * again if the list is still busy.
         */
        private void forceUpdate() {
            pendingUpdate = false;
            scheduleUpdate();
        }

        /**
         * Unlike the contact filter, a chat title matches on a substring anywhere. Example: "ball"
         * matches "football club".
         */
        private void filterChats(String query, final ArrayList<TLRPC.Chat> requestResults) {
            final String search1 = query.trim().toLowerCase();
            if (TextUtils.isEmpty(search1)) {
                showResults(requestResults);
                return;
            }
            String search2 = LocaleController.getInstance().transliterate(search1);
            if (search1.equals(search2) || TextUtils.isEmpty(search2)) {
                search2 = null;
            }
            String[] search = new String[1 + (TextUtils.isEmpty(search2) ? 0 : 1)];
            search[0] = search1;
            if (!TextUtils.isEmpty(search2)) {
                search[1] = search2;
            }

            ArrayList<TLRPC.Chat> filterResults = new ArrayList<>();
            for (int a = 0; a < requestResults.size(); a++) {
                TLRPC.Chat chat = requestResults.get(a);
                String name = chat.title.toLowerCase();
                String tName = LocaleController.getInstance().transliterate(name);
                if (TextUtils.equals(name, tName)) {
                    tName = null;
                }

                int found = 0;
                for (String q : search) {
                    if (name.startsWith(q) || name.contains(q) || tName != null && (tName.startsWith(q) || tName.contains(q))) {
                        found = 1;
                    }

                    if (found != 0) {
                        filterResults.add(chat);
                        break;
                    } else if (found == 0) {
                        if (name.contains(q) || tName != null && (tName.contains(q))) {
                            filterResults.add(chat);
                            break;
                        }
                    }
                }
            }
            showResults(filterResults);
        }

        private void searchChats(final String query) {
            // Copies allChats on the UI thread before handing it to the queue, so the filter does
            // not read the field while processChats replaces it.
            ArrayList<TLRPC.Chat> requestResults = new ArrayList<>();
            requestResults.addAll(allChats);
            // An empty query shows every chat without using the queue.
            if (TextUtils.isEmpty(query)) {
                showResults(allChats);
                return;
            }
            Utilities.searchQueue.postRunnable(() -> filterChats(query, requestResults));
        }

        /**
         * Runs on the UI thread; the empty view is shown when a search finds nothing.
         */
        private void applySearchResults(ArrayList<TLRPC.Chat> requestResults) {
            searchResults.clear();
            searchResults.addAll(requestResults);
            chatsAdapter.notifyDataSetChanged();
            if (searching && getItemCount()==0) {
                emptyView.showEmpty();
            }
        }

        /**
         * Notifies only when the list is idle and not in layout; otherwise it posts at most one
         * retry a second later, and the retry repeats while the list stays busy.
         */
        private void scheduleUpdate() {
            if (listView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !listView.isComputingLayout()) {
                pendingUpdate = false;
                notifyDataSetChanged();
            } else if (!pendingUpdate) {
                pendingUpdate = true;
                AndroidUtilities.runOnUIThread(() -> forceUpdate(), 1000);
            }
        }

        /**
         * Timer tasks run off the UI thread, so the search is posted back to it.
         */
        private void searchAsync(String query) {
            AndroidUtilities.runOnUIThread(() -> searchChats(query));
        }

        /**
         * Same debounce as the contacts search: 200ms after the last keystroke a single run
         * starts, and an empty query clears results at once.
         */
        private void search(String query) {
            try {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            if (TextUtils.isEmpty(query)) {
                searchResults.clear();
                notifyDataSetChanged();
            } else {
                final Timer timer = new Timer();
                searchTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            timer.cancel();
                            if (searchTimer == timer) {
                                searchTimer = null;
                            }
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                        searchAsync(query);
                    }
                }, 200, 300);
            }
        }

        private void showResults(ArrayList<TLRPC.Chat> requestResults) {
            AndroidUtilities.runOnUIThread(() -> applySearchResults(requestResults));
        }

        /**
         * Copies the given list, so later changes to the caller's list are not seen; null keeps
         * the old contents but still refreshes.
         */
        public void setChats(ArrayList<TLRPC.Chat> requestResults) {
            if (requestResults != null) {
                chats.clear();
                chats.addAll(requestResults);
            }
            scheduleUpdate();
        }

        @Override
        public int getItemCount() {
            return searchMode ? searchResults.size() : chats.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TLRPC.Chat chat = searchMode ? searchResults.get(position) : chats.get(position);
            ChatCell cell = (ChatCell) holder.itemView;
            cell.setChat(chat, chat.title, chat.participants_count + LocaleController.getString("GroupMemberCount", R.string.GroupMemberCount));
            cell.setChecked(selectedChats.containsKey(-chat.id), false);
            // Chats over maxParticipants get a different background, matching the click check that
            // refuses them.
            cell.setBackgroundColor(Theme.getColor(chat.participants_count <= maxParticipants ? "windowBackgroundWhite" : "key_dayF8F8F8_nigh010101"));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ChatCell chatCell = new ChatCell(context, true);
            return new RecyclerListView.ListViewHolder(chatCell);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Contacts finished loading, so the spinner becomes the empty text and rows rebind.
        if (id == NotificationCenter.contactsDidLoad) {
            if (emptyView != null) {
                emptyView.showEmpty();
            }
            if (contactsAdapter != null) {
                contactsAdapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.updateInterfaces) {
            if (listView != null) {
                int mask = (Integer) args[0];
                int count = listView.getChildCount();
                // Visible user cells redraw their status only when one of the three lowest mask
                // bits is set.
                if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
                    for (int a = 0; a < count; a++) {
                        View view = listView.getChildAt(a);
                        if (view instanceof UserCell2) {
                            ((UserCell2) view).updateStatus(mask);
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.chatDidCreated) {
            // A created chat removes this screen from the stack.
            removeSelfFromStack();
        } else if (id == NotificationCenter.chatInfoDidLoad && initialUserIds == null && addToGroup && syncInfo == null && ((TLRPC.ChatFull) args[0]).id == chatId) {
            syncInfo = (TLRPC.ChatFull) args[0];
            final ArrayList<Integer> newArr = new ArrayList<>();

            // Loads up to 200 recent participants from offset 0; their ids later disable existing
            // members in the list.
            getMessagesController().loadChannelParticipants(chatId, new TLRPC.TL_channelParticipantsRecent(), 0, 200, (response, error) ->
                    loadParticipants(newArr, 0, response, error));
        }
    }

    /**
     * The second argument is used as the post delay in milliseconds; the only caller passes 0.
     */
    private void loadParticipants(final ArrayList<Integer> newArr, final int visibility, TLObject re, TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> fillParticipants(error, re, newArr), visibility);
    }

    private void fillParticipants(TLRPC.RpcError error, TLObject re, final ArrayList<Integer> newArr) {
        // On success the reply is copied into a new participant list; on error participants keeps
        // its previous value.
        if (error == null) {
            participants = new TLRPC.TL_channelParticipantList();
            TLRPC.ChannelParticipantsResponse res = (TLRPC.TL_channelParticipantsResponse) re;
            for (int a = 0; a < res.participants.size(); a++) {
                TLRPC.ChannelParticipantEntry item = new TLRPC.ChannelParticipantEntry();
                TLRPC.ChatFullInfo info = res.participants.get(a);
                item.channelParticipant = info;
                item.inviter_id = info.inviter_id;
                item.user_id = info.user_id;
                item.date = info.date;
                participants.participants.add(item);
            }
        }
        // Member ids are gathered only when both the chat info and a participant list exist.
        if (syncInfo != null) {
            if (participants != null) {
                syncInfo.participants = participants;
                for (TLRPC.ChatParticipant participant : participants.participants) {
                    if (participant != null) {
                        newArr.add(participant.user_id);
                    }
                }
            }
        }
        // Even with no ids gathered, initialUserIds becomes a non-null list, so bound rows from
        // then on get their fade and enabled state set.
        if (initialUserIds == null) {
            initialUserIds = new ArrayList<>();
        }
        initialUserIds.addAll(newArr);
        AndroidUtilities.runOnUIThread(() -> {
            if (contactsAdapter != null) {
                contactsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces allChats, on the UI thread, with channel chats only, skipping null and broadcast entries.
     * Every such chat is also stored in the messages controller if it is not cached there yet.
     */
    private void processChats(ArrayList<TLRPC.Chat> chatArr) {
        if (chatArr != null) {
            final ArrayList<TLRPC.Chat> newChats = new ArrayList<>();
            // Sorts the caller's list in place before filtering.
            Collections.sort(chatArr, new DateDescComparator());
            Iterator<TLRPC.Chat> iterator = chatArr.iterator();
            while (iterator.hasNext()) {
                TLRPC.Chat chat = iterator.next();
                if (chat == null || chat.broadcast) {
                    continue;
                }
                if (ChatObject.isChannel(chat)) {
                    newChats.add(chat);
                }
                // Chats that are not channels also reach this caching step, though only channels
                // go into the new list.
                TLRPC.Chat local = getMessagesController().getChat(chat.id);
                if (local == null) {
                    getMessagesController().putChat(chat, false);
                }
            }
            // A null input leaves allChats untouched; chatsAdapter sees the new list only when
            // setChats copies it again.
            AndroidUtilities.runOnUIThread(() -> allChats = newChats);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes back to the search field whenever the screen resumes.
        if (searchField != null) {
            searchField.requestFocus();
        }
    }

    @Override
    public void onClick(View view) {
        final RecipientSpan span = (RecipientSpan) view;
        // A first tap highlights a chip and a second tap on the highlighted chip removes it;
        // highlighting another chip drops the previous highlight.
        if (span.isSelected()) {
            focusedSpan = null;
            // Chips not found in selectedUsers are removed as chat chips; either way
            // selectedUserRemoved is posted with the chip's key.
            if (selectedUsers.containsValue(span)) {
                spanContainer.removeUserSpan(span);
            } else {
                spanContainer.removeChatSpan(span);
            }
            updateHeader();
            refreshCheckedStates();
            getNotificationCenter().postNotificationName(NotificationCenter.selectedUserRemoved, span.getKey());
        } else {
            if (focusedSpan != null) focusedSpan.deselect();
            focusedSpan = span;
            focusedSpan.select();
        }
    }

    /**
     * Setter used by name through the "containerHeight" ObjectAnimator; the layout request makes
     * SpanContainer report the new height on each frame.
     */
    @Keep
    public void setContainerHeight(int value) {
        containerHeight = value;
        if (spanContainer != null) {
            spanContainer.requestLayout();
        }
    }

    @Keep
    public int getContainerHeight() {
        return containerHeight;
    }

    /**
     * Height that SpanContainer reports, set directly or animated toward the chip layout's new
     * height.
     */
    private int containerHeight;
    /**
     * Id of the chat being edited, read from the "chatId" argument; 0 when a new chat is being
     * built.
     */
    private int chatId;

    /**
     * Holds the chips and the search field, lays every child out at 0,0 and places it by
     * translation. Adding or removing a chip prepares animator and its list, and the following
     * onMeasure appends the position changes and starts the set.
     */
    private class SpanContainer extends ViewGroup {
        /**
         * Stays a child until its fade ends, while line flow no longer leaves room for it.
         */
        private View removingSpan;
        private View addingSpan;

        private AnimatorSet animator;
        /**
         * True from the start of a set until its end; while true, onMeasure leaves translations
         * alone.
         */
        private boolean animating;
        /**
         * Shared list filled by the add and remove methods and extended in onMeasure before all of
         * it plays together.
         */
        private ArrayList<Animator> animators = new ArrayList<>();

        public SpanContainer(Context context) {
            super(context);
        }

        /**
         * The maps and selectedSpans are updated at once, so counts and the Next button change
         * before the chip finishes appearing.
         */
        public void addChatSpan(final RecipientSpan span) {
            selectedSpans.add(span);
            selectedChats.put(span.getKey(), span);
            searchField.setHintVisible(false);
            // Jumps the running set to its end values; cancelling a started set also runs its end
            // listener, so a pending removal still detaches its chip first.
            if (animator != null) {
                animator.setupEndValues();
                animator.cancel();
            }
            animating = false;

            animator = new AnimatorSet();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    addingSpan = null;
                    animator = null;
                    animating = false;
                    searchField.setCursorEnabled(true);
                }
            });
            animator.setDuration(150);

            addingSpan = span;
            animators.clear();
            // The new chip grows from 1% scale and fades in over 150ms.
            animators.add(ObjectAnimator.ofFloat(addingSpan, "scaleX", 0.01f, 1.0f));
            animators.add(ObjectAnimator.ofFloat(addingSpan, "scaleY", 0.01f, 1.0f));
            animators.add(ObjectAnimator.ofFloat(addingSpan, "alpha", 0.0f, 1.0f));

            // Adding the view triggers a measure pass, and that onMeasure starts the animator
            // prepared here.
            addView(span);
        }

        public void addUserSpan(final RecipientSpan span) {
            selectedSpans.add(span);
            selectedUsers.put(span.getKey(), span);
            searchField.setHintVisible(false);
            if (animator != null) {
                animator.setupEndValues();
                animator.cancel();
            }
            animating = false;

            animator = new AnimatorSet();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    addingSpan = null;
                    animator = null;
                    animating = false;
                    searchField.setCursorEnabled(true);
                }
            });
            animator.setDuration(150);

            addingSpan = span;
            animators.clear();
            animators.add(ObjectAnimator.ofFloat(addingSpan, "scaleX", 0.01f, 1.0f));
            animators.add(ObjectAnimator.ofFloat(addingSpan, "scaleY", 0.01f, 1.0f));
            animators.add(ObjectAnimator.ofFloat(addingSpan, "alpha", 0.0f, 1.0f));

            addView(span);
        }

        public void removeChatSpan(final RecipientSpan span) {
            // Keeps the scroll view still while the chip fades out.
            skipScrollRequest = true;
            selectedChats.remove(span.getKey());
            selectedSpans.remove(span);

            // A fading chip no longer reacts to taps.
            span.setOnClickListener(null);
            if (animator != null) {
                animator.setupEndValues();
                animator.cancel();
            }
            animating = false;

            animator = new AnimatorSet();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is detached only when the fade ends, and the hint returns if no
                    // chips are left.
                    removeView(span);
                    removingSpan = null;
                    animator = null;
                    animating = false;
                    searchField.setCursorEnabled(true);
                    if (selectedSpans.isEmpty()) searchField.setHintVisible(true);
                }
            });
            animator.setDuration(150);

            removingSpan = span;
            animators.clear();
            animators.add(ObjectAnimator.ofFloat(removingSpan, "scaleX", 1.0f, 0.01f));
            animators.add(ObjectAnimator.ofFloat(removingSpan, "scaleY", 1.0f, 0.01f));
            animators.add(ObjectAnimator.ofFloat(removingSpan, "alpha", 1.0f, 0.0f));

            // No view is added or removed here, so this layout request is what runs onMeasure and
            // starts the fade.
            requestLayout();
        }


        public void removeUserSpan(final RecipientSpan span) {
            skipScrollRequest = true;
            selectedUsers.remove(span.getKey());
            selectedSpans.remove(span);

            span.setOnClickListener(null);
            if (animator != null) {
                animator.setupEndValues();
                animator.cancel();
            }
            animating = false;

            animator = new AnimatorSet();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(span);
                    removingSpan = null;
                    animator = null;
                    animating = false;
                    searchField.setCursorEnabled(true);
                    if (selectedSpans.isEmpty()) searchField.setHintVisible(true);
                }
            });
            animator.setDuration(150);

            removingSpan = span;
            animators.clear();
            animators.add(ObjectAnimator.ofFloat(removingSpan, "scaleX", 1.0f, 0.01f));
            animators.add(ObjectAnimator.ofFloat(removingSpan, "scaleY", 1.0f, 0.01f));
            animators.add(ObjectAnimator.ofFloat(removingSpan, "alpha", 1.0f, 0.0f));

            requestLayout();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Real positions come from translations set in onMeasure, so every child sits at 0,0.
            int count = getChildCount();
            for (int a = 0; a < count; a++) {
                View child = getChildAt(a);
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }

        /**
         * Runs two line flows: the current one leaves out the chip being removed, and the "all"
         * one still includes it. Chips are 32dp high, spaced 9dp across and 12dp down, and start
         * 16dp in.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int count = getChildCount();
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Example at 3 pixels per dp on a 1080 width: maxWidth 984; two 400 wide chips sit at
            // x 48 and 475, and a third needs 854 + 400 > 984, so it wraps down to y 36 + 96 + 36
            // = 168.
            int maxWidth = width - AndroidUtilities.dp(32);
            int currentLineWidth = 0;
            int y = AndroidUtilities.dp(12);
            int allCurrentLineWidth = 0;
            int allY = AndroidUtilities.dp(12);

            for (int a = 0; a < count; a++) {
                View child = getChildAt(a);
                if (child instanceof RecipientSpan) {
                    child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));

                    // The chip being removed never forces a wrap in the current flow and takes no
                    // width in it.
                    if (child != removingSpan && currentLineWidth + child.getMeasuredWidth() > maxWidth) {
                        y += child.getMeasuredHeight() + AndroidUtilities.dp(12);
                        currentLineWidth = 0;
                    }
                    if (allCurrentLineWidth + child.getMeasuredWidth() > maxWidth) {
                        allY += child.getMeasuredHeight() + AndroidUtilities.dp(12);
                        allCurrentLineWidth = 0;
                    }
                    int x = currentLineWidth + AndroidUtilities.dp(16);
                    if (!animating) {
                        // The fading chip stays where it was in the full flow while the others
                        // slide to their new spots; without a removal, chips jump straight into
                        // place.
                        if (child == removingSpan) {
                            child.setTranslationX(allCurrentLineWidth + AndroidUtilities.dp(16));
                            child.setTranslationY(allY);
                        } else {
                            if (removingSpan != null) {
                                if (child.getTranslationX() != x) {
                                    animators.add(ObjectAnimator.ofFloat(child, "translationX", x));
                                }
                                if (child.getTranslationY() != y) {
                                    animators.add(ObjectAnimator.ofFloat(child, "translationY", y));
                                }
                            } else {
                                child.setTranslationX(x);
                                child.setTranslationY(y);
                            }
                        }
                    }

                    if (child != removingSpan) currentLineWidth += child.getMeasuredWidth() + AndroidUtilities.dp(9);
                    allCurrentLineWidth += child.getMeasuredWidth() + AndroidUtilities.dp(9);
                }
            }

            // Minimum room for the search field: a third of 366dp on tablets, else a third of the
            // short screen side minus 164dp. Example: 1080 pixels at 3 per dp give 196.
            int minWidth = AndroidUtilities.isTablet() ? (AndroidUtilities.dp(366) / 3) : (Math.min(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y) - AndroidUtilities.dp(164)) / 3;

            if (maxWidth - currentLineWidth < minWidth) {
                y += AndroidUtilities.dp(44);
                currentLineWidth = 0;
            }
            if (maxWidth - allCurrentLineWidth < minWidth) {
                allY += AndroidUtilities.dp(44);
            }
            // The field takes whatever width is left on its line.
            searchField.measure(MeasureSpec.makeMeasureSpec(maxWidth - currentLineWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));

            if (!animating) {
                // With no animation the height covers the full flow plus the 44dp field line;
                // during an animation it targets the flow without the removed chip.
                int newHeight = allY + AndroidUtilities.dp(44);
                int lastWidth = currentLineWidth + AndroidUtilities.dp(16);
                // Also read by the scroll view to keep the field visible.
                topOffset = y;
                if (animator != null) {
                    newHeight = y + AndroidUtilities.dp(44);
                    if (containerHeight != newHeight) {
                        animators.add(ObjectAnimator.ofInt(GroupCreateActivity.this, "containerHeight", newHeight));
                    }
                    if (searchField.getTranslationX() != lastWidth) {
                        animators.add(ObjectAnimator.ofFloat(searchField, "translationX", lastWidth));
                    }
                    if (searchField.getTranslationY() != topOffset) {
                        animators.add(ObjectAnimator.ofFloat(searchField, "translationY", topOffset));
                    }
                    // The caret is hidden while chips move; each end listener turns it back on.
                    searchField.setCursorEnabled(false);

                    animator.playTogether(animators);
                    animator.start();
                    animating = true;
                } else {
                    containerHeight = newHeight;
                    searchField.setTranslationX(lastWidth);
                    searchField.setTranslationY(topOffset);
                }
            } else {
                // While a chip is being added, not removed, the caret is kept in view inside the
                // field.
                if (animator != null && !skipScrollRequest && removingSpan == null) {
                    searchField.bringPointIntoView(searchField.getSelectionStart());
                }
            }
            // we do not call super.onMeasure. we measured child/ourself
            setMeasuredDimension(width, containerHeight);
        }
    }

    /** Draws the header shadow under the chips across the screen's width. */
    private final ShadowDrawer shadowDrawer = new ShadowDrawer();

    /**
     * Draws the shared header shadow across the full width from the given y, at its intrinsic
     * height; it skips drawing when the drawable or the view is missing.
     */
    private class ShadowDrawer {
        void draw(Canvas canvas, int y) {
            Drawable shadow = Theme.headerShadowDrawable;
            if (shadow != null && fragmentView != null) {
                shadow.setBounds(0, y, fragmentView.getMeasuredWidth(), y + shadow.getIntrinsicHeight());
                shadow.draw(canvas);
            }
        }
    }
}
