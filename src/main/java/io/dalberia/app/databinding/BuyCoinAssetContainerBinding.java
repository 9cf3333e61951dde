/*
 * Wraps the buy_coin_asset_container layout as a data binding with one list view and one bindable
 * WalletResources model. A concrete subclass supplies the setter and so controls how the model
 * reaches the list. The static inflateView and bindView methods default the binding component,
 * then delegate to deprecated variants that call ViewDataBinding with
 * R.layout.buy_coin_asset_container and cast the result.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.walletactivities.DigitalWalletActivity.WalletResources;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class BuyCoinAssetContainerBinding extends ViewDataBinding {
  /**
   * Non-null list view for this layout, fixed at construction.
   */
  @NonNull
  public final RecyclerListView buyCoinListView;

  @Bindable
  protected WalletResources walletActivityModel;

  protected BuyCoinAssetContainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerListView buyCoinListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buyCoinListView = buyCoinListView;
  }

  /**
   * Abstract, so null handling for the model is decided by the concrete subclass.
   */
  public abstract void setWalletActivityModel(@Nullable WalletResources walletActivityModel);

  @Nullable
  public WalletResources getWalletActivityModel() {
    return walletActivityModel;
  }

  /**
   * Produces a detached tree: no parent, no attach, default component.
   */
  @NonNull
  public static BuyCoinAssetContainerBinding inflateView(@NonNull LayoutInflater inflater) {
    return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BuyCoinAssetContainerBinding inflateViewWithRoot(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflateViewWithRootAndComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BuyCoinAssetContainerBinding inflateViewWithRootAndComponent(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Both inflate paths end in a call like this one, so a change of layout id must be made in
    // each of them.
    return ((BuyCoinAssetContainerBinding)ViewDataBinding.inflate(inflater, R.layout.buy_coin_asset_container, root, attachToRoot, component));
  }

  @Deprecated
  @NonNull
  public static BuyCoinAssetContainerBinding inflateViewWithComponent(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ((BuyCoinAssetContainerBinding)ViewDataBinding.inflate(inflater, R.layout.buy_coin_asset_container, null, false, component));
  }

  /**
   * Binds an existing view rather than inflating, using the default component.
   */
  public static BuyCoinAssetContainerBinding bindView(@NonNull View view) {
    return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BuyCoinAssetContainerBinding bindViewWithComponent(@NonNull View view,
      @Nullable Object component) {
    // bind picks the binding class by layout id, and this cast assumes that class extends
    // BuyCoinAssetContainerBinding.
    return (BuyCoinAssetContainerBinding)bind(component, view, R.layout.buy_coin_asset_container);
  }
}
