package org.normebex.messenger;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One-time hints the app has shown, kept across starts: option one is the photo picker's "send
 * as a group" hint, option two its "send one by one" hint.
 */
public class FeatureFlags {

    public static final FeatureFlags instance = new FeatureFlags();

    private SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("featureflags", Context.MODE_PRIVATE);
    }

    public boolean isOptionOne() {
        return preferences().getBoolean("optionOne", false);
    }

    public void enableOptionOne() {
        preferences().edit().putBoolean("optionOne", true).apply();
    }

    public boolean isOptionTwo() {
        return preferences().getBoolean("optionTwo", false);
    }

    public void enableOptionTwo() {
        preferences().edit().putBoolean("optionTwo", true).apply();
    }
}
