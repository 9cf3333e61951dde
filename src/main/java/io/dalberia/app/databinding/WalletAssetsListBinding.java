/*
 * Presents the wallet_assets_list layout as a data binding built around one RecyclerView and two
 * bindable models, a WalletResources and an AssetListViewModel. Both setters are abstract, so a
 * concrete subclass decides how either model affects the list. Creation goes through the static
 * inflateView and bindView methods. These fill in DataBindingUtil.getDefaultComponent() and
 * delegate to deprecated variants that call ViewDataBinding with R.layout.wallet_assets_list and
 * cast the result to this type.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.wallet.viewModel.AssetListViewModel;
import org.normebex.ui.walletactivities.DigitalWalletActivity.WalletResources;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class WalletAssetsListBinding extends ViewDataBinding {
  /**
   * The one view exposed here; any items it shows come from whatever adapter callers or the
   * subclass attach.
   */
  @NonNull
  public final RecyclerView assetList;

  @Bindable
  protected WalletResources walletActivityModel;

  @Bindable
  protected AssetListViewModel walletViewModel;

  /**
   * _localFieldCount tells ViewDataBinding how many observed local fields to track.
   */
  protected WalletAssetsListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView assetList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.assetList = assetList;
  }

  public abstract void setWalletActivityModel(@Nullable WalletResources walletActivityModel);

  public abstract void setWalletViewModel(@Nullable AssetListViewModel walletViewModel);

  @Nullable
  public WalletResources getWalletActivityModel() {
    return walletActivityModel;
  }

  @Nullable
  public AssetListViewModel getWalletViewModel() {
    return walletViewModel;
  }

  /**
   * Default component, no parent, detached root.
   */
  @NonNull
  public static WalletAssetsListBinding inflateView(@NonNull LayoutInflater inflater) {
    return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WalletAssetsListBinding inflateViewWithRoot(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflateViewWithRootAndComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast relies on ViewDataBinding.inflate producing a binding for
   * R.layout.wallet_assets_list.
   */
  @Deprecated
  @NonNull
  public static WalletAssetsListBinding inflateViewWithRootAndComponent(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ((WalletAssetsListBinding)ViewDataBinding.inflate(inflater, R.layout.wallet_assets_list, root, attachToRoot, component));
  }

  @Deprecated
  @NonNull
  public static WalletAssetsListBinding inflateViewWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ((WalletAssetsListBinding)ViewDataBinding.inflate(inflater, R.layout.wallet_assets_list, null, false, component));
  }

  /**
   * For a view that is already inflated; the default component is supplied here.
   */
  public static WalletAssetsListBinding bindView(@NonNull View view) {
    return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WalletAssetsListBinding bindViewWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The layout id selects which binding class bind creates, and the cast expects it to extend
    // WalletAssetsListBinding.
    return (WalletAssetsListBinding)bind(component, view, R.layout.wallet_assets_list);
  }
}
