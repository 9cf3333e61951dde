// Stand-in for the TikTok Business SDK, an ad-tracking service that is not rebuilt here: it keeps
// the configuration and the events the app reports in this process and sends nothing anywhere.
package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.base.EventName;

import java.util.ArrayList;
import java.util.List;

public class TikTokBusinessSdk {
    private static TTConfig config;
    private static boolean tracking;
    private static final List<EventName> trackedEvents = new ArrayList<>();

    public static void initializeSdk(TTConfig ttConfig) {
        config = ttConfig;
    }

    public static void startTrack() {
        tracking = config != null;
    }

    public static void trackTTEvent(EventName event) {
        if (tracking) {
            trackedEvents.add(event);
        }
    }

    public static class TTConfig {
        final Context context;
        String appId;
        String ttAppId;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }
    }
}
