package org.normebex.ui.moment.viewholder;

import org.normebex.messenger.FileLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Logs why deleting a moment failed; the feed has already taken the moment out. */
public final class MomentDeleteErrorHandler implements Function1<Exception, Unit> {
    @Override
    public Unit invoke(Exception e) {
        FileLog.e(e);
        return Unit.INSTANCE;
    }
}
