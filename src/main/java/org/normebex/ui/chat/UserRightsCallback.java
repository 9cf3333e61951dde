/*
 * Receives the result of a MemberRightsSheet opened from the long-press member menu. Rights always
 * go to the channel participant passed in; when the menu code at index is 0 and the member is a
 * TL_chatChannelParticipant, its channel entry is also replaced.
 */
package org.normebex.ui.chat;

import java.util.ArrayList;

import org.normebex.tgnet.TLRPC;
import org.normebex.ui.MemberRightsSheet;

class UserRightsCallback implements MemberRightsSheet.Delegate {
    final ChatMembersFragment fragment;
    final TLRPC.ChannelParticipant member;
    final ArrayList actions;
    final int index;
    final TLRPC.ChatParticipant user;

    UserRightsCallback(final ChatMembersFragment fragment, final TLRPC.ChannelParticipant channelParticipant, final ArrayList actions, final int index, final TLRPC.ChatParticipant user) {
        this.fragment = fragment;
        this.member = channelParticipant;
        this.actions = actions;
        this.index = index;
        this.user = user;
    }

    @Override
    public void onRightsChanged(int rights, TLRPC.ChatAdminRights adminRights1, TLRPC.ChatBannedRights bannedRights1, String rank) {
        member.admin_rights = adminRights1;
        member.banned_rights = bannedRights1;
        if ((Integer) actions.get(index) == 0 && user instanceof TLRPC.TL_chatChannelParticipant) {
            TLRPC.TL_chatChannelParticipant c = (TLRPC.TL_chatChannelParticipant) user;
            // rights 1 gives an admin entry and other values a plain one; the new entry gets the
            // viewer as inviter and the member's user id, date and rank, while the rights stay
            // only on member.
            if (rights == 1) {
                c.channelParticipant = new TLRPC.TL_channelParticipantAdmin();
            } else {
                c.channelParticipant = new TLRPC.TL_channelParticipant();
            }
            c.channelParticipant.inviter_id = fragment.getUserConfig().getClientUserId();
            c.channelParticipant.user_id = c.user_id;
            c.channelParticipant.date = c.date;
            c.channelParticipant.rank = rank;
        }
    }
}
