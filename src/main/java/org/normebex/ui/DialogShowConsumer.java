/*
 * RxJava consumer that ignores the emitted item and shows the held LoadingDialog each time it is
 * called.
 */
package org.normebex.ui;

import io.reactivex.functions.Consumer;

import org.normebex.ui.components.dialog.LoadingDialog;

public final class DialogShowConsumer implements Consumer {
    public final LoadingDialog dialog;

    public DialogShowConsumer(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void accept(Object obj) {
        this.dialog.show();
    }
}
