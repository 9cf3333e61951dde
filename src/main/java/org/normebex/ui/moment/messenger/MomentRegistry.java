package org.normebex.ui.moment.messenger;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** The activities that show a moments feed; a feed leaves it when it closes. */
public class MomentRegistry {

    private static final MomentRegistry instance = new MomentRegistry();

    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<>());

    public static MomentRegistry getInstance() {
        return instance;
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }
}
