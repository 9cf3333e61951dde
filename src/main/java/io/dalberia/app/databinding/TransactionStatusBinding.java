/*
 * Wraps the activity_transcation_status_layout layout, whose root is a ScrollView, with typed
 * references to eleven children. These are one image, three containers and seven text views. The
 * inflate overloads reach the three-argument form, which inflates and then calls bind. bind
 * resolves the eleven ids one after another and, if all exist, hands them with the cast root to
 * the private constructor. If any is missing it throws, naming the first missing id. Callers then
 * read the public final fields and show getRoot().
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class TransactionStatusBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * btnConfirm is held as a TextView, so only TextView methods are available through this field.
   */
  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final ImageView ivStatus;

  @NonNull
  public final LinearLayout layoutInfo;

  /**
   * layoutMain is typed as a RelativeLayout and the two other containers as LinearLayouts, so each
   * lookup needs its view to be of that class.
   */
  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final LinearLayout layoutPayNote;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvIfNotPay;

  @NonNull
  public final TextView tvPaidAmount;

  @NonNull
  public final TextView tvReceiveAmount;

  @NonNull
  public final TextView tvTime1;

  @NonNull
  public final TextView tvTime2;

  private TransactionStatusBinding(@NonNull ScrollView rootView, @NonNull TextView btnConfirm,
      @NonNull ImageView ivStatus, @NonNull LinearLayout layoutInfo,
      @NonNull RelativeLayout layoutMain, @NonNull LinearLayout layoutPayNote,
      @NonNull TextView tvCancel, @NonNull TextView tvIfNotPay, @NonNull TextView tvPaidAmount,
      @NonNull TextView tvReceiveAmount, @NonNull TextView tvTime1, @NonNull TextView tvTime2) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.ivStatus = ivStatus;
    this.layoutInfo = layoutInfo;
    this.layoutMain = layoutMain;
    this.layoutPayNote = layoutPayNote;
    this.tvCancel = tvCancel;
    this.tvIfNotPay = tvIfNotPay;
    this.tvPaidAmount = tvPaidAmount;
    this.tvReceiveAmount = tvReceiveAmount;
    this.tvTime1 = tvTime1;
    this.tvTime2 = tvTime2;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransactionStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes the parent serve only for layout params; attaching happens in the addView below,
    // and only when requested. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_transcation_status_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransactionStatusBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups follow field order and stop at the first null. For example, if the first nine views
    // resolve but tv_time_1 does not, id is R.id.tv_time_1 at the break, tv_time_2 is never
    // checked, and only tv_time_1 appears in the message.
    missingId: {
      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.iv_status;
      // An id that exists on a view of another type throws ClassCastException from the typed
      // lookup instead of breaking out.
      ImageView ivStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.layout_info;
      LinearLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfo == null) {
        break missingId;
      }

      id = R.id.layout_main;
      RelativeLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.layout_pay_note;
      LinearLayout layoutPayNote = ViewBindings.findChildViewById(rootView, id);
      if (layoutPayNote == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_if_not_pay;
      TextView tvIfNotPay = ViewBindings.findChildViewById(rootView, id);
      if (tvIfNotPay == null) {
        break missingId;
      }

      id = R.id.tv_paid_amount;
      TextView tvPaidAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvPaidAmount == null) {
        break missingId;
      }

      id = R.id.tv_receive_amount;
      TextView tvReceiveAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiveAmount == null) {
        break missingId;
      }

      id = R.id.tv_time_1;
      TextView tvTime1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTime1 == null) {
        break missingId;
      }

      id = R.id.tv_time_2;
      TextView tvTime2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTime2 == null) {
        break missingId;
      }

      // All eleven children were found. The root itself is only cast, never looked up, so the
      // layout must start with a ScrollView.
      return new TransactionStatusBinding((ScrollView) rootView, btnConfirm, ivStatus, layoutInfo,
          layoutMain, layoutPayNote, tvCancel, tvIfNotPay, tvPaidAmount, tvReceiveAmount, tvTime1,
          tvTime2);
    }
    // id was last set by the failing lookup, so the message names that view's resource entry
    // rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
