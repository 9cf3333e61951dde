/*
 * Wraps the cell_setting_wallet layout, whose root is a FrameLayout, with eight typed child
 * references. These are two image views, four text views and two FrameLayouts. The inflate
 * overloads converge on the three-argument form, which inflates and then calls bind. bind looks up
 * each child by id and builds the holder only when all of them are found. Otherwise it throws,
 * naming the first id that was missing, so a layout edit that drops or renames an id shows up at
 * inflate time rather than later as a null field.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class CellSettingWalletBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView arrowView;

  @NonNull
  public final TextView balanceTv;

  @NonNull
  public final ImageView hideView;

  @NonNull
  public final TextView valueTitle;

  @NonNull
  public final TextView walletReceiveTv;

  @NonNull
  public final FrameLayout walletReceiveView;

  @NonNull
  public final TextView walletSendTv;

  @NonNull
  public final FrameLayout walletSendView;

  private CellSettingWalletBinding(@NonNull FrameLayout rootView, @NonNull ImageView arrowView,
      @NonNull TextView balanceTv, @NonNull ImageView hideView, @NonNull TextView valueTitle,
      @NonNull TextView walletReceiveTv, @NonNull FrameLayout walletReceiveView,
      @NonNull TextView walletSendTv, @NonNull FrameLayout walletSendView) {
    this.rootView = rootView;
    this.arrowView = arrowView;
    this.balanceTv = balanceTv;
    this.hideView = hideView;
    this.valueTitle = valueTitle;
    this.walletReceiveTv = walletReceiveTv;
    this.walletReceiveView = walletReceiveView;
    this.walletSendTv = walletSendTv;
    this.walletSendView = walletSendView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSettingWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellSettingWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false applies the parent's layout params but leaves attaching to the explicit
    // addView. That keeps the view from being added twice. attachToParent set to true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.cell_setting_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellSettingWalletBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in field order and stop at the first null. For example, if arrowView is found
    // but balanceTv is not, id equals R.id.balanceTv at the break, and only that name is reported,
    // even if later views are missing too.
    missingId: {
      id = R.id.arrowView;
      ImageView arrowView = ViewBindings.findChildViewById(rootView, id);
      if (arrowView == null) {
        break missingId;
      }

      id = R.id.balanceTv;
      TextView balanceTv = ViewBindings.findChildViewById(rootView, id);
      if (balanceTv == null) {
        break missingId;
      }

      id = R.id.hideView;
      ImageView hideView = ViewBindings.findChildViewById(rootView, id);
      if (hideView == null) {
        break missingId;
      }

      id = R.id.valueTitle;
      TextView valueTitle = ViewBindings.findChildViewById(rootView, id);
      if (valueTitle == null) {
        break missingId;
      }

      id = R.id.walletReceiveTv;
      TextView walletReceiveTv = ViewBindings.findChildViewById(rootView, id);
      if (walletReceiveTv == null) {
        break missingId;
      }

      // The two FrameLayout lookups are typed by the variable, so an id that is present on a
      // different view type fails with ClassCastException, not the missing-view message.
      id = R.id.walletReceiveView;
      FrameLayout walletReceiveView = ViewBindings.findChildViewById(rootView, id);
      if (walletReceiveView == null) {
        break missingId;
      }

      id = R.id.walletSendTv;
      TextView walletSendTv = ViewBindings.findChildViewById(rootView, id);
      if (walletSendTv == null) {
        break missingId;
      }

      id = R.id.walletSendView;
      FrameLayout walletSendView = ViewBindings.findChildViewById(rootView, id);
      if (walletSendView == null) {
        break missingId;
      }

      // All eight lookups succeeded here. The root itself is never searched for, only cast, so the
      // layout's top element must be a FrameLayout.
      return new CellSettingWalletBinding((FrameLayout) rootView, arrowView, balanceTv, hideView,
          valueTitle, walletReceiveTv, walletReceiveView, walletSendTv, walletSendView);
    }
    // id was last set by the failing lookup, so the message names that view's resource entry
    // rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
