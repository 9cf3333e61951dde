/*
 * Receives the result of a MemberRightsSheet opened from the channel member menu. The new admin
 * and banned rights always go onto the participant the sheet was built from. When the menu code at
 * index is 0 and a wrapped member was given, that wrapper also gets a fresh channel entry built
 * from the sheet's answer.
 */
package org.normebex.ui.chat;

import java.util.ArrayList;

import org.normebex.tgnet.TLRPC;
import org.normebex.ui.MemberRightsSheet;

class ChannelRightsCallback implements MemberRightsSheet.Delegate {
    final ChatMembersFragment fragment;
    final TLRPC.ChannelParticipant member;
    final ArrayList actions;
    final int index;
    final TLRPC.TL_chatChannelParticipant user;

    ChannelRightsCallback(final ChatMembersFragment fragment, final TLRPC.ChannelParticipant channelParticipantFinal, final ArrayList actions, final int index, final TLRPC.TL_chatChannelParticipant userFinal) {
        this.fragment = fragment;
        this.member = channelParticipantFinal;
        this.actions = actions;
        this.index = index;
        this.user = userFinal;
    }

    @Override
    public void onRightsChanged(int rights, TLRPC.ChatAdminRights adminRights1, TLRPC.ChatBannedRights bannedRights1, String rank) {
        member.admin_rights = adminRights1;
        member.banned_rights = bannedRights1;
        if ((Integer) actions.get(index) == 0 && user != null) {
            // rights 1 makes the new entry an admin and any other value a plain participant; the
            // entry records the viewer as inviter, copies the wrapper's user id and join date, and
            // takes the sheet's rights and rank.
            if (rights == 1) {
                user.channelParticipant = new TLRPC.TL_channelParticipantAdmin();
            } else {
                user.channelParticipant = new TLRPC.TL_channelParticipant();
            }
            user.channelParticipant.inviter_id = fragment.getUserConfig().getClientUserId();
            user.channelParticipant.user_id = user.user_id;
            user.channelParticipant.date = user.date;
            user.channelParticipant.admin_rights = adminRights1;
            user.channelParticipant.banned_rights = bannedRights1;
            user.channelParticipant.rank = rank;
        }
    }
}
