// Stand-in for the TikTok Business SDK, an ad-tracking service that is not rebuilt here: the
// names of the events the app reports.
package com.tiktok.appevents.base;

public enum EventName {
    REGISTRATION
}
