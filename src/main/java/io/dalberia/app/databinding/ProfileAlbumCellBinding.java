/*
 * Inflates one layout resource and keeps typed references to its root LinearLayout and twenty of
 * its descendants. These are five FrameLayouts fra1 to fra5, five ImageViews iv1 to iv5 and five
 * BackupImageViews ivPhoto1 to ivPhoto5. There are also a divider View, an arrow ImageView, an
 * ImageFilterView, a TextView and an inner LinearLayout. Both inflate overloads end in bind. bind
 * finds every descendant by id in a fixed order and throws a NullPointerException naming the first
 * id it cannot find, so a returned binding always has all twenty references.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import org.normebex.ui.components.BackupImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Only bind reaches the private constructor, so every public field of an existing instance is
 * non-null and never reassigned.
 */
public final class ProfileAlbumCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up as a plain View, so the layout may give dividerView any view class without breaking
   * the typed assignment in bind.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final FrameLayout fra1;

  @NonNull
  public final FrameLayout fra2;

  @NonNull
  public final FrameLayout fra3;

  @NonNull
  public final FrameLayout fra4;

  @NonNull
  public final FrameLayout fra5;

  @NonNull
  public final ImageView iv1;

  @NonNull
  public final ImageView iv2;

  @NonNull
  public final ImageView iv3;

  @NonNull
  public final ImageView iv4;

  @NonNull
  public final ImageView iv5;

  /**
   * findChildViewById returns a generic type. Assigning its result to BackupImageView inserts a
   * cast, so a layout whose iv_photo1 is some other class fails with ClassCastException in bind
   * rather than with the missing-view message.
   */
  @NonNull
  public final BackupImageView ivPhoto1;

  @NonNull
  public final BackupImageView ivPhoto2;

  @NonNull
  public final BackupImageView ivPhoto3;

  @NonNull
  public final BackupImageView ivPhoto4;

  @NonNull
  public final BackupImageView ivPhoto5;

  @NonNull
  public final ImageView ivRightarrow;

  @NonNull
  public final ImageFilterView leftImageView;

  @NonNull
  public final TextView leftTextView;

  @NonNull
  public final LinearLayout llayAlbum;

  private ProfileAlbumCellBinding(@NonNull LinearLayout rootView, @NonNull View dividerView,
      @NonNull FrameLayout fra1, @NonNull FrameLayout fra2, @NonNull FrameLayout fra3,
      @NonNull FrameLayout fra4, @NonNull FrameLayout fra5, @NonNull ImageView iv1,
      @NonNull ImageView iv2, @NonNull ImageView iv3, @NonNull ImageView iv4,
      @NonNull ImageView iv5, @NonNull BackupImageView ivPhoto1, @NonNull BackupImageView ivPhoto2,
      @NonNull BackupImageView ivPhoto3, @NonNull BackupImageView ivPhoto4,
      @NonNull BackupImageView ivPhoto5, @NonNull ImageView ivRightarrow,
      @NonNull ImageFilterView leftImageView, @NonNull TextView leftTextView,
      @NonNull LinearLayout llayAlbum) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.fra1 = fra1;
    this.fra2 = fra2;
    this.fra3 = fra3;
    this.fra4 = fra4;
    this.fra5 = fra5;
    this.iv1 = iv1;
    this.iv2 = iv2;
    this.iv3 = iv3;
    this.iv4 = iv4;
    this.iv5 = iv5;
    this.ivPhoto1 = ivPhoto1;
    this.ivPhoto2 = ivPhoto2;
    this.ivPhoto3 = ivPhoto3;
    this.ivPhoto4 = ivPhoto4;
    this.ivPhoto5 = ivPhoto5;
    this.ivRightarrow = ivRightarrow;
    this.leftImageView = leftImageView;
    this.leftTextView = leftTextView;
    this.llayAlbum = llayAlbum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileAlbumCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attach, so the root gets no layout params from a parent and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileAlbumCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies LayoutParams and the inflated row
    // itself is returned. The explicit addView below attaches it when asked.
    View root = inflater.inflate(R.layout.profile_album_cell_new, parent, false);
    // attachToParent set to true requires a non-null parent, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileAlbumCellBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out and is reported by id.
    int id;
    // Each lookup stores its id before searching, and any null result breaks to the throw after
    // this block with that id. The order decides what is reported: if iv_3 and iv_photo2 are both
    // absent, only iv_3 is named, because the iv lookups come before the photo lookups.
    missingId: {
      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.fra_1;
      FrameLayout fra1 = ViewBindings.findChildViewById(rootView, id);
      if (fra1 == null) {
        break missingId;
      }

      id = R.id.fra_2;
      FrameLayout fra2 = ViewBindings.findChildViewById(rootView, id);
      if (fra2 == null) {
        break missingId;
      }

      id = R.id.fra_3;
      FrameLayout fra3 = ViewBindings.findChildViewById(rootView, id);
      if (fra3 == null) {
        break missingId;
      }

      id = R.id.fra_4;
      FrameLayout fra4 = ViewBindings.findChildViewById(rootView, id);
      if (fra4 == null) {
        break missingId;
      }

      id = R.id.fra_5;
      FrameLayout fra5 = ViewBindings.findChildViewById(rootView, id);
      if (fra5 == null) {
        break missingId;
      }

      id = R.id.iv_1;
      ImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.iv_2;
      ImageView iv2 = ViewBindings.findChildViewById(rootView, id);
      if (iv2 == null) {
        break missingId;
      }

      id = R.id.iv_3;
      ImageView iv3 = ViewBindings.findChildViewById(rootView, id);
      if (iv3 == null) {
        break missingId;
      }

      id = R.id.iv_4;
      ImageView iv4 = ViewBindings.findChildViewById(rootView, id);
      if (iv4 == null) {
        break missingId;
      }

      id = R.id.iv_5;
      ImageView iv5 = ViewBindings.findChildViewById(rootView, id);
      if (iv5 == null) {
        break missingId;
      }

      id = R.id.iv_photo1;
      BackupImageView ivPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto1 == null) {
        break missingId;
      }

      id = R.id.iv_photo2;
      BackupImageView ivPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto2 == null) {
        break missingId;
      }

      id = R.id.iv_photo3;
      BackupImageView ivPhoto3 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto3 == null) {
        break missingId;
      }

      id = R.id.iv_photo4;
      BackupImageView ivPhoto4 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto4 == null) {
        break missingId;
      }

      id = R.id.iv_photo5;
      BackupImageView ivPhoto5 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto5 == null) {
        break missingId;
      }

      id = R.id.iv_rightarrow;
      ImageView ivRightarrow = ViewBindings.findChildViewById(rootView, id);
      if (ivRightarrow == null) {
        break missingId;
      }

      id = R.id.leftImageView;
      ImageFilterView leftImageView = ViewBindings.findChildViewById(rootView, id);
      if (leftImageView == null) {
        break missingId;
      }

      id = R.id.leftTextView;
      TextView leftTextView = ViewBindings.findChildViewById(rootView, id);
      if (leftTextView == null) {
        break missingId;
      }

      id = R.id.llay_album;
      LinearLayout llayAlbum = ViewBindings.findChildViewById(rootView, id);
      if (llayAlbum == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout happens only after all twenty lookups succeed. A root
      // of another type therefore fails with ClassCastException instead of the missing-view
      // message.
      return new ProfileAlbumCellBinding((LinearLayout) rootView, dividerView, fra1, fra2, fra3,
          fra4, fra5, iv1, iv2, iv3, iv4, iv5, ivPhoto1, ivPhoto2, ivPhoto3, ivPhoto4, ivPhoto5,
          ivRightarrow, leftImageView, leftTextView, llayAlbum);
    }
    // getResourceName returns the full resource name. So when fra_4 is the first absent view, the
    // message ends in id/fra_4 rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
