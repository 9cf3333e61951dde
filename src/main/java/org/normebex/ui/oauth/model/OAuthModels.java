/*
 * Groups three reply types, each extending ApiResponse. The base parse fills success, code,
 * message and data, then each override copies named keys out of data into public fields. A failure
 * in that second step resets the status to code -1 with a message, and each parse returns the same
 * instance.
 */
package org.normebex.ui.oauth.model;

public class OAuthModels {
    /**
     * Describes a third-party client. All six fields stay null unless the reply succeeded.
     */
    public static class ThirdPartyClientResponse extends  ApiResponse{
        public String clientId;
        public String clientName;
        public String clientType;
        public String clientIcon;
        public String redirectUri;
        public String description;
        @Override
        public ApiResponse parse(String apiResult) {
            // Must run first, because the base parse sets getData only when success is true. That
            // is why the reads below are guarded by success.
            super.parse(apiResult);
            try {
                if (success) {
                    // optString yields an empty string for a missing key, so a sparse data object
                    // still counts as success.
                    clientId = getData().optString("client_id");
                    clientName = getData().optString("client_name");
                    clientType = getData().optString("client_type");
                    clientIcon = getData().optString("client_icon");
                    redirectUri = getData().optString("redirect_uri");
                    description = getData().optString("description");
                }
            } catch (Exception e) {
                success = false;
                code = -1;
                message = "err";
                e.printStackTrace();
            }
            return this;
        }

        @Override
        public String toString() {
            return "ThirdPartyClient{" +
                    "clientId='" + clientId + '\'' +
                    ", clientName='" + clientName + '\'' +
                    ", clientType='" + clientType + '\'' +
                    ", clientIcon='" + clientIcon + '\'' +
                    ", redirectUuri='" + redirectUri + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * Holds an authorization session. sessionId and clientId start empty rather than null, so
     * callers see empty strings when the reply fails.
     */
    public static class ApplyAuthResponse extends ApiResponse{
        public String sessionId = "";
        public String clientId = "";
        public long expire;
        @Override
        public ApiResponse parse(String apiResult) {
            super.parse(apiResult);
            try {
                if (success) {
                    sessionId = getData().optString("session_id");
                    clientId = getData().optString("client_id");
                    // optLong gives 0 when expire is absent or not numeric.
                    expire = getData().optLong("expire");
                }
            } catch (Exception e) {
                success = false;
                code = -1;
                message = "err";
                e.printStackTrace();
            }
            return this;
        }

        @Override
        public String toString() {
            return "ApplyAuth{" +
                    "id='" + sessionId + '\'' +
                    ", clientId='" + clientId + '\'' +
                    ", expire=" + expire +
                    ", success=" + success +
                    ", code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * Holds a user profile. Its failure path sets a fixed message and prints no stack trace, and
     * it has no toString.
     */
    public static class UserInfoResponse extends ApiResponse{
        public String openId;
        public String username;
        public String phone;
        public String countryCode;
        public String photoUrl;
        @Override
        public ApiResponse parse(String apiResult) {
            super.parse(apiResult);
            try {
                if (success) {
                    openId= getData().optString("open_id");
                    username = getData().optString("username");
                    phone = getData().optString("phone");
                    countryCode = getData().optString("country_code");
                    photoUrl = getData().optString("photo_url");
                }
            } catch (Exception e) {
                success = false;
                code = -1;
                message = "解析UserInfo错误";
            }
            return this;
        }
    }
}
