package io.dalberia.app;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The app's styleable attribute sets under the name the views read them by. */
public final class AppStyleIds {

    public static final class styleable {
        /** showBackButton (index 0), inActivity (index 1). */
        public static final int[] MiniProgramLayout = R.styleable.MiniProgramLayout;
    }
}
