/*
 * Implements the pay type picker binding with one boolean dirty flag instead of per-variable bits.
 * Either setter or invalidateAll marks the flag and requests a rebind. executeBindings clears the
 * flag and, when a theme is set, copies its drawables and colours onto the root, title, close
 * button and list. Click listeners wired in the constructor forward close and clear taps to
 * whichever handler is stored when the tap happens.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog;

/**
 * Binding of buy_coin_pay_type_select.xml: the sheet's background, title colour and close icon from
 * the theme; close dismisses the sheet and clear goes back to the main pay types.
 */
public class BuyCoinPayTypeSelectBindingImpl extends BuyCoinPayTypeSelectBinding {

    /**
     * Starts true so the first pass runs even before any setter; read and written only inside
     * synchronized (this).
     */
    private boolean dirty = true;

    public BuyCoinPayTypeSelectBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The lambda reads handler at tap time, so a handler set after construction is still used;
        // taps before one is set do nothing.
        closeButton.setOnClickListener(v -> {
            if (handler != null) {
                handler.closeDialog();
            }
        });
        clearButton.setOnClickListener(v -> {
            if (handler != null) {
                handler.resetSelection();
            }
        });
        setRootTag(root);
        // Schedules the first pass so that a theme set before it is applied.
        invalidateAll();
    }

    @Override
    public void setStyle(@Nullable BuyCoinPayTypeSelectBottomDialog.PayTypeTheme style) {
        this.style = style;
        invalidateAll();
    }

    @Override
    public void setHandler(@Nullable BuyCoinPayTypeSelectBottomDialog handler) {
        this.handler = handler;
        invalidateAll();
    }

    /**
     * Returns false for every id, so variables cannot be set through the generic ViewDataBinding
     * path; callers must use setStyle and setHandler.
     */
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

    /**
     * No observable fields are registered, so field notifications never cause a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared before the views are read, so a setter running meanwhile marks it
        // dirty again instead of being lost.
        synchronized (this) {
            dirty = false;
        }
        // With a null theme the views keep what they last showed; setting style back to null does
        // not reset them.
        if (style != null) {
            getRoot().setBackground(style.getBottomDialogBg());
            titleView.setTextColor(style.getTextColor());
            closeButton.setImageDrawable(style.getCloseIcon());
            recyclerView.setBackgroundColor(style.getListContainerBg());
        }
    }
}
