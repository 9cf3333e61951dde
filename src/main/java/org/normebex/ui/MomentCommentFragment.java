package org.normebex.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** A callback that does nothing when it runs: the end or success of a task nobody waits on. */
public final class MomentCommentFragment implements Function0<Unit> {

    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
