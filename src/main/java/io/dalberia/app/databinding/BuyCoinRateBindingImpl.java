/*
 * Implements the buy_coin_rate binding with a long bit mask of dirty flags. setVm sets bit 0x1,
 * notifies listeners of property id 32 and requests a rebind. invalidateAll replaces the whole
 * mask with 0x2. executeBindings only clears the mask, since no view takes a bound value, so the
 * binding's work is keeping vm for readers and reporting pending state through hasPendingBindings.
 */
package io.dalberia.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of buy_coin_rate.xml: its views are found by id; the variables are kept for the code that reads
 * them. Dirty bits: one per variable in declaration order, and 0x2 for a full rebind.
 */
public class BuyCoinRateBindingImpl extends BuyCoinRateBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Left empty, so mapBindings finds no child views by id; slot 0 of the array it returns is
        // read as the root below.
        sViewsWithIds = new SparseIntArray();
    }

    @NonNull
    private final View mboundView0;
    /**
     * -1 sets every bit, so pending work is reported until the constructor's invalidateAll
     * replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public BuyCoinRateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the size of the bindings array: one slot, for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private BuyCoinRateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (View) bindings[0];
        // Clears the root's plain tag; setRootTag then records this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending 0x1 from setVm is replaced by 0x2.
            mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Only id 32 is recognised. For example, setVariable(32, x) calls setVm(x) and returns
        // true, while any other id returns false and leaves vm unchanged.
        if (32 == variableId) {
            setVm((Object) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVm(@Nullable Object vm) {
        this.vm = vm;
        synchronized (this) {
            // OR keeps other pending bits: after invalidateAll leaves 0x2, a setVm call makes it
            // 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id, 32, that setVariable accepts, so listeners of that property learn vm
        // changed.
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Resets every bit at once, so several setVm calls before one pass cost a single pass.
            mDirtyFlags = 0;
        }
        // No view of buy_coin_rate binds an expression.
    }
}
