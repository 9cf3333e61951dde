/*
 * Declares the abstract data-binding type for the new_wallet_asset layout. It holds twelve view
 * references and two bindable variables, a WalletResources and an AssetViewModel, while a concrete
 * subclass supplies the setters and the binding logic. Every static factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with that layout id. The non-deprecated
 * overloads route through the deprecated ones, passing DataBindingUtil.getDefaultComponent() as
 * the component. The getters return the protected fields as they stand, so they are null until
 * something assigns them.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.viewModel.AssetViewModel;
import org.normebex.ui.walletactivities.DigitalWalletActivity.WalletResources;

public abstract class WalletAssetBinding2 extends ViewDataBinding {
    @NonNull
    public final TextView btnDeposit;
    @NonNull
    public final TextView btnPwdRp;
    @NonNull
    public final TextView btnReceive;
    @NonNull
    public final TextView btnScan;
    @NonNull
    public final TextView btnWithDraw;
    @NonNull
    public final View functionBackgroundLayout;
    @NonNull
    public final ConstraintLayout layoutAsset;
    @NonNull
    public final ImageView showAmount;
    @NonNull
    public final TextView tvAmount;
    @NonNull
    public final View viewWalletTop;
    /** The coloured header behind the balance, sized by the page under the action bar. */
    @NonNull
    public final View headerBackground;
    /** The balance and its buttons, placed below the action bar by the page. */
    @NonNull
    public final View assetContainer;
    @Bindable
    protected WalletResources walletActivity;
    @Bindable
    protected AssetViewModel walletViewModel;
    /**
     * _localFieldCount goes to ViewDataBinding and sets how many observable fields the binding can
     * track; the views follow in the order the subclass passes them.
     */
    protected WalletAssetBinding2(Object _bindingComponent, View _root, int _localFieldCount,
                                  TextView btnDeposit, TextView btnPwdRp, TextView btnReceive, TextView btnScan, TextView btnWithDraw,
                                  View functionBackgroundLayout, ConstraintLayout layoutAsset, ImageView showAmount,
                                  TextView tvAmount, View viewWalletTop, View headerBackground, View assetContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDeposit = btnDeposit;
        this.btnPwdRp = btnPwdRp;
        this.btnReceive = btnReceive;
        this.btnScan = btnScan;
        this.btnWithDraw = btnWithDraw;
        this.functionBackgroundLayout = functionBackgroundLayout;
        this.layoutAsset = layoutAsset;
        this.showAmount = showAmount;
        this.tvAmount = tvAmount;
        this.viewWalletTop = viewWalletTop;
        this.headerBackground = headerBackground;
        this.assetContainer = assetContainer;
    }

    @Deprecated
    @NonNull
    @SuppressWarnings("unused")
    public static WalletAssetBinding2 inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root, boolean attachToRoot,
                                              @Nullable Object component) {
        // root supplies layout params and, when attachToRoot is true, becomes the parent the
        // inflated tree is added to.
        return ViewDataBinding.inflateInternal(inflater, x260ky.m720gs.a2m0t.wz00h.R.layout.new_wallet_asset, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    @SuppressWarnings("unused")
    public static WalletAssetBinding2 inflate(@NonNull LayoutInflater inflater,
                                              @Nullable Object component) {
        // No parent and no attach, so the returned root is detached.
        return ViewDataBinding.inflateInternal(inflater, x260ky.m720gs.a2m0t.wz00h.R.layout.new_wallet_asset, null, false, component);
    }

    /**
     * Overloads without a component pass the one from DataBindingUtil.getDefaultComponent(), so only the deprecated
     * overloads let a caller choose it.
     */
    public static WalletAssetBinding2 bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @SuppressWarnings("unused")
    public static WalletAssetBinding2 bind(@NonNull View view,
                                           @Nullable Object component) {
        return (WalletAssetBinding2) ViewDataBinding.bind(component, view, x260ky.m720gs.a2m0t.wz00h.R.layout.new_wallet_asset);
    }

    @NonNull
    public static WalletAssetBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Goes through the deprecated two-argument inflate, which inflates with no parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static WalletAssetBinding2 inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, with the default component filled in.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Implemented by the concrete binding, which decides how the value is stored and what
     * rebinding it triggers.
     */
    public abstract void setWalletActivity(@Nullable WalletResources walletActivity);

    public abstract void setWalletViewModel(@Nullable AssetViewModel walletViewModel);

    @Nullable
    public WalletResources getWalletActivity() {
        // Returns the field without any check, so null means either nothing was stored or null was
        // set.
        return walletActivity;
    }

    @Nullable
    public AssetViewModel getWalletViewModel() {
        return walletViewModel;
    }
}
