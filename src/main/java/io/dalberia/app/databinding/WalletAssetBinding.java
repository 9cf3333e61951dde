/*
 * Declares the data-binding holder for the wallet asset layout: nine child views as final fields,
 * plus two bindable variables, a click handler and a view model. The class is abstract and leaves
 * both setters to a subclass. The getters return whatever a subclass has stored in the protected
 * fields. Every inflate and bind overload passes the layout ID to ViewDataBinding, which builds
 * the concrete binding; the result is cast to this type. Overloads without a component argument
 * use DataBindingUtil's default component.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.walletactivities.DigitalWalletActivity;
import org.normebex.ui.wallet.view.TextBannerView;
import org.normebex.ui.wallet.viewModel.AssetViewModel2;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class WalletAssetBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout announcementContainer;

  @NonNull
  public final TextView assetTotalTip;

  @NonNull
  public final View bottomStub;

  @NonNull
  public final TextBannerView broadcast;

  @NonNull
  public final LinearLayout cashBtnContainer;

  @NonNull
  public final ImageView ivBeneficiary;

  @NonNull
  public final View middleStub;

  @NonNull
  public final View topStub;

  @NonNull
  public final LinearLayout totalAssetContainer;

  /**
   * getClickHandler reads this field. It stays null until a subclass assigns it, since nothing in
   * this class writes it.
   */
  @Bindable
  protected DigitalWalletActivity.WalletResources mClickHandler;

  @Bindable
  protected AssetViewModel2 mViewModel;

  protected WalletAssetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout announcementContainer, TextView assetTotalTip, View bottomStub,
      TextBannerView broadcast, LinearLayout cashBtnContainer, ImageView ivBeneficiary,
      View middleStub, View topStub, LinearLayout totalAssetContainer) {
    // _localFieldCount tells ViewDataBinding how many observable fields this binding may register
    // listeners on.
    super(_bindingComponent, _root, _localFieldCount);
    this.announcementContainer = announcementContainer;
    this.assetTotalTip = assetTotalTip;
    this.bottomStub = bottomStub;
    this.broadcast = broadcast;
    this.cashBtnContainer = cashBtnContainer;
    this.ivBeneficiary = ivBeneficiary;
    this.middleStub = middleStub;
    this.topStub = topStub;
    this.totalAssetContainer = totalAssetContainer;
  }

  public abstract void setClickHandler(@Nullable DigitalWalletActivity.WalletResources clickHandler);

  @Nullable
  public DigitalWalletActivity.WalletResources getClickHandler() {
    return mClickHandler;
  }

  public abstract void setViewModel(@Nullable AssetViewModel2 viewModel);

  @Nullable
  public AssetViewModel2 getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static WalletAssetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WalletAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WalletAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and binds it in one step. The cast fails if the binding
    // it returns is not a WalletAssetBinding.
    return (WalletAssetBinding) ViewDataBinding.inflateInternal(inflater, R.layout.wallet_asset_bak,
        root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static WalletAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the overload above, but with no parent: the root is not attached and gets no
    // container layout parameters.
    return (WalletAssetBinding) ViewDataBinding.inflateInternal(inflater, R.layout.wallet_asset_bak,
        null, false, component);
  }

  public static WalletAssetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WalletAssetBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view tree, which must have been inflated from this same layout, and casts
    // the result to this type.
    return (WalletAssetBinding) ViewDataBinding.bind(component, view, R.layout.wallet_asset_bak);
  }
}
