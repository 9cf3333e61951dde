/*
 * Concrete binding for pwd_rp_send that only collects views. It maps each view id to a slot, lets
 * mapBindings walk the inflated tree once to fill a slot array, and passes those slots to the base
 * class. It declares no variables and watches no observables, so its rebind cycle only clears the
 * dirty flag.
 */
package io.dalberia.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.pwdRp.RpPwdView;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding of pwd_rp_send.xml: its views are found by id; no view binds an expression. */
public class PwdRpSendBindingImpl extends PwdRpSendBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each id gets a slot from 1 to 25, with slot 0 taken by the root; the private constructor
        // casts each slot to its view parameter's type, so R.id.sendButton, slot 10, is cast to
        // TextView and stored as sendButton, and changing a number here means changing the
        // matching cast too.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rpAmountEditTextView, 1);
        sViewsWithIds.put(R.id.rpCountEditTextView, 2);
        sViewsWithIds.put(R.id.titleEditText, 3);
        sViewsWithIds.put(R.id.totalAmountTextView, 4);
        sViewsWithIds.put(R.id.rpTypeTextView, 5);
        sViewsWithIds.put(R.id.errorTextView, 6);
        sViewsWithIds.put(R.id.scopeTextView, 7);
        sViewsWithIds.put(R.id.customPwdTextView, 8);
        sViewsWithIds.put(R.id.coinSelectTextView, 9);
        sViewsWithIds.put(R.id.sendButton, 10);
        sViewsWithIds.put(R.id.loadingView, 11);
        sViewsWithIds.put(R.id.headerBackground, 12);
        sViewsWithIds.put(R.id.countLayout, 13);
        sViewsWithIds.put(R.id.amountLabel, 14);
        sViewsWithIds.put(R.id.totalSymbolTextView, 15);
        sViewsWithIds.put(R.id.tipTextView, 16);
        sViewsWithIds.put(R.id.scopeLayout, 17);
        sViewsWithIds.put(R.id.scopeLabel, 18);
        sViewsWithIds.put(R.id.pwdView, 19);
        sViewsWithIds.put(R.id.pwdLabel, 20);
        sViewsWithIds.put(R.id.pwdLayout, 21);
        sViewsWithIds.put(R.id.countUnitTextView, 22);
        sViewsWithIds.put(R.id.countLabel, 23);
        sViewsWithIds.put(R.id.balanceTextView, 24);
        sViewsWithIds.put(R.id.amountLayout, 25);
    }

    /**
     * Starts with all bits set, so the binding already counts as pending before invalidateAll
     * runs; invalidateAll sets it to 1 and executeBindings to 0.
     */
    private long mDirtyFlags = -1L;

    public PwdRpSendBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 is the size of the slot array: one slot for the root plus the 25 mapped views;
        // sIncludes being null means no included layouts are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }

    private PwdRpSendBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (EditText) bindings[1]
                , (EditText) bindings[2]
                , (EditText) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[9]
                , (TextView) bindings[10]
                , (EmptyStateView) bindings[11]
                , (View) bindings[12]
                , (LinearLayout) bindings[13]
                , (TextView) bindings[14]
                , (TextView) bindings[15]
                , (TextView) bindings[16]
                , (LinearLayout) bindings[17]
                , (TextView) bindings[18]
                , (RpPwdView) bindings[19]
                , (TextView) bindings[20]
                , (LinearLayout) bindings[21]
                , (TextView) bindings[22]
                , (TextView) bindings[23]
                , (TextView) bindings[24]
                , (LinearLayout) bindings[25]);
        ((View) bindings[0]).setTag(null);
        // The root's tag was cleared on the line above; setRootTag now stores this binding on the
        // root so the library can find the binding from the view.
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, which here does nothing but reset the
        // flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variable, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is ever registered, so no change is handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
