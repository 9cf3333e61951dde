/*
 * Binds a network info row made of a title TextView and a value TextView. Unlike the other
 * bindings here, inflate places the layout's children straight into the given parent and then
 * binds that parent. The parent itself therefore becomes the root returned by getRoot, and there
 * is no inflate overload without a parent.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class ItemNetworkInfoBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView networkInfoTitleTextView;

  @NonNull
  public final TextView networkInfoValueTextView;

  private ItemNetworkInfoBinding(@NonNull View rootView,
      @NonNull TextView networkInfoTitleTextView, @NonNull TextView networkInfoValueTextView) {
    this.rootView = rootView;
    this.networkInfoTitleTextView = networkInfoTitleTextView;
    this.networkInfoValueTextView = networkInfoValueTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNetworkInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.networkInfoTitleTextView;
      TextView networkInfoTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoTitleTextView == null) {
        break missingId;
      }

      id = R.id.networkInfoValueTextView;
      TextView networkInfoValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoValueTextView == null) {
        break missingId;
      }

      return new ItemNetworkInfoBinding(rootView, networkInfoTitleTextView,
          networkInfoValueTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemNetworkInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parameter is annotated non-null, but this check still fails fast with a named exception
    // if a caller passes null.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, LayoutInflater adds the inflated content to parent,
    // which is why bind searches parent rather than a separate returned view.
    inflater.inflate(R.layout.item_network_info, parent);
    return bind(parent);
  }
}
