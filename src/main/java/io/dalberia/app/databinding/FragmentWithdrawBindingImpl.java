/*
 * Connects the withdraw screen's views to a WithdrawViewModel in both directions. The constructor
 * maps the thirteen id'd views. It hooks the three text inputs so that edits are written into the
 * matching view-model field, and it routes six clicks to view-model actions. Setting the view
 * model or the drawables raises a dirty bit and schedules a rebind. executeBindings then reads and
 * clears the bits, subscribes to twelve observable fields and copies their values into the views.
 * A later change to any of those fields raises the view-model bit again, so the next pass
 * refreshes every view.
 */
package io.dalberia.app.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.wallet.WithdrawActivity;
import org.normebex.ui.wallet.model.WalletModel;
import org.normebex.ui.wallet.viewModel.WithdrawViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of fragment_withdraw.xml: the view model's coin, balance, fee, receive amount, error and
 * submit state show in the views; the address, memo and amount inputs write back to it; the
 * buttons call its actions.
 */
public class FragmentWithdrawBindingImpl extends FragmentWithdrawBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        int[] ids = {R.id.coinText, R.id.balanceText, R.id.chainLayout, R.id.addressInput, R.id.pasteAddress,
                R.id.scanAddress, R.id.memoInput, R.id.amountInput, R.id.allButton, R.id.feeText,
                R.id.receiveText, R.id.errorText, R.id.submitButton};
        // Each id gets an array slot from 1 upward in list order, with slot 0 left for the root.
        // For example, coinText gets 1 and submitButton gets 13, which is why the constructor asks
        // mapBindings for 14 slots.
        for (int i = 0; i < ids.length; i++) {
            sViewsWithIds.put(ids[i], i + 1);
        }
    }
    /**
     * One local id for each registered observable field, 0 to 11, matching the twelve
     * updateRegistration calls in executeBindings.
     */
    private static final int FIELD_COUNT = 12;
    /**
     * Bit 0x1 means the view model or one of its fields changed, and 0x2 means the drawables
     * changed. The flags start with every bit set, so the first pass counts as fully dirty.
     */
    private long mDirtyFlags = -1L;

    public FragmentWithdrawBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, FIELD_COUNT, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
        setRootTag(root);
        // Each supplier is read when the text changes, not now, so a view model set later still
        // receives the input. With no view model set, the edit goes nowhere.
        watch(addressInput, () -> mViewModel == null ? null : mViewModel.getAddress());
        watch(memoInput, () -> mViewModel == null ? null : mViewModel.getMemo());
        watch(amountInput, () -> mViewModel == null ? null : mViewModel.getAmount());
        coinText.setOnClickListener(v -> { if (mViewModel != null) mViewModel.showCoinPicker(v); });
        balanceText.setOnClickListener(v -> { if (mViewModel != null) mViewModel.showWithdrawLimits(); });
        pasteAddress.setOnClickListener(v -> { if (mViewModel != null) mViewModel.pasteAddress(); });
        scanAddress.setOnClickListener(v -> { if (mViewModel != null) mViewModel.openScanner(); });
        allButton.setOnClickListener(v -> { if (mViewModel != null) mViewModel.fillMaxAmount(); });
        submitButton.setOnClickListener(v -> { if (mViewModel != null) mViewModel.promptPasswordAndWithdraw(); });
        // Sets both bits so that the first binding pass fills the views and the button background.
        invalidateAll();
    }

    /**
     * Lets watch decide which field an input writes to at the moment of the edit rather than when
     * the listener is added.
     */
    private interface FieldSource {
        ObservableField<String> get();
    }

    /** What is typed goes to the view model's field. */
    private static void watch(EditText input, FieldSource source) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ObservableField<String> field = source.get();
                if (field != null) {
                    // Setting the field notifies this binding, which rebinds and calls show for
                    // this input. show finds the same text already there and does not call
                    // setText, so the edit does not loop back into this watcher.
                    field.set(s.toString());
                }
            }
        });
    }

    /** Shows the field's text unless the input already holds it (so typing keeps its cursor). */
    private static void show(EditText input, String text) {
        // A null field shows as empty. For example, typing "12" into amountInput sets the field to
        // "12", and the rebind finds "12" already present and skips setText.
        String value = text == null ? "" : text;
        if (!value.contentEquals(input.getText())) {
            input.setText(value);
            // Only when the text comes from the model, for instance after a paste or a fill of the
            // maximum, does the cursor move to the end of the new text.
            input.setSelection(input.length());
        }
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
        // No variable can be set by id here; only setViewModel and setDrawables change what is
        // bound.
        return false;
    }

    @Override
    public void setViewModel(@Nullable WithdrawViewModel viewModel) {
        this.mViewModel = viewModel;
        // The lock keeps a bit raised on another thread from being lost between executeBindings'
        // read and its clear.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setDrawables(@Nullable WithdrawActivity.WithdrawDrawables drawables) {
        this.mDrawables = drawables;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // All twelve fields are handled alike: the whole view-model part rebinds. Returning true
        // makes the base class schedule that pass.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change arriving while the
            // views are being set raises a fresh bit for another pass.
            dirty = mDirtyFlags;
            mDirtyFlags = 0;
        }
        WithdrawViewModel vm = mViewModel;
        // The background is rebuilt only when the drawables were set, not on every field change;
        // null drawables leave it unchanged.
        if ((dirty & 0x2L) != 0 && mDrawables != null) {
            submitButton.setBackground(mDrawables.createStateDrawable());
        }
        // Without a view model nothing below runs, so the views keep whatever they last showed.
        if ((dirty & 0x1L) == 0 || vm == null) {
            return;
        }
        // Registering on every pass follows the view model's current field objects. A field
        // replaced since the last pass is subscribed in place of the old one.
        updateRegistration(0, vm.getSelectedCoin());
        updateRegistration(1, vm.getBalance());
        updateRegistration(2, vm.getAddress());
        updateRegistration(3, vm.getMemo());
        updateRegistration(4, vm.getAmount());
        updateRegistration(5, vm.getFee());
        updateRegistration(6, vm.getReceiveAmount());
        updateRegistration(7, vm.getMemoEnabled());
        updateRegistration(8, vm.getSubmitEnabled());
        updateRegistration(9, vm.getErrorVisible());
        updateRegistration(10, vm.getErrorMessage());
        updateRegistration(11, vm.isProcessing());

        WalletModel.CoinInfo coin = vm.getSelectedCoin().get();
        // No selected coin gives an empty symbol, used both in coinText and as the second argument
        // of the balance line.
        String symbol = coin == null ? "" : coin.getSymbol();
        coinText.setText(symbol);
        balanceText.setText(LocaleController.formatString(R.string.WithdrawBalance, vm.getBalance().get(), symbol));
        show(addressInput, vm.getAddress().get());
        show(memoInput, vm.getMemo().get());
        show(amountInput, vm.getAmount().get());
        // The memo input is removed from layout, not merely hidden, when getMemoEnabled holds
        // false.
        memoInput.setVisibility(vm.getMemoEnabled().get() ? View.VISIBLE : View.GONE);
        // chainLayout is shown only while isProcessing holds true.
        chainLayout.setVisibility(vm.isProcessing().get() ? View.VISIBLE : View.GONE);
        feeText.setText(LocaleController.formatString(R.string.WithdrawFee, vm.getFee().get()));
        receiveText.setText(LocaleController.formatString(R.string.WithdrawReceive, vm.getReceiveAmount().get()));
        errorText.setText(vm.getErrorMessage().get());
        errorText.setVisibility(vm.getErrorVisible().get() ? View.VISIBLE : View.GONE);
        submitButton.setEnabled(vm.getSubmitEnabled().get());
    }
}
