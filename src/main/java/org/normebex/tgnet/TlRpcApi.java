package org.normebex.tgnet;

/** The sign-in requests by email and phone, and the captcha reply that can answer them. */
public class TlRpcApi {

    /** Asks for a code by email; for_sign_in tells a login from a sign-up. */
    public static class RequestEmailCode extends TLObject {
        /** What a failed request's statistics line starts with. */
        public static final String LOG_PREFIX = "RequestEmailCode";
        public int api_id;
        public String api_hash;
        public String email;
        public boolean for_sign_in;
        public String captcha_token;
        public TLRPC.CaptchaData captcha_answer;
    }

    /** Signs up with the emailed code and a name; empty names only check the code. */
    public static class SendEmailCodeRequest extends TLObject {
        public String email;
        public String email_code_hash;
        public String email_code;
        public String first_name;
        public String last_name;
    }

    public static class EmailSignIn extends TLObject {
        public String email;
        public String email_code_hash;
        public String email_code;
    }

    public static class SendPhoneCode extends TLObject {
        public int api_id;
        public String api_hash;
        public String phone_number;
        public boolean allow_flashcall;
        public boolean sign_up;
        public String captcha_token;
        public TLRPC.CaptchaData captcha_answer;
    }

    public static class TokenLogin extends TLObject {
        public String token;
        public String firstName;
        public String lastName;
    }

    /** The reply to a code request that needs a captcha answered first (type 1, 2 or 3). */
    public static class PT_auth_sentCodeCaptcha extends TLObject {
        public String captcha_token;
        public int captcha_type;
        public TLRPC.CaptchaData captcha_para;
        /** Set on the reply to a captcha check whose answer was wrong: a new challenge to answer. */
        public boolean flood;
    }

    /** Checks a captcha answer (check_type: what the captcha guards); a wrong one gets a new challenge. */
    public static class CheckCaptchaRequest extends TLObject {
        public String captcha_token;
        public int check_type;
        public TLRPC.CaptchaData captcha_answer;
    }

    /** The chats the user is a member of; the reply is a TLRPC.ChatsResponse. */
    public static class GetChatsRequest extends TLObject {
        public int type;
    }
}
