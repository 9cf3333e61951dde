/*
 * Holds the views of a group search result cell under a LinearLayout root: an avatar image, name,
 * number, brief, labels and location texts, a status button, a divider and a nested group info
 * LinearLayout. bind checks each id in a fixed order and builds the holder only when every lookup
 * succeeds. The container field is the root itself.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.ui.components.BackupImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class SearchGroupResultCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BackupImageView avatar;

  @NonNull
  public final TextView brief;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout groupInfo;

  @NonNull
  public final TextView labels;

  @NonNull
  public final TextView locationInfo;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView number;

  @NonNull
  public final Button statusBtn;

  private SearchGroupResultCellBinding(@NonNull LinearLayout rootView,
      @NonNull BackupImageView avatar, @NonNull TextView brief, @NonNull LinearLayout container,
      @NonNull View divider, @NonNull LinearLayout groupInfo, @NonNull TextView labels,
      @NonNull TextView locationInfo, @NonNull TextView name, @NonNull TextView number,
      @NonNull Button statusBtn) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.brief = brief;
    this.container = container;
    this.divider = divider;
    this.groupInfo = groupInfo;
    this.labels = labels;
    this.locationInfo = locationInfo;
    this.name = name;
    this.number = number;
    this.statusBtn = statusBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchGroupResultCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchGroupResultCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching so it can take the parent's layout params; addView
    // then attaches it on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.search_group_result_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchGroupResultCellBinding bind(@NonNull View rootView) {
    int id;
    // The ids are checked in this order: avatar, brief, divider, groupInfo, labels, locationInfo,
    // name, number, statusBtn; only the first missing one is reported even when several are
    // absent.
    missingId: {
      id = R.id.avatar;
      BackupImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.brief;
      TextView brief = ViewBindings.findChildViewById(rootView, id);
      if (brief == null) {
        break missingId;
      }

      // No lookup happens here, so id still holds the brief id; the next step sets id to divider
      // before searching, so error messages still name the right view.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.groupInfo;
      LinearLayout groupInfo = ViewBindings.findChildViewById(rootView, id);
      if (groupInfo == null) {
        break missingId;
      }

      id = R.id.labels;
      TextView labels = ViewBindings.findChildViewById(rootView, id);
      if (labels == null) {
        break missingId;
      }

      id = R.id.locationInfo;
      TextView locationInfo = ViewBindings.findChildViewById(rootView, id);
      if (locationInfo == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.statusBtn;
      Button statusBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusBtn == null) {
        break missingId;
      }

      // rootView and container are the same object passed twice, so getRoot and the container
      // field both return the root LinearLayout.
      return new SearchGroupResultCellBinding((LinearLayout) rootView, avatar, brief, container,
          divider, groupInfo, labels, locationInfo, name, number, statusBtn);
    }
    // getResourceName turns the numeric id into its package, type and entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
