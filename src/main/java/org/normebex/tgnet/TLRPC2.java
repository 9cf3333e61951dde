package org.normebex.tgnet;

import java.util.ArrayList;

/** The app's own TL types: contacts and friend requests, updates and the JSON connection request. */
public class TLRPC2 {

    /** A JSON request: header picks the service, data holds the JSON. The reply is a TLRPC.CaptchaAnswer whose data holds JSON. */
    public static class ConnectionRequest extends TLObject {
        public long header;
        public String data;
    }

    // ---- contacts ----

    public static class ContactInput extends TLObject {
        public int userId;
        public long clientId;
        public String firstName;
        public String lastName;
    }

    public static class AddContactsRequest extends TLObject {
        public ArrayList<ContactInput> contacts = new ArrayList<>();
    }

    public static class DeleteContactsRequest extends TLObject {
        public ArrayList<TLRPC.InputUser> id = new ArrayList<>();
    }

    public static class ToggleStarRequest extends TLObject {
        public TLRPC.InputUser id;
        public int flags;
    }

    public static class CheckPhoneRequest extends TLObject {
        public String phone;
    }

    // ---- friend requests ----

    public static class ContactApplyFrom extends TLObject {
        public TLRPC.InputUser inputUser;
        public TLRPC.InputChannel inputPeer;
        public String phone;
        public String username;
        public String qr;
        public String link;
        public String email;
    }

    public static class ContactApplyFromChat extends ContactApplyFrom {
    }

    public static class ContactApplyFromChannel extends ContactApplyFrom {
    }

    public static class ContactApplyFromToken extends ContactApplyFrom {
    }

    public static class ContactApplyFromQr extends ContactApplyFrom {
    }

    public static class ContactApplyFromPhone extends ContactApplyFrom {
    }

    public static class ContactApplyFromUsername extends ContactApplyFrom {
    }

    public static class ContactApplyFromLink extends ContactApplyFrom {
    }

    public static class ContactApplyFromEmail extends ContactApplyFrom {
    }

    public static class ContactApplyFromNone extends ContactApplyFrom {
    }

    /** A friend request addressed by peer. */
    public static class InputPeer extends ContactApplyFrom {
    }

    public static class InputPeerWrapper extends InputPeer {
    }

    public static class InputUserWrapper extends InputPeerWrapper {
    }

    /** Asks the user in contactApplyFrom to become a contact; source says how they were found. */
    public static class ContactApplyRequest extends TLObject {
        public static final int constructor = 0x6e0a1f31;
        public ContactApplyFrom contactApplyFrom;
        public String source;
    }

    public static class ContactApplication extends TLObject {
        public int apply_id;
        public int from_id;
        public int date;
        /** How the sender found the user (ContactsController's TYPE_CODE_ values); source_name names the chat for 6. */
        public int source;
        public String source_name;
    }

    public static class EmptyContactApply extends ContactApplication {
    }

    public static class AcceptContactApplyRequest extends TLObject {
        public int apply_id;
    }

    public static class ContactApplyListRequest extends TLObject {
        public int apply_id;
        public int date;
        public int total_limit;
    }

    public static class MarkAppliesReadRequest extends TLObject {
        public int max_apply_id;
    }

    public static class DeleteApplyAction extends TLObject {
        public ArrayList<Integer> id = new ArrayList<>();
    }

    public static class UpdateActionRequest extends TLObject {
        public TLObject action;
    }

    public static class ApplyState extends TLObject {
        public int unread_count;
        public int max_apply_id;
    }

    // ---- updates ----

    public static class UpdatesBase extends TLObject {
    }

    public static class UpdatesEmpty extends UpdatesBase {
    }

    /** Users and updates, each as a vector. */
    public static class UpdatesCombined extends UpdatesBase {
        public TLRPC.UserList users;
        public TLRPC.UserList other_updates;
        public ApplyState state;
    }

    public static class UpdateContactApply extends TLObject {
        public ContactApplication contactApply;
    }

    public static class UpdateUnreadCount extends TLObject {
        public int unread_count;
        public int max_apply_id;
    }

    // ---- privacy keys ----

    public static class PrivacyKeyProfilePhoto extends TLRPC.PrivacyKey {
    }

    public static class PrivacyKeyPhoneP2P extends TLRPC.PrivacyKey {
    }

    public static class PrivacyKeyVoiceMessages extends TLRPC.PrivacyKey {
    }

    public static class PrivacyKeyAddedByPhone extends TLRPC.PrivacyKey {
    }

    /** A user's full profile as MessagesController keeps it; user_full holds the profile as the server sent it. */
    public static class UserFull extends TLRPC.TLUserFull {
        public TLRPC.TLUserFull user_full;
        /** The names the viewing account keeps for the user (its note). */
        public org.normebex.messenger.UserNameInfo userNameInfo;
        public UserDetailInfo userDetailInfo;
    }

    // ---- recommended friends ----

    public static class ContactUser extends TLObject {
        public int user_id;
        public long access_hash;
        public String first_name;
        public String last_name;
        public TLRPC.UserProfilePhoto photo;
        public int friend_type;
        public int count;
    }

    public static class ContactsList extends TLObject {
        public ArrayList<ContactUser> infos = new ArrayList<>();
    }

    public static class ContactsRequest extends TLObject {
        public int type;
        public int page;
        public long hash;
    }

    public static class GuidanceRequest extends TLObject {
        public int type;
    }

    public static class ContactsGuidance extends TLObject {
        public int guidanceStatus;
    }

    public static class DeleteContactRequest extends TLObject {
        public int user_id;
    }

    // ---- account: codes, verification, bindings, sessions ----

    public static class PhoneCodeId extends TLObject {
    }

    public static class PhoneCodeSmsType extends PhoneCodeId {
    }

    public static class PhoneCodeCallType extends PhoneCodeId {
    }

    public static class SendCodeRequest extends TLObject {
        public PhoneCodeId id;
    }

    public static class SendCodeResponse extends TLObject {
        public String phone_code_hash;
    }

    public static class SendPhoneCodeRequest extends TLObject {
        public PhoneCodeId id;
    }

    public static class SendPhoneCodeResponse extends TLObject {
        public String phone_code_hash;
    }

    /** Asks for an email code; for_other sends it to an address being bound. */
    public static class SendEmailCodeRequest extends TLObject {
        public static final String LOG_PREFIX = "SendEmailCode";
        public int api_id;
        public String api_hash;
        public String email;
        public boolean for_other;
    }

    public static class VerificationInput extends TLObject {
        public String phone_code;
        public String phone_code_hash;
    }

    public static class VerificationInputCode extends VerificationInput {
    }

    public static class PhoneVerificationInput extends VerificationInput {
    }

    public static class EmailVerificationInput extends VerificationInput {
        public String email;
        public String emailCode;
        public String emailCodeHahs;
    }

    /** The two-step password's hash, as the login screen computes it. */
    public static class PasswordVerificationInput extends VerificationInput {
        public byte[] password_hash;
    }

    public static class VerifyRequest extends TLObject {
        public PhoneCodeId id;
        public VerificationInput verify;
    }

    /** What the account is bound to. */
    public static class PasswordSettings extends TLObject {
        public String email;
        public boolean hasLoginPassword;
        public boolean bindGoogleId;
        public boolean bindAppleId;
    }

    public static class GoogleBindRequest extends TLObject {
        public String token;
        public String firstName;
        public String lastName;
    }

    /** Ends one session (flags 0) or all others (flags 1), after a verification. */
    public static class ResetAuthorizationRequest extends TLObject {
        public int flags;
        public long hash;
        public VerificationInput verify;
    }

    public static class ProfileUpdateRequest extends TLObject {
        public String first_name;
        public String last_name;
        public String about;
        public String introduction;
        public boolean syncAbout2Moment;
        public TLRPC.CaptchaAnswer data;
    }

    public static class QrLoginRequest extends TLObject {
        public boolean agree;
        public String client_id;
        public String session_id;
        public String status;
    }

    public static class QrCodeInfo extends TLObject {
        public String link;
        public int styleId;
    }

    public static class IntervalUpdate extends TLObject {
        public long interval;
    }

    // ---- groups and channels ----

    public static class ChannelsRequest extends TLObject {
        public int type;
    }

    public static class GetGroupsRequest extends TLObject {
        public int type;
    }

    public static class ChatParticipantNick extends TLObject {
        public String nickname;
    }

    public static class ResetMembersNickRequest extends TLObject {
        public TLRPC.InputChannel channel;
        public String nickName;
    }

    public static class ToggleAllBannedRequest extends TLObject {
        public TLRPC.InputChannel inputChannel;
        public boolean quiet;
    }

    public static class TogglePrivateChatRequest extends TLObject {
        public TLRPC.InputChannel channel;
        public boolean quiet;
    }

    public static class GameTagField extends TLObject {
        public int code;
        public String name;
        public int botId;
        public String botName;
        public TLRPC.UserProfilePhoto profilePhoto;
    }

    public static class TlGeoLocationInfo extends TLRPC.LocationBase {
    }

    /** A page of groups: PeerTagsUpdate for recommended ones, PeerLocatedUpdate for those near a point. */
    public static class PeersUpdate<T extends PeerTagsUpdate> extends TLObject {
        public ArrayList<T> peers;
    }

    // ---- alerts, stickers, payments in messages ----

    /** The server's answer that there is nothing to warn of. */
    public static class ChatAlert extends FraudAlert {
    }

    /** A warning shown in a chat with a stranger about money requests. */
    public static class FraudAlert extends TLObject {
        public boolean closed;
        public String message;
        public int id;
        public TLRPC.Peer peer;
    }

    public static class StickerSetAmount extends TLObject {
        public int amount;
    }

    public static class TL_messages_stickerSetAmount extends StickerSetAmount {
    }

    public static class MessageMediaTransfer extends TLRPC.MessageMedia {
        public TLRPC.TlWrapper payment;
    }

    // ---- personalized status ----

    /** A personalized status as the account's settings keep it: its end time. */
    public static class UserStatus extends TLRPC.UserStatus {
        public static final int constructor = 0x5e7a1d02;

        /** Reads a status written by serializeToStream; another constructor id gives null, or throws. */
        public static UserStatus TLdeserialize(TlStream stream, int constructor, boolean exception) {
            if (constructor != UserStatus.constructor) {
                if (exception) {
                    throw new RuntimeException(unknownConstructorMessage(constructor, "UserStatus"));
                }
                return null;
            }
            UserStatus status = new UserStatus();
            status.readParams(stream, exception);
            return status;
        }

        @Override
        public void readParams(TlStream stream, boolean exception) {
            expires = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(TlStream stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(expires);
        }
    }

    /** Makes a channel of the current user with the title and about text; the reply is an Updates holding it. */
    public static class CreateChannelRequest extends TLObject {
        public String title;
        public String about;
    }

    // ---- people nearby (NearbyController) ----

    /** A user's profile details beyond the name: sex 1 male, 2 female (the default). */
    public static class UserDetailInfo extends TLObject {
        public int sex = 2;
        /** How the account found the user: the contact source codes of ContactTextHelper. */
        public int source;

        public int getSource() {
            return source;
        }

        /** The kind of person shown by the profile icon: 0 male, 1 female, 2 not said (the gender). */
        public int getType() {
            return gender;
        }

        /** The profile's gender: 0 male, 1 female, 2 not said. */
        public int gender = 2;
        /** The birthday, in seconds (0: not given). */
        public long birth_date;
        /** The two-letter code of the country the user gave. */
        public String country_code;

        public int getGender() {
            return gender;
        }

        public long getBirthDate() {
            return birth_date;
        }

        public String getCountryCode() {
            return country_code;
        }
        /** The user's birthday in epoch seconds (0: not set). */
        public long birthday;
        /** The user's people-nearby state: 2 until their sex is set for it. */
        public int nearbyState;

        public UserDetailInfo() {
        }

        /** The details the own profile screen saved: birthday (seconds), contact source, gender and country code. */
        public UserDetailInfo(long birthDate, int source, int gender, String countryCode) {
            this.birth_date = birthDate;
            this.source = source;
            this.gender = gender;
            this.country_code = countryCode;
        }

        /** The user's self-introduction shown on the profile. */
        public String bio;
        /** Where the user says they are, as the profile shows it. */
        public String location;
        /** The key of the status sign the user wears (empty: none). */
        public String sign;
        /** The stars the user holds. */
        public long stars;
        /** The user's region (0 and 10000: none given). */
        public int region_id;

        public String getBio() {
            return bio;
        }

        public String getLocation() {
            return location;
        }

        public String getSign() {
            return sign;
        }

        public long getStars() {
            return stars;
        }

        public int getRegionId() {
            return region_id;
        }
    }

    /** A group found nearby, by its peer. */
    public static class PeerTagsUpdate extends TLObject {
        public TLRPC.Peer peer;
        /** The group's game type codes. */
        public ArrayList<Integer> tags = new ArrayList<>();
    }

    /** A group near the asked point, its distance in metres. */
    public static class PeerLocatedUpdate extends PeerTagsUpdate {
        public int distance;
    }

    /** Public groups whose username or title holds q, after the group offset_id (0: from the start); the reply is a TLRPC.SearchResponse. */
    public static class SearchGroupsRequest extends TLObject {
        public String q;
        public int offset_id;
        public int limit;
    }

    /** Asks for groups nearby after lastChannelId (0: from the start); the reply is Updates holding a PeersUpdate. */
    public static class PeersRequest extends TLObject {
        public int lastChannelId;
    }

    public static class WebPageMedia extends TLRPC.MessageMedia {
        public String url;
    }

    public static class SuccessResult extends TLObject {
    }

    /** The answer to a greeting or reply nearby: flag 1 when it was delivered, else err says why. */
    public static class NearResponse extends SuccessResult {
        public int flag;
        public String err;
    }

    public static class ReportLocationRequest extends TLObject {
        public static final int constructor = 0x4b1c7a01;
        public double latitude;
        public double longitude;
        public int sex;
        public long access_hash;
        public int user_id;
        public String phone;
        public int date;
    }

    /** People within dis metres, of the given sex (0 all), at most limit. */
    public static class NearbyUsersRequest extends TLObject {
        public static final int constructor = 0x4b1c7a02;
        public double latitude;
        public double longitude;
        public int sex;
        public int dis;
        public int limit;
        public int user_id;
        public long access_hash;
    }

    public static class NearbyUsersResult extends TLObject {
        public ArrayList<TLRPC.User> users = new ArrayList<>();
        /** The same people as users, in the same order, with their profiles and distances. */
        public ArrayList<NearbyUser> nearby_users = new ArrayList<>();
    }

    /** A greeting dialog with someone nearby. */
    public static class DialogInfo extends TLObject {
        public int uid;
        public int to_uid;
        public String caller_name;
        public String target_name;
        public String dialog_id;
        public String content;
    }

    public static class DialogUpdateRequest extends TLObject {
        public static final int constructor = 0x4b1c7a03;
        public int uid;
        public int from_id;
        public String caller_name;
        public String target_name;
        public String dialog_id;
        public String content;
        public int sex;
        public int typ;
        public Double dis;
        public long access_hash;
    }

    public static class SayHiRequest extends TLObject {
        public static final int constructor = 0x4b1c7a04;
        public int user_id;
        public int from_id;
        public String dialog_id;
    }

    public static class GeoPointRequest extends TLObject {
        public static final int constructor = 0x4b1c7a05;
        public TLRPC.TL_inputGeoPoint inputGeoPoint;
    }

    public static class DialogActionRequest extends TLObject {
        public static final int constructor = 0x4b1c7a06;
        public String dialog_id;
        public int uid;
        public int from_id;
    }

    public static class ClearDialogRequest extends TLObject {
        public static final int constructor = 0x4b1c7a07;
        public int uid;
        public String dialog_id;
    }

    public static class VisibilityRequest extends TLObject {
        public static final int constructor = 0x4b1c7a08;
        public int user_id;
    }

    public static class UserDetailRequest extends TLObject {
        public static final int constructor = 0x4b1c7a09;
        public int user_id;
        public int sex;
    }

    public static class NearbyPageRequest extends TLObject {
        public static final int constructor = 0x4b1c7a0a;
        public int user_id;
        public long access_hash;
        public int offest;
    }

    public static class NearbyPageResult extends TLObject {
        public ArrayList<DialogInfo> dialogs = new ArrayList<>();
    }

    /** Who last greeted the user nearby, and how many greetings are unread. */
    public static class UnreadInfo extends TLObject {
        public TLRPC.UserProfilePhoto photo;
        public String first_name;
        public String last_name;
        public int uid;
        public int count;
    }

    public static class UnreadInfoRequest extends TLObject {
        public static final int constructor = 0x4b1c7a0b;
        public int uid;
        public long access_hash;
    }

    public static class DialogReadRequest extends TLObject {
        public static final int constructor = 0x4b1c7a0c;
        public String dialog_id;
        public int from_id;
        public long access_hash;
        public int uid;
    }

    public static class DialogReadResult extends TLObject {
    }

    public static class UserStatusRequest extends TLObject {
        public static final int constructor = 0x4b1c7a0d;
        public int user_id;
    }

    // ---- app update check over the messenger connection ----

    /** Asks whether a newer app build exists; source is the JSON of the running build. */
    public static class ProtocolUpdateRequest extends TLObject {
        public String source;
    }

    /** A newer build: its version name, download address, notes ("*" between lines), and whether it must be installed. */
    public static class UpdateResponse extends TLObject {
        public String text;
        public String version;
        public String url;
        public boolean popup;
    }

    /** The game types a game group can be made for; the reply is a GameTypesResponse. */
    public static class GameTypesRequest extends TLObject {
    }

    public static class GameTypesResponse extends TLObject {
        public ArrayList<GameTagField> types = new ArrayList<>();
    }

    // ---- wallet web page ----

    /** A token the web wallet page asks for; header names the request, data carries its JSON. */
    public static class TokenRequest extends TLObject {
        public long header;
        public TLRPC.CaptchaAnswer data;
    }

    /** The answer to a TokenRequest: its JSON in data. */
    public static class PaymentReceipt extends TLObject {
        public TLRPC.CaptchaAnswer data;
    }

    // ---- binding a phone or email, the login password ----

    /** What the signed-in account is bound to; the reply is a PasswordSettings. */
    public static class GetBindInfoRequest extends TLObject {
    }

    /** Binds the phone number or email (account) checked by a sent code; the reply is the user. */
    public static class BindAccountRequest extends TLObject {
        public boolean email;
        public String account;
        public String code;
        public String code_hash;
    }

    /** Checks a code sent to the account's phone or email before a password reset; the reply is a LoginSuccessResponse. */
    public static class CheckResetCodeRequest extends TLObject {
        public String account;
        public String code;
        public String code_hash;
    }

    /** Sets the login password, or changes it with the old one's hash; the reply is a LoginSuccessResponse. */
    public static class ChangeLoginPasswordRequest extends TLObject {
        public byte[] old_password_hash;
        public byte[] new_salt;
        public byte[] new_password_hash;
    }

    /** Sets a new login password for the account behind a code sent to it; the reply is a LoginSuccessResponse. */
    public static class ResetLoginPasswordRequest extends TLObject {
        public String account;
        public String code;
        public String code_hash;
        public byte[] new_salt;
        public byte[] new_password_hash;
    }

    /** How often the app reminds the user of fraud; the reply is an IntervalUpdate. */
    public static class GetIntervalRequest extends TLObject {
    }

    /** Reports a user, chat or moment (type as in ChatInviteRequest) for a reason; the reply is an empty Updates. */
    public static class ReportRequest extends TLObject {
        public String target_id;
        public int type;
        public int sub_type;
        public int reason;
        public ArrayList<Integer> enclosure = new ArrayList<>();
    }

    // ---- desktop login by QR code ----

    /** Asks whether the login token a desktop client shows as a QR code still waits for an answer. */
    public static class ImportLoginTokenRequest extends TLObject {
        public byte[] token;
    }

    /** Confirms the login of that token for the signed-in account. */
    public static class ExportLoginTokenRequest extends TLObject {
        public byte[] token;
    }

    /** The login is confirmed and waits for the desktop client to take it. */
    public static class LoginTokenPending extends TLObject {
    }

    /** Asks for a group's statistics; the reply is a TLRPCChatFull. */
    public static class GetGroupDataRequest extends TLObject {
        public int chat_id;
    }

    /**
     * A group's statistics: its members and admins, the members' declared sex and age (female
     * count, "male:female", average age; 0 and "0:0" when nobody declared them), and yesterday's
     * messages and the members who sent them.
     */
    public static class TLRPCChatFull extends TLRPC.ChatFull {
        public String male_female_ratio;
        public int female_count;
        public int average_age;
        public int message_count;
        public int user_count;
    }

    // ---- bot square ----

    /** The bot square's categories, each with its bots, in the language given. */
    public static class GetCategoriesRequest extends TLObject {
        public int hash;
        public String lang;
    }

    /** One bot of the bot square. */
    public static class GetBotRequest extends TLObject {
        public int botId;
        public String lang;
    }

    /** A bot: its user and the texts the bot square shows of it. */
    public static class UserInfoResponse extends TLObject {
        public TLRPC.User user;
        public String slogan;
        public String about;
        public String description;
    }

    public static class BotCategory extends TLObject {
        public String name;
        public ArrayList<UserInfoResponse> bots = new ArrayList<>();
    }

    public static class CategoriesResponse extends TLObject {
        public ArrayList<BotCategory> categories = new ArrayList<>();
    }

    // ---- sticker store ----

    /** How many users have added each of the sets. */
    public static class GetStickerSetAmountsRequest extends TLObject {
        public ArrayList<Long> set_ids = new ArrayList<>();
    }

    /** The amounts in the order of the requested set ids. */
    public static class StickerSetAmounts extends TLObject {
        public ArrayList<Long> set_ids = new ArrayList<>();
        public ArrayList<TL_messages_stickerSetAmount> amounts = new ArrayList<>();
    }

    /** An online status the user wears or keeps in the list of own statuses. */
    public static class OnlineStatus extends TLRPC.MessageStatus {
        /** One of the server's own statuses, the same for everyone: it can't be renamed or deleted. */
        public boolean isDefault;
        /** The sticker shown instead of the emoji, if any. */
        public TLRPC.InputDocument sticker_doc;

        public boolean isOfficial() {
            return isDefault;
        }
    }

    /** A list of online statuses: the server's own, or the ones a user made. */
    public static class OnlineStatusList extends TLObject {
        public ArrayList<OnlineStatus> statuses = new ArrayList<>();
    }

    /** Asks for the server's statuses and the user's own; the reply is an OnlineStatuses. */
    public static class GetOnlineStatusesRequest extends TLObject {
    }

    public static class OnlineStatuses extends TLObject {
        public OnlineStatusList defaults = new OnlineStatusList();
        public OnlineStatusList own = new OnlineStatusList();
        /** Whether the account may post its status to its moments. */
        public boolean sync_enabled;
    }

    /** Keeps the user's status under the id (a null status deletes it); the reply is TL_auth_loginSuccess. */
    public static class SaveOnlineStatusRequest extends TLObject {
        public int id;
        public OnlineStatus status;
    }

    /**
     * Puts the status on until expires (seconds; 0: until changed), a null status takes it off;
     * sync2Moment posts it to the user's moments, closeNotify mutes notifications while it is worn.
     * The reply is TL_auth_loginSuccess.
     */
    public static class ApplyOnlineStatusRequest extends TLObject {
        public OnlineStatus status;
        public int expires;
        public boolean sync2Moment;
        public boolean closeNotify;
    }

    /** A person in the people-nearby list: their profile, what they show there (data: the JSON of a LocationInfo) and how far they are. */
    public static class NearbyUser extends TLObject {
        public TLRPC.TLUserFull userFull;
        public TLRPC.TL_dataJSON data;
        public NearExpansion near_expansion = new NearExpansion();
    }

    /** How far a person nearby is, in metres. */
    public static class NearExpansion extends TLObject {
        public double distance;
    }

    /** Checks an anonymous group's invite hash; the reply is the ChatParticipantNick offered to the joiner. */
    public static class CheckChatInvite extends TLObject {
        public String hash;
    }

    /** Checks that a nickname is free in the anonymous group of the invite hash; the reply is a LoginSuccessResponse when it is. */
    public static class EditNicknameRequest extends TLObject {
        public String hash;
        public String nickName;
    }

    /** One story a user posted. */
    public static class StoryItem extends TLObject {
        public int id;
        public int date;
    }

    /** A user's current stories and the last of them the account has seen. */
    public static class PeerStories extends TLObject {
        public int user_id;
        public int max_read_id;
        public ArrayList<StoryItem> stories = new ArrayList<>();
    }

    /** Sets a group's tags (game type codes); the reply is the group's full info. */
    public static class SetChatTagsRequest extends TLObject {
        public TLRPC.InputChannel peer;
        public ArrayList<Integer> tags = new ArrayList<>();
    }

    /** Sets where a group stands; the reply is the group's full info. */
    public static class SetChatLocationRequest extends TLObject {
        public TLRPC.InputChannel peer;
        public TLRPC.LocationBase location;
    }

    /**
     * The fraud warning for paying a peer (type 2: a transfer to a user, 3: a red packet to a
     * chat); the reply is a FraudAlert, or a plain ChatAlert when there is nothing to warn of.
     */
    public static class GetFraudAlertRequest extends TLObject {
        public int type;
        public TLObject peer;
    }

    /** Closes the account's fraud warning id (of the chat, when it is a chat's); the reply is the closed FraudAlert. */
    public static class CloseFraudAlertRequest extends TLObject {
        public int id;
        public TLRPC.InputChannel channel;
    }

    /** Asks whether the user may give one more group a place; a LoginSuccessResponse when he may. */
    public static class CheckGeoGroupLimitRequest extends TLObject {
        public TLRPC.InputChannel peer;
    }

    /** Sets the nickname the user goes by in the group (an empty one clears it); a LoginSuccessResponse when it was taken. */
    public static class EditGroupNickNameRequest extends TLObject {
        public TLRPC.InputChannel channel;
        public String nickName;
    }

    // ---- group settings of group management (the reply is the group's full info) ----

    /** Whether the group's admins may mention all members at once. */
    public static class ToggleAdminAtAllRequest extends TLObject {
        public TLRPC.InputChannel channel;
        public boolean enabled;
    }

    /** How many seconds a member waits between two messages (0: no slow mode). */
    public static class SetSlowModeRequest extends TLObject {
        public TLRPC.InputChannel channel;
        public int seconds;
    }

    /** What every member may not do unless an exception says otherwise. */
    public static class SetDefaultBannedRightsRequest extends TLObject {
        public TLRPC.InputChannel channel;
        public TLRPC.ChatBannedRights banned_rights;
    }

    /** Which reactions the group's messages take. */
    public static class SetChatReactionsRequest extends TLObject {
        public TLRPC.InputChannel channel;
        public TLRPC.ChatReactions reactions;
    }

    // ---- group settings whose reply is the changed chat (an Updates) ----

    /** Whether members may invite others. */
    public static class ToggleDemocracyRequest extends TLObject {
        public TLRPC.InputChannel channel;
        public boolean enabled;
    }

    /** The group's public name (its public link); empty makes it private. */
    public static class UpdateChannelUsernameRequest extends TLObject {
        public TLRPC.InputChannel channel;
        public String username;
    }

    /** A red packet message's media: the packet as the sender put it in the chat. */
    public static class RedpacketMessage extends TLRPC.MessageMedia {
        public org.normebex.ui.redpacket.jsondata.RedpacketInfo rpmData;

        /** Shows the packet as all taken from now on. */
        public void markAllReceived() {
            if (rpmData != null) {
                rpmData.setStatus(4);
            }
        }

        /** Shows the packet as expired from now on. */
        public void markExpired() {
            if (rpmData != null) {
                rpmData.setStatus(3);
            }
        }
    }

    // ---- message rewards ----

    /** A channel message's reward range (config.data: RewardRange JSON), set by the channel's owner. */
    public static class SetRewardRequest extends TLObject {
        public int id;
        public TLRPC.InputPeer peer;
        public TLRPC.CaptchaAnswer config;
    }

    /** The coins a channel message can be rewarded in and its range; the reply is AwardConfig JSON in a CaptchaAnswer. */
    public static class GetAwardConfigRequest extends TLObject {
        public int id;
        public TLRPC.InputPeer peer;
        public TLRPC.CaptchaAnswer config;
    }

    /** An award to a channel message (config.data: AwardPayLinkParams JSON); the reply is AwardPayLink JSON in a CaptchaAnswer. */
    public static class SendAwardRequest extends TLObject {
        public int id;
        public TLRPC.InputPeer peer;
        public TLRPC.CaptchaAnswer config;
    }

    /** A command of a bot's floating menu: what it sends and the text it shows. */
    public static class BotCommandInfo extends TLObject {
        public String command;
        public String description;
    }

    /** One answer of a poll message. */
    public static class PollAnswer extends TLObject {
    }

    /** A service message (an action, not a text): a dialog's top message is looked for before it. */
    public static class MessageService extends TLRPC.Message {
    }
}
