// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: JSON to objects with Gson.
package com.jalvivo.mh.webapp_extensions.fragments;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
