package org.normebex.ui.chat;

import android.app.Dialog;

import org.normebex.ui.ActionBar.BaseFragment;

import io.reactivex.functions.Consumer;

/** Shows a screen's loading dialog when the request it waits for is slow (the timer fired first). */
public class ProgressConsumer implements Consumer<Long> {

    private final BaseFragment fragment;
    private final Dialog dialog;

    public ProgressConsumer(BaseFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void accept(Long tick) {
        fragment.showDialog(dialog);
    }
}
