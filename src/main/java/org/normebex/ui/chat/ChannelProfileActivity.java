package org.normebex.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import x260ky.m720gs.a2m0t.wz00h.R;
import kotlin.Unit;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.AvatarMerger;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BaseFragment2;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.AvatarPreview;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.VerifiedDrawable;
import org.normebex.ui.moment.ui.MomentLocationActivity;
import org.normebex.ui.myviews.LoadingView;
import org.normebex.ui.nearby.NearbyCache;

/**
 * Profile screen for a chat or channel: title, member subtitle, avatar, labels and a row list
 * whose indexes come from updateRowPositions. It listens to NotificationCenter and takes chat
 * selection results.
 */
public class ChannelProfileActivity extends BaseFragment  implements NotificationCenter.NotificationCenterDelegate, BaseFragment2.ChatSelectionCallback {

    private ButtonRow headerView;
    private BottomTabsLayout footerView;

    private TLRPC.Chat chat;
    private TLRPC.ChatFull chatFull;
    private TLRPC.ChatLocation channelInfo;
    private long dialogId;
    private int chatId;
    private AvatarDrawable avatarDrawable;
    private String chatTitle;
    Context context;
    private HashMap<Integer, TLRPC.ChatParticipant> participantsById = new HashMap<>();
    private DividerView divider;
    AvatarPreview floatingButton;
    AvatarImageView avatarView;
    private LoadingView loadingView;

    private int headerRow;
    private int aboutRow;
    private int membersRow;
    private int geoPosition;
    private int notificationsRow;
    private int adminsRow;
    private int adminsRow2;
    private int blockedRow;
    private int actionsRow;
    private int infoSectionRow;
    private int leaveRow;
    private int adminsPosition;
    private int blacklistRow;
    private int bannedPosition;
    private int availableReactionsPosition;
    private int geoFooterRow;
    private int settingsSectionRow;
    int chatTypeFlag2;
    private TLRPC.PasswordSettingsBase chatStatus;
    private int headerOffset2 = 0;
    private TextView titleView;
    private TextView subtitleView;
    private TextView statusView;
    private float headerOffset;

    private ImageFilterView avatarView2;
    private LinearLayout actionsLayout;
    private LinearLayout footerLayout;
    private float baseTranslationY;
    private int onlineCount = -1;
    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    private ArrayList<TLRPC.User> contactUsers = new ArrayList<>();

    private SparseArray<Integer> rowIndexMap = new SparseArray<>();
    private ArrayList<Integer> participantOrder;
    private SparseArray<Integer> participantIndexById = new SparseArray<>();
    private boolean animateAvatar = true;

    private boolean hasAddButton = false;
    private TLRPC2.GameTagField boundChannel = null;
    private boolean needsLayoutFlag = true;
    private int lastAction;


    private class ProfilePagerAdapter extends PagerAdapter {

        public ProfilePagerAdapter() {}

        @Override
        public void destroyItem(@androidx.annotation.NonNull ViewGroup container, int position, @androidx.annotation.NonNull Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @androidx.annotation.NonNull
        @Override
        public Object instantiateItem(@androidx.annotation.NonNull ViewGroup container, int position) {
            ViewGroup view = pages.get(position);
            // A View can have only one parent and addView throws otherwise, so a page still
            // attached elsewhere is detached first.
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }
    }

    /**
     * Does nothing until both the avatar and title views exist, and all work is limited to chatId
     * != 0.
     */
    private void updateInfo() {
        if (avatarView == null) {
            return;
        }
        if (titleView == null) {
            return;
        }
        needsLayoutFlag = true;
        // Connection states 2, 1, 5 and 4 map to a status line. Any other state leaves statusText
        // null, so the member subtitle is shown.
        int currentConnectionState = getConnectionsManager().getConnectionState();
        String statusText = null;
        if (currentConnectionState == 2) {
            statusText = LocaleController.getString("WaitingForNetwork", R.string.WaitingForNetwork);
        } else if (currentConnectionState == 1) {
            statusText = LocaleController.getString("Connecting", R.string.Connecting);
        } else if (currentConnectionState == 5) {
            statusText = LocaleController.getString("Updating", R.string.Updating);
        } else if (currentConnectionState == 4) {
            statusText = LocaleController.getString("ConnectingToProxy", R.string.ConnectingToProxy);
        }
        hasAddButton = canShowAction();

        if (chatId != 0) {
            // Labels are rebuilt on every call, so they are cleared first to avoid duplicates.
            actionsLayout.removeAllViews();
            TLRPC.Chat chat1 = getMessagesController().getChat(chatId);
            // Prefer the controller's copy and store it; fall back to the held chat when the
            // controller has none.
            if (chat1 != null) {
                chat = chat1;
            } else {
                chat1 = chat;
            }

            avatarView2.setElevation(context.getResources().getDimension(R.dimen.groupIconElevation));
            avatarView2.setTranslationZ(context.getResources().getDimension(R.dimen.groupIconZ));
            avatarView2.setBackground(context.getResources().getDrawable(R.drawable.dialog_list_group_circle_bg));
            avatarView2.setImageDrawable(Theme.groupIconDrawable);
            String newSubtitle;
            if (ChatObject.isChannel(chat1)) {
                if (chatFull != null && (chat.megagroup || (chatFull.participants_count != 0 && !chat.admin && !chatFull.can_view_participants))) {
                    if (chat.megagroup) {
                        if (chatFull.participants_count <= 200) {
                            // The online count is appended only when more than one member is
                            // online.
                            if (onlineCount > 1 && chatFull.participants_count >= 0) {
                                newSubtitle = String.format("%s, %s", LocaleController.formatPluralString("Members", chatFull.participants_count < 0 ? 0 : chatFull.participants_count), LocaleController.formatPluralString("OnlineCount", onlineCount));
                            } else {
                                newSubtitle = LocaleController.formatPluralString("Members", chatFull.participants_count < 0 ? 0 : chatFull.participants_count);
                            }
                        } else {
                            int[] result = new int[1];
                            // formatShortNumber returns the shortened text and writes into
                            // result[0] the number that picks the plural form. That number's
                            // digits are then swapped for the short text, so the wording agrees
                            // with what is shown.
                            String shortNumber = LocaleController.formatShortNumber(chatFull.participants_count < 0 ? 0 : chatFull.participants_count, result);
                            if (chat.megagroup) {
                                newSubtitle = LocaleController.formatPluralString("Members", result[0]).replace(String.format("%d", result[0]), shortNumber);
                            } else {
                                newSubtitle = LocaleController.formatPluralString("Subscribers", result[0]).replace(String.format("%d", result[0]), shortNumber);
                            }
                        }
                    } else {
                        int[] result = new int[1];
                        String shortNumber = LocaleController.formatShortNumber(chatFull.participants_count < 0 ? 0 : chatFull.participants_count, result);
                        if (chat.megagroup) {
                            newSubtitle = LocaleController.formatPluralString("Members", result[0]).replace(String.format("%d", result[0]), shortNumber);
                        } else {
                            newSubtitle = LocaleController.formatPluralString("Subscribers", result[0]).replace(String.format("%d", result[0]), shortNumber);
                        }
                    }
                } else {
                    if (chat.megagroup) {
                        newSubtitle = LocaleController.getString("Loading", R.string.Loading).toLowerCase();
                    } else {
                        // 0x40: the chat has a public username
                        if ((chat1.flags & 0x40) != 0) {
                            newSubtitle = LocaleController.getString("ChannelPublic", R.string.ChannelPublic).toLowerCase();
                        } else {
                            newSubtitle = LocaleController.getString("ChannelPrivate", R.string.ChannelPrivate).toLowerCase();
                        }
                    }
                }
            } else {
                // A basic group's count comes from the loaded participant list when full info
                // exists, and from the chat's own count otherwise.
                int count = chat1.participants_count;
                if (chatFull != null) {
                    count = chatFull.participants.participants.size();
                }
                if (count >= 0 && onlineCount > 1) {
                    newSubtitle = String.format("%s, %s", LocaleController.formatPluralString("Members", count), LocaleController.formatPluralString("OnlineCount", onlineCount));
                } else {
                    newSubtitle = LocaleController.formatPluralString("Members", count);
                }
            }

            if (chat1.title != null) {
                if (!titleView.getText().equals(chat1.title)) {
                    chatTitle = chat1.title;
                    titleView.setText(chatTitle);
                }
            }

            if (chat1.verified) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, new VerifiedDrawable(Theme.verifiedDrawable, Theme.verifiedCheckDrawable), null);
                titleView.setCompoundDrawablePadding(AndroidUtilities.dp(5.0F));
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            setChatIcon(chat1, subtitleView);

            // A connection status always replaces the member subtitle.
            if (statusText != null) {
                subtitleView.setText(statusText);
            } else {

                if (chat.megagroup && chatFull != null && chatFull.participants_count <= 200 && onlineCount > 0) {
                    if (!subtitleView.getText().equals(newSubtitle)) {
                        subtitleView.setText(newSubtitle);
                    }
                } else {
                    if (ChatObject.isChannel(chat) && chatFull != null && chatFull.participants_count != 0 && (chat.megagroup || chat.broadcast)) {
                        int[] result = new int[1];
                        String shortNumber = LocaleController.formatShortNumber(chatFull.participants_count < 0 ? 0 : chatFull.participants_count, result);
                        if (chat.megagroup) {
                            subtitleView.setText(LocaleController.formatPluralString("Members", result[0]).replace(String.format("%d", result[0]), shortNumber));
                        } else {
                            subtitleView.setText(LocaleController.formatPluralString("Subscribers", result[0]).replace(String.format("%d", result[0]), shortNumber));
                        }
                    } else {
                        if (!subtitleView.getText().equals(newSubtitle)) {
                            subtitleView.setText(newSubtitle);
                        }
                    }
                }
            }

            TLRPC.FileLocation fileLocation = null;
            TLRPC.FileLocation fileLocationBig = null;
            if (chat1.photo != null) {
                fileLocation = chat1.photo.photo_small;
                fileLocationBig = chat1.photo.photo_big;

                if (chat1.photo.users != null) {
                    Bitmap avatar = AvatarMerger.loadMergedAvatar(chat1.photo.users, AndroidUtilities.dp(42.0F), AndroidUtilities.dp(42.0F));
                    if (avatar != null) {
                        avatarView.setImageBitmap(avatar);
                        // This return ends updateInfo. On the merged-avatar path the footer, the
                        // labels and updateHeaderLayout are not refreshed in this call.
                        return;
                    }
                }
            }

            avatarDrawable.setInfo(chat1);
            avatarView.setImage(fileLocation, "50_50", avatarDrawable);
            // The small avatar does not start its animation while the photo viewer is showing this
            // chat's big photo.
            avatarView.getImageReceiver().setAllowStartAnimation(!PhotoViewer.getInstance().isShowingImage(fileLocationBig), false);
            floatingButton.setPhotos(getChatPhotoBig(), getSmallPhoto());

            if (ChatObject.hasAdminRights(chatFull)) {
                footerLayout.setVisibility(View.VISIBLE);
                statusView.setText(ChatObject.getDescription(chatFull));
            } else {
                // Without admin rights, the footer shows only when a location text is available.
                if (channelInfo == null || TextUtils.isEmpty(ChatObject.getLocation(channelInfo.inputGeoPoint))) {
                    footerLayout.setVisibility(View.GONE);
                } else {
                    footerLayout.setVisibility(View.VISIBLE);
                }
            }

            // The game label, when present, goes before the link or tags label.
            if (ChatObject.isGameAllowed(chatFull) || ChatObject.canEdit(chat, chatFull)) {
                if (boundChannel != null) {
                    actionsLayout.addView(createLabel(2, boundChannel.name, R.drawable.icon_list_game), LayoutHelper.createLinear(-2, 22.0F, 16, 5.0F, 0.0F, 0.0F, 0.0F));
                }
            }

            // A public link takes precedence; tags show only for non-public chats with at least
            // one tag.
            if (ChatObject.isPublic(chatFull)) {
                actionsLayout.addView(createLabel(1, ChatObject.getPublicLink(chatFull), -1), LayoutHelper.createLinear(-2, 22.0F, 16, 5.0F, 0.0F, 0.0F, 0.0F));
            } else {
                if (channelInfo != null && channelInfo.tagCodes.size() > 0) {
                    actionsLayout.addView(createLabel(1, ChatObject.getTags(channelInfo.tagCodes), -1), LayoutHelper.createLinear(-2, 22.0F, 16, 5.0F, 0.0F, 0.0F, 0.0F));
                }
            }
            // Runs after the labels are added so the header layout sees the final set.
            updateHeaderLayout();
        }
    }

    private void pickLocation() {
        // Only connection state 3 proceeds; any other state shows the network error toast.
        if (getConnectionsManager().getConnectionState() != 3) {
            AndroidUtilities.showToast(LocaleController.getString("InternetError", R.string.InternetError));
            return;
        }
        if (!ChatObject.isCanSendLocation(chat)) return;

        MomentLocationActivity activity = new MomentLocationActivity(null);
        Bundle args = new Bundle();
        // The picker stays open after a selection, so the listener closes it itself.
        args.putBoolean("finishAfterSelect", false);
        activity.setArguments(args);
        activity.locationListener = new MomentLocationActivity.LocationSelectListener() {
            @Override
            public void onLocationSelected(MomentLocationActivity.LocationInfo values) {
                activity.finishFragment();
                if ( chat  == null) {
                    return;
                }
                TLRPC.InputGeoPlace location = new TLRPC2.TlGeoLocationInfo();
                // With no selection, the location is sent with its fields unset.
                if (values != null) {
                    location.name = values.name;
                    location.address = values.address;
                    location.lat = values.lat;
                    location._long = values.lng;
                }

                TLRPC.InputChannel channel;
                // Channel dialogs are addressed by channel_id and other chats by chat_id; both
                // carry the access hash.
                if (ChatObject.isChannelDialog(chat)) {
                    channel = new TLRPC.InputPeer();
                    channel.channel_id = chat.id;
                    channel.access_hash = chat.access_hash;
                }else {
                    channel = new TLRPC.InputChat();
                    channel.chat_id = chat.id;
                    channel.access_hash = chat.access_hash;
                }

                getMessagesController().setChatLocation(channel,location);
            }
        };
        presentFragment(activity);
    }

    /**
     * Clears only the bottom padding of the footer tabs. The Unit return type lets it serve as a
     * Kotlin function; the returned value is null.
     */
    private Unit adjustBottomPadding() {
        View tabs = footerView;
        if (tabs != null) {
            tabs.setPadding(tabs.getPaddingLeft(), footerView.getPaddingTop(), footerView.getPaddingRight(), 0);
        }
        return null;
    }

    /**
     * Rebuilds the row indexes. Every index is reset to -1 first so rows the current chat lacks
     * stay absent, and chatTypeFlag2 ends as the row count. Take a channel with a public username,
     * a description and no right to change the username: index 0 is reserved, adminsRow 1,
     * aboutRow 2, a separator at 3, a spacer at 4, leaveRow 5, count 6.
     */
    private void updateRowPositions() {
        rowIndexMap.clear();
        aboutRow = -1;
        headerRow = -1;
        membersRow = -1;
        geoPosition = -1;
        notificationsRow = -1;
        adminsRow = -1;
        adminsRow2 = -1;
        blockedRow = -1;
        actionsRow = -1;
        infoSectionRow = -1;
        leaveRow = -1;
        lastAction = 0;
        adminsPosition = -1;
        blacklistRow = -1;
        bannedPosition = -1;
        availableReactionsPosition = -1;
        geoFooterRow = -1;
        settingsSectionRow = -1;
        chatTypeFlag2 = 0;

        if (chatId > 0) {
            if (chat != null && ChatObject.isChannelAndNotMegaGroup(chat)) {
                chatTypeFlag2++;
                if (!TextUtils.isEmpty(chat.username) || ChatObject.hasPublicLink(chat)) {
                    adminsRow = chatTypeFlag2++;
                }

                // about must be non-null here; an empty description adds no row.
                if (chatFull != null && !chatFull.about.isEmpty()) {
                    aboutRow = chatTypeFlag2++;
                }

                // The separator is reserved only when the link row or the about row exists.
                if (adminsRow != -1 || aboutRow != -1) {
                    chatTypeFlag2++;
                }

                // The six management rows form one contiguous block, in this order.
                if (ChatObject.canChangeUsername(chat)) {
                    adminsPosition = chatTypeFlag2++;
                    blacklistRow = chatTypeFlag2++;
                    bannedPosition = chatTypeFlag2++;
                    availableReactionsPosition = chatTypeFlag2++;
                    geoFooterRow = chatTypeFlag2++;
                    settingsSectionRow = chatTypeFlag2++;
                }

                // one spacer row precedes the leave row
                chatTypeFlag2++;
                leaveRow = chatTypeFlag2++;
            }
        } else if (chatId < 0 && !ChatObject.isChannel(chat)) {
            if (chatFull != null && !(chatFull.participants instanceof TLRPC.TlChatParticipantsForbidden)) {
                chatTypeFlag2 += participantOrder.size();
            }
        }

        updateListAdapter();
    }

    private void editTags() {
        // Tag editing needs the right to change the username and is refused for public megagroups.
        if (!ChatObject.canChangeUsername(chat) || ChatObject.isMegaGroupPublic(chatFull)) {
            return;
        }

        final ContactsSelectActivity selectActivity = new ContactsSelectActivity();

        selectActivity.setListener(new ContactsSelectActivity.TagsSelectListener() {
            @Override
            public void onTagsSelected(@nullness.NonNullParam ArrayList<Integer> tags) {
                selectActivity.finishFragment();
                if ( chat  == null) {
                    return;
                }

                TLRPC.InputChannel  channel;
                if (ChatObject.isChannelDialog(chat)) {
                    channel = new TLRPC.InputPeer();
                    channel.channel_id = chat.id;
                    channel.access_hash = chat.access_hash;
                }else {
                    channel = new TLRPC.InputChat();
                    channel.chat_id = chat.id;
                    channel.access_hash = chat.access_hash;
                }
                getMessagesController().setChatTags(channel,tags);
            }
        });
        selectActivity.setMode(ContactsSelectActivity.ContactsSelectMode.FOR_EDIT);

        // Current tags are preselected so the picker starts from the saved state.
        if (chatFull != null) {
            selectActivity.setSelectedTags(chatFull.tagCodes);
        }
        presentFragment(selectActivity);
    }

    private void onAddClick(View v) {
        if (channelInfo != null) {
            // This path reads chat, so chat must be non-null whenever channelInfo is set.
            if (chat.anonymous) {
                checkInviteHash();
            } else {
                requestNickChange("");
            }
        } else {
            getMessagesController().addUserToChat(chatId, getUserConfig().getCurrentUser(), null, null, 0, null, false, this, 0L);
        }
    }

    private void openMembersList() {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);

        ChatMembersFragment fragment = new ChatMembersFragment(args);
        fragment.setChatInfo2(chatFull);
        presentFragment(fragment);
    }

    private void fillParticipantsMap() {
        // Only megagroups are indexed; a repeated user_id keeps the last participant.
        if (chat == null || !chat.megagroup) {
            return;
        }

        if (chatFull instanceof TLRPC.ChatParticipants && chatFull.participants != null) {
            for (int a = 0; a < chatFull.participants.participants.size(); a++) {

                TLRPC.ChatParticipant participant = chatFull.participants.participants.get(a);
                participantsById.put(participant.user_id, participant);
            }
        }
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        updateUserAccess(0);
    }

    private void onParticipantClick(int position) {
        // Position 11 opens the full member list instead of a single profile.
        if (position == 11) {
            openMembersList();
            return;
        }
        ArrayList<TLRPC.ChatParticipant> participants = ChatObject.getParticipants(chatFull);
        // A non-empty participantOrder maps the displayed position to an index in participants,
        // and positions beyond it are ignored. With an empty order the position is used as the
        // index directly.
        if (!participantOrder.isEmpty()) {
            if (position < participantOrder.size()) {
                position = participantOrder.get(position);
            } else {
                return;
            }
        }
        TLRPC.ChatParticipant param = position >= 0 && position < participants.size() ? participants.get(position) : null;
        // Without a participant at that index, the user comes from contactUsers through
        // participantIndexById; an empty contact list gives 0.
        int user_id = param != null ? param.user_id : contactUsers.size() > 0 ? contactUsers.get(participantIndexById.get(position)).id : 0;
        // A zero id and the current user never open a profile.
        if (user_id == 0 || user_id == getUserConfig().getClientUserId()) {
            return;
        }
        TLRPC.User user = getMessagesController().getUser(user_id);
        if (user == null) {
            return;
        }
        // In anonymous chats only profiles of contacts can be opened.
        if (chat.anonymous && !user.contact) return;
        Bundle args = new Bundle();

        // In broadcast channels, a user without private access opens in a restricted mode that
        // carries the chat id.
        if (ChatObject.isChannelDialog(chat) && !ChatObject.isMegaGroup(chat) && !getUserConfig().hasPrivateAccess(getMessagesController().getUser(user_id))) {
            args.putBoolean("privateBanned", true);
            args.putInt("chat_id", chat.id);
        }
        args.putInt("user_id", user_id);
        if (chat != null){
            NearbyCache.INSTANCE.trackProfileOpen(user_id, 6, chat.id);
        }
        ChatLauncher.openProfile(getParentActivity(), args);

    }

    private void observeLayoutReady() {
        if (contentView == null) {
            return;
        }

        // headerView is replaced only when the header row is bound to a ButtonRow.
        if (headerRow != -1 && layoutManager != null) {
            View v = layoutManager.findViewByPosition(headerRow);
            if (v instanceof ButtonRow) {
                headerView = (ButtonRow) v;
            }
        }

        // One-shot listener: it removes itself after the first pass so the scroll and header
        // updates run once, and it returns true so that frame is drawn.
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (contentView != null) {
                    onScrolled2();
                    updateHeaderLayout();
                    contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }


    private void onTransferResponse(TLRPC.RpcError error, TLObject response) {
        // The loading indicator is hidden on every response, including errors; an error shows
        // nothing else.
        loadingView.hide();
        if (error == null) {
            try {
                // A response of any other type throws here. That exception, and any other in this
                // block, is only printed, so no screen or dialog follows.
                chatStatus = (TLRPC.PasswordSettingsBase) response;

                // The salt is lengthened by 8 bytes with the old bytes kept at the front; Java
                // zero-fills the new tail, so a 16-byte salt becomes 24 bytes.
                byte[] newSalt = new byte[chatStatus.new_salt.length + 8];
                System.arraycopy(chatStatus.new_salt, 0, newSalt, 0, chatStatus.new_salt.length);
                chatStatus.new_salt = newSalt;

                // Only full settings with recovery enabled open the members screen in type 1.
                // Otherwise a dialog asks to enable verification, and confirming calls
                // updateUserAccess(0).
                if (chatStatus instanceof TLRPC.PasswordSettings && chatStatus.has_recovery) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("chat_id", chatId);
                    bundle.putInt("type", 1);
                    ChatMembersFragment fragment = new ChatMembersFragment(bundle);
                    fragment.setChatInfo2(chatFull);
                    presentFragment(fragment);
                } else {
                    showDialog(LocaleController.getString("TransferGroupHint", R.string.TransferGroupHint), LocaleController.getString("EnableVerification", R.string.EnableVerification), this::onDialogConfirm, LocaleController.getString("", R.string.Cancel), (dialog, which) -> dialog.dismiss());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
