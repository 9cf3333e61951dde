/*
 * Binds the layout R.layout.activity_transfer through ViewDataBinding and holds eleven view
 * references: one EditText, three ImageViews and seven TextViews. It also declares two bindable
 * variables, handler and viewModel, whose setters are abstract. Each inflate overload reaches
 * ViewDataBinding.inflateInternal, and each bind overload reaches ViewDataBinding's bind, always
 * with the layout id. The binding component is DataBindingUtil's default unless a caller passes
 * one to a deprecated overload.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.normebex.ui.wallet.TransferActivity;
import org.normebex.ui.wallet.viewModel.TransferViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class TransferBinding extends ViewDataBinding {
  @NonNull
  public final EditText amountInput;

  @NonNull
  public final ImageView dotFrom;

  @NonNull
  public final ImageView dotTo;

  @NonNull
  public final TextView from;

  @NonNull
  public final ImageView addressMore;

  @NonNull
  public final TextView to;

  @NonNull
  public final TextView addressTitle;

  @NonNull
  public final TextView addressValue;

  @NonNull
  public final TextView addressValue2;

  @NonNull
  public final TextView tips1;

  @NonNull
  public final TextView tips2;

  /**
   * Protected so a subclass implementing setHandler can store the value. getHandler returns
   * whatever is stored, and null until something is assigned.
   */
  @Bindable
  protected TransferActivity.WalletResources handler;

  @Bindable
  protected TransferViewModel viewModel;

  protected TransferBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText amountInput, ImageView dotFrom, ImageView dotTo, TextView from, ImageView addressMore,
      TextView to, TextView addressTitle, TextView addressValue, TextView addressValue2,
      TextView tips1, TextView tips2) {
    // The super constructor must run first. _localFieldCount is the number of observable fields
    // ViewDataBinding tracks for this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.amountInput = amountInput;
    this.dotFrom = dotFrom;
    this.dotTo = dotTo;
    this.from = from;
    this.addressMore = addressMore;
    this.to = to;
    this.addressTitle = addressTitle;
    this.addressValue = addressValue;
    this.addressValue2 = addressValue2;
    this.tips1 = tips1;
    this.tips2 = tips2;
  }

  public abstract void setHandler(@Nullable TransferActivity.WalletResources handler);

  @Nullable
  public TransferActivity.WalletResources getHandler() {
    return handler;
  }

  public abstract void setViewModel(@Nullable TransferViewModel viewModel);

  @Nullable
  public TransferViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static TransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_transfer with the given root and attach flag and returns
    // the binding created for it. The type argument only fixes the declared return type.
    return ViewDataBinding.<TransferBinding>inflateInternal(inflater, R.layout.activity_transfer, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static TransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<TransferBinding>inflateInternal(inflater, R.layout.activity_transfer, null, false, component);
  }

  public static TransferBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TransferBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast throws ClassCastException if the binding that ViewDataBinding produces for this
    // view is not a TransferBinding.
    return (TransferBinding)bind(component, view, R.layout.activity_transfer);
  }
}
