/*
 * Binds one address row. mapBindings fills a four-slot array, with slot 0 for the root and slots 1
 * to 3 taken from the id table, and those views go on to the base class. The dirty state is a bit
 * mask: 0x1 stands for the item and 0x2 for the picker's view model. Each setter sets its bit and
 * requests a rebind, and executeBindings redraws only when the item bit is set. The click listener
 * reads both variables at the moment of the tap, so it needs no rebind.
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

import org.normebex.ui.wallet.viewModel.CurrencyItemViewModel;
import org.normebex.ui.wallet.viewModel.SelectAddressViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of item_select_address.xml: shows the item's title, subtitle, colours and check mark; a
 * tap picks the row's address through the picker's view model.
 */
public class AddressItemBindingImpl extends AddressItemBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills; these numbers must match
     * the casts in the private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.addressTitle, 1);
        sViewsWithIds.put(R.id.addressSubtitle, 2);
        sViewsWithIds.put(R.id.addressCheck, 3);
    }
    /**
     * Every bit is set until the constructor's invalidateAll narrows the mask to 0x3.
     */
    private long mDirtyFlags = -1L;

    public AddressItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private AddressItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0, so no observable is watched and onFieldChange returns false;
        // the row's texts change on screen only through setItem or invalidateAll.
        super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2], (ImageView) bindings[3]);
        setRootTag(root);
        root.setOnClickListener(v -> {
            if (mViewModel != null && mItem != null) {
                mViewModel.selectAddress(mItem.getData());
            }
        });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x3L;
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
    public void setItem(@Nullable CurrencyItemViewModel item) {
        this.mItem = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable SelectAddressViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CurrencyItemViewModel item = mItem;
        // Only the item bit leads to drawing. For example, setViewModel alone leaves dirty at 0x2,
        // and 0x2 & 0x1 is 0, so the views stay as they are. A null item also leaves them
        // unchanged.
        if ((dirty & 0x1L) == 0 || item == null) {
            return;
        }
        addressTitle.setText(item.getTitle().get());
        addressTitle.setTextColor(item.getPrimaryTextColor());
        addressSubtitle.setText(item.getSubtitle().get());
        addressSubtitle.setTextColor(item.getSecondaryTextColor());
        addressCheck.setImageDrawable(item.getIconDrawable());
        addressCheck.setVisibility(item.getCheckVisibility());
        getRoot().setBackgroundColor(item.getBackgroundColor());
    }
}
