/*
 * Implements the group_label binding. The constructor maps the root and its four id'd children
 * into an array, hands the children to the base class and schedules a first pass. cornerRadius can
 * be set directly or through setVariable with id 22; either way, setting it raises bit 0x1,
 * notifies property observers and requests a rebind. No field is observed, and executeBindings
 * only clears the flags.
 */
package io.dalberia.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of group_label.xml: its views are found by id; the variables are kept for the code that reads
 * them. Dirty bits: one per variable in declaration order, and 0x2 for a full rebind.
 */
public class GroupLabelBindingImpl extends GroupLabelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 4 hold the child views and slot 0 the root, so mapBindings is asked for 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.labelText, 1);
        sViewsWithIds.put(R.id.titleText, 2);
        sViewsWithIds.put(R.id.divider, 3);
        sViewsWithIds.put(R.id.arrow, 4);
    }

    @NonNull
    private final View mboundView0;
    /**
     * -1 sets every bit until invalidateAll narrows the flags to 0x2.
     */
    private long mDirtyFlags = -1L;

    public GroupLabelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private GroupLabelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must match the slot numbers above: arrow is 4, divider 3, labelText 1 and
        // titleText 2. The local field count is 0 because nothing is observed.
        super(bindingComponent, root, 0
                , (ImageView) bindings[4]
                , (View) bindings[3]
                , (TextView) bindings[1]
                , (TextView) bindings[2]);
        this.mboundView0 = (View) bindings[0];
        // The root's tag is removed once the root has been mapped, before setRootTag ties the root
        // to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // 22 is the id this binding treats as cornerRadius. Any other id returns false and changes
        // nothing.
        if (22 == variableId) {
            setCornerRadius((Object) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCornerRadius(@Nullable Object cornerRadius) {
        this.cornerRadius = cornerRadius;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of property 22 that cornerRadius changed, separately from the view
        // rebind.
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing was registered, so no field change is acted on.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // No view of group_label binds an expression.
    }
}
