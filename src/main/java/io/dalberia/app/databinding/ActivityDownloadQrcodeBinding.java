/*
 * Holds typed references to the views of the activity_download_qrcode layout, so callers can reach
 * them without repeated id lookups. Callers either use inflate, which builds the view tree and
 * hands it to bind, or call bind on a tree they already have. bind resolves ten child ids in a
 * fixed order. It then either returns a binding whose fields are all non-null or throws, naming
 * the first id it could not find. An instance keeps no state beyond these final references, all
 * set once in the constructor.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class ActivityDownloadQrcodeBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts whatever view it receives to ConstraintLayout, so a root of
   * another type fails with ClassCastException before any field is set.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageFilterView avatarImageView;

  @NonNull
  public final ImageView cancelView;

  @NonNull
  public final TextView copyLinkView;

  @NonNull
  public final ImageView qrCodeView;

  @NonNull
  public final TextView saveAsImageView;

  @NonNull
  public final ConstraintLayout qrcodeLayout;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView hintLabel;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView shareLabel;

  private ActivityDownloadQrcodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageFilterView avatarIV, @NonNull ImageView ivCancel,
      @NonNull TextView ivCopyLink, @NonNull ImageView ivQrCode,
      @NonNull TextView ivSaveAsImage, @NonNull ConstraintLayout qrcodeLayout,
      @NonNull RelativeLayout rlBottomLayout, @NonNull TextView tvHintLabel,
      @NonNull TextView tvName, @NonNull TextView tvShareLabel) {
    this.rootView = rootView;
    this.avatarImageView = avatarIV;
    this.cancelView = ivCancel;
    this.copyLinkView = ivCopyLink;
    this.qrCodeView = ivQrCode;
    this.saveAsImageView = ivSaveAsImage;
    this.qrcodeLayout = qrcodeLayout;
    this.bottomLayout = rlBottomLayout;
    this.hintLabel = tvHintLabel;
    this.nameView = tvName;
    this.shareLabel = tvShareLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root gets no layout params from a container and
   * stays detached until the caller adds it.
   */
  @NonNull
  public static ActivityDownloadQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root instead of the parent, which is
    // the view bind needs; the parent is still passed so its layout params are applied to that
    // root.
    View root = inflater.inflate(R.layout.activity_download_qrcode, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadQrcodeBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so the error below names the missing view.
    int id;
    // A null from any lookup breaks out of this labeled block and lands on the throw below; only a
    // full pass reaches the return inside it.
    missingId: {
      id = R.id.avatarIV;
      ImageFilterView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      // Example: if avatarIV is found but iv_cancel is not, id still holds R.id.iv_cancel at the
      // break, so the message names iv_cancel rather than any later view.
      id = R.id.iv_cancel;
      ImageView cancelView = ViewBindings.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.ivCopyLink;
      TextView copyLinkView = ViewBindings.findChildViewById(rootView, id);
      if (copyLinkView == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView qrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeView == null) {
        break missingId;
      }

      id = R.id.ivSaveAsImage;
      TextView saveAsImageView = ViewBindings.findChildViewById(rootView, id);
      if (saveAsImageView == null) {
        break missingId;
      }

      id = R.id.qrcodeLayout;
      ConstraintLayout qrcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeLayout == null) {
        break missingId;
      }

      id = R.id.rlBottomLayout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.tvHintLabel;
      TextView hintLabel = ViewBindings.findChildViewById(rootView, id);
      if (hintLabel == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.tvShareLabel;
      TextView shareLabel = ViewBindings.findChildViewById(rootView, id);
      if (shareLabel == null) {
        break missingId;
      }

      return new ActivityDownloadQrcodeBinding((ConstraintLayout) rootView, avatarImageView,
          cancelView, copyLinkView, qrCodeView, saveAsImageView, qrcodeLayout, bottomLayout,
          hintLabel, nameView, shareLabel);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message; the
    // exception type is NullPointerException even though the cause is an absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
