package org.normebex.ui.ActionBar;

import android.content.Context;
import android.content.DialogInterface;

/** An AlertDialog2 that also reports its buttons to a ButtonListener. */
public class AlertDialog extends AlertDialog2 {

    public interface ButtonListener {
        void onPositiveClick();

        default void onNegativeClick() {
        }
    }

    public ButtonListener listener;

    public AlertDialog(Context context, int progressStyle) {
        super(context, progressStyle);
    }

    @Override
    protected void onButtonClick(int which) {
        if (listener == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onPositiveClick();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            listener.onNegativeClick();
        }
    }

    public static class Builder extends AlertDialogBuilder {

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int progressViewStyle) {
            super(new AlertDialog(context, progressViewStyle));
        }

        @Override
        public AlertDialog create() {
            return (AlertDialog) alertDialog;
        }
    }

    public static class AlertDialogBuilder extends AlertDialog2.AlertDialogBuilder {

        public AlertDialogBuilder(Context context) {
            super(new AlertDialog(context, 0));
        }

        protected AlertDialogBuilder(AlertDialog dialog) {
            super(dialog);
        }

        @Override
        public AlertDialog create() {
            return (AlertDialog) alertDialog;
        }
    }

    /** Lays the shown dialog out again after its content changed. */
    public void updateLayout() {
        if (getWindow() != null) {
            getWindow().getDecorView().requestLayout();
        }
    }

    // ---- the two-button alert of the pay settings, under the names its screens call ----

    public AlertDialog(Context context) {
        this(context, 0);
    }

    public void setTitleText(CharSequence text) {
        setTitle(text);
    }

    /** The positive button's text; a tap reaches the ButtonListener. */
    public void setPositiveText(CharSequence text) {
        setPositiveButton(text, null);
    }

    public void setNegativeText(CharSequence text) {
        setNegativeButton(text, null);
    }

    /** The colour of both buttons' texts. */
    public void setButtonTextColor(int color) {
        setButtonColors(color, color);
    }
}
