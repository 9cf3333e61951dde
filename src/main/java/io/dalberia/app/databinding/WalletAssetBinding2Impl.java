/*
 * Ties the wallet asset header to an AssetViewModel and a WalletResources label source. The
 * constructor looks up each view by id, passes them to the superclass and sets click listeners
 * that call the view model only when one is set. Any setter or watched change sets a single dirty
 * flag and requests a rebind. executeBindings clears the flag, watches the balance text and
 * visibility observables, and writes the values of whichever of the two variables are present.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.wallet.viewModel.AssetViewModel;
import org.normebex.ui.walletactivities.DigitalWalletActivity.WalletResources;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of new_wallet_asset.xml: the balance text of the asset view model (starred while
 * hidden), the eye that hides it, the total that opens the asset list and the five buttons:
 * deposit, withdraw, receive, scan and password red packet.
 */
public class WalletAssetBinding2Impl extends WalletAssetBinding2 {

    /**
     * One flag covers both variables and both observables, so any change rebinds everything. It
     * starts true, so a binding is pending from construction.
     */
    private boolean dirty = true;

    public WalletAssetBinding2Impl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the count of observable fields, matching registration ids 0 and 1 in
        // executeBindings.
        super(bindingComponent, root, 2,
                (TextView) root.findViewById(R.id.btnDeposit), (TextView) root.findViewById(R.id.btnPwdRp),
                (TextView) root.findViewById(R.id.btnReceive), (TextView) root.findViewById(R.id.btnScan),
                (TextView) root.findViewById(R.id.btnWithDraw), root.findViewById(R.id.functionBackgroundLayout),
                (ConstraintLayout) root.findViewById(R.id.layoutAsset), (ImageView) root.findViewById(R.id.showAmount),
                (TextView) root.findViewById(R.id.tvAmount), root.findViewById(R.id.viewWalletTop),
                root.findViewById(R.id.headerBackground), root.findViewById(R.id.assetContainer));
        // Each listener reads walletViewModel when tapped, so taps before a view model is set do
        // nothing. btnDeposit calls openTransfer, btnWithDraw openSettings, btnReceive
        // openTransactions, btnScan openPtActivities and btnPwdRp openReceive.
        btnDeposit.setOnClickListener(v -> { if (walletViewModel != null) walletViewModel.openTransfer(); });
        btnWithDraw.setOnClickListener(v -> { if (walletViewModel != null) walletViewModel.openSettings(); });
        btnReceive.setOnClickListener(v -> { if (walletViewModel != null) walletViewModel.openTransactions(); });
        btnScan.setOnClickListener(v -> { if (walletViewModel != null) walletViewModel.openPtActivities(); });
        btnPwdRp.setOnClickListener(v -> { if (walletViewModel != null) walletViewModel.openReceive(); });
        // The eye toggles the hidden balance, and tapping the amount text calls onActionClick.
        showAmount.setOnClickListener(v -> { if (walletViewModel != null) walletViewModel.toggleHideBalance(); });
        tvAmount.setOnClickListener(v -> { if (walletViewModel != null) walletViewModel.onActionClick(); });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setWalletActivity(@Nullable WalletResources walletActivity) {
        this.walletActivity = walletActivity;
        invalidateAll();
    }

    @Override
    public void setWalletViewModel(@Nullable AssetViewModel walletViewModel) {
        this.walletViewModel = walletViewModel;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Always false; the two variables are set only through their typed setters.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        AssetViewModel viewModel = walletViewModel;
        // Passing null when there is no view model drops the registration, so an earlier view
        // model's observables stop triggering rebinds.
        updateRegistration(0, viewModel == null ? null : viewModel.getBalanceText());
        updateRegistration(1, viewModel == null ? null : viewModel.isVisible());
        if (viewModel != null) {
            tvAmount.setText(viewModel.getBalanceText().get());
            // The asset layout shows only while isVisible holds true; false removes it from layout
            // with GONE.
            layoutAsset.setVisibility(viewModel.isVisible().get() ? View.VISIBLE : View.GONE);
        }
        // Four button labels come from the resources when present; btnPwdRp keeps whatever text
        // its layout gives it.
        if (walletActivity != null) {
            btnDeposit.setText(walletActivity.getDepositText());
            btnWithDraw.setText(walletActivity.getWithdrawText());
            btnScan.setText(walletActivity.getScanText());
            btnReceive.setText(walletActivity.getReceivedMoneyText());
        }
    }
}
