package org.normebex.ui;

import o6.g_2;

import org.normebex.ui.components.dialog.LoadingDialog;

public final class DialogShowConsumer implements g_2 {
    public final LoadingDialog dialog;

    public DialogShowConsumer(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The argument is ignored. Each call shows the same dialog.
     */
    @Override
    public final void accept(Object obj) {
        this.dialog.show();
    }
}
