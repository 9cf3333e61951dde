/*
 * Declares the abstract data-binding class for the activity_wallet_password_setting layout. It
 * holds one DotCounterView child and two bindable variables: a handler of type
 * WalletSettingActivity.ThemeResources and a WalletSecurityViewModel. The static inflate and bind
 * methods go through ViewDataBinding.inflateInternal or ViewDataBinding.bind with that layout id,
 * so the data-binding framework chooses and builds the concrete subclass. Overloads without a
 * component argument fill in DataBindingUtil.getDefaultComponent().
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

import org.normebex.ui.myviews.DotCounterView;
import org.normebex.ui.wallet.WalletSettingActivity;
import org.normebex.ui.wallet.viewModel.WalletSecurityViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class WalletPasswordSettingBinding extends ViewDataBinding {
  @NonNull
  public final DotCounterView payemailDotView;

  /**
   * This class only reads it, in getHandler. Nothing here assigns it, so it stays null until a
   * subclass sets it.
   */
  @Bindable
  protected WalletSettingActivity.ThemeResources handler;

  /**
   * Same as handler: read by getViewModel and assigned only in subclasses.
   */
  @Bindable
  protected WalletSecurityViewModel viewModel;

  protected WalletPasswordSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DotCounterView payemailDotView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.payemailDotView = payemailDotView;
  }

  public abstract void setHandler(@Nullable WalletSettingActivity.ThemeResources handler);

  public abstract void setViewModel(@Nullable WalletSecurityViewModel viewModel);

  @Nullable
  public WalletSettingActivity.ThemeResources getHandler() {
    return handler;
  }

  @Nullable
  public WalletSecurityViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static WalletPasswordSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WalletPasswordSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WalletPasswordSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_wallet_password_setting, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static WalletPasswordSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_wallet_password_setting, null, false, component);
  }

  public static WalletPasswordSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WalletPasswordSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The framework picks the binding by the layout id passed here, and the cast assumes that
    // binding is a WalletPasswordSettingBinding.
    return (WalletPasswordSettingBinding)ViewDataBinding.bind(component, view, R.layout.activity_wallet_password_setting);
  }
}
