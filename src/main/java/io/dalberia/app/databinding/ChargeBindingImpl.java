/*
 * Implements the deposit screen binding with a bit mask of dirty flags. setViewModel sets 0x1 and
 * setTheme sets 0x2, each followed by a rebind request, while invalidateAll resets the mask to
 * 0x4. executeBindings only clears the mask, since no view takes a bound value. The variables are
 * therefore only stored for readers, and the bits serve only hasPendingBindings.
 */
package io.dalberia.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.ChargeActivity;
import org.normebex.ui.wallet.viewModel.ChargeViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of charge.xml: its views are found by id; the view model and theme are kept for the
 * code that reads them (the screen fills the views itself).
 */
public class ChargeBindingImpl extends ChargeBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Maps each view id to its slot in the array mapBindings returns: addressText to 1,
        // coinContainer to 2; slot 0 holds the root.
        sViewsWithIds.put(R.id.addressText, 1);
        sViewsWithIds.put(R.id.coinContainer, 2);
    }
    /**
     * All bits set, so pending work is reported until the constructor's invalidateAll sets 0x4.
     */
    private long mDirtyFlags = -1L;

    public ChargeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the array size: the root plus two mapped views; mapping another id needs a larger
        // count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ChargeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order matters: bindings[1] and bindings[2] fill addressText and coinContainer and
        // bindings[0] fills scrollView, matching the slots set in sViewsWithIds.
        super(bindingComponent, root, 0, (TextView) bindings[1], (LinearLayout) bindings[2], (ViewGroup) bindings[0]);
        // Clears the root's plain tag before setRootTag records this binding on it.
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: after setViewModel leaves 0x1, invalidateAll leaves only
            // 0x4.
            mDirtyFlags = 0x4L;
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
        // Refuses every id, so the variables can only be set through setViewModel and setTheme.
        return false;
    }

    @Override
    public void setViewModel(@Nullable ChargeViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Example: after invalidateAll leaves 0x4, setViewModel then setTheme leave 0x7 until
            // the next pass clears it.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setTheme(@Nullable ChargeActivity.ChargeTheme theme) {
        this.mTheme = theme;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this never schedules a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
