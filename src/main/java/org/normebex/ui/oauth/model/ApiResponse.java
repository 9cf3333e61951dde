/*
 * Parses a JSON reply with success, code and message fields into public fields, keeps the nested
 * data object only on success, and returns itself so calls can chain. Subclasses read their own
 * values from that stored data object.
 */
package org.normebex.ui.oauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    public boolean success;
    public int code;
    public String message = "";
    protected JSONObject data;
    protected JSONObject getData() {
        return data;
    }
    public ApiResponse parse(String apiResult) {
        try {
            JSONObject jsonObject = new JSONObject(apiResult);
            success = jsonObject.optBoolean("success");
            code = jsonObject.optInt("code");
            message = jsonObject.optString("message");
            if (success) {
                data = jsonObject.getJSONObject("data");
            }
        } catch (JSONException e) {
            success = false;
            code = -1;
            message = "err";
            e.printStackTrace();
        }
        return this;
    }
}
