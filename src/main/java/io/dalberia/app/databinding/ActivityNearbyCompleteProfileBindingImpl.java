/*
 * Implements the nearby complete-profile binding, with bit flags for pending work. Setting
 * colorHolder ORs in 0x1, and invalidateAll replaces the flags with 0x2. No view binds an
 * expression, so executeBindings only clears the flags. The class finds the root, holds
 * colorHolder, and answers the library's calls to set variables and rebind.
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
 * Binding of activity_nearby_complete_profile.xml: its views are found by id; the variables are kept for the code that reads
 * them. Dirty bits: one per variable in declaration order, and 0x2 for a full rebind.
 */
public class ActivityNearbyCompleteProfileBindingImpl extends ActivityNearbyCompleteProfileBinding {

    /**
     * No included layouts and an empty id table, so mapBindings collects only the root, in slot 0.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
    }

    @NonNull
    private final View mboundView0;
    /**
     * The constructor's invalidateAll replaces this with 0x2 before any pass can run.
     */
    private long mDirtyFlags = -1L;

    public ActivityNearbyCompleteProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 1 is the number of view slots mapBindings fills, which is just the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ActivityNearbyCompleteProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable slots are registered, which is why onFieldChange returns false.
        super(bindingComponent, root, 0);
        this.mboundView0 = (View) bindings[0];
        // Clears the layout tag read while mapping views; setRootTag then stores this binding on
        // the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so a pending 0x1 is dropped; the value is still
            // non-zero, so a rebind stays pending.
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
        // 21 is the id that setColorHolder also notifies, so here it selects colorHolder; every
        // other id is refused with false.
        if (21 == variableId) {
            setColorHolder((Object) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setColorHolder(@Nullable Object colorHolder) {
        this.colorHolder = colorHolder;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 21 are notified before the rebind is requested.
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // No view of activity_nearby_complete_profile binds an expression.
    }
}
