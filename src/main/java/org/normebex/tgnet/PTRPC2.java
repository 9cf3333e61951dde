package org.normebex.tgnet;

/** The app's TL types for QR codes, group nicknames and locations, and profile replies. */
public class PTRPC2 {

    /** Asks for the QR code link of a group (a chat or channel peer) or of the user. */
    public static class QrCodeRequest extends TLObject {
        public TLRPC.InputChannel peer;
    }

    /** Changes the QR code's style, or resets its link (isReset); the reply is a GroupQrCode. */
    public static class ChangeReq extends TLObject {
        public TLRPC.InputChannel peer;
        public boolean isReset;
        public int style_id;
    }

    public static class GroupQrCode extends TLObject {
        public String link;
        public int date;
        public boolean isUserName;
        /** The style the code is drawn in, kept by the server with the link. */
        public int styleId;
    }

    /** Sets the user's nickname in an anonymous group; a LoginSuccessResponse means it was taken. */
    public static class SetAnonymousNickName extends TLObject {
        public TLRPC.InputChannel channel;
        public String nickName;
    }

    public static class InputGeoPointInfo extends TLRPC.InputGeoPoint {
    }

    public static class TL_userFullPt extends TLObject {
        public TLRPC.TLUserFull user_full;
    }
}
