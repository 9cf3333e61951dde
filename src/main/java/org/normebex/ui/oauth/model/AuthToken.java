/*
 * Fills a serializable token holder from a JSON auth reply. Status fields come from the top level
 * and token fields from the nested data object. Any parse failure leaves success false, code -1
 * and a fixed message.
 */
package org.normebex.ui.oauth.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AuthToken implements Serializable {
    public String access_token;
    public String expires_in;
    public String token_type;
    public String scope;
    public boolean success;
    public int code;
    public String message = "";
    public boolean nonce;
    public String state;

    public AuthToken parse(String authResult) {
        try {
            JSONObject jsonObject = new JSONObject(authResult);
            success = jsonObject.optBoolean("success");
            code = jsonObject.optInt("code");
            message = jsonObject.optString("message");
            // Token fields are read only on success. A reply without success keeps whatever values
            // these fields held before.
            if (success) {
                JSONObject data = jsonObject.getJSONObject("data");
                access_token = data.optString("access_token");
                expires_in = data.optString("expires_in");
                token_type = data.optString("token_type");
                scope = data.optString("scope");

                // nonce and state are read from the top-level object, not from data.
                nonce = jsonObject.optBoolean("nonce");
                state = jsonObject.optString("state");
            }
        } catch (Exception e) {
            success = false;
            code = -1;
            message = "解析AuthToken错误";
        }
        return this;
    }

    @Override
    public String toString() {
        return "AuthToken{" +
                "accessToken='" + access_token + '\'' +
                ", expiresIn='" + expires_in + '\'' +
                ", tokenType='" + token_type + '\'' +
                ", scope='" + scope + '\'' +
                ", success=" + success +
                ", code=" + code +
                ", nonce=" + nonce +
                ", state=" + state +
                ", message='" + message + '\'' +
                '}';
    }
}
