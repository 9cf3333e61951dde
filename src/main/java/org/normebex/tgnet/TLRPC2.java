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

    public static class InputUserWrapper extends ContactApplyFrom {
    }

    /** Asks the user in contactApplyFrom to become a contact; source says how they were found. */
    public static class ContactApplyRequest extends TLObject {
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
}
