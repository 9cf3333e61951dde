/*
 * Describes the data-binding form of the activity_wallet_main layout, with seven fixed view and
 * child-binding references and two bindable models. The abstract setters for walletActivityModel
 * and buyCoinViewModel are left to a concrete subclass, which also decides how a new value reaches
 * the views. Callers get an instance through the static inflateView and bindView families. The
 * short forms pass DataBindingUtil.getDefaultComponent() to the deprecated variants that take an
 * explicit component. Each variant ends in ViewDataBinding.inflate or bind with the same layout id
 * and casts the result to this type.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.viewModel.WalletHomeViewModel;
import org.normebex.ui.walletactivities.DigitalWalletActivity.WalletResources;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class ActivityWalletMainBinding extends ViewDataBinding {
  /**
   * Child bindings held as binding objects rather than plain views, so each one exposes its own
   * typed fields.
   */
  @NonNull
  public final AdBannerAssetBinding adBannerAsset;

  @NonNull
  public final BuyCoinAssetContainerBinding buyCoinAsset;

  @NonNull
  public final WalletAssetBinding2 newWalletAsset;

  @NonNull
  public final BaseWalletBinding walletFocus;

  @NonNull
  public final WalletFunctionBinding walletFunction;

  @NonNull
  public final NestedScrollView walletScroll;

  @NonNull
  public final FrameLayout web3Layout;

  @Bindable
  protected WalletResources walletActivityModel;

  @Bindable
  protected WalletHomeViewModel buyCoinViewModel;

  /**
   * _localFieldCount tells ViewDataBinding how many observed local fields to track.
   */
  protected ActivityWalletMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdBannerAssetBinding adBannerAsset, BuyCoinAssetContainerBinding buyCoinAsset,
      WalletAssetBinding2 newWalletAsset, BaseWalletBinding walletFocus,
      WalletFunctionBinding walletFunction, NestedScrollView walletScroll, FrameLayout web3Layout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adBannerAsset = adBannerAsset;
    this.buyCoinAsset = buyCoinAsset;
    this.newWalletAsset = newWalletAsset;
    this.walletFocus = walletFocus;
    this.walletFunction = walletFunction;
    this.walletScroll = walletScroll;
    this.web3Layout = web3Layout;
  }

  /**
   * Abstract, so the effect of a new or null model on the views depends on the concrete subclass.
   */
  public abstract void setWalletActivityModel(@Nullable WalletResources walletActivityModel);

  public abstract void setBuyCoinViewModel(@Nullable WalletHomeViewModel buyCoinViewModel);

  @Nullable
  public WalletResources getWalletActivityModel() {
    return walletActivityModel;
  }

  @Nullable
  public WalletHomeViewModel getBuyCoinViewModel() {
    return buyCoinViewModel;
  }

  /**
   * Uses the default binding component and no parent, giving a detached root.
   */
  @NonNull
  public static ActivityWalletMainBinding inflateView(@NonNull LayoutInflater inflater) {
    return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityWalletMainBinding inflateViewWithRoot(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflateViewWithRootAndComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate path ends here or in inflateViewWithComponent; the cast relies on
   * ViewDataBinding.inflate producing a binding for R.layout.activity_wallet_main.
   */
  @Deprecated
  @NonNull
  public static ActivityWalletMainBinding inflateViewWithRootAndComponent(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ((ActivityWalletMainBinding)ViewDataBinding.inflate(inflater, R.layout.activity_wallet_main, root, attachToRoot, component));
  }

  @Deprecated
  @NonNull
  public static ActivityWalletMainBinding inflateViewWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ((ActivityWalletMainBinding)ViewDataBinding.inflate(inflater, R.layout.activity_wallet_main, null, false, component));
  }

  /**
   * Binds an already inflated view of this layout instead of inflating a new one.
   */
  public static ActivityWalletMainBinding bindView(@NonNull View view) {
    return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWalletMainBinding bindViewWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The layout id passed here tells bind which binding class to produce, and the cast expects
    // that class to extend this one.
    return (ActivityWalletMainBinding)bind(component, view, R.layout.activity_wallet_main);
  }
}
