package org.normebex.tgnet;

import java.util.ArrayList;

/**
 * The TL types of the messenger protocol: objects, requests and replies, each with the fields the
 * code reads and writes.
 */
public class TLRPC {

    public static final int LAYER = 160;

    // ---- errors ----

    /** The error a request ends with: a numeric code and a text such as FLOOD_WAIT_30. */
    public static class RpcError extends TLObject {
        public int code;
        public String text;

        public RpcError() {
        }

        public RpcError(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    // ---- files and photos ----

    public static class FileLocation extends TLObject {
        public int dc_id;
        public long volume_id;
        public int local_id;
        public long secret;
        public byte[] file_reference;
    }

    public static class TL_fileLocation extends FileLocation {
    }

    public static class FileLocationImpl extends FileLocation {
        /** Whether the file may come through a CDN. */
        public boolean canCdn;
    }

    public static class PhotoSize extends TLObject {
        public String type;
        public FileLocation location;
        public int w;
        public int h;
        public int size;
        public byte[] bytes;
    }

    public static class TL_photoCachedSize extends PhotoSize {
    }

    public static class Photo extends TLObject {
        public long id;
        public long access_hash;
        public int date;
        public int dc_id;
        public ArrayList<PhotoSize> sizes = new ArrayList<>();
    }

    public static class UserProfilePhoto extends TLObject {
        public long photo_id;
        public FileLocation photo_small;
        public FileLocation photo_big;
        public int dc_id;
    }

    public static class TL_userProfilePhoto extends UserProfilePhoto {
    }

    public static class UserProfilePhotoSet extends UserProfilePhoto {
    }

    public static class ProfilePhoto extends UserProfilePhoto {
    }

    public static class ChatPhotoSet extends ChatPhoto {
    }

    public static class ChatPhoto extends TLObject {
        /** A group without its own photo shows its members' photos merged. */
        public ArrayList<User2> users;
        public long photo_id;
        public FileLocation photo_small;
        public FileLocation photo_big;
        public int dc_id;
    }

    public static class InputFile extends TLObject {
        public long id;
        public int parts;
        public String name;
        public String md5_checksum;
    }

    public static class Document extends TLObject {
        public long id;
        public long access_hash;
        public int date;
        public String mime_type;
        public long size;
        public int dc_id;
        public PhotoSize thumb;
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();
    }

    public static class DocumentAttribute extends TLObject {
        public int w;
        public int h;
        public double duration;
    }

    // ---- users ----

    public static class UserStatus extends TLObject {
        public int expires;
        /** Under a custom status: the plain online status it is worn over (null on a plain status). */
        public UserStatus onlineStatus;
    }

    public static class StatusRecently extends UserStatus {
    }

    public static class StatusLastWeek extends UserStatus {
    }

    public static class StatusLongAgo extends UserStatus {
    }

    public static class User extends TLObject {
        public int id;
        public long access_hash;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
        public String email;
        public pinyin.PinyinName pinyin;
        public UserProfilePhoto photo;
        public UserStatus status;
        public int flags;
        public int flags2;
        public boolean self;
        public boolean contact;
        public boolean mutual_contact;
        public boolean deleted;
        public boolean bot;
        public boolean bot_chat_history;
        public boolean bot_nochats;
        public boolean verified;
        public boolean premium;
        public boolean star;

        public void setStar(boolean star) {
            this.star = star;
        }

        public static final int constructor = 0x3ff6ecb0;

        /** The server restricts the account: calls and contact actions are not offered for it. */
        public boolean restricted;

        /** Reads a user written by serializeToStream; another constructor id gives null, or throws. */
        public static User deserialize(TlStream stream, int constructor, boolean exception) {
            if (constructor != User.constructor) {
                if (exception) {
                    throw new RuntimeException(unknownConstructorMessage(constructor, "User"));
                }
                return null;
            }
            User user = new User();
            user.readParams(stream, exception);
            return user;
        }

        @Override
        public void readParams(TlStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            self = (flags & 1) != 0;
            contact = (flags & 2) != 0;
            mutual_contact = (flags & 4) != 0;
            bot = (flags & 8) != 0;
            premium = (flags & 16) != 0;
            verified = (flags & 32) != 0;
            id = stream.readInt32(exception);
            access_hash = stream.readInt64(exception);
            first_name = stream.readString(exception);
            last_name = stream.readString(exception);
            username = (flags & 64) != 0 ? stream.readString(exception) : null;
            phone = (flags & 128) != 0 ? stream.readString(exception) : null;
            email = (flags & 256) != 0 ? stream.readString(exception) : null;
        }

        @Override
        public void serializeToStream(TlStream stream) {
            flags = (self ? 1 : 0) | (contact ? 2 : 0) | (mutual_contact ? 4 : 0) | (bot ? 8 : 0) | (premium ? 16 : 0)
                    | (verified ? 32 : 0) | (username != null ? 64 : 0) | (phone != null ? 128 : 0) | (email != null ? 256 : 0);
            stream.writeInt32(constructor);
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeInt64(access_hash);
            stream.writeString(first_name);
            stream.writeString(last_name);
            if (username != null) {
                stream.writeString(username);
            }
            if (phone != null) {
                stream.writeString(phone);
            }
            if (email != null) {
                stream.writeString(email);
            }
        }
    }

    /** A user known only by id, or one whose account is gone. */
    public static class UserEmpty extends User {
    }

    public static class TL_userEmpty extends UserEmpty {
    }

    /** A user record made on this side, e.g. to carry a status into storage. */
    public static class TLUserStub extends User {
    }

    /** A member shown in a merged group avatar. */
    public static class User2 extends TLObject {
        public int user_id;
        public String first_name;
        public String last_name;
        public UserProfilePhoto photo;
    }

    public static class UserFull extends TLObject {
        public int id;
        public User user;
        public String about;
        public String introduction;
        public boolean blocked;
        public boolean phone_calls_available;
        public int common_chats_count;
        public Photo profile_photo;
        /** After how many seconds the messages of the chat with the user delete themselves (0: never). */
        public int ttl_period;
        /** The user's current stories (null: none). */
        public TLRPC2.PeerStories stories;
    }

    public static class TLUserFull extends UserFull {
    }

    /** Asks for a user's full profile; the reply is a TLRPC2.UserFull. */
    public static class TL_users_getFullUser extends TLObject {
        public InputUser id;
    }

    /** Blocks a user: they can no longer write to the blocker. */
    public static class TL_contacts_block extends TLObject {
        public InputUser id;
    }

    public static class TL_contacts_unblock extends TLObject {
        public InputUser id;
    }

    // ---- peers ----

    public static class Peer extends TLObject {
        public int user_id;
        public int chat_id;
        public int channel_id;
    }

    public static class TL_peerUser extends Peer {
    }

    public static class TL_peerChat extends Peer {
    }

    public static class TL_peerChannel extends Peer {
    }

    public static class InputUser extends TLObject {
        public int user_id;
        public long access_hash;
    }

    public static class TL_inputUser extends InputUser {
    }

    public static class TL_inputUserEmpty extends InputUser {
    }

    public static class InputUserContact extends InputUser {
    }

    public static class TL_inputUserContact extends InputUserContact {
    }

    public static class TLInputUserContactMy extends InputUser {
    }

    public static class InputChannel extends TLObject {
        public int channel_id;
        public int chat_id;
        public long access_hash;
    }

    public static class InputPeer extends InputChannel {
        public int user_id;
        public InputUser inputUser;
    }

    public static class InputPeerEmpty extends InputPeer {
    }

    public static class InputPeerChat extends InputPeer {
    }

    public static class InputPeerChannel extends InputPeer {
    }

    public static class TL_inputPeerChat extends InputPeerChat {
    }

    public static class TL_inputPeerChannel extends InputPeerChannel {
    }

    public static class TL_inputChannel extends InputChannel {
    }

    public static class InputChat extends InputChannel {
    }

    public static class InputChannelEmpty extends InputChannel {
    }

    public static class InputChatPeer extends InputPeerChat {
    }

    public static class InputChannelPeer extends InputPeerChannel {
    }

    // ---- chats ----

    public static class ChatAdminRights extends TLObject {
        public boolean change_info;
        public boolean post_messages;
        public boolean edit_messages;
        public boolean delete_messages;
        public boolean ban_users;
        public boolean invite_users;
        public boolean pin_messages;
        public boolean add_admins;
        public boolean anonymous;
        public boolean manage_call;
        public boolean other;
    }

    public static class ChatBannedRights extends TLObject {
        public boolean view_messages;
        public boolean send_messages;
        public boolean send_media;
        public boolean send_stickers;
        public boolean send_gifs;
        public boolean send_games;
        public boolean send_inline;
        public boolean embed_links;
        public boolean send_polls;
        public boolean change_info;
        public boolean invite_user;
        public boolean pin_messages;
        public int until_date;
    }

    public static class Chat extends TLObject {
        public int id;
        public long access_hash;
        public String title;
        public String username;
        public ChatPhoto photo;
        public int participants_count;
        public int date;
        public int version;
        public int flags;
        public boolean creator;
        public boolean left;
        public boolean kicked;
        public boolean broadcast;
        public boolean megagroup;
        public boolean verified;
        public boolean signatures;
        public boolean democracy;
        public boolean anonymous;
        public boolean allBanned;
        public boolean isPrivateChat;
        public boolean admins_enabled;
        public boolean admin;
        public ChatAdminRights admin_rights;
        public ChatBannedRights banned_rights;
        public ChatBannedRights default_banned_rights;
        public InputChannel migrated_to;
        /** A group whose messages are sorted into topics. */
        public boolean forum;
        /** A chat closed to the user by the server; it offers no invite. */
        public boolean restricted;
    }

    public static class ChatParticipant extends TLObject {
        public int user_id;
        public int inviter_id;
        public int date;
        /** The name the member goes by in the group, or null. */
        public String nickname;
    }

    public static class TL_chatParticipant extends ChatParticipantUser {
    }

    public static class TL_chatParticipantAdmin extends ChatParticipantUser {
    }

    public static class TL_chatParticipantCreator extends ChatParticipantCreator {
    }

    public static class ChatParticipantUser extends ChatParticipant {
    }

    public static class ChatParticipantCreator extends ChatParticipant {
    }

    /** A chat member whose channel-side record is kept with it. */
    public static class TL_chatChannelParticipant extends ChatParticipant {
        public ChannelParticipant channelParticipant;
    }

    public static class ChannelParticipant extends TLObject {
        public int user_id;
        public int inviter_id;
        public int kicked_by;
        public int date;
        public String rank;
        public boolean can_edit;
        public ChatAdminRights admin_rights;
        public ChatBannedRights banned_rights;
    }

    public static class TL_channelParticipant extends ChannelParticipant {
    }

    public static class TL_channelParticipantAdmin extends ChannelParticipant {
    }

    public static class TL_channelParticipantCreator extends ChannelParticipant {
    }

    public static class TL_channelParticipantBanned extends ChannelParticipant {
    }

    public static class ChannelParticipantResponse extends TLObject {
        public ChatFullInfo participant;
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Which members a participants request asks for; q filters by name. */
    public static class ChannelParticipantsFilter extends TLObject {
        public String q;
    }

    public static class ChannelParticipantsRecent extends ChannelParticipantsFilter {
    }

    public static class ChannelParticipantsAdmins extends ChannelParticipantsFilter {
    }

    public static class TL_channelParticipantsRecent extends ChannelParticipantsRecent {
    }

    public static class TL_channelParticipantsAdmins extends ChannelParticipantsAdmins {
    }

    public static class TL_channelParticipantsSearch extends ChannelParticipantsFilter {
    }

    public static class ChatParticipants extends TLObject {
        public int chat_id;
        public int version;
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
    }

    public static class TL_chatParticipants extends ChatParticipants {
    }

    public static class ChatFull extends TLObject {
        public int id;
        /** Whether the members may see the member list. */
        public boolean can_view_participants;
        public String about;
        public ChatParticipants participants;
        public int participants_count;
        public int admins_count;
        public int kicked_count;
        public int banned_count;
        public int online_count;
        public Photo chat_photo;
        public int pinned_msg_id;
        public int linked_chat_id;
        public int migrated_from_chat_id;
        public int migrated_from_max_id;
        public boolean can_admin_atall;
        public boolean hidden_prehistory;
        public int slowModeSeconds;
        public ChatBannedRights defaultBannedRight;
        public int pre_history_day;
        public long pre_history_date;
        public ArrayList<Integer> tagCodes;
        public LocationBase geoPoint;
        public ChatReactions available_reactions;
        public ExportedChatInvite exported_invite;
        /** After how many seconds the chat's messages delete themselves (0: never). */
        public int ttl_period;
    }

    public static class ChatFullEmpty extends ChatFull {
    }

    public static class TL_chatFullEmpty extends ChatFullEmpty {
    }

    public static class TL_chatFullLite extends ChatFull {
    }

    public static class TL_chatFull extends ChatFull {
    }

    public static class ChatReactions extends TLObject {
    }

    public static class ChatReactionsNone extends ChatReactions {
    }

    public static class ChatReactionsSome extends ChatReactions {
        public ArrayList<Reaction> reactions = new ArrayList<>();
    }

    public static class Reaction extends ReactionType {
    }

    public static class ReactionEmoji extends Reaction {
        public String emoticon;
    }

    public static class ReactionCustomEmoji extends Reaction {
        public long document_id;
    }

    public static class AvailableReaction extends TLObject {
        public String reaction;
        public String title;
        public boolean inactive;
        public Document select_animation;
    }

    public static class ExportedChatInvite extends TLObject {
        public String link;
    }

    public static class TL_chatInviteExported extends ExportedChatInvite {
    }

    public static class LocationBase extends TLObject {
        public String address;
        public String name;
        public double lat;
        public double _long;
    }

    public static class TlEmptyLocation extends LocationBase {
    }

    public static class EmptyLocation extends LocationBase {
    }

    public static class ChannelFull extends ChatFull {
    }

    public static class TL_channelFull extends ChannelFull {
        /** The name the current user goes by in the group. */
        public String nick_name;
    }

    /** Makes a group of the current user and the users; the reply is an Updates holding the chat. */
    public static class TL_messages_createChat extends TLObject {
        public ArrayList<InputUser> users = new ArrayList<>();
        public String title;
        /** For a game group, the codes of its game types. */
        public ArrayList<Integer> tags = new ArrayList<>();
        /** An anonymous group: its members show under nicknames. */
        public boolean anonymous;
        /** The place of a group made from the nearby page, or null. */
        public LocationBase geo_point;
        /** A super group (the group type screen's super group card). */
        public boolean megagroup;
    }

    /** Adds users to a group; the reply is an Updates holding the chat. */
    public static class TL_messages_addChatUser extends TLObject {
        public int chat_id;
        public ArrayList<InputUser> users = new ArrayList<>();
    }

    /** Removes a member from a group, or leaves it when the member is the current user. */
    public static class TL_messages_deleteChatUser extends TLObject {
        public int chat_id;
        public InputUser user_id;
    }

    /** The group's full info with its members; the reply is a ChatFull. */
    public static class TL_messages_getFullChat extends TLObject {
        public int chat_id;
    }

    public static class ChatsResponse extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    public static class TL_messages_chats extends ChatsResponse {
    }

    // ---- messages and dialogs ----

    public static class MessageMedia extends TLObject {
        /** The file of a document message, the page of a link: null for other kinds. */
        public Document document;
        public WebPage webpage;
    }

    public static class TL_messageMediaEmpty extends MessageMedia {
    }

    public static class TL_inputGeoPoint extends TLObject {
        public double lat;
        public double _long;
    }

    public static class TL_dataJSON extends TLObject {
        public String data;
    }

    public static class TL_geoPoint extends TLObject {
        public double lat;
        public double _long;
    }

    public static class TL_messageMediaVenue extends MessageMedia {
        public TL_geoPoint geo;
        public String title;
        public String address;
        public String provider;
        public String venue_id;
        public String venue_type;
    }

    public static class TL_messageMediaFromUser extends MessageMedia {
        public Peer peer;
    }

    public static class WebPage extends TLObject {
        public String url;
        public String site_name;
        public String description;
        public String embed_url;
        public int embed_width;
        public int embed_height;
    }

    public static class TL_webPageEmpty extends WebPage {
    }

    public static class Venue extends TLObject {
        public String title;
        public String address;
    }

    public static class MessageEntity extends TLObject {
        public int offset;
        public int length;
        public String url;
    }

    public static class Message extends TLObject {
        public int id;
        public Peer from_id;
        /** The dialog's peer: the other user, or the chat. */
        public Peer to_id;
        public int date;
        public String message;
        public MessageMedia media;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public long random_id;
        public long dialog_id;
        public int flags;
        public int send_state;
        public boolean out;
        public boolean unread;
        public boolean media_unread;
        public int reply_to_msg_id;
        public MessageAction action;
        public String attachPath;
        public int convert_state;
        public String converted_string;
        /** A voice message: 1 once its reader has listened to it. */
        public int audio_played;
        /** A shared game's message: whether the share carries the sender's score. */
        public boolean with_my_score;
        /** A secret chat's message: the sequence numbers it went out with (0 until it is sent). */
        public int seq_in;
        public int seq_out;
        /** The buttons under the message (a bot's inline keyboard). */
        public ReplyMarkup reply_markup;
    }

    public static class MessageAction extends TLObject {
        public TLObject encryptedAction;
    }

    public static class TLMessageActionEncryptedMy extends MessageAction {
    }

    public static class TL_decryptedMessageService extends Message {
    }

    public static class TL_message extends Message {
    }

    /** Marks a voice message as listened to. */
    public static class ReadMessageContents extends TLObject {
        public InputPeer peer;
        public int msg_id;
    }

    /** Asks for the text of a voice message. */
    public static class TranscribeAudio extends TLObject {
        public InputPeer peer;
        public int msg_id;
        public long id;
        public long access_hash;
        public String lang_code;
    }

    /** The reply to TranscribeAudio: the text heard in the voice message. */
    public static class TL_message_speechTextContent extends TLObject {
        public String content;
    }

    /** The messages of a dialog that mention the user. */
    public static class GetUnreadMentions extends TLObject {
        public InputPeer peer;
        public int offset_id;
        public int add_offset;
        public int limit;
    }

    public static class NotifySettings extends TLObject {
        public int mute_until;
        public boolean silent;
        public boolean show_previews;
    }

    public static class Dialog extends TLObject {
        public long id;
        public Peer peer;
        public int top_message;
        public int read_inbox_max_id;
        public int read_outbox_max_id;
        public int unread_count;
        public int unread_mentions_count;
        public int last_message_date;
        public int flags;
        public int pts;
        public boolean pinned;
        public boolean unread_mark;
        public NotifySettings notify_settings;
        public int folder_id;
    }

    public static class TL_dialog extends Dialog {
    }

    /** A dialog of the chat list; pinnedNum orders the pinned ones, the highest on top. */
    public static class Dialog2 extends Dialog {
        public int pinnedNum;
        public boolean delete_mark;
    }

    public static class FolderDialog extends Dialog {
    }

    public static class DialogUpdate extends Dialog2 {
    }

    /** An ad shown as a chat-list row. */
    public static class AdItem extends Dialog2 {
    }

    /** The archive's row at the top of the chat list, there while the archive holds dialogs. */
    public static class TgDialogHeader extends Dialog2 {
    }

    public static class MessagesResponse extends TLObject {
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
        public int count;
    }

    /** Reads a dialog's history: messages older than max_id (all when 0), newest first, at most limit. */
    public static class TL_messages_getHistory extends TLObject {
        public InputPeer peer;
        public int max_id;
        public int limit;
    }

    /** The groups the current user shares with user_id, with ids below max_id (all when 0), at most limit; the reply is a ChatsResponse. */
    public static class ChatHistoryRequest extends TLObject {
        public InputUser user_id;
        public int max_id;
        public int limit;
    }

    /** Sends a text message to a peer; the reply is an Updates holding the sent message. */
    public static class TL_messages_sendMessage extends TLObject {
        public InputPeer peer;
        public String message;
        public long random_id;
        public int reply_to_msg_id;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
    }

    public static class TL_updateNewMessage extends TLObject {
        public Message message;
    }

    // ---- updates ----

    public static class Updates extends TLObject {
        public ArrayList<TLObject> updates = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public int date;
        public int seq;
    }

    // ---- sign-in and the two-step password ----

    public static class CaptchaData extends TLObject {
        public String data;
    }

    /** A data object whose data field holds JSON. */
    public static class CaptchaAnswer extends TLObject {
        public String data;

        public static CaptchaAnswer deserialize(TlStream stream, int constructor, boolean exception) {
            CaptchaAnswer result = new CaptchaAnswer();
            result.readParams(stream, exception);
            return result;
        }

        @Override
        public void readParams(TlStream stream, boolean exception) {
            data = stream.readString(exception);
        }

        @Override
        public void serializeToStream(TlStream stream) {
            stream.writeString(data);
        }
    }

    public static class SentCodeType extends TLObject {
        public int length;
    }

    public static class SentCodeResponse extends TLObject {
        public boolean phone_registered;
        public SentCodeType type;
        public String phone_code_hash;
        public int timeout;
    }

    public static class TL_auth_sentCode extends SentCodeResponse {
    }

    /** A reply holding users and chats, as joining a chat gives (the joiner's updates). */
    public static class TlResult extends Updates {

        public static TlResult deserialize(TlStream stream, int constructor, boolean exception) {
            TlResult result = new TlResult();
            result.readParams(stream, exception);
            return result;
        }
    }

    /** Reads the ad object a constructor id stands for. */
    public static class TlAdFactory extends TLObject {
        public static TLObject deserialize(TlStream stream, int constructor, boolean exception) {
            return new AdTypes.AdInformation().deserialize(stream, constructor, exception);
        }
    }

    /** A reply carrying a JSON data object. */
    public static class TlWrapper extends TLObject {
        public CaptchaAnswer data;

        public static TlWrapper deserialize(TlStream stream, int constructor, boolean exception) {
            TlWrapper result = new TlWrapper();
            result.readParams(stream, exception);
            return result;
        }

        @Override
        public void readParams(TlStream stream, boolean exception) {
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }
    }

    public static class AuthorizationResponse extends TLObject {
        public User user;
        public int flags;
    }

    public static class TL_auth_authorization extends AuthorizationResponse {
    }

    public static class LoginSuccessResponse extends TLObject {
    }

    public static class TL_auth_loginSuccess extends LoginSuccessResponse {
    }

    public static class SignIn extends TLObject {
        public String phone_number;
        public String phone_code_hash;
        public String phone_code;
    }

    public static class SignUp extends TLObject {
        public String phone_number;
        public String phone_code_hash;
        public String phone_code;
        public String first_name;
        public String last_name;
    }

    public static class PasswordSettingsBase extends TLObject {
        public byte[] current_salt;
        public byte[] new_salt;
        public String hint;
        public boolean has_recovery;
        public String email_unconfirmed_pattern;
    }

    public static class Password extends PasswordSettingsBase {
    }

    public static class PasswordKdfAlgoSha256 extends PasswordSettingsBase {
    }

    public static class PasswordKdfAlgoUnknown extends PasswordSettingsBase {
    }

    public static class PasswordSettingsWithEmail extends Password {
    }

    public static class PasswordSettingsWithoutEmail extends PasswordSettingsBase {
    }

    public static class TL_passwordSettingsRecovery extends PasswordSettingsBase {
    }

    public static class GetPassword extends TLObject {
    }

    public static class GetPasswordRequest extends GetPassword {
    }

    public static class TL_account_getPassword extends GetPassword {
    }

    public static class CheckPassword extends TLObject {
        public byte[] password_hash;
    }

    public static class RequestPasswordRecovery extends TLObject {
    }

    public static class PasswordRecovery extends TLObject {
        public String email_pattern;
    }

    public static class RecoverPassword extends TLObject {
        public String code;
    }

    /** Ends the session's sign-in on the server. */
    public static class TL_auth_logOut extends TLObject {
    }

    public static class Authorization extends TLObject {
        public long hash;
        public int flags;
        public String device_model;
        public String platform;
        public String app_name;
        public String ip;
        public int date_created;
        public int date_active;
        public boolean current;
    }

    public static class AuthorizationsResponse extends TLObject {
        public ArrayList<Authorization> authorizations = new ArrayList<>();
        public int authorization_ttl_days;
    }

    public static class TL_account_authorizations extends AuthorizationsResponse {
    }

    public static class TL_account_getAuthorizations extends TLObject {
    }

    public static class GetAuthorizationsRequest extends TL_account_getAuthorizations {
    }

    public static class SetAuthorizationTtlRequest extends TLObject {
        public int authorization_ttl_days;
    }

    // ---- contacts ----

    public static class ContactRecord extends TLObject {
        public int user_id;
        public String phone;
        public boolean mutual;
    }

    public static class GetContactsRequest extends TLObject {
        public long hash;
    }

    public static class ContactsResponse extends TLObject {
        public ArrayList<ContactRecord> contacts = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public int saved_count;
    }

    public static class ContactsNotModified extends ContactsResponse {
    }

    public static class AddContactsResult extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class ResetContactsRequest extends TLObject {
    }

    public static class GetStatusesRequest extends TLObject {
    }

    public static class ContactStatusEntry extends TLObject {
        public int user_id;
        public UserStatus status;
    }

    /** A vector reply. */
    public static class UserList extends TLObject {
        public ArrayList<Object> objects = new ArrayList<>();
    }

    public static class ContactsSearchRequest extends TLObject {
        public String q;
        public int limit;
    }

    public static class SearchResponse extends TLObject {
        public ArrayList<Peer> results = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class UsersResponse extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class GetInviteLinkRequest extends TLObject {
    }

    public static class InviteLinkResponse extends TLObject {
        public String message;
    }

    public static class GetTtlRequest extends TLObject {
    }

    public static class TtlResponse extends TLObject {
        public int days;
    }

    public static class AccountDaysTtl extends TtlResponse {
    }

    public static class AccountSetTtlRequest extends TLObject {
        public TtlResponse ttl;
    }

    // ---- privacy ----

    public static class PrivacyKey extends TLObject {
    }

    public static class PrivacyKeyStatusTimestamp extends PrivacyKey {
    }

    public static class PrivacyKeyChatInvite extends PrivacyKey {
    }

    public static class PrivacyKeyPhoneCall extends PrivacyKey {
    }

    public static class PrivacyKeyForwards extends PrivacyKey {
    }

    public static class PrivacyRule extends TLObject {
        public ArrayList<Long> users = new ArrayList<>();
        public ArrayList<Long> chats = new ArrayList<>();
    }

    public static class PrivacyValueAllowAll extends PrivacyRule {
    }

    public static class PrivacyValueAllowUsers extends PrivacyRule {
    }

    public static class PrivacyValueAllowChatParticipants extends PrivacyRule {
    }

    public static class PrivacyValueDisallowAll extends PrivacyRule {
    }

    public static class PrivacyValueDisallowUsers extends PrivacyRule {
    }

    public static class TL_privacyValueAllowAll extends PrivacyValueAllowAll {
    }

    public static class TL_privacyValueAllowUsers extends PrivacyValueAllowUsers {
    }

    public static class TL_privacyValueAllowChatParticipants extends PrivacyValueAllowChatParticipants {
    }

    public static class TL_privacyValueDisallowAll extends PrivacyValueDisallowAll {
    }

    public static class TL_privacyValueDisallowUsers extends PrivacyValueDisallowUsers {
    }

    public static class GetPrivacyRulesRequest extends TLObject {
        public TLObject key;
    }

    public static class PrivacyRulesResponse extends TLObject {
        public ArrayList<PrivacyRule> rules = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    // ---- the chat list: its dialogs and what its actions change ----

    /** Lists the dialogs of a folder: 0 the chat list, 1 the archive. */
    public static class TL_messages_getDialogs extends TLObject {
        public int folder_id;
        public int limit;
    }

    /** The dialogs, each with its last message, and their users and chats. */
    public static class TL_messages_dialogs extends MessagesResponse {
        public ArrayList<Dialog2> dialogs = new ArrayList<>();
    }

    /** Marks the peer's messages up to max_id read (all when 0); the reply is the dialog. */
    public static class TL_messages_readHistory extends TLObject {
        public InputPeer peer;
        public int max_id;
    }

    /** Sets or clears the dialog's unread mark; the reply is the dialog. */
    public static class TL_messages_markDialogUnread extends TLObject {
        public InputPeer peer;
        public boolean unread;
    }

    /** Pins or unpins the dialog; the reply is the dialog. */
    public static class TL_messages_toggleDialogPin extends TLObject {
        public InputPeer peer;
        public boolean pinned;
    }

    /** Sets the dialog's notifications, muted until settings.mute_until; the reply is the dialog. */
    public static class TL_account_updateNotifySettings extends TLObject {
        public InputPeer peer;
        public NotifySettings settings;
    }

    /** Moves the dialog to a folder: 1 archives it, 0 brings it back; the reply is the dialog. */
    public static class TL_folders_editPeerFolders extends TLObject {
        public InputPeer peer;
        public int folder_id;
    }

    /**
     * Deletes the dialog's history for this account, and for the peer too with revoke; just_clear
     * keeps the dialog in the list. The reply is the dialog.
     */
    public static class TL_messages_deleteHistory extends TLObject {
        public InputPeer peer;
        public boolean just_clear;
        public boolean revoke;
    }

    // ---- stickers ----

    public static class StickerSet extends TLObject {
        public long id;
        public long access_hash;
        public String title;
        public String short_name;
        public int count;
        public boolean archived;
        public boolean official;
    }

    public static class InputStickerSet extends TLObject {
        public long id;
        public long access_hash;
        public String short_name;
    }

    public static class InputStickerSetId extends InputStickerSet {
    }

    public static class InputStickerSetShortName extends InputStickerSet {
    }

    public static class StickerDocument extends Document {
        /** The emoji the sticker stands for. */
        public String emoji;

        public String getEmoji() {
            return emoji;
        }
    }

    public static class TL_messages_stickerSet extends TLObject {
        public StickerSet set;
        public ArrayList<Document> documents = new ArrayList<>();
    }

    public static class StickerSetCovered extends TL_messages_stickerSet {
        public Document cover;
        public ArrayList<Document> covers = new ArrayList<>();
    }

    public static class StickerPack extends TLObject {
        public StickerSet set;
        public ArrayList<StickerDocument> documents = new ArrayList<>();
    }

    public static class TL_messages_getStickerSet extends TLObject {
        public InputStickerSet stickerset;
    }

    // ---- secret chats ----

    public static class EncryptedChat extends TLObject {
        public int id;
        public long access_hash;
        public int date;
        public int admin_id;
        public int user_id;
        public byte[] auth_key;
        public long key_fingerprint;
        public long future_key_fingerprint;
        public long exchange_id;
        public int key_create_date;
        public int key_use_count_in;
        public int key_use_count_out;
        public int layer;
        public int seq_in;
        public int seq_out;
        public int ttl;
    }

    public static class EncryptedChatActive extends EncryptedChat {
    }

    public static class EncryptedChatAccepted extends EncryptedChat {
    }

    public static class TL_inputEncryptedChat extends TLObject {
        public int chat_id;
        public long access_hash;
    }

    // ---- wallpapers ----

    public static class Wallpaper extends TLObject {
        public int id;
        public String title;
        public int bg_color;
        public ArrayList<PhotoSize> sizes = new ArrayList<>();
    }

    public static class TL_wallPaper extends Wallpaper {
    }

    public static class TL_wallPaperSolid extends Wallpaper {
    }

    public static class TL_account_getWallpapers extends TLObject {
    }

    public static class TL_account_wallPapers extends TLObject {
        public ArrayList<Object> objects = new ArrayList<>();
    }

    // ---- calls ----

    public static class PhoneCallDiscardReason extends TLObject {
    }

    public static class TL_phoneCallDiscardReasonMissed extends PhoneCallDiscardReason {
    }

    public static class TL_phoneCallDiscardReasonDisconnected extends PhoneCallDiscardReason {
    }

    public static class TL_phoneCallDiscardReasonHangup extends PhoneCallDiscardReason {
    }

    public static class TL_phoneCallDiscardReasonDeclined extends PhoneCallDiscardReason {
    }

    public static class TL_phoneCallDiscardReasonCancelled extends PhoneCallDiscardReason {
    }

    /** A call between two users: who called whom, voice or video, and why it ended once it did. */
    public static class PhoneCall extends TLObject {
        public long id;
        public long access_hash;
        public int date;
        public int admin_id;
        public int participant_id;
        public boolean video;
        public PhoneCallDiscardReason reason;
        public int duration;
    }

    public static class TL_phoneCallWaiting extends PhoneCall {
    }

    public static class TL_phoneCallAccepted extends PhoneCall {
    }

    public static class TL_phoneCallDiscarded extends PhoneCall {
    }

    /** A call of the user's changed: requested by a caller, accepted or ended by the other side. */
    public static class TL_updatePhoneCall extends TLObject {
        public PhoneCall phone_call;
    }

    public static class TL_inputPhoneCall extends TLObject {
        public long id;
        public long access_hash;
    }

    public static class TL_phone_phoneCall extends TLObject {
        public PhoneCall phone_call;
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_phone_requestCall extends TLObject {
        public InputUser user_id;
        public boolean video;
    }

    public static class TL_phone_acceptCall extends TLObject {
        public TL_inputPhoneCall peer;
    }

    public static class TL_phone_discardCall extends TLObject {
        public TL_inputPhoneCall peer;
        public int duration;
        public PhoneCallDiscardReason reason;
    }

    /** The account's calls, newest first, without those it deleted from its log; the reply is TL_phone_callLog. */
    public static class TL_phone_getCallLog extends TLObject {
    }

    public static class TL_phone_callLog extends TLObject {
        public ArrayList<PhoneCall> calls = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Takes the call out of the account's log (the other side keeps it); the reply is TL_boolTrue. */
    public static class TL_phone_deleteCallLog extends TLObject {
        public TL_inputPhoneCall peer;
    }

    // ---- members of chats and channels ----

    /** One member of a channel as the members list keeps it. */
    public static class ChatFullInfo extends ChannelParticipant {
    }

    public static class ChannelParticipantUser extends ChannelParticipant {
    }

    public static class ChannelParticipantAdmin extends ChannelParticipant {
    }

    public static class ChannelParticipantCreator extends ChannelParticipant {
    }

    public static class ChannelParticipantRegular extends ChannelParticipant {
    }

    /** A chat member made from a channel member's record. */
    public static class ChannelParticipantEntry extends ChannelParticipantRecord {
        public ChatFullInfo channelParticipant;
    }

    public static class ChatChannelParticipant extends ChatParticipant {
        public ChatFullInfo channelParticipant;
    }

    public static class ChannelParticipants extends TLObject {
        public ArrayList<ChatFullInfo> participants = new ArrayList<>();
    }

    public static class ChannelParticipantsResponse extends TLObject {
        public ArrayList<ChatFullInfo> participants = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public int count;
    }

    public static class TL_channelParticipantsResponse extends ChannelParticipantsResponse {
    }

    public static class channels_ChannelParticipants extends ChannelParticipantsResponse {
    }

    public static class TL_channels_channelParticipants extends channels_ChannelParticipants {
    }

    public static class ChannelParticipantRecord extends ChatParticipant {
    }

    public static class ChannelParticipantList extends ChatParticipants {
    }

    public static class TL_channelParticipantList extends ChannelParticipantList {
    }

    /** Members of a channel matching q, or its kicked members. */
    public static class ParticipantsRequest extends TLObject {
        public InputChannel channel;
        public ChannelParticipantsFilter filter;
        public String q;
        public int offset;
        public int limit;
    }

    public static class ParticipantsSearchRequest extends ParticipantsRequest {
    }

    public static class KickedSearchRequest extends ParticipantsRequest {
    }

    public static class KickedParticipantsRequest extends ParticipantsRequest {
    }

    public static class ParticipantsList extends TLObject {
        public ArrayList<ChannelParticipant> participants = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class ParticipantsResponse extends ParticipantsList {
    }

    public static class TL_channels_getParticipant extends TLObject {
        public InputChannel channel;
        public InputUser user_id;
    }

    public static class GetFullChannelRequest extends TLObject {
        public InputChannel channel;
    }

    public static class CheckUsernameRequest extends TLObject {
        public InputChannel channel;
        public String username;
    }

    /** Sets the current user's username (empty: none); the reply is the updated User. */
    public static class TL_account_updateUsername extends TLObject {
        public String username;
    }

    public static class TLUpdateChatNickname extends TLObject {
        public String hash;
        public String nickName;
    }

    public static class TL_TLChannelResponse extends TLObject {
        public InputChannel channel;
    }

    public static class ChatInfo extends TLObject {
        public int user_id;
        public int chat_id;
    }

    public static class ChannelInfo extends TLObject {
        public int channel_id;
    }

    public static class BotInfo extends TLObject {
        public int user_id;
        public String description;
    }


    // ---- message lists ----

    public static class MessagesBase extends TLObject {
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Dialog> dialogs = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
        public int count;
    }

    public static class MessagesResult extends MessagesBase {
    }

    public static class UpdatesResult extends Updates {
    }

    // ---- profile and account ----

    public static class UpdateProfileRequest extends TLObject {
        public String first_name;
        public String last_name;
        public String about;
        public boolean sync2Moment;
    }

    public static class PhotoUploadRequest extends TLObject {
        public InputFile file;
    }

    public static class TL_photos_photo extends TLObject {
        public Photo photo;
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class AvatarUploadRequest extends TLObject {
        public InputFile file;
    }

    public static class UploadedPhotoResponse extends TLObject {
        public Photo photo;
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class DeleteAccountRequest extends TLObject {
        public String reason;
    }

    // ---- secret chat sending ----

    public static class DecryptedMessageLayer extends TLObject {
        public byte[] random_bytes;
        public int layer;
        public int in_seq_no;
        public int out_seq_no;
        public TLObject message;

        @Override
        public void serializeToStream(TlStream stream) {
            stream.writeByteArray(random_bytes);
            stream.writeInt32(layer);
            stream.writeInt32(in_seq_no);
            stream.writeInt32(out_seq_no);
            message.serializeToStream(stream);
        }
    }

    public static class TL_messages_sendEncrypted extends TLObject {
        public TL_inputEncryptedChat peer;
        public long random_id;
        public NativeByteBuffer data;
    }

    public static class TL_messages_sendEncryptedService extends TL_messages_sendEncrypted {
    }

    public static class TL_messages_sendEncryptedFile extends TL_messages_sendEncrypted {
        public TLObject file;
    }

    /** A file uploaded encrypted for a secret chat. */
    public static class InputEncryptedFile extends TLObject {
        public long id;
        public long access_hash;
    }

    // ---- the discover tab's entries ----

    /** Which discover entries the user hides: each field true hides that entry. */
    public static class TL_setDiscoverySettings extends TLObject {
        public boolean show_applet;
        public boolean show_bot_mall;
        public boolean show_market;
        public boolean show_game_center;
        public boolean show_user_moment;
        public boolean show_live_streaming;
        public boolean show_nearby_people;
        public boolean show_sticker;
        public boolean show_fansx;
        public boolean show_stories;
        public boolean show_scan;
    }

    public static class TL_getDiscoverySettings extends TLObject {
    }

    /** The user's discover settings as the server keeps them (fields as in TL_setDiscoverySettings). */
    public static class TL_discoverySettings extends TL_setDiscoverySettings {
    }

    /** The signed-in user's own peer, where a request takes a channel or the user. */
    public static class SelfPeer extends InputChannel {
    }

    /** The users the account blocked. */
    public static class TL_contacts_getBlocked extends TLObject {
    }

    public static class TL_contacts_blocked extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Asks for a secret chat with the user; the reply is the EncryptedChat (the one there is, or a new one). */
    public static class TL_messages_requestEncryption extends TLObject {
        public InputUser user_id;
    }

    // ---- sticker store ----

    /** The sticker store's sets of one type (0 stickers, 1 masks). */
    public static class TL_messages_getFeaturedStickers extends TLObject {
        public int hash;
        public int type;
    }

    public static class TL_messages_featuredStickers extends TLObject {
        public ArrayList<StickerSetCovered> sets = new ArrayList<>();
    }

    /** Adds the set to the user's sets. */
    public static class TL_messages_installStickerSet extends TLObject {
        public InputStickerSet stickerset;
        public boolean archived;
    }

    public static class TL_messages_stickerSetInstallResultSuccess extends TLObject {
    }

    /** The user's own sets, in their order. */
    public static class TL_messages_getAllStickers extends TLObject {
        public long hash;
    }

    public static class TL_messages_allStickers extends TLObject {
        public ArrayList<TL_messages_stickerSet> sets = new ArrayList<>();
    }

    /** Removes the set from the user's sets. */
    public static class TL_messages_uninstallStickerSet extends TLObject {
        public InputStickerSet stickerset;
    }

    /** The user's sets in a new order, by set id. */
    public static class TL_messages_reorderStickerSets extends TLObject {
        public ArrayList<Long> order = new ArrayList<>();
    }

    public static class TL_messages_stickerSetsChanged extends TLObject {
    }

    /** A status shown beside a name: an emoji, or a sticker when sticker_doc_desc is set. */
    public static class MessageStatus extends UserStatus {
        public String emoji;
        public StickerDocument sticker_doc_desc;
        public int id;
        public String title;
        /** How long the status is worn once put on, in seconds (0: until it is changed). */
        public long duration;
    }

    // ---- media messages ----

    /** One part of a file being uploaded, file_part counting from 0; the reply is a TL_boolTrue. */
    public static class TL_upload_saveFilePart extends TLObject {
        public long file_id;
        public int file_part;
        public byte[] bytes;
    }

    public static class TL_boolTrue extends TLObject {
    }

    /** Asks for the file of a document the user can see; the reply is a TL_upload_file. */
    public static class TL_upload_getFile extends TLObject {
        public long document_id;
    }

    public static class TL_upload_file extends TLObject {
        public byte[] bytes;
    }

    /** The name a document's file was sent under. */
    public static class TL_documentAttributeFilename extends DocumentAttribute {
        public String file_name;
    }

    /** A file uploaded in parts, named in a sendMedia request. */
    public static class InputMedia extends TLObject {
        public InputFile file;
        public String mime_type;
    }

    public static class TL_inputMediaUploadedPhoto extends InputMedia {
    }

    public static class TL_inputMediaUploadedDocument extends InputMedia {
    }

    /** Sends an uploaded photo or file with its caption; the reply is an Updates holding the sent message. */
    public static class TL_messages_sendMedia extends TLObject {
        public InputPeer peer;
        public InputMedia media;
        public String message;
        public long random_id;
        public int reply_to_msg_id;
    }

    public static class TL_messageMediaPhoto extends MessageMedia {
        public Photo photo;
    }

    public static class TL_messageMediaDocument extends MessageMedia {
    }

    /** Removes the user's profile photo (photo_id 0: the current one); the reply is the user without it. */
    public static class DeletePhotoRequest extends TLObject {
        public long photo_id;
    }

    /** Asks for the features the server offers the signed-in account (the discover tab's entries among them). */
    public static class TL_getAppConfig extends TLObject {
    }

    /** The features the server offers the account, by their settings key (such as "enableMiniprogram"). */
    public static class TL_appConfig extends TLObject {
        public ArrayList<String> enabled = new ArrayList<>();
    }

    /** Tells the peer the user is doing something (action 6: playing a game); the reply is the dialog. */
    public static class TL_messages_setTyping extends TLObject {
        public InputPeer peer;
        public int action;
    }

    /** A document the client names to the server by id and access hash. */
    public static class InputDocument extends TLObject {
        public long id;
        public long access_hash;
    }

    public static class TL_inputDocument extends InputDocument {
    }

    /** An error answer the server gives in place of a result. */
    public static class TL_rpc_error extends RpcError {
    }

    /** The account's contacts are allowed. */
    public static class TL_privacyValueAllowContacts extends PrivacyRule {
    }

    /** Replaces the rules of the key; the answer holds the rules kept and their users. */
    public static class TL_account_setPrivacy extends TLObject {
        public TLObject key;
        public ArrayList<PrivacyRule> rules = new ArrayList<>();
    }

    /** Sets after how many seconds the messages of the chat with the peer delete themselves (0: never). */
    public static class TL_messages_setHistoryTTL extends TLObject {
        public InputPeer peer;
        public int period;
    }

    /** The period a chat's messages are kept, in seconds (0: forever). */
    public static class TL_historyTTL extends TLObject {
        public int period;
    }

    /** The period, in seconds (0: none), after which the messages of the account's new chats delete themselves; the reply is TL_boolTrue. */
    public static class TL_messages_setDefaultHistoryTTL extends TLObject {
        public int period;
    }

    /** Deletes messages by id: the user's own, and any in a private dialog of the user; the reply is TL_boolTrue. */
    public static class TL_messages_deleteMessages extends TLObject {
        public ArrayList<Integer> id = new ArrayList<>();
    }

    /** Sets a group member's admin rights (none set: no longer an admin); the reply is Updates. */
    public static class TL_channels_editAdmin extends TLObject {
        public int chat_id;
        public InputUser user_id;
        public ChatAdminRights admin_rights;
        public String rank;
    }

    /** Sets a group member's restrictions; view_messages removes the member from the group. The reply is Updates. */
    public static class TL_channels_editBanned extends TLObject {
        public int chat_id;
        public InputUser participant;
        public ChatBannedRights banned_rights;
    }

    /** Asks what a group's join link (its hash) shows before joining; the reply is a ChatInvite. */
    public static class TL_messages_checkChatInvite extends TLObject {
        public String hash;
    }

    /** What an invite link shows of a group before joining it: the group, its about text, some members, its place and game tags. */
    public static class ChatInvite extends TLObject {
        public Chat chat;
        public String about;
        public ArrayList<User> participants = new ArrayList<>();
        public LocationBase inputGeoPoint;
        public ArrayList<Integer> tagCodes = new ArrayList<>();
    }

    /** A group's members when the user may not see them. */
    public static class TlChatParticipantsForbidden extends ChatParticipants {
    }

    /** A group's creator, as one participant of the group is answered. */
    public static class TL_chatParticipantCreator2 extends ChatFullInfo {
    }

    /** A channel's creator, as one participant of the channel is answered. */
    public static class TL_chatChannelParticipantCreator extends ChatFullInfo {
    }

    /** A service message of a secret chat: encryptedAction holds the decrypted action. */
    public static class TL_messageEncryptedAction extends MessageAction {
    }

    /** A secret chat's messages now delete themselves ttl_seconds after being read (0: never). */
    public static class TL_decryptedMessageActionSetMessageTTL extends TLObject {
        public int ttl_seconds;
    }

    /** A user's contact card to send: the user, their phone and name. */
    public static class TL_inputMediaContact extends InputMedia {
        public int user_id;
        public String phone_number;
        public String first_name;
        public String last_name;
    }

    /** A message that carries a user's contact card. */
    public static class TL_messageMediaContact extends MessageMedia {
        public int user_id;
        public String phone_number;
        public String first_name;
        public String last_name;
    }

    /** Sets a group's photo from an uploaded file, or removes it when file is null; the reply is the Chat. */
    public static class TL_messages_editChatPhoto extends TLObject {
        public InputChannel peer;
        public InputFile file;
    }

    /** Asks for the reactions the server offers; the reply is a TL_messages_availableReactions. */
    public static class TL_messages_getAvailableReactions extends TLObject {
    }

    public static class TL_messages_availableReactions extends TLObject {
        public ArrayList<AvailableReaction> reactions = new ArrayList<>();
    }

    /** Renames a group; the reply is the Chat. */
    public static class TL_messages_editChatTitle extends TLObject {
        public InputChannel peer;
        public String title;
    }

    /** Sets a group's description; the reply is the ChatFull. */
    public static class TL_messages_editChatAbout extends TLObject {
        public InputChannel peer;
        public String about;
    }

    /** Turns the authors' signatures under a channel's posts on or off; the reply is the Chat. */
    public static class TL_channels_toggleSignatures extends TLObject {
        public InputChannel peer;
        public boolean enabled;
    }

    /** The reply to a change that touches the group's members, such as resetting their nicknames. */
    public static class UpdatesResponse extends Updates {
    }

    /** Hands a group to another member; the password hash proves the creator. The reply is TL_TLChannelResponse. */
    public static class TL_channels_editCreator extends TLObject {
        public InputChat channel;
        public InputUser user_id;
        public byte[] password;
    }

    /** A place sent for a group: its name, address and coordinates. */
    public static class InputGeoPoint extends LocationBase {
    }

    /** Every reaction the server offers is allowed. */
    public static class ChatReactionsAll extends ChatReactions {
    }

    /** What a message was reacted with: an emoji or a custom emoji (the kinds of Reaction). */
    public static class ReactionType extends TLObject {
    }

    /** How many reacted to a message with one reaction. */
    public static class ReactionCounter extends TLObject {
        public Reaction reaction;
        public int count;
    }

    public static class ReplyMarkup extends TLObject {
    }

    /** Buttons shown under the message itself. */
    public static class TL_replyInlineMarkup extends ReplyMarkup {
    }

    public static class KeyboardButton extends TLObject {
    }
}
