package org.normebex.ui;

import org.normebex.messenger.FileLog;
import org.normebex.messenger.MomentsProtoController;

/** Takes a failed settings request whose screen shows nothing for it: the error is logged. */
public class DefaultErrorHandler implements MomentsProtoController.ErrorCallback {

    @Override
    public void onError(Throwable e) {
        FileLog.e(e);
    }
}
