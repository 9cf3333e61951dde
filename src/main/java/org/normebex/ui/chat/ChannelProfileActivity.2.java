package org.normebex.ui.chat;

import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import x260ky.m720gs.a2m0t.wz00h.R;
import io.dalberia.app.databinding.DialogNicknameBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BaseFragment2;
import org.normebex.ui.MemberRightsSheet;
import org.normebex.ui.components.AlertsCreator;

public class ChannelProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, BaseFragment2.ChatSelectionCallback{
    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    private BottomTabsLayout tabsLayout;
    private ArrayList<ViewGroup> pageViews = new ArrayList<>();
    ParticipantAdapter listAdapter;
    AvatarImageView avatarImage;
    private int chatId;
    private float extraHeight;
    private float startY;

    private float startX;
    private int inviteLinkRow;
    private GradientDrawable translucentBackground;
    private boolean loadingUsers;
    private int rowCount;
    private String nicknameHash;
    private TLRPC.InputChannel inputChannel;
    private int selectedTtlPeriod = 3600;
    private DividerView divider;

    private TLRPC.Chat currentChat;
    private TLRPC.ChatFull chatInfo;
    private TLRPC.ExportedChatInvite exportedInvite;
    private Point displaySize;
    private HashMap<Integer, TLRPC.ChatParticipant> participantsMap = new HashMap<>();

    /**
     * Maps ids to positions in contactUsers for entries that are not in the participant list.
     */
    private SparseArray<Integer> participantIndexById = new SparseArray<>();
    private ArrayList<TLRPC.User> contactUsers = new ArrayList<>();

    private class ProfilePagerAdapter extends PagerAdapter {

        public ProfilePagerAdapter() {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page is its own key object, so a view matches only itself.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view leaves the container but stays in pageViews for the next instantiateItem.
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Page views are kept in pageViews and reused. A View can have only one parent, so a
            // page still attached elsewhere is detached before it is added.
            View view = pageViews.get(position);
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }

            container.addView(view);
            return view;
        }
    }


    private void loadChannelFull() {
        // The full channel is fetched only until an invite has been stored. Later calls do
        // nothing.
        if( exportedInvite != null )
            return;

        TLRPC.GetFullChannelRequest req = new TLRPC.GetFullChannelRequest();
        req.channel = getMessagesController().getInputChannel( chatId );
        getConnectionsManager().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.RpcError error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fields and the adapter are touched only on the UI thread. Restriction
                        // errors are shown, other errors are dropped, and the invite row is
                        // refreshed in every case.
                        if (error == null) {
                            // A successful response is cast to ExportedChatInvite.
                            exportedInvite = (TLRPC.ExportedChatInvite)response;
                        } else if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
                            AlertsCreator.processError(currentAccount, error, chatId );
                        }
                        if( listAdapter != null )
                            listAdapter.notifyItemChanged(inviteLinkRow);
                    }
                });
            }
        });
    }

    private void dispatchLoadResult(TLObject res, TLRPC.RpcError err) {
        // The result is handed to onTransferResponse on the UI thread, with the error first.
        AndroidUtilities.runOnUIThread(() -> onTransferResponse(err, res));
    }

    private int getChannelIconRes(TLRPC.Chat a) {
        return R.drawable.icon_groupinfo_channel;
    }

    private int getMenuIconRes(int id) {
        int v = R.drawable.icon_dropdown_menu_disbandgroup;
        switch (id) {
            case 13:
                // The auto-delete entry shows the adjust icon only while a ttl_period is set.
                v = chatInfo != null && chatInfo.ttl_period != 0 ?  R.drawable.icon_dropdown_menu_adjust : R.drawable.icon_dropdown_menu_clearchat_on;
                break;
            case 12:
                v = isPinnedDialog() ? R.drawable.icon_dropdown_menu_unpin
                        : R.drawable.icon_dropdown_menu_pin;
                break;
            case 11:
            // Ids 11 and 4 keep the default disband icon. Unknown ids give 0.
            case 4:
                break;
            case 9:
                v = R.drawable.icon_dropdown_menu_clear;
                break;
            case 8:
                v = R.drawable.icon_dropdown_menu_report;
                break;
            case 6:
                v = R.drawable.icon_info_more;
                break;
            case 5:
                v =getMessagesController().isGroupSaved(inputChannel, null) ? R.drawable.btn_group_info_unsavegroup_36
                        : R.drawable.btn_group_info_savegroup_36;
                break;
            case 3:
                v = R.drawable.icon_info_search;
                break;
            case 1:
                v =getMessagesController().isDialogMuted( getDialogId() ) ?
                        R.drawable.icon_info_mute :
                        R.drawable.icon_info_unmute;
                break;
            default:
                v = 0;
                break;
        }

        return v;
    }

    private Drawable getChatIcon(TLRPC.Chat a) {
        return Theme.chatAvatarDrawable;
    }

    private void loadChatInfoSync(Semaphore semaphore) {
        currentChat =  getMessagesStorage().getChatSync(chatId);
        // A caller waiting on the semaphore is released only after currentChat has been assigned.
        semaphore.release();
    }

    private void loadParticipants(boolean reload, boolean admin) {
        // This returns while a load is already running or before chatInfo is known. The && binds
        // tighter, so a null map only blocks admin loads.
        if( loadingUsers ||
                participantsMap == null && admin || chatInfo == null )
            return;

        loadingUsers = true;
        // Reloading a list that already has members delays the result by 300 ms. A first load
        // applies it at once.
        int delay = !participantsMap.isEmpty() && reload ? 300 : 0;

        TLRPC.ChannelParticipantsFilter filter = admin ?
                new TLRPC.ChannelParticipantsAdmins() :
                new TLRPC.ChannelParticipantsRecent();

        // This asks for at most 200 participants starting at offset 0.
        int req = getMessagesController().loadChannelParticipants(chatId, filter, 0, 200, (p0, p1) -> onParticipantsLoaded( admin, delay, p0, p1));
        // The request is tied to this screen's classGuid.
        getConnectionsManager().bindRequestToGuid( req, classGuid );
    }

    private TLRPC.FileLocation getChatPhotoBig() {
        return currentChat.photo != null ? currentChat.photo.photo_big : null;
    }

    private void applyProfileUpdate(TLRPC.ChatPhotoUpdate a, TLRPC.PhotoSize a_0, TLRPC.PhotoSize a_1) {
        // Without a chat id the update is ignored. Only the photo update itself is forwarded.
        if (chatId != 0)
            getMessagesController().changeChatAvatar(chatId, a);
    }

    private void onNicknameSet(TLObject nick, AlertDialog2 a, String name) {
        // Only LoginSuccessResponse counts as success. Any other response, including none after an
        // error, shows the not-available toast and leaves the dialog open.
        if( nick instanceof TLRPC.LoginSuccessResponse ) {
            a.dismiss();
            // The dialog is dismissed before the change request is sent.
            requestNickChange( name );
        } else {
            showToast(LocaleController.getString("GroupNickNameNotAvailable", R.string.GroupNickNameNotAvailable));
        }
    }

    final String getInviteLink() {
        String link = "";
        // A public username takes precedence over an exported invite. With neither, the result is
        // an empty string.
        if( !TextUtils.isEmpty( currentChat.username ) )
            link = "https://" + getMessagesController().linkPrefix + "/" + currentChat.username;
        else if( exportedInvite != null)
            link = exportedInvite.link;
        return link;
    }

    private void onNicknameResult(AlertDialog2 a, String name, TLObject resp, TLRPC.RpcError err) {
        // The dialog and toast are handled on the UI thread.
        AndroidUtilities.runOnUIThread(() -> onNicknameSet(resp, a, name));
    }

    private GradientDrawable getTranslucentBackground() {
        // Created once and cached. It runs from the profile colour to transparent, top to bottom
        // by default.
        if (translucentBackground == null) {
            translucentBackground = new GradientDrawable();
            translucentBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            translucentBackground.setColors(new int[]{Theme.getColor("key_profile_translucent_bg"), 0});
        }
        return translucentBackground;
    }

    private ViewGroup getCurrentPageView() {
        // Returns null when the tabs are not built yet or the selected tab has no page.
        if( tabsLayout == null || tabsLayout.tabLayout.getSelectedTabPosition() > pageViews.size() - 1 )
            return null;

        return pageViews.get( tabsLayout.tabLayout.getSelectedTabPosition() );
    }

    private void applyAdminRights( TLRPC.ChatFullInfo user, ArrayList ids, int idx, TLRPC.ChatParticipant part, int a, TLRPC.ChatAdminRights rights, TLRPC.ChatBannedRights banned, String rank  ) {
        user.admin_rights = rights;
        user.banned_rights = banned;

        // The participant entry is rebuilt only for action 0 on a channel participant. A result of
        // 1 makes the member an admin and anything else a regular member, with the own user
        // recorded as inviter.
        if( (Integer)ids.get(idx) == 0 && part instanceof TLRPC.ChannelParticipantUser ) {
            TLRPC.ChannelParticipantUser user_ = (TLRPC.ChannelParticipantUser)part;

            if( a == 1 )
                user_.channelParticipant = new TLRPC.ChannelParticipantAdmin();
            else user_.channelParticipant = new TLRPC.ChannelParticipantRegular();

            user_.channelParticipant.inviter_id = getUserConfig().getClientUserId();
            user_.channelParticipant.user_id = user_.user_id;
            user_.channelParticipant.date = user_.date;
            user_.channelParticipant.rank = rank;
        }
    }

    private void submitNickname(DialogNicknameBinding a, AlertDialog2 d, View a_2) {
        String name = a.nicknameEdit.getText().toString();
        // An empty nickname sends no request and keeps the dialog open.
        if (TextUtils.isEmpty(name))
            return;

        TLRPC2.EditNicknameRequest req = new TLRPC2.EditNicknameRequest();
        req.hash = nicknameHash;
        req.nickName = name;
        getConnectionsManager().sendRequest(req, (p0, p1) -> onNicknameResult( d, name, p0, p1 ));
    }

    private static void dismissDialog( AlertDialog2 a, View a_0 ) {
        a.dismiss();
    }

    private GradientDrawable createTranslucentGradient() {
        // A new drawable on every call, with the colours reversed from getTranslucentBackground.
        GradientDrawable g = new GradientDrawable();
        g.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        g.setColors(new int[]{0, Theme.getColor("key_profile_translucent_bg")});
        return g;
    }

    private void onMemberActionSelected(ArrayList ids, int idx, TLRPC.ChatParticipant part, TLRPC.ChatFullInfo admin, boolean canToggle, DialogInterface i, int which) {
        // ids maps dialog positions to action codes: 2 changes access directly, 0 opens
        // MemberRightsSheet, and any other code opens ChannelRightsEditor. The code is also passed
        // on as the editor's type.
        int action = (Integer)ids.get(which);
        if( action == 2 ) {
            updateUserAccess( idx );
            return;
        }

        BaseFragment s;

        if( action == 0 ) {
            s = new MemberRightsSheet(
                    part.user_id,
                    chatId,
                    admin.admin_rights,
                    admin.banned_rights,
                    admin.rank,
                    false,
                    (Integer)ids.get( which ),
                    !canToggle );

            ((MemberRightsSheet)s).setDelegate( (a2, n3, n5, r) -> applyAdminRights( admin, ids, which, part, a2, n3, n5, r ) );

        } else {

            s = new ChannelRightsEditor( currentAccount,
                    admin.user_id,
                    chatId,
                    admin.admin_rights,
                    admin.banned_rights,
                    chatInfo.defaultBannedRight, (Integer)ids.get(which),
                    true,
                    false );

            ((ChannelRightsEditor)s).setDelegate( (a2, n2, n3) -> removeBannedParticipant( admin, ids, which, part, a2, n2, n3 )  );
        }
        presentFragment( s );
    }

    // Creators and admins sort first, then members by online status.
    private int compareParticipants(Integer i1, Integer i2) {
        // p1 and u1 come from i2, and p2 and u2 from i1, crosswise to the parameters. A positive
        // result for p1 therefore moves i2 ahead of i1, which is what puts creators, admins and
        // later expiries first.
        TLRPC.ChatParticipant p1 = null;
        TLRPC.ChatParticipant p2 = null;

        if (i2 < chatInfo.participants.participants.size())
            p1 = chatInfo.participants.participants.get(i2);

        if (i1 < chatInfo.participants.participants.size()) {
            p2 = chatInfo.participants.participants.get(i1);
        }

        // Indices at or past the participant count are not participants. They are looked up in
        // contactUsers through participantIndexById, so every such index must have an entry there.
        TLRPC.User u1 = p1 != null ? getMessagesController().getUser(chatInfo.participants.participants.get(i2).user_id) : contactUsers.get(participantIndexById.get(i2));
        TLRPC.User u2 = p2 != null ? getMessagesController().getUser(chatInfo.participants.participants.get(i1).user_id) : contactUsers.get(participantIndexById.get(i1));

        if (ChatObject.isChannel(currentChat)) {
            if (p1 != null && p2 != null) {
                // In a channel every participant is cast to ChannelParticipantUser. When both are
                // admins, role gives no order and online status decides.
                if (!(((TLRPC.ChannelParticipantUser) p1).channelParticipant instanceof TLRPC.ChannelParticipantAdmin) || !(((TLRPC.ChannelParticipantUser) p2).channelParticipant instanceof TLRPC.ChannelParticipantAdmin)) {
                    if (((TLRPC.ChannelParticipantUser) p1).channelParticipant instanceof TLRPC.ChannelParticipantCreator) {
                        return 1;
                    } else if (((TLRPC.ChannelParticipantUser) p2).channelParticipant instanceof TLRPC.ChannelParticipantCreator) {
                        return -1;
                    } else if (((TLRPC.ChannelParticipantUser) p1).channelParticipant instanceof TLRPC.ChannelParticipantAdmin) {
                        return 1;
                    } else if (((TLRPC.ChannelParticipantUser) p2).channelParticipant instanceof TLRPC.ChannelParticipantAdmin) {
                        return -1;
                    }
                }
            } else if (p1 != null && (((TLRPC.ChannelParticipantUser) p1).channelParticipant instanceof TLRPC.ChannelParticipantCreator)) {
                return 1;
            } else if (p2 != null && (((TLRPC.ChannelParticipantUser) p2).channelParticipant instanceof TLRPC.ChannelParticipantCreator)) {
                return -1;
            } else if (p1 != null && ((TLRPC.ChannelParticipantUser) p1).channelParticipant instanceof TLRPC.ChannelParticipantAdmin) {
                return 1;
            } else if (p2 != null && ((TLRPC.ChannelParticipantUser) p2).channelParticipant instanceof TLRPC.ChannelParticipantAdmin) {
                return -1;
            }
        } else {
            if (p1 != null && p2 != null) {
                // When both are ChatParticipantUser, role gives no order and online status
                // decides. Otherwise a creator goes first, then a ChatParticipantUser.
                if (!(p1 instanceof TLRPC.ChatParticipantUser) || !(p2 instanceof TLRPC.ChatParticipantUser)) {
                    if (p1 instanceof TLRPC.ChatParticipantCreator) {
                        return 1;
                    } else if (p2 instanceof TLRPC.ChatParticipantCreator) {
                        return -1;
                    } else if (p1 instanceof TLRPC.ChatParticipantUser) {
                        return 1;
                    } else if (p2 instanceof TLRPC.ChatParticipantUser) {
                        return -1;
                    }
                }
            } else if (p1 != null && p1 instanceof TLRPC.ChatParticipantCreator || p1 instanceof TLRPC.ChatParticipantUser) {
                return 1;
            } else if (p2 != null && p2 instanceof TLRPC.ChatParticipantCreator || p2 instanceof TLRPC.ChatParticipantUser) {
                return -1;
            }
        }

        int st1 = 0;
        if (u1 != null && u1.status != null) {
            // The own user and users in onlinePrivacy are ranked as if their status expired 50000
            // past the current server time. This keeps them ahead of ordinary online members.
            if (u1.id == getUserConfig().getClientUserId()) st1 = getConnectionsManager().getCurrentTime() + 50000;
            else if( getMessagesController().onlinePrivacy.containsKey(u1.id) ) st1 = getConnectionsManager().getCurrentTime() + 50000;
            else st1 = u1.status.expires;
        }

        int st2 = 0;
        if (u2 != null && u2.status != null) {
            if (u2.id == getUserConfig().getClientUserId()) st2 = getConnectionsManager().getCurrentTime() + 50000;
            else if( getMessagesController().onlinePrivacy.containsKey(u2.id) ) st2 = getConnectionsManager().getCurrentTime() + 50000;
            else st2 = u2.status.expires;
        }
        // The resulting order is positive expiries, latest first, then negative values, larger
        // first, then users with no status (0) last.
        if (st1 > 0 && st2 > 0) {
            if (st1 > st2) {
                return 1;
            } else if (st1 < st2) {
                return -1;
            }
            return 0;
        } else if (st1 < 0 && st2 < 0) {
            if (st1 > st2) {
                return 1;
            } else if (st1 < st2) {
                return -1;
            }
            return 0;
        } else if (st1 < 0 && st2 > 0 || st1 == 0 && st2 != 0) {
            return -1;
        } else if (st2 < 0 && st1 > 0 || st2 == 0 && st1 != 0) {
            return 1;
        }

        return 0;
    }

    private String getMenuTitle(int id) {
        String title = "";
        // Unknown ids give an empty title.
        switch (id) {
            case 13:
                title = !(chatInfo != null && chatInfo.ttl_period != 0) ?
                        LocaleController.getString("AutoDeleteMessages1",  R.string.AutoDeleteMessages1) :
                        LocaleController.getString("AutoDeleteMessages2",  R.string.AutoDeleteMessages2);
                break;
            case 12:
                title = LocaleController.getString("",
                        isPinnedDialog() ?
                                R.string.UnpinMessage : R.string.PinMessage);
                break;
            case 11:
                title = LocaleController.getString("DeleteAndExit", R.string.DeleteAndExit);
                break;
            case 4:
                title = LocaleController.getString("ExitChannel", R.string.ExitChannel);
                break;
            case 9:
                title = LocaleController.getString("clearChat", R.string.clearChat);
                break;
            case 8:
                title = LocaleController.getString("ChannelReport", R.string.ChannelReport);
                break;
            case 6:
                title = LocaleController.getString("More", R.string.More);
                break;
            case 5:
                title = getMessagesController().isGroupSaved( inputChannel, null )
                        ?LocaleController.getString("cancelSaveGroupToContact", R.string.cancelSaveGroupToContact)
                        : LocaleController.getString("Save", R.string.Save);
                break;
            case 3:
                title = LocaleController.getString("Search", R.string.Search);
                break;
            case 1:
                title = getMessagesController().isDialogMuted( getDialogId() ) ?
                        LocaleController.getString("", R.string.cancelSlience) :
                        LocaleController.getString("", R.string.Slience);
                break;
        }
        return title;
    }

    private void removeBannedParticipant(TLRPC.ChatFullInfo admin, ArrayList ids, int idx, TLRPC.ChatParticipant part, int a3, TLRPC.ChatAdminRights rights, TLRPC.ChatBannedRights banned) {
        admin.admin_rights = rights;
        admin.banned_rights = banned;
        // Only action 1 whose editor reported 0 removes the member, and only in a megagroup.
        if( (Integer)ids.get(idx) == 1 && (a3 == 0 )) {
            if( currentChat.megagroup ) {
                if( chatInfo != null && chatInfo.participants != null ) {
                    boolean updated = false;
                    // The first pass matches the nested channelParticipant.user_id and also lowers
                    // participants_count. The second matches the outer user_id and does not touch
                    // the count.
                    for( int i = 0; i < chatInfo.participants.participants.size(); ++i ) {
                        if( ((TLRPC.ChannelParticipantUser) chatInfo.participants.participants.get(i)).channelParticipant.user_id == part.user_id ) {
                            chatInfo.participants_count--;
                            chatInfo.participants.participants.remove(i);
                            updated = true;
                            break;
                        }
                    }
                    for(int i = 0; i < chatInfo.participants.participants.size(); ++i ){
                        if(chatInfo.participants.participants.get(i).user_id == part.user_id){
                            chatInfo.participants.participants.remove((int)i);
                            updated = true;
                            break;
                        }
                    }
                    // Listeners are notified only if one of the passes removed an entry.
                    if( updated )
                        getNotificationCenter().postNotificationName(NotificationCenter.chatFullUpdated, chatInfo, 0, true, null);
                }
            }
        }
    }

    private void showLeaveChannelDialog() {
        AlertDialog2.AlertDialogBuilder b = new AlertDialog2.AlertDialogBuilder(getParentActivity());

        // A broadcast channel gets the channel-leave text. Groups and megagroups get the
        // delete-and-exit text.
        if( ChatObject.isChannelChat( chatId, currentAccount ) && !currentChat.megagroup )
            b.setMessage( ChatObject.isChannelChat( chatId, currentAccount) ?
                    LocaleController.getString("ChannelLeaveAlert",   R.string.ChannelLeaveAlert) :
                    LocaleController.getString("AreYouSureDeleteAndExit",  R.string.AreYouSureDeleteAndExit));
        else b.setMessage(LocaleController.getString(
                "AreYouSureDeleteAndExit",  R.string.AreYouSureDeleteAndExit));

        b.setTitle(LocaleController.getString("AppName",  R.string.AppName));
        // Confirming calls updateUserAccess with 0.
        b.setPositiveButton(LocaleController.getString("OK",  R.string.OK), (dialog, which) -> updateUserAccess(0));
        b.setNegativeButton(LocaleController.getString("Cancel",  R.string.Cancel), null);
        showDialog(b.create());
    }

}
