/*
 * Abstract data-binding base for the dialog_pay_type_select layout. It exposes a close image, a
 * RecyclerView list and a title, plus one bindable listener. Every inflate overload funnels into
 * ViewDataBinding.inflateInternal with the same layout id, and both bind overloads go to
 * ViewDataBinding.bind. When no component is given, DataBindingUtil's default component is used.
 * The listener getter is concrete here, while setListener is left to the concrete subclass that
 * the framework creates for this layout.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.wallet.view.CoinTypeDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class DialogPayTypeSelectBinding extends ViewDataBinding {
  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final RecyclerView payTypeList;

  @NonNull
  public final TextView titleText;

  @Bindable
  protected CoinTypeDialog.CloseButtonStyle mListener;

  /**
   * _localFieldCount goes unchanged to ViewDataBinding. The argument names differ from the fields:
   * closeImg is stored in closeImage and title in titleText.
   */
  protected DialogPayTypeSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView closeImg, RecyclerView payTypeList, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeImage = closeImg;
    this.payTypeList = payTypeList;
    this.titleText = title;
  }

  public abstract void setListener(@Nullable CoinTypeDialog.CloseButtonStyle listener);

  @Nullable
  public CoinTypeDialog.CloseButtonStyle getListener() {
    return mListener;
  }

  @NonNull
  public static DialogPayTypeSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // This goes through the two-argument overload, so it ends in inflateInternal with a null root
    // and no attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogPayTypeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogPayTypeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal inflates this layout and returns the binding the framework maps to it,
    // attaching to root only when attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_pay_type_select, root, attachToRoot, bindingComponent);
  }

  @NonNull
  @Deprecated
  public static DialogPayTypeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_pay_type_select, null, false, bindingComponent);
  }

  public static DialogPayTypeSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogPayTypeSelectBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The view must come from dialog_pay_type_select, since the layout id selects which binding
    // class is built over it.
    return ViewDataBinding.bind(bindingComponent, view, R.layout.dialog_pay_type_select);
  }
}
