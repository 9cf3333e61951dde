/*
 * Data binding for the match screen that maps its content and door views by id and stores a view
 * model, with no expressions to evaluate. mapBindings fills a three-slot array that the private
 * constructor hands to the base class. The dirty flags are set and cleared, but executeBindings
 * writes no view.
 */
package io.dalberia.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.knockknock.view.MatchDoorView;

import match.MatchViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding of activity_match.xml: its content and door views are found by id; the view model is kept. */
public class MatchBindingImpl extends MatchBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the array mapBindings returns; slot 0 holds the root, so the
        // ids take slots 1 and 2.
        sViewsWithIds.put(R.id.content, 1);
        sViewsWithIds.put(R.id.doorView, 2);
    }

    private long mDirtyFlags = -1L;

    public MatchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the size of the bindings array: the root plus the two mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private MatchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable local fields; the casts require content to be a LinearLayout and doorView a
        // MatchDoorView.
        super(bindingComponent, root, 0, (LinearLayout) bindings[1], (MatchDoorView) bindings[2]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings report true until executeBindings resets
            // the flags to 0.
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
        return false;
    }

    @Override
    public void setViewModel(@Nullable MatchViewModel viewModel) {
        this.viewModel = viewModel;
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
    }
}
