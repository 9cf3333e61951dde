/*
 * Turns any download error for an image into a failed load on the image watcher. The throwable is
 * dropped and null is passed, so the watcher never receives the cause.
 */
package org.normebex.ui.moment.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.normebex.ui.moment.messenger.imagewatcher.ImageWatcher;

class LoadErrorCallback implements Function1<Throwable, Unit> {
    final MomentDetailFragment fragment;
    final ImageWatcher.ImageLoadCallback loadCallback;

    LoadErrorCallback(MomentDetailFragment fragment, ImageWatcher.ImageLoadCallback loadCallback) {
        this.fragment = fragment;
        this.loadCallback = loadCallback;
    }

    @Override
    public Unit invoke(Throwable t) {
        loadCallback.onLoadFailed(null);
        return null;
    }
}
