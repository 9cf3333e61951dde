package org.normebex.messenger;

import org.normebex.tgnet.TLRPC;

/** What the app works out from a chat: its kind, and what the current user may do in it. */
public class ChatObject {

    /** A channel or a supergroup, as opposed to a basic group. */
    public static boolean isChannel(TLRPC.Chat chat) {
        return chat != null && (chat.broadcast || chat.megagroup);
    }

    public static boolean isMegagroup(TLRPC.Chat chat) {
        return chat != null && chat.megagroup;
    }

    public static boolean isSupergroup(TLRPC.Chat chat) {
        return isMegagroup(chat);
    }

    /** A broadcast channel, where only admins post. */
    public static boolean isBroadcast(TLRPC.Chat chat) {
        return chat != null && chat.broadcast && !chat.megagroup;
    }

    public static boolean isNotInChat(TLRPC.Chat chat) {
        return chat == null || chat.left || chat.kicked;
    }

    public static boolean isCreator(TLRPC.Chat chat) {
        return chat != null && chat.creator;
    }

    public static boolean hasAdminRights(TLRPC.Chat chat) {
        return chat != null && (chat.creator || chat.admin_rights != null);
    }

    /** The creator may do anything; an admin what his rights say; a member what the group's defaults don't ban. */
    private static boolean can(TLRPC.Chat chat, boolean adminRight, boolean bannedByDefault) {
        if (chat == null || isNotInChat(chat)) {
            return false;
        }
        if (chat.creator) {
            return true;
        }
        if (chat.admin_rights != null) {
            return adminRight;
        }
        return !isBroadcast(chat) && !bannedByDefault;
    }

    public static boolean canChangeInfo(TLRPC.Chat chat) {
        TLRPC.ChatBannedRights defaults = chat == null ? null : chat.default_banned_rights;
        return can(chat, chat != null && chat.admin_rights != null && chat.admin_rights.change_info,
                defaults == null || defaults.change_info);
    }

    public static boolean canBlockUsers(TLRPC.Chat chat) {
        return can(chat, chat != null && chat.admin_rights != null && chat.admin_rights.ban_users, true);
    }

    public static boolean canAddAdmins(TLRPC.Chat chat) {
        return can(chat, chat != null && chat.admin_rights != null && chat.admin_rights.add_admins, true);
    }

    public static boolean canAddUsers(TLRPC.Chat chat) {
        TLRPC.ChatBannedRights defaults = chat == null ? null : chat.default_banned_rights;
        return can(chat, chat != null && chat.admin_rights != null && chat.admin_rights.invite_users,
                defaults != null && defaults.invite_user);
    }

    public static boolean canChangeUsername(TLRPC.Chat chat) {
        return isChannel(chat) && isCreator(chat);
    }

    /** The group or channel of a dialog id (a negated chat id), null for other dialogs. */
    public static TLRPC.Chat getChatByDialogId(int account, long dialogId) {
        return dialogId < 0 ? MessagesController.getInstance(account).getChat(-(int) dialogId) : null;
    }

    /** Whether the account may add members to the group, as canAddUsers tells. */
    public static boolean canAddMembers(int account, TLRPC.Chat chat, TLRPC.ChatFull chatInfo, TLRPC.ChatParticipant participant) {
        return canAddUsers(chat);
    }

    /** The group's photo, the big or the small one; null without a photo. */
    public static TLRPC.FileLocation getAvatarLocation(TLRPC.Chat chat, boolean big) {
        if (chat == null || chat.photo == null) {
            return null;
        }
        return big ? chat.photo.photo_big : chat.photo.photo_small;
    }

    /** A group the user is not in and was not removed from, so may join. */
    public static boolean canJoinChat(TLRPC.Chat chat) {
        return chat != null && chat.left && !chat.kicked;
    }

    /** A basic group or a supergroup: anything but a broadcast channel. */
    public static boolean isGroup(TLRPC.Chat chat) {
        return chat != null && !isBroadcast(chat);
    }

    /** A group that is neither a supergroup nor a channel. */
    public static boolean isBasicGroup(TLRPC.Chat chat) {
        return chat != null && !isChannel(chat);
    }

    /** A group whose members may not chat with each other in private. */
    public static boolean isPrivateChat(TLRPC.Chat chat) {
        return chat != null && chat.isPrivateChat;
    }

    /** The creator, and an admin with the right to, may delete others' messages. */
    public static boolean canDeleteMessages(TLRPC.Chat chat) {
        return chat != null && !isNotInChat(chat) && (chat.creator || chat.admin_rights != null && chat.admin_rights.delete_messages);
    }

    /** A member may pass the chat's messages on. */
    public static boolean canShareMessages(TLRPC.Chat chat) {
        return chat != null && !isNotInChat(chat);
    }

    /** A chat that has a public username. */
    public static boolean hasPublicLink(TLRPC.Chat chat) {
        return chat != null && chat.username != null && !chat.username.isEmpty();
    }

    /** The members the full chat holds; an empty list when none were loaded. */
    public static java.util.ArrayList<TLRPC.ChatParticipant> getParticipants(TLRPC.ChatFull chatFull) {
        if (chatFull == null || chatFull.participants == null) {
            return new java.util.ArrayList<>();
        }
        return chatFull.participants.participants;
    }

    public static String getDescription(TLRPC.ChatFull chatFull) {
        return chatFull == null || chatFull.about == null ? "" : chatFull.about;
    }

    /** The chat's invite link, empty when it has none. */
    public static String getPublicLink(TLRPC.ChatFull chatFull) {
        return chatFull == null || chatFull.exported_invite == null || chatFull.exported_invite.link == null ? "" : chatFull.exported_invite.link;
    }

    /** The chat is one the user runs (creator or admin): the group list offers transfer or disband for it instead of leaving. */
    public static boolean isManaged(TLRPC.Chat chat) {
        return hasAdminRights(chat);
    }

    /** The user is still in the chat (neither left nor removed). */
    public static boolean isMember(TLRPC.Chat chat) {
        return !isNotInChat(chat);
    }

    /**
     * A business account: a verified account that speaks for an organisation. It can't be
     * blacklisted (unless it is a bot) or reported from its profile settings.
     */
    public static boolean isBusinessUser(TLRPC.User user) {
        return user != null && user.verified;
    }

    /** A friend: a mutual contact, one the current user added who added the user back. */
    public static boolean isFriend(TLRPC.User user) {
        return user != null && user.mutual_contact;
    }

    /** A group whose messages are sorted into topics. */
    public static boolean isForum(TLRPC.Chat chat) {
        return chat != null && chat.forum;
    }

    /** The game type a game group is for: the first of its tag codes among the loaded game types, or null. */
    public static org.normebex.tgnet.TLRPC2.GameTagField getGameTag(int account, TLRPC.ChatFull chatFull) {
        if (chatFull == null || chatFull.tagCodes == null) {
            return null;
        }
        for (Integer code : chatFull.tagCodes) {
            for (org.normebex.tgnet.TLRPC2.GameTagField type : MessagesController.getInstance(account).gameTypes) {
                if (code != null && type.code == code) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * The name a group member shows under for the account: the note name the account gave the
     * user (from the user's full profile, when loaded), or null when there is none or withNote is
     * false; the caller then shows the user's own name.
     */
    public static String getCustomUserName(int account, int chatId, int userId, boolean withNote) {
        if (!withNote) {
            return null;
        }
        org.normebex.tgnet.TLRPC2.UserFull full = MessagesController.getInstance(account).getUserFull(userId);
        return full == null ? null : UserObject.getNickname(full.userNameInfo);
    }

    /**
     * The name the member goes by in the group: with withNote, the note name the account gave
     * the user when there is one, else the member's nickname in the group from its loaded full
     * info; "" when neither is known.
     */
    public static String getMemberNickname(int account, int chatId, int userId, boolean withNote) {
        String note = getCustomUserName(account, chatId, userId, withNote);
        if (!android.text.TextUtils.isEmpty(note)) {
            return note;
        }
        String nickname = getMemberUsername(account, chatId, userId);
        return nickname == null ? "" : nickname;
    }

    /** Whether members show under their own names with their group nickname beside them: all but anonymous groups. */
    public static boolean showsMemberUsernames(TLRPC.Chat chat) {
        return chat != null && !chat.anonymous;
    }

    /** The member's nickname in the group, from the group's loaded full info, or null. */
    public static String getMemberUsername(int account, int chatId, int userId) {
        TLRPC.ChatFull full = MessagesController.getInstance(account).getChatFull(chatId);
        if (full == null || full.participants == null) {
            return null;
        }
        for (TLRPC.ChatParticipant participant : full.participants.participants) {
            if (participant.user_id == userId) {
                return android.text.TextUtils.isEmpty(participant.nickname) ? null : participant.nickname;
            }
        }
        return null;
    }

    /** Whether the group has tags (the game types of a game group). */
    public static boolean hasTags(TLRPC.ChatFull chatFull) {
        return chatFull != null && chatFull.tagCodes != null && !chatFull.tagCodes.isEmpty();
    }

    /** The names of the group's tags among the game types the current account loaded, joined by commas; "" without any. */
    public static String getTags(TLRPC.ChatFull chatFull) {
        StringBuilder names = new StringBuilder();
        if (hasTags(chatFull)) {
            for (org.normebex.tgnet.TLRPC2.GameTagField type : MessagesController.getInstance(UserConfig.selectedAccount).gameTypes) {
                if (chatFull.tagCodes.contains(type.code)) {
                    names.append(names.length() == 0 ? "" : ", ").append(type.name);
                }
            }
        }
        return names.toString();
    }

    /** Whether the group has a place set. */
    public static boolean hasLocation(TLRPC.ChatFull chatFull) {
        return chatFull != null && chatFull.geoPoint != null && !(chatFull.geoPoint instanceof TLRPC.EmptyLocation);
    }

    /** The address of the group's place, or "" without one. */
    public static String getLocation(TLRPC.ChatFull chatFull) {
        return hasLocation(chatFull) && chatFull.geoPoint.address != null ? chatFull.geoPoint.address : "";
    }

    /** A channel or supergroup, whose members come as channel participants with their roles. */
    public static boolean hasChannelParticipants(TLRPC.Chat chat) {
        return isChannel(chat);
    }

    /** A supergroup that hides its history from new members asks how much of it they may see. */
    public static boolean needsMessageSync(TLRPC.Chat chat, TLRPC.ChatFull chatFull) {
        return isMegagroup(chat) && chatFull != null && chatFull.hidden_prehistory;
    }

    /** An anonymous group: members are shown by their titles, not opened as users. */
    public static boolean isPrivacyGroup(TLRPC.Chat chat) {
        return chat != null && chat.anonymous;
    }

    /** Whether members may open a private chat from the group: always, unless the group forbids it to non-admins. */
    public static boolean canOpenPrivateChat(TLRPC.Chat chat) {
        return chat != null && (!chat.isPrivateChat || chat.creator || chat.admin_rights != null);
    }

    /** The title (rank) of a group member, from the group's loaded members; null without one. */
    public static String getMemberTitle(int account, int chatId, int userId) {
        TLRPC.ChatFull full = MessagesController.getInstance(account).getChatFull(chatId);
        if (full == null || full.participants == null) {
            return null;
        }
        for (TLRPC.ChatParticipant part : full.participants.participants) {
            if (part.user_id == userId && part instanceof TLRPC.TL_chatChannelParticipant) {
                TLRPC.ChannelParticipant channelPart = ((TLRPC.TL_chatChannelParticipant) part).channelParticipant;
                return channelPart == null ? null : channelPart.rank;
            }
        }
        return null;
    }

    /** As canAddUsers, for a member also held back by his own restrictions in the group. */
    public static boolean canAddUsers(int account, TLRPC.Chat chat, TLRPC.ChatFull chatFull, TLRPC.ChatBannedRights myRights) {
        if (!canAddUsers(chat)) {
            return false;
        }
        return chat.creator || chat.admin_rights != null || myRights == null || !myRights.invite_user;
    }

    /** A game group: its tags name one of the game types the current account loaded. */
    public static boolean isGameGroup(TLRPC.ChatFull chatFull) {
        return getGameTag(UserConfig.selectedAccount, chatFull) != null;
    }

    /** A game group's game may be changed to another game type. */
    public static boolean canChangeGame(TLRPC.ChatFull chatFull) {
        return isGameGroup(chatFull);
    }

    /** Whether the user may bind the group to a game: one who may change the group's info, once its full info is known. */
    public static boolean canBindGame(TLRPC.Chat chat, TLRPC.ChatFull chatFull) {
        return chatFull != null && canChangeInfo(chat);
    }

    /** Whether the group's reactions are out of the user's hands: only who may change its info edits them. */
    public static boolean isReactionsLocked(TLRPC.Chat chat) {
        return !canChangeInfo(chat);
    }

    /** A basic group moved into a supergroup: its changes may come under either id. */
    public static boolean isSpecialChat(TLRPC.Chat chat) {
        return chat != null && chat.migrated_to != null;
    }

    /** A basic group (not a supergroup or channel): it keeps no blocked list and no invite right. */
    public static boolean isLimitedGroup(TLRPC.Chat chat) {
        return chat != null && !isChannel(chat);
    }

    /** The restrictions as one key, so that two sets of rights compare equal when they ban the same things until the same date. */
    public static String getBannedRightsKey(TLRPC.ChatBannedRights rights) {
        if (rights == null) {
            return "";
        }
        boolean[] flags = {rights.view_messages, rights.send_messages, rights.send_media, rights.send_stickers, rights.send_gifs,
                rights.send_games, rights.send_inline, rights.embed_links, rights.send_polls, rights.change_info, rights.invite_user,
                rights.pin_messages};
        StringBuilder key = new StringBuilder();
        for (boolean flag : flags) {
            key.append(flag ? '1' : '0');
        }
        return key.append(rights.until_date).toString();
    }

    /** A supergroup where only admins post: both the megagroup and the broadcast flag set (isBroadcast leaves it out). */
    public static boolean isGigagroup(TLRPC.Chat chat) {
        return chat != null && chat.megagroup && chat.broadcast;
    }
}
