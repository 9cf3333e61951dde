/*
 * Applies a CoinTypeDialog.CloseButtonStyle listener to the pay type dialog: its close icon goes
 * into closeImage and its text colour into titleText. Setting the listener marks the binding dirty
 * and requests a rebind, and executeBindings copies the two values when it runs.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.wallet.view.CoinTypeDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding of dialog_pay_type_select.xml: the close icon and the title's colour from the listener. */
public class DialogPayTypeSelectBindingImpl extends DialogPayTypeSelectBinding {

    private boolean dirty = true;

    public DialogPayTypeSelectBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A local field count of 0 means nothing is observed, which matches onFieldChange always
        // returning false.
        super(bindingComponent, root, 0, root.findViewById(R.id.closeImage), root.findViewById(R.id.payTypeList), root.findViewById(R.id.titleText));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setListener(@Nullable CoinTypeDialog.CloseButtonStyle listener) {
        this.mListener = listener;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        // With no listener the views are left as they were, including values applied from an
        // earlier listener.
        if (mListener != null) {
            closeImage.setImageDrawable(mListener.getCloseIcon());
            titleText.setTextColor(mListener.getTextColor());
        }
    }
}
