package org.normebex.ui.moment.view;

import android.text.method.LinkMovementMethod;

/** The moments' text: a tap on a link or a name runs its span. */
public class MomentMovementMethods extends LinkMovementMethod {

    private static MomentMovementMethods instance;

    public static MomentMovementMethods getInstance() {
        if (instance == null) {
            instance = new MomentMovementMethods();
        }
        return instance;
    }
}
