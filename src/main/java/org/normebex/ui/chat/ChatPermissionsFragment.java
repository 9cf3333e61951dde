/*
 * Shows and edits a group's default member permissions, its slow-mode interval and the list of
 * members with individual exceptions. updateRowIndices assigns every list position, and the
 * adapter's view types, binding and onItemClick all compare positions against those fields, so
 * each change to participants or the chat is followed by updateRowIndices and then an adapter
 * notify. Permission toggles change currentRights in memory only, and saveRights sends them when
 * Done is pressed; a slow-mode choice is sent at once. Members arrive in pages of 200 through
 * ParticipantsLoadCallback: on create, when a scroll nears the last member row, and from offset 0
 * on each chatInfoDidLoad for this chat. The slow-mode listener and saveRights write into
 * chatInfo, so it has to be set through setChatInfo or a chatInfoDidLoad notification before those
 * run.
 */
package org.normebex.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Cells.ShadowSectionCell;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.chat.profile.TextCell;
import org.normebex.ui.chat.profile.UserCell;
import org.normebex.ui.components.OptBar;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.LayoutHelper;

public class ChatPermissionsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Menu item id for Done; the action bar listener sends it to saveRights, while id -1 (back)
     * closes the fragment.
     */
    private final static int DONE_ACTION_ID = 1;

    private int chatId;

    /**
     * The slow-mode rows stay -1 unless the current user is the chat's creator.
     */
    private int slowModeHeaderRow;
    private int slowModeViewRow;
    private int slowModeCellRow;
    private TextSettingsCell slowModeCell;
    private View slowModeView;
    /**
     * Index into slowModeOptions and the OptBar sections; set by setChatInfo and by the selector's
     * listener.
     */
    private int slowModeIndex;

    private TLRPC.Chat chat;
    private boolean canEdit;

    /**
     * Default rights being edited; a true flag means the action is banned, so the toggle cells
     * show the negated value as checked.
     */
    private TLRPC.ChatBannedRights currentRights = new TLRPC.ChatBannedRights();
    private TLRPC.ChatFull chatInfo;
    /**
     * Key of the rights as last loaded; saveRights compares against it to skip sending unchanged
     * rights.
     */
    private String defaultRightsKey;


    /**
     * Offset of the last page requested by scrolling; grows by 200 per page and is reset to 0 when
     * chat info reloads.
     */
    private int loadOffset = 0;
    /**
     * Set while a member request is in flight so loadParticipants ignores further calls;
     * participantsLoaded is set once a page comes back empty and stops scroll paging.
     */
    boolean loadingParticipants;
    boolean participantsLoaded;
    /**
     * Replaced wholesale by a page loaded at offset 0, appended to for later offsets.
     */
    ArrayList<TLRPC.ChannelParticipant> participants = new ArrayList<>();

    /**
     * Position fields for rows; -1 means the row is not shown, and no position matches it.
     */
    private int permissionsHeaderRow;
    private int sendMessagesRow;
    private int sendMediaRow;
    private int sendStickersRow;
    private int embedLinksRow;
    private int inviteUsersRow;
    /**
     * Mirrors chat.democracy; toggled by the invite row and written back by saveRights only when
     * it differs.
     */
    private boolean canInviteUsers = true;
    private int pinToTopRow;
    private int modifyInfoRow;

    private int exceptionHeaderRow;
    int addExceptionRow;
    int participantsStartRow;
    private int participantsEndRow;


    /**
     * Stays -1 until the first updateRowIndices call sets the real row count.
     */
    private int itemCount = -1;

    /**
     * Slow-mode intervals in seconds, in the same order as the labels built in setupSlowModeView;
     * index 0 turns slow mode off, so section 4 maps to 300.
     */
    private int[] slowModeOptions = {0, 10, 30, 60, 300, 900, 3600};

    PermissionsAdapter adapter;

    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;

    public ChatPermissionsFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        chatId = arguments.getInt("chat_id", 0);
        chat = getMessagesController().getChat(chatId);

        // && binds tighter than ||, so a creator can edit whatever the admin rights say; other
        // users need admin rights with ban_users.
        canEdit = chat != null && chat.admin_rights != null && chat.admin_rights.ban_users || chat.creator;
        canInviteUsers = chat != null && chat.democracy;

        // Rows are computed before the first page request so a callback arriving early already
        // sees valid positions.
        updateRowIndices();

        loadParticipants(0, 200);

        // Paired with the removal in onFragmentDestroy; saveRights also removes the observer
        // before it posts its own notification.
        getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setDefaultStyle();
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GroupPermission", R.string.GroupPermission));
        actionBar.setActionBarMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE_ACTION_ID) {
                    saveRights();
                }
            }
        });

        // Label row under the slow-mode selector; it is one shared view that the adapter hands out
        // for the single slowModeCellRow.
        slowModeCell = new TextSettingsCell(context);
        slowModeCell.setHeight(AndroidUtilities.dp(40));
        slowModeCell.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(24));
        slowModeCell.getTextView().setTextColor(context.getResources().getColor(R.color.color787878));
        slowModeCell.setText(LocaleController.getString("SlowModelCloseModel", R.string.SlowModelCloseModel), false);

        // Hidden for non-creators, matching updateRowIndices, which then gives no slow-mode rows.
        if (!chat.creator){
            slowModeCell.setVisibility(View.GONE);
        }
        setupSlowModeView(context);



        actionBar.createMenu().addItem(DONE_ACTION_ID, LocaleController.getString("Done", R.string.Done));

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor("fragmentBackground"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        listView = new RecyclerListView(context, null, null);
        listView.setEmptyViewAnimated(false);
        // Predictive item animations are turned off, so bulk notifyDataSetChanged refreshes do not
        // try to animate moves.
        listView.setLayoutManager(layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setAdapter(adapter = new PermissionsAdapter(context));
        // A height of -1 fills the parent; the list is inset 16 on both sides and 29 from the top.
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0F, Gravity.TOP | Gravity.LEFT, 16, 29, 16, 0));


        listView.setOnItemClickListener((view, position) -> onItemClick(view,position));
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            // Pages only on scroll-state changes. Example: a non-creator in a non-anonymous chat
            // has the first member at row 8, so 200 members end at row 208, and a last visible
            // position above 200 requests offset 200.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once an empty page sets participantsLoaded, no further pages are requested by
                // scrolling.
                if (listView.getAdapter() == adapter && !participantsLoaded) {
                    if (layoutManager.findLastVisibleItemPosition() > participantsEndRow - 8 && !loadingParticipants) {
                        loadOffset += 200;
                        loadParticipants(loadOffset, 200);
                    }
                }

            }
        });

        // Recomputed after the view exists, because chat info or members may have arrived since
        // onFragmentCreate.
        updateRowIndices();
        return fragmentView;
    }

    /**
     * Builds the slow-mode selector with seven labels matching slowModeOptions and starts it at
     * slowModeIndex. Choosing a new section sends the interval immediately, with no wait for Done.
     */
    private void setupSlowModeView(Context context) {
        slowModeView = LayoutInflater.from(context).inflate(R.layout.slow_model_time, null);
        slowModeView.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
        if (!chat.creator){
            slowModeView.setVisibility(View.GONE);
        }
        OptBar optBar = slowModeView.findViewById(R.id.opt_bar);

        optBar.setCoverLineColor(Theme.getColor("key_opt_bar_line_cover"));
        optBar.setBackgroundLineColor(Theme.getColor("key_opt_bar_line_bg"));
        optBar.setTextColor(Theme.getColor("key_global_general_text_color"));

        ArrayList<String> sections = new ArrayList<>();
        sections.add(LocaleController.getString("SlowModelClose", R.string.SlowModelClose));
        sections.add(LocaleController.getString("SlowModel10Seconds", R.string.SlowModel10Seconds));
        sections.add(LocaleController.getString("SlowModel30Seconds", R.string.SlowModel30Seconds));
        sections.add(LocaleController.getString("SlowModel1Minutes", R.string.SlowModel1Minutes));
        sections.add(LocaleController.getString("SlowModel5Minutes", R.string.SlowModel5Minutes));
        sections.add(LocaleController.getString("SlowModel15Minutes", R.string.SlowModel15Minutes));
        sections.add(LocaleController.getString("SlowModel1Hour", R.string.SlowModel1Hour));

        optBar.setTexts(sections);
        optBar.setListener(new OptBar.OnSectionChangeListener() {
            @Override
            public void onSectionChanged(String progressStr, int position) {
                // Section 0 means off, so it gets the fixed off text instead of an interval.
                if (position == 0) {
                    slowModeCell.setText(LocaleController.getString("SlowModelCloseModel", R.string.SlowModelCloseModel), false);
                } else {
                    slowModeCell.setText(LocaleController.formatString("TimeInterval", R.string.TimeInterval, progressStr), false);
                }
                // When the reported section already equals slowModeIndex, only the label is
                // refreshed and nothing is sent.
                if (slowModeIndex != position) {
                    slowModeIndex = position;
                    getMessagesController().setSlowMode(chatId, slowModeOptions[slowModeIndex]);
                    chatInfo.slowModeSeconds = slowModeOptions[slowModeIndex];
                    // The true third argument marks this as a local update, which this fragment's
                    // own didReceivedNotification ignores, so it does not reload itself.
                    getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatInfo, 0, true, null, 1);
                }
            }
        });
        optBar.setProgress(slowModeIndex);
    }

    /**
     * Numbers rows consecutively, leaving -1 for absent ones. Divider rows use a position but have
     * no field, so getItemViewType maps them to the shadow type. Example for a creator in a
     * non-anonymous group who can edit: header 0, toggles 1–5, divider 6, slow-mode header 7,
     * selector 8, label 9, divider 10, add-exception 11, members from 12.
     */
    final void updateRowIndices() {
        int row = 0;
        inviteUsersRow = -1;
        pinToTopRow = -1;
        modifyInfoRow = -1;
        exceptionHeaderRow = -1;
        addExceptionRow = -1;
        participantsStartRow = -1;
        participantsEndRow = -1;
        slowModeHeaderRow = -1;
        slowModeViewRow = -1;
        slowModeCellRow = -1;

        permissionsHeaderRow = row++;
        sendMessagesRow = row++;
        sendMediaRow = row++;
        sendStickersRow = row++;
        embedLinksRow = row++;
        // Anonymous chats get no invite toggle, so embedLinksRow is the last toggle;
        // applyCellBackground rounds its bottom for that case.
        if (chat != null && chat.anonymous) {
            inviteUsersRow = -1;
        } else {
            inviteUsersRow = row++;
        }
        if (chat.creator) {
            // divider row
            row++;
            slowModeHeaderRow = row++;
            slowModeViewRow = row++;
            slowModeCellRow = row++;
        }
        // Broadcast chats have no exception section at all.
        if (!ChatObject.isBroadcast(chat)) {
            // divider row
            row++;
            // Editors get the add-exception action row; others get a header text at that position.
            if (canEdit) {
                addExceptionRow = row++;
            } else {
                exceptionHeaderRow = row++;
            }
            // Member range is start-inclusive and end-exclusive; with no members both stay -1 and
            // no position falls in the range.
            if (!participants.isEmpty()) {
                participantsStartRow = row;
                row += participants.size();
                participantsEndRow = row;
            }
        }
        itemCount = row;
    }

    /**
     * Copies the five default banned flags shown by the toggles into currentRights and leaves its
     * other flags as they were. It records the key for saveRights and finds the slow-mode index:
     * 60 seconds gives index 3, and an interval not in slowModeOptions leaves 0 (off).
     */
    public void setChatInfo(TLRPC.ChatFull chatFull) {
        chatInfo = chatFull;
        slowModeIndex = 0;
        if (chatInfo != null) {
            currentRights.send_messages = chatInfo.defaultBannedRight.send_messages;
            currentRights.send_media = chatInfo.defaultBannedRight.send_media;
            currentRights.send_gifs = chatInfo.defaultBannedRight.send_gifs;
            currentRights.send_stickers = chatInfo.defaultBannedRight.send_stickers;
            currentRights.embed_links = chatInfo.defaultBannedRight.embed_links;
            defaultRightsKey = ChatObject.getBannedRightsKey(currentRights);
            for (int i = 0; i < slowModeOptions.length; i++) {
                if (slowModeOptions[i] == chatInfo.slowModeSeconds) {
                    slowModeIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * args[0] is the ChatFull and args[2] the local-update flag; only non-local updates for this
     * chat are applied.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.chatInfoDidLoad) {
            TLRPC.ChatFull chatFull = (TLRPC.ChatFull) args[0];
            boolean byChannelUsers = (Boolean) args[2];
            if (chatFull.id == chatId && !byChannelUsers) {
                setChatInfo(chatFull);
                // posting defers the refresh until the list is ready to handle it, since this may
                // arrive mid-layout.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh chat info restarts paging from the first page; a request already
                        // in flight makes this call do nothing.
                        loadOffset = 0;
                        loadParticipants(0, 200);
                    }
                });
            }
        }
    }

    /**
     * With resultOnly set it only reports that a menu is available, without showing it. Otherwise
     * it shows two choices, handled by position in onParticipantMenuClick. The UserCell delegate
     * passes the negation of its own flag.
     */
    private boolean showParticipantMenu(TLRPC.ChannelParticipant participant, boolean resultOnly) {
        if (resultOnly) {
            return true;
        } else {
            ArrayList<String> items = new ArrayList<>();
            items.add(LocaleController.getString("KickFromSupergroup", R.string.KickFromSupergroup));
            items.add(LocaleController.getString("RemoveFromList", R.string.RemoveFromList));

            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setItems(items.toArray(new CharSequence[0]),(dialog, which) -> onParticipantMenuClick(participant, dialog,which));
            builder.show();
        }
        return true;
    }

    /**
     * Choice 0 opens the rights editor for the member; choice 1 sends empty banned rights for the
     * member and drops them from the list.
     */
    private void onParticipantMenuClick(TLRPC.ChannelParticipant participant, DialogInterface dialog, int which) {
        int user_id = participant.user_id;
        if (which == 0) {
            ChannelRightsEditor fragment = new ChannelRightsEditor(currentAccount, user_id, chatId, participant.admin_rights, participant.banned_rights, currentRights, 1, true, false);
            fragment.setDelegate((result, adminRights, bannedRights) -> applyAdminRights(participant, user_id, result, adminRights, bannedRights));
            presentFragment(fragment);
        } else if (which == 1) {
            boolean kicked = false;
            TLRPC.User user = getMessagesController().getUser(user_id);
            getMessagesController().setUserBannedRights(chatId, user, new TLRPC.ChatBannedRights(), true, this);
            // Only the first entry with the same user id is removed.
            for (int a = 0; a < participants.size(); a++) {
                TLRPC.ChannelParticipant p = participants.get(a);
                if (p.user_id == user_id) {
                    participants.remove(a);
                    kicked = true;
                    break;
                }
            }
            // Rows are recomputed before notifying so the adapter sees the shorter member range.
            if (kicked && adapter != null) {
                updateRowIndices();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Delegate for the rights editor opened from a member row. Results 0 and 2 drop the member
     * from the list; any other result keeps them with the new banned rights. The list is refreshed
     * only when the member was found.
     */
    private void applyRightsChange(TLRPC.ChannelParticipant participant, int user_id, int result, TLRPC.ChatAdminRights adminRights, TLRPC.ChatBannedRights bannedRights) {
        participant.admin_rights = adminRights;
        participant.banned_rights = bannedRights;
        boolean kicked = false;
        for (int a = 0; a < participants.size(); a++) {
            TLRPC.ChannelParticipant p = participants.get(a);
            if (p.user_id == user_id) {
                if (result == 0 || result == 2) {
                    participants.remove(a);
                } else {
                    p.banned_rights = bannedRights;
                }
                kicked = true;
                break;
            }
        }
        if (kicked && adapter != null) {
            updateRowIndices();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same handling as applyRightsChange for the editor opened from the member menu, but it
     * refreshes the list whether or not the member was found.
     */
    private void applyAdminRights(TLRPC.ChannelParticipant participant, int user_id, int result, TLRPC.ChatAdminRights adminRights, TLRPC.ChatBannedRights bannedRights) {
        participant.admin_rights = adminRights;
        participant.banned_rights = bannedRights;
        for (int a = 0; a < participants.size(); a++) {
            TLRPC.ChannelParticipant p = participants.get(a);
            if (p.user_id == user_id) {
                if (result == 0 || result == 2) {
                    participants.remove(a);
                } else {
                    p.banned_rights = bannedRights;
                }
                break;
            }
        }
        if (adapter != null) {
            updateRowIndices();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes taps by position: add-exception opens the member picker, toggle rows edit
     * currentRights with cascades, and member rows open the rights editor.
     */
    private void onItemClick(View view, int position) {
        if (position == addExceptionRow) {
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            // Type 2 picks the member list mode of ChatMembersFragment.
            args.putInt("type", 2);
            ChatMembersFragment fragment = new ChatMembersFragment(args);
            fragment.setChatInfo2(chatInfo);
            presentFragment(fragment);
        } else if (view instanceof ShadowSectionCell) {
            ShadowSectionCell cell = (ShadowSectionCell) view;
            cell.setChecked(!cell.isChecked());
            // A checked cell means allowed, so "enabled" here is true when the tap just made the
            // action banned.
            boolean enabled = !cell.isChecked();
            if (position == sendMessagesRow) {
                currentRights.send_messages = !currentRights.send_messages;
            } else if (position == sendMediaRow) {
                currentRights.send_media = !currentRights.send_media;
            } else if (position == sendStickersRow) {
                // The stickers row stands for both stickers and GIFs; its check state is bound
                // from send_gifs.
                currentRights.send_stickers = !currentRights.send_stickers;
                currentRights.send_gifs = !currentRights.send_gifs;
            } else if (position == embedLinksRow) {
                currentRights.embed_links = !currentRights.embed_links;
            } else if (position == inviteUsersRow) {
                canInviteUsers = !canInviteUsers;
            }
            // Banning a broader action bans the narrower ones too. Example: with everything
            // allowed, banning send messages also bans media, then stickers, GIFs, inline, games
            // and links, and unchecks their cells.
            if (enabled) {
                if ((currentRights.view_messages || currentRights.send_messages) && !currentRights.send_media) {
                    currentRights.send_media = true;
                    // The holder is null when the row is off screen; that cell then shows the new
                    // value on its next bind, because the adapter reads the same rights object.
                    RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(sendMediaRow);
                    if (holder != null) {
                        ShadowSectionCell cell2 = (ShadowSectionCell) holder.itemView;
                        cell2.setChecked(false);
                    }
                }
                if ((currentRights.view_messages || currentRights.send_messages || currentRights.send_media) && !currentRights.send_stickers) {
                    currentRights.send_inline = true;
                    currentRights.send_gifs = true;
                    currentRights.send_games = true;
                    currentRights.send_stickers = true;
                    RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(sendStickersRow);
                    if (holder != null) {
                        ShadowSectionCell cell2 = (ShadowSectionCell) holder.itemView;
                        cell2.setChecked(false);
                    }
                }
                if ((currentRights.view_messages || currentRights.send_messages || currentRights.send_media) && !currentRights.embed_links) {
                    currentRights.embed_links = true;
                    RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(embedLinksRow);
                    if (holder != null) {
                        ShadowSectionCell cell2 = (ShadowSectionCell) holder.itemView;
                        cell2.setChecked(false);
                    }
                }
            } else {
                // Allowing any of links, GIFs or media also allows sending messages, and allowing
                // GIFs or links also allows media, with those cells checked again.
                if ((!currentRights.embed_links || !currentRights.send_gifs || !currentRights.send_media) && currentRights.send_messages) {
                    currentRights.send_messages = false;
                    RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(sendMessagesRow);
                    if (holder != null) {
                        ShadowSectionCell cell2 = (ShadowSectionCell) holder.itemView;
                        cell2.setChecked(true);
                    }
                }
                if ((!currentRights.send_gifs || !currentRights.embed_links) && currentRights.send_media) {
                    currentRights.send_media = false;
                    RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(sendMediaRow);
                    if (holder != null) {
                        ShadowSectionCell cell2 = (ShadowSectionCell) holder.itemView;
                        cell2.setChecked(true);
                    }
                }
            }
        } else if (position >= participantsStartRow && position < participantsEndRow) {
            // Users without ban rights can view member rows but not open the editor.
            if (!canEdit) return;
            final TLRPC.ChannelParticipant participant = adapter.getParticipantAt(position);
            final int user_id = participant.user_id;
            // currentRights is passed as the chat defaults the editor compares against.
            ChannelRightsEditor fragment = new ChannelRightsEditor(currentAccount, user_id, chatId, participant.admin_rights, participant.banned_rights, currentRights, 1, true, false);
            fragment.setDelegate((result, adminRights, bannedRights) -> applyRightsChange(participant, user_id, result, adminRights, bannedRights));
            presentFragment(fragment);
        }
    }

    /**
     * Sends the invite setting and the default banned rights only if each changed, then always
     * closes.
     */
    private void saveRights() {
        String newBannedRightsKey = ChatObject.getBannedRightsKey(currentRights);
        if (chat != null && canInviteUsers != chat.democracy) {
            chat.democracy = canInviteUsers;
            getMessagesController().setChatDemocracy(chat.id, canInviteUsers);
        }

        if (!newBannedRightsKey.equals(defaultRightsKey)) {
            getMessagesController().setChatDefaultBannedRights(chatId, currentRights);
            // chatInfo now holds the same rights object this screen edits.
            chatInfo.defaultBannedRight = currentRights;
            // The observer is removed first so this fragment does not react to its own broadcast.
            getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
            getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatInfo, 0, true, null);
        } else {
            FileLog.d("setChatDefaultBannedRights same");
        }
        finishFragment();
    }

    /**
     * Lists, as one sentence, the member's bans that go beyond the chat defaults: a flag is named
     * only when the member's right is banned and the default is not. The invite entry is added
     * when the member has invite_user set and the default invite toggle is on. For null rights or
     * none beyond the defaults it returns an empty string.
     */
    private String describeRestrictions(TLRPC.ChatBannedRights rights) {
        if (rights == null) return "";
        StringBuilder builder = new StringBuilder();
        if (rights.send_messages && currentRights.send_messages != rights.send_messages) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(LocaleController.getString("UserRestrictionsNoSend", R.string.UserRestrictionsNoSend));
        }
        if (rights.send_media && currentRights.send_media != rights.send_media) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(LocaleController.getString("UserRestrictionsNoSendMedia", R.string.UserRestrictionsNoSendMedia));
        }
        if (rights.send_stickers && currentRights.send_stickers != rights.send_stickers) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(LocaleController.getString("UserRestrictionsNoSendStickers", R.string.UserRestrictionsNoSendStickers));
        }
        if (rights.embed_links && currentRights.embed_links != rights.embed_links) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(LocaleController.getString("UserRestrictionsNoEmbedLinks", R.string.UserRestrictionsNoEmbedLinks));
        }
        if (rights.invite_user && canInviteUsers == rights.invite_user) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(LocaleController.getString("UserRestrictionsNoInviteUsers", R.string.UserRestrictionsNoInviteUsers));
        }
        if (builder.length() != 0) {
            // Upper-cases only the first character, then ends the sentence with a period.
            builder.replace(0, 1, builder.substring(0, 1).toUpperCase());
            builder.append('.');
        }
        return builder.toString();
    }

    private void loadParticipants(int offset, int count) {
        // A call during an in-flight request is dropped, not queued.
        if (loadingParticipants) {
            return;
        }
        loadingParticipants = true;
        TLRPC.ChannelParticipantsFilter filter = new TLRPC.TL_channelParticipantsSearch();
        // An empty query asks for members without a name filter.
        filter.q = "";
        // The callback carries the offset so the response knows whether to replace or append the
        // list.
        int reqId = getMessagesController().loadChannelParticipants(chatId, filter, offset, count, new ParticipantsLoadCallback(this, offset));
        // Ties the request to this fragment's classGuid.
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    /**
     * Maps the row positions from updateRowIndices to seven view types: 0 header text, 1 divider,
     * 2 permission toggle, 3 add-exception, 4 member, 5 slow-mode selector, 6 slow-mode label.
     */
    class PermissionsAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        /**
         * Refers to the same object as currentRights, so toggles made in onItemClick show on the
         * next bind.
         */
        private TLRPC.ChatBannedRights rightsSnapshot = currentRights;

        public PermissionsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // Headers and slow-mode rows ignore taps; the selector handles its own touches.
            return position != permissionsHeaderRow && position != exceptionHeaderRow && position != slowModeHeaderRow
                    && position != slowModeViewRow && position != slowModeCellRow;
        }

        public TLRPC.ChannelParticipant getParticipantAt(int position) {
            // Returns null for any position outside the member range, including when there are no
            // members.
            if (participantsStartRow == -1 || position < participantsStartRow || position >= participantsEndRow) {
                return null;
            }
            return participants.get(position - participantsStartRow);
        }

        /**
         * Rounds 16dp corners so groups of rows read as cards. First rows get top corners and last
         * rows bottom corners, and a lone row gets all four. Example: add-exception with members
         * below gets only top corners; without members it falls through to the last branch and
         * gets all four.
         */
        public void applyCellBackground(int position, View cell) {
            int color = Theme.getColor("windowBackgroundWhite");
            float radius = AndroidUtilities.dp(16);
            float topCorner = 0, bottomCorner = 0, topCorner2 = 0, bottomCorner2 = 0;
            if (position == sendMessagesRow ||
                    position == addExceptionRow && participantsStartRow != -1) {
                topCorner = radius;
                topCorner2 = radius;
            } else if (position == inviteUsersRow || position == participantsEndRow - 1
                    || position == embedLinksRow && chat.anonymous) {
                bottomCorner = radius;
                bottomCorner2 = radius;
            } else if (position == slowModeViewRow || position == addExceptionRow) {
                topCorner = radius;
                topCorner2 = radius;
                bottomCorner = radius;
                bottomCorner2 = radius;
            }
            AndroidUtilities.setRoundedBackground(cell, topCorner, topCorner2, bottomCorner, bottomCorner2, color);

        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions match none of the fields only for divider rows, which fall through to type
            // 1.
            if (position == permissionsHeaderRow || position == exceptionHeaderRow || position == slowModeHeaderRow) {
                return 0;
            } else if (position == sendMessagesRow || position == sendMediaRow || position == sendStickersRow ||
                    position == embedLinksRow || position == inviteUsersRow || position == pinToTopRow ||
                    position == modifyInfoRow) {
                return 2;
            } else if (position == addExceptionRow) {
                return 3;
            } else if (position >= participantsStartRow && position < participantsEndRow) {
                return 4;
            } else if (position == slowModeViewRow) {
                return 5;
            } else if (position == slowModeCellRow) {
                return 6;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            switch (viewType) {
                case 0:
                    v = new TextView(context);
                    break;
                case 1:
                    v = new ShadowCell(context);
                    break;
                case 2: {
                    ShadowSectionCell cell = new ShadowSectionCell(context);
                    cell.setHeight(AndroidUtilities.dp(49));
                    cell.setTextSize(AndroidUtilities.sp(30));
                    cell.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    v = cell;
                    break;
                }
                case 3: {
                    TextCell cell = new TextCell(context, 0, 0, false, true);
                    cell.setHeight(49);
                    cell.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    v = cell;
                    break;
                }
                case 4: {
                    UserCell cell = new UserCell(context, 0, canEdit);
                    cell.setHeight(AndroidUtilities.dp(49));
                    cell.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    cell.setDelegate(new UserCell.ClickListener() {
                        @Override
                        public boolean onCellAction(UserCell cell, boolean resultOnly) {
                            // The tag holds the adapter position set in onBindViewHolder.
                            TLRPC.ChannelParticipant participant = getParticipantAt((Integer) cell.getTag());
                            if (participant != null) {
                                return showParticipantMenu(participant, !resultOnly);
                            }
                            return false;
                        }
                    });
                    v = cell;
                    break;
                }
                case 5: {
                    // The one selector view is returned as is, and its corners are rounded once
                    // here instead of on each bind.
                    v = slowModeView;
                    applyCellBackground(slowModeViewRow, v);
                    break;
                }
                case 6: {
                    v = slowModeCell;
                    break;
                }
                default:
                    v = new View(context);
                    break;
            }
            // Every row spans the list's width.
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.ListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    TextView textView = (TextView) holder.itemView;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    textView.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"));
                    textView.setPadding(AndroidUtilities.dp(15), 0, 0, AndroidUtilities.dp(5));
                    if (position == permissionsHeaderRow) {
                        textView.setText(LocaleController.getString("GroupMemberPermission", R.string.GroupMemberPermission));
                    } else if (position == exceptionHeaderRow) {
                        textView.setText(LocaleController.getString("UserExceptionLimit", R.string.UserExceptionLimit));
                    } else if (position == slowModeHeaderRow) {
                        textView.setText(LocaleController.getString("SlowMode", R.string.SlowMode));
                        // Kept hidden for non-creators, matching the hidden selector and label.
                        if (!chat.creator){
                            textView.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case 1: {
                    ShadowCell cell = (ShadowCell) holder.itemView;
                    cell.setHeight(AndroidUtilities.dp(34));
                    break;
                }
                case 2: {
                    ShadowSectionCell cell = (ShadowSectionCell) holder.itemView;
                    applyCellBackground(position, cell);
                    // Without rights there is nothing to bind, so the row keeps its previous text
                    // and check.
                    if (rightsSnapshot == null) {
                        break;
                    }
                    if (position == sendMessagesRow) {
                        cell.setTextAndCheck(LocaleController.getString("BannedSendMessage", R.string.BannedSendMessage), !rightsSnapshot.send_messages, true);
                    } else if (position == sendMediaRow) {
                        cell.setTextAndCheck(LocaleController.getString("BannedSendMedia", R.string.BannedSendMedia), !rightsSnapshot.send_media, true);
                    } else if (position == sendStickersRow) {
                        cell.setTextAndCheck(LocaleController.getString("BannedSendGIF", R.string.BannedSendGIF), !rightsSnapshot.send_gifs, true);
                    } else if (position == embedLinksRow) {
                        cell.setTextAndCheck(LocaleController.getString("BannedShowLink", R.string.BannedShowLink), !rightsSnapshot.embed_links, true);
                    } else if (position == inviteUsersRow) {
                        cell.setTextAndCheck(LocaleController.getString("inviteMember", R.string.inviteMember), canInviteUsers, true);
                    } else if (position == pinToTopRow) {
                        cell.setTextAndCheck(LocaleController.getString("PinToTop", R.string.PinToTop), false, true);
                    } else if (position == modifyInfoRow) {
                        cell.setTextAndCheck(LocaleController.getString("ModifyGroupInformation", R.string.ModifyGroupInformation), false, false);
                    }
                    break;
                }
                case 3: {
                    TextCell cell = (TextCell) holder.itemView;
                    applyCellBackground(position, cell);
                    cell.setTextAndIcon(LocaleController.getString("AddException", R.string.AddException), R.drawable.icon_nav_addcontacts, true);
                    break;
                }
                case 4: {
                    UserCell cell = (UserCell) holder.itemView;
                    applyCellBackground(position, cell);
                    // Stored so the cell's delegate can look up its member later.
                    cell.setTag(position);
                    cell.setChatId(chatId);
                    TLRPC.ChannelParticipant participant = getParticipantAt(position);
                    TLRPC.User user = getMessagesController().getUser(participant.user_id);
                    if (user != null) {
                        // The status line under the name is the member's restrictions beyond the
                        // defaults.
                        cell.setData(user, null, describeRestrictions(participant.banned_rights));
                        // A non-empty member title is shown as the rank.
                        if (!TextUtils.isEmpty(ChatObject.getMemberTitle(currentAccount, chatId, user.id))) {
                            cell.setAdminRank(ChatObject.getMemberTitle(currentAccount, chatId, user.id));
                        }
                    }
                    break;
                }
            }
        }
    }

    /** The rows that show users, drawn again once a page of members brings new users. */
    final class UserCache {
        /**
         * Does nothing until createView has built the adapter.
         */
        void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One instance per fragment, handed to ParticipantsLoadRunnable through getUserCache.
     */
    private final UserCache userCache = new UserCache();

    UserCache getUserCache() {
        return userCache;
    }
}
