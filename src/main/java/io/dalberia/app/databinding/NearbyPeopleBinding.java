/*
 * Wraps the activity_nearby_people layout, whose root is a RelativeLayout, in typed references to
 * six children. Among them are a first-load frame, a greeting notification view, two
 * RecyclerListViews, a background layout and a SmartRefreshLayout. The inflate overloads reach the
 * three-argument form, which inflates and calls bind. bind resolves each child by id in a fixed
 * order and either builds the immutable holder or throws naming the first id it could not find.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.view.refresh.layout.SmartRefreshLayout;
import org.normebex.ui.nearby.view.GreetNotifyView;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class NearbyPeopleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout firstLoad;

  @NonNull
  public final GreetNotifyView greeterNotifyView;

  /**
   * listView and rcyAd share the RecyclerListView type but come from separate ids, so each field
   * refers to its own list.
   */
  @NonNull
  public final RecyclerListView listView;

  @NonNull
  public final RelativeLayout llBgNearby;

  @NonNull
  public final RecyclerListView rcyAd;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  private NearbyPeopleBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout firstLoad,
      @NonNull GreetNotifyView greeterNotifyView, @NonNull RecyclerListView listView,
      @NonNull RelativeLayout llBgNearby, @NonNull RecyclerListView rcyAd,
      @NonNull SmartRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.firstLoad = firstLoad;
    this.greeterNotifyView = greeterNotifyView;
    this.listView = listView;
    this.llBgNearby = llBgNearby;
    this.rcyAd = rcyAd;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NearbyPeopleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NearbyPeopleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching, so the parent only supplies layout params; the
    // explicit addView attaches at most once. A true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_nearby_people, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NearbyPeopleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Every lookup must succeed before the constructor runs. For example, if first_load and
    // greeterNotifyView resolve but listView does not, id holds R.id.listView at the break. The
    // later ids are never checked.
    missingId: {
      id = R.id.first_load;
      FrameLayout firstLoad = ViewBindings.findChildViewById(rootView, id);
      if (firstLoad == null) {
        break missingId;
      }

      id = R.id.greeterNotifyView;
      GreetNotifyView greeterNotifyView = ViewBindings.findChildViewById(rootView, id);
      if (greeterNotifyView == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.ll_bg_nearby;
      RelativeLayout llBgNearby = ViewBindings.findChildViewById(rootView, id);
      if (llBgNearby == null) {
        break missingId;
      }

      id = R.id.rcy_ad;
      RecyclerListView rcyAd = ViewBindings.findChildViewById(rootView, id);
      if (rcyAd == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      // The declared type drives the cast inside the lookup, so a view under refresh_layout of
      // another class throws ClassCastException here, not the missing-view error.
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root is cast, not looked up, so the layout's top element must be a RelativeLayout.
      return new NearbyPeopleBinding((RelativeLayout) rootView, firstLoad, greeterNotifyView,
          listView, llBgNearby, rcyAd, refreshLayout);
    }
    // id keeps the value of the last lookup, which is the one that returned null, so the resource
    // name in the message points at that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
