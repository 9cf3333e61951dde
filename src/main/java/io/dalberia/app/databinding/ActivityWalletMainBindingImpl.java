/*
 * Hands the page's WalletResources down to the included sections. The constructor binds each
 * included root through DataBindingUtil, and each pass of executeBindings gives
 * walletActivityModel to four of those child bindings. The binding observes no fields, so nothing
 * reaches the children until a setter or invalidateAll marks it dirty.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import org.normebex.ui.wallet.viewModel.WalletHomeViewModel;
import org.normebex.ui.walletactivities.DigitalWalletActivity.WalletResources;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of activity_wallet_main.xml: the included parts are bound through their own bindings;
 * the page's resources go on to each of them.
 */
public class ActivityWalletMainBindingImpl extends ActivityWalletMainBinding {

    private boolean dirty = true;

    public ActivityWalletMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The local field count is 0: nothing is ever registered, and onFieldChange below returns
        // false.
        super(bindingComponent, root, 0,
                DataBindingUtil.bind(root.findViewById(R.id.adBannerAsset)),
                DataBindingUtil.bind(root.findViewById(R.id.buyCoinAsset)),
                DataBindingUtil.bind(root.findViewById(R.id.newWalletAsset)),
                DataBindingUtil.bind(root.findViewById(R.id.walletFocus)),
                DataBindingUtil.bind(root.findViewById(R.id.walletFunction)),
                (NestedScrollView) root.findViewById(R.id.walletScroll),
                (FrameLayout) root.findViewById(R.id.web3Layout));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setWalletActivityModel(@Nullable WalletResources walletActivityModel) {
        // The child bindings get the new value only at the next executeBindings, not during this
        // call.
        this.walletActivityModel = walletActivityModel;
        invalidateAll();
    }

    @Override
    public void setBuyCoinViewModel(@Nullable WalletHomeViewModel buyCoinViewModel) {
        this.buyCoinViewModel = buyCoinViewModel;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
        // No observable is registered, so no field change can force a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        // Each pass hands the current value, null included, to these four children, whichever
        // setter caused the pass.
        buyCoinAsset.setWalletActivityModel(walletActivityModel);
        newWalletAsset.setWalletActivity(walletActivityModel);
        walletFocus.setProfile(walletActivityModel);
        walletFunction.setProfile(walletActivityModel);
    }
}
