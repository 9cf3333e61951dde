/*
 * Keeps the transfer screen in step with a TransferViewModel and a resources handler. Setters and
 * observable changes set bits in mDirtyFlags and request a rebind. executeBindings clears the
 * flags, applies the handler labels when their bit is set, re-registers six observables and copies
 * their values into the views. The amount input both writes to and reads from the view model, so
 * its text is compared before being written back.
 */
package io.dalberia.app.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.TransferActivity;
import org.normebex.ui.wallet.model.WalletModel;
import org.normebex.ui.wallet.viewModel.TransferViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of activity_transfer.xml: the view model's coin, balance, address, amount, error and
 * submit state show in the views; the amount input writes back to it; the coin, address and
 * submit views call its actions.
 */
public class TransferBindingImpl extends TransferBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        int[] ids = {R.id.amountInput, R.id.dotFrom, R.id.dotTo, R.id.from, R.id.addressMore, R.id.to,
                R.id.addressTitle, R.id.addressValue, R.id.addressValue2, R.id.tips1, R.id.tips2};
        for (int i = 0; i < ids.length; i++) {
            sViewsWithIds.put(ids[i], i + 1);
        }
    }
    private static final int FIELD_COUNT = 6;
    /** The submit button: the view tagged binding_12, which no code looks up by id. */
    @NonNull
    private final TextView submit;
    /**
     * Bit 0x1 marks the view model and its observables, and 0x2 marks the handler. Starting at -1
     * sets every bit, so hasPendingBindings is true before the first pass.
     */
    private long mDirtyFlags = -1L;

    public TransferBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 13 slots from the root using the id table above; slot 12 is the submit
        // view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private TransferBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, FIELD_COUNT, (android.widget.EditText) bindings[1], (android.widget.ImageView) bindings[2],
                (android.widget.ImageView) bindings[3], (TextView) bindings[4], (android.widget.ImageView) bindings[5],
                (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[8], (TextView) bindings[9],
                (TextView) bindings[10], (TextView) bindings[11]);
        submit = (TextView) bindings[12];
        setRootTag(root);
        // All the listeners below read viewModel when they fire, so they do nothing until a view
        // model is set and they follow later replacements.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (viewModel != null) {
                    // Each edit writes the text into the amount observable; the change comes back
                    // through onFieldChange and a rebind, which then finds the input already
                    // matching.
                    viewModel.getAmount().set(s.toString());
                }
            }
        });
        from.setOnClickListener(v -> { if (viewModel != null) viewModel.showCoinPicker(); });
        addressMore.setOnClickListener(v -> { if (viewModel != null) viewModel.showWalletAddressPicker(); });
        tips1.setOnClickListener(v -> { if (viewModel != null) viewModel.fillMaxAmount(); });
        submit.setOnClickListener(v -> { if (viewModel != null) viewModel.showPasswordDialog(); });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x3 sets both the view-model and handler bits, so the next pass applies labels and
            // values.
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
        // Always false: variables are set only through setHandler and setViewModel.
        return false;
    }

    @Override
    public void setHandler(@Nullable TransferActivity.WalletResources handler) {
        this.handler = handler;
        synchronized (this) {
            // Only the handler bit is added; for example, flags 0 become 0x2, so the next pass
            // reapplies the three labels.
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable TransferViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change in any of the six observables marks only the view-model bit and returns true,
        // so a rebind follows.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TransferViewModel vm = viewModel;
        TransferActivity.WalletResources res = handler;
        // A null handler leaves the earlier labels in place even when its bit is set.
        if ((dirty & 0x2L) != 0 && res != null) {
            addressTitle.setText(res.getToLabel());
            submit.setText(res.getTransferLabel());
            amountInput.setHint(res.getTransferEnterTip());
        }
        // The view-model part runs on every pass that has a view model, whichever bits were set.
        if (vm == null) {
            return;
        }
        // Registration ids 0 to 5 match FIELD_COUNT. Re-registering each pass moves the listeners
        // to a new view model's observables.
        updateRegistration(0, vm.getSelectedCoin());
        updateRegistration(1, vm.getBalance());
        updateRegistration(2, vm.getAmount());
        updateRegistration(3, vm.getCanSubmit());
        updateRegistration(4, vm.getCurrentWalletAddressString());
        updateRegistration(5, vm.getStatusMessage());
        WalletModel.CoinInfo coin = vm.getSelectedCoin().get();
        from.setText(coin == null ? "" : coin.getSymbol());
        to.setText(vm.getCurrentWalletAddressString().get());
        addressValue.setText(vm.getCurrentWalletAddressString().get());
        tips1.setText(vm.getBalance().get());
        tips2.setText(vm.getStatusMessage().get());
        String amount = vm.getAmount().get() == null ? "" : vm.getAmount().get();
        // Writing matching text would re-fire the watcher and reset the cursor on each keystroke,
        // so setText runs only on a real difference, and the cursor then moves to the end.
        if (!amount.contentEquals(amountInput.getText())) {
            amountInput.setText(amount);
            amountInput.setSelection(amountInput.length());
        }
        submit.setEnabled(vm.getCanSubmit().get());
    }
}
