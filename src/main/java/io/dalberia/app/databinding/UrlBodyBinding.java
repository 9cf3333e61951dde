package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.normebex.ui.components.BackupImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import x260ky.m720gs.a2m0t.wz00h.R;

public final class UrlBodyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout urlBody;

  @NonNull
  public final TextView urlContent;

  @NonNull
  public final BackupImageView urlImage;

  /**
   * Parameters keep the view id names, urlContentTv and urlImageIv, while the fields are
   * urlContent and urlImage.
   */
  private UrlBodyBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout urlBody,
      @NonNull TextView urlContentTv, @NonNull BackupImageView urlImageIv) {
    this.rootView = rootView;
    this.urlBody = urlBody;
    this.urlContent = urlContentTv;
    this.urlImage = urlImageIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of UrlBodyBinding by inflating <code>R.layout.viewstub_urlbody_list</code>.
   *
   * @param inflater the layout inflater used for inflation.
   */
  @NonNull
  public static UrlBodyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new instance of UrlBodyBinding by inflating <code>R.layout.viewstub_urlbody_list</code>.
   *
   * @param inflater the layout inflater used for inflation.
   * @param parent Optional view that supplies the LayoutParams for the inflated view and, if
   *               <code>attachToParent</code> is true, receives it as a child.
   * @param attachToParent when <code>true</code>, the inflated view is added to <code>parent</code>.
   */
  @NonNull
  public static UrlBodyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewstub_urlbody_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the provided {@code rootView} to an instance of UrlBodyBinding.
   *
   * @param rootView the View for which to return an UrlBodyBinding.
   * @return A ready-to-use instance of UrlBodyBinding.
   */
  @NonNull
  public static UrlBodyBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out and is reported by id.
    int id;
    missingId: {
      // The root itself is urlBody, so rootView and urlBody are the same object. This step needs
      // no lookup and cannot break out, but a root that is not a ConstraintLayout throws a
      // ClassCastException here.
      ConstraintLayout urlBody = (ConstraintLayout) rootView;

      id = R.id.urlContentTv;
      TextView urlContentTv = ViewBindings.findChildViewById(rootView, id);
      if (urlContentTv == null) {
        break missingId;
      }

      id = R.id.urlImageIv;
      BackupImageView urlImageIv = ViewBindings.findChildViewById(rootView, id);
      if (urlImageIv == null) {
        break missingId;
      }

      // The root and urlBody arguments are both the one view passed in.
      return new UrlBodyBinding((ConstraintLayout) rootView, urlBody, urlContentTv, urlImageIv);
    }
    // Only the two child lookups can reach this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
