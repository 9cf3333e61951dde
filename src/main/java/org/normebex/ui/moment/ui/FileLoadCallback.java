package org.normebex.ui.moment.ui;

import android.graphics.Bitmap;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.messenger.imagewatcher.ImageWatcher;

/**
 * Decodes a downloaded file at a requested 1000 by 1000 and hands the bitmap to the watcher. A
 * null bitmap triggers onLoadFailed.
 */
class FileLoadCallback implements Function1<File, Unit> {
    final MomentDetailFragment fragment;
    final ImageWatcher.ImageLoadCallback loadCallback;

    FileLoadCallback(MomentDetailFragment fragment, ImageWatcher.ImageLoadCallback loadCallback) {
        this.fragment = fragment;
        this.loadCallback = loadCallback;
    }

    @Override
    public Unit invoke(File file) {
        Bitmap bitmap = MomentMediaHelper.getInstance().decodeScaledBitmap(file, 1000, 1000);
        if (bitmap != null) {
            loadCallback.onLoadSucceeded(bitmap);
        } else {
            loadCallback.onLoadFailed(null);
        }
        return null;
    }
}
