/*
 * Binds an address list view model to a RecyclerView by handing the adapter held in the model's
 * observable field to the list. Three things mark dirty bits: setting the list view model, a
 * change to that field, and invalidateAll. executeBindings then copies and clears the bits under
 * the object's lock, registers the field observer again, and passes the current adapter to
 * ComponentBindings.bindAdapter. Because the copy and clear happen together under the lock, a bit
 * set after the copy survives for the next pass.
 */
package io.dalberia.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.components.ComponentBindings;
import org.normebex.ui.wallet.adapter.AddressListAdapter;
import org.normebex.ui.wallet.viewModel.AddressListViewModel;
import org.normebex.ui.wallet.viewModel.SelectAddressViewModel;

/**
 * Dirty bits: 0x1 means the adapter field changed, 0x4 means listViewModel was set, and 0x8 is set
 * by invalidateAll. executeBindings rebinds when any bit of 0xd (1 + 4 + 8) is set.
 */
public class WalletListBinding extends ListBindingBase {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	private long mDirtyFlags;

	public WalletListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
	}

	private WalletListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 1, (RecyclerView) bindings[0]);
		// -1 sets every bit, and invalidateAll below then replaces the value with 8.
		this.mDirtyFlags = -1;
		// Removes the tag the layout used to locate this view during mapBindings; only the root
		// keeps a binding tag.
		recyclerView.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0L) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 8;
		}
		requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeListAdapter((ObservableField<AddressListAdapter>) object, fieldId);
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		AddressListViewModel listViewModel = mListViewModel;
		ObservableField<AddressListAdapter> listAdapter = null;
		AddressListAdapter listAdapterData = null;

		if ((dirtyFlags & 0xdL) != 0) {
			if (listViewModel != null) {
				// read listViewModel.listAdapter
				listAdapter = listViewModel.getAdapter();
			}
			// Registering under local field 0 sends changes to the adapter field to onFieldChange
			// with localFieldId 0. Passing null, as happens when listViewModel is null, drops any
			// earlier registration.
			updateRegistration(0, listAdapter);

			// read listViewModel.listAdapter.get()
			if (listAdapter != null) {
				listAdapterData = listAdapter.get();
			}
		}
		if ((dirtyFlags & 0xdL) != 0) {
			// listAdapterData is null here when the view model is null, when its field is null, or
			// when the field holds nothing. bindAdapter receives that null as it is.
			ComponentBindings.bindAdapter(this.recyclerView, listAdapterData);
		}
	}

	private boolean onChangeListAdapter(ObservableField<AddressListAdapter> ListAdapter, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				// Example: the adapter field changes and this bit becomes 1. Since 1 & 0xd is
				// nonzero, the next executeBindings reads the adapter again.
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		boolean variableSet = true;
		// 18 is the viewModel variable, 9 the listViewModel variable
		if (18 == variableId) {
			setViewModel((SelectAddressViewModel) variable);
		}
		else if (9 == variableId) {
			setListViewModel((AddressListViewModel) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setViewModel(@Nullable SelectAddressViewModel viewModel) {
		// This setter only stores the view model. It sets no dirty bit and requests no rebind, and
		// executeBindings never reads mViewModel.
		mViewModel = viewModel;
	}

	@Override
	public void setListViewModel(@Nullable AddressListViewModel listViewModel) {
		mListViewModel = listViewModel;
		synchronized (this) {
			mDirtyFlags |= 0x4L;
		}
		// Listeners of property 9 are notified before the rebind that will read the new model's
		// adapter is scheduled.
		notifyPropertyChanged(9);
		super.requestRebind();
	}
}
