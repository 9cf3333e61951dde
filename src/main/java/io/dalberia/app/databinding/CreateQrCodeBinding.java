/*
 * Wraps the QR-code screen's layout in a holder that gives typed access to its views. A caller
 * either uses an inflate overload, which inflates the layout and passes its root to bind, or calls
 * bind directly on a view it already has. bind looks up each required child by ID in a fixed
 * order. It returns a holder filled with every view, or throws an exception naming the first ID it
 * could not find. After that, the public fields reach the views directly, with no more lookups.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.SnackView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Instances cannot change: every field is final and is set once by the private constructor, and
 * only bind calls that constructor.
 */
public final class CreateQrCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final BackupImageView ivCoinIcon;

  @NonNull
  public final ConstraintLayout layoutMain;

  @NonNull
  public final AppCompatImageView qrCode;

  @NonNull
  public final View selectLayout;

  @NonNull
  public final SnackView snackView;

  @NonNull
  public final TextView tvCoinType;

  @NonNull
  public final TextView tvLedger;

  @NonNull
  public final TextView tvSaveCode;

  @NonNull
  public final TextView tvShareCode;

  @NonNull
  public final TextView tvTips;

  /**
   * The constructor is private, so every instance comes from bind, which has already checked that
   * none of these views is null.
   */
  private CreateQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerLayout, @NonNull View divider,
      @NonNull AppCompatImageView ivArrow, @NonNull BackupImageView ivCoinIcon,
      @NonNull ConstraintLayout layoutMain, @NonNull AppCompatImageView qrCode,
      @NonNull View selectLayout, @NonNull SnackView snackView, @NonNull TextView tvCoinType,
      @NonNull TextView tvLedger, @NonNull TextView tvSaveCode, @NonNull TextView tvShareCode,
      @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.divider = divider;
    this.ivArrow = ivArrow;
    this.ivCoinIcon = ivCoinIcon;
    this.layoutMain = layoutMain;
    this.qrCode = qrCode;
    this.selectLayout = selectLayout;
    this.snackView = snackView;
    this.tvCoinType = tvCoinType;
    this.tvLedger = tvLedger;
    this.tvSaveCode = tvSaveCode;
    this.tvShareCode = tvShareCode;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is attached to
    // nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so that inflate returns this layout's own root
    // instead of the parent. The parent is still used to build the root's layout parameters. When
    // attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.activity_create_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateQrCodeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. A break out of this labeled block
    // therefore leaves id holding the view that was missing. Lookups run in a fixed order, and the
    // first missing view is the one reported.
    missingId: {
      id = R.id.containerLayout;
      // A view that is missing breaks out of the block. A view that has this ID but a different
      // type makes the cast throw ClassCastException instead.
      ConstraintLayout containerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivArrow;
      AppCompatImageView ivArrow = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ivCoinIcon;
      BackupImageView ivCoinIcon = (BackupImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCoinIcon == null) {
        break missingId;
      }

      // The root view itself is the main layout
      ConstraintLayout layoutMain = (ConstraintLayout) rootView;

      id = R.id.qrCode;
      AppCompatImageView qrCode = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.selectLayout;
      View selectLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectLayout == null) {
        break missingId;
      }

      id = R.id.snackView;
      SnackView snackView = (SnackView) ViewBindings.findChildViewById(rootView, id);
      if (snackView == null) {
        break missingId;
      }

      id = R.id.tvCoinType;
      TextView tvCoinType = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCoinType == null) {
        break missingId;
      }

      id = R.id.tvLedger;
      TextView tvLedger = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLedger == null) {
        break missingId;
      }

      id = R.id.tvSaveCode;
      TextView tvSaveCode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSaveCode == null) {
        break missingId;
      }

      id = R.id.tvShareCode;
      TextView tvShareCode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvShareCode == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout for the root field too, and it is the same object as
      // layoutMain, so getRoot and layoutMain return one view.
      return new CreateQrCodeBinding((ConstraintLayout) rootView, containerLayout, divider,
          ivArrow, ivCoinIcon, layoutMain, qrCode, selectLayout, snackView, tvCoinType, tvLedger,
          tvSaveCode, tvShareCode, tvTips);
    }
    // getResourceName turns the integer ID into its full resource name, so the message names the
    // layout entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
