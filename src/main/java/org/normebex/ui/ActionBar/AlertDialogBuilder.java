package org.normebex.ui.ActionBar;

import android.content.Context;

/**
 * The two-button alert of {@link AlertDialog} under the names the pay settings call: its colours,
 * texts and a listener told of a confirm or a cancel.
 */
public class AlertDialogBuilder extends AlertDialog {

    public interface ButtonListener {
        void onConfirm();

        void onCancel();
    }

    private ButtonListener buttonListener;

    public AlertDialogBuilder(Context context) {
        super(context, 0);
    }

    public void setBackgroundColor(int color) {
        setDialogBackgroundColor(color);
    }

    public void setMessageColor(int color) {
        setMessageTextColor(color);
    }

    public void setPositiveButton(CharSequence text) {
        setPositiveText(text);
    }

    public void setNegativeButton(CharSequence text) {
        setNegativeText(text);
    }

    public ButtonListener getButtonListener() {
        return buttonListener;
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
        listener = buttonListener == null ? null : new AlertDialog.ButtonListener() {
            @Override
            public void onPositiveClick() {
                buttonListener.onConfirm();
            }

            @Override
            public void onNegativeClick() {
                buttonListener.onCancel();
            }
        };
    }
}
