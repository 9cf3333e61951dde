/*
 * Holds the three TextViews of a money detail row, named for money, time and type, under a
 * FrameLayout root. inflate builds the layout, and bind gathers the children by id. bind throws
 * with the resource name of the first missing child, so the holder is never created partly filled.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class MoneyDetailInfoV2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView moneyView;

  @NonNull
  public final TextView timeView;

  @NonNull
  public final TextView typeView;

  private MoneyDetailInfoV2Binding(@NonNull FrameLayout rootView, @NonNull TextView moneyView,
      @NonNull TextView timeView, @NonNull TextView typeView) {
    this.rootView = rootView;
    this.moneyView = moneyView;
    this.timeView = timeView;
    this.typeView = typeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoneyDetailInfoV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoneyDetailInfoV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView rather than by the inflater, so parent must be non-null
    // when it is true; with false the parent, if any, only supplies layout params.
    View root = inflater.inflate(R.layout.money_detail_info_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoneyDetailInfoV2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.moneyView;
      TextView moneyView = ViewBindings.findChildViewById(rootView, id);
      if (moneyView == null) {
        break missingId;
      }

      id = R.id.timeView;
      TextView timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      id = R.id.typeView;
      TextView typeView = ViewBindings.findChildViewById(rootView, id);
      if (typeView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root type fails here with a
      // ClassCastException.
      return new MoneyDetailInfoV2Binding((FrameLayout) rootView, moneyView, timeView, typeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
